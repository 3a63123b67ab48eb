/*
 * Subclass that carries out RMyFavoriteRepoListActivity's annotations at runtime. It saves and
 * restores the @InstanceState fields, calls initAfterViews once the layout is set, posts goLogin
 * and showLoginForcedRelease onto the UI thread, and offers an IntentBuilder_ for launching the
 * screen. onCreate fixes the order: state is restored and the view listener registered before
 * super.onCreate. The layout is set afterward, which fires initAfterViews with the restored fields
 * already in place.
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

public final class RMyFavoriteRepoListActivity_ extends RMyFavoriteRepoListActivity implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this activity's notifier so the registration in init_ lands on it; the previous
        // notifier is put back once super.onCreate returns.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the content view notifies onViewChanged, which runs initAfterViews.
        setContentView(R.layout.activity_r_plan_repo_list);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        restoreSavedInstanceState_(savedInstanceState);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every setContentView overload notifies listeners, so initAfterViews runs again if the
        // layout is replaced later.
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
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones read back in restoreSavedInstanceState_; mJwsParams and
        // mQueryInfoMap go in as Serializable HashMaps.
        outState.putInt("mTotal", mTotal);
        outState.putSerializable("mJwsParams", mJwsParams);
        outState.putString("mVersion", mVersion);
        outState.putBoolean("mShowSummary", mShowSummary);
        outState.putSerializable("mQueryInfoMap", mQueryInfoMap);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        // On a first launch there is no saved state, so the fields keep their initial values, such
        // as the empty mQueryInfoMap.
        if (savedInstanceState == null) {
            return;
        }
        mTotal = savedInstanceState.getInt("mTotal");
        mJwsParams = ((HashMap<String, String> ) savedInstanceState.getSerializable("mJwsParams"));
        mVersion = savedInstanceState.getString("mVersion");
        mShowSummary = savedInstanceState.getBoolean("mShowSummary");
        // A map that was null when saved comes back as null and replaces the field's initial empty
        // map.
        mQueryInfoMap = ((HashMap<Integer, QueryInfo> ) savedInstanceState.getSerializable("mQueryInfoMap"));
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        initAfterViews();
    }

    @Override
    public void goLogin(final int requestCode, final android.support.v4.app.Fragment callFragment) {
        // Posts the base login call onto the UI thread with no delay, so it can be called from a
        // background thread.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                RMyFavoriteRepoListActivity_.super.goLogin(requestCode, callFragment);
            }
        }, 0);
    }

    @Override
    public void showLoginForcedRelease() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                RMyFavoriteRepoListActivity_.super.showLoginForcedRelease();
            }
        }, 0);
    }

    public static class IntentBuilder_ extends ActivityIntentBuilder<IntentBuilder_> {

        private Fragment fragment;
        private android.support.v4.app.Fragment fragmentSupport;

        public IntentBuilder_(Context context) {
            super(context, RMyFavoriteRepoListActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), RMyFavoriteRepoListActivity_.class);
            this.fragment = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragmentSupport) {
            super(fragmentSupport.getActivity(), RMyFavoriteRepoListActivity_.class);
            this.fragmentSupport = fragmentSupport;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // A support fragment takes precedence and receives the result itself; this path does
            // not pass lastOptions. With neither fragment set, an Activity context starts the
            // screen for a result. Any other context, such as an application context, uses plain
            // startActivity, and no result comes back.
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
