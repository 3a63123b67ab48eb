/*
 * Subclass that supplies SettingsFragment's runtime wiring: it inflates fragment_settings, binds
 * the annotated view fields, runs initAfterViews once the view exists, and reroutes the
 * thread-marked methods. onCreate registers this fragment with its own OnViewChangedNotifier.
 * onViewCreated then fires that notifier, which calls onViewChanged to look up each view and start
 * initialization. UI-thread methods are posted to UiThreadExecutor and background methods run on
 * BackgroundExecutor, each delegating to the superclass body. builder() yields this subclass, so
 * the host gets the wired version rather than the bare base class.
 */
package net.brisavik.android.kankou.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import net.brisavik.android.kankou.R;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SettingsFragment_
    extends SettingsFragment
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static notifier is swapped in only for the span of init_, so
        // registerOnViewChangedListener attaches to this fragment's notifier; the previous one is
        // restored so other components keep theirs.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView and after onDestroyView, so lookups only succeed
        // between those two.
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class declares no view, so super returns Fragment's default null and the layout
        // is inflated here without attaching it to the container.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_settings, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Clears the root and every bound view. Anything that runs later, such as a late
        // updateLoginButtonText, must check getView() before touching views.
        super.onDestroyView();
        contentView_ = null;
        mNickname = null;
        mLoginButton = null;
        mToggleReceiveNotifications = null;
        mAppInformationButton = null;
        mQuestionsButton = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires onViewChanged only once the framework has a view, which is when the field lookups
        // can succeed.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    /**
     * Binds each field by id before calling initAfterViews, which sets listeners on these same
     * fields and would fail on nulls if the order were reversed.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        mNickname = ((TextView) hasViews.internalFindViewById(R.id.nickname));
        mLoginButton = ((Button) hasViews.internalFindViewById(R.id.login_button));
        mToggleReceiveNotifications = ((ToggleButton) hasViews.internalFindViewById(R.id.toggle_button_receive_notifications));
        mAppInformationButton = ((LinearLayout) hasViews.internalFindViewById(R.id.app_information_button));
        mQuestionsButton = ((LinearLayout) hasViews.internalFindViewById(R.id.questions_button));
        initAfterViews();
    }

    @Override
    void updateLoginButtonText(final Boolean isLogin) {
        // Posted to the main thread with no delay and an empty id, so background callers such as
        // getNickname and startLogoutAuth can update views.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                SettingsFragment_.super.updateLoginButtonText(isLogin);
            }
        }, 0L);
    }

    @Override
    void showLogoutProgress() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                SettingsFragment_.super.showLogoutProgress();
            }
        }, 0L);
    }

    @Override
    void hideProgress() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                SettingsFragment_.super.hideProgress();
            }
        }, 0L);
    }

    @Override
    void updateNickname(final String nickname) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                SettingsFragment_.super.updateNickname(nickname);
            }
        }, 0L);
    }

    @Override
    void getNickname() {
        // Runs the superclass body on the background executor. Any Throwable is handed to the
        // default uncaught-exception handler instead of being lost inside the executor.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    SettingsFragment_.super.getNickname();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void startLogoutAuth() {
        // Same background hand-off as getNickname, so the blocking logout call never runs on the
        // main thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    SettingsFragment_.super.startLogoutAuth();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, SettingsFragment>
    {


        /**
         * Builds a SettingsFragment_ carrying the collected arguments.
         */
        @Override
        public SettingsFragment build() {
            SettingsFragment_ fragment_ = new SettingsFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
