/*
 * Subclass that carries out the annotations of EventReviewListActivity. onCreate restores the
 * @InstanceState fields and registers for view-change events before the parent onCreate runs, then
 * sets the layout, which fires onViewChanged and so initAfterViews. onSaveInstanceState writes
 * mTotal, mJwsParams and mVersion under their field names. IntentBuilder_ starts the screen from a
 * context, a platform fragment or a support fragment, and goLogin and showLoginForcedRelease hand
 * the parent call to the UI thread executor.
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

public final class EventReviewListActivity_ extends EventReviewListActivity implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this instance's notifier so that listeners registered during init_ attach to
        // it, then puts the previous notifier back.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Set after super.onCreate, so the Intent parameters and title are already loaded when
        // initAfterViews runs.
        setContentView(R.layout.activity_spot_event_review_list);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast; the caller's type argument decides the view type.
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        // Restoring first means the parent's getIntentParams adds to the restored map rather than
        // to the initial empty one.
        restoreSavedInstanceState_(savedInstanceState);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each setContentView variant notifies, so initAfterViews runs once for each call.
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

    public static EventReviewListActivity_.IntentBuilder_ intent(Context context) {
        return new EventReviewListActivity_.IntentBuilder_(context);
    }

    public static EventReviewListActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new EventReviewListActivity_.IntentBuilder_(fragment);
    }

    public static EventReviewListActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment fragment) {
        return new EventReviewListActivity_.IntentBuilder_(fragment);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("mTotal", mTotal);
        // Only these three fields are saved; the querying flag, rating, visit map, DAO and
        // fragment start fresh, and the title is read again from the Intent.
        outState.putSerializable("mJwsParams", mJwsParams);
        outState.putString("mVersion", mVersion);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        // No bundle on first creation, so the fields keep their initial values: an empty map, a
        // total of 0 and a null version.
        if (savedInstanceState == null) {
            return;
        }
        mTotal = savedInstanceState.getInt("mTotal");
        // Replaces the map instance instead of merging into it.
        mJwsParams = ((LinkedHashMap<String, String> ) savedInstanceState.getSerializable("mJwsParams"));
        mVersion = savedInstanceState.getString("mVersion");
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        initAfterViews();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<EventReviewListActivity_.IntentBuilder_>
    {

        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, EventReviewListActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), EventReviewListActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), EventReviewListActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Order of preference: support fragment, then platform fragment, then an Activity
            // context; a plain context uses startActivity, so the request code is dropped and no
            // result comes back.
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


    @Override
    public void goLogin(final int requestCode, final android.support.v4.app.Fragment callFragment) {
        // Passes the parent call to the UI thread executor with an empty id and no delay.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                EventReviewListActivity_.super.goLogin(requestCode, callFragment);
            }


        }, 0L);
    }

    @Override
    public void showLoginForcedRelease() {
        // Same UI-thread handoff as goLogin.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                EventReviewListActivity_.super.showLoginForcedRelease();
            }


        }, 0L);
    }

}
