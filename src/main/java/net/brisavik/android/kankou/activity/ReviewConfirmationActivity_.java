package net.brisavik.android.kankou.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;

import net.brisavik.android.kankou.api.JalanRestClient;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

import retrofit.RetrofitError;

/**
 * Subclass of ReviewConfirmationActivity that adds view-change notification and a typed intent
 * builder, and runs its @UiThread methods on the UI thread and its @Background methods on a
 * background thread.
 */
public final class ReviewConfirmationActivity_ extends ReviewConfirmationActivity
    implements HasViews {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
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
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ReviewConfirmationActivity_.super.goLogin(requestCode, callFragment);
            }
        }
        , 0L);
    }

    @Override
    public void showLoginForcedRelease() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ReviewConfirmationActivity_.super.showLoginForcedRelease();
            }
        }
        , 0L);
    }

    @Override
    void updateNickname() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ReviewConfirmationActivity_.super.updateNickname();
            }
        }
        , 0L);
    }

    @Override
    void showRetryView() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ReviewConfirmationActivity_.super.showRetryView();
            }
        }
        , 0L);
    }

    @Override
    void onPostReviewRetrofitError(final RetrofitError e) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ReviewConfirmationActivity_.super.onPostReviewRetrofitError(e);
            }
        }
        , 0L);
    }

    @Override
    void onPostReviewTaskFinished(final JalanRestClient.RyoteiResults res) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ReviewConfirmationActivity_.super.onPostReviewTaskFinished(res);
            }
        }
        , 0L);
    }

    @Override
    void cancelImageCompressTask() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ReviewConfirmationActivity_.super.cancelImageCompressTask();
            }
        }
        , 0L);
    }

    @Override
    void cancelImageResizeTask() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ReviewConfirmationActivity_.super.cancelImageResizeTask();
            }
        }
        , 0L);
    }

    @Override
    void cancelPostReviewTask() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ReviewConfirmationActivity_.super.cancelPostReviewTask();
            }
        }
        , 0L);
    }

    @Override
    void getNickname() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    ReviewConfirmationActivity_.super.getNickname();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void postReviewRequest(final String reviewPictureFilePath, final HashMap<String, String> value) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    ReviewConfirmationActivity_.super.postReviewRequest(reviewPictureFilePath, value);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<ReviewConfirmationActivity_.IntentBuilder_> {

        private android.support.v4.app.Fragment fragmentSupport_;
        private android.app.Fragment fragment_;

        public IntentBuilder_(Context context) {
            super(context, ReviewConfirmationActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            super(fragment.getActivity(), ReviewConfirmationActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), ReviewConfirmationActivity_.class);
            fragmentSupport_ = fragment;
        }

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
            return new PostActivityStarter(context);
        }
    }
}
