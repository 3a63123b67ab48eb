/*
 * Concrete subclass of RRepoActivity that carries out its AndroidAnnotations annotations. onCreate
 * injects the two intent extras. Each setContentView overload notifies a view-changed listener,
 * which binds the two buttons and calls initAfterViews. The @Background and @UiThread methods are
 * overridden to run their super versions on BackgroundExecutor or UiThreadExecutor. IntentBuilder_
 * builds the launch intent with typed extra setters and starts it from a context, a framework
 * fragment or a support fragment.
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
import android.widget.ImageButton;

import net.brisavik.android.kankou.R;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class RRepoActivity_
    extends RRepoActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * These must equal INTENT_KEY_RYOTEI_ID and INTENT_KEY_STORED_VERSION in RRepoActivity,
     * because both classes read the same extras.
     */
    public final static String M_RYOTEI_ID_EXTRA = "key_ryotei_id";
    public final static String M_STORED_VERSION_EXTRA = "key_version";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This instance's notifier is swapped in around init_ and super.onCreate, so the listener
        // registered in init_ lands on it. The previous global notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout here fires onViewChanged, so view binding and initAfterViews happen
        // at the end of onCreate, after the extras have been injected.
        setContentView(R.layout.activity_r_repo);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        return(T) findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
    }

    /**
     * All three overloads notify, so any of them binds the views. Calling setContentView again
     * rebinds them and runs initAfterViews again.
     */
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

    public static RRepoActivity_.IntentBuilder_ intent(Context context) {
        return new RRepoActivity_.IntentBuilder_(context);
    }

    public static RRepoActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new RRepoActivity_.IntentBuilder_(fragment);
    }

    public static RRepoActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new RRepoActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // If the layout lacks either id, the field becomes null and initAfterViews fails when it
        // calls setOnClickListener.
        mButtonRepoComment = hasViews.internalFindViewById(R.id.button_repo_comment);
        mButtonRepoReference = hasViews.internalFindViewById(R.id.button_repo_reference);
        initAfterViews();
    }

    /**
     * Only keys present in the extras overwrite the fields. Missing keys or missing extras leave
     * the earlier values, which are null on first launch.
     */
    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(M_RYOTEI_ID_EXTRA)) {
                mRyoteiId = extras_.getString(M_RYOTEI_ID_EXTRA);
            }
            if (extras_.containsKey(M_STORED_VERSION_EXTRA)) {
                mStoredVersion = extras_.getString(M_STORED_VERSION_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Re-injects the extras so a replacement intent's values take over the fields.
        super.setIntent(newIntent);
        injectExtras_();
    }

    /**
     * goLogin, showLoginForcedRelease and updateReferenced post their super calls to the UI thread
     * with no delay, so requestReferenced and checkIsReferenced can call them from a worker
     * thread.
     */
    @Override
    public void goLogin(final int requestCode, final android.support.v4.app.Fragment callFragment) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                RRepoActivity_.super.goLogin(requestCode, callFragment);
            }


        }, 0);
    }

    @Override
    public void showLoginForcedRelease() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                RRepoActivity_.super.showLoginForcedRelease();
            }


        }, 0);
    }

    @Override
    void updateReferenced() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                RRepoActivity_.super.updateReferenced();
            }


        }, 0);
    }

    @Override
    void requestReferenced(final boolean referenced) {
        // The caller returns at once while the network call runs on BackgroundExecutor. Any
        // Throwable is handed to the default uncaught exception handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    RRepoActivity_.super.requestReferenced(referenced);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }


        });
    }

    @Override
    void checkIsReferenced() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    RRepoActivity_.super.checkIsReferenced();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }


        });
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<RRepoActivity_.IntentBuilder_>
    {

        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, RRepoActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), RRepoActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), RRepoActivity_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * Prefers the support fragment, then the framework fragment, so the result goes back to
         * that fragment. With neither, an Activity context starts for result; any other context
         * just starts the activity and ignores requestCode.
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
                        ActivityCompat.startActivityForResult((Activity) context, intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

        /**
         * Stores the id under key_ryotei_id, which injectExtras_ reads back into mRyoteiId.
         */
        public RRepoActivity_.IntentBuilder_ mRyoteiId(String ryoteiId) {
            return super.extra(M_RYOTEI_ID_EXTRA, ryoteiId);
        }

        public RRepoActivity_.IntentBuilder_ mStoredVersion(String storedVersion) {
            return super.extra(M_STORED_VERSION_EXTRA, storedVersion);
        }

    }

}
