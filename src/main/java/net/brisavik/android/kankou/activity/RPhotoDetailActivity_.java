/*
 * Subclass of RPhotoDetailActivity that copies intent extras into the superclass fields, runs
 * initAfterViews once the layout is set, and moves login calls onto the UI thread. onCreate
 * injects extras and registers the view listener before the superclass onCreate runs, then sets
 * the layout, which fires onViewChanged. A later setIntent injects the extras again. The nested
 * builder offers one chained setter per extra and launches the activity from a context, a
 * framework fragment or a support fragment.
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

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class RPhotoDetailActivity_
    extends RPhotoDetailActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * These values equal the superclass's intent key constants, so extras set through either name
     * reach the same fields.
     */
    public static final String M_CASSETTE_DB_ID_EXTRA = "cassette_db_id";
    public static final String M_SHOW_LIKE_BUTTON_EXTRA = "show_like_button";
    public static final String M_RYOTEI_ID_EXTRA = "ryotei_id";
    public static final String M_RYOTEI_TYPE_EXTRA = "ryotei_type";

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping in this activity's notifier makes the static registration in init_ attach to
        // this instance; the previous notifier is put back afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout here fires onViewChanged, and so initAfterViews, after the superclass
        // onCreate has completed.
        setContentView(net.brisavik.android.kankou.R.layout.activity_r_photo_detail);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        // Unchecked cast: the caller's target type decides T, and an id not in the layout yields
        // null.
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        // Extras are injected first so the fields already hold intent values when initAfterViews
        // and onResume read them.
        injectExtras_();
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifies listeners after the content is in place so their lookups see the new hierarchy;
        // the other overloads do the same.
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

    public static RPhotoDetailActivity_.IntentBuilder_ intent(Context context) {
        return new RPhotoDetailActivity_.IntentBuilder_(context);
    }

    public static RPhotoDetailActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new RPhotoDetailActivity_.IntentBuilder_(fragment);
    }

    public static RPhotoDetailActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new RPhotoDetailActivity_.IntentBuilder_(supportFragment);
    }

    private void injectExtras_() {
        Bundle extras_ = this.getIntent().getExtras();
        // With no extras bundle every field keeps its default, and a missing key leaves only that
        // field unchanged. For example, an intent carrying just cassette_db_id 42 gives
        // mCassetteDbId 42 and mShowLikeButton false, so onResume reports the my-photo page.
        if (extras_!= null) {
            if (extras_.containsKey(M_CASSETTE_DB_ID_EXTRA)) {
                mCassetteDbId = extras_.getLong(M_CASSETTE_DB_ID_EXTRA);
            }
            if (extras_.containsKey(M_SHOW_LIKE_BUTTON_EXTRA)) {
                mShowLikeButton = extras_.getBoolean(M_SHOW_LIKE_BUTTON_EXTRA);
            }
            if (extras_.containsKey(M_RYOTEI_ID_EXTRA)) {
                mRyoteiId = extras_.getString(M_RYOTEI_ID_EXTRA);
            }
            if (extras_.containsKey(M_RYOTEI_TYPE_EXTRA)) {
                mRyoteiType = extras_.getString(M_RYOTEI_TYPE_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // This screen binds no view fields, so the callback only runs the superclass setup.
        initAfterViews();
    }

    @Override
    public void goLogin(final int requestCode, final android.support.v4.app.Fragment fragment) {
        // Passes the superclass call to the UI thread with no delay, so it can be requested from
        // any thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                RPhotoDetailActivity_.super.goLogin(requestCode, fragment);
            }

        }
        , 0);
    }

    @Override
    public void showLoginForcedRelease() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                RPhotoDetailActivity_.super.showLoginForcedRelease();
            }

        }
        , 0);
    }

    /**
     * Each setter returns the builder so extras can be chained before the start call.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<RPhotoDetailActivity_.IntentBuilder_>
    {

        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, RPhotoDetailActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), RPhotoDetailActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), RPhotoDetailActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Priority is support fragment, then framework fragment, then Activity context; a
            // non-Activity context starts without a request code, so no result returns.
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

        /**
         * Stored under the same key that injectExtras_ reads, so the value reaches mCassetteDbId.
         */
        public RPhotoDetailActivity_.IntentBuilder_ mCassetteDbId(long cassetteDbId) {
            return super.extra(M_CASSETTE_DB_ID_EXTRA, cassetteDbId);
        }

        public RPhotoDetailActivity_.IntentBuilder_ mShowLikeButton(boolean showLikeButton) {
            return super.extra(M_SHOW_LIKE_BUTTON_EXTRA, showLikeButton);
        }

        public RPhotoDetailActivity_.IntentBuilder_ mRyoteiId(String ryoteiId) {
            return super.extra(M_RYOTEI_ID_EXTRA, ryoteiId);
        }

        public RPhotoDetailActivity_.IntentBuilder_ mRyoteiType(String ryoteiType) {
            return super.extra(M_RYOTEI_TYPE_EXTRA, ryoteiType);
        }

    }

}
