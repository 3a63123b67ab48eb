/*
 * Builds a top search screen whose list has three parts: a header, a ranking body and a footer.
 * The header has an auto-scrolling pager of pickup keywords, a keyword field, and area, location
 * and favorite buttons. The body is a travel-report ranking read through LoaderManager, and the
 * footer holds a campaign banner. On each resume, requestPickup and requestRyoteiRanking run in
 * the background. Pickup rows are written under a "new" version tag and then swapped to "current",
 * which is the only version the pickup loader reads. The ranking query is handed to a tagged API
 * fragment, whose callbacks call resetLoader to start the ranking and master loaders. Campaign
 * data arrives from a JWS task guarded by mLock and is then turned into at most one banner by
 * initCampaign. The mPaused flag and a shared Timer keep the pager from auto-scrolling while the
 * fragment is paused.
 */
package net.brisavik.android.kankou.fragment;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.ReentrantLock;

import jp.co.velravik.rs1.androidlib.jws.JwsTask;
import jp.co.velravik.rs1.androidlib.view.WebImageView;

import net.brisavik.android.kankou.DebugLog;
import net.brisavik.android.kankou.R;
import net.brisavik.android.kankou.activity.DestinationActivity_;
import net.brisavik.android.kankou.activity.FavoriteActivity_;
import net.brisavik.android.kankou.activity.ProgressBarIndeterminateInterface;
import net.brisavik.android.kankou.activity.RPlanRepoListActivity_;
import net.brisavik.android.kankou.activity.RRepoActivity_;
import net.brisavik.android.kankou.activity.SpotEventListActivity_;
import net.brisavik.android.kankou.adapter.RRepoListAdapter;
import net.brisavik.android.kankou.adapter.TopPickupPagerAdapter;
import net.brisavik.android.kankou.api.RMasterInfoClient;
import net.brisavik.android.kankou.api.RPickupClient;
import net.brisavik.android.kankou.api.RyoteiSearchClient;
import net.brisavik.android.kankou.dao.CampaignDao;
import net.brisavik.android.kankou.dao.EmptyCursorLoader;
import net.brisavik.android.kankou.dao.RMasterInfoDao;
import net.brisavik.android.kankou.dao.RPickupDao;
import net.brisavik.android.kankou.dao.RyoteiSearchDao;
import net.brisavik.android.kankou.maps.GeoPointUtils;
import net.brisavik.android.kankou.maps.JapaneseGeoPoint;
import net.brisavik.android.kankou.provider.KeywordSearchRecentSuggestionsProvider;
import net.brisavik.android.kankou.provider.RyoteiContract;
import net.brisavik.android.kankou.rest.RPickup;
import net.brisavik.android.kankou.rest.RyoteiSearch;
import net.brisavik.android.kankou.ui.JalanViewPager;
import net.brisavik.android.kankou.ui.KeyboardDetectorView;
import net.brisavik.android.kankou.ui.LoopViewPager;
import net.brisavik.android.kankou.ui.dialog.SimpleAlertDialogFragment;
import net.brisavik.android.kankou.util.CommonUtils;
import net.brisavik.android.kankou.util.HandlerUtils;
import net.brisavik.android.kankou.util.MyLocationManager;
import net.brisavik.android.kankou.util.PermissionUtil;
import net.brisavik.android.kankou.util.SharedPreferencesUtils;
import net.brisavik.android.kankou.ws.CampaignHandler;
import net.brisavik.android.kankou.ws.JwsTaskWrapper;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.simpleframework.xml.core.Persister;

import calvizo.core.util.ApplicationUtil;

import retrofit.RetrofitError;

/**
 * Implements loader callbacks for the three cursors, the API fragment's query callbacks, list item
 * clicks, pickup item clicks and location results, so all of these flows report back into this one
 * object.
 */
