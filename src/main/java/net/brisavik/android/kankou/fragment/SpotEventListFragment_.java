/*
 * Extends SpotEventListFragment so that its fields are filled from the argument bundle, mInflater
 * is set up, and initAfterViews runs once the fragment's view exists. onCreate makes this
 * fragment's notifier the current one while init_ registers the fragment as a listener.
 * onViewCreated then fires that notifier, which calls onViewChanged. The nested builder writes
 * arguments under the same keys that injectFragmentArguments_ reads, and updateListView runs the
 * parent's version through UiThreadExecutor.
 */
package net.brisavik.android.kankou.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SpotEventListFragment_
        extends SpotEventListFragment
        implements HasViews, OnViewChangedListener {

    public static final String M_LARGE_AREA_CODE_ARG = "key_large_area_code";
    public static final String M_TAB_ID_ARG = "key_tab_id";

    private View contentView_;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier swap must wrap init_, because registerOnViewChangedListener attaches to
        // whichever notifier is current; the previous one is put back after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView or after onDestroyView, so view lookups outside the
        // view's lifetime give null instead of failing.
        return (contentView_ == null) ? null : ((T) contentView_.findViewById(id));
    }

    @Override
    public android.view.View onCreateView(android.view.LayoutInflater inflater, android.view.ViewGroup container, android.os.Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the reference makes internalFindViewById return null once the view is gone.
        contentView_ = null;
    }

    private void init_(Bundle savedInstanceState) {
        injectFragmentArguments_();
        // Runs from onCreate, when the fragment is already attached, so getActivity is available
        // here.
        mInflater = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after the parent's onViewCreated, so initAfterViews sees a fully created view.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_ != null) {
            // Each key is read only when present, so a missing argument leaves the field at its
            // current value.
            if (args_.containsKey("key_tab_id")) {
                mTabId = args_.getInt("key_tab_id");
            }
            if (args_.containsKey("key_large_area_code")) {
                mLargeAreaCode = args_.getString("key_large_area_code");
            }
        }
    }

    public void onViewChanged(HasViews hasViews) {
        initAfterViews();
    }

    @Override
    public void updateListView() {
        // Hands the parent's list update to UiThreadExecutor with an empty id and zero delay, so
        // the update runs on the main thread.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                SpotEventListFragment_.super.updateListView();
            }
        }, 0L);
    }

    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, SpotEventListFragment> {

        @Override
        public SpotEventListFragment build() {
            // Builds this subclass rather than the parent, so the arguments set below are injected
            // in onCreate.
            SpotEventListFragment_ fragment_ = new SpotEventListFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ mTabId(int mTabId) {
            args.putInt("key_tab_id", mTabId);
            return this;
        }

        public FragmentBuilder_ mLargeAreaCode(String mLargeAreaCode) {
            args.putString("key_large_area_code", mLargeAreaCode);
            return this;
        }

    }

}
