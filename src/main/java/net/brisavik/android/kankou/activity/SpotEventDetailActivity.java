/*
 * Shows the detail screen for a spot or an event, chosen by the detail type in the intent, with
 * the id taken from a deep-link URI or the extras. The screen has a parallax header picture, a
 * toolbar that fills in on scroll, a bookmark floating button and a detail fragment. onCreate
 * reads the intent, reads the stored bookmark state, then starts the fragment's own request, whose
 * result comes back through EndRequest and fills the header, the picture and the browsing history.
 * For events a second request runs here, and its result is converted and pushed into the fragment.
 * Otto bus events (map, phone, review, tab, favorite and others) are handled only between onResume
 * and onPause, and in cassette mode finish returns the added flag and id to the caller.
 */
package net.brisavik.android.kankou.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Rect;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

import jp.co.velravik.rs1.androidlib.ApplicationUtils;
import jp.co.velravik.rs1.androidlib.jws.JwsTaskListener;
import jp.co.velravik.rs1.androidlib.location.LocationUtils;

import net.brisavik.android.kankou.BusHolder;
import net.brisavik.android.kankou.JalanKankouApplication;
import net.brisavik.android.kankou.R;
import net.brisavik.android.kankou.analytics.AnalyticsUtils;
import net.brisavik.android.kankou.analytics.SiteCatalystPage;
import net.brisavik.android.kankou.analytics.SiteCatalystUtil;
import net.brisavik.android.kankou.dao.EventBookmarkDao;
import net.brisavik.android.kankou.dao.LargeAreaDao;
import net.brisavik.android.kankou.dao.MainTrainStationDao;
import net.brisavik.android.kankou.dao.PrefectureDao;
import net.brisavik.android.kankou.dao.ReviewsDao;
import net.brisavik.android.kankou.dao.SightseeingHistoryDao;
import net.brisavik.android.kankou.dao.SpotBookmarkDao;
import net.brisavik.android.kankou.fragment.EndAPIRequestListener;
import net.brisavik.android.kankou.fragment.OkCancelDialogFragment;
import net.brisavik.android.kankou.fragment.PermissionDeniedDialogFragment;
import net.brisavik.android.kankou.fragment.SpotEventGourmetDetailFragment;
import net.brisavik.android.kankou.helper.EventToSpotConvertHelper;
import net.brisavik.android.kankou.helper.SpotDetailConvertHelper;
import net.brisavik.android.kankou.listener.AccessIconClickEvent;
import net.brisavik.android.kankou.listener.AdvertiseClickEvent;
import net.brisavik.android.kankou.listener.FailedQueryEvent;
import net.brisavik.android.kankou.listener.FavoriteButtonClickEvent;
import net.brisavik.android.kankou.listener.HpIconClickEvent;
import net.brisavik.android.kankou.listener.MapClickEvent;
import net.brisavik.android.kankou.listener.MoreReviewClickEvent;
import net.brisavik.android.kankou.listener.PictureClickEvent;
import net.brisavik.android.kankou.listener.PostRevewButtonClickEvent;
import net.brisavik.android.kankou.listener.RRepoClickEvent;
import net.brisavik.android.kankou.listener.ReservationIconClickEvent;
import net.brisavik.android.kankou.listener.RouteSearchClickEvent;
import net.brisavik.android.kankou.listener.TabClickEvent;
import net.brisavik.android.kankou.listener.TellButtonClickEvent;
import net.brisavik.android.kankou.maps.GeoPointUtils;
import net.brisavik.android.kankou.maps.JapaneseGeoPoint;
import net.brisavik.android.kankou.model.EventDetail;
import net.brisavik.android.kankou.rest.DetailType;
import net.brisavik.android.kankou.rest.SpotDetail;
import net.brisavik.android.kankou.rest.SpotEventPictureList;
import net.brisavik.android.kankou.scroll.ObservableScrollView;
import net.brisavik.android.kankou.scroll.ObservableScrollViewCallbacks;
import net.brisavik.android.kankou.scroll.ViewHelper;
import net.brisavik.android.kankou.util.AlertDialogUtils;
import net.brisavik.android.kankou.util.BookmarkUtil;
import net.brisavik.android.kankou.util.HandlerUtils;
import net.brisavik.android.kankou.util.PermissionUtil;
import net.brisavik.android.kankou.util.SharedPreferencesUtils;
import net.brisavik.android.kankou.view.ActionBarBackgroundView;
import net.brisavik.android.kankou.view.FloatingActionButton;
import net.brisavik.android.kankou.view.SpotEventDetailTabView;
import net.brisavik.android.kankou.view.SpotEventGourmetDetailPicture;
import net.brisavik.android.kankou.ws.EventDetailJwsHandler;
import net.brisavik.android.kankou.ws.JwsTaskWrapper;

/**
 * Implements the scroll callbacks for the header effects, the click listener for the floating
 * button, the fragment's end-of-request callback and the listener for the event detail web task.
 */
