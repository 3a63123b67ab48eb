/*
 * Extends RSpotEventListSelectActivity with the wiring its base class relies on: reading launch
 * extras, saving and restoring query state, binding the tab strip and add-spot views once the
 * layout is set, and handling the list/map menu toggle. Extras and saved state are loaded before
 * the base onCreate runs, and views are bound only when setContentView notifies the listener,
 * after which initAfterViews runs. Query callbacks and login prompts are posted to the main
 * thread, while searches, deletions and registration run on BackgroundExecutor. IntentBuilder_
 * starts this activity with the same extra keys injectExtras_ reads.
 */
package net.brisavik.android.kankou.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.HashMap;

import net.brisavik.android.kankou.R;
import net.brisavik.android.kankou.fragment.SpotEventListFragmentInterface;
import net.brisavik.android.kankou.ui.SlidingTabStrip;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import retrofit.RetrofitError;

public final class RSpotEventListSelectActivity_
    extends RSpotEventListSelectActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Extra keys read by injectExtras_; the IntentBuilder_ setters below write the same literal
     * strings, so a rename must change both places.
     */
    public final static String M_RYOTEI_ID_EXTRA = "ryotei_id";
    public final static String M_RYOTEI_TYPE_EXTRA = "ryotei_type";
    public final static String M_VISIT_DATE_EXTRA = "visit_date";
    public final static String M_CASSETTE_VERSION_EXTRA = "cassette_version";
    /**
     * Notifier owned by this instance; every setContentView overload fires it so onViewChanged can
     * bind views.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this instance's notifier the current one so the registration done in init_
        // attaches to it; the previous notifier is put back right after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate so the base class already sees the injected extras and
        // restored query fields.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout fires notifyViewChanged, which calls onViewChanged and then
        // initAfterViews; the view fields stay null until this point.
        setContentView(R.layout.activity_spot_event_list);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        // Unchecked cast: a wrong target type shows up as a ClassCastException at the caller's
        // assignment, not here.
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
        restoreSavedInstanceState_(savedInstanceState);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each overload notifies after the layout is in place, so views are rebound and
        // initAfterViews runs again whenever the layout is replaced.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    @SuppressWarnings("unused")
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static RSpotEventListSelectActivity_.IntentBuilder_ intent(Context context) {
        return new RSpotEventListSelectActivity_.IntentBuilder_(context);
    }

    public static RSpotEventListSelectActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new RSpotEventListSelectActivity_.IntentBuilder_(fragment);
    }

    public static RSpotEventListSelectActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new RSpotEventListSelectActivity_.IntentBuilder_(supportFragment);
    }

    public void onViewChanged(HasViews hasViews) {
        // Fields are assigned before initAfterViews so it can use them; a layout lacking one of
        // these ids leaves that field null.
        mTabStrip = ((SlidingTabStrip) hasViews.internalFindViewById(R.id.tabstrip));
        mAddSpotButtonLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.addSpotButtonLayout));
        mAddSpotButton = ((Button) hasViews.internalFindViewById(R.id.addSpotButton));
        initAfterViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.activity_spot_event_list, menu);
        // Keeps both toggle items in fields so the base class can work with them after the menu is
        // built; they are looked up right after inflation, before the base handling runs.
        mMenuItemListToMap = menu.findItem(R.id.menuitem_list_to_map);
        mMenuItemMapToList = menu.findItem(R.id.menuitem_map_to_list);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The two toggle items are always reported as handled; any other item goes to the base
        // class and its answer is returned.
        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.menuitem_list_to_map:
                switchToMap();
                break;
            case R.id.menuitem_map_to_list:
                switchToList();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        // A launch without extras leaves all four fields at their current values.
        if (extras_ == null) {
            return ;
        }
        // Each field is overwritten only when its key is present, so an intent carrying only some
        // keys keeps the other values.
        if (extras_.containsKey(M_RYOTEI_ID_EXTRA)) {
            mRyoteiId = extras_.getString(M_RYOTEI_ID_EXTRA);
        }
        if (extras_.containsKey(M_RYOTEI_TYPE_EXTRA)) {
            mRyoteiType = extras_.getString(M_RYOTEI_TYPE_EXTRA);
        }
        if (extras_.containsKey(M_VISIT_DATE_EXTRA)) {
            mVisitDate = extras_.getString(M_VISIT_DATE_EXTRA);
        }
        if (extras_.containsKey(M_CASSETTE_VERSION_EXTRA)) {
            mCassetteVersion = extras_.getString(M_CASSETTE_VERSION_EXTRA);
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Re-reads extras so a replacement intent updates the fields; super.setIntent must come
        // first so getIntent returns the new intent.
        injectExtras_();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keys are the field names as strings; restoreSavedInstanceState_ reads the same strings,
        // so both lists must change together.
        outState.putSerializable("mQueryInfoMap", mQueryInfoMap);
        outState.putString("mKeyword", mKeyword);
        outState.putString("mLocationX", mLocationX);
        outState.putString("mLocationY", mLocationY);
        outState.putString("mPrefectureCode", mPrefectureCode);
        outState.putString("mLargeAreaCode", mLargeAreaCode);
        outState.putString("mBaseTitle", mBaseTitle);
        outState.putBoolean("mIsQueryFromLocation", mIsQueryFromLocation);
        outState.putBoolean("mIsQueryFromMyLocation", mIsQueryFromMyLocation);
        outState.putBoolean("mIsMapMode", mIsMapMode);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        // Null on a first launch, in which case the fields keep their initial values.
        if (savedInstanceState == null) {
            return ;
        }
        // Once a bundle exists every field is overwritten: a missing string key gives null and a
        // missing boolean gives false. The map is cast to a raw HashMap without checking its
        // contents.
        mQueryInfoMap = ((HashMap) savedInstanceState.getSerializable("mQueryInfoMap"));
        mKeyword = savedInstanceState.getString("mKeyword");
        mLocationX = savedInstanceState.getString("mLocationX");
        mLocationY = savedInstanceState.getString("mLocationY");
        mPrefectureCode = savedInstanceState.getString("mPrefectureCode");
        mLargeAreaCode = savedInstanceState.getString("mLargeAreaCode");
        mBaseTitle = savedInstanceState.getString("mBaseTitle");
        mIsQueryFromLocation = savedInstanceState.getBoolean("mIsQueryFromLocation");
        mIsQueryFromMyLocation = savedInstanceState.getBoolean("mIsQueryFromMyLocation");
        mIsMapMode = savedInstanceState.getBoolean("mIsMapMode");
    }

    public void goLogin(final int requestCode, final android.support.v4.app.Fragment fragment) {
        // Posts the base implementation to the main thread with no delay and returns without
        // waiting, so callers on any thread can request it; the arguments are captured for when
        // the task runs.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                RSpotEventListSelectActivity_ .super.goLogin(requestCode, fragment);
            }
        }
        , 0);
    }

    public void showLoginForcedRelease() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                RSpotEventListSelectActivity_ .super.showLoginForcedRelease();
            }
        }
        , 0);
    }

    /**
     * The query callbacks from here down to onNetworkNotAvailable use the same posting, so
     * fragments may report from background threads while the base methods always run on the main
     * thread.
     */
    void onResetQuery(final SpotEventListFragmentInterface source, final String version) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                RSpotEventListSelectActivity_ .super.onResetQuery(source, version);
            }
        }
        , 0);
    }

    void onStartQuery(final SpotEventListFragmentInterface source, final String version) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                RSpotEventListSelectActivity_ .super.onStartQuery(source, version);
            }
        }
        , 0);
    }

    void onResultQuery(final SpotEventListFragmentInterface source, final String version, final int nextIndex, final int totalSize) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                RSpotEventListSelectActivity_ .super.onResultQuery(source, version, nextIndex, totalSize);
            }
        }
        , 0);
    }

    void onFinishQuery(final SpotEventListFragmentInterface source) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                RSpotEventListSelectActivity_ .super.onFinishQuery(source);
            }
        }
        , 0);
    }

    void onFailedQuery(final SpotEventListFragmentInterface source, final RetrofitError error) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                RSpotEventListSelectActivity_ .super.onFailedQuery(source, error);
            }
        }
        , 0);
    }

    /**
     * Posted like the callbacks above, so the base method runs on the main thread whatever thread
     * detects the condition.
     */
    void onNetworkNotAvailable() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                RSpotEventListSelectActivity_ .super.onNetworkNotAvailable();
            }
        }
        , 0);
    }

    void searchSpotEventList(final SpotEventListFragmentInterface source, final String exLargeGenre, final int startFrom) {
        // Runs the base search on BackgroundExecutor instead of the caller's thread and returns
        // before it finishes; the main-thread callbacks above can be called from it because they
        // post themselves.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            public void execute() {
                // Any Throwable from the base method goes to the default uncaught-exception
                // handler with the current thread, so a failure is reported rather than ending
                // silently inside the executor.
                try {
                    RSpotEventListSelectActivity_ .super.searchSpotEventList(source, exLargeGenre, startFrom);
                } catch (Throwable e) {
                    (Thread.getDefaultUncaughtExceptionHandler()).uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Runs the base deleteOldData for the given version on the background executor, with the same
     * error forwarding.
     */
    void deleteOldData(final String version) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            public void execute() {
                try {
                    RSpotEventListSelectActivity_ .super.deleteOldData(version);
                } catch (Throwable e) {
                    (Thread.getDefaultUncaughtExceptionHandler()).uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Same background pattern for the base deleteAllVersions; the caller does not wait for it to
     * finish.
     */
    void deleteAllVersions() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            public void execute() {
                try {
                    RSpotEventListSelectActivity_ .super.deleteAllVersions();
                } catch (Throwable e) {
                    (Thread.getDefaultUncaughtExceptionHandler()).uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Same background pattern for the base registerSpotEventList.
     */
    void registerSpotEventList() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            public void execute() {
                try {
                    RSpotEventListSelectActivity_ .super.registerSpotEventList();
                } catch (Throwable e) {
                    (Thread.getDefaultUncaughtExceptionHandler()).uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Same background pattern for the base searchHotelList, starting from the given index.
     */
    void searchHotelList(final SpotEventListFragmentInterface source, final int startFrom) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            public void execute() {
                try {
                    RSpotEventListSelectActivity_ .super.searchHotelList(source, startFrom);
                } catch (Throwable e) {
                    (Thread.getDefaultUncaughtExceptionHandler()).uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Builds the launch intent; the constructor used decides which fragment, if any,
     * startForResult delivers the result to.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<RSpotEventListSelectActivity_.IntentBuilder_>
    {

        /**
         * At most one of these is set, by the matching constructor; both stay null when built from
         * a plain context.
         */
        private android.app.Fragment fragment;
        private android.support.v4.app.Fragment fragmentSupport;

        public IntentBuilder_(Context context) {
            super(context, RSpotEventListSelectActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            super(fragment.getActivity(), RSpotEventListSelectActivity_.class);
            this.fragment = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), RSpotEventListSelectActivity_.class);
            fragmentSupport = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Checks run support fragment first, then platform fragment, then the context, so the
            // result returns to the fragment that asked; the support path passes no options
            // bundle.
            if (fragmentSupport!= null) {
                fragmentSupport.startActivityForResult(intent, requestCode);
            } else {
                if (fragment!= null) {
                    fragment.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    // A context that is not an Activity cannot receive a result, so it falls back
                    // to a plain start and the request code is dropped.
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

        /**
         * Stores the value under the key injectExtras_ looks for; for example mRyoteiId("42") puts
         * "42" under ryotei_id, which becomes the started activity's mRyoteiId.
         */
        public RSpotEventListSelectActivity_.IntentBuilder_ mRyoteiId(String ryoteiId) {
            return super.extra("ryotei_id", ryoteiId);
        }

        public RSpotEventListSelectActivity_.IntentBuilder_ mRyoteiType(String ryoteiType) {
            return super.extra("ryotei_type", ryoteiType);
        }

        public RSpotEventListSelectActivity_.IntentBuilder_ mVisitDate(String visitDate) {
            return super.extra("visit_date", visitDate);
        }

        public RSpotEventListSelectActivity_.IntentBuilder_ mCassetteVersion(String cassetteVersion) {
            return super.extra("cassette_version", cassetteVersion);
        }

    }

}
