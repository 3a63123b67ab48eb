/*
 * Extends TopSearchFragment to bind its buttons, its button layout and its keyboard detector from
 * the content view, and runs two request methods on BackgroundExecutor. onCreate attaches the
 * fragment to its own notifier, onViewCreated fires that notifier, and onViewChanged fills the
 * view fields before calling initAfterViews. onDestroyView clears the content view and the four
 * bound fields, so none of them refers to a destroyed view. The builder returns this subclass with
 * the supplied arguments.
 */
package net.brisavik.android.kankou.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import net.brisavik.android.kankou.R;
import net.brisavik.android.kankou.ui.KeyboardDetectorView;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class TopSearchFragment_ extends TopSearchFragment
        implements HasViews, OnViewChangedListener {

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Same notifier swap as in onCreate of the review list: only this instance's notifier
        // receives the registration made by init_, and the previous notifier is restored.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Lookups return null whenever no content view is held, before onCreateView or after
        // onDestroyView.
        return (contentView_ == null) ? null : (T) contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // The bound fields are nulled along with the content view and are filled again in
        // onViewChanged when a new view is created.
        mButtonPlan = null;
        mButtonRepo = null;
        mLayoutButtons = null;
        mKeyboardDetector = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The fields are assigned before initAfterViews so that method sees the views; an id
        // absent from the layout leaves its field null.
        mButtonPlan = (ImageButton) hasViews.internalFindViewById(R.id.button_plan);
        mButtonRepo = (ImageButton) hasViews.internalFindViewById(R.id.button_repo);
        mLayoutButtons = (ViewGroup) hasViews.internalFindViewById(R.id.buttons_layout);
        mKeyboardDetector = (KeyboardDetectorView) hasViews.internalFindViewById(R.id.keyboardDetector);
        initAfterViews();
    }

    @Override
    void requestRyoteiRanking() {
        // The parent's implementation runs as a task on BackgroundExecutor, so this override
        // returns to the caller without waiting for the work.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    TopSearchFragment_.super.requestRyoteiRanking();
                } catch (Throwable e) {
                    // Any exception from the parent's work is handed to the default uncaught
                    // exception handler for the current thread instead of being lost inside the
                    // executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void requestPickup() {
        // Same background dispatch as requestRyoteiRanking, applied to the parent's requestPickup.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    TopSearchFragment_.super.requestPickup();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, TopSearchFragment> {

        @Override
        public TopSearchFragment build() {
            TopSearchFragment_ fragment_ = new TopSearchFragment_();
            // args are those collected by the builder's base class.
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
