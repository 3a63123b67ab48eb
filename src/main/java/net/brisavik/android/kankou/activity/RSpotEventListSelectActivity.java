package net.brisavik.android.kankou.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jp.co.velravik.rs1.androidlib.ApplicationUtils;

import net.brisavik.android.kankou.R;
import net.brisavik.android.kankou.api.HotelSearchClient;
import net.brisavik.android.kankou.api.SpotEventListClient;
import net.brisavik.android.kankou.dao.HotelSearchDao;
import net.brisavik.android.kankou.dao.SightseeingDao;
import net.brisavik.android.kankou.fragment.RHotelListSelectFragment;
import net.brisavik.android.kankou.fragment.RHotelListSelectFragment_;
import net.brisavik.android.kankou.fragment.RSimpleErrorDialogFragment;
import net.brisavik.android.kankou.fragment.RSpotEventListSelectFragment;
import net.brisavik.android.kankou.fragment.RSpotEventListSelectFragment_;
import net.brisavik.android.kankou.fragment.RSpotEventListSelectMapFragment;
import net.brisavik.android.kankou.fragment.RSpotEventListSelectMapFragment_;
import net.brisavik.android.kankou.fragment.RVisitOrderFragment;
import net.brisavik.android.kankou.fragment.RVisitOrderFragment_;
import net.brisavik.android.kankou.fragment.SpotEventListFragmentInterface;
import net.brisavik.android.kankou.maps.GeoPointUtils;
import net.brisavik.android.kankou.maps.JapaneseGeoPoint;
import net.brisavik.android.kankou.model.QueryInfo;
import net.brisavik.android.kankou.model.SpotEventId;
import net.brisavik.android.kankou.provider.RyoteiContract;
import net.brisavik.android.kankou.rest.DetailType;
import net.brisavik.android.kankou.rest.HotelSearch;
import net.brisavik.android.kankou.rest.RyoteiCassetteRegister;
import net.brisavik.android.kankou.rest.Sightseeings;
import net.brisavik.android.kankou.ui.SlidingTabStrip;
import net.brisavik.android.kankou.util.IntentUtils;
import net.brisavik.android.kankou.util.SharedPreferencesUtils;
import net.brisavik.android.kankou.util.SwitchFragmentHelper;
import net.brisavik.android.kankou.util.SwitchFragmentListener;
import net.brisavik.android.kankou.util.SwitchMapFragmentHelper;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.OptionsMenu;
import org.androidannotations.annotations.OptionsMenuItem;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import retrofit.RetrofitError;

/**
 * Search results from the spot search, with spot, gourmet, hotel, other and event tabs as a list or
 * a map, where the user checks the spots to add to a day of a plan. Multi-choice mode registers the
 * checked spots as cassettes and finishes; single-choice mode keeps one and only hands it back. The
 * selection is kept in preferences whenever the screen finishes, as the spot search screen reloads
 * it from there.
 */
