/*
 * Adds the lifecycle wiring RSpotPositionSettingActivity depends on: onCreate sets the layout,
 * setContentView notifies this instance's listener, and onViewChanged calls initAfterViews. It
 * reads no launch extras and saves no instance state. The nested IntentBuilder_ starts the
 * activity from a context or either fragment type, returning any result to whichever one started
 * it.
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

public final class RSpotPositionSettingActivity_
    extends RSpotPositionSettingActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this instance's notifier current while init_ registers the listener and the base
        // onCreate runs, then restores the previous notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Fires onViewChanged and so initAfterViews; nothing view-based is set up before this
        // call.
        setContentView(R.layout.activity_r_spot_position_setting);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each overload notifies after the layout is set, so initAfterViews runs again on every
        // layout change.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    @SuppressWarnings("unused")
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static RSpotPositionSettingActivity_.IntentBuilder_ intent(Context context) {
        return new RSpotPositionSettingActivity_.IntentBuilder_(context);
    }

    public static RSpotPositionSettingActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new RSpotPositionSettingActivity_.IntentBuilder_(fragment);
    }

    public static RSpotPositionSettingActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new RSpotPositionSettingActivity_.IntentBuilder_(supportFragment);
    }

    public void onViewChanged(HasViews hasViews) {
        // No view fields are bound first; initAfterViews runs as soon as any layout is set.
        initAfterViews();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<RSpotPositionSettingActivity_.IntentBuilder_>
    {

        /**
         * Only the field matching the chosen constructor is set; both stay null for a plain
         * context.
         */
        private android.app.Fragment fragment;
        private android.support.v4.app.Fragment fragmentSupport;

        public IntentBuilder_(Context context) {
            super(context, RSpotPositionSettingActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            super(fragment.getActivity(), RSpotPositionSettingActivity_.class);
            this.fragment = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), RSpotPositionSettingActivity_.class);
            fragmentSupport = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Support fragment first, then platform fragment, then an Activity context; any other
            // context starts the activity without a request code, so no result comes back.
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