@EFragment
public class TopSearchFragment extends CustomListFragment implements
    LoaderManager.LoaderCallbacks<Cursor>, RPlanRepoListFragmentInterface,
    AdapterView.OnItemClickListener, TopPickupPagerAdapter.OnClickPickupItemListener,
    MyLocationManager.Callback {

  private static final String TAG = "TopSearchFragment";

  /**
   * Loader ids are matched in onCreateLoader, onLoadFinished and onLoaderReset; any other id gets
   * an EmptyCursorLoader that onLoadFinished ignores.
   */
  private static final int LOADER_PICKUP = 1;
  private static final int LOADER_REPO_RANKING = 2;
  private static final int LOADER_R_MASTER = 3;

  /**
   * Carries the ryotei table version into LOADER_REPO_RANKING; onCreateLoader reads it from args,
   * so that loader has to be started with a Bundle, as resetLoader does.
   */
  private static final String LOADER_BUNDLE_KEY_VERSION = "version";

  /**
   * Fresh pickup rows are inserted as "new", then the old "current" rows are deleted and "new" is
   * renamed to "current", so the pickup loader, which reads only "current", never queries the
   * half-written set by tag.
   */
  private static final String NEW_PICKUP_VERSION = "new";
  private static final String CURRENT_PICKUP_VERSION = "current";

  /**
   * Milliseconds used as both the first delay and the period in scheduleAtFixedRate, so the pager
   * advances one page 3000 ms after each restart and then every 3000 ms.
   */
  public static final int PICKER_SCROLL_PERIOD = 3000;

  /**
   * 検索キーワード等のフォールバックデータファイル名.
   */
  private static final String PICKUP_KEYWORD_DATA_FILENAME = "pickupKeywordData.xml";

  /**
   * ViewPager.
   */
  private LoopViewPager mViewPager;
  private TopPickupPagerAdapter mHeaderAdapter;
  private RRepoListAdapter mRepoAdapter;

  /**
   * 現在地Manager.
   */
  private MyLocationManager mMyLocationManager;

  /**
   * キーボード表示検知View.
   */
  @ViewById(R.id.keyboardDetector)
  KeyboardDetectorView mKeyboardDetector;

  /**
   * Footerキャンペーン系View.
   */
  private ViewGroup mPopularRepoArea;
  private RelativeLayout mCampaignLayout;
  private WebImageView mCampaignBanner;
  private View mCampaignClose;

  /**
   * 定期更新用Timer.
   */
  private Timer mPickerTimer;
  private TimerTask mPickerScrollTask;

  @ViewById(R.id.buttons_layout)
  ViewGroup mLayoutButtons;

  @ViewById(R.id.button_plan)
  ImageButton mButtonPlan;
  @ViewById(R.id.button_repo)
  ImageButton mButtonRepo;

  private TextView mPickupMonthLabel;
  private EditText mTxtKeyword;

  private CampaignDao mCampaignDao;
  private Context mAppContext;

  /**
   * パーミッション要求コード
   */
  private int REQUEST_PERMISSION = 0xff;

  /**
   * Set true in onPause and false in onResume; restartPickerTimer returns at once while it is
   * true, so page-change callbacks during a pause cannot reschedule scrolling.
   */
  private boolean mPaused = false;

  @Override
  public void onAttach(final Context context) {
    super.onAttach(context);
    // The application context is kept for the DAOs, loaders and campaign preference calls;
    // initAfterViews needs it already set when it builds mCampaignDao.
    mAppContext = context.getApplicationContext();
  }

  @Override
  public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container,
      @Nullable final Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_top_search, container, false);
  }

  @AfterViews
  void initAfterViews() {
    mCampaignDao = new CampaignDao(mAppContext);

    ListView listView = getListView();
    listView.setDivider(null);
    listView.setOnItemClickListener(this);

    // Header and footer, with every field taken from them, are built only while the list has no
    // header; if one already exists, those fields keep their earlier values.
    if (listView.getHeaderViewsCount() == 0) {
      View view = LayoutInflater.from(getActivity()).inflate(R.layout.header_top_pickup, listView,
          false);
      // PickerView
      mViewPager = (LoopViewPager) view.findViewById(R.id.viewpager);
      mHeaderAdapter = new TopPickupPagerAdapter(getActivity());
      mHeaderAdapter.setOnClickPickupItemListener(this);
      mViewPager.setAdapter(mHeaderAdapter);

      // Auto-scroll starts as soon as the adapter is set; while the adapter has no rows the timer
      // task fires but skips the page change.
      restartPickerTimer();

      // Any scroll or selection, whether from a user swipe or the timer's own step, cancels the
      // pending task and restarts the 3000 ms countdown.
      mViewPager.setOnPageChangeListener(new JalanViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(final int position, final float positionOffset,
            final int positionOffsetPixels) {
          restartPickerTimer();
        }

        @Override
        public void onPageSelected(final int position) {
          restartPickerTimer();
        }

        @Override
        public void onPageScrollStateChanged(final int state) {
          // do nothing.
        }
      });
      mPickupMonthLabel = (TextView) view.findViewById(R.id.pickup_month_label);
      // ボタン類
      ImageButton btnArea = (ImageButton) view.findViewById(R.id.btn_area);
      btnArea.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
          goDestination();
        }
      });
      // ボタン類
      ImageButton btnLocation = (ImageButton) view.findViewById(R.id.btn_location);
      btnLocation.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
          // With location permission already granted the lookup starts at once; otherwise the
          // request goes out with REQUEST_PERMISSION and onRequestPermissionsResult continues the
          // flow.
          if (PermissionUtil.checkPermissionGroup(null, TopSearchFragment.this,
              PermissionUtil.PERMISSION_GROUP_LOCATION) ==
              PackageManager.PERMISSION_GRANTED) {
            requestMyLocation();
          } else {
            PermissionUtil.requestPermissionGroup(null,
                TopSearchFragment.this,
                PermissionUtil.PERMISSION_GROUP_LOCATION, REQUEST_PERMISSION);
          }
        }
      });
      ImageButton btnFavorite = (ImageButton) view.findViewById(R.id.btn_favorite);
      btnFavorite.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
          goFavorite();
        }
      });

      mTxtKeyword = (EditText) view.findViewById(R.id.keyword_search_text);
      mTxtKeyword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
          // For Enter from a hardware key only the key down searches.
          if (event != null && event.getAction() != KeyEvent.ACTION_DOWN) {
            return true;
          }
          // startSearch returns true in every case, so the editor action counts as handled even
          // when the keyword is blank.
          return startSearch();
        }
      });

      // Headers and footers are added before setListAdapter runs, since older ListView versions
      // require addHeaderView and addFooterView to come before setAdapter.
      listView.addHeaderView(view);

      // フッター
      View footerView = LayoutInflater.from(getActivity()).inflate(R.layout.footer_top_listview,
          listView, false);

      mCampaignLayout = (RelativeLayout) footerView.findViewById(R.id.campaignLayout);
      mCampaignBanner = (WebImageView) footerView.findViewById(R.id.campaign_banner);
      mCampaignClose = footerView.findViewById(R.id.campaign_close);

      // みんなの旅行計画
      mPopularRepoArea = (ViewGroup) footerView.findViewById(R.id.popularRepoArea);
      mPopularRepoArea.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
          if (getActivity() != null) {
            // Opens the report list with nick names shown; like every startActivity here, it goes
            // through the override below, which first clears the keyword field.
            startActivity(
                new Intent(getActivity(), RPlanRepoListActivity_.class)
                    .putExtra("key_ryotei_type", RyoteiSearchClient.RYOTEI_TYPE_REPO)
                    .putExtra("key_sort_id", "3")
                    .putExtra("key_is_show_nick_name", true));
          }
        }
      });

      listView.addFooterView(footerView);
    }

    // リストアダプタ設定
    mRepoAdapter =
        new RRepoListAdapter(getActivity(), null, true, false, false, false, false, true);
    setListAdapter(mRepoAdapter);

    // The plan and report buttons open the same activity and differ only in the ryotei type extra;
    // both send the auth-token and from-top flags.
    mButtonPlan.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(final View v) {
        final Intent intent =
            new Intent(getActivity(), RPlanRepoListActivity_.class)
                .putExtra("key_ryotei_type", RyoteiSearchClient.RYOTEI_TYPE_PLAN)
                .putExtra("key_use_auth_token", true)
                .putExtra("key_is_select_mode", false)
                .putExtra("key_is_from_top", true);
        startActivity(intent);
      }
    });
    mButtonRepo.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(final View v) {
        final Intent intent =
            new Intent(getActivity(), RPlanRepoListActivity_.class)
                .putExtra("key_ryotei_type", RyoteiSearchClient.RYOTEI_TYPE_REPO)
                .putExtra("key_use_auth_token", true)
                .putExtra("key_is_select_mode", false)
                .putExtra("key_is_from_top", true);
        startActivity(intent);
      }
    });
    // The bottom button bar is hidden while the soft keyboard is shown and restored when it
    // closes.
    mKeyboardDetector.setOnStateChangeListener(new KeyboardDetectorView.OnStateChangeListener() {
      @Override
      public void onShowKeyboard() {
        mLayoutButtons.setVisibility(View.GONE);
      }

      @Override
      public void onHideKeyboard() {
        mLayoutButtons.setVisibility(View.VISIBLE);
      }
    });

    // query
    getLoaderManager().initLoader(LOADER_PICKUP, null, this);
    startCampaignJws();
  }

  @Override
  public void onResume() {
    super.onResume();

    FragmentActivity activity = getActivity();
    if (activity != null) {
      // Stored search rows are deleted on every resume, before requestRyoteiRanking asks for a
      // fresh ranking.
      RyoteiSearchDao ryoteiSearchDao = new RyoteiSearchDao(activity, null);
      ryoteiSearchDao.deleteAll();
    }

    mPaused = false;

    // Shows progress with the empty view set; it stays until the ranking cursor has rows, a query
    // adds zero records, or a query fails.
    showProgress();

    // Both are AndroidAnnotations @Background methods, so they return at once and do their network
    // and database work off the UI thread.
    requestPickup();
    requestRyoteiRanking();
    restartPickerTimer();
  }

  @Override
  public void onPause() {
    super.onPause();

    mPaused = true;

    // Location lookup stops on pause and the manager is dropped; the next button tap or permission
    // grant creates a new one.
    if (mMyLocationManager != null) {
      mMyLocationManager.stopMyLocation();
      mMyLocationManager = null;
    }
    // Only the task is cancelled; the Timer thread lives on, and onResume's restartPickerTimer
    // schedules a new task on it.
    if (mPickerScrollTask != null) {
      mPickerScrollTask.cancel();
    }
  }

  @Override
  public void onDetach() {
    // The Timer thread is ended only here; nulling it lets restartPickerTimer create a fresh Timer
    // if it runs again.
    if (mPickerTimer != null) {
      mPickerTimer.cancel();
      mPickerTimer = null;
    }

    super.onDetach();
  }

  @Override
  public void startActivity(final Intent intent) {
    // Every activity launched through this fragment, including list clicks, banner taps and
    // searches, first empties the keyword field.
    clearKeywordText();
    super.startActivity(intent);
  }

  /**
   * 入力ワードクリアメソッド.
   */
  public void clearKeywordText() {
    mTxtKeyword.setText("");
  }

  @Override
  public void onClickPickupItem(final String keyword) {
    goKeywordSearch(keyword);
  }

  @Override
  public void onItemClick(final AdapterView<?> parent, final View view, final int position,
      final long id) {

    // Header and footer rows were added without data, so getItemAtPosition returns null for them;
    // the null check lets only ranking rows open a report.
    Cursor c = (Cursor) parent.getItemAtPosition(position);
    if (c != null && !c.isClosed()) {
      RyoteiSearch.Ryotei ryotei = RyoteiContract.RyoteiSearch.Ryotei.loadFromCursor(c);
      Intent intent = new Intent(getActivity(), RRepoActivity_.class);
      intent.putExtra("key_ryotei_id", ryotei.ryoteiId);
      intent.putExtra("key_version", ryotei.version);

      startActivity(intent);
    }
  }

  /**
   * タイマーを(再)開始する.
   */
  private void restartPickerTimer() {

    if (mPaused) {
      return;
    }

    if (mPickerScrollTask != null) {
      mPickerScrollTask.cancel();
    }

    if (mPickerTimer == null) {
      mPickerTimer = new Timer();
    }
    // The Handler binds to the calling thread's looper, the UI thread here, because TimerTask.run
    // executes on the Timer's own thread and must not touch views.
    final Handler handler = new Handler();
    mPickerScrollTask = new TimerTask() {
      @Override
      public void run() {
        // Read on the timer thread; with zero pickup rows nothing is posted and the pager stays
        // still.
        if (mHeaderAdapter.getCount() > 0) {
          handler.post(new Runnable() {
            @Override
            public void run() {
              // Moves to the next index with smooth scrolling; the resulting onPageSelected
              // callback restarts the timer, so each step resets the countdown.
              mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1, true);
              DebugLog.d(TAG, String.format("setCurrentItem: %d at: %d", mViewPager.getCurrentItem(),
                  System.currentTimeMillis()));
            }
          });
        }
      }
    };
    // A cancelled TimerTask cannot be rescheduled, which is why a new task object is built on
    // every restart before this call.
    mPickerTimer.scheduleAtFixedRate(mPickerScrollTask, PICKER_SCROLL_PERIOD, PICKER_SCROLL_PERIOD);
  }

  /**
   * おすすめ旅プラ旅レポ用Loaderをリセットする.
   * JWSによる検索前に呼び出されることを想定しています.
   */
  private void resetLoader(final String version) {
    // The loader is destroyed first because initLoader with an existing id reuses that loader and
    // ignores new args, so the new version would never reach onCreateLoader.
    getLoaderManager().destroyLoader(LOADER_REPO_RANKING);

    Bundle args = new Bundle();
    args.putString(LOADER_BUNDLE_KEY_VERSION, version);
    getLoaderManager().initLoader(LOADER_REPO_RANKING, args, this);
    // The master loader is not destroyed, so repeated resets reuse the existing one and its
    // current cursor.
    getLoaderManager().initLoader(LOADER_R_MASTER, null, this);
  }

  /**
   * Guards mCampaignJws and the campaign database writes shared by startCampaignJws and
   * onCampaignJwsTaskFinished, which can run on different threads.
   */
  private final ReentrantLock mLock = new ReentrantLock();

  //
  // RRepoPlanRanking
  //

  /**
   * 旅レポ ランキング取得
   */
  @Background
  void requestRyoteiRanking() {
    // The ranking query is delegated to a fragment found by tag, with this fragment passed as the
    // listener for the query callbacks below; if no such fragment exists, nothing is fetched.
    Fragment f = getFragmentManager().findFragmentByTag("R_PLAN_REPO_API_FRAGMENT");
    if (f instanceof RPlanRepoListApiFragment) {
      // Calendar.MONTH is zero-based, so January yields 0 + 1 = 1; the month is sent as text to
      // select that month's ranking.
      Calendar date = Calendar.getInstance(Locale.JAPAN);
      int month = date.get(Calendar.MONTH) + 1;
      RPlanRepoListApiFragment apiFragment = ((RPlanRepoListApiFragment) f);
      apiFragment
          .initJwsParams(RPlanRepoListApiFragment.RYOTEI_RANKING, "3", String.valueOf(month), "5",
              false, null);
      apiFragment.startQuery(this, RPlanRepoListApiFragment.RYOTEI_RANKING, 1, false);
    } else {
      DebugLog.d(TAG, "requestRyoteiRanking: apiFragment not found");
    }
  }

  //
  // Pickup取得
  //

  /**
   * ピックアップデータを取得する.
   */
  @Background
  void requestPickup() {
    // Runs on a background thread, so the activity may already be gone; it is read once and that
    // reference is used throughout.
    FragmentActivity activity = getActivity();
    if (activity == null) {
      return;
    }
    try {
      Calendar date = Calendar.getInstance(Locale.JAPAN);
      int month = date.get(Calendar.MONTH) + 1;
      RPickupClient client = new RPickupClient(activity);
      // Only a RetrofitError triggers the asset fallback; any other exception propagates out of
      // the background method.
      RPickup.Results results = client.getInfo(month);
      insertPickupData(results);
      final TopSearchFragment self = this;
      // The label must be set on the UI thread; in the fallback path it is not updated.
      activity.runOnUiThread(() -> {
        self.mPickupMonthLabel.setText(String.valueOf(month));
      });
    } catch (RetrofitError e) {
      setDefaultPickupData();
    }
  }
  //
  // LoaderCallbacks
  //

  @Override
  public Loader<Cursor> onCreateLoader(final int id, final Bundle args) {
    switch (id) {
      case LOADER_PICKUP: {
        RPickupDao rPickupDao = new RPickupDao(mAppContext);
        // Reads only rows tagged "current", which insertPickupData produces after its insert,
        // delete and rename sequence.
        return rPickupDao.getCursorLoader(CURRENT_PICKUP_VERSION);
      }
      case LOADER_REPO_RANKING: {
        // The version comes from resetLoader's Bundle and selects which ryotei table the DAO
        // queries.
        String version = args.getString(LOADER_BUNDLE_KEY_VERSION);
        RyoteiSearchDao ryoteiSearchDao = new RyoteiSearchDao(mAppContext, version);
        return ryoteiSearchDao.getCursorLoader();
      }
      case LOADER_R_MASTER:
        RMasterInfoDao rMasterInfoDao = new RMasterInfoDao(mAppContext);
        return rMasterInfoDao.getCursorLoader();
      default:
        return new EmptyCursorLoader(mAppContext);
    }
  }

  @Override
  public void onLoadFinished(final Loader<Cursor> loader, final Cursor cursor) {
    if (loader instanceof EmptyCursorLoader) {
      return;
    }
    switch (loader.getId()) {
      default:
        break;
      case LOADER_PICKUP:
        mHeaderAdapter.changeCursor(cursor);
        break;
      case LOADER_REPO_RANKING:
        mRepoAdapter.changeCursor(cursor);
        // An empty result swaps in the cursor but keeps progress showing; onResultQuery with zero
        // added records or onFailedQuery ends that state instead.
        if (cursor.getCount() == 0) {
          return;
        }
        setListShown();
        FragmentActivity activity = getActivity();
        if (activity instanceof ProgressBarIndeterminateInterface) {
          ((ProgressBarIndeterminateInterface) activity).setProgressVisibility(false);
        }
        break;
      case LOADER_R_MASTER:
        // 同行タイプとテーマのコードリストを検索
        LinkedHashMap<String, String> tagMap = new LinkedHashMap<>();
        LinkedHashMap<String, String> targetMap = new LinkedHashMap<>();
        LinkedHashMap<String, String> targetNumMap = new LinkedHashMap<>();
        if (cursor.moveToFirst()) {
          do {
            // Columns are read by position: index 4 is the mode, and 2 and 3 are the code and
            // label, so this depends on the DAO's projection order.
            switch (cursor.getInt(4)) {
              case RMasterInfoClient.MODE_THEME:
                // A duplicate code keeps its first insertion position but takes the later row's
                // label.
                tagMap.put(cursor.getString(2), cursor.getString(3));
                break;
              case RMasterInfoClient.MODE_COMPANION:
                targetMap.put(cursor.getString(2), cursor.getString(3));
                break;
              case RMasterInfoClient.MODE_COMPANION_COUNT:
                targetNumMap.put(cursor.getString(2), cursor.getString(3));
                break;
              default:
                break;
            }
          } while (cursor.moveToNext());

          // The maps are handed to the adapter only when the cursor has rows; an empty cursor
          // leaves the previous maps in place.
          mRepoAdapter.setThemeMap(tagMap);
          mRepoAdapter.setCompanionMap(targetMap);
          mRepoAdapter.setCompanionCountMap(targetNumMap);
        }
        break;
    }
  }

  @Override
  public void onLoaderReset(final Loader<Cursor> loader) {
    // A reset of the master loader is not handled, so the adapter keeps its last code maps.
    switch (loader.getId()) {
      default:
        break;
      case LOADER_PICKUP:
        mHeaderAdapter.changeCursor(null);
        break;
      case LOADER_REPO_RANKING:
        mRepoAdapter.changeCursor(null);
        break;
    }
  }

  //
  // FragmentInterface
  //
  @Override
  public void onResetQuery(final String ryoteiTableType) {
    if (getActivity() == null) {
      return;
    }

    // 旅レポ専用Loader初期化
    resetLoader(ryoteiTableType);
    // Progress is shown only when the list is empty, so rows already on screen stay visible during
    // a refresh.
    if (mRepoAdapter.getCount() == 0) {
      showProgress();
    }
  }

  @Override
  public void onStartQuery(final String ryoteiTableType) {

  }

  @Override
  public void onResultQuery(final String ryoteiTableType, final int sumCount,
      final int addRequestRecordNumber) {
    if (getActivity() == null) {
      return;
    }
    // Zero added records means no cursor rows will arrive to end the progress state, so the list
    // is shown here; otherwise onLoadFinished shows it.
    if (addRequestRecordNumber == 0) {
      setListShown();
      return;
    }
  }

  @Override
  public void onFinishQuery() {

  }

  @Override
  public void onFailedQuery(final Exception e) {
    if (getActivity() == null) {
      return;
    }
    setListShown();
  }

  @Override
  public void onInvalidAuthException() {

  }

  //
  // MyLocationManager
  //

  private void requestMyLocation() {
    // Stopping the previous manager first ensures only one location request is active at a time.
    if (mMyLocationManager != null) {
      mMyLocationManager.stopMyLocation();
    }
    mMyLocationManager = new MyLocationManager(getActivity());
    mMyLocationManager.setCallback(this);
    mMyLocationManager.startMyLocation();
  }

  @Override
  public void onLastKnownLocationSuccess(final Location myLocation) {
    // A last-known location is handled exactly like a fresh fix and leads to the same spot list.
    onMyLocationSuccess(myLocation);
  }

  @Override
  public void onMyLocationSuccess(final Location myLocation) {
    goMyLocation(myLocation);
  }

  @Override
  public void onMyLocationFailure() {
    FragmentManager fm = getFragmentManager();
    if (fm != null) {
      SimpleAlertDialogFragment.newInstance(R.string.error_unknown_location).show(fm, null);
    }
    // The manager is dropped after a failure, so the next request builds a new one.
    mMyLocationManager = null;
  }

  //
  // Private
  //

  private void setListShown() {
    // リスト表示
    getListView().setEmptyView(null);
    super.setListShown(true);
  }

  // show時にEmptyViewが消え、尚且つエラー発生時に表示を保ちたいので、マスクします。
  @Override
  public final void showProgress() {
    getListView().setEmptyView(mEmptyView);
    super.showProgress();
  }

  /**
   * ピックアップデータ挿入
   *
   * @param data レスポンスデータ
   */
  private void insertPickupData(final RPickup.Results data) {
    FragmentActivity activity = getActivity();
    if (activity == null) {
      return;
    }
    List<ContentValues> values = new ArrayList<>();
    // Each entry is tagged "new" before it is converted. With zero keywords the insert adds
    // nothing, but the "current" rows are still deleted, leaving no pickup rows.
    for (RPickup entry : data.Keywords) {
      entry._version = NEW_PICKUP_VERSION;
      ContentValues value = RyoteiContract.RPickup.createContentValues(entry);
      values.add(value);
    }
    RPickupDao rPickupDao = new RPickupDao(activity.getApplicationContext());
    rPickupDao.bulkInsert(values);
    // Deleting the old "current" rows before renaming keeps only one set under that tag once the
    // update finishes.
    int deleted = rPickupDao.deleteOldVersion(CURRENT_PICKUP_VERSION);
    int updated = rPickupDao.updateVersion(NEW_PICKUP_VERSION, CURRENT_PICKUP_VERSION);
    DebugLog
        .d(TAG, String.format("requestPickup deleted:%d updated:%d", deleted, updated));
  }

  /**
   * 既定のピックアップデータをセットする.
   */
  private void setDefaultPickupData() {
    AssetManager am = getResources().getAssets();
    // Try-with-resources closes the asset stream; any read or parse error is swallowed and leaves
    // the stored pickup rows unchanged.
    try (InputStream is = am.open(PICKUP_KEYWORD_DATA_FILENAME)) {
      Persister serializer = new Persister();
      final RPickup.Results master = serializer.read(RPickup.Results.class, is);
      insertPickupData(master);
    } catch (Exception e) {
      // ignore.
    }
  }

  /**
   * エリア選択画面へ遷移する.
   */
  private void goDestination() {
    Intent intent = new Intent(getActivity(), DestinationActivity_.class);
    startActivity(intent);
  }

  private void goMyLocation(final Location myLocation) {
    Intent intent = new Intent(getActivity(), SpotEventListActivity_.class);
    if (myLocation == null) {
      // nullの場合はLocationManagerから現在地取得ができなかったことを示す
      intent.putExtra("mylocation", true);
    } else {
      // 地図Activityに座標を渡す際には変換が必要
      LatLng latLng = new LatLng(myLocation.getLatitude(), myLocation.getLongitude());
      // The map activity takes coordinates in the JapaneseGeoPoint form that GeoPointUtils
      // produces from the LatLng.
      JapaneseGeoPoint jgp = GeoPointUtils.toJapaneseGeoPoint(latLng);
      intent.putExtra("latitude", jgp.getLatitude())
          .putExtra("longitude", jgp.getLongitude());
    }
    intent.putExtra("title", "現在地");
    intent.putExtra("destination", "現在地");

    startActivity(intent);
  }

  /**
   * お気に入り画面へ遷移.
   */
  private void goFavorite() {
    Intent intent = new Intent(getActivity(), FavoriteActivity_.class);
    startActivity(intent);
  }

  /**
   * キーワード検索画面へ遷移する.
   */
  private void goKeywordSearch(final String keyword) {

    // Both typed searches and pickup taps are saved as recent queries before the spot list opens.
    KeywordSearchRecentSuggestionsProvider.newSuggestions(getActivity())
        .saveRecentQuery(keyword, null);

    Intent intent = new Intent(getActivity(), SpotEventListActivity_.class);
    intent.putExtra("keyword", keyword);
    startActivity(intent);
  }

  /**
   * 検索実行.
   *
   * @return 常にtrue
   */
  public boolean startSearch() {
    if (getActivity() == null) {
      return true;
    }
    String keyword = mTxtKeyword.getText().toString();
    // Blank or whitespace-only input does nothing; otherwise the trimmed text is searched, so the
    // input " temple " is sent as "temple".
    if (TextUtils.isEmpty(keyword.trim())) {
      // ignore.
    } else {
      InputMethodManager im = (InputMethodManager) getActivity().getSystemService(
          Context.INPUT_METHOD_SERVICE);
      // The keyboard is hidden before leaving the screen, which also lets the keyboard detector
      // bring the button bar back.
      im.hideSoftInputFromWindow(mTxtKeyword.getWindowToken(), 0);

      goKeywordSearch(keyword.trim());
    }

    return true;
  }

  /**
   * キャンペーン情報JWS開始
   */
  private void startCampaignJws() {

    // Without a network no task runs and initCampaign is not called, so the footer keeps whatever
    // campaign visibility its layout gives it.
    if (!ApplicationUtil.isNetworkConnected(mAppContext)) {
      return;
    }

    mLock.lock();
    try {
      // Any unfinished earlier task is cancelled with interruption before a new one is created, so
      // only the newest task is held in mCampaignJws.
      cancelCampaignJws();

      mCampaignJws = new JwsTaskWrapper<>(getActivity(), new CampaignHandler(mAppContext),
          new JwsTask.Callback<CampaignHandler>() {
            @Override
            public void onJwsTaskFinished(final CampaignHandler result) {
              onCampaignJwsTaskFinished(result);
            }
          });
      // When the task finishes, its callback routes the result to onCampaignJwsTaskFinished, which
      // takes the same lock.
      mCampaignJws.execute();
    } finally {
      mLock.unlock();
    }
  }

  /**
   * キャンペーン情報JWSキャンセル
   */
  private void cancelCampaignJws() {
    if (mCampaignJws != null && !mCampaignJws.isCancelled()) {
      mCampaignJws.cancel(true);
    }
  }

  private JwsTaskWrapper<CampaignHandler> mCampaignJws;

  /**
   * キャンペーン情報JWS完了通知後処理
   *
   * @param res レスポンス
   */
  public void onCampaignJwsTaskFinished(final CampaignHandler res) {
    mLock.lock();
    try {
      // Only HTTP 200 changes the stored campaigns; any other status keeps the existing rows,
      // which initCampaign still shows.
      switch (res.httpStatusCode) {
        case HttpURLConnection.HTTP_OK:
          // A null or empty campaign list deletes the stored campaigns, so no banner can qualify.
          if (res.campaignValues != null && !res.campaignValues.isEmpty()) {
            mCampaignDao.insert(res.campaignValues);
          } else {
            mCampaignDao.delete();
          }
          break;
        default:
          // ignore.
          break;
      }
    } finally {
      mLock.unlock();
      // Placed after the unlock in finally, so the banner is rebuilt even when the database write
      // throws.
      initCampaign();
    }
  }

  private void initCampaign() {
    // The banner starts hidden and becomes visible only when a row passes every check below.
    mCampaignLayout.setVisibility(View.GONE);
    if (getActivity() == null) {
      return;
    }
    Cursor cursor = null;
    try {
      // One format in the default locale both writes the current time and parses end_date_time, so
      // stored end dates must use this minute-precision pattern or they hit the ParseException
      // branch.
      SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd HH:mm");
      String now = format.format(new Date());
      boolean isShowBanner = false;
      cursor = mCampaignDao.query(now);
      while (cursor.moveToNext()) {
        final String campaignCode =
            cursor.getString(cursor.getColumnIndex("campaign_code"));

        try {
          // 終了済みの場合は既読リストから外して次の処理へ
          String endDateTimeStr =
              cursor.getString(cursor.getColumnIndex("end_date_time"));
          Date endDateTime = format.parse(endDateTimeStr);
          Date nowTime = format.parse(now);
          // Expired campaigns are removed from the read list even after a banner is chosen, which
          // is why the loop keeps scanning every row.
          if (endDateTime.getTime() < nowTime.getTime()) {
            SharedPreferencesUtils.rejectAlreadyReadCampaignCode(mAppContext, campaignCode);
            continue;
          }
          // Only the first eligible campaign is shown; later rows are still checked for expiry but
          // never displayed.
          if (isShowBanner) {
            continue;
          }
          // 既に表示済みの場合は次の処理へ(今回は表示しない)
          String alreadyReadCampaignCodes =
              SharedPreferencesUtils.getAlreadyReadCampaignCodes(mAppContext);
          // Read codes are stored as one comma-separated string and matched exactly per code; a
          // null string means nothing has been read yet.
          if (alreadyReadCampaignCodes != null && Arrays
              .asList(alreadyReadCampaignCodes.split(","))
              .contains(campaignCode)) {
            continue;
          }
          // 表示
          mCampaignLayout.setVisibility(View.VISIBLE);
          mCampaignBanner.setImageUrl(
              HandlerUtils
                  .getReplaceDomain(cursor.getString(cursor.getColumnIndex("bunner_url"))));
          // A flag value of exactly 1 sends the URL through CommonUtils.buildURL; any other value
          // uses jump_url as given.
          boolean jalanJumpFlg =
              1 == cursor
                  .getInt(cursor.getColumnIndex("jalan_jump_flg"));
          String url = cursor.getString(cursor.getColumnIndex("jump_url"));
          final Uri uri;
          if (jalanJumpFlg) {
            uri = Uri.parse(CommonUtils.buildURL(getContext(), url));
          } else {
            uri = Uri.parse(url);
          }
          mCampaignBanner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
              startActivity(new Intent(Intent.ACTION_VIEW, uri));
            }
          });
          mCampaignClose.setVisibility(View.VISIBLE);
          mCampaignClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
              // Closing the banner records its code as read, so initCampaign skips it until the
              // campaign ends and is removed from the list.
              SharedPreferencesUtils.saveAlreadyReadCampaignCodes(mAppContext, campaignCode);
              mCampaignLayout.setVisibility(View.GONE);
            }
          });
          isShowBanner = true;
        } catch (ParseException e) {
          // 日時が解析できないキャンペーンは飛ばして次へ
        }
      }
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
  }

  @Override
  public void onRequestPermissionsResult(final int requestCode,
      final String[] permissions,
      final int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // The permission is checked again rather than read from grantResults, so a grant made anywhere
    // leads straight to the location lookup.
    if (requestCode == REQUEST_PERMISSION) {
      if (PermissionUtil
          .checkPermissionGroup(null, TopSearchFragment.this,
              PermissionUtil.PERMISSION_GROUP_LOCATION) == PackageManager.PERMISSION_GRANTED) {
        requestMyLocation();
      } else {
        // 許可されなかった場合はダイアログを表示する
        new Handler().post(new Runnable() {
          @Override
          public void run() {
            PermissionDeniedDialogFragment
                .newInstance(R.string.runtime_permission_denied_location_title,
                    R.string.runtime_permission_denied_location)
                .show(getChildFragmentManager(), null);
          }
        });
      }
    }
  }
}
