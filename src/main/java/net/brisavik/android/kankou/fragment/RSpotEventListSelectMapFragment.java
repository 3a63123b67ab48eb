/*
 * Shows spots and events, or hotels, as markers on a Google map, with a swipeable ViewPager of
 * cards kept in step with the selected marker. Selecting a tab stores mTabIndex and swaps the
 * pager adapter, where index 2 means hotels and any other index means spots and events.
 * onResetQuery restarts the matching loader with a query version. onLoadFinished replaces the
 * overlay in a background method, which then posts the cursor swap, the marker population and the
 * pager display to the UI thread. Which items are checked is held by the host activity and read
 * through its listener interfaces, while the camera target and zoom survive recreation through
 * instance state.
 */
package net.brisavik.android.kankou.fragment;

import android.content.Context;
import android.database.Cursor;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.List;
import java.util.concurrent.CountDownLatch;

import net.brisavik.android.kankou.DebugLog;
import net.brisavik.android.kankou.R;
import net.brisavik.android.kankou.activity.ProgressBarIndeterminateInterface;
import net.brisavik.android.kankou.activity.RSpotEventListSelectActivity_;
import net.brisavik.android.kankou.adapter.HotelListSelectViewPagerAdapter;
import net.brisavik.android.kankou.adapter.RSpotEventListSelectViewPagerAdapter;
import net.brisavik.android.kankou.analytics.SiteCatalystPage;
import net.brisavik.android.kankou.analytics.SiteCatalystUtil;
import net.brisavik.android.kankou.dao.EmptyCursorLoader;
import net.brisavik.android.kankou.dao.HotelSearchDao;
import net.brisavik.android.kankou.dao.SightseeingDao;
import net.brisavik.android.kankou.maps.KankouCursorOverlay;
import net.brisavik.android.kankou.maps.MapV2Util;
import net.brisavik.android.kankou.provider.RyoteiContract;
import net.brisavik.android.kankou.rest.HotelSearch;
import net.brisavik.android.kankou.util.SwitchMapFragmentHelper;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import calvizo.core.util.ToastUtil;

/**
 * AndroidAnnotations generates a subclass that injects the annotated views, arguments and instance
 * state and applies the threading annotations, so instances must be created through that subclass
 * for those fields and methods to behave as annotated.
 */
