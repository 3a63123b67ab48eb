/*
 * Subclass of RPeriodSettingByCalendarActivity that binds its views, supplies its holiday task,
 * moves login calls onto the UI thread and offers an intent builder. In onCreate, init_ registers
 * this activity as a view listener and assigns mGetHolidayTask before the superclass onCreate
 * runs. After that, setting the layout triggers onViewChanged, which looks up every view field and
 * then calls initAfterViews. The order matters because the listener must be registered on this
 * instance's notifier before any setContentView call fires it.
 */
package net.brisavik.android.kankou.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import net.brisavik.android.kankou.task.GetHolidayTask_;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class RPeriodSettingByCalendarActivity_
    extends RPeriodSettingByCalendarActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping in this activity's notifier makes the static registration in init_ attach to
        // this instance; the previous notifier is put back once super.onCreate returns, so later
        // registrations go where they went before.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set only after super.onCreate has finished, so onViewChanged and
        // initAfterViews run against a fully created superclass.
        setContentView(net.brisavik.android.kankou.R.layout.activity_r_period_setting_by_calendar);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        // Unchecked cast: T is whatever type the caller assigns the result to, so a mismatched
        // view type fails at the caller with a ClassCastException, and an id absent from the
        // layout yields null.
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Assigned before super.onCreate so the task already exists when the superclass runs its
        // own creation code.
        mGetHolidayTask = GetHolidayTask_.getInstance_(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Listeners are notified only after the content is in place, so their view lookups can
        // find the new hierarchy; all three overloads do the same.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, android.view.ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static RPeriodSettingByCalendarActivity_.IntentBuilder_ intent(Context context) {
        return new RPeriodSettingByCalendarActivity_.IntentBuilder_(context);
    }

    public static RPeriodSettingByCalendarActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new RPeriodSettingByCalendarActivity_.IntentBuilder_(fragment);
    }

    public static RPeriodSettingByCalendarActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new RPeriodSettingByCalendarActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each field is looked up by id in the current content; an id missing from the layout
        // leaves that field null. The list uses the platform list id rather than an app id, and
        // initAfterViews runs only after every field is assigned.
        rlButtons = ((RelativeLayout) hasViews.internalFindViewById(net.brisavik.android.kankou.R.id.rlButtons));
        nonSelectedLayout = ((LinearLayout) hasViews.internalFindViewById(net.brisavik.android.kankou.R.id.nonSelectedLayout));
        startSelectedLayout = ((LinearLayout) hasViews.internalFindViewById(net.brisavik.android.kankou.R.id.startSelectedLayout));
        completedSelectLayout = ((LinearLayout) hasViews.internalFindViewById(net.brisavik.android.kankou.R.id.completedSelectLayout));
        list = ((ListView) hasViews.internalFindViewById(android.R.id.list));
        progress = ((ProgressBar) hasViews.internalFindViewById(net.brisavik.android.kankou.R.id.progress));
        overNight = ((Button) hasViews.internalFindViewById(net.brisavik.android.kankou.R.id.overNight));
        initAfterViews();
    }

    @Override
    public void goLogin(final int requestCode, final android.support.v4.app.Fragment fragment) {
        // Hands the superclass call to the UI thread with no delay, so callers on other threads
        // can request the login screen.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                RPeriodSettingByCalendarActivity_.super.goLogin(requestCode, fragment);
            }

        }
        , 0);
    }

    @Override
    public void showLoginForcedRelease() {
        // Same hand-off to the UI thread for the forced-release notice.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                RPeriodSettingByCalendarActivity_.super.showLoginForcedRelease();
            }

        }
        , 0);
    }

    /**
     * Remembers which kind of caller created it so the result is delivered back to that caller.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<RPeriodSettingByCalendarActivity_.IntentBuilder_>
    {

        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, RPeriodSettingByCalendarActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), RPeriodSettingByCalendarActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), RPeriodSettingByCalendarActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Priority is support fragment, then framework fragment, then Activity context; the
            // support fragment path does not pass lastOptions. With a plain non-Activity context
            // the activity is started without a request code, so no result comes back.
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
            return new PostActivityStarter(context);
        }

    }

}
