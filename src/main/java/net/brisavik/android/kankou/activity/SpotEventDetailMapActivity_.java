/*
 * Extends SpotEventDetailMapActivity with view-binding and launch helpers. onCreate installs this
 * instance's notifier while init_ registers the listener, then restores the previous one; each
 * setContentView then notifies, which calls initAfterViews. The two login methods are handed to
 * the UI thread, and IntentBuilder_ builds launch intents from a context or either kind of
 * fragment.
 */
package net.brisavik.android.kankou.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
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

public final class SpotEventDetailMapActivity_
    extends SpotEventDetailMapActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Per-instance notifier, so listeners registered during this onCreate reach only this
     * activity.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapped in before init_ so the registration lands on this notifier; put back after
        // super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Called after the notifier is restored; the overridden setContentView still notifies
        // through the field, which runs initAfterViews.
        setContentView(R.layout.activity_spot_event_detail_map);
    }

    @Override
    @SuppressWarnings({
        "unchecked",
        "TypeParameterUnusedInFormals"
    })
    public<T extends View> T internalFindViewById(int id) {
        // The cast is unchecked here; a wrong type parameter raises ClassCastException where the
        // caller uses the result.
        return ((T)findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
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

    public static SpotEventDetailMapActivity_.IntentBuilder_ intent(Context context) {
        return new SpotEventDetailMapActivity_.IntentBuilder_(context);
    }

    public static SpotEventDetailMapActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new SpotEventDetailMapActivity_.IntentBuilder_(fragment);
    }

    public static SpotEventDetailMapActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment fragment) {
        return new SpotEventDetailMapActivity_.IntentBuilder_(fragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each content change calls initAfterViews again.
        initAfterViews();
    }

    @Override
    public void goLogin(final int requestCode, final android.support.v4.app.Fragment callFragment) {
        // Hands the super call to the UI-thread executor with no delay and an empty ID, so it runs
        // on the main thread whatever thread calls goLogin.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                SpotEventDetailMapActivity_.super.goLogin(requestCode, callFragment);
            }


        }
        , 0L);
    }

    @Override
    public void showLoginForcedRelease() {
        // Same UI-thread hand-off as goLogin.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                SpotEventDetailMapActivity_.super.showLoginForcedRelease();
            }


        }
        , 0L);
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<SpotEventDetailMapActivity_.IntentBuilder_>
    {

        /**
         * At most one of these is set, depending on the constructor used; both stay null for the
         * context form.
         */
        private Fragment fragment;
        private android.support.v4.app.Fragment fragmentSupport;

        public IntentBuilder_(Context context) {
            super(context, SpotEventDetailMapActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // Uses the fragment's host activity as context, so the fragment must be attached when
            // this runs.
            super(fragment.getActivity(), SpotEventDetailMapActivity_.class);
            this.fragment = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), SpotEventDetailMapActivity_.class);
            fragmentSupport = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Routing picks the support fragment first, then the platform fragment, then an
            // Activity context; a non-Activity context only starts the activity, and no result
            // comes back.
            if (fragmentSupport!= null) {
                // This path starts without the stored options.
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