@EFragment
public class RSpotEventListSelectMapFragment extends Fragment implements SpotEventListFragmentInterface, MapV2Util.OnCenterChangeListener,
        MapV2Util.OnTargetChangeListener, MapV2Util.OnMyLocationFailedListener, LoaderManager.LoaderCallbacks<Cursor>, MapV2Util.OnMarkerClickedListener,
        SwitchMapFragmentHelper.OnTabSelectedListener, KankouCursorOverlay.SpotEventCheckedListener {

    /**
     * Host activity contract; each call site checks instanceof first, so a host that does not
     * implement it gets no location forwarding, no tab tracking and no marker population, because
     * populateOverlay also requires it.
     */
    public interface RSpotEventListSelectMapFragmentListener {

        void onTabSelected(RSpotEventListSelectMapFragment fragment);

        SwitchMapFragmentHelper getSwitchMapFragmentHelper();

        /**
         * forceZoom is passed through unchanged from MapV2Util's center-change callback.
         */
        void onLocationChanged(RSpotEventListSelectMapFragment fragment, Location location, boolean forceZoom);

        /**
         * When this returns true, populateOverlay leaves the camera where it is instead of fitting
         * it to the new markers.
         */
        boolean isQueryFromLocation();

        /**
         * Chooses which analytics page is reported in onTabSelected.
         */
        boolean isSingleChoiceMode();
    }

    /**
     * When true, initMapV2Util turns on the map's my-location layer.
     */
    public static final String KEY_ENABLE_MY_LOCATION = "enable_my_location";

    public static final String KEY_RYOTEI_TYPE = "key_ryotei_type";
    public static final String KEY_RYOTEI_ID = "key_ryotei_id";

    private final static String TAG = RSpotEventListSelectMapFragment.class.getSimpleName();

	/**
	 * Bundle key that carries the query version from onResetQuery to onCreateLoader; without it
	 * the loader falls back to EmptyCursorLoader.
	 */
	private static final String KEY_VERSION = "version";

    /**
     * Loader ids; onResetQuery destroys both and starts only the one that matches mTabIndex.
     */
    private static final int LOADER_SIGHTSEEING = 1;
    private static final int LOADER_HOTEL_SEARCH = 2;

    /**
     * Tab index 2 selects the hotel adapter, loader and cell lookups; every other value uses the
     * spot and event ones.
     */
    @InstanceState
    int mTabIndex;

    /**
     * Last camera target reported by MapV2Util, reapplied in initMapV2Util together with
     * mLastZoom.
     */
    @InstanceState
    LatLng mLastLocation;

    @InstanceState
    float mLastZoom;

    /**
     * Lets only the first map-ready callback of a my-location search recenter on the user; because
     * it is instance state, a recreated fragment does not recenter again.
     */
    @InstanceState
    boolean mInitialSearch = true;

    @ViewById(R.id.viewpager)
    ViewPager mViewPager;

    @ViewById(R.id.empty_message)
    TextView mEmptyMessage;

    /**
     * Made visible only when the host is RSpotEventListSelectActivity_.
     */
    @ViewById(R.id.dummyMarginView)
    View mDummyMarginView;

    @FragmentArg(KEY_RYOTEI_TYPE)
    String mRyoteiType;

    @FragmentArg(KEY_RYOTEI_ID)
    String mRyoteiId;

    @FragmentArg(KEY_ENABLE_MY_LOCATION)
    boolean mEnableMyLocation;

    /**
     * Cleared in onFinishQuery; while true, onActivityCreated skips registering for tab selection
     * and the first map-ready callback centers on the current location.
     */
    @FragmentArg("search_from_my_location")
    boolean mSearchFromMyLocation;

    /**
     * True only on a fresh start; onCreateView clears it when there is saved state, and
     * initMapV2Util applies the default location once and then clears it.
     */
    boolean mInitialStart = true;

    private static boolean sMapInitialized;
    private GoogleMap mGoogleMap;
    private MapV2Util mMapV2Util;
    private MapV2Util.ItemizedOverlay mOverlay;

    private HotelListSelectViewPagerAdapter mHotelViewPagerAdapter;
    private RSpotEventListSelectViewPagerAdapter mViewPagerAdapter;
    private Context mAppContext;
    private SwitchMapFragmentHelper mSwitchMapFragmentHelper;
    private CountDownLatch mMapInitializing = null;

    public RSpotEventListSelectMapFragment() {
        // The retained instance outlives activity recreation, so adapters, mMapV2Util and mOverlay
        // persist while the views are rebuilt.
        setRetainInstance(true);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The application context is kept for EmptyCursorLoader, so no activity reference is held
        // by this field.
        mAppContext = context.getApplicationContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_spot_event_map, container, false);
        MapsInitializer.initialize(getActivity());
        // A retained instance could still hold the map of a destroyed view, so it is cleared so
        // that initAfterViews binds the map of the new view.
        mGoogleMap = null;
        // Saved state means a restore, so the default location is not applied over the camera that
        // initMapV2Util restores.
        if (savedInstanceState != null) {
            mInitialStart = false;
        }
        return view;
    }

    @AfterViews
    void initAfterViews() {
        // The map is a child fragment; if it is missing or of another type, mMapV2Util stays null.
        Fragment fragment = getChildFragmentManager().findFragmentById(R.id.map_fragment);
        if (fragment instanceof SupportMapFragment) {
            if (mGoogleMap == null) {   // onCreateViewで初期化が完了していない
                ((SupportMapFragment) fragment).getMapAsync(new OnMapReadyCallback() {
                    @Override
                    public void onMapReady(GoogleMap googleMap) {
                        mGoogleMap = googleMap;
                        initMapV2Util();
                        if (mSearchFromMyLocation && mInitialSearch) {
                            // 現在地から検索する場合は現在地を中心にする
                            mInitialSearch = false;
                            mMapV2Util.showMyLocation();
                        }
                    }
                });
            } else {
                initMapV2Util();
            }
        }
    }

    /**
     * The saved camera target and zoom are applied first; on a fresh start mLastLocation is still
     * null, so only setDefaultLocation positions the camera. The three MapV2Util listeners are
     * registered after both camera steps.
     */
    private void initMapV2Util() {
        mMapV2Util = new MapV2Util(getActivity(), mGoogleMap);

        if (mLastLocation != null) {
            mMapV2Util.setCenterAndZoom(mLastLocation, mLastZoom, false, true);
        }

        if (mEnableMyLocation) {
            mMapV2Util.setMyLocationEnabled(true);
        }
        if (mInitialStart) {
            mMapV2Util.setDefaultLocation();
            mInitialStart = false;
        }
        mMapV2Util.setOnCenterChangeListener(this);
        mMapV2Util.setOnTargetChangeListener(this);
        mMapV2Util.setOnMyLocationFailedListener(this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        FragmentActivity activity = getActivity();
        if (activity instanceof RSpotEventListSelectActivity_) {
            mDummyMarginView.setVisibility(View.VISIBLE);
        }

        // The adapters are built here, before any tab or loader callback, because onResume,
        // resetAdapter and updateViewPagerCursor use them without a null check.
        initAdapter();

        if (activity instanceof RSpotEventListSelectMapFragmentListener) {
            mSwitchMapFragmentHelper = ((RSpotEventListSelectMapFragmentListener)activity).getSwitchMapFragmentHelper();
            // The pager receives its adapter only through onTabSelected, so when searching from my
            // location this fragment does not take tab selections from the helper.
            if (!mSearchFromMyLocation) {
                mSwitchMapFragmentHelper.setOnTabSelectedListener(this);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Redraws the pages of the adapter for the current tab, which is the hotel one when the
        // index is 2.
        if (mTabIndex == 2) {
            mHotelViewPagerAdapter.notifyDataSetChanged();
        } else {
            mViewPagerAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Unregisters the listener because the retained instance can be detached while the helper
        // still holds a reference to it.
        if (mSwitchMapFragmentHelper != null) {
            mSwitchMapFragmentHelper.setOnTabSelectedListener(null);
        }
    }

    @Override
    public void onTabSelected(SwitchMapFragmentHelper helper, int tabIndex) {
        // Stored before resetAdapter, which picks the adapter by this index; later loader starts
        // and selection lookups read it as well.
        mTabIndex = tabIndex;

        FragmentActivity activity = getActivity();
        if (activity instanceof RSpotEventListSelectMapFragmentListener) {
            if (activity instanceof ProgressBarIndeterminateInterface) {
                ((ProgressBarIndeterminateInterface)activity).setProgressVisibility(false);
            }
            RSpotEventListSelectMapFragmentListener listener = (RSpotEventListSelectMapFragmentListener) activity;
            listener.onTabSelected(this);

            // Single-choice mode and multi-add mode are reported as different analytics pages.
            if (listener.isSingleChoiceMode()) {
                SiteCatalystUtil.trackStateRyoteiPage(activity.getApplicationContext(), SiteCatalystPage.R_SPOT_EVENT_LIST_SELECT_MAP, mRyoteiType, mRyoteiId);
            } else {
                SiteCatalystUtil.trackStateRyoteiPage(activity.getApplicationContext(), SiteCatalystPage.R_CASSETTE_ADD_BY_SPOTLIST_MAP, mRyoteiType, mRyoteiId);
            }
        }

        resetAdapter();
    }

    @Override
    public void onCenterChange(MapV2Util v, LatLng center, LatLng span, boolean forceZoom) {
        FragmentActivity activity = getActivity();
        if (activity instanceof RSpotEventListSelectMapFragmentListener) {
            if (activity instanceof ProgressBarIndeterminateInterface) {
                ((ProgressBarIndeterminateInterface)activity).setProgressVisibility(false);
            }
            RSpotEventListSelectMapFragmentListener listener = (RSpotEventListSelectMapFragmentListener) activity;
            Location loc = new Location(RSpotEventListSelectMapFragment.class.getSimpleName());
            loc.setLatitude(center.latitude);
            loc.setLongitude(center.longitude);
            DebugLog.d(TAG, String.format("onCenterChange lat %f long %f", center.latitude, center.longitude));
            listener.onLocationChanged(this, loc, forceZoom);
        }
    }

    @Override
    public void onTargetCenterChange(MapV2Util mapv2Util, LatLng location) {
        // Recorded so that initMapV2Util can restore the view after recreation, including after
        // process death because the field is instance state.
        mLastLocation = location;
    }

    @Override
    public void onTargetZoomChange(MapV2Util mapv2Util, float zoom) {
        mLastZoom = zoom;
    }

    @Override
    public void onMyLocationFailed(MapV2Util mapv2Util) {
        ToastUtil.showToast(getActivity(), R.string.mylocation_failed);
    }

    @Override
    public void OnMarkerClicked(MapV2Util.Overlay overlay, Marker marker, int position) {
        if (overlay instanceof MapV2Util.ItemizedOverlay) {
            ((MapV2Util.ItemizedOverlay)overlay).setSelectedIndex(position);
        }
        mViewPager.setCurrentItem(position, true);
    }

    @Override
    public boolean isSpotEventHotelChecked(Cursor cursor, int position) {
        if (cursor.isClosed()) {
            return false;
        }

        cursor.moveToPosition(position);

        FragmentActivity activity = getActivity();

        if (mOverlay instanceof SpotEventMapCursorOverlay) {
            String code = cursor.getString(1);

            if (activity instanceof RSpotEventListSelectFragment.RSpotEventListSelectFragmentListener) {
                return ((RSpotEventListSelectFragment.RSpotEventListSelectFragmentListener) activity).isSpotEventSelected(mTabIndex, code);
            }

        } else if (mOverlay instanceof HotelSearchMapCursorOverlay) {
            String code = cursor.getString(2);
            if (activity instanceof RHotelListSelectFragment.RHotelListSelectFragmentListener) {
                return ((RHotelListSelectFragment.RHotelListSelectFragmentListener) activity).isHotelSelected(code);
            }
        }
        return false;
    }

	@Override
	public int getTabId() {
		return mSwitchMapFragmentHelper.getSelectedTabId();
	}

	@Override
	public void onResetQuery(String version) {
        if (getActivity() != null) {
		    getLoaderManager().destroyLoader(LOADER_SIGHTSEEING);
		    getLoaderManager().destroyLoader(LOADER_HOTEL_SEARCH);
            Bundle args = new Bundle();
            args.putString(KEY_VERSION, version);
            if (mTabIndex == 2) {
                getLoaderManager().initLoader(LOADER_HOTEL_SEARCH, args, this);
            } else {
                getLoaderManager().initLoader(LOADER_SIGHTSEEING, args, this);
            }
        }
	}

	@Override
	public void onFailedQuery(Exception e) {
		FragmentActivity activity = getActivity();
		if (activity != null) {
		    ToastUtil.showToast(activity, R.string.default_error_message);
		}
	}

	@Override
	public void onFinishQuery() {
	    // After the first completed query the flag is no longer set, so a later restart of this
	    // fragment registers for tab selection and skips the my-location centering.
	    mSearchFromMyLocation = false;
	}

    /**
     * Both adapters start with no cursor; updateViewPagerCursor gives one of them a cursor after
     * each load.
     */
    private void initAdapter() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            mHotelViewPagerAdapter = new HotelListSelectViewPagerAdapter(activity, null);
            mHotelViewPagerAdapter.setOnItemClickListener(new HotelListSelectViewPagerAdapter.SelectedItemListener() {

                @Override
                public void onItemClicked(View v, int position) {
                    // The hotel row under the tapped page is read into a HotelSearch.Hotel for its
                    // id and name.
                    HotelSearch.Hotel hotel = RyoteiContract.HotelSearch.Hotel.loadFromCursor(mHotelViewPagerAdapter.getItemAtPosition(position));
                    String code = hotel.hotelId;
                    String imageUrl = hotel.pictureUrl1;
                    String title = hotel.hotelName;

                    FragmentActivity activity = getActivity();
                    if (activity instanceof RHotelListSelectFragment.RHotelListSelectedListener) {
                        ((RHotelListSelectFragment.RHotelListSelectedListener)activity).goHotelDetail(code, title, isItemSelected(code));
                    }
                }

                @Override
                public void onCheckBoxChanged(String code, String imageUrl, String name, int markerIndex) {
                    FragmentActivity activity = getActivity();
                    if (activity instanceof RHotelListSelectFragment.RHotelListSelectFragmentListener) {
                        ((RHotelListSelectFragment.RHotelListSelectFragmentListener)activity).onHotelCheckBoxChanged(code, imageUrl, name);
                        // Redraws the checkboxes and moves the marker highlight to the changed
                        // item.
                        mHotelViewPagerAdapter.notifyDataSetChanged();
                        mOverlay.setSelectedIndex(markerIndex);
                    }
                }

                @Override
                public boolean isItemSelected(String code) {
                    FragmentActivity activity = getActivity();
                    if (activity instanceof RHotelListSelectFragment.RHotelListSelectFragmentListener) {
                        return ((RHotelListSelectFragment.RHotelListSelectFragmentListener)activity).isHotelSelected(code);
                    }
                    return false;
                }
            });
            mViewPagerAdapter = new RSpotEventListSelectViewPagerAdapter(activity, null);
            mViewPagerAdapter.setOnItemClickListener(new RSpotEventListSelectViewPagerAdapter.SelectedItemListener() {
                @Override
                public void onItemClicked(View v, int position) {
                    Cursor cursor = mViewPagerAdapter.getItemAtPosition(position);
                    // 中ジャンルコードが無いものはイベント
                    boolean isEvent = cursor.getString(cursor.getColumnIndex("kankou_middle_genre_code")) == null;
                    // Columns 1, 11 and 4 of the sightseeing cursor hold the code, the title and
                    // the image URL.
                    String code = cursor.getString(1);
                    String title = cursor.getString(11);
                    String imageUrl = cursor.getString(4);

                    FragmentActivity activity = getActivity();
                    if (activity instanceof RSpotEventListSelectFragment.RSpotEventListSelectedListener) {
                        if (isEvent) {
                            ((RSpotEventListSelectFragment.RSpotEventListSelectedListener)activity).goEventDetail(code, title, imageUrl, isItemSelected(code));
                        } else {
                            ((RSpotEventListSelectFragment.RSpotEventListSelectedListener)activity).goSpotDetail(code, title, imageUrl, isItemSelected(code), getTabId());
                        }
                    }
                }

                @Override
                public void onCheckBoxChanged(String code, String title, String imageUrl, int markerIndex) {
                    FragmentActivity activity = getActivity();
                    if (activity instanceof RSpotEventListSelectFragment.RSpotEventListSelectFragmentListener) {
                        ((RSpotEventListSelectFragment.RSpotEventListSelectFragmentListener)activity).onSpotEventCheckBoxChanged(mTabIndex, code, title, imageUrl);
                        mViewPagerAdapter.notifyDataSetChanged();
                        mOverlay.setSelectedIndex(markerIndex);
                    }
                }

                @Override
                public boolean isItemSelected(String code) {
                    FragmentActivity activity = getActivity();
                    if (activity instanceof RSpotEventListSelectFragment.RSpotEventListSelectFragmentListener) {
                        return ((RSpotEventListSelectFragment.RSpotEventListSelectFragmentListener)activity).isSpotEventSelected(mTabIndex, code);
                    }
                    return false;
                }
            });
        }
    }

    /**
     * Each call attaches the adapter for the current tab and adds another page listener;
     * onDestroyView removes all of them together.
     */
    private void resetAdapter() {
        if (getActivity() != null) {
            if (mTabIndex == 2) {
                mViewPager.setAdapter(mHotelViewPagerAdapter);
            } else {
                mViewPager.setAdapter(mViewPagerAdapter);
            }
            mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    // Shows and highlights the marker of the card that was swiped to, mirroring
                    // OnMarkerClicked.
                    mOverlay.showMarker(position);
                    mOverlay.setSelectedIndex(position);
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The retained instance outlives the pager, so its listeners are removed along with the
        // view.
        if (mViewPager != null) {
            mViewPager.clearOnPageChangeListeners();
        }
    }

    @Override
    public void onResultQuery(String version, int count, int total) {
    }

    @Override
    public void onStartQuery(String version) {
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        if (args != null) {
            String version = args.getString(KEY_VERSION);
            FragmentActivity activity = getActivity();
            if (activity != null && version != null) {
                switch (id) {
                    case LOADER_SIGHTSEEING:
                        return new SightseeingDao(activity, version).getCursorLoader();
                    case LOADER_HOTEL_SEARCH:
                        return new HotelSearchDao(activity, version).getCursorLoader();
                }
            }
        }
        return new EmptyCursorLoader(mAppContext);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor newCursor) {
        // Results from the fallback loader are never shown.
        if (loader instanceof EmptyCursorLoader) {
            return;
        }

        if (getActivity() != null) {

            switch (loader.getId()) {
            case LOADER_SIGHTSEEING:
                // If the adapter already holds this cursor, the markers are left as they are;
                // otherwise the old markers are cleared and a new overlay is built.
                if (mViewPagerAdapter.getCursor() != newCursor) {
                    clearOverlay();
                    createSightseeingOverlay(newCursor);
                }
                break;
            case LOADER_HOTEL_SEARCH:
                if (mHotelViewPagerAdapter.getCursor() != newCursor) {
                    clearOverlay();
                    createHotelSearchOverlay(newCursor);
                }
                break;
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        clearOverlay();
        updateViewPagerCursor(null);
    }

    /**
     * Does nothing until populateOverlay has assigned mOverlay; otherwise MapV2Util clears the
     * map's contents and the overlay reference is dropped.
     */
    void clearOverlay() {
        if (mOverlay != null) {
            mMapV2Util.clear();
            mOverlay = null;
        }
    }

    @Background
    void createSightseeingOverlay(Cursor cursor) {
        MapV2Util.ItemizedOverlay overlay;
        int nameColumn, genreColumn, typeColumn, pictureColumn;
        nameColumn = 13;
        genreColumn = 12;
        typeColumn = 9;
        pictureColumn = 2;

        overlay = new SpotEventMapCursorOverlay(cursor, nameColumn, genreColumn, typeColumn, pictureColumn);
        mMapV2Util.addOverlay(overlay);

        updateViewPagerCursor(cursor);
        populateOverlay(overlay);
        overlay.setOnMarkerClickedListener(this);
        ((SpotEventMapCursorOverlay)overlay).setSpotEventHotelCheckedListener(this);
        showViewPager(cursor, overlay);
    }

    @Background
    void createHotelSearchOverlay(Cursor cursor) {
        MapV2Util.ItemizedOverlay overlay;
        int nameColumn, typeColumn, pictureColumn;
        nameColumn = 24;
        typeColumn = 23;
        pictureColumn = 33;

        overlay = new HotelSearchMapCursorOverlay(cursor, nameColumn, typeColumn, pictureColumn);
        mMapV2Util.addOverlay(overlay);

        updateViewPagerCursor(cursor);
        populateOverlay(overlay);
        overlay.setOnMarkerClickedListener(this);
        ((HotelSearchMapCursorOverlay)overlay).setSpotEventHotelCheckedListener(this);
        showViewPager(cursor, overlay);
    }

    @UiThread
    void showViewPager(Cursor cursor, MapV2Util.ItemizedOverlay overlay) {
        if (cursor.getCount() > 0) {
            Marker marker = null;
            List<Marker> markers = overlay.getMarkers();
            marker = markers.isEmpty() ? null : markers.get(0);
            if (marker != null) {
                mViewPager.setVisibility(View.VISIBLE);
                mEmptyMessage.setVisibility(View.GONE);
                overlay.setSelectedIndex(0);
            } else {
                mViewPager.setVisibility(View.GONE);
                mEmptyMessage.setVisibility(View.VISIBLE);
            }
            FragmentActivity activity = getActivity();
            if (activity instanceof ProgressBarIndeterminateInterface) {
                ((ProgressBarIndeterminateInterface)activity).setProgressVisibility(false);
            }
        }
    }

    @UiThread
    void updateViewPagerCursor(Cursor cursor) {
        if (mTabIndex == 2) {
            mHotelViewPagerAdapter.changeCursor(cursor);
        } else {
            mViewPagerAdapter.changeCursor(cursor);
        }
    }

    @UiThread
    void populateOverlay(MapV2Util.ItemizedOverlay overlay) {
        FragmentActivity activity = getActivity();
        if (activity instanceof RSpotEventListSelectMapFragmentListener) {
            RSpotEventListSelectMapFragmentListener listener = (RSpotEventListSelectMapFragmentListener) activity;
            // For a query from location, the camera is not moved to the overlay's bounds.
            overlay.populate();
            if (!listener.isQueryFromLocation()) {
                mMapV2Util.showOverlayBounds(overlay, true);
            }
            mOverlay = overlay;
        }
    }

    /**
     * Maps the type column to a marker type. For example, "01" gives 1, "02" gives 2 and "04"
     * gives 4, while "03", null or any other value falls through to 10.
     */
    private static class SpotEventMapCursorOverlay extends KankouCursorOverlay {

        public SpotEventMapCursorOverlay(Cursor cursor, int nameColumn, int genreColumn, int typeColumn, int pictureColumn) {
            super(cursor, nameColumn, genreColumn, typeColumn, pictureColumn);
        }

        @Override
        public int getType(Cursor cursor) {
            if ("01".equals(cursor.getString(mTypeCol))) {
                return 1;
            } else if ("02".equals(cursor.getString(mTypeCol))) {
                return 2;
            } else if ("04".equals(cursor.getString(mTypeCol))) {
                return 4;
            }
            // DEFAULT値として他の種別を使う
            return 10;
        }
    }

    /**
     * Every hotel row gets marker type 20, whatever its values are.
     */
    static class HotelSearchMapCursorOverlay extends KankouCursorOverlay {

        public HotelSearchMapCursorOverlay(Cursor cursor, int nameColumn, int typeColumn, int pictureColumn) {
            super(cursor, nameColumn, typeColumn, pictureColumn, -1);
        }

        @Override
        public int getType(Cursor cursor) {
            return 20;
        }
    }
}
