/*
 * Subclass of RPlanRepoListActivity that saves and restores its @InstanceState fields and runs
 * initAfterViews once the layout is set. Unlike the edit screen it injects no extras: the parent
 * reads the Intent itself in onCreate. Because the layout is set only after super.onCreate
 * returns, initAfterViews sees those values. The login methods are sent to the main thread.
 * IntentBuilder_ has no typed setters, so callers add extras with the parent's INTENT_KEY_
 * constants.
 */
package net.brisavik.android.kankou.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;

import net.brisavik.android.kankou.R;
import net.brisavik.android.kankou.model.QueryInfo;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class RPlanRepoListActivity_
        extends RPlanRepoListActivity
        implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The previous notifier is put back after the parent's onCreate; this activity registers
        // on onViewChangedNotifier_ during init_.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Restores instance state before the parent's onCreate, so mQueryInfoMap and the deleted
        // id are back in place before any parent code uses them.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Triggers the setContentView override, which calls onViewChanged and so initAfterViews.
        setContentView(R.layout.activity_r_plan_repo_list);
    }

    @SuppressWarnings({
        "unchecked",
        "TypeParameterUnusedInFormals"
    })
    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: a mismatched type fails at the caller's assignment.
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        restoreSavedInstanceState_(savedInstanceState);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each content change runs initAfterViews again, and that builds a new
        // SwitchFragmentHelper each time.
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

    public static RPlanRepoListActivity_.IntentBuilder_ intent(Context context) {
        return new RPlanRepoListActivity_.IntentBuilder_(context);
    }

    public static RPlanRepoListActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new RPlanRepoListActivity_.IntentBuilder_(fragment);
    }

    public static RPlanRepoListActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment fragmentSupport) {
        return new RPlanRepoListActivity_.IntentBuilder_(fragmentSupport);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // The keys are the field names and must match restoreSavedInstanceState_. The map is
        // stored as Serializable, so its QueryInfo values must be Serializable too.
        savedInstanceState.putString("mPlanRepoDeletedRyoteiId", mPlanRepoDeletedRyoteiId);
        savedInstanceState.putSerializable("mQueryInfoMap", mQueryInfoMap);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            // On a fresh start the fields keep their initial values, including the empty HashMap.
            return ;
        }
        mPlanRepoDeletedRyoteiId = savedInstanceState.getString("mPlanRepoDeletedRyoteiId");
        // The map is replaced as a whole; a Bundle that lacks the key yields null here rather than
        // the initial empty map.
        mQueryInfoMap = ((HashMap<Integer,QueryInfo> ) savedInstanceState.getSerializable("mQueryInfoMap"));
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        initAfterViews();
    }

    @Override
    public void goLogin(final int requestCode, final android.support.v4.app.Fragment callFragment) {
        // Runs the parent's goLogin on the main thread through UiThreadExecutor with zero delay.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                RPlanRepoListActivity_.super.goLogin(requestCode, callFragment);
            }
        }
        , 0);
    }

    @Override
    public void showLoginForcedRelease() {
        // The same main-thread hand-off, for showLoginForcedRelease.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                RPlanRepoListActivity_.super.showLoginForcedRelease();
            }
        }
        , 0);
    }

    public static class IntentBuilder_
            extends ActivityIntentBuilder<RPlanRepoListActivity_.IntentBuilder_> {

        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, RPlanRepoListActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), RPlanRepoListActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragmentSupport) {
            super(fragmentSupport.getActivity(), RPlanRepoListActivity_.class);
            fragmentSupport_ = fragmentSupport;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // The target order is support fragment, platform fragment, Activity context, then
            // plain startActivity, which takes no request code and returns no result.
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
