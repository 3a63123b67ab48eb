/*
 * Extends FavoriteActivity with view binding, options-menu wiring, saved-state handling and an
 * intent builder for opening this screen. During onCreate, this instance's notifier is made
 * current so that init_ registers the activity as a view-change listener and restores mIsMapMode.
 * Once super.onCreate returns, the previous notifier is put back and setContentView inflates the
 * layout. Each setContentView override then fires the notifier, which runs onViewChanged to bind
 * mTabStrip and call initAfterViews. goLogin and showLoginForcedRelease hand their parent calls to
 * UiThreadExecutor.
 */
package net.brisavik.android.kankou.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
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

public final class FavoriteActivity_ extends net.brisavik.android.kankou.activity.FavoriteActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Notifier owned by this instance and fired by every setContentView overload. It reaches this
     * activity only because init_ registers the listener while this notifier is the current one.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier installs this instance's notifier and returns the one that was current,
        // so the registration inside init_ lands on onViewChangedNotifier_.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ runs before super.onCreate, so mIsMapMode is already restored when the parent's
        // onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Inflating through the overridden setContentView triggers onViewChanged, so mTabStrip is
        // bound only after super.onCreate has finished.
        setContentView(R.layout.activity_favorite);
    }

    /**
     * The cast is unchecked, so a caller expecting the wrong view type gets a ClassCastException
     * where it assigns the result.
     */
    public <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        restoreSavedInstanceState_(savedInstanceState);
    }

    /**
     * Each overload notifies only after the content is set, so findViewById inside onViewChanged
     * sees the new hierarchy.
     */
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

    /**
     * The Fragment overloads keep the fragment in the builder, so startForResult can deliver the
     * result to it.
     */
    public static net.brisavik.android.kankou.activity.FavoriteActivity_.IntentBuilder_ intent(Context context) {
        return new net.brisavik.android.kankou.activity.FavoriteActivity_.IntentBuilder_(context);
    }

    public static net.brisavik.android.kankou.activity.FavoriteActivity_.IntentBuilder_ intent(android.app.Fragment supportFragment) {
        return new net.brisavik.android.kankou.activity.FavoriteActivity_.IntentBuilder_(supportFragment);
    }

    public static net.brisavik.android.kankou.activity.FavoriteActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment fragment) {
        return new net.brisavik.android.kankou.activity.FavoriteActivity_.IntentBuilder_(fragment);
    }

    /**
     * Binds the tab strip from R.id.tabstrip before calling initAfterViews, so initAfterViews runs
     * with mTabStrip already set.
     */
    public void onViewChanged(HasViews hasViews) {
        mTabStrip = ((SlidingTabStrip) hasViews.internalFindViewById(R.id.tabstrip));
        initAfterViews();
    }

        /**
         * Inflates the list/map toggle menu and stores both items in the parent's fields, then
         * returns the parent's result.
         */
        @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.activity_spot_event_list, menu);
        mMenuItemListToMap = menu.findItem(R.id.menuitem_list_to_map);
        mMenuItemMapToList = menu.findItem(R.id.menuitem_map_to_list);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();

        // Returns true for the two mode-toggle items; any other id falls through to the parent
        // handler.
        switch (itemId) {
            case R.id.menuitem_list_to_map:
                switchToMap();
                return true;
            case R.id.menuitem_map_to_list:
                switchToList();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }


    /**
     * Saves mIsMapMode under its field name, the same key that restoreSavedInstanceState_ reads.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("mIsMapMode", mIsMapMode);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        // A null bundle means a fresh start, so mIsMapMode keeps its default value.
        if (savedInstanceState == null) {
            return ;
        }
        this.mIsMapMode = savedInstanceState.getBoolean("mIsMapMode");
    }

    @Override
    public void goLogin(final int requestCode, final android.support.v4.app.Fragment callFragment) {
        // Runs the parent's goLogin through UiThreadExecutor with an empty id and zero delay. The
        // qualified super call inside the Runnable reaches FavoriteActivity's method instead of
        // this override.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                net.brisavik.android.kankou.activity.FavoriteActivity_.super.goLogin(requestCode, callFragment);
            }

        }, 0L);
    }

    @Override
    public void showLoginForcedRelease() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                net.brisavik.android.kankou.activity.FavoriteActivity_.super.showLoginForcedRelease();
            }

        }, 0L);
    }

    /**
     * ActivityIntentBuilder holds the context, intent and lastOptions; this subclass also records
     * an optional launching fragment.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<net.brisavik.android.kankou.activity.FavoriteActivity_.IntentBuilder_>
    {

        private android.support.v4.app.Fragment fragmentSupport_;
        private Fragment fragment_;

        public IntentBuilder_(Context context) {
            super(context, net.brisavik.android.kankou.activity.FavoriteActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The context comes from getActivity(), so the fragment must already be attached when
            // the builder is created.
            super(fragment.getActivity(), net.brisavik.android.kankou.activity.FavoriteActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), net.brisavik.android.kankou.activity.FavoriteActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Picks the launcher in this order: support fragment (called without options), then
            // platform fragment, then an Activity context through ActivityCompat. A non-Activity
            // context falls back to a plain startActivity, where requestCode is dropped and no
            // result comes back.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        Activity activity = ((Activity) context);
                        ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            // Returns a PostActivityStarter bound to the builder's context.
            return new PostActivityStarter(context);
        }

    }

}
