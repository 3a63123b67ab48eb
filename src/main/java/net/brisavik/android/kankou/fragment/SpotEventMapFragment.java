/*
 * Shows query results as map markers and as a swipeable ViewPager of cards, and keeps the two in
 * step. Selecting a page shows and selects the marker with the same index, and tapping a marker
 * scrolls to its page. The host activity drives loading through the SpotEventListFragmentInterface
 * callbacks: onResetQuery restarts the cursor loader for a version, and onLoadFinished replaces
 * the overlay. Camera moves and tab choices go back to the activity through
 * SpotEventMapFragmentListener. The map arrives asynchronously, so a cursor that loads first is
 * held in mLoadedCursor and turned into an overlay later by initMapV2Util. The camera target and
 * zoom are kept in mLastLocation and mLastZoom so that a recreated view reopens at the same place
 * without animation.
 */
package net.brisavik.android.kankou.fragment;

import android.content.Context;
import android.content.pm.PackageManager;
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
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.List;

import net.brisavik.android.kankou.R;
import net.brisavik.android.kankou.activity.ProgressBarIndeterminateInterface;
import net.brisavik.android.kankou.adapter.SpotEventViewPagerAdapter;
import net.brisavik.android.kankou.analytics.SiteCatalyst;
import net.brisavik.android.kankou.analytics.SiteCatalystPage;
import net.brisavik.android.kankou.dao.EmptyCursorLoader;
import net.brisavik.android.kankou.dao.SightseeingDao;
import net.brisavik.android.kankou.maps.KankouCursorOverlay;
import net.brisavik.android.kankou.maps.MapV2Util;
import net.brisavik.android.kankou.util.PermissionUtil;
import net.brisavik.android.kankou.util.SwitchMapFragmentHelper;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.ViewById;

import calvizo.core.util.ToastUtil;

