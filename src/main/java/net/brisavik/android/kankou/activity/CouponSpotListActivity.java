/*
 * Shows a list of coupon spots read from a local database, filtered by area, category, geofence or
 * distance from the current position. On creation it first checks whether the spot and area master
 * data need refreshing and chains up to two background web-service tasks: spot data, then area
 * data. It then draws the initial list, or closes the screen when the stored update time is
 * invalid. Filter results come back through onActivityResult, and location callbacks feed the
 * distance filter. update() then refreshes the title, header count, banner, empty view and map
 * button from whatever cursor the adapter holds. A lock serializes task start, cancel and
 * completion against onDestroy.
 */
package net.brisavik.android.kankou.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.MatrixCursor;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.concurrent.locks.ReentrantLock;

import jp.co.velravik.rs1.androidlib.ApplicationUtils;
import jp.co.velravik.rs1.androidlib.jws.CustomTitleProgressBarIndeterminate;
import jp.co.velravik.rs1.androidlib.jws.JwsTask;
import jp.co.velravik.rs1.androidlib.view.LoadingView;

import net.brisavik.android.kankou.R;
import net.brisavik.android.kankou.adapter.CouponSpotListAdapter;
import net.brisavik.android.kankou.analytics.AnalyticsUtils;
import net.brisavik.android.kankou.analytics.Page;
import net.brisavik.android.kankou.analytics.SiteCatalystPage;
import net.brisavik.android.kankou.analytics.SiteCatalystUtil;
import net.brisavik.android.kankou.dao.CouponLargeAreaDao;
import net.brisavik.android.kankou.dao.CouponSpotInfoDao;
import net.brisavik.android.kankou.ui.dialog.NetworkNotAvailableAlertDialogFragment;
import net.brisavik.android.kankou.ui.dialog.SimpleAlertDialogFragment;
import net.brisavik.android.kankou.util.AlertDialogUtils;
import net.brisavik.android.kankou.util.CommonUtils;
import net.brisavik.android.kankou.util.CouponUtil;
import net.brisavik.android.kankou.util.MyLocationManager;
import net.brisavik.android.kankou.util.SharedPreferencesUtils;
import net.brisavik.android.kankou.ws.CouponAreaJwsHandler;
import net.brisavik.android.kankou.ws.CouponSpotJwsHandler;
import net.brisavik.android.kankou.ws.JwsTaskWrapper;

import calvizo.core.util.ApplicationUtil;
import calvizo.core.view.EllipsizingTextView;

