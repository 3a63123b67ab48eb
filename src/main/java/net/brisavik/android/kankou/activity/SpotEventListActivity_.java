/*
 * Extends SpotEventListActivity with view binding, menu wiring, instance-state saving and thread
 * hand-offs for the superclass's members. During onCreate it swaps in its own
 * OnViewChangedNotifier, registers itself, restores saved fields and runs the superclass. It then
 * sets the layout, which fires onViewChanged to look up the views and call initAfterViews. Query
 * callbacks and login prompts are posted to the main thread, while search, deletion and favorite
 * creation run on BackgroundExecutor, so callers on either thread can invoke them. IntentBuilder_
 * builds the launch intent and starts it from a context, a platform fragment or a support
 * fragment.
 */
package net.brisavik.android.kankou.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Calendar;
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

public final class SpotEventListActivity_ extends SpotEventListActivity
    implements HasViews, OnViewChangedListener
{
    /**
     * Holds this activity's view-changed listeners; each setContentView overload fires it, so
     * views are bound again whenever the content view changes.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static registration in init_ goes to whichever notifier is current, so this swap
        // must come before it; the previous notifier is put back once super.onCreate returns.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so the superclass already sees restored field values during
        // its own onCreate.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Views exist only after this call, which triggers onViewChanged; view fields stay null
        // until here, and initAfterViews runs after the superclass's onCreate.
        setContentView(R.layout.activity_spot_event_list);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: the caller's expected type decides T, so a wrong id or view type fails
        // with ClassCastException where the result is used.
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // On a first launch the bundle is null and this returns at once, leaving field
        // initializers in place.
        restoreSavedInstanceState_(savedInstanceState);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Launch entry points; the fragment overloads let startForResult deliver the result to that
     * fragment instead of its host activity.
     */
    public static SpotEventListActivity_.IntentBuilder_ intent(Context context) {
        return new SpotEventListActivity_.IntentBuilder_(context);
    }

    public static SpotEventListActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new SpotEventListActivity_.IntentBuilder_(fragment);
    }

    public static SpotEventListActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new SpotEventListActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // All three views are looked up before initAfterViews is called, so it can rely on them;
        // mDateSorter takes whatever type its field declares through the generic lookup.
        mTabStrip = ((SlidingTabStrip) hasViews.internalFindViewById(R.id.tabstrip));
        mDateSorter = hasViews.internalFindViewById(R.id.date_sorter);
        mTextEventDate = ((TextView) hasViews.internalFindViewById(R.id.eventdate));
        initAfterViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_spot_event_list, menu);
        // Stores both items for later use; they remain null until the options menu is first
        // created.
        mMenuItemListToMap = menu.findItem(R.id.menuitem_list_to_map);
        mMenuItemMapToList = menu.findItem(R.id.menuitem_map_to_list);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The platform home id and the app's own R.id.home both go to onHomeClicked; any other
        // item falls through to the superclass.
        switch (item.getItemId()) {
            case R.id.menuitem_list_to_map:
                switchToMap();
                return true;
            case R.id.menuitem_map_to_list:
                switchToList();
                return true;
            case android.R.id.home:
            case R.id.home:
                onHomeClicked();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Each field is written under a key equal to its name; restoreSavedInstanceState_ reads
        // the same keys, so renaming one side alone loses that value after recreation.
        outState.putSerializable("mQueryInfoMap", mQueryInfoMap);
        outState.putString("mKeyword", mKeyword);
        outState.putString("mLocationX", mLocationX);
        outState.putString("mLocationY", mLocationY);
        outState.putString("mPrefectureCode", mPrefectureCode);
        outState.putString("mLargeAreaCode", mLargeAreaCode);
        outState.putString("mEventdate", mEventdate);
        outState.putString("mBaseTitle", mBaseTitle);
        outState.putString("mRyoteiId", mRyoteiId);
        outState.putBoolean("mIsFavorited", mIsFavorited);
        outState.putBoolean("mIsQueryFromLocation", mIsQueryFromLocation);
        outState.putBoolean("mIsQueryFromMyLocation", mIsQueryFromMyLocation);
        outState.putBoolean("mIsMapMode", mIsMapMode);
        outState.putSerializable("mEventCalendar", mEventCalendar);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return ;
        }
        // Reads back the keys written in onSaveInstanceState; a missing boolean restores as false
        // and a missing string or serializable as null.
        mQueryInfoMap = ((HashMap) savedInstanceState.getSerializable("mQueryInfoMap"));
        mKeyword = savedInstanceState.getString("mKeyword");
        mLocationX = savedInstanceState.getString("mLocationX");
        mLocationY = savedInstanceState.getString("mLocationY");
        mPrefectureCode = savedInstanceState.getString("mPrefectureCode");
        mLargeAreaCode = savedInstanceState.getString("mLargeAreaCode");
        mEventdate = savedInstanceState.getString("mEventdate");
        mBaseTitle = savedInstanceState.getString("mBaseTitle");
        mRyoteiId = savedInstanceState.getString("mRyoteiId");
        mIsFavorited = savedInstanceState.getBoolean("mIsFavorited");
        mIsQueryFromLocation = savedInstanceState.getBoolean("mIsQueryFromLocation");
        mIsQueryFromMyLocation = savedInstanceState.getBoolean("mIsQueryFromMyLocation");
        mIsMapMode = savedInstanceState.getBoolean("mIsMapMode");
        mEventCalendar = ((Calendar) savedInstanceState.getSerializable("mEventCalendar"));
    }

    @Override
    public void goLogin(final int requestCode, final android.support.v4.app.Fragment fragment) {
        // Posted to the main thread through UiThreadExecutor with no delay, so a worker thread may
        // call it; the caller returns before the superclass method runs.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                SpotEventListActivity_.super.goLogin(requestCode, fragment);
            }

        }
        , 0);
    }

    @Override
    public void showLoginForcedRelease() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                SpotEventListActivity_.super.showLoginForcedRelease();
            }

        }
        , 0);
    }

    @Override
    public void hideDateSorter() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                SpotEventListActivity_.super.hideDateSorter();
            }

        }
        , 0);
    }

    /**
     * The query lifecycle callbacks below (reset, start, result, finish, failure) use the same
     * main-thread hand-off, so each reaches the superclass on the UI thread.
     */
    @Override
    void onResetQuery(final SpotEventListFragmentInterface fragment, final String version) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                SpotEventListActivity_.super.onResetQuery(fragment, version);
            }

        }
        , 0);
    }

    @Override
    void onStartQuery(final SpotEventListFragmentInterface fragment, final String version) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                SpotEventListActivity_.super.onStartQuery(fragment, version);
            }

        }
        , 0);
    }

    @Override
    void onResultQuery(final SpotEventListFragmentInterface fragment, final String version, final int count, final int total) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                SpotEventListActivity_.super.onResultQuery(fragment, version, count, total);
            }

        }
        , 0);
    }

    @Override
    void onFinishQuery(final SpotEventListFragmentInterface fragment) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                SpotEventListActivity_.super.onFinishQuery(fragment);
            }

        }
        , 0);
    }

    @Override
    void onFailedQuery(final SpotEventListFragmentInterface fragment, final RetrofitError error) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                SpotEventListActivity_.super.onFailedQuery(fragment, error);
            }

        }
        , 0);
    }

    @Override
    void searchSpotEventList(final SpotEventListFragmentInterface fragment, final String exLargeGenreCode, final int start) {
        // Runs the superclass search on BackgroundExecutor, so the call returns immediately and
        // the search itself runs off the main thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    SpotEventListActivity_.super.searchSpotEventList(fragment, exLargeGenreCode, start);
                } catch (Throwable e) {
                    // A Throwable from the search is passed to the default uncaught-exception
                    // handler for the worker thread rather than thrown into the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void deleteOldData(final String version) {
        // Old-data deletion, version clearing and both favorite creations follow the same pattern:
        // queued on BackgroundExecutor with failures forwarded to the default handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    SpotEventListActivity_.super.deleteOldData(version);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void deleteAllVersions() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    SpotEventListActivity_.super.deleteAllVersions();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void createFavoriteSpotInfo() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    SpotEventListActivity_.super.createFavoriteSpotInfo();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void createFavoriteEventInfo() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    SpotEventListActivity_.super.createFavoriteEventInfo();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Builds and starts the intent for SpotEventListActivity_; at most one of the two fragment
     * fields is set, depending on which constructor was used.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<SpotEventListActivity_.IntentBuilder_>
    {

        private android.app.Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, SpotEventListActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            // getActivity() supplies the context, so the fragment must already be attached when
            // the builder is made.
            super(fragment.getActivity(), SpotEventListActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), SpotEventListActivity_ .class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Start target in priority order: support fragment, platform fragment, Activity
            // context, then any other context. The support-fragment path drops lastOptions, and a
            // non-Activity context can only start the activity plainly, so requestCode is ignored
            // there.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            // Returned so the caller can chain a transition on the same context.
            return new PostActivityStarter(context);
        }

    }

}
