/*
 * Generated subclass of PostReviewActivity that adds view-change notification and moves several
 * calls onto other threads. onCreate installs this instance's OnViewChangedNotifier while the
 * parent is created, and every setContentView overload fires it once the layout is set. goLogin,
 * showLoginForcedRelease, updateNickname and showRetryView are posted to the main thread, while
 * getNickname runs on the background executor. IntentBuilder_ builds the launch intent from a
 * Context, a framework Fragment or a support Fragment, and it remembers which one so that a result
 * goes back to it.
 */
package net.brisavik.android.kankou.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PostReviewActivity_ extends PostReviewActivity
    implements HasViews {

    /**
     * Per-instance notifier; listeners registered while it is the current notifier get told when
     * this activity's content view changes.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap makes this instance's notifier current only for init_ and super.onCreate. The
        // previous one is put back afterwards so other components using the static notifier are
        // not affected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: the caller's expected type decides T, and a mismatch shows up as a
        // ClassCastException at the call site.
        return (T) findViewById(id);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // The notification comes after the layout is set, so listeners can already find views by
        // id.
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
     * Static entry points; each returns a builder that targets PostReviewActivity_, not the parent
     * class.
     */
    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    public static IntentBuilder_ intent(android.app.Fragment fragment) {
        return new IntentBuilder_(fragment);
    }

    public static IntentBuilder_ intent(android.support.v4.app.Fragment fragment) {
        return new IntentBuilder_(fragment);
    }

    @Override
    public void goLogin(final int requestCode, final android.support.v4.app.Fragment callFragment) {
        // The super call is handed to UiThreadExecutor with zero delay, so it runs on the main
        // thread and the caller returns without waiting for it.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                PostReviewActivity_.super.goLogin(requestCode, callFragment);
            }
        }
        , 0L);
    }

    @Override
    public void showLoginForcedRelease() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                PostReviewActivity_.super.showLoginForcedRelease();
            }
        }
        , 0L);
    }

    /**
     * Same main-thread hand-off as goLogin, here for the nickname display.
     */
    @Override
    void updateNickname() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                PostReviewActivity_.super.updateNickname();
            }
        }
        , 0L);
    }

    @Override
    void showRetryView() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                PostReviewActivity_.super.showRetryView();
            }
        }
        , 0L);
    }

    @Override
    void getNickname() {
        // The super call runs on BackgroundExecutor. Any Throwable goes to the default
        // uncaught-exception handler, so a failure is reported like a crash instead of being lost
        // inside the executor.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    PostReviewActivity_.super.getNickname();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Empty: this class has no extras to inject and no listeners to register.
     */
    private void init_(Bundle savedInstanceState) {
    }

    /**
     * Keeps the launching fragment, if there is one, so that startForResult can deliver the result
     * to that fragment instead of its activity.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<PostReviewActivity_.IntentBuilder_> {

        private android.support.v4.app.Fragment fragmentSupport_;
        private android.app.Fragment fragment_;

        public IntentBuilder_(Context context) {
            super(context, PostReviewActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            super(fragment.getActivity(), PostReviewActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), PostReviewActivity_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * Order of preference is support fragment, then framework fragment, then Activity context.
         * The support fragment path does not pass lastOptions. A plain Context cannot receive a
         * result, so it falls back to startActivity and drops requestCode.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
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
            // The returned starter is bound to the builder's context.
            return new PostActivityStarter(context);
        }

    }

}
