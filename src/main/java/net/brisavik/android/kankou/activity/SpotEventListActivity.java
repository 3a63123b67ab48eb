/*
 * Hosts a tabbed screen that lists spots, gourmet, travel reports, events and other listings,
 * either as a list or on a map. On a fresh start, initAfterViews reads the search area, keyword,
 * genre and event date from a recognized web URI or from intent extras. It then builds five list
 * tabs plus a map through SwitchMapFragmentHelper and picks the first tab and the view mode.
 * Fragments ask for pages through onSpotEventListQuery, onTabSelected or onLocationChanged, and
 * these lead to searchSpotEventList on a background thread. That method stores rows in a
 * SightseeingDao under a versioned key, records per-tab paging in mQueryInfoMap and reports back
 * to the fragment on the UI thread. Two cursor loaders keep sets of bookmarked spot and event IDs
 * that drive favourite state, while travel-report favourites go through a headless fragment found
 * by tag.
 */
package net.brisavik.android.kankou.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jp.co.velravik.rs1.androidlib.ApplicationUtils;
import jp.co.velravik.rs1.androidlib.jws.JwsTask;

import net.brisavik.android.kankou.R;
import net.brisavik.android.kankou.adapter.RRepoListAdapter;
import net.brisavik.android.kankou.adapter.SpotEventListAdapter;
import net.brisavik.android.kankou.analytics.AnalyticsUtils;
import net.brisavik.android.kankou.analytics.SiteCatalyst;
import net.brisavik.android.kankou.analytics.SiteCatalystPage;
import net.brisavik.android.kankou.api.JalanRestClient;
import net.brisavik.android.kankou.api.SpotEventListClient;
import net.brisavik.android.kankou.dao.EmptyCursorLoader;
import net.brisavik.android.kankou.dao.EventBookmarkDao;
import net.brisavik.android.kankou.dao.PreferenceDao;
import net.brisavik.android.kankou.dao.ReviewsDao;
import net.brisavik.android.kankou.dao.SightseeingDao;
import net.brisavik.android.kankou.dao.SpotBookmarkDao;
import net.brisavik.android.kankou.fragment.RFavoriteRepoFragment;
import net.brisavik.android.kankou.fragment.RFavoriteRepoFragment_;
import net.brisavik.android.kankou.fragment.RMyFavoriteRepoListApiFragment_;
import net.brisavik.android.kankou.fragment.RPlanListFragment;
import net.brisavik.android.kankou.fragment.RPlanRepoListApiFragment;
import net.brisavik.android.kankou.fragment.RPlanRepoListApiFragment_;
import net.brisavik.android.kankou.fragment.RRepoListFragment;
import net.brisavik.android.kankou.fragment.RRepoListFragment_;
import net.brisavik.android.kankou.fragment.RSimpleErrorDialogFragment;
import net.brisavik.android.kankou.fragment.SpotEventListFragment;
import net.brisavik.android.kankou.fragment.SpotEventListFragmentInterface;
import net.brisavik.android.kankou.fragment.SpotEventListFragment_;
import net.brisavik.android.kankou.fragment.SpotEventMapFragment;
import net.brisavik.android.kankou.fragment.SpotEventMapFragment_;
import net.brisavik.android.kankou.maps.GeoPointUtils;
import net.brisavik.android.kankou.maps.JapaneseGeoPoint;
import net.brisavik.android.kankou.model.EventDetail;
import net.brisavik.android.kankou.model.QueryInfo;
import net.brisavik.android.kankou.model.SpotDetail;
import net.brisavik.android.kankou.provider.RyoteiContract;
import net.brisavik.android.kankou.rest.DetailType;
import net.brisavik.android.kankou.rest.RyoteiSearch;
import net.brisavik.android.kankou.rest.Sightseeings;
import net.brisavik.android.kankou.ui.SlidingTabStrip;
import net.brisavik.android.kankou.ui.dialog.DatePickerDialogFragment;
import net.brisavik.android.kankou.util.AlertDialogUtils;
import net.brisavik.android.kankou.util.BookmarkUtil;
import net.brisavik.android.kankou.util.IntentUtils;
import net.brisavik.android.kankou.util.SwitchFragmentHelper;
import net.brisavik.android.kankou.util.SwitchFragmentListener;
import net.brisavik.android.kankou.util.SwitchMapFragmentHelper;
import net.brisavik.android.kankou.ws.EventDetailJwsHandler;
import net.brisavik.android.kankou.ws.JwsTaskWrapper;
import net.brisavik.android.kankou.ws.SpotDetailJwsHandler;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.OptionsMenu;
import org.androidannotations.annotations.OptionsMenuItem;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import calvizo.core.util.ToastUtil;

import retrofit.RetrofitError;