@EFragment
public class SpotEventMapFragment
        extends Fragment
        implements SpotEventListFragmentInterface, MapV2Util.OnCenterChangeListener, MapV2Util.OnTargetChangeListener, MapV2Util.OnMyLocationFailedListener
        , LoaderManager.LoaderCallbacks<Cursor>, MapV2Util.OnMarkerClickedListener, SwitchMapFragmentHelper.OnTabSelectedListener {

    private static final String TAG = SpotEventMapFragment.class.getSimpleName();

    /**
     * Also used as the argument name of mEnableMyLocation, so the builder key and this constant
     * stay the same.
     */
    public static final String KEY_ENABLE_MY_LOCATION = "enable_my_location";

    /**
     * Set from the arguments and cleared in onFinishQuery. While true, the first map-ready
     * callback can jump to the device location, and tab selections are not listened to.
     */
    @FragmentArg("search_from_my_location")
    boolean mSearchFromMyLocation;
    @FragmentArg(KEY_ENABLE_MY_LOCATION)
    boolean mEnableMyLocation;

    private Context mAppContext;

    private GoogleMap mGoogleMap;
    private MapV2Util mMapV2Util;
    private MapV2Util.ItemizedOverlay mOverlay;
    /**
     * Last cursor delivered by the loader. It lets initMapV2Util build the overlay when the map
     * becomes ready after the data, and it is cleared when the loader resets.
     */
    private Cursor mLoadedCursor;

    @InstanceState
    int mTabIndex;
    /**
     * Saved in instance state, so the jump to the device location happens at most once, even
     * across recreation.
     */
    @InstanceState
    boolean mInitialSearch = true;
    /**
     * Camera target and zoom, updated by onPause, onCenterChange and the target callbacks, and
     * read back in initMapV2Util.
     */
    @InstanceState
    LatLng mLastLocation;
    @InstanceState
    float mLastZoom;

    @ViewById(R.id.viewpager)
    ViewPager mViewPager;
    @ViewById(R.id.empty_message)
    TextView mEmptyMessage;
    @ViewById(R.id.dummyMarginView)
    View mDummyMarginView;

    /**
     * 初回表示時にデフォルト位置を設定するかどうか
     */
    boolean mInitialStart = true;

    private static final String KEY_VERSION = "version";

    private SpotEventViewPagerAdapter mViewPagerAdapter;

    private SwitchMapFragmentHelper mSwitchMapFragmentHelper;

    /**
     * Id of the single loader that onResetQuery destroys and re-creates.
     */
    private static final int LOADER_SIGHTSEEING = 1;

    public SpotEventMapFragment() {
        // Because the instance is retained, fields such as mLoadedCursor and mInitialStart survive
        // activity recreation, while the views and the map are rebuilt.
        setRetainInstance(true);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Uses the application context because it stays valid when the activity is gone, for the
        // empty loader and analytics calls.
        mAppContext = context.getApplicationContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_spot_event_map, container, false);

        MapsInitializer.initialize(mAppContext);

        // The retained instance may still hold the map objects of a destroyed view. Clearing them
        // makes initAfterViews request a fresh map, and the old overlay is not reused.
        mGoogleMap = null;
        mMapV2Util = null;
        mOverlay = null;

        // A restored state means this is not the first display, so initMapV2Util skips the default
        // location.
        if (savedInstanceState != null) {
            mInitialStart = false;
        }

        return view;
    }

    @AfterViews
    void initAfterViews() {
        Fragment mapFragment = getChildFragmentManager().findFragmentById(R.id.map_fragment);
        // Nothing is initialised unless the child fragment with this id is a SupportMapFragment.
        if (mapFragment instanceof SupportMapFragment) {
            if (mGoogleMap == null) {
                ((SupportMapFragment) mapFragment).getMapAsync(new OnMapReadyCallback() {
                    @Override
                    public void onMapReady(GoogleMap googleMap) {
                        mGoogleMap = googleMap;

                        initMapV2Util();

                        // Without the location permission group, nothing happens: no prompt and no
                        // move.
                        if (mSearchFromMyLocation && mInitialSearch) {
                            mInitialSearch = false;

                            int permission = PermissionUtil.checkSelfPermissionGroup(getContext(), PermissionUtil.PERMISSION_GROUP_LOCATION);

                            switch (permission) {
                                case PackageManager.PERMISSION_GRANTED:
                                    mMapV2Util.showMyLocation();
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                });
            } else {
                initMapV2Util();
            }
        }
    }

    /**
     * Order matters here. First restore the saved camera, then turn on the my-location layer, then
     * apply the default location only on the very first start, then register listeners, and
     * finally rebuild the overlay from a cursor that loaded before the map was ready.
     */
    private void initMapV2Util() {
        mMapV2Util = new MapV2Util(getActivity(), mGoogleMap);
        if (mLastLocation != null) {
            // Activityの状態復帰時やfragmentの再生成時は、fragment切り替え前の地理座標をセットし、アニメーション無しで復元する。
            mMapV2Util.setCenterAndZoom(mLastLocation, mLastZoom, false, true);
        }

        // The my-location layer is turned on only when the argument asks for it and the location
        // group is already granted.
        if (mEnableMyLocation) {
            int permission = PermissionUtil.checkSelfPermissionGroup(getContext(), PermissionUtil.PERMISSION_GROUP_LOCATION);

            switch (permission) {
                case PackageManager.PERMISSION_GRANTED:
                    mMapV2Util.setMyLocationEnabled(true);
                    break;
                default:
                    break;
            }
        }

        if (mInitialStart) {
            mMapV2Util.setDefaultLocation();
            mInitialStart = false;
        }

        mMapV2Util.setOnCenterChangeListener(this);
        mMapV2Util.setOnTargetChangeListener(this);
        mMapV2Util.setOnMyLocationFailedListener(this);

        // A closed cursor can no longer be read, so no overlay is rebuilt from it.
        if (mLoadedCursor != null && !mLoadedCursor.isClosed()) {
            createOverlay(mLoadedCursor);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        // The adapter starts with no cursor; updateViewPagerCursor supplies one when results load.
        mViewPagerAdapter = new SpotEventViewPagerAdapter(activity, null);
        mViewPager.setAdapter(mViewPagerAdapter);
        mViewPagerAdapter.setOnItemClickListener(new SpotEventViewPagerAdapter.OnItemClickListener() {
            @Override
            public void onItemClicked(View view, int position) {
                FragmentActivity activity = getActivity();
                // Taps are ignored unless the activity can open detail screens.
                if (!(activity instanceof SpotEventListFragment.SpotEventSelectedListener)) {
                    return;
                }
                Cursor cursor = mViewPagerAdapter.getItemAtPosition(position);
                // 中ジャンルコードが無いものはイベントとして扱う
                boolean isEvent = cursor.getString(cursor.getColumnIndex("kankou_middle_genre_code")) == null;
                // These values are read by position, so they depend on the column order of the
                // loader's query.
                String facilityName = cursor.getString(1);
                String workno = cursor.getString(11);
                String areaCode = cursor.getString(4);
                if (isEvent) {
                    ((SpotEventListFragment.SpotEventSelectedListener) activity).goEventDetail(facilityName, workno, areaCode);
                } else {
                    ((SpotEventListFragment.SpotEventSelectedListener) activity).goSpotDetail(facilityName, workno, areaCode);
                }
            }
        });

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // A page can be selected before an overlay exists or after clearOverlay, so the
                // marker update is skipped.
                if (mOverlay == null) {
                    return;
                }
                // Uses the page position directly as a marker index; this works because
                // createOverlay feeds the same cursor to both the adapter and the overlay.
                mOverlay.showMarker(position);
                mOverlay.setSelectedIndex(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        if (activity instanceof SpotEventMapFragmentListener) {
            mSwitchMapFragmentHelper = ((SpotEventMapFragmentListener) activity).getSwitchMapFragmentHelper();
            // During a search from my location, tab selections are not forwarded to this fragment.
            if (!mSearchFromMyLocation) {
                mSwitchMapFragmentHelper.setOnTabSelectedListener(this);
            }
        }
    }

    @Override
    public void onStartQuery(String job) {
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mMapV2Util != null) {
            // Saves the camera before the view can be destroyed, so initMapV2Util can restore it
            // without animation.
            CameraPosition cameraPosition = mMapV2Util.getGoogleMap().getCameraPosition();
            mLastLocation = cameraPosition.target;
            mLastZoom = cameraPosition.zoom;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mViewPager != null) {
            // Removes the page listener from the pager being destroyed; onActivityCreated adds a
            // new one.
            mViewPager.clearOnPageChangeListeners();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (mSwitchMapFragmentHelper != null) {
            // Unregisters so the helper stops calling back into a detached fragment.
            mSwitchMapFragmentHelper.setOnTabSelectedListener(null);
        }
    }

    /**
     * タブが選択されたときの処理。
     *
     * @param sender   イベントの送信元オブジェクト
     * @param index    選択されたタブインデックス
     */
    public void onTabSelected(SwitchMapFragmentHelper sender, int index) {
        // The index is always stored, but forwarding and analytics tracking happen only when the
        // activity implements SpotEventMapFragmentListener.
        mTabIndex = index;
        FragmentActivity activity = getActivity();
        if (activity instanceof SpotEventMapFragmentListener) {
            if (activity instanceof ProgressBarIndeterminateInterface) {
                ((ProgressBarIndeterminateInterface) activity).setProgressVisibility(false);
            }
            ((SpotEventMapFragmentListener) activity).onTabSelected(this);

            SiteCatalyst siteCatalyst = new SiteCatalyst(mAppContext, SiteCatalystPage.SPOT_EVENT_LIST_MAP);
            siteCatalyst.trackState();
        }
    }

    /**
     * 地図中央の座標が変わった時の処理。
     */
    @Override
    public void onCenterChange(MapV2Util sender, LatLng newCenter, LatLng target, boolean userInput) {
        FragmentActivity activity = getActivity();
        if (activity instanceof SpotEventMapFragmentListener) {
            if (activity instanceof ProgressBarIndeterminateInterface) {
                ((ProgressBarIndeterminateInterface) activity).setProgressVisibility(false);
            }
            // Wraps the new center in a Location whose provider name is this class's simple name,
            // because the listener takes a Location.
            Location location = new Location(SpotEventMapFragment.class.getSimpleName());
            location.setLatitude(newCenter.latitude);
            location.setLongitude(newCenter.longitude);
            ((SpotEventMapFragmentListener) activity).onLocationChanged(this, location, userInput);
        }

        // Stored even when the activity is not a listener, so the camera can still be restored.
        mLastLocation = newCenter;
    }

    /**
     * 地図中央の座標を設定した時の処理。
     *
     * @param sender イベントの送信元オブジェクト
     * @param center 地図の中心
     */
    @Override
    public void onTargetCenterChange(MapV2Util sender, LatLng center) {
        mLastLocation = center;
    }

    /**
     * ズームレベルを設定した時の処理。
     */
    @Override
    public void onTargetZoomChange(MapV2Util sender, float zoomLevel) {
        mLastZoom = zoomLevel;
    }

    /**
     * 現在地の座標を取得できなかった場合
     */
    @Override
    public void onMyLocationFailed(MapV2Util sender) {
        ToastUtil.showToast(getActivity(), R.string.mylocation_failed);
    }

    @Override
    public void OnMarkerClicked(MapV2Util.Overlay sender, Marker marker, int index) {
        if (sender instanceof MapV2Util.ItemizedOverlay) {
            ((MapV2Util.ItemizedOverlay) sender).setSelectedIndex(index);
        }
        // The smooth scroll fires onPageSelected, which also shows and selects the marker at this
        // index.
        mViewPager.setCurrentItem(index, true);
    }

    @Override
    public int getTabId() {
        // Reads the id from the helper taken from the activity in onActivityCreated.
        return mSwitchMapFragmentHelper.getSelectedTabId();
    }

    @Override
    public void onResetQuery(String version) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        // Destroying first is needed because initLoader would reuse an existing loader and ignore
        // the new version argument.
        getLoaderManager().destroyLoader(LOADER_SIGHTSEEING);
        Bundle args = new Bundle();
        args.putString(KEY_VERSION, version);
        getLoaderManager().initLoader(LOADER_SIGHTSEEING, args, this);
    }

    @Override
    public void onResultQuery(String version, int start, int numFound) {
        // Zero results hide the pager and show the empty message; other counts leave the views to
        // showViewPager.
        if (numFound == 0) {
            showEmptyMessage();
        }
    }

    @Override
    public void onFailedQuery(Exception e) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        ToastUtil.showToast(activity, R.string.default_error_message);
    }

    @Override
    public void onFinishQuery() {
        // After the first query finishes, later map-ready callbacks no longer treat the search as
        // one from my location.
        mSearchFromMyLocation = false;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Falls back to EmptyCursorLoader when there are no arguments, no version or no activity;
        // onLoadFinished ignores that loader's result.
        if (args != null) {
            FragmentActivity activity = getActivity();
            String version = args.getString(KEY_VERSION);
            if (activity != null && version != null) {
                SightseeingDao dao = new SightseeingDao(activity, version);
                return dao.getCursorLoader();
            }
        }
        return new EmptyCursorLoader(mAppContext);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        if (loader instanceof EmptyCursorLoader) {
            return;
        }

        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        // Removes the previous markers before drawing the new result set.
        clearOverlay();

        createOverlay(cursor);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // The loader's cursor is about to become invalid, so both this reference and the adapter's
        // cursor are dropped.
        mLoadedCursor = null;
        updateViewPagerCursor(null);
    }

    void clearOverlay() {
        if (mOverlay != null) {
            // Clears everything on the map through MapV2Util, and only when an overlay exists.
            mMapV2Util.clear();
            mOverlay = null;
        }
    }

    void createOverlay(Cursor cursor) {
        // Stored before the readiness check, so initMapV2Util can rebuild the overlay later from
        // this cursor.
        mLoadedCursor = cursor;
        if (mMapV2Util == null) {
            // The map is not ready yet; initMapV2Util creates the overlay from this cursor.
            return;
        }
        // 緯度・経度・タイトル・種別の列番号
        MapV2Util.ItemizedOverlay<MapV2Util.OverlayItem> overlay = new SpotEventMapCursorOverlay(cursor, 13, 12, 9, 2);
        mMapV2Util.addOverlay(overlay);

        // The adapter gets the cursor before markers are populated and before showViewPager
        // selects index 0, so the pages exist by then.
        updateViewPagerCursor(cursor);

        populateOverlay(overlay);

        overlay.setOnMarkerClickedListener(this);

        showViewPager(cursor, overlay);
    }

    void showViewPager(Cursor cursor, MapV2Util.ItemizedOverlay overlay) {
        // With a count of 0 the visibility is left as it is, since onResultQuery shows the empty
        // message. If there are rows but no marker was created, the empty message is shown
        // instead. In every case the progress indicator is hidden.
        if (cursor.getCount() > 0) {
            List markers = overlay.getMarkers();
            Marker firstMarker = markers.isEmpty() ? null : (Marker) markers.get(0);
            if (firstMarker != null) {
                mViewPager.setVisibility(View.VISIBLE);
                mEmptyMessage.setVisibility(View.GONE);
                overlay.setSelectedIndex(0);
            } else {
                showEmptyMessage();
            }
        }

        FragmentActivity activity = getActivity();
        if (activity instanceof ProgressBarIndeterminateInterface) {
            ((ProgressBarIndeterminateInterface) activity).setProgressVisibility(false);
        }
    }

    void updateViewPagerCursor(Cursor cursor) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        mViewPagerAdapter.changeCursor(cursor);
    }

    void populateOverlay(MapV2Util.ItemizedOverlay overlay) {
        FragmentActivity activity = getActivity();

        // 地図表示
        overlay.populate();

        if (activity instanceof SpotEventMapFragmentListener) {
            // A search that is not based on location fits the camera to all markers, with
            // animation.
            if (!((SpotEventMapFragmentListener) activity).isQueryFromLocation()) {
                // 位置からの検索でない場合はオーバーレイ全体が収まるように表示する
                mMapV2Util.showOverlayBounds(overlay, true);
            }

            // mOverlay, which page selection and clearOverlay use, is assigned only here, and only
            // when the activity implements SpotEventMapFragmentListener.
            mOverlay = overlay;
        }
    }

    private void showEmptyMessage() {
        mViewPager.setVisibility(View.GONE);
        mEmptyMessage.setVisibility(View.VISIBLE);
    }

    /**
     * Turns the type-column string into a marker type: "01", "02" and "04" give 1, 2 and 4. Any
     * other value, or null, gives 10; for example "03" gives 10.
     */
    static class SpotEventMapCursorOverlay extends KankouCursorOverlay {

        public SpotEventMapCursorOverlay(Cursor c, int latCol, int lngCol, int titleCol, int typeCol) {
            super(c, latCol, lngCol, titleCol, typeCol);
        }

        @Override
        public int getType(Cursor c) {
            if ("01".equals(c.getString(mTypeCol))) {
                return 1;
            } else if ("02".equals(c.getString(mTypeCol))) {
                return 2;
            } else if ("04".equals(c.getString(mTypeCol))) {
                return 4;
            }

            return 10;
        }
    }

    /**
     * Contract the host activity implements so the map can report camera moves and tab choices,
     * ask whether the query is location based, and share the tab helper.
     */
    public interface SpotEventMapFragmentListener {
        void onLocationChanged(SpotEventMapFragment sender, Location location, boolean userInput);

        boolean isQueryFromLocation();

        void onTabSelected(SpotEventMapFragment sender);

        SwitchMapFragmentHelper getSwitchMapFragmentHelper();
    }
}
