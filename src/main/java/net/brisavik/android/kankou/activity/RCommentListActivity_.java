/*
 * Extends the comment list activity so that onCreate restores mVersion and mJwsParams and
 * registers a view-changed listener, after which each setContentView call leads to initAfterViews.
 * The five query callbacks are re-posted to the UI thread, while searchList is pushed to
 * BackgroundExecutor. This lets the base class's searchList block on network and database work
 * while its fragment notifications still reach the UI thread. IntentBuilder_ starts the screen
 * from a Context or from either fragment type.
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

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import retrofit.RetrofitError;

public final class RCommentListActivity_
    extends RCommentListActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Notifier owned by this instance; the setContentView overloads fire it so that onViewChanged
     * runs once the layout is attached.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this notifier current only while init_ and super.onCreate run, so that
        // registration goes to it; the previous notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so restored fields are in place before the base class reads
        // the intent and sets up its state.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Attaching the layout fires onViewChangedNotifier_, which calls initAfterViews to set up
        // the toolbar and the input button.
        setContentView(R.layout.activity_r_comment_list);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: asking for the wrong view type fails where the result is assigned.
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        restoreSavedInstanceState_(savedInstanceState);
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

    public static RCommentListActivity_.IntentBuilder_ intent(Context context) {
        return new RCommentListActivity_.IntentBuilder_(context);
    }

    public static RCommentListActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new RCommentListActivity_.IntentBuilder_(fragment);
    }

    public static RCommentListActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new RCommentListActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // mVersion and mJwsParams are both saved, so a recreated screen keeps its version key and
        // paging parameters; the keys must match the restore method.
        outState.putString("mVersion", mVersion);
        outState.putSerializable("mJwsParams", mJwsParams);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        // A null bundle means a fresh start, so the field initial values are kept.
        if (savedInstanceState == null) {
            return;
        }
        mVersion = savedInstanceState.getString("mVersion");
        // If a key is missing, the matching field becomes null, because getString and
        // getSerializable return null for absent keys.
        mJwsParams = ((LinkedHashMap<String, String> ) savedInstanceState.getSerializable("mJwsParams"));
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Runs on every setContentView overload, so initAfterViews runs once per content change.
        initAfterViews();
    }

    @Override
    public void goLogin(final int requestCode, final android.support.v4.app.Fragment callFragment) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                RCommentListActivity_.super.goLogin(requestCode, callFragment);
            }
        }, 0L);
    }

    @Override
    public void showLoginForcedRelease() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                RCommentListActivity_.super.showLoginForcedRelease();
            }
        }, 0L);
    }

    @Override
    void onResetQuery(final String newVersion) {
        // Posts the base reset to the UI thread, since searchList calls it from its background
        // thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                RCommentListActivity_.super.onResetQuery(newVersion);
            }
        }, 0L);
    }

    @Override
    void onStartQuery(final String version) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                RCommentListActivity_.super.onStartQuery(version);
            }
        }, 0L);
    }

    @Override
    void onResultQuery(final String version, final int displayFrom, final int numberOfResults) {
        // The final parameters are captured by the Runnable, so the UI thread sees the values
        // passed in from the background thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                RCommentListActivity_.super.onResultQuery(version, displayFrom, numberOfResults);
            }
        }, 0L);
    }

    @Override
    void onFinishQuery() {
        // The base searchList calls this while holding the activity's monitor; here it only posts
        // a task, so the lock is released before the fragment is notified.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                RCommentListActivity_.super.onFinishQuery();
            }
        }, 0L);
    }

    @Override
    void onFailQuery(final RetrofitError error) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                RCommentListActivity_.super.onFailQuery(error);
            }
        }, 0L);
    }

    @Override
    void searchList(final boolean first) {
        // Moves the whole base search, network call and database insert included, off the UI
        // thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    RCommentListActivity_.super.searchList(first);
                } catch (Throwable e) {
                    // Any Throwable goes to the process's default uncaught-exception handler
                    // instead of escaping from the executor task.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    /**
     * Builder that remembers at most one launching fragment, so that results from startForResult
     * go to that fragment.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<RCommentListActivity_.IntentBuilder_>
    {

        private android.app.Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, RCommentListActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            super(fragment.getActivity(), RCommentListActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), RCommentListActivity_.class);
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
