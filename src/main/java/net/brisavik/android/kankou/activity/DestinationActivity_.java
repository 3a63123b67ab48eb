/*
 * Extends DestinationActivity so that its views are bound and some of its calls are moved onto the
 * UI thread, through the AndroidAnnotations runtime. During onCreate a notifier owned by this
 * instance is made the current one, so init_ can register this activity as a listener, and then
 * the previous notifier is put back. Each setContentView override then fires that notifier, and
 * onViewChanged binds mTabStrip and calls initAfterViews. goLogin and showLoginForcedRelease pass
 * the superclass logic to the UI-thread executor. The nested builder makes an intent for this
 * class and starts it from a support fragment, a platform fragment or a context.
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
import net.brisavik.android.kankou.ui.SlidingTabStrip;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DestinationActivity_ extends DestinationActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Owned by this instance; it receives the listener that init_ registers and is fired directly
     * by every setContentView override.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap has to cover both init_ and super.onCreate so that registrations made during
        // them land on onViewChangedNotifier_; putting the old notifier back afterwards leaves the
        // shared current notifier as it was.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // This runs after the old notifier is restored, but the override below fires
        // onViewChangedNotifier_ directly, so the layout's views are still bound.
        setContentView(R.layout.activity_sightseeing_destination);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        // The cast is unchecked, so a wrong view type fails where the result is cast, as in the
        // tab strip lookup in onViewChanged.
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        // Registers with the current notifier, which during onCreate is onViewChangedNotifier_.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // The notifier fires after the superclass call, so the new views exist when onViewChanged
        // looks them up.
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

    public static DestinationActivity_.IntentBuilder_ intent(Context context) {
        return new DestinationActivity_.IntentBuilder_(context);
    }

    public static DestinationActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new DestinationActivity_.IntentBuilder_(fragment);
    }

    public static DestinationActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new DestinationActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Binds mTabStrip before initAfterViews runs so that method can use it; this repeats on
        // every setContentView call.
        mTabStrip = ((SlidingTabStrip) hasViews.internalFindViewById(R.id.tabstrip));
        initAfterViews();
    }

    @Override
    public void goLogin(final int requestCode, final android.support.v4.app.Fragment callFragment) {
        // Passes the superclass call to the UI-thread executor with an empty id and no delay.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                DestinationActivity_.super.goLogin(requestCode, callFragment);
            }

        }
        , 0L);
    }

    @Override
    public void showLoginForcedRelease() {
        // Same hand-off as goLogin, with no arguments.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                DestinationActivity_.super.showLoginForcedRelease();
            }

        }
        , 0L);
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<DestinationActivity_.IntentBuilder_>
    {

        private android.support.v4.app.Fragment fragmentSupport_;
        private Fragment fragment_;

        public IntentBuilder_(Context context) {
            super(context, DestinationActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's activity is the context; the fragment is kept so that startForResult
            // can route the result back to it.
            super(fragment.getActivity(), DestinationActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), DestinationActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // The branches are checked in order: support fragment, then platform fragment, then an
            // Activity context. Only the last two pass lastOptions. A context that is not an
            // Activity cannot receive a result, so it gets a plain start and requestCode goes
            // unused.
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
