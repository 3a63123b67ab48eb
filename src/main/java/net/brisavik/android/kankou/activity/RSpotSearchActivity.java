/*
 * Lets the user collect spot event ids through three tabs (keyword, area, train station) and then
 * either registers them through a hidden RVisitOrderFragment or, in single choice mode, hands the
 * choice back to the caller. The selection lives in mSelectedSpotEventIdList. Every jump to a
 * child search screen first saves it through SharedPreferencesUtils, and it is reloaded from there
 * when the child is cancelled. A RESULT_OK from a child closes this activity and passes the
 * child's data on. Registration starts on a background thread. Its outcome comes back through the
 * RCassetteRegisterApiFragmentListener callbacks, which toggle the progress bar, finish the
 * activity, or re-enable the button and show a login or error screen.
 */
package net.brisavik.android.kankou.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

import jp.co.velravik.rs1.androidlib.ApplicationUtils;

import net.brisavik.android.ad.ws.AdWsTask;
import net.brisavik.android.ad.ws.ClickLogHandler;
import net.brisavik.android.kankou.R;
import net.brisavik.android.kankou.analytics.SiteCatalystPage;
import net.brisavik.android.kankou.analytics.SiteCatalystUtil;
import net.brisavik.android.kankou.dao.LargeAreaDao;
import net.brisavik.android.kankou.dao.PrefectureDao;
import net.brisavik.android.kankou.fragment.RSimpleErrorDialogFragment;
import net.brisavik.android.kankou.fragment.RSpotSearchFavoriteFragment;
import net.brisavik.android.kankou.fragment.RSpotSearchFavoriteFragment_;
import net.brisavik.android.kankou.fragment.RVisitOrderFragment;
import net.brisavik.android.kankou.fragment.RVisitOrderFragment_;
import net.brisavik.android.kankou.maps.GeoPointUtils;
import net.brisavik.android.kankou.maps.JapaneseGeoPoint;
import net.brisavik.android.kankou.model.SpotEventId;
import net.brisavik.android.kankou.rest.RyoteiCassetteRegister;
import net.brisavik.android.kankou.ui.KeyboardDetectorView;
import net.brisavik.android.kankou.ui.SlidingTabStrip;
import net.brisavik.android.kankou.ui.dialog.SimpleAlertDialogFragment;
import net.brisavik.android.kankou.ui.fragment.AreaExpandableListFragment;
import net.brisavik.android.kankou.ui.fragment.TrainLineExpandableListFragment;
import net.brisavik.android.kankou.util.LocationConditionHelper;
import net.brisavik.android.kankou.util.SharedPreferencesUtils;
import net.brisavik.android.kankou.util.SwitchFragmentHelper;
import net.brisavik.android.kankou.util.SwitchFragmentListener;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/**
 * Acts as the listener for every tab fragment and for the hidden registration fragment, so
 * selection state and navigation are handled in one place.
 */