public final class CouponSpotListActivity
	extends AbstractBaseActivity
	implements
	CustomTitleProgressBarIndeterminate,
	MyLocationManager.Callback {
	
	/**
	 * Request code for the filter screen; onActivityResult only applies a new filter when this
	 * code comes back with RESULT_OK.
	 */
	private static final int COUPON_FILTER_REQUEST = 1;
	private static final int DLG_ERROR_NETWORK_NOT_AVAILABLE = 1;
	public static final String KEY_TITLE = "title";
	public static final String VERSION = "version";
	private static final String SAVE_PERSISTENT_VERSION = "_version";
    /**
     * Radius in meters for the current-location filter, compared against the
     * Location.distanceBetween result.
     */
    private static final Double SEARCH_DISTANCE = 1500.0;

	ImageView mActionButton1;
	ImageView mActionButton2;

	Calendar mEventCalendar;
	TextView mEventDateButton;

	/* タイトルのテキスト格納 */
	ProgressBar mTitleProgressCircular;
	EllipsizingTextView mTitleView;

	/* リストヘッダー */
	private View mHeaderView;

	/* 各種サービス呼び出し用パラメータ */
	LinkedHashMap<String, String> mJwsParams;

	/* クーポンスポット情報Dao */
	private CouponSpotInfoDao mCouponSpotInfoDao;
	/* クーポンエリアDao */
	private CouponLargeAreaDao mCouponLargeAreaDao;
	/* JwsTaskWrapper */
	private JwsTaskWrapper<CouponSpotJwsHandler> mCouponSpotJws;
	private JwsTaskWrapper<CouponAreaJwsHandler> mCouponAreaJws;
	/**
	 * Guards task start, cancellation and completion handling against onDestroy. It is reentrant
	 * because the spot completion handler can call startCouponAreaJws while already holding it.
	 */
	private final ReentrantLock mLock = new ReentrantLock();

	/* リスト */
	private ListView mListView;
	private CouponSpotListAdapter mListAdapter;
	
	/* EmptyView */
	private View mEmptyView;

	
	/**
	 * Saved and restored through the instance state under the key "total"; -1 until a saved value
	 * replaces it.
	 */
	int mTotal = -1;
	int mPriorFirst = -1;

	/**
	 * Kept across recreation via onSaveInstanceState; a fresh hex key from createPersistentKey is
	 * made only when no saved value exists.
	 */
	String mVersion;

	String mRootPath;

	String mPath;

	String mBasePath;

	private TextView mSightCounter;

	/**
	 * Default codes: "kcate00000" adds no category condition and "karea00001" adds no area
	 * condition in filterCouponSpot.
	 */
	private String mSelectCategoryCode = "kcate00000";
	private String mSelectAreaCode = "karea00001";
    
	private Button mKoinoshimaBannerButton;
    /**
     * When non-empty, the initial list is restricted to this geofence and the title shows the
     * recommend text; a new filter result clears it.
     */
    private String mGeofenceId;

    private MyLocationManager mMyLocationManager;
    /**
     * Set only by filterByCurrentLocation; until a location arrives they stay -1.0, and those
     * values are what goResultMapActivity would send.
     */
    private Double mLocLat = -1.0;
    private Double mLocLon = -1.0;

    private LoadingView mLoadingView;

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Only mTotal and mVersion survive recreation; the selected area, category and geofence
		// fall back to their field defaults.
		outState.putInt("total", mTotal);
		outState.putString(SAVE_PERSISTENT_VERSION, mVersion);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        
        Intent receiveIntent = getIntent();
        mGeofenceId = receiveIntent.getStringExtra(CouponUtil.GEOFENCE_ID);
        
        // The extra is blanked in the activity's intent after being read, so later reads of the
        // same intent don't track the launch page view again.
        if (!TextUtils.isEmpty(mGeofenceId)) {
            receiveIntent.putExtra(CouponUtil.GEOFENCE_ID, "");
            AnalyticsUtils.getInstance(getApplication()).trackCouponInfoOverridesedPageView(Page.PUSH_SETTING_APP_LAUNCH, null, mGeofenceId);
        }

		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_coupon_spot_list);

		if (savedInstanceState != null) {
			mTotal = savedInstanceState.getInt("total");
			mVersion = savedInstanceState.getString(SAVE_PERSISTENT_VERSION);
		}

		if (mVersion == null) {
			mVersion = createPersistentKey();
		}
		//カスタムレイアウトを適用したタイトルバーを設定する
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.custom_titlebar);
		((EllipsizingTextView) findViewById(R.id.sub_title_text)).setVisibility(View.VISIBLE);

		mTitleView = (EllipsizingTextView)findViewById(R.id.title_text);
		mTitleProgressCircular = (ProgressBar)findViewById(R.id.title_progress_circular);
		mActionButton1 = (ImageView)findViewById(R.id.title_action_1);
		mActionButton1.setImageResource(R.drawable.ic_buttoncoupon_condition);
		mActionButton1.setVisibility(View.VISIBLE);
		mActionButton2 = (ImageView)findViewById(R.id.title_action_2);
		mActionButton2.setImageResource(R.drawable.btn_show_map);
		
		// The map button stays disabled until update() finds at least one row.
		mActionButton2.setEnabled(false);
		
		mCouponSpotInfoDao = new CouponSpotInfoDao(getApplicationContext());
		mCouponLargeAreaDao = new CouponLargeAreaDao(getApplicationContext());

        // ヘッダー
        mListView = (ListView) this.findViewById(android.R.id.list);
        mHeaderView = getLayoutInflater().inflate(
                R.layout.coupon_list_header, null);
        // The header is added as not selectable, and ListView wraps the adapter, so list positions
        // include the header row.
        mListView.addHeaderView(mHeaderView, null, false);
        mKoinoshimaBannerButton = (Button) mHeaderView.findViewById(R.id.koinosima_banner);
        
        mEmptyView = findViewById(android.R.id.empty);

		// 条件ボタン
		mActionButton1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
					goCouponFilterActivity();
			}
		});

		// 地図ボタン
		mActionButton2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
					goResultMapActivity();
			}
		});
		// リストの行を押した時の処理
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Because of the header view, getItemAtPosition can return null for the header,
				// hence the null check before reading the spot id.
				Cursor cursor = (Cursor) parent.getItemAtPosition(position);

				if (cursor != null) {
					Intent intent;
					intent = new Intent(CouponSpotListActivity.this, CouponSpotDetailActivity.class);
					intent.putExtra("coupon_spot_id", cursor.getString(cursor.getColumnIndex("coupon_spot_id")));
					intent.putExtra("area_code", mSelectAreaCode);
					startActivity(intent);
				}
			}
		});
		
		// ローディング表示中のタッチを下のビューに通さない
		mLoadingView = (LoadingView) findViewById(R.id.loading_view);
		mLoadingView.setOnClickListener(new View.OnClickListener() {

		    @Override
		    public void onClick(View v) {
		        // 処理不要
		    }
		});

        mActionButton2.setVisibility(View.VISIBLE);
        mActionButton2.setEnabled(false); 

        mMyLocationManager = new MyLocationManager(this);
        mMyLocationManager.setCallback(this);
        
        mKoinoshimaBannerButton.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View w) {       
                       final String strUrl = getString(R.string.koinoshima_url);
                       final Uri uri = Uri.parse(CommonUtils.buildURL(CouponSpotListActivity.this, strUrl));
                       final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                       startActivity(intent);
                    }
                });
     
        // Starts the master-data check last, after every view and listener the completion handlers
        // and update() rely on has been set up.
        confirmUpdateMaster();
        
	}
	
	@Override
	protected void onResume() {
	    super.onResume();

        // Analytics report the geofence id when one is active, otherwise the selected area code.
        String _id = !TextUtils.isEmpty(mGeofenceId) ? mGeofenceId : mSelectAreaCode;

        AnalyticsUtils.getInstance(getApplication()).trackCouponInfoOverridesedPageView(Page.COUPON_SPOT_LIST, mSelectCategoryCode, _id);
        SiteCatalystUtil.trackStateCouponPage(getApplicationContext(),
                SiteCatalystPage.COUPON_SPOT_LIST, mSelectAreaCode,
                mSelectCategoryCode, null);
        
        // The guidance screen opens on every resume until the preference says it was already
        // shown.
        if (!SharedPreferencesUtils.isAlreadyDisplayFilterGuidance(getApplicationContext())) {
            startActivity(new Intent(this, CouponFilterGuidanceActivity.class));
        }
	}

    @Override
    public void onPause() {
        // 現在地の更新処理を止める
        mMyLocationManager.stopMyLocation();
        super.onPause();
    }

	@Override
	protected void onDestroy() {

		// Holding the lock keeps a task completion handler from running while tasks are cancelled
		// and the cursor is released.
		mLock.lock();
		try {
			if (mCouponSpotJws != null) {
				if (mCouponSpotJws.getStatus() != AsyncTask.Status.FINISHED) {
					cancelCouponSpotJws();
				}
			}
			
			if (mCouponAreaJws != null) {
				if (mCouponAreaJws.getStatus() != AsyncTask.Status.FINISHED) {
					cancelCouponAreaJws();
				}
			}

			if (mListAdapter != null) {
				// Passes the adapter a null cursor so it no longer holds the query result once the
				// activity is gone.
				mListAdapter.changeCursor(null);
			}
		} finally {
			mLock.unlock();
		}
		super.onDestroy();
	}

	/**
	 * Routes titles into the custom title bar view. The null check covers calls made before
	 * onCreate has found mTitleView.
	 */
	@Override
	public void setTitle(CharSequence title) {
		if (mTitleView != null) {
			mTitleView.setText(title);
		}
	}

	/* タイトルバー上のボタン制御による条件選択変更 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		/* 条件選択結果からの戻り */
		if (resultCode == RESULT_OK && requestCode == COUPON_FILTER_REQUEST) {
			// The filter screen's results replace both selections. Clearing the geofence id makes
			// the title and later queries ignore it.
			mSelectAreaCode = data.getStringExtra("area_code");
			mSelectCategoryCode = data.getStringExtra("category_code");
            mGeofenceId = null;
			filterCouponSpot();
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * 絞り込み
	 */
	private void filterCouponSpot() {
		// Builds a SQL selection for the DAO. For example, area "karea00012" and category
		// "kcate00003" give "large_area_cd = 'karea00012' AND category_code LIKE '%kcate00003%'".
		// Values pass through sqlEscapeString, which quotes them.
		StringBuilder whereClause = new StringBuilder();

		// The current-location area is handled asynchronously. The list is only rebuilt later in
		// filterByCurrentLocation or, on failure, the loading view is hidden in
		// onMyLocationFailure.
		if ("karea00000".equalsIgnoreCase(mSelectAreaCode)) {

			// 現在地
		    mLoadingView.setVisibility(View.VISIBLE);
            mMyLocationManager.startMyLocation();            
		}
		else
		{
		    // エリア検索条件
	        if (!"karea00001".equalsIgnoreCase(mSelectAreaCode)) {
	            whereClause.append("large_area_cd");
	            whereClause.append(" = ");
	            whereClause.append(DatabaseUtils.sqlEscapeString(mSelectAreaCode));
	        }
			
			// カテゴリ検索条件
			if (!"kcate00000"
					.equalsIgnoreCase(mSelectCategoryCode)) {
				// " AND " is inserted only when an area condition was already written.
				if (!TextUtils.isEmpty(whereClause.toString())) {
					whereClause.append(" AND ");
				}
				whereClause.append("category_code");
				whereClause.append(" LIKE ");
				whereClause.append(DatabaseUtils.sqlEscapeString("%" + mSelectCategoryCode + "%"));
			}
	
			Cursor couponSpotCursor = mCouponSpotInfoDao.query(null,
					whereClause.toString(), null);
	
			// The adapter may still be null if the master-data tasks never reached
			// displayInitialList, for example with no network.
			if (mListAdapter == null) {
				mListAdapter = new CouponSpotListAdapter(this, couponSpotCursor);
				mListView.setAdapter(mListAdapter);
			} else {
				mListAdapter.changeCursor(couponSpotCursor);
			}
	
			update();
		}
	}

	/**
	 * 現在地からクーポン情報の絞り込みを行います。
	 * 
	 * @param location 現在地
	 */
    private void filterByCurrentLocation(Location location) {

        // Only the category condition goes into SQL; area is replaced by a distance check done row
        // by row in Java.
        StringBuilder whereClause = new StringBuilder();

        // カテゴリ検索条件
        if (!"kcate00000".equalsIgnoreCase(mSelectCategoryCode)) {
            whereClause.append("category_code");
            whereClause.append(" LIKE ");
            whereClause.append(DatabaseUtils.sqlEscapeString("%" + mSelectCategoryCode + "%"));
        }

        Cursor couponSpotCursor = mCouponSpotInfoDao
                .query(null, whereClause.toString(), null);

        // 条件に合致した行を返す
        MatrixCursor mc = new MatrixCursor(couponSpotCursor.getColumnNames());

        while (couponSpotCursor.moveToNext()) {
            float[] result = new float[1];
            mLocLat = location.getLatitude();
            mLocLon = location.getLongitude();
            Double ymb = couponSpotCursor.getDouble(couponSpotCursor
                    .getColumnIndex("y"));
            Double xmb = couponSpotCursor.getDouble(couponSpotCursor
                    .getColumnIndex("x"));

            // The y column is passed as latitude and x as longitude; result[0] receives the
            // distance in meters. A spot 1200 m away is kept, one 1800 m away is dropped.
            Location.distanceBetween(mLocLat, mLocLon, ymb, xmb, result);
            if (SEARCH_DISTANCE >= result[0]) {
                // result[0] = 2点間のメートル値
                int count = couponSpotCursor.getColumnCount();

                Object[] values = new Object[count];

                for (int i = 0; i < couponSpotCursor.getColumnCount(); i++) {
                    // Coordinates are copied as doubles and every other column as a string, so x
                    // and y keep their numeric type in the copied row.
                    if ("x".equalsIgnoreCase(couponSpotCursor.getColumnName(i))
                            || "y".equalsIgnoreCase(couponSpotCursor
                                    .getColumnName(i))) {
                        values[i] = couponSpotCursor.getDouble(i);
                    } else {
                        values[i] = couponSpotCursor.getString(i);
                    }
                }
                mc.addRow(values);
            }
        }
        // The source cursor can be closed here because every matching row has been copied into mc.
        couponSpotCursor.close();

        if (mListAdapter == null) {
            mListAdapter = new CouponSpotListAdapter(this, mc);
            mListView.setAdapter(mListAdapter);
        } else {
            mListAdapter.changeCursor(mc);
        }

        update();
        
        // update() already hides the loading view; this repeats it after the location-based
        // rebuild.
        mLoadingView.setVisibility(View.GONE);
    }

    public void onLastKnownLocationSuccess(Location location) {
        // 最終取得位置の場合も現在地取得成功として扱う
        onMyLocationSuccess(location);
    }
    
    public void onMyLocationSuccess(Location location) {
        // 現在地取得成功時の処理
        filterByCurrentLocation(location);
    }

    public void onMyLocationFailure() {
        // 現在地取得失敗時の処理
        mLoadingView.setVisibility(View.GONE);
        // Shown as a fragment dialog; the list keeps whatever cursor it had before the location
        // request.
        SimpleAlertDialogFragment.newInstance(R.string.error_unknown_location).show(getSupportFragmentManager(), null);
    }
    
	@Override
	protected Dialog onCreateDialog(final int id) {
		final AlertDialog.Builder builder = AlertDialogUtils.getThemeDialog(this);
		switch (id) {
		case DLG_ERROR_NETWORK_NOT_AVAILABLE:
			builder.setMessage(R.string.error_network_not_available)
			.setPositiveButton(android.R.string.ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int which) {
			                    removeDialog(id);
			                    if (getParent() instanceof CouponSpotListActivity) {
			                    	finish();
			                    }
						}
			         });
			return builder.create();
		default:
			throw new IllegalArgumentException();
		}
	}

	/**
	 * Called by the title progress contract to show or hide the spinner in the custom title bar.
	 */
	public void setTitleProgressBarIndeterminateVisibility(boolean visible) {
		mTitleProgressCircular.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	/**
	 * マスターデータの更新確認を行います。
	 */
	private void confirmUpdateMaster() {
		// At most one task starts here. The spot task takes priority, and its completion handler
		// decides whether the area task follows; the list is drawn directly only when neither
		// needs an update.
		if (SharedPreferencesUtils.isNeedUpdate(getApplicationContext(),
				"net.brisavik.android.kankou.coupon_spot_update")) {
			startCouponSpotJws(false);
		} else if (SharedPreferencesUtils.isNeedUpdate(getApplicationContext(),
				"net.brisavik.android.kankou.coupon_area_update")) {
			startCouponAreaJws(false);
		} else {
			displayInitialList();
		}
	}

	/**
	 * クーポンスポット情報JWS通信を開始します。
	 * 
	 * @param silent true以外の場合に通信不能時にダイアログを表示する
	 */
	private void startCouponSpotJws(boolean silent) {
		// Any previous spot task is cancelled first, so at most one runs and mCouponSpotJws always
		// refers to the latest one.
		mLock.lock();
		try {
			CouponSpotJwsHandler handler;

			/* すでに実行中のアクティビティがあればキャンセルする */
			cancelCouponSpotJws();

			if (!ApplicationUtil
					.isNetworkConnected(getApplicationContext())) {
				// With no network the method returns without a task or a list, leaving the screen
				// empty unless a filter is applied later; silent only suppresses the dialog.
				if (!silent) {
					NetworkNotAvailableAlertDialogFragment.newInstance().show(getSupportFragmentManager(), null);
				}
				return;
			}

			handler = new CouponSpotJwsHandler(getApplicationContext());
			// The wrapper receives the activity and the handler; completion comes back through
			// onCouponSpotJwsTaskFinished on the callback.
			mCouponSpotJws = new JwsTaskWrapper<CouponSpotJwsHandler>(this,
					handler, new JwsTask.Callback<CouponSpotJwsHandler>() {
						@Override
						public void onJwsTaskFinished(
								CouponSpotJwsHandler handler) {
							onCouponSpotJwsTaskFinished(handler);
						}
					});
			mCouponSpotJws.execute();
		} finally {
			mLock.unlock();
		}
	}

	/**
	 * クーポンスポット情報JWS通信をキャンセルします。
	 */
	private void cancelCouponSpotJws() {
		// cancel(true) is requested only for a wrapper that exists and isn't already cancelled, so
		// repeated calls are harmless.
		if (mCouponSpotJws != null && !mCouponSpotJws.isCancelled()) {
			mCouponSpotJws.cancel(true);
		}
	}

	/**
	 * クーポンスポット情報JWS通信完了処理
	 * @param couponSpotJwsHandler クーポンスポット情報JwsHandler
	 */
	public void onCouponSpotJwsTaskFinished(
			CouponSpotJwsHandler couponSpotJwsHandler) {

		mLock.lock();
		try {
			// The empty view is attached before any list is shown, so an empty or failed result
			// still shows the no-result view.
			mListView.setEmptyView(mEmptyView);

			/* クーポンスポット通信結果表示 */
			if (couponSpotJwsHandler.httpStatusCode != 200) {
				// Failures only raise a toast, with 503 getting its own message. Processing
				// continues, so a stale but valid local copy can still be listed.
				if (couponSpotJwsHandler.httpStatusCode == 503) {
					ApplicationUtils.showToast(getApplicationContext(),
							R.string.error_jws_unavailable);
				} else {
					ApplicationUtils.showToast(getApplicationContext(),
							"情報の取得に失敗しました。");
				}
			}

			/* クーポンエリア通信 必要な場合は開始 */
			if (SharedPreferencesUtils.isNeedUpdate(getApplicationContext(),
					"net.brisavik.android.kankou.coupon_area_update")) {
				startCouponAreaJws(false);
			} else {
				// When the spot data's update time is judged invalid the activity finishes instead
				// of showing the list.
				if (!SharedPreferencesUtils.isUpdateTimeInvalidate(
						getApplicationContext(),
						"net.brisavik.android.kankou.coupon_spot_update")) {
					displayInitialList();
				} else {
					finish();
				}
			}
		} finally {
			mLock.unlock();
		}
	}

	/**
	 * クーポンエリア情報JWS通信を開始します。
	 * @param silent true以外の場合に通信不能時にダイアログを表示する
	 */
	private void startCouponAreaJws(boolean silent) {
		mLock.lock();
		try {
			CouponAreaJwsHandler handler;
			/* すでに実行中のアクティビティがあればキャンセルする */
			cancelCouponAreaJws();

			// Same network precondition as the spot task; without a connection no area task starts
			// and the list is not drawn.
			if (!ApplicationUtil
					.isNetworkConnected(getApplicationContext())) {
				if (!silent) {
					NetworkNotAvailableAlertDialogFragment.newInstance().show(getSupportFragmentManager(), null);
				}
				return;
			}

			handler = new CouponAreaJwsHandler(getApplicationContext());
			mCouponAreaJws = new JwsTaskWrapper<CouponAreaJwsHandler>(this,
					handler, new JwsTask.Callback<CouponAreaJwsHandler>() {
						@Override
						public void onJwsTaskFinished(
								CouponAreaJwsHandler handler) {
							onCouponAreaJwsTaskFinished(handler);
						}
					});
			mCouponAreaJws.execute();
		} finally {
			mLock.unlock();
		}
	}

	/**
	 * クーポンエリア情報JWS通信をキャンセルします。
	 */
	private void cancelCouponAreaJws() {
		if (mCouponAreaJws != null && !mCouponAreaJws.isCancelled()) {
			mCouponAreaJws.cancel(true);
		}
	}


	/**
	 * クーポンエリア情報JWS通信完了処理
	 * @param couponAreaJwsHandler クーポンエリア情報JwsHandler
	 */
	public void onCouponAreaJwsTaskFinished(
			CouponAreaJwsHandler couponAreaJwsHandler) {

		mLock.lock();
		try {
			mListView.setEmptyView(mEmptyView);
			if (couponAreaJwsHandler.httpStatusCode != 200) {
				if (couponAreaJwsHandler.httpStatusCode == 503) {
					ApplicationUtils.showToast(getApplicationContext(),
							R.string.error_jws_unavailable);
				} else {
					ApplicationUtils.showToast(getApplicationContext(),
							"情報の取得に失敗しました。");
				}
			}
			// The list is drawn only if both spot and area update times are still valid; if either
			// is invalid the activity closes.
			if (!SharedPreferencesUtils.isUpdateTimeInvalidate(
					getApplicationContext(),
					"net.brisavik.android.kankou.coupon_spot_update")
					&& !SharedPreferencesUtils.isUpdateTimeInvalidate(
							getApplicationContext(),
							"net.brisavik.android.kankou.coupon_area_update")) {
				displayInitialList();
			} else {
				finish();
			}
		} finally {
			mLock.unlock();
		}
	}

	/**
	 * クーポンスポット情報リストを描画します。
	 */
	private void displayInitialList() {
		// Used for the first display and ignores the area and category selections; only the
		// geofence id, when set, restricts the rows.
		Cursor couponSpotCursor = null;
		StringBuilder whereClause = new StringBuilder();

        // ジオフェンスIDが指定されている場合は、ジオフェンスID単位で絞り込む
        if(!TextUtils.isEmpty(mGeofenceId)) {
            whereClause.append("geofence_cd");
            whereClause.append(" LIKE ");
            // LIKE with % on both sides matches the geofence id anywhere in the geofence_cd text,
            // so one spot can belong to several geofences.
            whereClause.append(DatabaseUtils.sqlEscapeString("%" + mGeofenceId + "%"));
        }
        
		couponSpotCursor = this.mCouponSpotInfoDao.query(null, whereClause.toString(), null);
		// This is where mListAdapter is normally first assigned. The filters create it if this
		// has not run.
		mListAdapter = new CouponSpotListAdapter(this, couponSpotCursor);
		mListView.setAdapter(mListAdapter);
		update();
	}

	/**
	 * リストを更新します。
	 */
	private void update() {

		// Needs mListAdapter to be set; every caller assigns or updates it just before calling
		// this.
		int count = mListAdapter.getCount();

		TextView tv = (TextView) findViewById(R.id.title_text);
        if(!TextUtils.isEmpty(mGeofenceId)) {
            // With a geofence active the title is a fixed recommend text; otherwise it is the area
            // name looked up from the selected area code.
            tv.setText(getString(R.string.recommend_text));
        } else {            
            tv.setText(mCouponLargeAreaDao.getCouponLargeAreaNameByCouponLargeAreaCode(mSelectAreaCode));
        }
		/* ヘッダラベル表示 */
		((TextView) mHeaderView.findViewById(R.id.category_text))
				.setText(CouponUtil.getCategoryString(mSelectCategoryCode, true));

		/* ヘッダ表示件数 */
		StringBuilder strBuilder = new StringBuilder();
		// Header count text, e.g. 5 rows gives the display label, then "5", then the quantity
		// text.
		strBuilder.append(getString(R.string.display_label));
		strBuilder.append(String.valueOf(count));
		strBuilder.append(getString(R.string.quantity_text));
		((TextView) mHeaderView.findViewById(R.id.display_count)).setText(strBuilder.toString());

        // バナーが有効で、対象カテゴリの場合はバナーを表示する
        if (SharedPreferencesUtils.isKoinoshimaBannerEnable(getApplicationContext()) && CouponUtil.isKoinoshimaCode(mSelectCategoryCode)) {
            mKoinoshimaBannerButton.setVisibility(View.VISIBLE);
        } else {
            mKoinoshimaBannerButton.setVisibility(View.GONE);
        }

		/* クーポンリスト該当なし表示 */
		View empty = findViewById(android.R.id.empty);
		// With rows, the empty view is hidden and detached, so it doesn't flash during a later
		// empty-to-full change; with none it is shown and attached.
		if (count > 0) {
			empty.setVisibility(View.GONE);
			mListView.setEmptyView(null);
		} else {
			empty.setVisibility(View.VISIBLE);
			mListView.setEmptyView(empty);
		}

		// The map button is usable only when the list has at least one spot.
		mActionButton2.setEnabled((count > 0 ? true : false));  
		
        mLoadingView.setVisibility(View.GONE);
	}

	void goCouponFilterActivity() {
		// The current selections are sent so the filter screen opens with them; the reply arrives
		// in onActivityResult under COUPON_FILTER_REQUEST.
		startActivityForResult(new Intent(this, CouponFilterActivity.class)
				.putExtra("area_code", mSelectAreaCode)
				.putExtra("category_code", mSelectCategoryCode),
				COUPON_FILTER_REQUEST);
	}

	void goResultMapActivity() {
		final Intent intent = new Intent(this, CouponSpotMapActivity.class);
		intent.putExtra("area_code", mSelectAreaCode);
		intent.putExtra("category_code", mSelectCategoryCode);
		// Coordinates are sent only in current-location mode; they are the last values stored by
		// filterByCurrentLocation, or -1.0 if none arrived.
		if ("karea00000"
                .equalsIgnoreCase(mSelectAreaCode)) {
            intent.putExtra("latitude", mLocLat);
            intent.putExtra("longitude", mLocLon);
        }
        // The geofence id is always sent, even when it is null or empty.
        intent.putExtra("geofence_code", mGeofenceId);
		startActivity(intent);
	}

	/**
	 * ラベルを設定します。
	 * @param label ラベル
	 */
	void setLabel(int label) {
		final Resources re = getResources();
		// Converts 15 density-independent pixels to pixels with rounding, e.g. density 2.0 gives
		// 15 × 2.0 + 0.5 = 30.5, truncated to 30.
		float scale = re.getDisplayMetrics().density;

		final SpannableStringBuilder ssb = new SpannableStringBuilder();
		ssb.append(String.valueOf(label));
		// Only the number is enlarged; the span covers just the digits, and the space and unit
		// appended afterwards keep the view's default size.
		ssb.setSpan(new AbsoluteSizeSpan((int) (15 * scale + 0.5f)), 0, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		ssb.append(' ').append("件");

		mSightCounter.setText(ssb);
	}

	private static String createPersistentKey() {
		// Current epoch milliseconds as a hex string, used as mVersion when nothing was saved.
		return Long.toHexString(new Date().getTime());
	}
}
