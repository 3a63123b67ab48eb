/*
 * Subclass that carries out RMyPlanRepoSummaryEditActivity's annotations at runtime.
 * initAfterViews runs once the layout is set, and onSaveFinished, goLogin and
 * showLoginForcedRelease are posted to the UI thread. updateRyoteiDb runs on BackgroundExecutor.
 * It also offers an IntentBuilder_ whose startForResult lets the caller receive the saved ryotei
 * id. Unlike the favorite-list screen, no fields are saved across recreation, and every parameter
 * is read again from the intent.
 */
package net.brisavik.android.kankou.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;

import net.brisavik.android.kankou.R;
import net.brisavik.android.kankou.rest.RyoteiRegister;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class RMyPlanRepoSummaryEditActivity_ extends RMyPlanRepoSummaryEditActivity implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This activity's notifier is in place only while init_ and super.onCreate run, so the
        // listener registered in init_ attaches to it.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // This call fires onViewChanged and so initAfterViews, after super.onCreate has finished.
        setContentView(R.layout.activity_r_my_plan_repo_summary_edit);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each overload notifies listeners, so a later layout change runs initAfterViews again.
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

    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    public static IntentBuilder_ intent(Fragment fragment) {
        return new IntentBuilder_(fragment);
    }

    public static IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        initAfterViews();
    }

    @Override
    public void goLogin(final int requestCode, final android.support.v4.app.Fragment callFragment) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                RMyPlanRepoSummaryEditActivity_.super.goLogin(requestCode, callFragment);
            }
        }, 0);
    }

    @Override
    public void showLoginForcedRelease() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                RMyPlanRepoSummaryEditActivity_.super.showLoginForcedRelease();
            }
        }, 0);
    }

    @Override
    void onSaveFinished(final String ryoteiId) {
        // updateRyoteiDb calls this from a background thread; posting it moves the toast,
        // setResult and finish onto the UI thread.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                RMyPlanRepoSummaryEditActivity_.super.onSaveFinished(ryoteiId);
            }
        }, 0);
    }

    @Override
    public void updateRyoteiDb(final RyoteiRegister ryotei) {
        // Runs the base updateRyoteiDb on a background thread with no delay, keeping the database
        // insert or update off the UI thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    RMyPlanRepoSummaryEditActivity_.super.updateRyoteiDb(ryotei);
                } catch (Throwable e) {
                    // Any exception from the database work goes to the default uncaught-exception
                    // handler rather than being lost inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    public static class IntentBuilder_ extends ActivityIntentBuilder<IntentBuilder_> {

        private Fragment fragment;
        private android.support.v4.app.Fragment fragmentSupport;

        public IntentBuilder_(Context context) {
            super(context, RMyPlanRepoSummaryEditActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), RMyPlanRepoSummaryEditActivity_.class);
            this.fragment = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragmentSupport) {
            super(fragmentSupport.getActivity(), RMyPlanRepoSummaryEditActivity_.class);
            this.fragmentSupport = fragmentSupport;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Same launch order as the favorite-list builder: support fragment, then platform
            // fragment, then an Activity context. A non-Activity context starts the screen without
            // a result, so the ryotei id set by onSaveFinished is not received.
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

    }

}
