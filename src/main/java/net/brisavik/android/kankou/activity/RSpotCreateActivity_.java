/*
 * Extends RSpotCreateActivity with lifecycle wiring and a typed launcher. onCreate registers this
 * activity with its own view-change notifier around the parent's onCreate, then sets the layout.
 * Every setContentView overload notifies that notifier, which calls onViewChanged and so
 * initAfterViews. IntentBuilder_ has no dedicated extra setters, so the word, version and id
 * extras read by the parent must be added with the builder's generic extra methods.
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

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class RSpotCreateActivity_
    extends RSpotCreateActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapped in before init_ so that the registration lands on this notifier; the previous
        // notifier is restored after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout here fires the notifier, and thereby initAfterViews, only after the
        // parent's onCreate has run.
        setContentView(R.layout.activity_r_spot_create);
    }

    public <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        // Registers with whichever notifier is current, which onCreate has just made
        // onViewChangedNotifier_.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each overload notifies after the content is set, so initAfterViews runs again whenever
        // the content view is replaced.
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

    public static RSpotCreateActivity_.IntentBuilder_ intent(Context context) {
        return new RSpotCreateActivity_.IntentBuilder_(context);
    }

    public static RSpotCreateActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new RSpotCreateActivity_.IntentBuilder_(fragment);
    }

    public static RSpotCreateActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new RSpotCreateActivity_.IntentBuilder_(supportFragment);
    }

    /**
     * Called by the notifier on each content-view change; it runs the parent's toolbar setup.
     */
    public void onViewChanged(HasViews hasViews) {
        initAfterViews();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<RSpotCreateActivity_.IntentBuilder_>
    {

        private Fragment fragment;
        private android.support.v4.app.Fragment fragmentSupport;

        public IntentBuilder_(Context context) {
            super(context, RSpotCreateActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The host activity becomes the builder's context, so the fragment needs to be
            // attached when the builder is created.
            super(fragment.getActivity(), RSpotCreateActivity_.class);
            this.fragment = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragmentSupport) {
            super(fragmentSupport.getActivity(), RSpotCreateActivity_.class);
            this.fragmentSupport = fragmentSupport;
        }

        /**
         * Launch order: support fragment, then platform fragment, then an Activity context. A
         * non-Activity context falls back to startActivity and receives no result.
         */
        public PostActivityStarter startForResult(int requestCode) {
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
