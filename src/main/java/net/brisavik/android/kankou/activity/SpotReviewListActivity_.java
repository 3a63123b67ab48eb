/*
 * Extends SpotReviewListActivity with layout setup, instance-state saving, a main-thread hand-off
 * for login prompts and a launch-intent builder. onCreate restores saved fields and registers for
 * view changes under its own notifier, runs the superclass, then sets the layout, which calls
 * initAfterViews through onViewChanged. No view fields are bound here; the superclass looks up its
 * own views.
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

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SpotReviewListActivity_ extends SpotReviewListActivity
    implements HasViews, OnViewChangedListener
{
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registration in init_ lands on the notifier current at that moment, so this swap
        // precedes it; the old notifier is restored after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout fires onViewChanged, so initAfterViews finds the toolbar and post
        // button only from here on.
        setContentView(R.layout.activity_spot_event_review_list);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        // Runs before super.onCreate, so the restored mJwsParams is the map the superclass then
        // merges intent extras into.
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

    public static SpotReviewListActivity_.IntentBuilder_ intent(Context context) {
        return new SpotReviewListActivity_.IntentBuilder_(context);
    }

    public static SpotReviewListActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new SpotReviewListActivity_.IntentBuilder_(fragment);
    }

    public static SpotReviewListActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new SpotReviewListActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only these three fields survive recreation; others such as the DAO, rating and busy flag
        // start fresh, and the title is read again from the intent.
        outState.putInt("mTotal", mTotal);
        outState.putSerializable("mJwsParams", mJwsParams);
        outState.putString("mVersion", mVersion);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return ;
        }
        mTotal = savedInstanceState.getInt("mTotal");
        // Replaces the field's initial map with the saved one; keys must match those written in
        // onSaveInstanceState.
        mJwsParams = ((LinkedHashMap<String, String> ) savedInstanceState.getSerializable("mJwsParams"));
        mVersion = savedInstanceState.getString("mVersion");
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Only initAfterViews runs here; the superclass looks up the toolbar and button itself.
        initAfterViews();
    }

    @Override
    public void goLogin(final int requestCode, final android.support.v4.app.Fragment fragment) {
        // Posted to the main thread with no delay, so a worker thread may call it; the caller does
        // not wait for the superclass method.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                SpotReviewListActivity_.super.goLogin(requestCode, fragment);
            }

        }
        , 0);
    }

    @Override
    public void showLoginForcedRelease() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                SpotReviewListActivity_.super.showLoginForcedRelease();
            }

        }
        , 0);
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<SpotReviewListActivity_.IntentBuilder_>
    {

        private android.app.Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, SpotReviewListActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            // The fragment must be attached, since getActivity() supplies the context.
            super(fragment.getActivity(), SpotReviewListActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), SpotReviewListActivity_ .class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Start target priority: support fragment, platform fragment, Activity context, then
            // any other context; the last cannot return a result, and the support-fragment path
            // omits lastOptions.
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
