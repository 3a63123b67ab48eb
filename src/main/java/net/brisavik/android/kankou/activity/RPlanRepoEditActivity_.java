/*
 * Subclass of RPlanRepoEditActivity that fills its fields from the launching Intent's extras and
 * from the saved-state Bundle, then calls initAfterViews once a content view is set. onCreate runs
 * init_ (extras, then restored state, then listener registration) before the parent's onCreate,
 * and only then sets the layout, whose setContentView override fires the notifier and so
 * onViewChanged. IntentBuilder_ writes the extra key constants and injectExtras_ reads them, and
 * RPlanRepoListActivity uses them directly when it opens this screen. goLogin and
 * showLoginForcedRelease are passed to the parent's versions through UiThreadExecutor.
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

import java.util.ArrayList;

import net.brisavik.android.kankou.R;
import net.brisavik.android.kankou.model.SpotEventId;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class RPlanRepoEditActivity_
        extends RPlanRepoEditActivity
        implements HasViews, OnViewChangedListener {

    /**
     * Keys under which the launching Intent carries each parent field; IntentBuilder_ writes with
     * them and injectExtras_ reads with them, so changing a value changes both sides at once.
     */
    public final static String M_ADD_SPOTS_EXTRA = "key_add_spots";
    public final static String M_INTENT_RYOTEI_ID_EXTRA = "key_ryotei_id";
    public final static String M_IS_EDITABLE_EXTRA = "key_is_editable";
    public final static String M_RYOTEI_TYPE_EXTRA = "ryotei_type";
    public final static String M_STORED_VERSION_EXTRA = "key_version";
    public final static String M_USE_AUTH_TOKEN_EXTRA = "key_use_auth_token";
    /**
     * Notifier owned by this instance: it is installed as the current notifier only while the
     * parent's onCreate runs, and setContentView fires it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier returns the notifier that was current, so it can be put back after the
        // parent's onCreate. Listeners registered in between, including this activity in init_,
        // attach to onViewChangedNotifier_.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate so that intent extras and restored fields are already set
        // when the parent's onCreate executes.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout here triggers the setContentView override below, which notifies
        // listeners and so runs initAfterViews after all fields are filled.
        setContentView(R.layout.activity_r_plan_repo_edit);
    }

    @SuppressWarnings({
        "unchecked",
        "TypeParameterUnusedInFormals"
    })
    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: a caller that asks for the wrong view type gets a ClassCastException at
        // its own assignment, not here.
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        injectExtras_();
        restoreSavedInstanceState_(savedInstanceState);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every setContentView variant ends with this notification, so initAfterViews runs again
        // each time the layout is replaced.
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
     * Entry points for building a launch Intent. The Fragment overloads remember the fragment so
     * that startForResult can route the result to it.
     */
    public static RPlanRepoEditActivity_.IntentBuilder_ intent(Context context) {
        return new RPlanRepoEditActivity_.IntentBuilder_(context);
    }

    public static RPlanRepoEditActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new RPlanRepoEditActivity_.IntentBuilder_(fragment);
    }

    public static RPlanRepoEditActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment fragmentSupport) {
        return new RPlanRepoEditActivity_.IntentBuilder_(fragmentSupport);
    }

    private void injectExtras_() {
        // getExtras returns null for an Intent with no extras, and then no field is touched.
        Bundle extras_ = this.getIntent().getExtras();
        if (extras_!= null) {
            // Each field is overwritten only when its key is present, so an absent extra leaves
            // the parent's current value. For example, an Intent with only key_ryotei_id sets
            // mIntentRyoteiId and leaves mRyoteiType unchanged.
            if (extras_.containsKey(M_INTENT_RYOTEI_ID_EXTRA)) {
                mIntentRyoteiId = extras_.getString(M_INTENT_RYOTEI_ID_EXTRA);
            }
            if (extras_.containsKey(M_RYOTEI_TYPE_EXTRA)) {
                mRyoteiType = extras_.getInt(M_RYOTEI_TYPE_EXTRA);
            }
            if (extras_.containsKey(M_ADD_SPOTS_EXTRA)) {
                // The extra must have been stored as an ArrayList of SpotEventId; any other
                // Serializable makes this cast throw ClassCastException.
                mAddSpots = ((ArrayList<SpotEventId> ) extras_.getSerializable(M_ADD_SPOTS_EXTRA));
            }
            if (extras_.containsKey(M_STORED_VERSION_EXTRA)) {
                mStoredVersion = extras_.getString(M_STORED_VERSION_EXTRA);
            }
            if (extras_.containsKey(M_USE_AUTH_TOKEN_EXTRA)) {
                mUseAuthToken = extras_.getBoolean(M_USE_AUTH_TOKEN_EXTRA);
            }
            if (extras_.containsKey(M_IS_EDITABLE_EXTRA)) {
                mIsEditable = extras_.getBoolean(M_IS_EDITABLE_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // A replacement Intent is read at once; keys it lacks keep the values taken from the
        // earlier Intent.
        injectExtras_();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Saved under the field names, which restoreSavedInstanceState_ must read back with the
        // same keys.
        savedInstanceState.putString("mRyoteiId", mRyoteiId);
        savedInstanceState.putBoolean("mIsCassetteEdit", mIsCassetteEdit);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        // A null Bundle means a fresh start, so the fields keep their initial values.
        if (savedInstanceState == null) {
            return ;
        }
        mRyoteiId = savedInstanceState.getString("mRyoteiId");
        // getBoolean yields false when the key is absent.
        mIsCassetteEdit = savedInstanceState.getBoolean("mIsCassetteEdit");
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Called through the notifier fired from setContentView, so it runs once the content view
        // is in place.
        initAfterViews();
    }

    @Override
    public void goLogin(final int requestCode, final android.support.v4.app.Fragment callFragment) {
        // Hands the parent's goLogin to UiThreadExecutor with zero delay so it runs on the main
        // thread. The arguments are final so the Runnable can capture them.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                RPlanRepoEditActivity_.super.goLogin(requestCode, callFragment);
            }
        }
        , 0);
    }

    @Override
    public void showLoginForcedRelease() {
        // The same main-thread hand-off, for the parent's showLoginForcedRelease.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                RPlanRepoEditActivity_.super.showLoginForcedRelease();
            }
        }
        , 0);
    }

    /**
     * Fluent builder for an Intent that targets this activity. Each setter stores one extra under
     * the matching key constant and returns the builder for chaining.
     */
    public static class IntentBuilder_
            extends ActivityIntentBuilder<RPlanRepoEditActivity_.IntentBuilder_> {

        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, RPlanRepoEditActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), RPlanRepoEditActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragmentSupport) {
            super(fragmentSupport.getActivity(), RPlanRepoEditActivity_.class);
            fragmentSupport_ = fragmentSupport;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // The launch target is chosen in this order: support fragment, platform fragment,
            // Activity context. Otherwise a plain startActivity is used, which takes no request
            // code, so no result comes back.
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
            // Returned so the caller can chain a post-start step bound to the same context.
            return new PostActivityStarter(context);
        }

        public RPlanRepoEditActivity_.IntentBuilder_ mIntentRyoteiId(String mIntentRyoteiId) {
            return super.extra(M_INTENT_RYOTEI_ID_EXTRA, mIntentRyoteiId);
        }

        public RPlanRepoEditActivity_.IntentBuilder_ mRyoteiType(int mRyoteiType) {
            return super.extra(M_RYOTEI_TYPE_EXTRA, mRyoteiType);
        }

        public RPlanRepoEditActivity_.IntentBuilder_ mAddSpots(ArrayList<SpotEventId> mAddSpots) {
            return super.extra(M_ADD_SPOTS_EXTRA, mAddSpots);
        }

        public RPlanRepoEditActivity_.IntentBuilder_ mStoredVersion(String mStoredVersion) {
            return super.extra(M_STORED_VERSION_EXTRA, mStoredVersion);
        }

        public RPlanRepoEditActivity_.IntentBuilder_ mUseAuthToken(boolean mUseAuthToken) {
            return super.extra(M_USE_AUTH_TOKEN_EXTRA, mUseAuthToken);
        }

        public RPlanRepoEditActivity_.IntentBuilder_ mIsEditable(boolean mIsEditable) {
            return super.extra(M_IS_EDITABLE_EXTRA, mIsEditable);
        }

    }

}
