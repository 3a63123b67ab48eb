/*
 * Extends SpotEventMapFragment so that its boolean arguments are injected, its instance-state
 * fields are saved and restored, and its view fields are bound before initAfterViews runs.
 * onCreate makes this fragment's notifier the current one while init_ registers the fragment as a
 * listener. onViewCreated fires the notifier, which lands in onViewChanged. The builder writes the
 * same keys that injectFragmentArguments_ reads.
 */
package net.brisavik.android.kankou.fragment;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

import net.brisavik.android.kankou.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SpotEventMapFragment_
        extends SpotEventMapFragment
        implements HasViews, OnViewChangedListener {

    public static final String M_ENABLE_MY_LOCATION_ARG = "enable_my_location";
    public static final String M_SEARCH_FROM_MY_LOCATION_ARG = "search_from_my_location";

    private View contentView_;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registration in init_ attaches to the current notifier, so this fragment's notifier is
        // installed around it and the previous one is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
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
        contentView_ = null;
        // The parent keeps its instance across recreation, so the view fields are nulled to avoid
        // holding on to destroyed views.
        mViewPager = null;
        mEmptyMessage = null;
        mDummyMarginView = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        // Restoring after argument injection lets saved values, such as mInitialSearch, replace
        // the field defaults whenever there is a saved state.
        restoreSavedInstanceState_(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    public void onViewChanged(HasViews hasViews) {
        // Views are bound before initAfterViews uses them. Each lookup gives null when there is no
        // content view.
        mViewPager = hasViews.internalFindViewById(R.id.viewpager);
        mEmptyMessage = hasViews.internalFindViewById(R.id.empty_message);
        mDummyMarginView = hasViews.internalFindViewById(R.id.dummyMarginView);
        initAfterViews();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_ != null) {
            if (args_.containsKey("enable_my_location")) {
                mEnableMyLocation = args_.getBoolean("enable_my_location");
            }
            if (args_.containsKey("search_from_my_location")) {
                mSearchFromMyLocation = args_.getBoolean("search_from_my_location");
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Each value is saved under its field name, and restoreSavedInstanceState_ reads it back
        // under the same key.
        outState.putInt("mTabIndex", mTabIndex);
        outState.putBoolean("mInitialSearch", mInitialSearch);
        outState.putParcelable("mLastLocation", mLastLocation);
        outState.putFloat("mLastZoom", mLastZoom);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        // A first creation has no saved state, so the field defaults stay, for example
        // mInitialSearch stays true.
        if (savedInstanceState == null) {
            return;
        }
        mTabIndex = savedInstanceState.getInt("mTabIndex");
        mInitialSearch = savedInstanceState.getBoolean("mInitialSearch");
        // LatLng is Parcelable, so it can be stored in the bundle directly.
        mLastLocation = savedInstanceState.getParcelable("mLastLocation");
        mLastZoom = savedInstanceState.getFloat("mLastZoom");
    }

    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, SpotEventMapFragment> {

        @Override
        public SpotEventMapFragment build() {
            SpotEventMapFragment_ fragment_ = new SpotEventMapFragment_();
            // Builds this subclass so that the arguments set below are injected in onCreate.
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ mEnableMyLocation(boolean mEnableMyLocation) {
            args.putBoolean("enable_my_location", mEnableMyLocation);
            return this;
        }

        public FragmentBuilder_ mSearchFromMyLocation(boolean mSearchFromMyLocation) {
            args.putBoolean("search_from_my_location", mSearchFromMyLocation);
            return this;
        }

    }

}
