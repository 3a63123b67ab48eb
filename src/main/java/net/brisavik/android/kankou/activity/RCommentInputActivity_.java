/*
 * Extends the comment-input activity so that during onCreate the saved state is restored and a
 * view-changed listener is registered before the base class runs. After that, each setContentView
 * call leads to initAfterViews. The base class's result and error callbacks are re-posted to the
 * UI thread with UiThreadExecutor, while startInsertComment is moved onto BackgroundExecutor, so
 * the insert can block without freezing the screen and its callbacks still touch views safely.
 * Only mJwsParams is carried across recreation. IntentBuilder_ starts the screen from a Context, a
 * framework Fragment or a support Fragment.
 */
package net.brisavik.android.kankou.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;

import java.util.LinkedHashMap;

import net.brisavik.android.kankou.R;
import net.brisavik.android.kankou.api.JalanRestClient;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import retrofit.RetrofitError;

public final class RCommentInputActivity_
    extends RCommentInputActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Notifier owned by this instance; the setContentView overloads fire it so that onViewChanged
     * runs once the layout is attached.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this instance's notifier the current one so that the registration in init_ goes to
        // it; the previous notifier is put back once super.onCreate returns, which limits the swap
        // to this call.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so mJwsParams is already restored when the base class's own
        // onCreate code runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout after the notifier is restored still reaches onViewChanged, because
        // the listener was registered on onViewChangedNotifier_ itself.
        setContentView(R.layout.activity_r_comment_input);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: asking for the wrong view type fails with ClassCastException where the
        // result is assigned, not here.
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        restoreSavedInstanceState_(savedInstanceState);
        // Registers with whichever notifier is current, which onCreate has just set to
        // onViewChangedNotifier_.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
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

    public static RCommentInputActivity_.IntentBuilder_ intent(Context context) {
        return new RCommentInputActivity_.IntentBuilder_(context);
    }

    public static RCommentInputActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new RCommentInputActivity_.IntentBuilder_(fragment);
    }

    public static RCommentInputActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new RCommentInputActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The key must match the one read back in restoreSavedInstanceState_.
        outState.putSerializable("mJwsParams", mJwsParams);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        // A null bundle means a fresh start, so the field keeps its initial value.
        if (savedInstanceState == null) {
            return;
        }
        // Replaces the map wholesale; if the key is absent, getSerializable returns null and the
        // field becomes null.
        mJwsParams = ((LinkedHashMap<String, String> ) savedInstanceState.getSerializable("mJwsParams"));
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Runs on every setContentView overload, so initAfterViews runs once per content change.
        initAfterViews();
    }

    @Override
    public void goLogin(final int requestCode, final android.support.v4.app.Fragment callFragment) {
        // Defers the base implementation to the UI thread, so it can be called from the background
        // insert task.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                RCommentInputActivity_.super.goLogin(requestCode, callFragment);
            }
        }, 0L);
    }

    @Override
    public void showLoginForcedRelease() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                RCommentInputActivity_.super.showLoginForcedRelease();
            }
        }, 0L);
    }

    @Override
    void onResult() {
        // Result and error callbacks are wrapped the same way, because they are reached from
        // startInsertComment while it runs off the UI thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                RCommentInputActivity_.super.onResult();
            }
        }, 0L);
    }

    @Override
    void onFinishQuery() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                RCommentInputActivity_.super.onFinishQuery();
            }
        }, 0L);
    }

    @Override
    void onJalanRestClientException(final JalanRestClient.JalanRestClientException e) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                RCommentInputActivity_.super.onJalanRestClientException(e);
            }
        }, 0L);
    }

    @Override
    void onRetrofitError(final RetrofitError retrofitError) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                RCommentInputActivity_.super.onRetrofitError(retrofitError);
            }
        }, 0L);
    }

    @Override
    void onNetworkNotAvailable() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                RCommentInputActivity_.super.onNetworkNotAvailable();
            }
        }, 0L);
    }

    @Override
    void startInsertComment() {
        // Runs the base insert on a background thread; the callbacks overridden above bring its
        // outcome back to the UI thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    RCommentInputActivity_.super.startInsertComment();
                } catch (Throwable e) {
                    // Any Throwable, including unchecked ones, goes to the process's default
                    // uncaught-exception handler instead of escaping from the executor task.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    /**
     * Builder that remembers at most one launching fragment, so that results from startForResult
     * go to that fragment's onActivityResult.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<RCommentInputActivity_.IntentBuilder_>
    {

        private android.app.Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, RCommentInputActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            // The fragment's activity supplies the Context; getActivity returns null if the
            // fragment is not attached.
            super(fragment.getActivity(), RCommentInputActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), RCommentInputActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Order of choice: support fragment, then framework fragment, then an Activity
            // context, and only as the last case a plain Context, which starts the screen without
            // any result.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        Activity activity = ((Activity) context);
                        ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

    }

}