@EActivity(R.layout.activity_spot_event_list)
@OptionsMenu(R.menu.activity_spot_event_list)
public class RSpotEventListSelectActivity extends AbstractBaseActivity implements ProgressBarIndeterminateInterface,
        RSpotEventListSelectFragment.RSpotEventListSelectFragmentListener,
        RSpotEventListSelectFragment.RSpotEventHotelListSelectFragmentListener,
        RSpotEventListSelectFragment.RSpotEventListSelectedListener,
        RHotelListSelectFragment.RHotelListSelectFragmentListener, RHotelListSelectFragment.RHotelListSelectedListener,
        RSpotEventListSelectMapFragment.RSpotEventListSelectMapFragmentListener,
        SwitchFragmentHelper.SwitchControllerFragmentListener, RVisitOrderFragment.RCassetteRegisterApiFragmentListener,
        View.OnClickListener {

    public static final int TAB_ID_SPOT = 0;
    public static final int TAB_ID_GOURMET = 1;
    public static final int TAB_ID_HOTEL = 2;
    public static final int TAB_ID_OTHER = 3;
    public static final int TAB_ID_EVENT = 4;

    private static final int REQUEST_SPOT_DETAIL = 1;
    private static final int REQUEST_HOTEL_DETAIL = 2;
    private static final String TAG_VISIT_ORDER = "fragment_fetch_visit_order";
    private static final String DIALOG_TAG_NETWORK_NOT_AVAILABLE = "dialog_tag_network_not_available";
    private static final String DIALOG_TAG_INPUT_ERROR = "dialog_tag_input_error";

    final HashMap<Integer, SpotEventListFragmentInterface> mQueryListenerMap = new HashMap<>();

    @Extra("ryotei_id") String mRyoteiId;
    @Extra("ryotei_type") String mRyoteiType;
    @Extra("visit_date") String mVisitDate;
    @Extra("cassette_version") String mCassetteVersion;

    @InstanceState String mPrefectureCode;
    @InstanceState String mLargeAreaCode;
    @InstanceState String mKeyword;
    @InstanceState String mLocationX;
    @InstanceState String mLocationY;
    @InstanceState String mBaseTitle;
    @InstanceState boolean mIsQueryFromLocation = false;
    @InstanceState boolean mIsQueryFromMyLocation = false;
    @InstanceState boolean mIsMapMode;
    @InstanceState HashMap<Integer, QueryInfo> mQueryInfoMap = new HashMap<>();

    @ViewById(R.id.tabstrip) SlidingTabStrip mTabStrip;
    @ViewById(R.id.addSpotButtonLayout) LinearLayout mAddSpotButtonLayout;
    @ViewById(R.id.addSpotButton) Button mAddSpotButton;

    @OptionsMenuItem(R.id.menuitem_list_to_map) MenuItem mMenuItemListToMap;
    @OptionsMenuItem(R.id.menuitem_map_to_list) MenuItem mMenuItemMapToList;

    SwitchMapFragmentHelper mSwitchFragmentHelper;

    private boolean mInitialStart;
    private boolean mIsSingleChoiceMode;
    private ArrayList<SpotEventId> mSelectedSpotEventIdList;
    private String mSelectedName;
    private String mSelectedImageUrl;

    private final RVisitOrderFragment.RCassetteListApiFragmentListener mCassetteListApiFragmentListener =
            new RVisitOrderFragment.RCassetteListApiFragmentListener() {
                @Override public void onResetQuery(String version) { }
                @Override public void onStartQuery(String version) { }
                @Override public void onUpdateDBQuery(String version, int cassetteCount, int numRows, int contentsCount,
                        int imageCount, int visitedCount) { }
                @Override public void onFinishQuery() { }
                @Override public void onInvalidAuth() { }
                @Override public void onFailedQuery(Exception e) { }
            };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mInitialStart = savedInstanceState == null;
        mIsSingleChoiceMode = getIntent().getBooleanExtra("is_single_choice_mode", false);
        // The search screen stored its selection before starting this one.
        mSelectedSpotEventIdList = SharedPreferencesUtils.getSelectedSpotEventIdList(this);
        mSelectedName = SharedPreferencesUtils.getSelectedName(this);
        mSelectedImageUrl = SharedPreferencesUtils.getSelectedImageUrl(this);
    }

    @AfterViews
    void initAfterViews() {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        Intent intent = getIntent();
        boolean searchFromMyLocation = mIsQueryFromMyLocation;
        if (mInitialStart) {
            mBaseTitle = intent.getStringExtra("title");
            mPrefectureCode = IntentUtils.getPrefectureCode(intent);
            mLargeAreaCode = IntentUtils.getLargeAreaCode(intent);
            String keyword = intent.getStringExtra("keyword");
            if (!TextUtils.isEmpty(keyword)) {
                mKeyword = keyword;
            }
            int latitude = IntentUtils.getLatitude(intent);
            int longitude = IntentUtils.getLongitude(intent);
            if (mLargeAreaCode == null && latitude != 0 && longitude != 0) {
                JapaneseGeoPoint point = new JapaneseGeoPoint(latitude, longitude);
                mLocationX = String.valueOf(point.getLongitude());
                mLocationY = String.valueOf(point.getLatitude());
            }
            searchFromMyLocation = intent.getBooleanExtra("mylocation", false);
            mIsQueryFromMyLocation = searchFromMyLocation;
        }
        actionBar.setSubtitle(intent.getStringExtra("destination"));
        updateTitle();

        mSwitchFragmentHelper = new SwitchMapFragmentHelper(this);
        addListTab(TAB_ID_SPOT, R.string.spot_event_tab_spot, RSpotEventListSelectFragment_.class);
        addListTab(TAB_ID_GOURMET, R.string.spot_event_tab_gourmet, RSpotEventListSelectFragment_.class);
        addListTab(TAB_ID_HOTEL, R.string.spot_event_tab_hotel, RHotelListSelectFragment_.class);
        addListTab(TAB_ID_OTHER, R.string.spot_event_tab_other, RSpotEventListSelectFragment_.class);
        addListTab(TAB_ID_EVENT, R.string.spot_event_tab_event, RSpotEventListSelectFragment_.class);

        Bundle args = createFragmentArgs(TAB_ID_SPOT);
        args.putBoolean("enable_my_location", true);
        args.putBoolean("search_from_my_location", searchFromMyLocation);
        SwitchFragmentHelper.FragmentHelper fh = mSwitchFragmentHelper.newMapFragmentHelper()
                .setArgs(args)
                .setTabListener(new SwitchFragmentListener<>(this, R.id.fragment_container, "tag_map",
                        RSpotEventListSelectMapFragment_.class));
        mSwitchFragmentHelper.setMapFragmentHelper((SwitchMapFragmentHelper.MapFragmentHelper) fh);
        mSwitchFragmentHelper.setSlidingTabStrip(mTabStrip);

        if (getSupportFragmentManager().findFragmentByTag(TAG_VISIT_ORDER) == null) {
            getSupportFragmentManager().beginTransaction().add(new RVisitOrderFragment_(), TAG_VISIT_ORDER).commit();
        }

        mSwitchFragmentHelper.setInitialTab(TAB_ID_SPOT);
        mSwitchFragmentHelper.commit();

        mAddSpotButtonLayout.setVisibility(View.VISIBLE);
        mAddSpotButton.setOnClickListener(this);
        changeFooterMessageAndRegisterButton();

        if (mInitialStart) {
            if (mIsMapMode) {
                switchToMap();
            } else {
                switchToList();
            }
        }
    }

    private Bundle createFragmentArgs(int tabId) {
        Bundle args = new Bundle();
        args.putInt(RSpotEventListSelectFragment.KEY_TAB_ID, tabId);
        args.putString(RSpotEventListSelectFragment.KEY_RYOTEI_ID, mRyoteiId);
        args.putString(RSpotEventListSelectFragment.KEY_RYOTEI_TYPE, mRyoteiType);
        return args;
    }

    private void addListTab(int tabId, int textResId, Class<? extends Fragment> fragmentClass) {
        mSwitchFragmentHelper.addTab(mSwitchFragmentHelper.newFragmentHelper()
                .setTabId(tabId)
                .setText(textResId)
                .setArgs(createFragmentArgs(tabId))
                .setTabListener(new SwitchFragmentListener<>(this, R.id.fragment_container, "tag_list_" + tabId,
                        fragmentClass)));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The visit order of the day is needed to append the new cassettes.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(TAG_VISIT_ORDER);
        if (fragment instanceof RVisitOrderFragment) {
            ((RVisitOrderFragment) fragment).loadCassetteList(mCassetteListApiFragmentListener, mCassetteVersion);
        }
    }

    @OptionsItem(R.id.menuitem_list_to_map)
    void switchToMap() {
        mSwitchFragmentHelper.setMode(SwitchMapFragmentHelper.MODE_MAP);
        if (mMenuItemListToMap != null && mMenuItemMapToList != null) {
            mMenuItemListToMap.setVisible(false);
            mMenuItemMapToList.setVisible(true);
        }
        mIsMapMode = true;
    }

    @OptionsItem(R.id.menuitem_map_to_list)
    void switchToList() {
        mSwitchFragmentHelper.setMode(SwitchMapFragmentHelper.MODE_NORMAL);
        if (mMenuItemListToMap != null && mMenuItemMapToList != null) {
            mMenuItemListToMap.setVisible(true);
            mMenuItemMapToList.setVisible(false);
        }
        mIsMapMode = false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean isMap = mSwitchFragmentHelper.getMode() == SwitchMapFragmentHelper.MODE_MAP;
        mMenuItemListToMap.setVisible(!isMap);
        mMenuItemMapToList.setVisible(isMap);
        return super.onCreateOptionsMenu(menu);
    }

    @OptionsItem({android.R.id.home, R.id.menuitem_navigate_upward})
    void onHomeClicked() {
        finish();
    }

    /**
     * Every way out keeps the selection in preferences: the search screen reloads it on a cancel and
     * the cassette editor reads a single choice from there.
     */
    @Override
    public void finish() {
        SharedPreferencesUtils.saveSelectedSpotEventIdList(this, mSelectedSpotEventIdList);
        if (mIsSingleChoiceMode) {
            SharedPreferencesUtils.saveSelectedName(this, mSelectedName);
            SharedPreferencesUtils.saveSelectedImageUrl(this, mSelectedImageUrl);
        }
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case REQUEST_SPOT_DETAIL:
            case REQUEST_HOTEL_DETAIL:
                onDetailResult(data);
                break;
            case REQUEST_LOGIN:
                // Logged in after an auth error: the registration runs again.
                super.onActivityResult(requestCode, resultCode, data);
                registerSpotEventList();
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void onDetailResult(Intent data) {
        if (data == null) {
            return;
        }
        SpotEventId spot;
        if (data.hasExtra(HotelDetailActivity.INTENT_KEY_ADDED_HOTEL_ID)) {
            spot = new SpotEventId(SpotEventId.SPOT_EVENT_TYPE_HOTEL, data.getStringExtra(HotelDetailActivity.INTENT_KEY_ADDED_HOTEL_ID));
        } else if (data.hasExtra(SpotEventDetailActivity.INTENT_KEY_ADDED_EVENT_ID)) {
            spot = new SpotEventId(SpotEventId.SPOT_EVENT_TYPE_EVENT, data.getStringExtra(SpotEventDetailActivity.INTENT_KEY_ADDED_EVENT_ID));
        } else if (data.hasExtra(SpotEventDetailActivity.INTENT_KEY_ADDED_SPOT_ID)) {
            spot = new SpotEventId(SpotEventId.SPOT_EVENT_TYPE_SPOT, data.getStringExtra(SpotEventDetailActivity.INTENT_KEY_ADDED_SPOT_ID));
        } else {
            return;
        }
        boolean added = data.getBooleanExtra(SpotEventDetailActivity.INTENT_KEY_IS_CASSETTE_ADDED, false);
        if (added != mSelectedSpotEventIdList.contains(spot)) {
            // The detail screen stored the name and image of what it added.
            toggleSelection(spot, SharedPreferencesUtils.getSelectedName(this), SharedPreferencesUtils.getSelectedImageUrl(this));
        }
    }

    // ============================== selection ==============================

    private static int getGenre(int tabId) {
        switch (tabId) {
            case TAB_ID_EVENT:
                return SpotEventId.SPOT_EVENT_TYPE_EVENT;
            case TAB_ID_HOTEL:
                return SpotEventId.SPOT_EVENT_TYPE_HOTEL;
            default:
                return SpotEventId.SPOT_EVENT_TYPE_SPOT;
        }
    }

    private void toggleSelection(SpotEventId spot, String name, String imageUrl) {
        if (mSelectedSpotEventIdList.contains(spot)) {
            mSelectedSpotEventIdList.remove(spot);
            if (mIsSingleChoiceMode) {
                mSelectedName = null;
                mSelectedImageUrl = null;
            }
        } else {
            // A single choice replaces the previous one.
            if (mIsSingleChoiceMode) {
                mSelectedSpotEventIdList.clear();
                mSelectedName = name;
                mSelectedImageUrl = imageUrl;
            }
            mSelectedSpotEventIdList.add(spot);
        }
        changeFooterMessageAndRegisterButton();
    }

    private void changeFooterMessageAndRegisterButton() {
        int count = getSelectedTotalCount();
        mAddSpotButton.setEnabled(count > 0);
        if (!mIsSingleChoiceMode) {
            mAddSpotButton.setText(String.format(getString(R.string.spot_add_button_label), count));
        } else if (count > 0) {
            mAddSpotButton.setText(String.format(getString(R.string.spot_update_button_label), mSelectedName));
        } else {
            mAddSpotButton.setText(R.string.spot_update_button_non_select_label);
        }
    }

    @Override
    public void onSpotEventCheckBoxChanged(int tabId, String id, String name, String code) {
        toggleSelection(new SpotEventId(getGenre(tabId), id), name, code);
    }

    @Override
    public boolean isSpotEventSelected(int tabId, String id) {
        return mSelectedSpotEventIdList.contains(new SpotEventId(getGenre(tabId), id));
    }

    @Override
    public void onHotelCheckBoxChanged(String hotelId, String hotelCode, String hotelName) {
        toggleSelection(new SpotEventId(SpotEventId.SPOT_EVENT_TYPE_HOTEL, hotelId), hotelCode, hotelName);
    }

    @Override
    public boolean isHotelSelected(String hotelId) {
        return mSelectedSpotEventIdList.contains(new SpotEventId(SpotEventId.SPOT_EVENT_TYPE_HOTEL, hotelId));
    }

    @Override
    public int getSelectedTotalCount() {
        return mSelectedSpotEventIdList.size();
    }

    @Override
    public boolean isKeywordSearch() {
        return !TextUtils.isEmpty(mKeyword);
    }

    @Override
    public boolean isSingleChoiceMode() {
        return mIsSingleChoiceMode;
    }

    @Override
    public void onClick(View view) {
        // Disabled at once against a double tap; a failed registration enables it again.
        if (!view.isEnabled()) {
            return;
        }
        view.setEnabled(false);
        if (mIsSingleChoiceMode) {
            setResult(RESULT_OK, getIntent());
            finish();
        } else {
            registerSpotEventList();
        }
    }

    // ============================== details ==============================

    private Intent createDetailIntent(String id, String pictureUrl, boolean isSelected) {
        Intent intent = new Intent(this, SpotEventDetailActivity.class);
        intent.putExtra("pref", mPrefectureCode);
        intent.putExtra("l_area", mLargeAreaCode);
        intent.putExtra("id", id).putExtra("picture", pictureUrl);
        intent.putExtra("is_mode_cassette_add", true);
        intent.putExtra("is_cassette_added", isSelected);
        intent.putExtra("ryotei_id", mRyoteiId);
        intent.putExtra("ryotei_type", mRyoteiType);
        return intent;
    }

    @Override
    public void goSpotDetail(String spotId, String spotCd, String spotName, boolean isSelectCheckbox, int tabId) {
        Intent intent = createDetailIntent(spotId, spotCd, isSelectCheckbox);
        intent.putExtra("key_spot_name", spotName);
        intent.putExtra("detail_type", tabId == TAB_ID_GOURMET ? DetailType.GOURMET
                : tabId == TAB_ID_OTHER ? DetailType.OTHER : DetailType.SPOT);
        startActivityForResult(intent, REQUEST_SPOT_DETAIL);
    }

    @Override
    public void goEventDetail(String eventId, String eventCd, String eventName, boolean isSelectCheckbox) {
        Intent intent = createDetailIntent(eventId, eventCd, isSelectCheckbox);
        intent.putExtra("train_prefecture_code", getIntent().getStringExtra("train_prefecture_code"));
        intent.putExtra("train_station_code", getIntent().getStringExtra("train_station_code"));
        intent.putExtra("key_event_name", eventName);
        intent.putExtra("detail_type", DetailType.EVENT);
        startActivityForResult(intent, REQUEST_SPOT_DETAIL);
    }

    @Override
    public void goHotelDetail(String hotelId, String hotelCode, boolean first) {
        Intent intent = new Intent(this, HotelDetailActivity.class);
        intent.putExtra(HotelDetailActivity.INTENT_KEY_HOTEL_ID, hotelId);
        intent.putExtra(HotelDetailActivity.INTENT_KEY_HOTEL_NAME, hotelCode);
        intent.putExtra(HotelDetailActivity.INTENT_KEY_IS_MODE_CASSETTE_ADD, true);
        intent.putExtra(HotelDetailActivity.INTENT_KEY_IS_CASSETTE_ADDED, first);
        intent.putExtra(HotelDetailActivity.INTENT_KEY_RYOTEI_ID, mRyoteiId);
        intent.putExtra(HotelDetailActivity.INTENT_KEY_RYOTEI_TYPE, mRyoteiType);
        startActivityForResult(intent, REQUEST_HOTEL_DETAIL);
    }

    // ============================== queries ==============================

    private static String getExLargeGenre(int tabId) {
        switch (tabId) {
            case TAB_ID_GOURMET:
                return SpotEventListClient.EX_LARGE_GENRE_GOURMET;
            case TAB_ID_OTHER:
                return SpotEventListClient.EX_LARGE_GENRE_OTHER;
            case TAB_ID_EVENT:
                return SpotEventListClient.EX_LARGE_GENRE_EVENT;
            default:
                return SpotEventListClient.EX_LARGE_GENRE_SPOT;
        }
    }

    private static int getTabId(String exLargeGenre) {
        if (exLargeGenre == null) {
            return TAB_ID_EVENT;
        } else if (exLargeGenre.equals(SpotEventListClient.EX_LARGE_GENRE_GOURMET)) {
            return TAB_ID_GOURMET;
        } else if (exLargeGenre.equals(SpotEventListClient.EX_LARGE_GENRE_OTHER)) {
            return TAB_ID_OTHER;
        }
        return TAB_ID_SPOT;
    }

    @Override
    public void onSpotEventListQuery(RSpotEventListSelectFragment fragment, int tabId, int page) {
        searchSpotEventList(fragment, getExLargeGenre(tabId), page);
    }

    @Override
    public void onHotelListQuery(SpotEventListFragmentInterface fragment, int displayFrom) {
        searchHotelList(fragment, displayFrom);
    }

    private void search(SpotEventListFragmentInterface fragment, int tabId, int start) {
        if (tabId == TAB_ID_HOTEL) {
            searchHotelList(fragment, start);
        } else {
            searchSpotEventList(fragment, getExLargeGenre(tabId), start);
        }
    }

    @Override
    public void onTabSelected(RSpotEventListSelectMapFragment fragment) {
        int tabId = fragment.getTabId();
        QueryInfo queryInfo;
        synchronized (this) {
            queryInfo = mQueryInfoMap.get(tabId);
        }
        // A tab already loaded is shown from its stored version.
        if (queryInfo != null && queryInfo.count > 0 && queryInfo.version != null) {
            fragment.onResetQuery(queryInfo.version);
            fragment.onResultQuery(queryInfo.version, queryInfo.count, queryInfo.total);
        } else {
            search(fragment, tabId, 1);
        }
    }

    @Override
    public void onLocationChanged(RSpotEventListSelectMapFragment fragment, Location location, boolean forceZoom) {
        // A keyword search stays fixed when the map moves.
        if (isKeywordSearch() || location == null) {
            return;
        }
        deleteAllVersions();
        mIsQueryFromLocation = true;
        mIsQueryFromMyLocation = forceZoom;
        JapaneseGeoPoint point = GeoPointUtils.toJapaneseGeoPoint(new LatLng(location.getLatitude(), location.getLongitude()));
        mLargeAreaCode = null;
        mLocationX = String.valueOf(point.getLongitude());
        mLocationY = String.valueOf(point.getLatitude());
        search(fragment, fragment.getTabId(), 1);
    }

    @Override
    public boolean isQueryFromLocation() {
        return mIsQueryFromLocation;
    }

    /**
     * Marks the tab as querying and records the fragment to report to. Returns false when a query of
     * the tab is already running; that one then reports to this fragment.
     */
    private boolean beginQuery(int tabId, SpotEventListFragmentInterface fragment) {
        synchronized (mQueryListenerMap) {
            boolean querying = mQueryListenerMap.containsKey(tabId);
            mQueryListenerMap.put(tabId, fragment);
            return !querying;
        }
    }

    /**
     * Returns the version to store page start under, a new one for a first page.
     */
    private String startVersion(int tabId, int start, boolean[] newVersion) {
        QueryInfo queryInfo;
        synchronized (this) {
            queryInfo = mQueryInfoMap.get(tabId);
        }
        if (start <= 1 || queryInfo == null) {
            if (queryInfo != null) {
                deleteOldData(queryInfo.version);
            }
            newVersion[0] = true;
            return Long.toHexString(new Date().getTime());
        }
        return queryInfo.version;
    }

    private void putArea(Map<String, String> params) {
        if (mLargeAreaCode != null) {
            params.put("l_area", mLargeAreaCode);
        } else if (mLocationX != null && mLocationY != null) {
            params.put("x", mLocationX);
            params.put("y", mLocationY);
        }
    }

    private void reportResult(int tabId, String version, boolean newVersion, int displayFrom, int displayPerPage, int total) {
        QueryInfo queryInfo;
        synchronized (this) {
            queryInfo = mQueryInfoMap.get(tabId);
            if (queryInfo == null) {
                queryInfo = new QueryInfo();
            }
            queryInfo.version = version;
            // The index of the last item loaded so far.
            queryInfo.count = displayFrom + displayPerPage - 1;
            queryInfo.total = total;
            mQueryInfoMap.put(tabId, queryInfo);
        }
        synchronized (mQueryListenerMap) {
            SpotEventListFragmentInterface fragment = mQueryListenerMap.get(tabId);
            if (newVersion) {
                onResetQuery(fragment, version);
            }
            onResultQuery(fragment, version, queryInfo.count, queryInfo.total);
        }
    }

    private void endQuery(int tabId, RetrofitError error) {
        synchronized (mQueryListenerMap) {
            SpotEventListFragmentInterface fragment = mQueryListenerMap.remove(tabId);
            if (error != null) {
                onFailedQuery(fragment, error);
            }
            onFinishQuery(fragment);
        }
    }

    @Background
    void searchSpotEventList(SpotEventListFragmentInterface fragment, String exLargeGenre, int startFrom) {
        int tabId = getTabId(exLargeGenre);
        if (!beginQuery(tabId, fragment)) {
            return;
        }
        RetrofitError error = null;
        try {
            boolean[] newVersion = new boolean[1];
            String version = startVersion(tabId, startFrom, newVersion);
            if (!ApplicationUtils.isNetworkAvailable(getApplicationContext())) {
                onFailedQuery(fragment, null);
                return;
            }
            onStartQuery(fragment, version);

            Map<String, String> params = new LinkedHashMap<>();
            if (mKeyword != null) {
                params.put("h_name", mKeyword);
            }
            putArea(params);
            if (exLargeGenre != null) {
                params.put("odk_type", "1");
                params.put("ex_lrg_genre", exLargeGenre);
                params.put("order", "1");
            } else {
                params.put("odk_type", "2");
                params.put("order", "2");
            }
            params.put("start", String.valueOf(startFrom));
            params.put("pict_size", "5");
            params.put("count", "20");

            Sightseeings results = new SpotEventListClient(this).search(params);
            if (results == null) {
                return;
            }
            if (results.kankou != null) {
                List<ContentValues> valuesList = new ArrayList<>();
                for (Sightseeings.Kankou kankou : results.kankou) {
                    kankou.setXLargeGenreCode();
                    valuesList.add(RyoteiContract.Sightseeings.Kankou.createContentValues(kankou));
                }
                new SightseeingDao(this, version).insert(valuesList);
            }
            reportResult(tabId, version, newVersion[0], results.displayFrom, results.displayPerPage, results.numberOfResults);
        } catch (RetrofitError e) {
            error = e;
        } finally {
            endQuery(tabId, error);
        }
    }

    @Background
    void searchHotelList(SpotEventListFragmentInterface fragment, int startFrom) {
        if (!beginQuery(TAB_ID_HOTEL, fragment)) {
            return;
        }
        RetrofitError error = null;
        try {
            boolean[] newVersion = new boolean[1];
            String version = startVersion(TAB_ID_HOTEL, startFrom, newVersion);
            if (!ApplicationUtils.isNetworkAvailable(getApplicationContext())) {
                onFailedQuery(fragment, null);
                return;
            }
            onStartQuery(fragment, version);

            Map<String, String> params = new LinkedHashMap<>();
            params.put(HotelSearchClient.KEY_XML_PTN, HotelSearchClient.XML_PTN);
            putArea(params);
            params.put(HotelSearchClient.KEY_PICT_SIZE, HotelSearchClient.PICT_SIZE);
            params.put(HotelSearchClient.KEY_START, String.valueOf(startFrom));
            params.put(HotelSearchClient.KEY_COUNT, "20");

            HotelSearch results = new HotelSearchClient(this).search(params);
            if (results == null) {
                return;
            }
            if (results.hotel != null) {
                List<ContentValues> valuesList = new ArrayList<>();
                for (HotelSearch.Hotel hotel : results.hotel) {
                    valuesList.add(RyoteiContract.HotelSearch.Hotel.createContentValues(hotel));
                }
                new HotelSearchDao(this, version).bulkInsert(valuesList);
            }
            reportResult(TAB_ID_HOTEL, version, newVersion[0], results.displayFrom, results.displayPerPage, results.numberOfResults);
        } catch (RetrofitError e) {
            error = e;
        } finally {
            endQuery(TAB_ID_HOTEL, error);
        }
    }

    @Background
    void deleteOldData(String version) {
        new SightseeingDao(this, version).delete();
        new HotelSearchDao(this, version).delete();
    }

    @Background
    void deleteAllVersions() {
        HashMap<Integer, QueryInfo> map;
        synchronized (this) {
            map = mQueryInfoMap;
            mQueryInfoMap = new HashMap<>();
        }
        if (map != null) {
            for (QueryInfo queryInfo : map.values()) {
                deleteOldData(queryInfo.version);
            }
        }
    }

    @UiThread
    void onResetQuery(SpotEventListFragmentInterface fragment, String version) {
        updateTitle();
        if (fragment != null) {
            fragment.onResetQuery(version);
        }
    }

    @UiThread
    void onStartQuery(SpotEventListFragmentInterface fragment, String version) {
        if (fragment != null) {
            fragment.onStartQuery(version);
        }
    }

    @UiThread
    void onResultQuery(SpotEventListFragmentInterface fragment, String version, int count, int total) {
        if (fragment != null) {
            fragment.onResultQuery(version, count, total);
        }
    }

    @UiThread
    void onFinishQuery(SpotEventListFragmentInterface fragment) {
        setProgressVisibility(false);
        if (fragment != null) {
            fragment.onFinishQuery();
        }
    }

    @UiThread
    void onFailedQuery(SpotEventListFragmentInterface fragment, RetrofitError e) {
        if (fragment != null) {
            fragment.onFailedQuery(e);
        }
    }

    void updateTitle() {
        if (isKeywordSearch()) {
            setTitle(mKeyword);
        } else if (mIsQueryFromMyLocation) {
            setTitle("現在地付近");
        } else if (mIsQueryFromLocation) {
            setTitle("指定地付近");
        } else {
            setTitle(mBaseTitle);
        }
    }

    // ============================== registration ==============================

    @Background
    void registerSpotEventList() {
        if (!ApplicationUtils.isNetworkAvailable(getApplicationContext())) {
            onNetworkNotAvailable();
            return;
        }
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(TAG_VISIT_ORDER);
        if (fragment instanceof RVisitOrderFragment) {
            ((RVisitOrderFragment) fragment).insertSpotEventList(this, 0, mRyoteiId, mVisitDate, mSelectedSpotEventIdList);
        }
    }

    @UiThread
    void onNetworkNotAvailable() {
        mAddSpotButton.setEnabled(true);
        RSimpleErrorDialogFragment.newInstanceForNetworkNotAvailable()
                .show(getSupportFragmentManager(), DIALOG_TAG_NETWORK_NOT_AVAILABLE);
    }

    @Override
    public void onStartCassetteRegister() {
        setProgressVisibility(true);
    }

    @Override
    public void onUpdateDBCassetteRegister(int cassetteCount, int contentsCount) {
    }

    @Override
    public void onFinishCassetteRegister() {
        setProgressVisibility(false);
    }

    @Override
    public void onSuccessCassetteRegister(int type, String ryoteiId, RyoteiCassetteRegister result) {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onInvalidAuthCassetteRegister(int type) {
        mAddSpotButton.setEnabled(true);
        goLogin();
    }

    @Override
    public void onFailedCassetteRegister(int type, RyoteiCassetteRegister result) {
        mAddSpotButton.setEnabled(true);
        if (result != null) {
            RSimpleErrorDialogFragment.newInstance(result, R.string.default_post_error_message)
                    .show(getSupportFragmentManager(), DIALOG_TAG_INPUT_ERROR);
        }
    }

    @Override
    public void setProgressVisibility(boolean isVisible) {
        setSupportProgressBarIndeterminateVisibility(isVisible);
    }

    @Override
    public SwitchMapFragmentHelper getSwitchMapFragmentHelper() {
        return mSwitchFragmentHelper;
    }

    @Override
    public SwitchFragmentHelper getSwitchFragmentHelper() {
        return mSwitchFragmentHelper;
    }

    public static String getSightseeingLabel(int tabId) {
        switch (tabId) {
            case TAB_ID_EVENT:
                return "イベント";
            case TAB_ID_HOTEL:
                return "宿";
            default:
                return "観光スポット";
        }
    }
}