public class SpotEventDetailActivity extends AbstractBaseActivity implements ObservableScrollViewCallbacks, View.OnClickListener,
        EndAPIRequestListener, JwsTaskListener<EventDetailJwsHandler> {

    // 旅程カセットから遷移したことを示すフラグ
    public static final String INTENT_KEY_IS_MODE_CASSETTE_ADD = "is_mode_cassette_add";
    // 旅程カセットへの追加が有効かのフラグ
    public static final String INTENT_KEY_IS_CASSETTE_ADDED = "is_cassette_added";
    // 旅程カセットに追加済みのスポット/イベントID
    public static final String INTENT_KEY_ADDED_SPOT_ID = "added_spot_id";
    /**
     * Result key for the id when the detail type is event; finish picks this key or
     * INTENT_KEY_ADDED_SPOT_ID by type.
     */
    public static final String INTENT_KEY_ADDED_EVENT_ID = "added_event_id";
    // 旅程カセットのID
    public static final String INTENT_KEY_RYOTEI_ID = "ryotei_id";
    // 旅程カセットのタイプ
    public static final String INTENT_KEY_RYOTEI_TYPE = "ryotei_type";
    // 都道府県コード・大エリアコードのキー
    public static final String INTENT_KEY_PREF = "pref";
    /**
     * Read together with INTENT_KEY_PREF in getIntentParams to derive the prefecture and large
     * area codes used for ads.
     */
    public static final String INTENT_KEY_L_AREA = "l_area";

    // 都道府県コード
    protected String mPref;
    // 大エリアコード
    protected String mlArea;

    /**
     * Request code passed to startActivityForResult when opening the review posting screen.
     */
    public static final int REQUEST_REVIEW = 1;
    /**
     * イベント日付のキー
     */
    public static final String INTENT_KEY_EVENT_DATE = "eventdate";
    /**
     * スポットIDのキー
     */
    public static final String INTENT_KEY_SPOT_ID = "id";
    /**
     * イベントIDのキー
     */
    public static final String INTENT_KEY_EVENT_ID = "id";
    /**
     * 背景画像のキー
     */
    public static final String INTENT_KEY_PICTURE_URL = "picture";

    /**
     * Read as mSpotEventName only when the detail type is not event; events read
     * INTENT_KEY_EVENT_NAME instead.
     */
    public static final String INTENT_KEY_SPOT_NAME = "key_spot_name";
    public static final String INTENT_KEY_EVENT_NAME = "key_event_name";

    /** イベントか施設を識別するためのキー */
    public static final String INTENT_KEY_DETAIL_TYPE = "detail_type";


    /**
     * Tab strip pinned under the toolbar; it is shown only while the fragment's own tab row sits
     * under the toolbar, and selectTopTab keeps it on the same index as the fragment.
     */
    private SpotEventDetailTabView mSpotEventDetailTabView;

    /**
     * Bookmark button; its icon follows mBookmark, and initFloatingButton attaches it to the
     * scroll view.
     */
    private FloatingActionButton mFloatingActionButton;

    /**
     * Header picture that updateViews moves for the parallax effect; its visible bottom edge also
     * decides whether a pull-down opens the gallery.
     */
    private SpotEventGourmetDetailPicture mSpotEventGourmetDetailPicture;

    private ObservableScrollView mObservableScrollView;

    /**
     * Shows the first spot picture behind the toolbar once the fragment header reaches it;
     * moveActionBarBackgroundView shifts it up once per resume.
     */
    private ActionBarBackgroundView mActionBarBackgroundView;

    /**
     * Detail fragment declared in the layout; it loads the spot data itself and reports back
     * through EndRequest.
     */
    private SpotEventGourmetDetailFragment mFragment;

    /**
     * False until the first updateViews call, which only flips it, so the first scroll callback
     * does not move the picture.
     */
    private boolean mReady;

    /**
     * Set once the toolbar background has been shifted; onResume resets it so the shift is
     * measured again.
     */
    private boolean isBackgroundImageMoved;

    private TextView mTitleText;

    /**
     * Root layout whose height becomes the scroll view's maximum overscroll distance.
     */
    private FrameLayout mActivityLayout;

    // 広告表示用の都道府県コード
    String mAdPrefectureCode;
    // 広告表示用のエリア
    String mAdLargeAreaCode;

    /**
     * 施設詳細情報
     */
    private SpotDetail mSpotDetail;
    /**
     * イベント詳細情報
     */
    protected EventDetail mEventDetail;
    /**
     * 口コミDAO
     */
    private ReviewsDao mReviewsDao;

    /**
     * スポットのID<br>
     * or<br>
     * イベントのID
     */
    protected String mSpotEventId;
    /**
     * スポットの名前<br>
     * or<br>
     * イベントの名前
     */
    protected String mSpotEventName;

    /**
     * スポット/イベントの背景画像
     */
    protected String mPictureURL;
    /**
     * 旅程カセットから遷移した記録用のフラグ
     */
    protected boolean mIsModeCassetteAdd;

    /**
     * 旅程カセットの追加可能フラグ
     */
    protected boolean mIsCassetteAdded;
    /**
     * 旅程カセットのID
     */
    protected String mRyoteiId;
    /**
     * 旅程カセットのタイプ
     */
    protected String mRyoteiType;

    /**
     * フローティングボタンで、お気に入り押下時のフェードアニメーションの時間
     */
    private final int FAVORITE_FLOATING_BUTTON_ANIMATION_ALPHA_DURATION_TIME = 1000;
    /**
     * フローティングボタンで、お気に入り押下時のY方向回転の時間
     */
    private final int FAVORITE_FLOATING_BUTTON_ANIMATION_ROTATION_Y_DURATION_TIME = 200;
    /**
     * 口コミDAOに渡すバージョン
     */
    protected String mVersion;
    /**
     * イベント詳細取得タスク
     */
    private JwsTaskWrapper<EventDetailJwsHandler> mJws;

    /**
     * Request code for the location permission request, matched again in
     * onRequestPermissionsResult.
     */
    private int REQUEST_PERMISSION = 0x00FF;

    /**
     * Held both while the event task is created in loadEventDetail and while its result is applied
     * in onJwsTaskFinished.
     */
    private final ReentrantLock mLock = new ReentrantLock();

    /**
     * お気に入り状態
     */
    private boolean mBookmark = false;

    /** スポットのお気に入り DAO */
    private SpotBookmarkDao mSpotBookmarkDao;
    /** イベントのお気に入り DAO */
    private EventBookmarkDao mEventBookmarkDao;
    /**
     * 施設やイベントの種類
     */
    private DetailType mDetailType;
    /**
     * 見どころ履歴保持上限数
     */
    private static final int MAX_SIGHTSEEING_HISTORY_SIZE = 5;
    /**
     * 見どころ履歴DAO
     */
    private SightseeingHistoryDao mSightseeingHistoryDao;
    /**
     * 鉄道駅DAO
     */
    protected MainTrainStationDao mMainTrainStationDao;

    /**
     * 都道府県DAO
     */
    private PrefectureDao mPrefectureDao;

    /** スポットイベントピクチャーリスト */
    private SpotEventPictureList mSpotEventPictureList;

    /**
     * Fragment tag for the dialog shown when route search finds no last known location.
     */
    private static final String DIALOG_TAG_ERROR_UNKOWN_LOCATION = "dialog_error_unkown_location";

    /** Firebase Analytics */
    private FirebaseAnalytics mAppMeasurement;

    /**
     * Dialog id for the no-network message; pressing OK also closes the screen.
     */
    private static final int DLG_ERROR_NETWORK_NOT_AVAILABLE_WITH_FINISH = 0x01;
    /**
     * Dialog id for the bookmark limit message, shown by both onClick and favoriteChange.
     */
    private static final int DLG_ERROR_BOOKMARK_LIMIT_OVER = 0x03;

    /**
     * Used in getIntentParams, so onCreate must create it before that call.
     */
    protected LargeAreaDao mLargeAreaDao;

    // ----------------------------------------------------------------------------------
    // コンストラクター
    public SpotEventDetailActivity() {
    }

    /**
     * Adds nothing to the saved state, so after recreation every field is rebuilt from the intent
     * and from fresh requests in onCreate.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spot_event_detail);
        // The station DAO and the large area DAO are created before getIntentParams, which uses
        // them to look up the ad prefecture code.
        mLargeAreaDao = new LargeAreaDao(getApplicationContext());
        mMainTrainStationDao = new MainTrainStationDao(getApplicationContext());
        mSightseeingHistoryDao = new SightseeingHistoryDao(getApplicationContext());
        mPrefectureDao = new PrefectureDao(getApplicationContext());
        mAppMeasurement = FirebaseAnalytics.getInstance(this);

        mActivityLayout = (FrameLayout) findViewById(R.id.activity_detail_main_layout);
        mSpotEventGourmetDetailPicture = (SpotEventGourmetDetailPicture) findViewById(R.id.activity_spot_event_top_picture_view);
        mTitleText = (TextView) findViewById(R.id.activity_spot_event_toolbar_title_text);

        mActionBarBackgroundView = (ActionBarBackgroundView) findViewById(R.id.actionBar_background_view);

        mObservableScrollView = (ObservableScrollView) findViewById(R.id.activity_spot_event_scroll_view);
        mFloatingActionButton = (FloatingActionButton) findViewById(R.id.activity_spot_event_favorite_floating_Button);
        mSpotEventDetailTabView = (SpotEventDetailTabView) findViewById(R.id.activity_spot_event_tab_view);

        // Order matters: getIntentParams sets the id and detail type that initBookmark looks up,
        // and initBookmark sets mBookmark before initFragment hands it to the fragment and
        // initFloatingButton picks the icon.
        getIntentParams();
        initActionBar();
        initBookmark();
        // Starts the fragment's own request; its result arrives later in EndRequest, which updates
        // the header and the history.
        initFragment();
        initFloatingButton();

        // Does nothing unless the detail type is event; for events this second request supplies
        // mEventDetail.
        loadEventDetail();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The @Subscribe methods receive bus events only while registered, that is between here
        // and onPause.
        BusHolder.get().register(this);

        trackScreen();
        trackState();
        // Clearing these flags lets a pull-down open the gallery again and repeats the one-time
        // toolbar background shift after returning to the screen.
        isGoGallery = false;
        isBackgroundImageMoved = false;
        // Returns to the top, so the header picture and the toolbar start from their unscrolled
        // state.
        mObservableScrollView.scrollTo(0, 0);
    }

    /**
     * state変数送信
     */
    private void trackState() {
        // Three page states: selecting from a cassette that already has the item, adding to a
        // cassette, or the plain detail view, which is the only one that also logs a Firebase
        // view.
        if (mIsModeCassetteAdd) {
            if (mIsCassetteAdded) {
                SiteCatalystUtil.trackStateRyoteiPage(getApplicationContext(),
                        SiteCatalystPage.R_SPOT_EVENT_DETAIL_SELECT, mRyoteiType, mRyoteiId);
            } else {
                SiteCatalystUtil.trackStateRyoteiPage(getApplicationContext(),
                        SiteCatalystPage.R_CASSETTE_ADD_BY_SPOT, mRyoteiType, mRyoteiId);

            }
        } else {
            SiteCatalystUtil.trackStateSpotEventHotelDetailPage(getApplicationContext(),
                    SiteCatalystPage.SPOT_EVENT_DETAIL, mSpotEventId);
            // Firebase Analyticsイベント
            AnalyticsUtils.trackViewContent(mAppMeasurement, SiteCatalystPage.SPOT_EVENT_DETAIL);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        BusHolder.get().unregister(this);
    }

    @Override
    protected void onDestroy() {
        // Cancels any event request still running before the activity is torn down.
        cancelJws();
        super.onDestroy();
    }

    /**
     * メニューボタンのリスナー
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Both the platform home id and the app's own home id close the screen.
            case android.R.id.home:
            case R.id.home:
                finish();
                break;
            case R.id.action_review:
                // The menu passes null; postReview never reads its argument.
                postReview(null);
                break;
            case R.id.action_share:
                shareAction();
                break;
            case R.id.cassetteAddCheck:
                // As the hotel detail: checking stores the name and picture and goes back.
                mIsCassetteAdded = !mIsCassetteAdded;
                // Turning the check off only swaps the icon and stays on the screen; the false
                // flag still goes back to the caller through finish.
                item.setIcon(mIsCassetteAdded ? R.drawable.ic_check_on : R.drawable.ic_check);
                if (mIsCassetteAdded) {
                    SharedPreferencesUtils.saveSelectedName(this, mSpotEventName);
                    SharedPreferencesUtils.saveSelectedImageUrl(this, mPictureURL);
                    finish();
                }
                break;
        }
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Merges two menu resources; the cassette check item is visible only in cassette mode, and
        // its icon matches the current added flag.
        getMenuInflater().inflate(R.menu.activity_spot_event_detail, menu);
        getMenuInflater().inflate(R.menu.fragment_spot_event_detail, menu);
        menu.findItem(R.id.cassetteAddCheck).setVisible(mIsModeCassetteAdd)
                .setIcon(mIsCassetteAdded ? R.drawable.ic_check_on : R.drawable.ic_check);
        return true;
    }

    @Override
    public void finish() {
        // In cassette mode the caller gets the added flag and the spot or event id.
        if (mIsModeCassetteAdd) {
            // The launching intent is reused as result data, so the caller gets its own extras
            // back plus the added flag and the id under the event key or the spot key.
            setResult(RESULT_OK, getIntent().putExtra(INTENT_KEY_IS_CASSETTE_ADDED, mIsCassetteAdded)
                    .putExtra(isEvent() ? INTENT_KEY_ADDED_EVENT_ID : INTENT_KEY_ADDED_SPOT_ID, mSpotEventId));
        }
        super.finish();
    }

    /**
     * Google Analyticsにスクリーンビュー追加
     */
    private void trackScreen() {
        // Each visit sends two page views: one carrying the id and one for the basic tab.
        if (isEvent()) {
            JalanKankouApplication.trackPageView("/event?id=" + mSpotEventId);
            JalanKankouApplication.trackPageView("/event/basic");
        } else {
            JalanKankouApplication.trackPageView("/spot?id=" + mSpotEventId);
            JalanKankouApplication.trackPageView("/spot/basic");
        }
    }

    /**
     * インテントパラメータの受け取り
     */
    private void getIntentParams() {
        Intent intent = getIntent();

        // 都道府県コード
        mPref = intent.getStringExtra(INTENT_KEY_PREF);
        // 大エリアコード
        mlArea = intent.getStringExtra(INTENT_KEY_L_AREA);

        // May be null when the extra is absent; every type check below then treats the screen as a
        // spot.
        mDetailType = (DetailType) intent.getSerializableExtra(INTENT_KEY_DETAIL_TYPE);

        // 広告用
        if (mPref == null) {
            // Without a prefecture code the ad prefecture comes from the train prefecture extra,
            // and a value of length 2 is replaced by the prefecture looked up from the train
            // station code; the ad large area stays null.
            mAdPrefectureCode = intent.getStringExtra("train_prefecture_code");
            mAdLargeAreaCode = null;

            // 駅コードから都道府県コードを取得する
            if (mAdPrefectureCode != null && mAdPrefectureCode.length() == 2) {
                mAdPrefectureCode = mMainTrainStationDao.getPrefectureCodeByTrainStationCode(
                        intent.getStringExtra("train_station_code"));
            }

        } else {
            // With a prefecture code the large area is used as is; a prefecture code of length 2
            // is replaced by a lookup from the large area code, and any other length is used
            // directly.
            mAdLargeAreaCode = mlArea;
            if (mPref.length() == 2){

                // 大エリアコードから都道府県コードを取得する
                mAdPrefectureCode = mLargeAreaDao.getPrefectureCodeByLargeAreaCode(mlArea);
            } else {
                mAdPrefectureCode = mPref;
            }
        }
        // ----------------------------------------------------------------------------------
        // スキームの解析
        // ----------------------------------------------------------------------------------
        Uri data = intent.getData();
        // For events a deep-link URI takes priority over the id extra: the legacy action path
        // carries the id in evid, and any other path carries it in eventId. The picture extra is
        // read only when there is no URI.
        if (mDetailType == DetailType.EVENT) {
            mSpotEventName = intent.getStringExtra(INTENT_KEY_EVENT_NAME);
            if (data != null) {
                // 旧イベントURLから来た場合
                if ("/om/omp2000/omw2002Action.do".equalsIgnoreCase(data.getPath())) {
                    mSpotEventId = data.getQueryParameter("evid");
                } else {
                    mSpotEventId = data.getQueryParameter("eventId");
                }
            } else {
                mSpotEventId = intent.getStringExtra(INTENT_KEY_EVENT_ID);
                mPictureURL = intent.getStringExtra(INTENT_KEY_PICTURE_URL);
            }
        } else {
            mSpotEventName = intent.getStringExtra(INTENT_KEY_SPOT_NAME);
            if (data != null) {
                // 旧施設URLから来た場合
                if ("/om/omp2000/omw2001Action.do".equalsIgnoreCase(data.getPath())) {
                    mSpotEventId = data.getQueryParameter("spid");
                } else {
                    mSpotEventId = data.getQueryParameter("spotId");
                }
            } else {
                mSpotEventId = intent.getStringExtra(INTENT_KEY_SPOT_ID);
                mPictureURL = intent.getStringExtra(INTENT_KEY_PICTURE_URL);
            }
        }
        // The added flag is read only in cassette mode; otherwise it keeps its default of false.
        mIsModeCassetteAdd = intent.getBooleanExtra(INTENT_KEY_IS_MODE_CASSETTE_ADD, false);
        if (mIsModeCassetteAdd) {
            mIsCassetteAdded = intent.getBooleanExtra(INTENT_KEY_IS_CASSETTE_ADDED, false);
        }
        // Read in every mode, though trackState uses them only in cassette mode.
        mRyoteiId = intent.getStringExtra(INTENT_KEY_RYOTEI_ID);
        mRyoteiType = intent.getStringExtra(INTENT_KEY_RYOTEI_TYPE);
    }

    /**
     * アクションバー初期化
     */
    public void initActionBar() {
        setSupportActionBar((Toolbar) findViewById(R.id.activity_spot_event_toolbar));

        ActionBar actionBar = getSupportActionBar();

        // Shows the up arrow with a custom icon; the toolbar title is cleared because mTitleText
        // shows the name, set from onScrollChanged.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_goback);
        actionBar.setTitle(null);
    }

    private void updateActivityViews() {
        // メイン画像のセット
        updateMainImage();
        initScrollView();
        if (isEvent()) {
            setEventPicture();
        }
        // Switches from the loading child 0 to the result child 1.
        stopLoadingView(1);
        //アクションバー用のアニメーションのViewを反映
        initActionBarBackgroundView();
        //見どころ履歴を保存
        insertOrUpdateSightseeingHistory();
    }

    /**
     * イベントの画像リストからイベントのピクチャーをセットする。
     */
    private void setEventPicture() {
        // Keeps an existing picture URL; otherwise takes the first entry of the event's picture
        // list. It reads mEventDetail directly, so it relies on the event result having been
        // stored before EndRequest runs.
        if (!TextUtils.isEmpty(mEventDetail.pictureURL)) {
            return;
        }
        if (mEventDetail.pictures != null && !mEventDetail.pictures.isEmpty()) {
            mEventDetail.pictureURL = mEventDetail.pictures.get(0).value;
        }
    }

    /**
     * ローディング画面の停止
     *
     * @param child デフォルト表示子(0:ローディング画像, 1:結果)
     */
    private void stopLoadingView(final int child) {
        ViewSwitcher switcher = (ViewSwitcher) findViewById(R.id.activity_loading_switcher);
        switcher.setDisplayedChild(child);
    }

    /**
     * エラーメッセージの表示
     */
    private void showErrorMessage() {
        // Hides the whole switcher, both the loading image and the content, so no detail stays on
        // screen.
        findViewById(R.id.activity_loading_switcher).setVisibility(View.GONE);
    }

    /**
     * スクロールビューの初期化
     */
    public void initScrollView() {
        mObservableScrollView.setScrollViewCallbacks(this);
        // The maximum overscroll equals the root layout height, which bounds how far the pull-down
        // that opens the gallery can go.
        mObservableScrollView.setMaxOverScrollY(mActivityLayout.getHeight());
    }

    /**
     * 詳細フラグメントの初期化処理.
     */
    public void initFragment() {
        // The fragment already exists after setContentView because the layout declares it; the id,
        // type, bookmark flag and ad codes must be set before callApi starts its request.
        mFragment = (SpotEventGourmetDetailFragment) getSupportFragmentManager().findFragmentById(
                R.id.activity_spot_event_fragment_detail_main);

        // Intentパラメータを設定
        mFragment.setSpotEventId(mSpotEventId);
        mFragment.setDetailType(mDetailType);
        mFragment.setBookmark(mBookmark);
        // 広告用
        mFragment.setAdPrefectureCode(mAdPrefectureCode);
        mFragment.setAdLargeAreaCode(mAdLargeAreaCode);

        // JWS終了時のコールバックを登録
        mFragment.setEndAPIRequestListener(this);
        // JWS開始
        mFragment.callApi();
    }

    private void initBookmark() {
        mSpotBookmarkDao = new SpotBookmarkDao(getApplicationContext());
        mEventBookmarkDao = new EventBookmarkDao(getApplicationContext());
        if (mDetailType == DetailType.EVENT) {
            // Looks the id up in the event DAO or the spot DAO depending on the detail type; a
            // null type counts as spot.
            mBookmark = mEventBookmarkDao.isExists(mSpotEventId);
        } else {
            mBookmark = mSpotBookmarkDao.isExists(mSpotEventId);
        }
    }

    /**
     * メイン画像更新
     */
    public void updateMainImage() {
        // Does nothing until the fragment has reported spot data.
        if (mSpotDetail == null) {
            return;
        }
        // The first picture of the spot detail replaces any picture from the intent, and the first
        // entry of the picture list fills the URL only if it is still empty. For example, with no
        // spot pictures and an intent URL, the intent URL stays and the list is not used.
        if (mSpotDetail.sptPict != null && !mSpotDetail.sptPict.isEmpty()) {
            mPictureURL = mSpotDetail.sptPict.get(0).pictUrl;
        }
        //スポット詳細に写真がない場合はスポット写真リストの最初を取得する
        if (TextUtils.isEmpty(mPictureURL)
                && mSpotEventPictureList != null
                && mSpotEventPictureList.pictuers != null
                && !mSpotEventPictureList.pictuers.isEmpty()) {
            mPictureURL = mSpotEventPictureList.pictuers.get(0).pictUrl;
        }
        // 画像URLがある場合はそれを採用する
        if (!TextUtils.isEmpty(mPictureURL)) {
            // 背景画像をセット
            mSpotEventGourmetDetailPicture.setUrl(mPictureURL);
        }
    }

    /**
     * アクションバーの背景画像更新
     */
    public void initActionBarBackgroundView() {
        // Uses only the spot detail's first picture, unlike updateMainImage, which also falls back
        // to the picture list and the intent URL.
        if (mSpotDetail == null) {
            return;
        }
        if (mSpotDetail.sptPict != null && !mSpotDetail.sptPict.isEmpty()) {
            // 背景画像をセット
            mActionBarBackgroundView.setUrl(mSpotDetail.sptPict.get(0).pictUrl);
        }
    }

    public void initFloatingButton() {
        // The initial icon comes from the stored bookmark; the button is tied to the scroll view,
        // and its clicks go to onClick.
        setFloatingButtonImageResource(mBookmark);
        mFloatingActionButton.attachToScrollView(mObservableScrollView);
        mFloatingActionButton.setOnClickListener(this);
    }

    private void setFloatingButtonImageResource(boolean isBookmarked) {
        if (isBookmarked) {
            mFloatingActionButton.setImageResource(R.drawable.fab_pin_list);
        } else {
            mFloatingActionButton.setImageResource(R.drawable.fab_pin);
        }
    }

    // ----------------------------------------------------------------------------------
    // アクションバーのヘッダー

    private int getActionBarHeight() {
        return getSupportActionBar().getHeight();
    }

    private int getStatusBarHeight() {
        // Uses the top of the window's visible display frame as the status bar height when
        // comparing screen positions.
        Rect rectangle = new Rect();
        Window window = getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
        return rectangle.top;
    }

    private void insertOrUpdateSightseeingHistory() {
        // Picks the event or the spot history writer by detail type.
        if (isEvent()) {
            insertOrUpdateSightseeingEventHistory(mEventDetail);
        } else {
            insertOrUpdateSightseeingSpotHistory(mSpotDetail);
        }
    }

    private boolean isEvent() {
        return mDetailType == DetailType.EVENT;
    }

    /**
     * 見どころ履歴のテーブルに施設情報を保存する。
     *
     * @param spot 施設情報
     */
    private void insertOrUpdateSightseeingSpotHistory(SpotDetail spot) {
        // Checks mSpotDetail but reads the passed spot; the only caller passes mSpotDetail, so
        // both are the same object.
        if (mSpotDetail == null) {
            return;
        }
        // An id that was already browsed only gets its browse time refreshed; a new id gets a full
        // row.
        if (mSightseeingHistoryDao.isExists(mSpotEventId)) {
            mSightseeingHistoryDao.updateBrowsedDatetime(mSpotEventId);
        } else {
            ContentValues cv = new ContentValues();
            // Coordinates go through GeoPointUtils before storing, with x as longitude and y as
            // latitude; event rows store their x and y unconverted.
            final JapaneseGeoPoint point = GeoPointUtils.toJapaneseGeoPoint(mSpotDetail.latitude, mSpotDetail.longitude);
            cv.put("kankou_code", mSpotEventId);
            cv.put("kankou_xlarge_genre_code", spot.exLrgGenreName);
            cv.put("kankou_middle_genre_code", spot.middleGenreName);
            cv.put("kankou_name", spot.sptName);
            // The prefecture and large area names are left out when the spot has no area.
            if (spot.area != null) {
                cv.put("prefecture_name", spot.area.prefectureName);
                cv.put("large_area_name", spot.area.largeAreaName);
            }
            // Keeps only the first period's text, or null when there is none.
            cv.put("period", getFirstPeriod(spot.period));
            cv.put("summary", spot.sptSummary);
            cv.put("rating", spot.totalKuchikomiRating);
            cv.put("rating_count", spot.totalkuchikomiCount);
            cv.put("picture_url", mPictureURL);
            cv.put("x", point.getLongitude());
            cv.put("y", point.getLatitude());
            mSightseeingHistoryDao.persist(cv);

            //見どころ履歴がアプリ上限に達したら一番古いものを削除する
            if (mSightseeingHistoryDao.count() > MAX_SIGHTSEEING_HISTORY_SIZE) {
                mSightseeingHistoryDao.removeOldestData();
            }
        }
    }

    /**
     * 見どころ履歴のテーブルにイベント情報を保存する。
     *
     * @param event イベント情報
     */
    private void insertOrUpdateSightseeingEventHistory(EventDetail event) {
        if (event == null) {
            return;
        }
        // Uses event.eventId, which onJwsTaskFinished sets to mSpotEventId, so event rows are
        // keyed the same way as spot rows.
        if (mSightseeingHistoryDao.isExists(event.eventId)) {
            mSightseeingHistoryDao.updateBrowsedDatetime(event.eventId);
        } else {
            ContentValues cv = new ContentValues();
            // Event rows set no middle genre, and their picture URL is the one setEventPicture may
            // have taken from the picture list.
            cv.put("kankou_code", event.eventId);
            cv.put("kankou_xlarge_genre_code", event.genre);
            cv.put("kankou_name", event.eventName);
            cv.put("prefecture_name", event.prefectureName);
            cv.put("large_area_name", event.largeAreaName);
            cv.put("period", event.period);
            cv.put("summary", event.summary);
            cv.put("rating", event.rating);
            cv.put("rating_count", event.ratingCount);
            cv.put("picture_url", event.pictureURL);
            cv.put("x", event.x);
            cv.put("y", event.y);
            mSightseeingHistoryDao.persist(cv);

            //見どころ履歴がアプリ上限に達したら一番古いものを削除する
            if (mSightseeingHistoryDao.count() > MAX_SIGHTSEEING_HISTORY_SIZE) {
                mSightseeingHistoryDao.removeOldestData();
            }
        }
    }

    /**
     * Package-visible helper that returns the first period's info text, or null for a null or
     * empty list.
     */
    String getFirstPeriod(List<SpotDetail.Period> periods) {
        if (periods == null
                || periods.size() == 0) {
            return null;
        }
        return periods.get(0).periodInfo;
    }

    /**
     * @return メイン画像の表示領域の下端Y座標
     */
    public int getMainPictureRectBottom() {
        // Returns 0 when the picture view is missing; otherwise it returns the bottom of the
        // view's visible area in screen coordinates, which isScrollFragmentToMainPicture compares
        // with the fragment header top.
        if (mSpotEventGourmetDetailPicture == null) {
            return 0;
        }
        Rect rect = new Rect();
        mSpotEventGourmetDetailPicture.getGlobalVisibleRect(rect);
        return rect.bottom;
    }

    /**
     * Scroll position from the previous callback, used to detect a pull that goes further past the
     * top.
     */
    private int mOldScrollY = 0;

    /**
     * @param scrollY               スクロールの位置
     * @param firstScroll           最初のスクロールであるか
     * @param dragging              ドラッグ中であるか
     */
    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
        // Moves the header picture first, then does the one-time toolbar background shift before
        // any visibility is decided.
        updateViews(scrollY);
        moveActionBarBackgroundView();

        boolean next = false;
        // Once the fragment header passes under the toolbar, the toolbar background and the title
        // appear; otherwise both are hidden. An alpha left at 0 is restored to 1.
        if (isScrollFragmentToActionBarBottom()) {
            if (mActionBarBackgroundView.getAlpha() == 0) {
                mActionBarBackgroundView.setAlpha(1);
            }
            mActionBarBackgroundView.setVisibility(View.VISIBLE);
            setActionBarTitle(mSpotEventName);
        } else {
            mActionBarBackgroundView.setVisibility(View.GONE);
            setActionBarTitle("");
        }

        // いずれかのfragmentのtabがくっついたらTabを出す
        if (isScrollTabToActionBarBottom()) {
            // The pinned tab strip appears only while the fragment's tab row sits under the
            // toolbar.
            mSpotEventDetailTabView.setVisibility(View.VISIBLE);
        } else {
            mSpotEventDetailTabView.setVisibility(View.GONE);
        }

        // ドラッグ中に最上部からさらに引き下げられたか
        if (dragging && mOldScrollY <= 0 && mOldScrollY > scrollY) {
            // A pull counts only while dragging from the top or above it and moving further up
            // past it: an old position of 0 and a new one of -12 qualify, as do -12 and -20, but
            // 10 and -5 do not.
            if (scrollY < 0) {
                next = true;
            }
        }

        // Stored after the check, so the next callback compares against this position.
        mOldScrollY = scrollY;

        // 画面の最上部にあるかどうかで分岐

        if (next) {
            // The gallery opens only when the fragment header is still below the header picture,
            // no gallery has opened since onResume and the toolbar background is hidden. The flag
            // is set even when transitPhotoGallery returns early for an empty list.
            if (isScrollFragmentToMainPicture() && !isGoGallery && mActionBarBackgroundView.getVisibility() == View.GONE) {
                transitPhotoGallery();
                isGoGallery = true;
            }
        }
    }

    /**アクションバーの絵の上下移動*/
    private void moveActionBarBackgroundView() {
        // Runs once per resume. The view is briefly made visible, shifted up by its height minus
        // the toolbar height so only its lower strip lies behind the toolbar, then hidden again;
        // for example, 600 and 168 give a translation of -432.
        if (isBackgroundImageMoved) {
            return;
        }
        mActionBarBackgroundView.setVisibility(View.VISIBLE);
        isBackgroundImageMoved=true;
        final int imageHeight = mActionBarBackgroundView.getHeight() - getActionBarHeight();
        mActionBarBackgroundView.setTranslationY(-imageHeight);
        mActionBarBackgroundView.setVisibility(View.GONE);
    }

    /**
     * Set when a pull opens the gallery; onResume clears it, so one pull-down session opens at
     * most one gallery.
     */
    private boolean isGoGallery;

    /**
     * フラグメントのヘッダーがアクションバーの最下部に着いているかどうか
     * @return true ついている時
     */
    private boolean isScrollFragmentToActionBarBottom() {
        // Subtracting the status bar gives the distance below it: a top of 300 with a status bar
        // of 72 and a toolbar of 168 leaves 228, which is not under the toolbar, while a top of
        // 200 leaves 128, which is.
        int topY = mFragment.getFragmentInfoLayoutRectTop();
        // ステータスバーを適用させる
        if (topY - getStatusBarHeight() < getActionBarHeight()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Tabのヘッダーがアクションバーの最下部に着いているかどうか
     * @return true ついている時
     */
    private boolean isScrollTabToActionBarBottom() {
        // Same test as above, applied to the fragment's tab row.
        int topY = mFragment.getTabLayoutRectTop();
        // ステータスバーを適用させる
        if (topY - getStatusBarHeight() < getActionBarHeight()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * fragmentのヘッダーが画面上部の絵の下部より下にあるか
     *
     * @return true 下にある場合
     */

    private boolean isScrollFragmentToMainPicture() {
        // True while the header top lies below the picture's visible bottom, meaning the page has
        // not been scrolled past the picture.
        int topY = mFragment.getFragmentInfoLayoutRectTop();
        return (topY > getMainPictureRectBottom());
    }

    private void setActionBarTitle(String title) {
        if (mTitleText.getText() != title) {
            mTitleText.setText(title);
        }
    }

    /**
     * Scrollの移動によるビューの位置変更
     *
     * @param scrollY スクロールY座標
     */
    protected void updateViews(int scrollY) {
        // First scroll event?
        if (mReady) {
            // Translate overlay and image
            if (scrollY >= 0) {
                // A positive scroll moves the picture up with the content; a negative overscroll
                // moves it down by a fifth of the distance, so a scrollY of -50 shifts it by 10.
                ViewHelper.setTranslationY(mSpotEventGourmetDetailPicture, -scrollY);
            } else {
                ViewHelper.setTranslationY(mSpotEventGourmetDetailPicture, -scrollY / 5.0f);
            }
        } else {
            // The first callback only marks the view ready and does not move the picture.
            mReady = true;
        }
    }

    @Override
    public void onClick(View view) {
        // すでにお気に入りに保存している場合はお気に入り一覧Activityに遷移
        if (mBookmark) {
            // Unlike the fragment's favorite button, the floating button never removes a bookmark;
            // once the item is bookmarked it opens the favorites list.
            startActivity(new Intent(this, FavoriteActivity_.class));
            return;
        }

        // お気に入り登録できる件数かをチェックし、上限値より上の場合はエラー表示
        if (isBookmarkCountLimitOver()) {
            showDialog(DLG_ERROR_BOOKMARK_LIMIT_OVER);
            return;
        }

        // お気に入り登録
        onAddBookmark();
    }

    private void startFloatingButtonAnimationToBookmarkOn() {
        // Sets the filled pin at once, then plays a fade-in, a quarter turn away and a quarter
        // turn back in sequence. mBookmark changes right after start, so when the third animator
        // starts it already reads true and getBookmarkDrawable picks the list pin.
        mFloatingActionButton.show(true);
        mFloatingActionButton.setImageResource(R.drawable.fav_pin_on);
        List<Animator> animations = new ArrayList<>();
        animations.add(createAlphaAnimation()); // 透明 -> 濃い
        animations.add(createRotationAnimation1(-0f, 90f));
        animations.add(createRotationAnimation2(-90f, 0f));
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playSequentially(animations);
        animatorSet.start();

        mBookmark = true;
    }

    private void startFloatingButtonAnimationToBookmarkOff() {
        // Same sequence without the initial icon swap; mBookmark is already false when the third
        // animator picks the icon, giving the plain pin.
        mFloatingActionButton.show(true);
        List<Animator> animations = new ArrayList<>();
        animations.add(createAlphaAnimation()); // 透明 -> 濃い
        animations.add(createRotationAnimation1(-0f, 90f));
        animations.add(createRotationAnimation2(-90f, 0f));
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playSequentially(animations);
        animatorSet.start();

        mBookmark = false;
    }

    /**
     * Read at the start of the last rotation, after the flag has been updated, so the icon follows
     * the new state.
     */
    private int getBookmarkDrawable() {
        if (mBookmark) {
            return R.drawable.fab_pin_list;
        } else {
            return R.drawable.fab_pin;
        }
    }

    private ObjectAnimator createAlphaAnimation() {
        // Animates alpha from its current value to 1 over 1000 ms.
        return ObjectAnimator.ofFloat(mFloatingActionButton, "alpha", 1)
                .setDuration(FAVORITE_FLOATING_BUTTON_ANIMATION_ALPHA_DURATION_TIME);
    }

    private ObjectAnimator createRotationAnimation1(float fromDegrees, float toDegrees) {
        // First half of the flip: the given range over 200 ms, ending edge-on at 90 degrees.
        return ObjectAnimator.ofFloat(mFloatingActionButton, "rotationY", fromDegrees, toDegrees)
                .setDuration(FAVORITE_FLOATING_BUTTON_ANIMATION_ROTATION_Y_DURATION_TIME);
    }

    private ObjectAnimator createRotationAnimation2(float fromDegrees, float toDegrees) {
        // The second half starts at -90 degrees so the button turns in from the other edge; its
        // start listener swaps the icon while the button is edge-on.
        ObjectAnimator animator = ObjectAnimator.ofFloat(mFloatingActionButton, "rotationY", fromDegrees, toDegrees)
                .setDuration(FAVORITE_FLOATING_BUTTON_ANIMATION_ROTATION_Y_DURATION_TIME);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                mFloatingActionButton.setImageResource(getBookmarkDrawable());
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                /* 何もしない */
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                /* 何もしない */
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                /* 何もしない */
            }
        });
        return animator;
    }

    @Override
    protected Dialog onCreateDialog(final int id) {
        // Builds dialogs for the legacy showDialog ids; any other id throws.
        AlertDialog.Builder builder = AlertDialogUtils.getThemeDialog(this);
        switch (id) {
            case DLG_ERROR_NETWORK_NOT_AVAILABLE_WITH_FINISH:
                builder.setMessage(R.string.error_network_not_available)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // removeDialog drops the cached dialog so it is built again next
                                // time; OK here also closes the screen.
                                removeDialog(id);
                                finish();
                            }
                        });
                return builder.create();
            case DLG_ERROR_BOOKMARK_LIMIT_OVER:
                // The limit shown in the message is the number 100, passed as the format argument.
                builder.setMessage(getResources().getString(R.string.error_bookmark_limit, String.valueOf(100)))
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                removeDialog(id);
                            }
                        });
                return builder.create();
            default:
                throw new IllegalArgumentException();
        }
    }

    /**
     * マップアプリ起動
     */
    @Subscribe
    public void startMapAppli(final MapClickEvent event) {
        // Reads mSpotDetail without a null check, so it needs the fragment's data to have arrived;
        // startMapAccess opens the same map screen but checks for it.
        if (event == null) {
            return;
        }
        Intent intent = new Intent(SpotEventDetailActivity.this, SpotEventDetailMapActivity_.class);
        intent.putExtra("lon", mSpotDetail.longitude)
                .putExtra("lat", mSpotDetail.latitude)
                .putExtra("spot_name", mSpotEventName)
                .putExtra("address", mSpotDetail.address);
        startActivity(intent);
    }

    /**
     * お気に入り登録・解除をする
     */
    @Subscribe
    public void favoriteChange(FavoriteButtonClickEvent event) {
        // Toggles the bookmark: removing needs no limit check, while adding first checks the
        // combined limit.
        if (mBookmark) {
            onRemoveBookmark();
        } else {
            // お気に入り登録できる件数かをチェックし、上限値より上の場合はエラー表示
            if (isBookmarkCountLimitOver()) {
                showDialog(DLG_ERROR_BOOKMARK_LIMIT_OVER);
                return;
            }
            onAddBookmark();
        }
    }

    private boolean isBookmarkCountLimitOver() {
        // The limit is checked over spot and event bookmarks together.
        return !BookmarkUtil.isBookmarkable(mSpotBookmarkDao, mEventBookmarkDao);
    }

    private void onAddBookmark() {
        // Until the matching detail has loaded nothing happens, not even the animation.
        if (isEvent() ? mEventDetail == null : mSpotDetail == null) {
            return;
        }
        // Updates the UI first (button animation and fragment state), then writes the database
        // row, logs the Firebase event with a type-specific key plus value, shows a toast and
        // sends a page view.
        startFloatingButtonAnimationToBookmarkOn();
        mFragment.changeBookmark(true);

        Bundle bundle = new Bundle();

        if (isEvent()) {
            mEventBookmarkDao.insert(mEventDetail);
            bundle.putString("bookmark_event", mEventDetail.eventId);
            bundle.putString("value", mEventDetail.eventId);
        } else {
            // Spot bookmarks are stored as a converted record that carries the id, the first spot
            // picture and the prefecture name looked up from the area code.
            mSpotBookmarkDao.insert(SpotDetailConvertHelper.convert(mSpotDetail, mSpotEventId, getSpotPictureUrl(), getPrefectureName()));
            bundle.putString("bookmark_spot", mSpotEventId);
            bundle.putString("value", mSpotEventId);
        }

        // Firebase Analyticsイベント (お気に入り登録)
        mAppMeasurement.logEvent("bookmark", bundle);

        ApplicationUtils.showToast(getApplicationContext(), R.string.add_favorite_finished);

        // GA送信
        if (isEvent()) {
            JalanKankouApplication.trackPageView("/event/bookmarkon-tap");
        } else {
            JalanKankouApplication.trackPageView("/spot/bookmarkon-tap");
        }

    }

    private String getPrefectureName() {
        // Null when the spot or its area is missing; otherwise the name looked up by the area's
        // prefecture code.
        if (mSpotDetail == null || mSpotDetail.area == null) {
            return null;
        }
        return mPrefectureDao.getPrefectureNameByPrefectureCode(mSpotDetail.area.prefectureCd);
    }

    /**
     * お気に入りリストから削除する
     *
     * @return 常にfalse
     */
    public boolean onRemoveBookmark() {
        //ブックマーク解除のアニメーション
        startFloatingButtonAnimationToBookmarkOff();
        // Deletes by mSpotEventId, so unlike adding it does not need the detail to be loaded. It
        // always returns false.
        mFragment.changeBookmark(false);
        //削除通知
        ApplicationUtils.showToast(getApplicationContext(), R.string.delete_favorite_finished);
        //データベースから削除
        if (isEvent()) {
            mEventBookmarkDao.deleteByEventId(mSpotEventId);
            JalanKankouApplication.trackPageView("/event/bookmarkoff-tap");
        } else {
            mSpotBookmarkDao.deleteBySpotId(mSpotEventId);
            JalanKankouApplication.trackPageView("/spot/bookmarkoff-tap");
        }
        return false;
    }

    /** スポットピクチャー取得 */
    private String getSpotPictureUrl() {
        // Events have no spot picture; spots use the first entry of the detail's picture list, or
        // null when there is none.
        if (isEvent()) {
            return null;
        }
        if (mSpotDetail == null) {
            return null;
        }
        if (mSpotDetail.sptPict != null && !mSpotDetail.sptPict.isEmpty()) {
            return mSpotDetail.sptPict.get(0).pictUrl;
        }
        return null;
    }

    /**
     * 口コミタイトルをクリックしたら各口コミの画面に遷移する
     *
     * @param event イベント
     */
    @Subscribe
    public void goSpotEventReviewListActivity(final MoreReviewClickEvent event) {
        if (event == null) {
            return;
        }
        // Uses the same paging parameters as loadEventDetail, keyed by evt_id for events and
        // spt_id otherwise; the insertion-ordered map goes whole into the jws_params extra.
        LinkedHashMap<String, String> params = new LinkedHashMap<>(5);
        if (mDetailType == DetailType.EVENT) {
            params.put("evt_id", mSpotEventId);
            params.put("xml_ptn", "1");
            params.put("pict_size", "5");
            params.put("start", String.valueOf(1));
            params.put("count", "3");
            Intent i = new Intent(SpotEventDetailActivity.this, EventReviewListActivity_.class);
            i.putExtra("jws_params", params);
            i.putExtra("title", mSpotEventName);
            startActivity(i);
        } else {
            params.put("spt_id", mSpotEventId);
            params.put("xml_ptn", "1");
            params.put("pict_size", "5");
            params.put("start", String.valueOf(1));
            params.put("count", "3");
            Intent i = new Intent(SpotEventDetailActivity.this, SpotReviewListActivity_.class);
            i.putExtra("jws_params", params);
            i.putExtra("title", mSpotEventName);
            startActivity(i);
        }
    }

    /**
     * 共有ボタン押下時
     */
    private void shareAction() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, createShareUrl());
        // Sends plain text to whatever app handles ACTION_SEND.
        startActivity(intent);
    }

    private String createShareUrl() {
        // Builds the name, a newline, then the base URI with a type path and the id: an event with
        // id E1 gives the name, a newline and the base followed by event/evt_E1/. Gourmet uses
        // grm_, and any other type, including null, uses spt_.
        StringBuffer buff = new StringBuffer();
        buff.append(mSpotEventName).append("\n");
        buff.append(HandlerUtils.getUri(""));
        if (mDetailType == DetailType.GOURMET) {
            buff.append("gourmet/grm_");
        } else if (mDetailType == DetailType.EVENT) {
            buff.append("event/evt_");
        } else {
            buff.append("kankou/spt_");
        }
        buff.append(mSpotEventId).append("/");
        return buff.toString();
    }

    /**
     * 口コミ投稿ボタンから口コミ投稿画面へ遷移
     *
     * @param event イベント
     */
    @Subscribe
    public void postReview(final PostRevewButtonClickEvent event) {
        Intent intent = new Intent(SpotEventDetailActivity.this, PostReviewActivity_.class);
        if (isEvent()) {
            // Sends odk_type 2 with evt_id for events, and odk_type 1 with spt_id otherwise.
            intent.putExtra("odk_type", "2").putExtra("evt_id", mSpotEventId);
        } else {
            intent.putExtra("odk_type", "1").putExtra("spt_id", mSpotEventId);
        }
        startActivityForResult(intent, REQUEST_REVIEW);
    }

    /**
     * 電話発信
     *
     * @param event イベント
     */
    @Subscribe
    public void startCallDial(final TellButtonClickEvent event) {
        if (event == null) {
            return;
        }
        // Reads mSpotDetail directly, so it needs the loaded detail; the reservation handler below
        // does the same.
        callTel(mSpotDetail.inquiryTelNo);
    }

    @Subscribe
    public void startReservationCallDial(final ReservationIconClickEvent event){
        if (event == null) {
            return;
        }
        callTel(mSpotDetail.reservationTelNo);
    }

    private void callTel(String tel){
        // An empty number, or a device with no dial handler, ends without any message.
        if (TextUtils.isEmpty(tel)) {
            return;
        }

        // 電話アプリがインストールされていない場合は処理を終了
        if(isNotInstalledTelApplication(tel)) {
            return;
        }

        String url = "tel:" + tel;
        startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(url)));
    }

    /**
     * 電話アプリがインストールされているかチェック
     * @param tel 電話番号
     * @return true:インストールされていない場合, false:インストールされている場合
     */
    private boolean isNotInstalledTelApplication(String tel){

        if (TextUtils.isEmpty(tel)) {
            return true;
        }

        String url = "tel:" + tel;

        // True when no activity answers ACTION_DIAL for this number; a null result counts the same
        // as an empty list.
        List<ResolveInfo> activities = this.getPackageManager()
                .queryIntentActivities(
                        new Intent(Intent.ACTION_DIAL, Uri.parse(url)), 0);
        if (activities == null) {
            return true;
        } else {
            if (activities.isEmpty()) {
                return true;
            }
        }
        return false;
    }

    /**
     * 写真ギャラリーへ遷移
     */
    public void transitPhotoGallery() {
        // Nothing happens without pictures, even though the caller still marks the gallery as
        // opened.
        if (mSpotEventPictureList == null
                || mSpotEventPictureList.pictuers == null
                || mSpotEventPictureList.pictuers.isEmpty()) {
            return;
        }

        Intent intent = new Intent(this, PhotoGalleryPagerActivity.class);
        // Passes the whole picture list object to the gallery as an extra.
        intent.putExtra("pic_list", mSpotEventPictureList);
        startActivity(intent);

    }

    /**
     * Web表示(施設ウェブページ)
     *
     * @param e イベント
     */
    @Subscribe
    public void startWeb(final HpIconClickEvent e) {
        if (e == null) {
            return;
        }
        // Opens the spot homepage URL in whatever app handles ACTION_VIEW; it reads mSpotDetail
        // directly.
        Uri webUrl = Uri.parse(mSpotDetail.hpUrl);
        startActivity(new Intent(Intent.ACTION_VIEW, webUrl));
    }

    /**
     * 旅程レポ詳細表示
     *
     * @param e イベント
     */
    @Subscribe
    public void startRyoteiDetail(final RRepoClickEvent e) {
        if (e == null) {
            return;
        }
        Intent intent = new Intent(this, RRepoActivity_.class);
        // Both the id and the version come from the travel plan carried by the click event.
        intent.putExtra("key_ryotei_id", e.getRyotei().ryoteiId);
        intent.putExtra("key_version", e.getRyotei().version);
        startActivity(intent);

    }

    /**
     * アクセスマップ
     *
     * @param event イベント
     */
    @Subscribe
    public void startMapAccess(final AccessIconClickEvent event) {
        // Unlike startMapAppli, returns early when the spot data is not loaded.
        if (mSpotDetail == null) {
            return;
        }
        Intent intent = new Intent(SpotEventDetailActivity.this, SpotEventDetailMapActivity_.class);
        intent.putExtra("lon", mSpotDetail.longitude)
                .putExtra("lat", mSpotDetail.latitude)
                .putExtra("spot_name", mSpotEventName)
                .putExtra("address", mSpotDetail.address);
        startActivity(intent);
    }

    /** 移動手段 */
    private int mRouteSearchType = -1;

    /**
     * 経路検索
     */
    @Subscribe
    public void startRouteSearch(final RouteSearchClickEvent event) {
        // Without location permission it requests the permission and returns;
        // onRequestPermissionsResult calls this method again once the permission is granted.
        int result = PermissionUtil.checkSelfPermissionGroup(
                getApplicationContext(),
                PermissionUtil.PERMISSION_GROUP_LOCATION);
        if (result != PackageManager.PERMISSION_GRANTED) {
            // ロケーションに関するパーミッションをリクエストする
            PermissionUtil.requestPermissionGroup(
                    this,
                    null, PermissionUtil.PERMISSION_GROUP_LOCATION,
                    REQUEST_PERMISSION);
            return;
        }

        // The choices car, public transport and walk map to indexes 0, 1 and 2. The last pick
        // stays in mRouteSearchType and is preselected next time, with -1 meaning none yet.
        AlertDialogUtils.getThemeDialog(SpotEventDetailActivity.this)
                .setTitle("移動手段")
                .setSingleChoiceItems(new CharSequence[]{"車", "公共交通機関", "徒歩"}, mRouteSearchType,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mRouteSearchType = which;
                            }
                        })
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // OK with nothing selected does nothing further.
                        if (mRouteSearchType == -1) {
                            return;
                        }
                        Location location = LocationUtils.getLastKnownLocation(getApplicationContext());
                        // With no last known location, ErrorDialogFragment is shown instead of a
                        // route.
                        if (location == null) {
                            (new ErrorDialogFragment())
                                    .show(getSupportFragmentManager(), DIALOG_TAG_ERROR_UNKOWN_LOCATION);
                            return;
                        }
                        // 端末の現在位置
                        double sLat = location.getLatitude();
                        double sLon = location.getLongitude();

                        // スポットの緯度経度
                        double dLat = mSpotDetail.latitude;
                        double dLon = mSpotDetail.longitude;

                        // GoogleMaps の経路案内で利用するパラメータ
                        String url;
                        // 車
                        String driveMode = "d";
                        // 公共交通機関
                        if (mRouteSearchType == 1) {
                            // Index 1 gives r and index 2 gives w, while index 0 keeps the default
                            // d.
                            driveMode = "r";
                            // 徒歩
                        } else if (mRouteSearchType == 2) {
                            driveMode = "w";
                        }

                        // For a start at 35.0,139.0, a destination at 35.1,139.1 and walking, the
                        // query is saddr=35.0,139.0&daddr=35.1,139.1&dirflg=w.
                        url = "http://maps.google.com/maps?saddr="
                                + sLat + "," + sLon
                                + "&daddr="
                                + dLat + "," + dLon
                                + "&dirflg=" + driveMode;

                        //GoogleMaps 連携
                        Intent intent = new Intent();
                        // Names the Maps app's activity directly instead of letting the system
                        // choose a handler.
                        intent.setAction(Intent.ACTION_VIEW)
                                .setClassName("com.google.android.apps.maps",
                                        "com.google.android.maps.MapsActivity")
                                .setData(Uri.parse(url));
                        startActivity(intent);
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .setCancelable(true)
                .show();
    }


    @Subscribe
    public void selectTopTab(TabClickEvent event) {
        // Keeps the pinned tab strip and the fragment's tabs on the same index.
        mSpotEventDetailTabView.setSelectIndex(event.getSelectIndex());
        mFragment.selectedTab(event.getSelectIndex());
    }

    @Subscribe
    public void clickReviewPicture(PictureClickEvent event) {
        // Ignores clicks that carry no picture URL.
        if (event == null || TextUtils.isEmpty(event.getPictUrl())) {
            return;
        }

        Intent intent = new Intent(this, PhotoGalleryReviewActivity.class);
        intent.putExtra("url", event.getPictUrl());
        intent.putExtra("name", event.getName());
        intent.putExtra("caption", event.getCaption());
        startActivity(intent);
    }

    @Subscribe
    public void failedQuery(FailedQueryEvent event) {
        // Any failed query reported on the bus hides the detail area.
        showErrorMessage();
    }

    /**
     * 宿の広告からのクリックイベントを購読する処理.
     *
     * @param event 広告がクリックされたイベント(宿URLを渡す)
     */
    @Subscribe
    public void showAdvertiseDialog(final AdvertiseClickEvent event) {
        // Asks before leaving the screen; only OK opens the hotel URL through ACTION_VIEW.
        OkCancelDialogFragment fragment = OkCancelDialogFragment.newInstance(R.string.spot_event_detail_advertise_dialog_title, R.string.spot_event_detail_advertise_dialog_message);
        fragment.setOnOkClickListener(
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        moveToHotelDetail(event.getHotelUrl());
                    }
                }
        );
        fragment.show(getSupportFragmentManager(), null);
    }

    /**
     * 宿詳細へ遷移する.
     * @param hotelUrl 宿IDを含むURL
     */
    private void moveToHotelDetail(String hotelUrl) {
        Uri uri = Uri.parse(hotelUrl);
        startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }

    /**
     * 施設情報取得処理完了
     *
     * @param spotDetail       スポット詳細情報
     * @param pictureList      スポットイベント写真リスト
     * @param spotEventGourmet スポットイベントやグルメか識別
     */
    @Override
    public void EndRequest(SpotDetail spotDetail,
            SpotEventPictureList pictureList, DetailType spotEventGourmet) {
        // Fragment callback; the type it reports replaces mDetailType before the views are
        // refreshed.
        mSpotDetail = spotDetail;
        mSpotEventPictureList = pictureList;
        mDetailType = spotEventGourmet;
        updateActivityViews();
    }

    /**
     * イベント詳細取得
     */
    public void loadEventDetail() {
        // Spots need no extra request, so only events load here.
        if (mDetailType != DetailType.EVENT) {
            return;
        }

        mLock.lock();
        try {
            // ネットワークが接続されていなければエラーを表示
            if (!ApplicationUtils.isNetworkAvailable(getApplicationContext())) {
                // Without a network the dialog closes the screen on OK, and the switcher is set
                // back to the loading child.
                showDialog(DLG_ERROR_NETWORK_NOT_AVAILABLE_WITH_FINISH);
                stopLoadingView(0);
                return;
            }

            // すでにロード中であった場合は、キャンセル
            cancelJws();

            // A repeated call has already cancelled the previous task on the line above; the
            // paging parameters match those of the review list.
            LinkedHashMap<String, String> params = new LinkedHashMap<>(5);
            params.put("evt_id", mSpotEventId);
            params.put("xml_ptn", "1");
            params.put("pict_size", "5");
            params.put("start", String.valueOf(1));
            params.put("count", "3");

            // The reviews DAO gets mVersion and goes to the handler, whose result comes back in
            // onJwsTaskFinished.
            mReviewsDao = new ReviewsDao(this.getApplicationContext(), mVersion);
            mJws = new JwsTaskWrapper<>(this, new EventDetailJwsHandler(mReviewsDao));
            mJws.execute(params);
        } finally {
            mLock.unlock();
        }
    }

    @Override
    public void onJwsTaskFinished(EventDetailJwsHandler task) {
        // 処理終了
        mLock.lock();
        try {
            // On success the id is set to mSpotEventId, then the event is converted to a
            // SpotDetail and handed to the fragment before it updates its views.
            if (task.result != null) {
                mEventDetail = task.result;
                mEventDetail.eventId = mSpotEventId;
                SpotDetail spotDetail = EventToSpotConvertHelper.convert(mEventDetail);
                mFragment.setEventApiResult(spotDetail);
                mFragment.updateViews();
            } else {
                // jwsからエラーの返り値が来たら
                if (task.httpStatusCode == 503) {
                    // A 503 status gets its own unavailable message; any other failure gets the
                    // generic one.
                    ApplicationUtils.showToast(getApplicationContext(), R.string.error_jws_unavailable);
                } else {
                    // その他のエラー
                    ApplicationUtils.showToast(
                            getApplicationContext(),
                            getResources().getString(R.string.error_failed_to_load_search));
                }
                //エラーが返ってきたらすべて表示されないようにする
                if (mEventDetail == null) {
                    // Content is hidden only when no earlier event result exists, so a failed
                    // reload keeps the previous data on screen.
                    showErrorMessage();
                }
            }
        } catch (Exception e) {
            // Any exception while applying the result hides the content and shows the generic
            // error.
            showErrorMessage();
            ApplicationUtils.showToast(
                    getApplicationContext(),
                    getResources().getString(R.string.error_failed_to_load_search));
        } finally {
            // ロードが終了したので、ロック解除
            mLock.unlock();
            // プログレスバーをOFFに
            setSupportProgressBarIndeterminateVisibility(false);
        }

    }

    /**
     * JWSが通信中であれば、キャンセルする
     */
    private void cancelJws() {
        // Skips a task that is already cancelled; this runs before each new load and on destroy.
        if (mJws != null && !mJws.isCancelled()) {
            mJws.cancel(true);
        }
    }

    /**
     * Declared static so the fragment manager can recreate it without the activity instance; it
     * shows the unknown-location message with an OK button that only dismisses.
     */
    public static class ErrorDialogFragment extends DialogFragment {

        @Override
        public
        @NonNull
        Dialog onCreateDialog(Bundle savedInstanceState) {
            FragmentActivity activity = getActivity();
            // Without an attached activity no dialog is built, and null is returned.
            if (activity != null) {
                AlertDialog.Builder builder = AlertDialogUtils.getThemeDialog(activity);
                builder.setMessage(R.string.error_unknown_location)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // do nothing
                            }
                        });
                return builder.create();
            }
            return null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
            @NonNull String[] permissions,
            @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Checks the permission group again instead of reading grantResults.
        if (requestCode == REQUEST_PERMISSION) {
            // パーミッションの付与状態をチェック
            int result = PermissionUtil.checkPermissionGroup(
                    this,
                    null,
                    PermissionUtil.PERMISSION_GROUP_LOCATION);
            if (result == PackageManager.PERMISSION_GRANTED) {
                // When the permission is granted, the route dialog runs again with a new click
                // event.
                startRouteSearch(new RouteSearchClickEvent());
                return;
            } else {
                // パーミッションが拒否されている場合
                (new Handler())
                        .post(new Runnable() {
                            @Override
                            public void run() {
                                // When the permission is denied, the explanation dialog is posted
                                // through a Handler and shown after this callback returns.
                                PermissionDeniedDialogFragment
                                        .newInstance(
                                                R.string.runtime_permission_denied_location_title,
                                                R.string.runtime_permission_denied_location
                                        )
                                        .show(getSupportFragmentManager(), null);

                            }
                        });
            }
        }
    }

}