@EActivity(R.layout.activity_r_spot_search)
public class RSpotSearchActivity extends AbstractBaseActivity implements ProgressBarIndeterminateInterface,
        RSpotSearchFavoriteFragment.SelectedSpotListener, AreaExpandableListFragment.OnAreaSelectedListener,
        TrainLineExpandableListFragment.OnTrainLineSelectedListener, SwitchFragmentHelper.SwitchControllerFragmentListener,
        View.OnClickListener, RVisitOrderFragment.RCassetteRegisterApiFragmentListener, SearchableActivityListener {

    /**
     * Fragment tags given to SwitchFragmentListener, one for each tab, in the same order as the
     * tabs are added in initTab.
     */
    private static final String TAB_KEYWORD = "keyword";
    private static final String TAB_AREA = "area";
    private static final String TAB_TRAIN = "train";

    /**
     * Position of the keyword tab. initTab uses it as the initial tab and also writes it to
     * preferences under KEY_TAB.
     */
    private static final int KEYWORD_SCREEN_INDEX = 0;

    public static final String KEY_TAB = "tab";

    /**
     * These intent keys are forwarded unchanged to every child search screen, so each child gets
     * the same ryotei context.
     */
    public static final String INTENT_KEY_RYOTEI_ID = "ryotei_id";
    public static final String INTENT_KEY_RYOTEI_TYPE = "ryotei_type";
    public static final String INTENT_KEY_VISIT_DATE = "visit_date";
    public static final String INTENT_KEY_CASSETTE_VERSION = "cassette_version";
    /** キーワード */
    public static final String INTENT_KEY_KEYWORD = "keyword";
    public static final String INTENT_KEY_IS_SINGLE_CHOICE_MODE = "is_single_choice_mode";

    /**
     * Request code shared by every child search screen, so onActivityResult treats area, station,
     * keyword and current-location searches alike.
     */
    public static final int REQUEST_R_SPOT_EVENT_LIST_SELECT = 1;
    private static final String DIALOG_TAG_NETWORK_NOT_AVAILABLE = "dialog_tag_network_not_available";
    private static final String DIALOG_TAG_INPUT_ERROR = "dialog_tag_input_error";
    /**
     * Trailing character that stripStationChr removes from each word of a station search.
     */
    private static final String TRAIN_STATION_NAME_SUFFIX = "駅";

    @Extra(INTENT_KEY_RYOTEI_ID)
    String mRyoteiId;

    @Extra(INTENT_KEY_RYOTEI_TYPE)
    String mRyoteiType;

    @Extra(INTENT_KEY_VISIT_DATE)
    String mVisitDate;

    @Extra(INTENT_KEY_CASSETTE_VERSION)
    String mCassetteVersion;

    /**
     * When true, at most one spot can be selected, and the add button returns the choice to the
     * caller instead of registering it.
     */
    private boolean mIsSingleChoiceMode;

    @ViewById(R.id.tabstrip)
    SlidingTabStrip mTabStrip;

    @ViewById(R.id.keyboardDetector)
    KeyboardDetectorView mKeyBoardDetectorView;

    @ViewById(R.id.addSpotButton)
    Button mAddSpotButton;

    @ViewById(R.id.addSpotButtonLayout)
    LinearLayout mAddSpotButtonLayout;

    /**
     * Passed to loadCassetteList in onResume. Every callback is empty, so the load runs but this
     * activity reacts to none of its outcomes.
     */
    RVisitOrderFragment.RCassetteListApiFragmentListener mCassetteListApiFragmentListener =
            new RVisitOrderFragment.RCassetteListApiFragmentListener() {

        @Override
        public void onStartQuery(String ryoteiId) {
        }

        @Override
        public void onUpdateDBQuery(String ryoteiId, int insertCount, int deleteCount, int registeredCount,
                int finishedCount,
                int pointUpdateYmdCount) {
        }

        @Override
        public void onResetQuery(String ryoteiId) {
        }

        @Override
        public void onFinishQuery() {
        }

        @Override
        public void onFailedQuery(Exception exception) {
        }

        @Override
        public void onInvalidAuth() {
        }
    };

    /**
     * 選択中のスポットを保持するリスト。
     */
    private ArrayList<SpotEventId> mSelectedSpotEventIdList;

    /**
     * Only read by cancelAdWs, which cancels it on destroy if it is set and still running.
     */
    private AdWsTask<ClickLogHandler> mAdWsTask;

    private SwitchFragmentHelper mSwitchFragmentHelper;
    /**
     * True only when the last list search started from the current location. storeDestination
     * records it with the search condition.
     */
    private boolean mMyLocation;
    private PrefectureDao mPrefectureDao;
    private LargeAreaDao mLargeAreaDao;
    /**
     * Name and image of the chosen spot in single choice mode. The name is formatted into the
     * button label when a spot is selected.
     */
    private String mSelectedName;
    private String mSelectedImageUrl;

    /**
     * Creating the list here means it is non-null before onCreate and before any fragment callback
     * can reach it.
     */
    public RSpotSearchActivity() {
        mSelectedSpotEventIdList = new ArrayList<SpotEventId>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the mode before the views are set up. The stored selection is cleared so that a
        // list left over from an earlier session is not read back when a child is cancelled.
        getIntentParams();
        SharedPreferencesUtils.removeSelectedSpotEventIdList(this);
    }

    @AfterViews
    void initAfterViews() {
        // The DAOs are only used by onLargeAreaSelected to resolve a prefecture from a large area
        // code.
        mPrefectureDao = new PrefectureDao(getApplicationContext());
        mLargeAreaDao = new LargeAreaDao(getApplicationContext());

        // setup ActionBar.
        final Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        final ActionBar barr = getSupportActionBar();
        // The up button is handled in onOptionsItemSelected, which simply finishes.
        barr.setDisplayHomeAsUpEnabled(true);
        barr.setHomeButtonEnabled(true);
        barr.setTitle(R.string.spot_search_title);

        initTab();
        mAddSpotButton.setOnClickListener(this);
        // Hides the footer with the add button while the soft keyboard is up and shows it again
        // when the keyboard closes.
        mKeyBoardDetectorView.setOnStateChangeListener(new KeyboardDetectorView.OnStateChangeListener() {
            @Override
            public void onShowKeyboard() {
                mAddSpotButtonLayout.setVisibility(View.GONE);
            }

            @Override
            public void onHideKeyboard() {
                mAddSpotButtonLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Brings the button state in line with the selection, which may have been reloaded in
        // onActivityResult just before resume.
        changeFooterMessageAndRegisterButton();

        // お気に入りに登録されたスポットを取得する。
        Fragment fragement = getSupportFragmentManager().findFragmentByTag("fragment_fetch_visit_order");
        // The fragment is added under this tag in initTab. The instanceof test also covers the
        // case where it is not yet found (null).
        if (fragement instanceof RVisitOrderFragment) {
            final RVisitOrderFragment visitOrderFragement = (RVisitOrderFragment)fragement;
            visitOrderFragement.loadCassetteList(mCassetteListApiFragmentListener, mCassetteVersion);
        }

        // SiteCatalyst 配信
        SiteCatalystUtil.trackStateRyoteiPage(getApplicationContext(), SiteCatalystPage.R_SPOT_SEARCH,
                mRyoteiType, mRyoteiId);
    }

    @Override
    protected void onDestroy() {
        cancelAdWs();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_R_SPOT_EVENT_LIST_SELECT:
                    // The child finished successfully, so this screen closes too and passes the
                    // child's result data through unchanged to its own caller.
                    onFinish(RESULT_OK, data);
                    break;
                // A login asked for by a failed registration: the base class records it and the
                // registration runs again. A cancelled one is ignored without calling super.
                case REQUEST_LOGIN:
                    super.onActivityResult(requestCode, resultCode, data);
                    registerSpotEventList();
                    break;
                default:
                    super.onActivityResult(requestCode, resultCode, data);
            }
        } else if (resultCode == RESULT_CANCELED) {
            switch (requestCode) {
                case REQUEST_R_SPOT_EVENT_LIST_SELECT:
                    // Reloads the selection from preferences, where it was saved just before the
                    // child was started. onResume then refreshes the button to match.
                    mSelectedSpotEventIdList = SharedPreferencesUtils.getSelectedSpotEventIdList(this);
                    mSelectedName = SharedPreferencesUtils.getSelectedName(this);
                    mSelectedImageUrl = SharedPreferencesUtils.getSelectedImageUrl(this);
                    break;
                case REQUEST_LOGIN:
                    break;
                default:
                    super.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key sets RESULT_CANCELED with the original intent before finishing. The
            // event still goes on to super.
            onFinish(RESULT_CANCELED, getIntent());
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {

        final int itemId = item.getItemId();
        // Returns true for every item, so no menu selection reaches super. Home finishes without
        // calling setResult here.
        if (itemId == android.R.id.home || itemId == R.id.home) {
            finish();
        }

        return (true);
    }

    // メインエリア検索
    // 現在地からのメインエリアリストアップ
    @Override
    public void onMyLocationSelected(Location location, String destinationName) {
        Intent intent = new Intent();
        // Without a fix, only a flag is sent. With one, the coordinates are first converted
        // through GeoPointUtils and then sent as latitude/longitude extras.
        if (location == null) {
            intent.putExtra("mylocation", true);
        } else {
            JapaneseGeoPoint jp = GeoPointUtils.toJapaneseGeoPoint(new LatLng(location.getLatitude(),
                    location.getLongitude()));
            intent.putExtra("latitude", jp.getLatitude()).putExtra("longitude", jp.getLongitude());
        }
        mMyLocation = true;

        // The same destination name serves as both the title and the stored destination of the
        // list screen.
        goRSpotEventListSelect(intent, destinationName, destinationName);
    }

    @Override
    public void onLargeAreaSelected(String prefectureCode, String prefectureName, String largeAreaCode,
            String largeAreaName) {
                mMyLocation = false;

                // A prefecture code of exactly two characters is replaced by the one looked up
                // from the large area code, and the name is looked up to match. Any other length
                // is used as given. Both branches then send the same extras, with a "prefecture >
                // area" destination.
                if (prefectureCode.length() == 2) {
                    prefectureCode = mLargeAreaDao.getPrefectureCodeByLargeAreaCode(largeAreaCode);
                    prefectureName = mPrefectureDao.getPrefectureNameByPrefectureCode(prefectureCode);
                    goRSpotEventListSelect(new Intent().putExtra("prefecture_code", prefectureCode).putExtra(
                            "large_area_code", largeAreaCode),
                            largeAreaName,
                            prefectureName + " > " + largeAreaName);

                } else {
                    goRSpotEventListSelect(new Intent().putExtra("prefecture_code", prefectureCode).putExtra(
                            "large_area_code", largeAreaCode),
                            largeAreaName,
                            prefectureName + " > " + largeAreaName);
                }
            }

    /**
     * メインエリア検索
     */
    @Override
    public void goSearchArea(final String trainPrefectureName) {
        // Saves the selection before leaving, as every other navigation does, so a cancelled child
        // can restore it.
        SharedPreferencesUtils.saveSelectedSpotEventIdList(this, mSelectedSpotEventIdList);
        if(mIsSingleChoiceMode) {
            SharedPreferencesUtils.saveSelectedName(this, mSelectedName);
            SharedPreferencesUtils.saveSelectedImageUrl(this, mSelectedImageUrl);
        }
        final Intent intent = new Intent(this, RSpotSearchAreaListActivity.class);
        intent.putExtra(INTENT_KEY_RYOTEI_ID, mRyoteiId);
        intent.putExtra(INTENT_KEY_RYOTEI_TYPE, mRyoteiType);
        intent.putExtra(INTENT_KEY_VISIT_DATE, mVisitDate);
        intent.putExtra(INTENT_KEY_CASSETTE_VERSION, mCassetteVersion);
        intent.putExtra("title", trainPrefectureName);
        intent.putExtra("destination", trainPrefectureName);
        intent.putExtra(INTENT_KEY_IS_SINGLE_CHOICE_MODE, mIsSingleChoiceMode);
        // Uses the list request code, so a result from the area list is handled the same as one
        // from the spot list.
        startActivityForResult(intent, REQUEST_R_SPOT_EVENT_LIST_SELECT);
    }

    @Override
    public void onMainTrainStationSelected(String trainPrefectureCode, String trainPrefectureName,
            String trainStationCode, String trainStationName, int x, int y) {
                mMyLocation = false;

                // x is sent as longitude and y as latitude, both as int extras; storeDestination
                // reads them back with getIntExtra.
                goRSpotEventListSelect(new Intent().putExtra("train_prefecture_code", trainPrefectureCode).putExtra(
                        "train_station_code", trainStationCode)
                        .putExtra("latitude", y)
                        .putExtra("longitude", x),
                        trainStationName,
                        trainPrefectureName + " > " + trainStationName);
            }

    @Override
    public void onTrainLineSelected(String trainPrefectureCode, String trainPrefectureName, String trainLineCode,
            String trainLineName) {
                mMyLocation = false;

                // Choosing a train line opens the station list for that line, not the spot list
                // directly.
                goTrainStation(new Intent().putExtra("train_prefecture_code", trainPrefectureCode).putExtra(
                        "train_line_code", trainLineCode), trainLineName);
            }

    @Override
    public void goSearchStation(String destinationName) {
        // Only the search keyword is cleaned, while the title keeps the input as typed. For
        // example, "Ueno駅 Tokyo駅" searches for "Ueno Tokyo".
        final String keyword = stripStationChr(destinationName);
        goTrainStation(new Intent().putExtra("train_station_name", keyword), destinationName);
    }

    /**
     * スポット一覧で選択をエントリリストに追加または削除する。
     */
    @Override
    public void onSpotCheckBoxChanged(final String spotEventId, String spotName, String imageUrl) {
        // Lookups build a new SpotEventId with 0 as the first argument, so contains and remove
        // depend on how SpotEventId compares these values.
        SpotEventId selectedSpot = new SpotEventId(0, spotEventId);

        // Tapping a selected spot removes it. In single choice mode, adding a spot first clears
        // the list, so it never holds more than one. Deselecting leaves mSelectedName as it was,
        // but the count of 0 makes the button use the no-selection label.
        if (mSelectedSpotEventIdList.contains(selectedSpot)) {
            mSelectedSpotEventIdList.remove(selectedSpot);
        } else {
            if(mIsSingleChoiceMode) {
                mSelectedSpotEventIdList.clear();
                mSelectedName = spotName;
                mSelectedImageUrl = imageUrl;
            }
            mSelectedSpotEventIdList.add(selectedSpot);
        }

        // フッタのメッセージと登録ボタンを更新する。
        changeFooterMessageAndRegisterButton();
    }

    /**
     * スポット一覧で選択状態かどうかを判定する。
     */
    @Override
    public boolean isSpotSelected(String spotEventId) {
        SpotEventId selectedSpot = new SpotEventId(0, spotEventId);
        return mSelectedSpotEventIdList.contains(selectedSpot);
    }

    /**
     * スポット一覧で選択したスポット数を返す。
     */
    @Override
    public int getSelectedTotalCount() {
        return mSelectedSpotEventIdList.size();
    }

    /*
     * 詳細画面終了処理、詳細結果判定
     */
    @Override
    public void onSpotDetailResult(Intent data) {
        // When the detail screen reports the spot as added, it ends up in the list exactly once.
        // Single mode clears the list; multi mode removes the spot first. Name and image are then
        // reread from preferences. Otherwise the spot is dropped, and name and image are cleared
        // only if it was actually in the list.
        String spotEventId = data.getStringExtra("added_spot_id");
        boolean isCassetteAdded = data.getBooleanExtra("is_cassette_added",
                false);
        SpotEventId selectedSpot = new SpotEventId(0, spotEventId);
        if (isCassetteAdded) {
            if (mIsSingleChoiceMode) {
                mSelectedSpotEventIdList.clear();
                mSelectedName = null;
                mSelectedImageUrl = null;
            } else {
                mSelectedSpotEventIdList.remove(selectedSpot);
                mSelectedName = null;
                mSelectedImageUrl = null;
            }
            mSelectedSpotEventIdList.add(selectedSpot);
            mSelectedName = SharedPreferencesUtils.getSelectedName(this);
            mSelectedImageUrl = SharedPreferencesUtils.getSelectedImageUrl(this);
        } else {
            if (mSelectedSpotEventIdList.remove(selectedSpot) == true) {
                mSelectedName = null;
                mSelectedImageUrl = null;
            }
        }

        // フッタのメッセージと登録ボタンを更新する。
        changeFooterMessageAndRegisterButton();
    }

    @Override
    public void startKeywordSearch(View button, String keyword) {
        // A keyword that is empty or only whitespace does nothing. The keyboard is hidden only
        // when a button view is given, and the trimmed keyword is what gets searched.
        if (!TextUtils.isEmpty(keyword.trim())) {
            if(getSystemService(INPUT_METHOD_SERVICE) instanceof InputMethodManager && button != null){
                final InputMethodManager inputMethodManager =
                    (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(button.getWindowToken(), 0);
            }
            goKeywordSearch(keyword.trim());
        }
    }

    private void cancelAdWs() {
        // Cancels with interruption allowed, and only when a task exists and has not already been
        // cancelled.
        if (mAdWsTask != null && !mAdWsTask.isCancelled()) {
            mAdWsTask.cancel(true);
        }
    }

    private void getIntentParams() {
        mIsSingleChoiceMode = getIntent().getBooleanExtra(INTENT_KEY_IS_SINGLE_CHOICE_MODE, false);
    }

    private void initTab() {
        // Tabs are added in the order keyword, area, train, which is why index 0 is the keyword
        // tab.
        mSwitchFragmentHelper = new SwitchFragmentHelper(this);

        Bundle bundle;
        bundle = new Bundle();
        // Only the keyword tab receives ryotei arguments. The area and train tabs get none.
        bundle.putString("key_ryotei_id", mRyoteiId);
        bundle.putString("key_ryotei_type", mRyoteiType);
        mSwitchFragmentHelper.addTab(mSwitchFragmentHelper.newFragmentHelper()
                .setText(R.string.spot_search_tab_keyword_label)
                .setArgs(bundle)
                .setTabListener(new SwitchFragmentListener<RSpotSearchFavoriteFragment_>(this,
                        R.id.fragment_container, TAB_KEYWORD, RSpotSearchFavoriteFragment_.class)));

        mSwitchFragmentHelper.addTab(mSwitchFragmentHelper.newFragmentHelper()
                .setText(R.string.arealist_tab_area)
                .setTabListener(new SwitchFragmentListener<AreaExpandableListFragment>(this,
                        R.id.fragment_container, TAB_AREA, AreaExpandableListFragment.class)));

        mSwitchFragmentHelper.addTab(mSwitchFragmentHelper.newFragmentHelper()
                .setText(R.string.arealist_tab_station)
                .setTabListener(new SwitchFragmentListener<TrainLineExpandableListFragment>(this,
                        R.id.fragment_container, TAB_TRAIN, TrainLineExpandableListFragment.class)));

        mSwitchFragmentHelper.setInitialTab(KEYWORD_SCREEN_INDEX);
        mSwitchFragmentHelper.setSlidingTabStrip(mTabStrip);
        mSwitchFragmentHelper.commit();

        SharedPreferences settings = getSharedPreferences((String) null, MODE_PRIVATE);
        // commit() writes the preference synchronously. Each time the tabs are set up, the keyword
        // index is recorded.
        settings.edit().putInt(KEY_TAB, KEYWORD_SCREEN_INDEX).commit();

        // After a re-creation the fragment manager restores the hidden fragment, so this check
        // stops a second copy being added under the same tag.
        if (getSupportFragmentManager().findFragmentByTag("fragment_fetch_visit_order") == null) {
            final FragmentManager fragmentManager = getSupportFragmentManager();
            final FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            // お気に入りデータを取得するフラグメント（非表示）を追加する。
            fragmentTransaction.add(new RVisitOrderFragment_(), "fragment_fetch_visit_order");
            fragmentTransaction.commit();
        }
    }

    /**
     * フッタのメッセージを入力状態に応じて変更する。
     */
    private void changeFooterMessageAndRegisterButton() {
        // The button is enabled only while something is selected. Multi mode shows the count (for
        // example, 3 selected gives the label formatted with 3). Single mode shows the selected
        // name, or the no-selection label when nothing is selected.
        int count = getSelectedTotalCount();
        if (count > 0) {
            mAddSpotButton.setEnabled(true);
        } else {
            mAddSpotButton.setEnabled(false);
        }
        if(!mIsSingleChoiceMode) {
            mAddSpotButton.setText(String.format(getResources().getString(R.string.spot_add_button_label),
                    getSelectedTotalCount()));
        } else {
            if (count > 0) {
                mAddSpotButton.setText(String.format(getResources().getString(R.string.spot_update_button_label),
                        mSelectedName));
            } else {
                mAddSpotButton.setText(getResources().getString(R.string.spot_update_button_non_select_label));
            }
        }

    }

    /**
     * @param stationName 駅名
     */
    private void goTrainStation(Intent intent, final String stationName) {
        // Saves the selection and, in single mode, name and image, so a cancelled station list can
        // restore them.
        SharedPreferencesUtils.saveSelectedSpotEventIdList(this, mSelectedSpotEventIdList);
        if(mIsSingleChoiceMode) {
            SharedPreferencesUtils.saveSelectedName(this, mSelectedName);
            SharedPreferencesUtils.saveSelectedImageUrl(this, mSelectedImageUrl);
        }
        intent.setClass(this, RSpotSearchTrainStationListActivity.class);
        intent.putExtra(INTENT_KEY_RYOTEI_ID, mRyoteiId);
        intent.putExtra(INTENT_KEY_RYOTEI_TYPE, mRyoteiType);
        intent.putExtra(INTENT_KEY_VISIT_DATE, mVisitDate);
        intent.putExtra(INTENT_KEY_CASSETTE_VERSION, mCassetteVersion);
        intent.putExtra("title", stationName);
        intent.putExtra(INTENT_KEY_IS_SINGLE_CHOICE_MODE, mIsSingleChoiceMode);
        startActivityForResult(intent, REQUEST_R_SPOT_EVENT_LIST_SELECT);
    }

    private String stripStationChr(String keyword) {
        StringBuilder sb = new StringBuilder();
        // Splits on runs of whitespace and keeps at most the first three words. A trailing 駅 is
        // removed only from words of two or more characters, so a lone "駅" stays. The words are
        // joined by single spaces and trimmed, so an empty word left by leading whitespace
        // disappears. For example, "a駅 b c d" becomes "a b c".
        String[] words = keyword.split("[\\s]+");
        for (int i = 0; i < words.length; i++) {
            if (i > 2) {
                break;
            }
            String word = words[i];
            if (word.length() >= 2 && TRAIN_STATION_NAME_SUFFIX.equals(word.substring(word.length() - 1))) {
                word = word.substring(0, word.length() - 1);
            }
            sb.append(word).append(" ");
        }
        return sb.toString().trim();
    }

    /**
     * 一覧画面に遷移する。
     */
    private void goRSpotEventListSelect(Intent intent, String title, String destinationName) {
        // Persists the selection before the list screen starts, so RESULT_CANCELED can reload it
        // from preferences.
        SharedPreferencesUtils.saveSelectedSpotEventIdList(this, mSelectedSpotEventIdList);
        if(mIsSingleChoiceMode) {
            SharedPreferencesUtils.saveSelectedName(this, mSelectedName);
            SharedPreferencesUtils.saveSelectedImageUrl(this, mSelectedImageUrl);
        }
        intent.putExtra(INTENT_KEY_RYOTEI_ID, mRyoteiId);
        intent.putExtra(INTENT_KEY_RYOTEI_TYPE, mRyoteiType);
        intent.putExtra(INTENT_KEY_VISIT_DATE, mVisitDate);
        intent.putExtra(INTENT_KEY_CASSETTE_VERSION, mCassetteVersion);
        // A null title or destination is left out of the intent rather than being sent as null.
        if (title != null) {
            intent.putExtra("title", title);
        }
        if (destinationName != null) {
            intent.putExtra("destination", destinationName);
        }
        intent.putExtra(INTENT_KEY_IS_SINGLE_CHOICE_MODE, mIsSingleChoiceMode);
        intent.setClass(this, RSpotEventListSelectActivity_.class);

        // Keyword searches are not stored as the last search condition. Only location, area and
        // station searches reach storeDestination.
        if (intent.getStringExtra(INTENT_KEY_KEYWORD) == null) {
            storeDestination(intent, title, destinationName);
        }

        startActivityForResult(intent, REQUEST_R_SPOT_EVENT_LIST_SELECT);
    }

    /**
     * 直前の検索条件を保存する。
     */
    private void storeDestination(Intent intent, String title, String destinationName) {
        // Reads each code back from the outgoing intent. Extras the caller did not set come back
        // as null, and the coordinates come back as 0.
        LocationConditionHelper.createInstance(this, true).setMyLocation(mMyLocation)
                .setMajorCityCode(intent.getStringExtra("major_city_code"))
                .setPrefectureCode(intent.getStringExtra("prefecture_code"))
                .setLargeAreaCode(intent.getStringExtra("large_area_code"))
                .setTrainPrefectureCode(intent.getStringExtra("train_prefecture_code"))
                .setTrainLineCode(intent.getStringExtra("train_line_code"))
                .setTrainStationCode(intent.getStringExtra("train_station_code"))
                .setX(intent.getIntExtra("longitude", 0))
                .setY(intent.getIntExtra("latitude", 0))
                .setDestinationName(destinationName)
                .setDestinationTitle(title)
                .store();
    }

    /**
     * 結果を設定して画面を終了する。
     */
    private void onFinish(int resultCode, Intent intent) {
        // Sets the result before finishing, so the caller receives the given code and data.
        setResult(resultCode, intent);
        finish();
    }

    @Override
    public SwitchFragmentHelper getSwitchFragmentHelper() {
        return mSwitchFragmentHelper;
    }

    @Override
    public void onClick(View view) {
        // The button disables itself on each tap, and a tap on a disabled view is ignored, which
        // blocks repeat taps. The failure callbacks and the network check re-enable it.
        if (view.isEnabled() == false) {
            return;
        }

        view.setEnabled(false);

        switch (view.getId()) {
            case R.id.addSpotButton:
                if(mIsSingleChoiceMode) {
                    resultEdit();
                } else {
                    registerSpotEventList();
                }
                break;
        }
    }

    @Background
    void registerSpotEventList() {
        if (ApplicationUtils.isNetworkAvailable(getApplicationContext()) == false) {
            onNetworkNotAvailable();
            return;
        }

        Fragment fragment = getSupportFragmentManager().findFragmentByTag("fragment_fetch_visit_order");
        if (fragment instanceof RVisitOrderFragment) {
            final RVisitOrderFragment visitOrderFragement = (RVisitOrderFragment)fragment;
            // This activity is passed as the listener, so the registration outcome arrives through
            // the on*CassetteRegister callbacks below.
            visitOrderFragement.insertSpotEventList(this, 0, mRyoteiId, mVisitDate,
                    mSelectedSpotEventIdList);
        }
    }

    @Override
    public void onStartCassetteRegister() {
        // Registration start and finish switch the indeterminate progress bar on and off through
        // setProgressVisibility.
        setProgressVisibility(true);
    }

    @Override
    public void onFinishCassetteRegister() {
        setProgressVisibility(false);
    }

    @Override
    public void onUpdateDBCassetteRegister(int insertCount, int deleteCount) {
    }

    @Override
    public void onSuccessCassetteRegister(int statusCode, String message, RyoteiCassetteRegister cassetteRegister) {
        // On success the activity finishes with RESULT_OK and no data. The button stays disabled
        // because the screen is closing.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onInvalidAuthCassetteRegister(int statusCode) {
        // After the button is re-enabled, login starts. A RESULT_OK for REQUEST_LOGIN then runs
        // registerSpotEventList again.
        mAddSpotButton.setEnabled(true);
        goLogin();
    }

    @Override
    public void onFailedCassetteRegister(int statusCode, RyoteiCassetteRegister cassetteRegister) {
        mAddSpotButton.setEnabled(true);
        // An input error dialog appears only when a response object came back. Without one, the
        // button is re-enabled and nothing is shown.
        if (cassetteRegister != null) {
            // 入力エラーダイアログを表示する。
            final SimpleAlertDialogFragment dialogFragment = RSimpleErrorDialogFragment.newInstance(cassetteRegister,
                    R.string.default_post_error_message);
            dialogFragment.show(getSupportFragmentManager(), DIALOG_TAG_INPUT_ERROR);
        }
    }

    @UiThread
    void onNetworkNotAvailable() {
        // Re-enables the button that onClick disabled, so the user can try again after the dialog.
        mAddSpotButton.setEnabled(true);
        final SimpleAlertDialogFragment dialogFragment = RSimpleErrorDialogFragment.newInstanceForNetworkNotAvailable();
        dialogFragment.show(getSupportFragmentManager(), DIALOG_TAG_NETWORK_NOT_AVAILABLE);
    }

    private void resultEdit() {
        // The selection is written to preferences, and the result data is the launching intent
        // itself rather than a new intent holding the selection.
        SharedPreferencesUtils.saveSelectedSpotEventIdList(this, mSelectedSpotEventIdList);
        if(mIsSingleChoiceMode) {
            SharedPreferencesUtils.saveSelectedName(this, mSelectedName);
            SharedPreferencesUtils.saveSelectedImageUrl(this, mSelectedImageUrl);
        }
        setResult(RESULT_OK, getIntent());
        finish();
    }

    /**
     * フリーキーワードでの検索。
     */
    private void goKeywordSearch(String keyword) {
        // The keyword serves as both title and destination. Its INTENT_KEY_KEYWORD extra makes
        // goRSpotEventListSelect skip storeDestination.
        goRSpotEventListSelect(new Intent().putExtra(INTENT_KEY_KEYWORD, keyword), keyword,
                keyword);
    }

    @Override
    public void setProgressVisibility(boolean value) {
        // Used by the registration callbacks to show or hide the toolbar's indeterminate progress
        // indicator.
        setSupportProgressBarIndeterminateVisibility(value);
    }
}
