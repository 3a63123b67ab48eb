/*
 * Extends RRepoPreviewActivity with lifecycle wiring and a typed launcher. onCreate first injects
 * the ryotei id and stored version from the launch intent, then restores saved state, then
 * registers this activity for view-change callbacks, all before the parent's onCreate runs.
 * Setting the content view then fires onViewChanged, which runs initAfterViews once the views
 * exist. Two login-related calls are handed to the UI thread, and IntentBuilder_ builds launch
 * intents whose extra keys match the ones read back here.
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

import net.brisavik.android.kankou.R;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class RRepoPreviewActivity_
    extends RRepoPreviewActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Key written by IntentBuilder_.mIntentRyoteiId and read by injectExtras_ into
     * mIntentRyoteiId, so both sides must keep using this constant.
     */
    public final static String M_INTENT_RYOTEI_ID_EXTRA = "key_ryotei_id";
    public final static String M_STORED_VERSION_EXTRA = "key_version";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped in before init_ so that the registration made there lands on
        // this activity's own notifier. The previous notifier is put back after super.onCreate,
        // and the setContentView call that follows notifies this one, which triggers
        // initAfterViews.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_r_plan_repo_edit);
    }

    /**
     * The result is cast to whatever view type the caller assigns it to; a mismatch surfaces as a
     * ClassCastException at the point of use.
     */
    public <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        // Extras are injected before saved state is restored; the two steps set different fields,
        // so neither overwrites the other.
        injectExtras_();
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

    public static RRepoPreviewActivity_.IntentBuilder_ intent(Context context) {
        return new RRepoPreviewActivity_.IntentBuilder_(context);
    }

    public static RRepoPreviewActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new RRepoPreviewActivity_.IntentBuilder_(fragment);
    }

    public static RRepoPreviewActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment   supportFragment) {
        return new RRepoPreviewActivity_.IntentBuilder_(supportFragment);
    }

    private void injectExtras_() {
        Bundle extras_ = this.getIntent().getExtras();
        // With no extras bundle, or with a key absent, the field keeps its current value instead
        // of being set to null.
        if (extras_!= null) {
            if (extras_.containsKey(M_INTENT_RYOTEI_ID_EXTRA)) {
                mIntentRyoteiId = extras_.getString(M_INTENT_RYOTEI_ID_EXTRA);
            }
            if (extras_.containsKey(M_STORED_VERSION_EXTRA)) {
                mStoredVersion  = extras_.getString(M_STORED_VERSION_EXTRA);
            }
        }
    }

    /**
     * Re-reads the extras so that values from a replacement intent override those injected in
     * onCreate; keys missing from the new intent leave the old values in place.
     */
    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only mRyoteiId and mIsCassetteEdit are carried across recreation; the intent-derived
        // fields are read again from the intent instead.
        outState.putString("mRyoteiId", mRyoteiId);
        outState.putBoolean("mIsCassetteEdit", mIsCassetteEdit);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return;
        }
        // A bundle lacking these keys yields null and false respectively.
        mRyoteiId = savedInstanceState.getString("mRyoteiId");
        mIsCassetteEdit = savedInstanceState.getBoolean("mIsCassetteEdit");
    }

    public void onViewChanged(HasViews hasViews) {
        initAfterViews();
    }

    public void goLogin(final int requestCode, final android.support.v4.app.Fragment callFragment) {
        // Hands the parent's goLogin to the main thread through UiThreadExecutor, with an empty
        // task id and no delay, so callers on other threads can use it.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                RRepoPreviewActivity_.super.goLogin(requestCode, callFragment);
            }
        }
        , 0L);
    }

    public void showLoginForcedRelease() {
        // Same hand-off to the main thread as goLogin, here for the parent's
        // showLoginForcedRelease.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                RRepoPreviewActivity_.super.showLoginForcedRelease();
            }
        }
        , 0L);
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<RRepoPreviewActivity_.IntentBuilder_>
    {

        private Fragment fragment;
        private android.support.v4.app.Fragment fragmentSupport;

        public IntentBuilder_(Context context) {
            super(context, RRepoPreviewActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's host activity becomes the builder's context, so the fragment needs to
            // be attached when the builder is created.
            super(fragment.getActivity(), RRepoPreviewActivity_.class);
            this.fragment = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragmentSupport) {
            super(fragmentSupport.getActivity(), RRepoPreviewActivity_.class);
            this.fragmentSupport = fragmentSupport;
        }

        /**
         * Picks the launcher in this order: support fragment, platform fragment, an Activity
         * context, and otherwise plain startActivity. In that last case no result comes back and
         * requestCode goes unused.
         */
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport != null) {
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
         * Stores the id under the same key that injectExtras_ later reads into mIntentRyoteiId.
         */
        public RRepoPreviewActivity_.IntentBuilder_ mIntentRyoteiId(String ryoteiId) {
            return super.extra(M_INTENT_RYOTEI_ID_EXTRA, ryoteiId);
        }

        public RRepoPreviewActivity_.IntentBuilder_ mStoredVersion(String version) {
            return super.extra(M_STORED_VERSION_EXTRA, version);
        }
    }
}
