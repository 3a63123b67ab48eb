/*
 * Generated subclass of RCassetteEditActivity that fills its @Extra fields and runs its
 * @AfterViews method. onCreate injects extras and registers this activity as a view-change
 * listener before the parent's onCreate, then sets the layout; that fires onViewChanged, which
 * calls initAfterViews. setIntent injects the extras again, goLogin and showLoginForcedRelease are
 * posted to the main thread, and IntentBuilder_ offers typed setters that write under the same
 * keys injection reads.
 */
package net.brisavik.android.kankou.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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

public final class RCassetteEditActivity_ extends RCassetteEditActivity
    implements HasViews, OnViewChangedListener {

    /**
     * These strings match the parent's INTENT_KEY_RYOTEI_ID, INTENT_KEY_REPO_START_DATE and
     * INTENT_KEY_REPO_END_DATE, so builder setters and parent constants refer to the same extras.
     */
    public final static String M_RYOTEI_ID_EXTRA = "key_ryotei_id";
    public final static String M_RYOTEI_START_DATE_EXTRA = "key_repo_start_date";
    public final static String M_RYOTEI_END_DATE_EXTRA = "key_repo_end_date";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // registerOnViewChangedListener in init_ attaches to the current notifier, and this
        // instance's notifier is current only while it is swapped in here.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // This runs after the previous notifier is restored, yet the listener already sits on
        // onViewChangedNotifier_. The call therefore triggers onViewChanged and initAfterViews
        // after the parent's onCreate has finished.
        setContentView(R.layout.activity_r_cassette_edit);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast; the caller's expected type decides T.
        return (T) findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        // Extras are injected before super.onCreate, so the parent's fields are set before any of
        // its own code runs.
        injectExtras_();
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each overload notifies after the layout is set. Calling setContentView again runs
        // initAfterViews again, where the fragment tag check prevents a duplicate fragment.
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

    public static IntentBuilder_ intent(android.app.Fragment fragment) {
        return new IntentBuilder_(fragment);
    }

    public static IntentBuilder_ intent(android.support.v4.app.Fragment fragment) {
        return new IntentBuilder_(fragment);
    }

    private void injectExtras_() {
        // A key missing from the extras leaves its field unchanged. For example, if the first
        // intent set mRyoteiId to "A" and a later intent passed to setIntent lacks that key,
        // mRyoteiId stays "A".
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(M_RYOTEI_ID_EXTRA)) {
                mRyoteiId = extras_.getString(M_RYOTEI_ID_EXTRA);
            }
            if (extras_.containsKey(M_RYOTEI_START_DATE_EXTRA)) {
                mRyoteiStartDate = extras_.getString(M_RYOTEI_START_DATE_EXTRA);
            }
            if (extras_.containsKey(M_RYOTEI_END_DATE_EXTRA)) {
                mRyoteiEndDate = extras_.getString(M_RYOTEI_END_DATE_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Re-injecting here keeps the fields in step with the replacement intent that onResume
        // will use.
        injectExtras_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Runs on each notification from onViewChangedNotifier_, which means once per
        // setContentView call.
        initAfterViews();
    }

    @Override
    public void goLogin(final int requestCode, final android.support.v4.app.Fragment callFragment) {
        // Posted to the main thread with zero delay; the caller does not wait for the login screen
        // to start.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                RCassetteEditActivity_.super.goLogin(requestCode, callFragment);
            }
        }
        , 0L);
    }

    @Override
    public void showLoginForcedRelease() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                RCassetteEditActivity_.super.showLoginForcedRelease();
            }
        }
        , 0L);
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<RCassetteEditActivity_.IntentBuilder_> {

        private android.support.v4.app.Fragment fragmentSupport_;
        private android.app.Fragment fragment_;

        public IntentBuilder_(Context context) {
            super(context, RCassetteEditActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            super(fragment.getActivity(), RCassetteEditActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), RCassetteEditActivity_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * Same launch order as other builders: support fragment, framework fragment, Activity,
         * then a plain startActivity that drops requestCode.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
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

        /**
         * Typed setters store values under the keys that injectExtras_ reads, and each returns the
         * builder for chaining.
         */
        public RCassetteEditActivity_.IntentBuilder_ mRyoteiId(String mRyoteiId) {
            return super.extra(RCassetteEditActivity_.M_RYOTEI_ID_EXTRA, mRyoteiId);
        }

        public RCassetteEditActivity_.IntentBuilder_ mRyoteiStartDate(String mRyoteiStartDate) {
            return super.extra(RCassetteEditActivity_.M_RYOTEI_START_DATE_EXTRA, mRyoteiStartDate);
        }

        public RCassetteEditActivity_.IntentBuilder_ mRyoteiEndDate(String mRyoteiEndDate) {
            return super.extra(RCassetteEditActivity_.M_RYOTEI_END_DATE_EXTRA, mRyoteiEndDate);
        }

    }

}
