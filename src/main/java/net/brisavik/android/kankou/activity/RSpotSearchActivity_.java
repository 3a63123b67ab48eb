/*
 * Subclass of RSpotSearchActivity that fills the parent's view fields and string fields from the
 * screen and the launching intent, and moves some of the parent's methods onto other threads. In
 * onCreate it makes its own notifier current, registers itself and copies the intent extras into
 * fields, runs the parent's onCreate, and then restores the previous notifier. Setting the content
 * view fires that notifier, which calls onViewChanged to look up four views and then
 * initAfterViews. The nested IntentBuilder_ writes the same four extras under the same keys and
 * chooses how to launch this screen.
 */
package net.brisavik.android.kankou.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import net.brisavik.android.kankou.R;
import net.brisavik.android.kankou.ui.KeyboardDetectorView;
import net.brisavik.android.kankou.ui.SlidingTabStrip;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class RSpotSearchActivity_
    extends RSpotSearchActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Extra keys shared by injectExtras_ and the IntentBuilder_ setters; renaming a key on one
     * side only means the field is never filled.
     */
    public static final String M_CASSETTE_VERSION_EXTRA = "cassette_version";
    public static final String M_RYOTEI_ID_EXTRA = "ryotei_id";
    public static final String M_RYOTEI_TYPE_EXTRA = "ryotei_type";
    public static final String M_VISIT_DATE_EXTRA = "visit_date";
    /**
     * Owned by this instance and fired by every setContentView overload, so onViewChanged runs
     * each time the content is replaced.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this instance's notifier the current one so the registration in init_ lands on it;
        // restoring the previous one afterwards keeps later registrations from reaching this
        // activity.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so the extra-backed fields already hold their values when
        // the parent's onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Called after the notifier is restored; it fires onViewChanged, so the view fields and
        // initAfterViews are only ready after this line.
        setContentView(R.layout.activity_r_spot_search);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        // Unchecked cast: a view of the wrong type fails with ClassCastException at the caller's
        // assignment, and an unknown id yields null.
        return ((T)(findViewById(id)));
    }

    private void init_(Bundle savedInstanceState) {
        // At this point the current notifier is onViewChangedNotifier_, so this is where the
        // activity subscribes to its own view changes.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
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

    public static RSpotSearchActivity_.IntentBuilder_ intent(Context context) {
        return new RSpotSearchActivity_.IntentBuilder_(context);
    }

    public static RSpotSearchActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new RSpotSearchActivity_.IntentBuilder_(fragment);
    }

    public static RSpotSearchActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new RSpotSearchActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each field is null if the layout lacks that id; initAfterViews is called only after all
        // four are assigned.
        mAddSpotButtonLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.addSpotButtonLayout));
        mAddSpotButton = ((Button) hasViews.internalFindViewById(R.id.addSpotButton));
        mKeyBoardDetectorView = ((KeyboardDetectorView) hasViews.internalFindViewById(R.id.keyboardDetector));
        mTabStrip = ((SlidingTabStrip) hasViews.internalFindViewById(R.id.tabstrip));
        initAfterViews();
    }

    private void injectExtras_() {
        // With no extras bundle the fields are left as they are; an absent key also leaves its
        // field unchanged, while a key present with a null value sets the field to null.
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(RSpotSearchActivity_.M_RYOTEI_ID_EXTRA)) {
                mRyoteiId = extras_.getString(RSpotSearchActivity_.M_RYOTEI_ID_EXTRA);
            }
            if (extras_.containsKey(RSpotSearchActivity_.M_RYOTEI_TYPE_EXTRA)) {
                mRyoteiType = extras_.getString(RSpotSearchActivity_.M_RYOTEI_TYPE_EXTRA);
            }
            if (extras_.containsKey(RSpotSearchActivity_.M_VISIT_DATE_EXTRA)) {
                mVisitDate = extras_.getString(RSpotSearchActivity_.M_VISIT_DATE_EXTRA);
            }
            if (extras_.containsKey(RSpotSearchActivity_.M_CASSETTE_VERSION_EXTRA)) {
                mCassetteVersion = extras_.getString(RSpotSearchActivity_.M_CASSETTE_VERSION_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Reads the extras again so the fields follow a replacement intent, but only keys present
        // in it overwrite the old values.
        injectExtras_();
    }

    @Override
    public void goLogin(final int loginRequestCode, final android.support.v4.app.Fragment callFragment) {
        // Routes the parent's goLogin through UiThreadExecutor with no delay so it executes on the
        // main thread whichever thread calls it.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                RSpotSearchActivity_.super.goLogin(loginRequestCode, callFragment);
            }

        }, 0);
    }

    @Override
    public void showLoginForcedRelease() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                RSpotSearchActivity_.super.showLoginForcedRelease();
            }

        }, 0);
    }

    @Override
    void onNetworkNotAvailable() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                RSpotSearchActivity_.super.onNetworkNotAvailable();
            }

        }, 0);
    }

    @Override
    void registerSpotEventList() {
        // Runs the parent's method through BackgroundExecutor, off the main thread. Any Throwable
        // is passed to the default uncaught exception handler so the failure is not dropped inside
        // the executor.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    RSpotSearchActivity_.super.registerSpotEventList();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    /**
     * Holds at most one fragment reference, set by the constructor that was used; startForResult
     * uses it to decide who launches the activity.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<IntentBuilder_>
    {

        private Fragment fragment;
        private android.support.v4.app.Fragment fragmentSupport;

        public IntentBuilder_(Context context) {
            super(context, RSpotSearchActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The host activity becomes the builder's context, so the fragment must be attached
            // when the builder is created.
            super(fragment.getActivity(), RSpotSearchActivity_.class);
            this.fragment = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), RSpotSearchActivity_.class);
            fragmentSupport = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Checks the support fragment first, then the framework fragment, then an Activity
            // context. With any other context, such as the application, the plain startActivity
            // branch runs, the request code is ignored and no result comes back.
            if (fragmentSupport!= null) {
                fragmentSupport.startActivityForResult(intent, requestCode);
            } else {
                if (fragment!= null) {
                    fragment.startActivityForResult(intent, requestCode, lastOptions);
                } else {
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
         * Each setter stores one string extra under the key injectExtras_ reads, and returns the
         * builder so calls can be chained.
         */
        public RSpotSearchActivity_.IntentBuilder_ mRyoteiId(String mRyoteiId) {
            return super.extra(RSpotSearchActivity_.M_RYOTEI_ID_EXTRA, mRyoteiId);
        }

        public RSpotSearchActivity_.IntentBuilder_ mRyoteiType(String mRyoteiType) {
            return super.extra(RSpotSearchActivity_.M_RYOTEI_TYPE_EXTRA, mRyoteiType);
        }

        public RSpotSearchActivity_.IntentBuilder_ mVisitDate(String mVisitDate) {
            return super.extra(RSpotSearchActivity_.M_VISIT_DATE_EXTRA, mVisitDate);
        }

        public RSpotSearchActivity_.IntentBuilder_ mCassetteVersion(String mCassetteVersion) {
            return super.extra(RSpotSearchActivity_.M_CASSETTE_VERSION_EXTRA, mCassetteVersion);
        }

    }

}
