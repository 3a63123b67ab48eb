/*
 * Subclass of RSpotEventListSelectMapFragment that fills in its annotated fields and routes some
 * of its calls to other threads. In onCreate it reads four fragment arguments and four saved-state
 * fields before the parent's onCreate runs. Once the view exists, it binds three views and then
 * calls initAfterViews. The view-pager and overlay-population methods are posted to the UI thread,
 * while the two overlay-creation methods run on a background executor. FragmentBuilder_ packs the
 * argument values into a bundle and returns an instance of this subclass, which is what makes the
 * injection happen.
 */
package net.brisavik.android.kankou.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

import net.brisavik.android.kankou.R;
import net.brisavik.android.kankou.maps.MapV2Util;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class RSpotEventListSelectMapFragment_
    extends RSpotEventListSelectMapFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * These key strings also appear as literals in injectFragmentArguments_ and FragmentBuilder_,
     * so renaming one means changing all three places.
     */
    public static final String M_ENABLE_MY_LOCATION_ARG = "enable_my_location";
    public static final String M_RYOTEI_ID_ARG = "key_ryotei_id";
    public static final String M_RYOTEI_TYPE_ARG = "key_ryotei_type";
    public static final String M_SEARCH_FROM_MY_LOCATION_ARG = "search_from_my_location";
    /**
     * Root view returned by the parent's onCreateView. It is null before the view is created and
     * after onDestroyView, and in both cases internalFindViewById returns null.
     */
    private View contentView_;
    /**
     * Collects the listener registered in init_ and fires it from onViewCreated.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This fragment's notifier is made current so that the registration inside init_ attaches
        // to it. The previous notifier is put back once super.onCreate returns.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so argument and saved-state fields already hold their values
        // when the parent's onCreate executes.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T internalFindViewById(int id) {
        if (contentView_ == null) {
            return null;
        }
        return (T) contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Keeps the root so that later view lookups search this fragment's own view tree.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops every view reference once the tree is destroyed. A later onViewCreated binds them
        // again from the new tree.
        contentView_ = null;
        mViewPager = null;
        mEmptyMessage = null;
        mDummyMarginView = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        restoreSavedInstanceState_(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding and initAfterViews happen only after the parent's onViewCreated has finished.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // If the layout lacks one of these ids, the lookup yields null and the matching field
        // stays null when initAfterViews runs.
        mViewPager = ((ViewPager) hasViews.internalFindViewById(R.id.viewpager));
        mEmptyMessage = ((TextView) hasViews.internalFindViewById(R.id.empty_message));
        mDummyMarginView = hasViews.internalFindViewById(R.id.dummyMarginView);
        initAfterViews();
    }

    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        // With no bundle, all four fields keep the parent's defaults. Each key is checked on its
        // own, so a missing key leaves its default rather than writing null or false.
        if (args!= null) {
            if (args.containsKey("key_ryotei_id")) {
                mRyoteiId = args.getString("key_ryotei_id");
            }
            if (args.containsKey("key_ryotei_type")) {
                mRyoteiType = args.getString("key_ryotei_type");
            }
            if (args.containsKey("enable_my_location")) {
                mEnableMyLocation = args.getBoolean("enable_my_location");
            }
            if (args.containsKey("search_from_my_location")) {
                mSearchFromMyLocation = args.getBoolean("search_from_my_location");
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These four keys must match the ones read back in restoreSavedInstanceState_.
        outState.putInt("mTabIndex", mTabIndex);
        outState.putBoolean("mInitialSearch", mInitialSearch);
        outState.putParcelable("mLastLocation", mLastLocation);
        outState.putFloat("mLastZoom", mLastZoom);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        // Null on a first creation, so the parent's initial values stand.
        if (savedInstanceState == null) {
            return ;
        }
        mTabIndex = savedInstanceState.getInt("mTabIndex");
        mInitialSearch = savedInstanceState.getBoolean("mInitialSearch");
        mLastLocation = (LatLng) savedInstanceState.getParcelable("mLastLocation");
        mLastZoom = savedInstanceState.getFloat("mLastZoom");
    }

    @Override
    void showViewPager(final Cursor cursor, final MapV2Util.ItemizedOverlay overlay) {
        // The parent's body runs on the main thread through the UI executor with zero delay,
        // whatever thread made the call.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                RSpotEventListSelectMapFragment_.super.showViewPager(cursor, overlay);
            }
        }
        , 0L);
    }

    @Override
    void updateViewPagerCursor(final Cursor cursor) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                RSpotEventListSelectMapFragment_.super.updateViewPagerCursor(cursor);
            }
        }
        , 0L);
    }

    @Override
    void populateOverlay(final MapV2Util.ItemizedOverlay overlay) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                RSpotEventListSelectMapFragment_.super.populateOverlay(overlay);
            }
        }
        , 0L);
    }

    @Override
    void createSightseeingOverlay(final Cursor cursor) {
        // The parent's body runs on a background thread. Any Throwable is handed to the default
        // uncaught-exception handler, so a failure is not silently lost inside the executor.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    RSpotEventListSelectMapFragment_.super.createSightseeingOverlay(cursor);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void createHotelSearchOverlay(final Cursor cursor) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    RSpotEventListSelectMapFragment_.super.createHotelSearchOverlay(cursor);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Chained setters write into the inherited args bundle, and build attaches that bundle to a
     * new instance of the subclass.
     */
    @SuppressWarnings("unused")
    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, RSpotEventListSelectMapFragment>
    {


        @Override
        public RSpotEventListSelectMapFragment build() {
            RSpotEventListSelectMapFragment_ fragment_ = new RSpotEventListSelectMapFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        /**
         * The key must stay identical to the one injectFragmentArguments_ reads, or the value
         * never reaches mRyoteiId.
         */
        public FragmentBuilder_ mRyoteiId(String mRyoteiId) {
            args.putString("key_ryotei_id", mRyoteiId);
            return this;
        }

        public FragmentBuilder_ mRyoteiType(String mRyoteiType) {
            args.putString("key_ryotei_type", mRyoteiType);
            return this;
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
