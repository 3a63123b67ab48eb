/*
 * Extends SpotEventReviewListFragment to keep the inflated content view for id lookups and to call
 * initAfterViews once that view exists. onCreate registers the fragment with its own notifier,
 * onViewCreated fires that notifier, and onViewChanged then runs initAfterViews. The builder
 * creates this subclass with the collected arguments.
 */
package net.brisavik.android.kankou.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SpotEventReviewListFragment_ extends SpotEventReviewListFragment
        implements HasViews, OnViewChangedListener {

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static notifier is swapped in only during onCreate, so the registration in init_
        // attaches to this instance's notifier; the previous one is then restored.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null once onDestroyView has cleared the content view.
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
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs initAfterViews through onViewChanged after the parent's onViewCreated, which comes
        // before onActivityCreated sets the adapter.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        initAfterViews();
    }

    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, SpotEventReviewListFragment> {

        @Override
        public SpotEventReviewListFragment build() {
            SpotEventReviewListFragment_ fragment_ = new SpotEventReviewListFragment_();
            // args are those collected by the builder's base class.
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