@EActivity(R.layout.activity_spot_event_list)
@OptionsMenu(R.menu.activity_spot_event_list)
public class SpotEventListActivity extends AbstractBaseActivity implements ProgressBarIndeterminateInterface,
        SpotEventMapFragment.SpotEventMapFragmentListener, SpotEventListFragment.SpotEventListFragmentListener,
        SpotEventListFragment.SpotEventSelectedListener, SpotEventListAdapter.SpotEventFavoriteListener,
        RRepoListAdapter.RepoFavoriteListener, RPlanListFragment.RPlanRepoListFragmentListener,
        RPlanRepoListApiFragment.RPlanRepoListApiFragmentListener, RFavoriteRepoFragment.RFavoriteRepoFragmentListener,
        SwitchFragmentHelper.SwitchControllerFragmentListener, SwitchFragmentHelper.OnTabSelectedListener,
        LoaderManager.LoaderCallbacks<Cursor>, DatePickerDialogFragment.DatePickerDialogFragmentListener {

    private static final String TAG = "SpotEventListActivity";
    /**
     * Tab IDs double as keys of mQueryInfoMap and mQueryListenerMap and as the values passed to
     * setTabId and setInitialTab, so every switch on a tab uses these same numbers.
     */
    public static final int TAB_ID_SPOT = 0;
    public static final int TAB_ID_GOURMET = 1;
    public static final int TAB_ID_REPO = 2;
    public static final int TAB_ID_EVENT = 3;
    public static final int TAB_ID_OTHER = 4;
    /**
     * Fragment tags let the activity find the fragment shown for the selected tab through the
     * support fragment manager.
     */
    private static final String TAG_SPOT_LIST = "tag_spot_list";
    private static final String TAG_GOURMET_LIST = "tag_gourmet_list";
    private static final String TAG_REPO_LIST = "tag_repo_list";
    private static final String TAG_EVENT_LIST = "tag_event_list";
    private static final String TAG_OTHER_LIST = "tag_other_list";
    private static final String TAG_MAP = "tag_map";
    /**
     * Keys read from the launching intent's extras; x, y and keyword are also read from the query
     * of an incoming URI.
     */
    public static final String KEY_TITLE = "title";
    public static final String KEY_X = "x";
    public static final String KEY_Y = "y";
    public static final String KEY_KEYWORD = "keyword";
    public static final String KEY_GENRE = "genre";
    /**
     * Genre names from the genre extra or URI handling, compared ignoring case in initAfterViews
     * to choose the first tab.
     */
    public static final String GENRE_SPOT = "see";
    public static final String GENRE_GOURMET = "eat";
    public static final String GENRE_EVENT = "event";
    public static final String GENRE_OTHER = "other";
    public static final String KEY_EVENTDATE = "eventdate";
    public static final String KEY_SEARCH_FROM_MY_LOCATION = "search_from_my_location";
    public static final String KEY_VIEW = "key_view";
    public static final String VIEW_LIST = "list";
    public static final String VIEW_MAP = "map";
    private static final String KEY_VERSION = "version";

    /**
     * Extra-large genre codes sent as ex_lrg_genre; searchSpotEventList maps them back to a tab
     * ID, so a new code has to be handled in both directions.
     */
    public static final String EX_LARGE_GENRE_CODE_SPOT = "01";
    public static final String EX_LARGE_GENRE_CODE_GOURMET = "02";
    public static final String EX_LARGE_GENRE_CODE_OTHER = "04";

    /**
     * Loader IDs for the bookmark cursors; onLoadFinished switches on them to fill the matching ID
     * set.
     */
    private static final int LOADER_FAVORITE_SPOT = 1;
    private static final int LOADER_FAVORITE_EVENT = 2;

    /**
     * Dialog ID handled by onCreateDialog, where any other ID throws IllegalArgumentException.
     */
    private static final int DLG_ERROR_BOOKMARK_LIMIT_OVER = 3;

    /**
     * IDs whose detail fetch for a new bookmark is in flight, so a repeated tap while waiting
     * starts no second request; each set is guarded by locking on itself.
     */
    private final Set<String> mQueringFavoriteSpotDetail = new HashSet<>();
    private final Set<String> mQueringFavoriteEventDetail = new HashSet<>();
    /**
     * Created in initAfterViews with a timestamp key, handed to the detail handlers, and its data
     * deleted in onDestroy.
     */
    private ReviewsDao mReviewsDao;

    /**
     * Tabs with a search in flight, mapped to the fragment that should receive the results. A
     * key's presence is what nowQuerying tests, and a later caller replaces the fragment so the
     * newest one gets the outcome. All access locks on the map itself.
     */
    final HashMap<Integer, SpotEventListFragmentInterface> mQueryListenerMap = new HashMap<>();

    /**
     * Current search conditions, kept across recreation; the large area code and the
     * mLocationX/mLocationY pair are used one or the other, and the area code wins when both are
     * set.
     */
    @InstanceState String mPrefectureCode;
    @InstanceState String mLargeAreaCode;
    @InstanceState String mKeyword;
    @InstanceState String mLocationX;
    @InstanceState String mLocationY;
    @InstanceState Calendar mEventCalendar;

    /**
     * Shows either the placeholder text or the chosen date as year/month/day with weekday;
     * mEventdate holds the same date as yyyyMMdd, or null when no date filter applies.
     */
    @ViewById(R.id.eventdate) TextView mTextEventDate;
    @InstanceState String mEventdate = null;

    /**
     * Travel-report favourite change that hit an auth failure, replayed in onActivityResult after
     * a login and then cleared.
     */
    @InstanceState String mRyoteiId;
    @InstanceState boolean mIsFavorited;
    @InstanceState boolean mIsMapMode;

    /**
     * Owns the tabs, their fragments and the list/map mode; built anew in each initAfterViews.
     */
    SwitchMapFragmentHelper mSwitchFragmentHelper;

    /**
     * Injected from the options menu, so they are null until the menu exists; the code that uses
     * them checks for that.
     */
    @OptionsMenuItem(R.id.menuitem_list_to_map) MenuItem mMenuItemListToMap;
    @OptionsMenuItem(R.id.menuitem_map_to_list) MenuItem mMenuItemMapToList;

    @ViewById(R.id.tabstrip) SlidingTabStrip mTabStrip;

    /**
     * Title used when the search is neither by keyword nor by location.
     */
    @InstanceState String mBaseTitle;
    /**
     * Set when a map location change starts a search; updateTitle reads them to pick a
     * location-based title.
     */
    @InstanceState boolean mIsQueryFromLocation = false;
    @InstanceState boolean mIsQueryFromMyLocation = false;

    /**
     * True only when the activity starts without saved state; initAfterViews reads the launch data
     * and applies the view mode only in that case.
     */
    private boolean mInitialStart;

    /**
     * Latest bookmark cursors from the loaders and the ID sets built from their first column. The
     * sets stay null until the first load, and their reads and writes lock on the activity.
     */
    private Cursor mFavoriteSpotCursor;
    private Set<String> mFavoriteSpotInfo;
    private Cursor mFavoriteEventCursor;
    private Set<String> mFavoriteEventInfo;

    /**
     * Set once the favourite travel-report list has been delivered through
     * onUpdateFavoriteRepoList.
     */
    private boolean mIsAcquiredFavoriteInfo = false;
    /**
     * True from the start of a travel-report favourite change until any of its callbacks arrives.
     */
    private boolean mStartFavoriteUpdate = false;

    /**
     * Returned to the plan-report fragments through isRequery; set true each time the report tab
     * is selected.
     */
    private boolean mIsRequery = true;

    /**
     * Per-tab paging state: the version key of stored rows, the number shown so far and the total.
     * It is saved across recreation and locked on the activity because background searches update
     * it.
     */
    @InstanceState HashMap<Integer, QueryInfo> mQueryInfoMap = new HashMap<>();

    private static final String DIALOG_TAG_RYOTEI_FAVORITE_ERROR = "dialog_tag_ryotei_favorite_error";

    /**
     * Date picker trigger, visible only while the event tab is active.
     */
    @ViewById(R.id.date_sorter) View mDateSorter;
    /**
     * Event-tab fragment, used to rerun the event search when the date is set or cleared;
     * onSpotEventListQuery nulls it for other tabs.
     */
    SpotEventListFragmentInterface mEventFragment;
    private FirebaseAnalytics mAppMeasurement;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mInitialStart = savedInstanceState == null;
        mAppMeasurement = FirebaseAnalytics.getInstance(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The page view goes to both analytics trackers on every resume, not only on the first
        // start.
        new SiteCatalyst(getApplicationContext(), SiteCatalystPage.SPOT_EVENT_LIST).trackState();
        AnalyticsUtils.trackViewContent(mAppMeasurement, SiteCatalystPage.SPOT_EVENT_LIST);
    }

    @AfterViews
    void initAfterViews() {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        // The key comes from the current time, so each activity instance gets its own review
        // storage.
        mReviewsDao = new ReviewsDao(getApplicationContext(), createPersistentKey());

        final LoaderManager loaderManager = getSupportLoaderManager();
        // Both bookmark loaders start before the tabs are built, so the favourite ID sets can fill
        // while the first search runs.
        loaderManager.initLoader(LOADER_FAVORITE_SPOT, null, this);
        loaderManager.initLoader(LOADER_FAVORITE_EVENT, null, this);

        // Defaults for a restored start: the saved mode, the spot tab and no my-location search;
        // selectedTabId is still passed to setInitialTab below.
        boolean isMapMode = mIsMapMode;
        int selectedTabId = TAB_ID_SPOT;
        boolean search_from_my_location = false;

        if (mInitialStart) {
            String prefectureCode = null;
            String largeAreaCode = null;
            String x = null;
            String y = null;
            String genre = null;
            String keyword = null;
            String eventdate = null;

            Intent intent = getIntent();
            // Launch data comes from the URI when one is present and from extras otherwise; the
            // values land in locals first and are copied into fields only after the genre and date
            // are settled.
            mBaseTitle = intent.getStringExtra(KEY_TITLE);

            Uri uri = intent.getData();
            if (uri != null) {
                x = uri.getQueryParameter(KEY_X);
                y = uri.getQueryParameter(KEY_Y);
                keyword = uri.getQueryParameter(KEY_KEYWORD);

                // Four URI paths are recognized, each with its own parameter names for the area
                // code and event date; any other path finishes the activity without showing
                // anything.
                if ("/ou/oup1300/ouw1301.do".equalsIgnoreCase(uri.getPath())) {
                    // The first flag equal to "1" wins, in the order see, eat, other; with no flag
                    // set, the spot genre is used.
                    if ("1".equals(uri.getQueryParameter("genreSeeFlg"))) {
                        genre = GENRE_SPOT;
                    } else if ("1".equals(uri.getQueryParameter("genreEatFlg"))) {
                        genre = GENRE_GOURMET;
                    } else if ("1".equals(uri.getQueryParameter("genreOtherFlg"))) {
                        genre = GENRE_OTHER;
                    } else {
                        genre = GENRE_SPOT;
                    }
                    largeAreaCode = uri.getQueryParameter("lrgCd");
                } else if("/ou/oup1400/ouw1401.do".equalsIgnoreCase(uri.getPath())) {
                    genre = GENRE_EVENT;

                    largeAreaCode = uri.getQueryParameter("lrgCd");

                    String year = uri.getQueryParameter("eventYear");
                    String month = uri.getQueryParameter("eventMonth");
                    String date = uri.getQueryParameter("eventDay");
                    // All three date parts are required, and month and day may be unpadded: month
                    // 3 and day 7 are parsed by yyyy/M/d and come out as 03 and 07 in the yyyyMMdd
                    // string. A parse failure drops the date filter instead of failing the launch.
                    if (year == null || month == null || date == null) {
                        eventdate = null;
                    } else {
                        try {
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/M/d");
                            Date d = sdf.parse(year + "/" + month + "/" + date);
                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
                            eventdate = simpleDateFormat.format(d);
                        } catch (ParseException e) {
                            eventdate = null;
                        }
                    }
                } else if("/om/omp1300/omw1301Action.do".equalsIgnoreCase(uri.getPath())) {
                    genre = GENRE_SPOT;
                    largeAreaCode = uri.getQueryParameter("lgc");
                } else if("/om/omp1400/omw1401Action.do".equalsIgnoreCase(uri.getPath())) {
                    genre = GENRE_EVENT;

                    largeAreaCode = uri.getQueryParameter("lgc");

                    String year = uri.getQueryParameter("eyr");
                    String month = uri.getQueryParameter("emo");
                    String date = uri.getQueryParameter("edy");
                    // A non-empty dflg value also drops the date, even when year, month and day
                    // are all present.
                    String daysFlg = uri.getQueryParameter("dflg");

                    if (year == null || month == null || date == null || !TextUtils.isEmpty(daysFlg)) {
                        eventdate = null;
                    } else {
                        try {
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/M/d");
                            Date d = sdf.parse(year + "/" + month + "/" + date);
                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
                            eventdate = simpleDateFormat.format(d);
                        } catch (ParseException e) {
                            eventdate = null;
                        }
                    }
                } else {
                    finish();
                    return;
                }
            } else {
                // Intent launch: area codes and integer coordinates come through IntentUtils, the
                // rest from plain extras.
                prefectureCode = IntentUtils.getPrefectureCode(intent);
                largeAreaCode = IntentUtils.getLargeAreaCode(intent);

                eventdate = intent.getStringExtra(KEY_EVENTDATE);
                genre = intent.getStringExtra(KEY_GENRE);
                keyword = intent.getStringExtra(KEY_KEYWORD);

                int latitude = IntentUtils.getLatitude(intent);
                int longitude = IntentUtils.getLongitude(intent);
                // Integer coordinates are used only when both are non-zero, converted through
                // JapaneseGeoPoint to a longitude string (x) and a latitude string (y); otherwise
                // the x and y extras are taken as given.
                if (latitude != 0 && longitude != 0) {
                    JapaneseGeoPoint point = new JapaneseGeoPoint(latitude, longitude);
                    x = String.valueOf(point.getLongitude());
                    y = String.valueOf(point.getLatitude());
                } else {
                    x = intent.getStringExtra(KEY_X);
                    y = intent.getStringExtra(KEY_Y);
                }

                search_from_my_location = intent.getBooleanExtra(KEY_SEARCH_FROM_MY_LOCATION, false);
            }

            // An explicit genre chooses the tab; without a match, the saved genre preference
            // decides.
            if (GENRE_SPOT.equalsIgnoreCase(genre)) {
                selectedTabId = TAB_ID_SPOT;
            } else if (GENRE_GOURMET.equalsIgnoreCase(genre)) {
                selectedTabId = TAB_ID_GOURMET;
            } else if (GENRE_OTHER.equalsIgnoreCase(genre)) {
                selectedTabId = TAB_ID_OTHER;
            } else if (GENRE_EVENT.equalsIgnoreCase(genre)) {
                selectedTabId = TAB_ID_EVENT;
            } else {
                // Preference fallback: a missing preference opens the event tab, and an
                // unrecognized code opens the spot tab.
                String genreCode = PreferenceDao.getGenre(this);
                if (EX_LARGE_GENRE_CODE_SPOT.equals(genreCode)) {
                    selectedTabId = TAB_ID_SPOT;
                } else if (EX_LARGE_GENRE_CODE_GOURMET.equals(genreCode)) {
                    selectedTabId = TAB_ID_GOURMET;
                } else if (EX_LARGE_GENRE_CODE_OTHER.equals(genreCode)) {
                    selectedTabId = TAB_ID_OTHER;
                } else if (genreCode == null) {
                    // ジャンルが保存されていない場合は「イベント」に
                    selectedTabId = TAB_ID_EVENT;
                } else {
                    selectedTabId = TAB_ID_SPOT;
                }
            }

            // 初期化
            mTextEventDate.setText("日付未定");
            // The calendar starts at the current time, so the picker opens on today when no date
            // was passed; a parsable eventdate moves it and replaces the placeholder text.
            mEventCalendar = Calendar.getInstance();
            if (eventdate != null) {
                try {
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
                    mEventCalendar.setTime(simpleDateFormat.parse(eventdate));
                    Date d = mEventCalendar.getTime();
                    mTextEventDate.setText(new SimpleDateFormat("yyyy/M/d (EEE)").format(d));
                } catch (ParseException e) {
                }
            }

            // An area code clears any coordinates, and otherwise a complete x/y pair clears the
            // area code. With neither, the area and location fields keep their previous values.
            mPrefectureCode = prefectureCode;
            if (largeAreaCode != null) {
                mLargeAreaCode = largeAreaCode;
                mLocationX = null;
                mLocationY = null;
            } else if (x != null && y != null) {
                mLargeAreaCode = null;
                mLocationX = x;
                mLocationY = y;
            }
            // An empty keyword leaves mKeyword unchanged, so isKeywordSearch stays false.
            if (!TextUtils.isEmpty(keyword)) {
                mKeyword = keyword;
            }
            mEventdate = eventdate;

            // Only VIEW_MAP, ignoring case, starts in map mode; a missing or other value starts in
            // the list.
            final String view = intent.getStringExtra(KEY_VIEW);
            isMapMode = VIEW_MAP.equalsIgnoreCase(view);
        }

        // The activity listens for list tab selection so that the report tab can hide the date
        // picker and request a requery.
        mSwitchFragmentHelper = new SwitchMapFragmentHelper(this);
        mSwitchFragmentHelper.setOnListTabSelectedListener(this);

        // ================================ スポット ================================
        Bundle args;
        SwitchFragmentHelper.FragmentHelper fh;

        // Each list tab gets its genre code, its tab ID and the current area code as arguments.
        args = new Bundle();
        args.putString("ex_lrg_genre", EX_LARGE_GENRE_CODE_SPOT);
        args.putInt("key_tab_id", TAB_ID_SPOT);
        args.putString("key_large_area_code", mLargeAreaCode);
        fh = mSwitchFragmentHelper.newFragmentHelper()
                .setTabId(TAB_ID_SPOT)
                .setText(R.string.spot_event_tab_spot)
                .setArgs(args)
                .setTabListener(
                        new SwitchFragmentListener<>(this, R.id.fragment_container, TAG_SPOT_LIST, SpotEventListFragment_.class)
                );
        mSwitchFragmentHelper.addTab(fh);

        // ================================ グルメ ================================
        args = new Bundle();
        args.putString("ex_lrg_genre", EX_LARGE_GENRE_CODE_GOURMET);
        args.putInt("key_tab_id", TAB_ID_GOURMET);
        args.putString("key_large_area_code", mLargeAreaCode);
        fh = mSwitchFragmentHelper.newFragmentHelper()
                .setTabId(TAB_ID_GOURMET)
                .setText(R.string.spot_event_tab_gourmet)
                .setArgs(args)
                .setTabListener(
                        new SwitchFragmentListener<>(this, R.id.fragment_container, TAG_GOURMET_LIST, SpotEventListFragment_.class));
        mSwitchFragmentHelper.addTab(fh);

        // ================================ 旅レポ ================================
        args = new Bundle();
        // The report tab gets different arguments: flags for favourite display, area parameters,
        // header and nick name, plus the keyword, and no genre code or tab ID.
        args.putBoolean("key_show_favorite_repo", true);
        args.putBoolean("key_use_area_params", true);
        args.putBoolean("key_is_show_header", true);
        args.putBoolean("key_show_nick_name", true);
        args.putString("key_large_area_code", mLargeAreaCode);
        args.putString("key_keyword", mKeyword);
        fh = mSwitchFragmentHelper.newFragmentHelper()
                .setTabId(TAB_ID_REPO)
                .setText(R.string.spot_event_tab_repo)
                .setArgs(args)
                .setTabListener(
                        new SwitchFragmentListener<>(this, R.id.fragment_container, TAG_REPO_LIST, RRepoListFragment_.class));
        mSwitchFragmentHelper.addTab(fh);

        // ================================ イベント ================================
        args = new Bundle();
        args.putString("ex_lrg_genre", SpotEventListClient.EX_LARGE_GENRE_EVENT);
        args.putInt("key_tab_id", TAB_ID_EVENT);
        args.putString("key_large_area_code", mLargeAreaCode);
        fh = mSwitchFragmentHelper.newFragmentHelper()
                .setTabId(TAB_ID_EVENT)
                .setText(R.string.spot_event_tab_event)
                .setArgs(args)
                .setTabListener(
                        new SwitchFragmentListener<>(this, R.id.fragment_container, TAG_EVENT_LIST, SpotEventListFragment_.class));
        mSwitchFragmentHelper.addTab(fh);

        // ================================ その他 ================================
        args = new Bundle();
        args.putString("ex_lrg_genre", EX_LARGE_GENRE_CODE_OTHER);
        args.putInt("key_tab_id", TAB_ID_OTHER);
        args.putString("key_large_area_code", mLargeAreaCode);
        fh = mSwitchFragmentHelper.newFragmentHelper()
                .setTabId(TAB_ID_OTHER)
                .setText(R.string.spot_event_tab_other)
                .setArgs(args)
                .setTabListener(
                        new SwitchFragmentListener<>(this, R.id.fragment_container, TAG_OTHER_LIST, SpotEventListFragment_.class));
        mSwitchFragmentHelper.addTab(fh);

        // ================================ マップ ================================
        args = new Bundle();
        // The map is registered through setMapFragmentHelper rather than addTab, with my-location
        // enabled and the launch flag for searching from the user's position.
        args.putBoolean("enable_my_location", true);
        args.putBoolean("search_from_my_location", search_from_my_location);
        fh = mSwitchFragmentHelper.newMapFragmentHelper()
                .setArgs(args)
                .setTabListener(
                        new SwitchFragmentListener<>(this, R.id.fragment_container, TAG_MAP, SpotEventMapFragment_.class));
        mSwitchFragmentHelper.setMapFragmentHelper((SwitchMapFragmentHelper.MapFragmentHelper) fh);
        mSwitchFragmentHelper.setSlidingTabStrip(mTabStrip);

        FragmentManager fm = getSupportFragmentManager();
        // The headless report fragments are added only when the plan-report one is missing, so a
        // restored activity reuses the instances the fragment manager already holds;
        // isRepoFavorited and onRepoFavoriteChanged find the favourite one by its tag.
        Fragment fragmentRM = fm.findFragmentByTag("R_PLAN_REPO_API_FRAGMENT");
        if (fragmentRM == null) {
            fm.beginTransaction()
                    .add(new RPlanRepoListApiFragment_(), "R_PLAN_REPO_API_FRAGMENT")
                    .add(new RMyFavoriteRepoListApiFragment_(), "r_my_favorite_repo_list_api_fragment")
                    .add(new RFavoriteRepoFragment_(), "r_favorite_repo_fragment")
                    .commit();
        }

        mDateSorter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker is seeded with the last calendar kept by onDataSet or onCancel.
                Calendar cal = mEventCalendar;
                DatePickerDialogFragment
                        .newInstance(cal)
                        .show(getSupportFragmentManager(), null);
            }
        });

        // The first tab is set before commit; on a fresh start the mode is then applied explicitly
        // so the menu items and the report tab state match it.
        mSwitchFragmentHelper.setInitialTab(selectedTabId);
        mSwitchFragmentHelper.commit();

        if (mInitialStart) {
            if (isMapMode) {
                switchToMap();
            } else {
                switchToList();
            }
        }
    }

    /**
     * Clears the date filter: resets the label to the placeholder with grey text and its round
     * white background, then reruns the event search from the first result. Does nothing when no
     * date is set.
     */
    @Override
    public void onRelease() {
        if (mEventdate != null) {
            mTextEventDate.setText("日付未定");
            mTextEventDate.setTextColor(Color.rgb(0x80, 0x84, 0x83));
            mTextEventDate.setBackgroundResource(R.drawable.bg_button_round_white_small);
            mEventdate = null;
            SpotEventListFragmentInterface f = mEventFragment;
            if (f != null) {
                searchSpotEventList(f, SpotEventListClient.EX_LARGE_GENRE_EVENT, 1);
            }
        }
    }

    @Override
    public void onDataSet(Calendar calendar) {
        mEventCalendar = calendar;

        Date d = mEventCalendar.getTime();
        String eventdate = new SimpleDateFormat("yyyyMMdd").format(d);
        if (eventdate == null || eventdate.equals(mEventdate)) {
            return;
        }

        mTextEventDate.setText(new SimpleDateFormat("yyyy/M/d (EEE)").format(d));

        mEventdate = eventdate;
        SpotEventListFragmentInterface f = mEventFragment;
        if (f != null) {
            searchSpotEventList(f, SpotEventListClient.EX_LARGE_GENRE_EVENT, 1);
        }
    }

    @Override
    public void onCancel(Calendar calendar) {
        mEventCalendar = calendar;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful results reach the base class. After a login the repo favourite that
        // needed it is sent again.
        if (resultCode == RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            if (requestCode == REQUEST_LOGIN && mRyoteiId != null) {
                onRepoFavoriteChanged(mRyoteiId, mIsFavorited);
                mRyoteiId = null;
            }
        }
    }

    /**
     * Switches to map mode, swaps the list/map menu items when they exist and disables the report
     * tab; mIsMapMode keeps the mode across recreation.
     */
    @OptionsItem(R.id.menuitem_list_to_map)
    void switchToMap() {
        mSwitchFragmentHelper.setMode(SwitchMapFragmentHelper.MODE_MAP);
        if (mMenuItemListToMap != null && mMenuItemMapToList != null) {
            mMenuItemListToMap.setVisible(false);
            mMenuItemMapToList.setVisible(true);
        }

        mTabStrip.setTabEnabled(TAB_ID_REPO, false);

        mIsMapMode = true;
    }

    /**
     * Reverse of switchToMap: normal mode, the list-to-map item shown again and the report tab
     * enabled.
     */
    @OptionsItem(R.id.menuitem_map_to_list)
    void switchToList() {
        mSwitchFragmentHelper.setMode(SwitchMapFragmentHelper.MODE_NORMAL);

        if (mMenuItemListToMap != null && mMenuItemMapToList != null) {
            mMenuItemListToMap.setVisible(true);
            mMenuItemMapToList.setVisible(false);
        }

        mTabStrip.setTabEnabled(TAB_ID_REPO, true);

        mIsMapMode = false;
    }

    @OptionsItem({android.R.id.home, R.id.menuitem_navigate_upward})
    void onHomeClicked() {
        finish();
    }

    /**
     * On the report tab the date picker and map item are hidden instead of showing the toggle;
     * otherwise the toggle follows the helper's current mode.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (mSwitchFragmentHelper.getSelectedTabId() == TAB_ID_REPO) {
            hideDateSorter();
        } else if (mSwitchFragmentHelper.getMode() == SwitchMapFragmentHelper.MODE_MAP) {
            mMenuItemListToMap.setVisible(false);
            mMenuItemMapToList.setVisible(true);
        } else {
            mMenuItemListToMap.setVisible(true);
            mMenuItemMapToList.setVisible(false);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        if (mReviewsDao != null) {
            mReviewsDao.delete();
        }
        if (mSwitchFragmentHelper != null) {
            mSwitchFragmentHelper.setOnListTabSelectedListener(null);
        }
        super.onDestroy();
    }

    @Override
    public SwitchMapFragmentHelper getSwitchMapFragmentHelper() {
        return mSwitchFragmentHelper;
    }

    @Override
    public void onTabSelected(SpotEventMapFragment fragment) {
        final int tabId = fragment.getTabId();

        String exLargeGenreCode = EX_LARGE_GENRE_CODE_SPOT;
        mEventFragment = fragment;

        switch (tabId) {
            case TAB_ID_SPOT:
            default:
                exLargeGenreCode = EX_LARGE_GENRE_CODE_SPOT;
                mDateSorter.setVisibility(View.GONE);
                break;

            case TAB_ID_GOURMET:
                exLargeGenreCode = EX_LARGE_GENRE_CODE_GOURMET;
                mDateSorter.setVisibility(View.GONE);
                break;

            case TAB_ID_REPO:
                exLargeGenreCode = SpotEventListClient.EX_LARGE_GENRE_REPO;
                mDateSorter.setVisibility(View.GONE);
                break;

            case TAB_ID_EVENT:
                exLargeGenreCode = SpotEventListClient.EX_LARGE_GENRE_EVENT;
                mDateSorter.setVisibility(View.VISIBLE);
                break;

            case TAB_ID_OTHER:
                exLargeGenreCode = EX_LARGE_GENRE_CODE_OTHER;
                mDateSorter.setVisibility(View.GONE);
                break;
        }

        // Read under the activity lock because background searches replace entries.
        QueryInfo queryInfo = null;
        synchronized(this){
            queryInfo = mQueryInfoMap.get(tabId);
        }

        // Example: a tab that has shown 40 of 150 results gets a reset to its version, then a
        // result of count 40 and total 150.
        if (queryInfo != null && queryInfo.count > 0 && queryInfo.version != null) {
            fragment.onResetQuery(queryInfo.version);
            fragment.onResultQuery(queryInfo.version, queryInfo.count, queryInfo.total);
        } else {
            searchSpotEventList(fragment, exLargeGenreCode, 1);
        }
    }

    @Override
    public void onLocationChanged(SpotEventMapFragment fragment, Location location, boolean search_from_my_location) {
        if (isKeywordSearch()) {
            return;
        }

        final int tabId = fragment.getTabId();

        String exLargeGenreCode = EX_LARGE_GENRE_CODE_SPOT;
        mEventFragment = fragment;

        switch (tabId) {
            case TAB_ID_SPOT:
            default:
                exLargeGenreCode = EX_LARGE_GENRE_CODE_SPOT;
                mDateSorter.setVisibility(View.GONE);
                break;

            case TAB_ID_GOURMET:
                exLargeGenreCode = EX_LARGE_GENRE_CODE_GOURMET;
                mDateSorter.setVisibility(View.GONE);
                break;

            case TAB_ID_REPO:
                exLargeGenreCode = SpotEventListClient.EX_LARGE_GENRE_REPO;
                mDateSorter.setVisibility(View.GONE);
                break;

            case TAB_ID_EVENT:
                exLargeGenreCode = SpotEventListClient.EX_LARGE_GENRE_EVENT;
                mDateSorter.setVisibility(View.VISIBLE);
                break;

            case TAB_ID_OTHER:
                exLargeGenreCode = EX_LARGE_GENRE_CODE_OTHER;
                mDateSorter.setVisibility(View.GONE);
                break;
        }

        // Dropping every tab's cached info makes onTabSelected start fresh searches for the other
        // tabs instead of replaying results for the old area.
        deleteAllVersions();
        mIsQueryFromLocation = true;
        mIsQueryFromMyLocation = search_from_my_location;

        startSpotEventLocationQuery(fragment, exLargeGenreCode, location);
    }

    @Override
    public boolean isQueryFromLocation() {
        return mIsQueryFromLocation;
    }

    protected boolean isQueryFromMyLocation() {
        return mIsQueryFromMyLocation;
    }

    @Override
    public boolean isKeywordSearch() {
        return !TextUtils.isEmpty(mKeyword);
    }

    @Override
    public void onSpotEventListQuery(SpotEventListFragmentInterface fragment, int tabId, int start) {
        if (mMenuItemListToMap != null) {
            mMenuItemListToMap.setVisible(true); // 旅レポは非表示になるので、上書きするために毎回実行
        }
        String exLargeGenreCode = EX_LARGE_GENRE_CODE_SPOT;

        synchronized(this){
            QueryInfo queryInfo = mQueryInfoMap.get(tabId);
        }

        switch (tabId) {
            case TAB_ID_SPOT:
                exLargeGenreCode = EX_LARGE_GENRE_CODE_SPOT;
                break;
            case TAB_ID_GOURMET:
                exLargeGenreCode = EX_LARGE_GENRE_CODE_GOURMET;
                break;
            case TAB_ID_REPO:
                exLargeGenreCode = SpotEventListClient.EX_LARGE_GENRE_REPO;
                break;
            case TAB_ID_EVENT:
                exLargeGenreCode = SpotEventListClient.EX_LARGE_GENRE_EVENT;
                break;
            case TAB_ID_OTHER:
                exLargeGenreCode = EX_LARGE_GENRE_CODE_OTHER;
                break;
        }
        if (tabId == TAB_ID_EVENT) {
            mDateSorter.setVisibility(View.VISIBLE);
            mEventFragment = fragment;
        } else {
            mDateSorter.setVisibility(View.GONE);
            mEventFragment = null;
        }
        searchSpotEventList(fragment, exLargeGenreCode, start);
    }

    @Override
    public boolean isSpotEventFavorited(String spotId, String xLargeGenreCode) {
        synchronized(this){
            if (xLargeGenreCode != null) {
                return mFavoriteSpotInfo != null && mFavoriteSpotInfo.contains(spotId);
            } else {
                return mFavoriteEventInfo != null && mFavoriteEventInfo.contains(spotId);
            }
        }
    }

    @Override
    public void onSpotEventFavoriteChanged(final String spotId, final String xLargeGenreCode, boolean favorite, final String pictureURL) {
        if (!ApplicationUtils.isNetworkAvailable(getApplicationContext())) {
            String fragmentTag = mSwitchFragmentHelper.getSelectedFragmentHelper().getFragmentTag();
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(fragmentTag);
            if (fragment instanceof SpotEventListFragmentInterface) {
                onFailedQuery((SpotEventListFragmentInterface) fragment, null);
            }
            return;
        }
        if (xLargeGenreCode != null) {
            final SpotBookmarkDao spotBookmarkDao = new SpotBookmarkDao(getApplicationContext());

            if (favorite) {
                if (isBookmarkCountLimitOver()) {
                    showDialog(DLG_ERROR_BOOKMARK_LIMIT_OVER);
                    return;
                }
                // Only one detail fetch per spot ID at a time; the callback releases the ID
                // whether the fetch succeeded or not.
                synchronized (mQueringFavoriteSpotDetail) {
                    if (mQueringFavoriteSpotDetail.contains(spotId)) {
                        return;
                    }
                    mQueringFavoriteSpotDetail.add(spotId);
                }
                setSupportProgressBarIndeterminateVisibility(true);

                final LinkedHashMap<String, String> params = new LinkedHashMap<>();
                params.put("spt_id", spotId);
                params.put("xml_ptn", "1");
                params.put("pict_size", "5");
                params.put("start", "1");
                params.put("count", "3");

                JwsTaskWrapper<SpotDetailJwsHandler> task = new JwsTaskWrapper<>(
                        this,
                        new SpotDetailJwsHandler(mReviewsDao),
                        new JwsTask.Callback<SpotDetailJwsHandler>() {
                            @SuppressWarnings({ "unchecked" })
                            @Override
                            public void onJwsTaskFinished(SpotDetailJwsHandler handler) {
                                // A null result means the fetch failed; status 503 gets its own
                                // message, and anything else gets the generic load error.
                                if (handler.result == null) {
                                    if (handler.httpStatusCode == 503) {
                                        ApplicationUtils.showToast(getApplicationContext(), R.string.error_jws_unavailable);
                                    } else {
                                        ApplicationUtils.showToast(
                                                getApplicationContext(), getResources().getString(R.string.error_failed_to_load_search));
                                    }
                                } else {
                                    // Rechecked at completion so an ID that reached the bookmark
                                    // set while the fetch ran is not inserted again; the success
                                    // toast shows either way.
                                    if (!isSpotEventFavorited(spotId, xLargeGenreCode)) {
                                        SpotDetail detail = handler.result;
                                        detail.spotId = spotId;
                                        detail.pictureURL = pictureURL;
                                        spotBookmarkDao.insert(detail);
                                    }
                                    ApplicationUtils.showToast(getApplicationContext(), R.string.add_favorite_finished);
                                }
                                synchronized (mQueringFavoriteSpotDetail) {
                                    mQueringFavoriteSpotDetail.remove(spotId);
                                }
                                setSupportProgressBarIndeterminateVisibility(false);
                            }
                        });
                task.execute(params);
            } else {
                // Removal needs no network fetch and no limit check.
                spotBookmarkDao.deleteBySpotId(spotId);
                ApplicationUtils.showToast(getApplicationContext(), R.string.delete_favorite_finished);
            }
        } else {
            // Event bookmarks follow the same steps with event IDs, their own DAO and their own
            // in-flight set.
            final EventBookmarkDao eventBookmarkDao = new EventBookmarkDao(getApplicationContext());

            if (favorite) {
                if (isBookmarkCountLimitOver()) {
                    showDialog(DLG_ERROR_BOOKMARK_LIMIT_OVER);
                    return;
                }

                synchronized (mQueringFavoriteEventDetail) {
                    if (mQueringFavoriteEventDetail.contains(spotId)) {
                        return;
                    }
                    mQueringFavoriteEventDetail.add(spotId);
                }
                setSupportProgressBarIndeterminateVisibility(true);

                LinkedHashMap<String, String> params = new LinkedHashMap<>();
                params.put("evt_id", spotId);
                params.put("xml_ptn", "1");
                params.put("pict_size", "5");
                params.put("start", "1");
                params.put("count", "3");

                @SuppressWarnings("unchecked")
                JwsTaskWrapper<EventDetailJwsHandler> task = new JwsTaskWrapper<>(this, new EventDetailJwsHandler(mReviewsDao),
                        new JwsTask.Callback<EventDetailJwsHandler>() {
                            @SuppressWarnings({ "unchecked" })
                            @Override
                            public void onJwsTaskFinished(EventDetailJwsHandler handler) {
                                if (handler.result == null) {
                                    if (handler.httpStatusCode == 503) {
                                        ApplicationUtils.showToast(getApplicationContext(), R.string.error_jws_unavailable);
                                    } else {
                                        ApplicationUtils.showToast(getApplicationContext(), getResources().getString(R.string.error_failed_to_load_search));
                                    }
                                } else {
                                    if (!isSpotEventFavorited(spotId, null)) {
                                        EventDetail detail = handler.result;
                                        detail.eventId = spotId;
                                        detail.pictureURL = pictureURL;
                                        eventBookmarkDao.insert(detail);
                                    }
                                    ApplicationUtils.showToast(getApplicationContext(), R.string.add_favorite_finished);
                                }
                                setSupportProgressBarIndeterminateVisibility(false);
                                synchronized (mQueringFavoriteEventDetail) {
                                    mQueringFavoriteEventDetail.remove(spotId);
                                }
                                setSupportProgressBarIndeterminateVisibility(false);
                            }
                        });
                task.execute(params);

            } else {
                eventBookmarkDao.deleteByEventId(spotId);
                ApplicationUtils.showToast(getApplicationContext(), R.string.delete_favorite_finished);
            }
        }
    }

    /**
     * True when BookmarkUtil refuses another bookmark across the spot and event stores taken
     * together.
     */
    private boolean isBookmarkCountLimitOver(){
        SpotBookmarkDao spotBookmarkDao = new SpotBookmarkDao(getApplicationContext());
        EventBookmarkDao eventBookmarkDao = new EventBookmarkDao(getApplicationContext());
        return !BookmarkUtil.isBookmarkable(spotBookmarkDao, eventBookmarkDao);
    }

    @Override
    protected Dialog onCreateDialog(final int id) {
        AlertDialog.Builder builder = AlertDialogUtils.getThemeDialog(this);
        switch (id) {
            case DLG_ERROR_BOOKMARK_LIMIT_OVER:
                builder.setMessage(getResources().getString(R.string.error_bookmark_limit, String.valueOf(100)));
                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        removeDialog(id);
                    }
                });
                break;
            default:
                throw new IllegalArgumentException();
        }
        return builder.create();
    }

    @Override
    public Integer getFavoriteSpotCount() {
        synchronized (this) {
            return (mFavoriteSpotInfo != null && mFavoriteEventInfo != null) ? mFavoriteSpotInfo.size() + mFavoriteEventInfo.size() : null;
        }
    }

    @Override
    public boolean isAcquiredFavoriteInfo() {
        return mIsAcquiredFavoriteInfo;
    }

    @Override
    public boolean isStartFavoriteUpdate() {
        return mStartFavoriteUpdate;
    }

    @Override
    public boolean isRepoFavorited(String ryoteiId) {
        final Fragment fragment = getSupportFragmentManager().findFragmentByTag("r_favorite_repo_fragment");
        if (fragment instanceof RFavoriteRepoFragment) {
            return ((RFavoriteRepoFragment) fragment).isRepoFavorited(ryoteiId);
        }
        return false;
    }

    @Override
    public void onRepoFavoriteChanged(final String ryoteiId, final boolean isFavorited) {
        final Fragment fragment = getSupportFragmentManager().findFragmentByTag("r_favorite_repo_fragment");
        if (fragment instanceof RFavoriteRepoFragment) {
            mStartFavoriteUpdate = true;
            ((RFavoriteRepoFragment) fragment).setRepoFavorite(ryoteiId, isFavorited,
                    new RFavoriteRepoFragment.OnSetFavoriteRepoListener() {

                        @Override
                        public void onSuccessRepoFavorited(String ryoteiId, boolean isFavorited) {
                            if (isFavorited) {
                                ToastUtil.showToast(SpotEventListActivity.this, getString(R.string.add_favorite_repo_finished), Toast.LENGTH_SHORT);
                            } else {
                                ToastUtil.showToast(SpotEventListActivity.this, getString(R.string.delete_favorite_repo_finished), Toast.LENGTH_SHORT);
                            }
                            mStartFavoriteUpdate = false;
                        }

                        @Override
                        public void onFailedRestClientRepoFavorited(JalanRestClient.JalanRestClientException e) {
                            RSimpleErrorDialogFragment.newInstance((JalanRestClient.RyoteiResults) e.result,
                                    R.string.default_post_error_message)
                                    .show(getSupportFragmentManager(), DIALOG_TAG_RYOTEI_FAVORITE_ERROR);
                            mStartFavoriteUpdate = false;
                        }

                        @Override
                        public void onFailedRepoFavorited(Exception e) {
                            // The exception's result is passed only when the exception comes from
                            // the REST client; otherwise null goes in with the default message
                            // resource.
                            RSimpleErrorDialogFragment.newInstance((e instanceof JalanRestClient.JalanRestClientException) ?
                                    (JalanRestClient.RyoteiResults) ((JalanRestClient.JalanRestClientException) e).result :
                                    null,
                                    R.string.default_post_error_message)
                                    .show(getSupportFragmentManager(), DIALOG_TAG_RYOTEI_FAVORITE_ERROR);
                            mStartFavoriteUpdate = false;
                        }

                        @Override
                        public void onFailedRepoFavorited(JalanRestClient.RyoteiResults result) {
                            RSimpleErrorDialogFragment.newInstance(
                                    result, R.string.default_post_error_message)
                                    .show(getSupportFragmentManager(), DIALOG_TAG_RYOTEI_FAVORITE_ERROR);
                            mStartFavoriteUpdate = false;
                        }

                        @Override
                        public void onInvalidAuthRepoFavorited() {
                            mRyoteiId = ryoteiId;
                            mIsFavorited = isFavorited;
                            mStartFavoriteUpdate = false;
                            goLogin();
                        }
                    }
            );
        }
    }

    @Override
    public void goSpotDetail(String spotId, String pictureURL, String spotName) {
        Intent intent = new Intent(this, SpotEventDetailActivity.class);
        intent.putExtra("pref", mPrefectureCode);
        intent.putExtra("l_area", mLargeAreaCode);
        intent.putExtra("id", spotId).putExtra("picture", pictureURL).putExtra(
                "key_spot_name",
                spotName);
        intent.putExtra("detail_type", createDetailType());
        startActivity(intent);
    }

    @Override
    public void goEventDetail(String eventId, String pictureURL, String eventName) {
        Intent intent = new Intent(this, SpotEventDetailActivity.class);
        intent.putExtra("pref", mPrefectureCode);
        intent.putExtra("l_area", mLargeAreaCode);
        intent.putExtra("train_prefecture_code",
                getIntent().getStringExtra("train_prefecture_code"));
        intent.putExtra("train_station_code",
                getIntent().getStringExtra("train_station_code"));
        if (mEventdate != null) {
            intent.putExtra("eventdate", mEventdate);
        }
        intent.putExtra("id", eventId).putExtra("picture", pictureURL).putExtra(
                "key_event_name",
                eventName);
        intent.putExtra("detail_type", DetailType.EVENT);
        startActivity(intent);
    }

    /**
     * Maps the selected tab to a DetailType; an ID outside the five tabs gives null.
     */
    private DetailType createDetailType() {
        DetailType result = null;

        switch (mSwitchFragmentHelper.getSelectedTab()) {
            case TAB_ID_SPOT:
                result = DetailType.SPOT;
                break;

            case TAB_ID_GOURMET:
                result = DetailType.GOURMET;
                break;

            case TAB_ID_REPO:
                result = DetailType.TRAVEL;
                break;

            case TAB_ID_EVENT:
                result = DetailType.EVENT;
                break;

            case TAB_ID_OTHER:
                result = DetailType.OTHER;
                break;
        }
        return result;
    }

    @Override
    public HashMap<String, String> getAreaParams() {
        HashMap<String, String> params = new HashMap<>();
        params.put("lrgCd", mLargeAreaCode);
        return params;
    }

    /**
     * Posted to the UI thread so it can be called from any thread; it hides both the date picker
     * and the map switch.
     */
    @UiThread
    public void hideDateSorter() {
        mDateSorter.setVisibility(View.GONE);
        if (mMenuItemListToMap != null) {
            // 旅レポではマップ切り替えボタンを非表示
            mMenuItemListToMap.setVisible(false);
        }
    }

    /**
     * Converts the device location through GeoPointUtils and clears the area code so that
     * searchSpotEventList sends x and y, then searches from result 1. A null location does
     * nothing.
     */
    void startSpotEventLocationQuery(SpotEventListFragmentInterface fragment, final String exLargeGenreCode, Location location) {
        if (location != null) {
            JapaneseGeoPoint point = GeoPointUtils.toJapaneseGeoPoint(new LatLng(location.getLatitude(), location.getLongitude()));
            mLargeAreaCode = null;
            mLocationX = String.valueOf(point.getLongitude());
            mLocationY = String.valueOf(point.getLatitude());
            searchSpotEventList(fragment, exLargeGenreCode, 1);
        }
    }

    /**
     * A genre code selects odk_type 1 and order 1 with ex_lrg_genre; null selects odk_type 2 and
     * order 2 and removes any genre.
     */
    private void setGenreParam(String exLargeGenreCode, Map<String, String> params) {
        if (exLargeGenreCode != null) {
            params.put("odk_type", "1");
            params.put("ex_lrg_genre", exLargeGenreCode);
            params.put("order", "1");
        } else {
            params.put("odk_type", "2");
            params.remove("ex_lrg_genre");
            params.put("order", "2");
        }
    }

    /**
     * Runs on a background thread and fetches one page of 20 for the tab that matches the genre
     * code, with null counting as the event tab. A call for a tab that is already searching only
     * swaps in the new fragment and returns, and the running search reports to that fragment.
     */
    @Background
    void searchSpotEventList(SpotEventListFragmentInterface fragment, final String exLargeGenreCode, final int start) {
        int tabId = TAB_ID_EVENT;

        if (exLargeGenreCode == null) {
            tabId = TAB_ID_EVENT;
        } else if (exLargeGenreCode.equals(EX_LARGE_GENRE_CODE_SPOT)) {
            tabId = TAB_ID_SPOT;
        } else if (exLargeGenreCode.equals(EX_LARGE_GENRE_CODE_GOURMET)) {
            tabId = TAB_ID_GOURMET;
        } else if (exLargeGenreCode.equals(EX_LARGE_GENRE_CODE_OTHER)) {
            tabId = TAB_ID_OTHER;
        } else {
            // 旅レポ
            return;
        }

        // Checking and registering happen under one lock, so two callers cannot both start a
        // search for the same tab.
        synchronized(mQueryListenerMap){
            boolean querying = nowQuerying(tabId);
            mQueryListenerMap.put(tabId, fragment);
            if (querying) {
                return;
            }
        }

        try {
            QueryInfo queryInfo;
            synchronized(this){
                queryInfo = mQueryInfoMap.get(tabId);
            }
            String version = queryInfo != null ? queryInfo.version : null;
            boolean newVersion = false;
            // Example: start 21 with cached info reuses its version and appends to it, while start
            // 1 deletes the old version's rows, makes a new timestamp key and later triggers
            // onResetQuery.
            if (start <= 1 || queryInfo == null) {
                if (queryInfo != null) {
                    deleteOldData(queryInfo.version);
                }
                version = createPersistentKey();
                newVersion = true;
            }

            // Offline, the fragment gets a failure with no error object; the finally block still
            // clears the in-flight entry.
            if (!ApplicationUtils.isNetworkAvailable(getApplicationContext())) {
                onFailedQuery(fragment, null);
                return;
            }

            onStartQuery(fragment, version);

            Map<String, String> params = new LinkedHashMap<>();
            if (mKeyword != null) {
                params.put("h_name", mKeyword);
            }
            // The area code takes precedence, and coordinates are sent only as a full pair.
            if (mLargeAreaCode != null) {
                params.put("l_area", mLargeAreaCode);
            } else if (mLocationX != null && mLocationY != null) {
                params.put("x", mLocationX);
                params.put("y", mLocationY);
            }
            if (mEventdate != null) {
                params.put("eventdate", mEventdate);
            }
            setGenreParam(exLargeGenreCode, params);
            params.put("start", String.valueOf(start));
            params.put("pict_size", "5");
            params.put("count", "20");

            SpotEventListClient client = new SpotEventListClient(this);
            Sightseeings results = client.search(params);
            // A null result skips storing and the result callbacks, but the finally block still
            // ends the query.
            if (results == null) {
                return;
            }

            if (results.kankou != null) {
                List<ContentValues> valuesList = new ArrayList<>();
                for (int i = 0; i < results.kankou.size(); i++) {
                    // Each item's genre code is set before conversion so the stored row carries
                    // it; all rows go into this version's SightseeingDao.
                    results.kankou.get(i).setXLargeGenreCode();
                    valuesList.add(RyoteiContract.Sightseeings.Kankou.createContentValues(results.kankou.get(i)));
                }

                SightseeingDao dao = new SightseeingDao(this, version);
                dao.insert(valuesList);
            }

            synchronized(this){
                queryInfo = mQueryInfoMap.get(tabId);
                if (queryInfo == null) {
                    queryInfo = new QueryInfo();
                }
                queryInfo.version = version;
                // Count is the index of the last result shown: displayFrom 21 with displayPerPage
                // 20 gives 40.
                queryInfo.count = results.displayFrom + results.displayPerPage - 1;
                queryInfo.total = results.numberOfResults;
                mQueryInfoMap.put(tabId, queryInfo);
            }

            // The fragment is read again from the map because a newer caller may have replaced it
            // during the request.
            synchronized (mQueryListenerMap) {
                fragment = mQueryListenerMap.get(tabId);
                if (newVersion) {
                    onResetQuery(fragment, queryInfo.version);
                }
                onResultQuery(fragment, queryInfo.version, queryInfo.count, queryInfo.total);
            }
        } catch (RetrofitError e) {
            synchronized (mQueryListenerMap) {
                fragment = mQueryListenerMap.get(tabId);
                onFailedQuery(fragment, e);
            }
        } finally {
            // Always removes the tab's entry so the next request can start, and tells the latest
            // fragment that the query ended.
            synchronized (mQueryListenerMap) {
                fragment = mQueryListenerMap.get(tabId);
                mQueryListenerMap.remove(tabId);
                onFinishQuery(fragment);
            }
        }
    }

    /**
     * Callers hold the mQueryListenerMap lock, since the check and the following put must not
     * interleave.
     */
    boolean nowQuerying(int tabId) {
        return mQueryListenerMap.containsKey(tabId);
    }

    @Background
    void deleteOldData(String version) {
        new SightseeingDao(this, version).delete();
    }

    @Background
    void deleteAllVersions() {
        HashMap<Integer, QueryInfo> map;
        synchronized(this){
            map = mQueryInfoMap;
            mQueryInfoMap = new HashMap<>();
        }
        if (map != null) {
            for (QueryInfo queryInfo : map.values()) {
                deleteOldData(queryInfo.version);
            }
        }
    }

    /**
     * UI-thread relays to the fragment, each ignoring a null fragment; reset also refreshes the
     * title.
     */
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

    /**
     * Title priority: the keyword, then the user's own location, then a chosen location, then the
     * base title.
     */
    void updateTitle() {
        if (isKeywordSearch()) {
            setTitle(mKeyword);
        } else if (isQueryFromMyLocation()) {
            setTitle("現在地付近");
        } else if (isQueryFromLocation()) {
            setTitle("指定地付近");
        } else {
            setTitle(mBaseTitle);
        }
    }

    @Override
    public boolean showTutorialImage() {
        return false;
    }

    /**
     * Hex string of the current time in milliseconds, so 255 ms gives "ff". It is used for review
     * storage and search versions, and two keys made in the same millisecond are equal.
     */
    private static String createPersistentKey() {
        return Long.toHexString(new Date().getTime());
    }

    @Override
    public void setProgressVisibility(boolean isVisible) {
        setSupportProgressBarIndeterminateVisibility(isVisible);
    }

    @Override
    public SwitchFragmentHelper getSwitchFragmentHelper() {
        return mSwitchFragmentHelper;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        switch (id) {
            case LOADER_FAVORITE_SPOT:
                return new SpotBookmarkDao(getApplicationContext()).getCursorLoader();
            case LOADER_FAVORITE_EVENT:
                return new EventBookmarkDao(getApplicationContext()).getCursorLoader(false);
            default:
                return new EmptyCursorLoader(getApplicationContext());
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        if (loader instanceof EmptyCursorLoader) {
            return;
        }
        switch (loader.getId()) {
            case LOADER_FAVORITE_SPOT:
                synchronized(this){
                    mFavoriteSpotCursor = data;
                    createFavoriteSpotInfo();
                }
                break;
            case LOADER_FAVORITE_EVENT:
                synchronized(this){
                    mFavoriteEventCursor = data;
                }
                createFavoriteEventInfo();
                break;
            default:
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    @Background
    void createFavoriteSpotInfo() {
        Cursor cursor = null;
        Set<String> spotIdSet = new HashSet<>();
        synchronized(this){
            cursor = mFavoriteSpotCursor;
            if (cursor == null || cursor.isClosed()) {
                mFavoriteSpotInfo = null;
                return;
            }
            if (cursor.moveToFirst()) {
                do {
                    spotIdSet.add(cursor.getString(0));
                } while (cursor.moveToNext());
            }

            mFavoriteSpotInfo = spotIdSet;
        }

        if (mSwitchFragmentHelper != null && mSwitchFragmentHelper.getSelectedFragmentHelper() != null) {
            String fragmentTag = mSwitchFragmentHelper.getSelectedFragmentHelper().getFragmentTag();
            Fragment f = getSupportFragmentManager().findFragmentByTag(fragmentTag);
            if (f instanceof SpotEventListFragment) {
                ((SpotEventListFragment) f).updateListView();
            }
        }
    }

    @Background
    void createFavoriteEventInfo() {
        Cursor cursor = null;
        Set<String> eventIdSet = new HashSet<>();

        synchronized(this){
            cursor = mFavoriteEventCursor;
            if (cursor == null || cursor.isClosed()) {
                mFavoriteEventInfo = null;
                return;
            }
            if (cursor.moveToFirst()) {
                do {
                    eventIdSet.add(cursor.getString(0));
                } while (cursor.moveToNext());
            }

            mFavoriteEventInfo = eventIdSet;
        }

        if (mSwitchFragmentHelper != null && mSwitchFragmentHelper.getSelectedFragmentHelper() != null) {
            String fragmentTag = mSwitchFragmentHelper.getSelectedFragmentHelper().getFragmentTag();
            Fragment f = getSupportFragmentManager().findFragmentByTag(fragmentTag);
            if (f instanceof SpotEventListFragment) {
                ((SpotEventListFragment) f).updateListView();
            }
        }
    }

    @Override
    public void onUpdateFavoriteRepoList() {
        if (mSwitchFragmentHelper != null && mSwitchFragmentHelper.getSelectedFragmentHelper() != null) {
            mIsAcquiredFavoriteInfo = true;
            String fragmentTag = mSwitchFragmentHelper.getSelectedFragmentHelper().getFragmentTag();
            Fragment f = getSupportFragmentManager().findFragmentByTag(fragmentTag);
            if (f instanceof RRepoListFragment) {
                ((RRepoListFragment) f).updateListView();
            }
        }
    }

    @Override
    public void onPlanRepoSelected(RyoteiSearch.Ryotei ryotei) {
        Intent intent = new Intent(this, RRepoActivity_.class);
        intent.putExtra("key_ryotei_id", ryotei.ryoteiId);
        intent.putExtra("key_version", ryotei.version);
        startActivity(intent);
    }

    @Override
    public boolean isRequery() {
        return mIsRequery;
    }

    @Override
    public void setIsRequery(boolean isRequery) {
        mIsRequery = isRequery;
    }

    @Override
    public HashMap<Integer, QueryInfo> getQueryInfoMap() {
        synchronized(this){
            return mQueryInfoMap;
        }
    }

    @Override
    public void setQueryInfoMap(HashMap<Integer, QueryInfo> queryInfoMap) {
        synchronized(this){
            mQueryInfoMap = queryInfoMap;
        }
    }

    @Override
    public int getQueryInfoMapKey() {
        return TAB_ID_REPO;
    }

    @Override
    public String getPlanRepoDeletedRyoteiId() {
        return null;
    }

    @Override
    public void setPlanRepoDeletedRyoteiId(String ryoteiId) {
    }

    @Override
    public void onListTabSelected(SwitchFragmentHelper switchFragmentHelper, int tabId) {
        if (tabId == TAB_ID_REPO) {
            setIsRequery(true);
            hideDateSorter();
        }
    }

    /**
     * Returns the event label for the event tab and the sightseeing-spot label for any other ID.
     */
    public static String getSightseeingLabel(int tabId) {
        String sightseeingLabel = "観光スポット";
        switch(tabId) {
            case TAB_ID_EVENT:
                sightseeingLabel = "イベント";
                break;
            default:
                break;
        }
        return sightseeingLabel;
    }
}
