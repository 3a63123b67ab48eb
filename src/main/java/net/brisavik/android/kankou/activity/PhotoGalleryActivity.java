/*
 * Shows a swipeable gallery of photos for one spot or event. It starts from a list passed in the
 * intent and then appends review photos fetched page by page from a web service. Each page is
 * requested by startJws, and the task is given ReviewsDao under a per-screen key. When a page
 * finishes, the rows stored from the old count onward become caption/URL pairs appended to the
 * adapter, and another page follows until the stored count reaches the total from the intent. Each
 * cell is a WebImageView that loads from a disk cache or the network and drives one shared loading
 * overlay. mLock serialises task start, cancellation, result handling and the cleanup in
 * onDestroy.
 */
package net.brisavik.android.kankou.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.concurrent.locks.ReentrantLock;

import jp.co.velravik.rs1.androidlib.ApplicationUtils;
import jp.co.velravik.rs1.androidlib.commons.IOUtils;
import jp.co.velravik.rs1.androidlib.commons.NameValueBean;
import jp.co.velravik.rs1.androidlib.imageloader.ImageLoader;
import jp.co.velravik.rs1.androidlib.imageloader.ImageLoaderHandler;
import jp.co.velravik.rs1.androidlib.jws.JwsHandler;
import jp.co.velravik.rs1.androidlib.jws.JwsTaskListener;

import net.brisavik.android.kankou.DebugLog;
import net.brisavik.android.kankou.JalanKankouApplication;
import net.brisavik.android.kankou.R;
import net.brisavik.android.kankou.analytics.SiteCatalyst;
import net.brisavik.android.kankou.analytics.SiteCatalystPage;
import net.brisavik.android.kankou.dao.ReviewsDao;
import net.brisavik.android.kankou.model.EventDetail;
import net.brisavik.android.kankou.model.SpotDetail;
import net.brisavik.android.kankou.util.AlertDialogUtils;
import net.brisavik.android.kankou.util.ReviewsUtil;
import net.brisavik.android.kankou.ws.EventDetailJwsHandler;
import net.brisavik.android.kankou.ws.JwsTaskWrapper;
import net.brisavik.android.kankou.ws.SpotDetailJwsHandler;

import calvizo.core.util.StringUtil;

/**
 * Passed as the listener to each JwsTaskWrapper it creates, so finished tasks come back through
 * onJwsTaskFinished.
 */
public final class PhotoGalleryActivity extends AbstractBaseActivity implements JwsTaskListener<JwsHandler> {

	private static final String TAG = "PhotoGalleryActivity";

	/**
	 * Dialog id handled by onCreateDialog; its only button closes the screen.
	 */
	private static final int DLG_ERROR_NETWORK_NOT_AVAILABLE_WITH_FINISH = 1; // 閉じるボタンのみの通信エラーダイアログ

	/**
	 * Compared case-insensitively with the intent's type extra: TYPE_SPOT selects spot requests,
	 * TYPE_EVENT selects event requests, and any other value only logs.
	 */
	private static final String TYPE_SPOT = "1";

	private static final String TYPE_EVENT = "2";

	/** 口コミ情報永続化用バージョンの保存キー */
	private static final String SAVE_PERSISTENT_VERSION = "_version";

	/** カウントゼロ */
	private static final int COUNT_ZERO = 0;

	/** 口コミ情報永続化用バージョン */
	String mVersion;

	/** 口コミ情報 Dao */
	private ReviewsDao mReviewsDao;

	/** 口コミ情報テーブルの取得済みデータ件数 */
	private int mNowRatingCount;

	/** 口コミ情報の総データ件数 */
	private int mTotalRatingCount;

	/** 観光種別 */
	private String mSightSeeingType;

	/** 観光id */
	private String mSightseeingId;

	/** ギャラリーアダプタ */
	GalleryViewAdapter mGalleryAdapter = null;

	/**
	 * Top, left and right bubbles of the loading overlay; setImageBitmap clears their animations
	 * and hides them all when a result arrives.
	 */
	ImageView mTopBubleView;

	ImageView mLeftBubleView;

	ImageView mRightBubleView;

	/**
	 * Image inside the loading overlay whose background is swapped between the loading, success
	 * and failure animations; run() steps the result animations by hand.
	 */
	ImageView mNyalanView;

	/**
	 * Overlay shared by every cell; setImageBitmap handles it only while it is visible, and run()
	 * hides it after the last result frame.
	 */
	View mLoadingView;

	/**
	 * 画像イメージを表示するためのビュー
	 */
	@SuppressLint("ViewConstructor")
	final class WebImageView extends ViewSwitcher implements Runnable {

		private static final String TAG = "WebImageView";

		/**
		 * Child 1 of the switcher; child 0 is a blank view shown until a result arrives.
		 */
		private ImageView imageView;

		/**
		 * Created on the constructing thread and used to post run() once per result-animation
		 * frame.
		 */
		private final Handler handler;

		/**
		 * Index of the result frame being shown; -1 while the looping loading animation runs, so a
		 * pending run() does nothing.
		 */
		private int frame;

		public WebImageView(Context context) {
			super(context);
			initialize(context);
			handler = new Handler();
		}

		/**
		 * cacheDir is static, so the first cell created sets up the images folder under the app
		 * cache and the rest reuse it; the blank view then goes in at index 0 and the image view
		 * at index 1.
		 */
		private synchronized void initialize(Context context) {
			if (cacheDir == null) {
				// キャッシュ用ディレクトリの確保
				cacheDir = new File(context.getApplicationContext().getCacheDir().getAbsolutePath() + File.separatorChar + "images");
				if (cacheDir.mkdirs()) {
					DebugLog.d(TAG, "enabled write through to " + cacheDir.getAbsolutePath());
				} else {
					DebugLog.w(TAG, "Failed creating disk cache directory " + cacheDir.getAbsolutePath());
				}
			}
			addBlankView(context);
			addImageView(context);
		}

		private void addBlankView(Context context) {
			View view = new View(context);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			params.gravity = Gravity.CENTER;
			addView(view, 0, params);
		}

		private void addImageView(Context context) {
			imageView = new ImageView(context);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			params.gravity = Gravity.CENTER;
			addView(imageView, 1, params);
		}

		/**
		 * Returns to the blank child so a recycled cell does not keep showing its previous photo
		 * while the new one loads.
		 */
		@Override
		public void reset() {
			super.reset();
			setDisplayedChild(0);
		}

		/**
		 * Picks among three sources. An empty URL shows an empty image at once, and a cached file
		 * is decoded right away. Otherwise the loader fetches into the cache file when the network
		 * is up. A read error and no network both end in setImageBitmap(null).
		 */
		public void setImageUrl(String imageUrl) {
			reset();
			imageView.setTag(imageUrl);
			if (TextUtils.isEmpty(imageUrl)) {
				imageView.setImageBitmap(null);
				setDisplayedChild(1);
				return;
			}
			// Cache file name is the URL's hashCode in hex, e.g. a hash of 255 gives ff, so the
			// same URL maps to the same file on every call.
			File file = new File(cacheDir, Integer.toHexString(imageUrl.hashCode()));
			if (file.exists()) {
				BufferedInputStream bis;
				try {
					// Reads the whole file into memory through an 8192-byte buffer before
					// decoding.
					bis = new BufferedInputStream(new FileInputStream(file), 8192);
					try {
						byte[] bytes = IOUtils.toByteArray(bis);
						setImageBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
					} finally {
						IOUtils.closeQuietly(bis);
					}
				} catch (Exception e) {
					DebugLog.w(TAG, e.getMessage(), e);
					setImageBitmap(null);
				}
			} else {
				if (ApplicationUtils.isNetworkAvailable(getContext())) {
					// Starts the looping loading animation; frame = -1 stops any pending run()
					// from stepping this drawable.
					mNyalanView.setBackgroundResource(R.anim.loading);
					AnimationDrawable anim = (AnimationDrawable) mNyalanView.getBackground();
					frame = -1;
					anim.start();
					// The cell's layout params go to the loader, so getView must set them before
					// this method is called.
					ImageLoader.load(new DefaultImageLoaderHandler(imageUrl), file, true, getLayoutParams());
				} else {
					setImageBitmap(null);
				}
			}
		}

		/**
		 * Top, left and right bubbles form an endless cycle: each animation's end starts the next,
		 * top to left to right to top, with only the current bubble visible.
		 */
		void startLoadingBubbleTop() {
			mLeftBubleView.setVisibility(View.GONE);
			mRightBubleView.setVisibility(View.GONE);
			mTopBubleView.setVisibility(View.VISIBLE);
			Animation anime = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.loading_bubble_top);
			anime.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationEnd(Animation animation) {
					startLoadingBubbleLeft();
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationStart(Animation animation) {
				}
			});
			mTopBubleView.startAnimation(anime);
		}

		void startLoadingBubbleLeft() {
			mLeftBubleView.setVisibility(View.VISIBLE);
			mRightBubleView.setVisibility(View.GONE);
			mTopBubleView.setVisibility(View.GONE);
			Animation anime = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.loading_bubble_left);
			anime.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationEnd(Animation animation) {
					startLoadingBubbleRight();
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationStart(Animation animation) {
				}
			});
			mLeftBubleView.startAnimation(anime);
		}

		void startLoadingBubbleRight() {
			mLeftBubleView.setVisibility(View.GONE);
			mRightBubleView.setVisibility(View.VISIBLE);
			mTopBubleView.setVisibility(View.GONE);
			Animation anime = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.loading_bubble_right);
			anime.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationEnd(Animation animation) {
					startLoadingBubbleTop();
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationStart(Animation animation) {
				}
			});
			mRightBubleView.startAnimation(anime);
		}

		/**
		 * Routes the loader's bitmap into WebImageView.setImageBitmap, so network loads end in the
		 * same overlay handling as cache hits; returning true reports the bitmap as set.
		 */
		final class DefaultImageLoaderHandler extends ImageLoaderHandler {

			public DefaultImageLoaderHandler(String url) {
				super(url, imageView);
			}

			@Override
			protected boolean setImageBitmap(Bitmap bitmap) {
				WebImageView.this.setImageBitmap(bitmap);
				return true;
			}
		}

		/**
		 * Shows the image child. If the overlay is up, it stops the bubbles and loads the failure
		 * animation for null or the success animation otherwise. It then schedules run() after the
		 * first frame's duration.
		 */
		void setImageBitmap(Bitmap bitmap) {
			imageView.setImageBitmap(bitmap);
			setDisplayedChild(1);
			if (mLoadingView.getVisibility() == View.VISIBLE) {
				mTopBubleView.clearAnimation();
				mTopBubleView.setVisibility(View.GONE);
				mLeftBubleView.clearAnimation();
				mLeftBubleView.setVisibility(View.GONE);
				mRightBubleView.clearAnimation();
				mRightBubleView.setVisibility(View.GONE);

				mNyalanView.clearAnimation();
				if (bitmap == null) {
					mNyalanView.setBackgroundResource(R.anim.load_failure);
				} else {
					mNyalanView.setBackgroundResource(R.anim.load_success);
				}
				AnimationDrawable anim = (AnimationDrawable) mNyalanView.getBackground();
				frame = 0;
				handler.postDelayed(this, anim.getDuration(frame));
			}
		}

		/**
		 * Advances the result animation one frame per post, each delay taken from the frame just
		 * shown. For example, with 3 frames it shows frames 1 and 2, and the call after frame 2
		 * hides the overlay.
		 */
		@Override
		public void run() {
			if (frame >= 0) {
				AnimationDrawable anim = (AnimationDrawable) mNyalanView.getBackground();
				if (frame >= anim.getNumberOfFrames() - 1) {
					// アニメーション終了
					mLoadingView.setVisibility(View.GONE);
				} else {
					frame++;
					anim.selectDrawable(frame);
					handler.postDelayed(this, anim.getDuration(frame));
				}
			}
		}
	}

	/**
	 * 画像表示用のギャラリーに割り当てたアダプタ
	 */
	final class GalleryViewAdapter extends ArrayAdapter<NameValueBean> {

		/**
		 * Resource id 0 is never inflated because getView builds its own views.
		 */
		public GalleryViewAdapter(ArrayList<NameValueBean> objects) {
			super(PhotoGalleryActivity.this, 0, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses the recycled view only when it is a WebImageView; new cells fill the gallery.
			WebImageView webImageView = (convertView instanceof WebImageView) ? (WebImageView) convertView : null;
			if (webImageView == null) {
				webImageView = new WebImageView(PhotoGalleryActivity.this);
				webImageView.setLayoutParams(new Gallery.LayoutParams(
						Gallery.LayoutParams.MATCH_PARENT, Gallery.LayoutParams.MATCH_PARENT));
			}
			// Each item's value is the image URL, and its name is the caption shown by the
			// selection listener.
			webImageView.setImageUrl(getItem(position).value);
			return webImageView;
		}
	}

	/**
	 * ＪＷＳタスク
	 */
	JwsTaskWrapper<EventDetailJwsHandler> mEventJws;
	/**
	 * Only the task matching mSightSeeingType is created; both fields are checked on cancel and on
	 * destroy.
	 */
	JwsTaskWrapper<SpotDetailJwsHandler> mSpotJws;

	/**
	 * Last successful results; a non-null value suppresses the no-network dialog in startJws.
	 */
	EventDetail mEvent;

	SpotDetail mSpot;

	/**
	 * Guards starting and cancelling tasks, handling their results and the DAO cleanup in
	 * onDestroy.
	 */
	private final ReentrantLock mLock = new ReentrantLock();

	/** キャッシュディレクトリー */
	private static File cacheDir;

	/**
	 * Order matters: the key must be known before the DAO is built. On restore, that key's stored
	 * reviews are deleted because mNowRatingCount starts again at 0 and paging restarts from the
	 * first review.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 永続保存用キーを取得
		if (null != savedInstanceState) {
			mVersion = savedInstanceState.getString(SAVE_PERSISTENT_VERSION);
		}
		if (null == mVersion) {
			// New key when nothing was saved; e.g. a time of 255 ms would give ff.
			mVersion = createPersistentKey();
		}

		// 画面初期化
		setContentView(R.layout.photo_gallery);

		// インテント情報取得
		Intent intent = getIntent();
		mSightSeeingType = intent.getStringExtra("type");
		mSightseeingId = intent.getStringExtra("id");
		// Total review count from the caller; 0 means no review fetch is started.
		mTotalRatingCount = intent.getIntExtra("count", 0);
		mReviewsDao = new ReviewsDao(getApplicationContext(), mVersion);
		mNowRatingCount = 0;
		if (null != savedInstanceState) {
			// 口コミは最初から取得し直すため、復元したキーの口コミ情報を削除する
			mReviewsDao.delete();
		}
		String title = StringUtil.defaultString(
				intent.getStringExtra("title"), "フォトギャラリー");

		// ActionBarにタイトルを設定する
		Toolbar tb = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(tb);
		ActionBar ab = getSupportActionBar();
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setHomeButtonEnabled(true);
		ab.setTitle(title);

		Gallery gallery = (Gallery) findViewById(R.id.gallery);
		// Initial photos from the caller; a missing list becomes empty so review photos can still
		// be appended.
		ArrayList<NameValueBean> list = intent.getParcelableArrayListExtra("list");
		if (null == list) {
			list = new ArrayList<NameValueBean>();
		}
		mGalleryAdapter = new GalleryViewAdapter(list);
		gallery.setAdapter(mGalleryAdapter);

		final TextView captionView = (TextView) findViewById(R.id.caption);
		mLoadingView = findViewById(R.id.loading);
		mNyalanView = (ImageView) findViewById(R.id.nyalan);

		//ローディング中のアニメーションスタイル変更のためリソースIDを取得します
		mTopBubleView = (ImageView) findViewById(R.id.buble_top);
		mLeftBubleView = (ImageView) findViewById(R.id.buble_left);
		mRightBubleView = (ImageView) findViewById(R.id.buble_right);

		// Caption follows the selected item and is hidden when its name is empty.
		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				NameValueBean item = (NameValueBean) parent.getItemAtPosition(position);
				if (item != null && !TextUtils.isEmpty(item.name)) {
					captionView.setText(item.name);
					captionView.setVisibility(View.VISIBLE);
				} else {
					captionView.setText(null);
					captionView.setVisibility(View.GONE);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		// Tapping a photo toggles between full screen with no action bar or caption and the normal
		// window.
		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ActionBar actionBar = getSupportActionBar();
				if (actionBar.isShowing()) {
					actionBar.hide();
					getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
							WindowManager.LayoutParams.FLAG_FULLSCREEN);
					captionView.setVisibility(View.GONE);
				} else {
					actionBar.show();
					getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
					captionView.setVisibility(View.VISIBLE);
				}
			}
		});

		// 口コミ取得
		if (0 < mTotalRatingCount && mNowRatingCount < mTotalRatingCount) {
			ApplicationUtils.showToast(getApplicationContext(), R.string.downloading_image_info);
			startJws(false);
		}
	}

	/**
	 * Records a page view with both analytics trackers on each resume.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// ページビュー計測
		JalanKankouApplication.trackPageView("/gallery");
		// SiteCatalyst用解析タグ
		Context context = this.getApplicationContext();
		SiteCatalyst siteCatalyst = new SiteCatalyst(context, SiteCatalystPage.PHOTO_GALLERY);
		siteCatalyst.trackState();
	}

	/**
	 * Saves the key so a recreated screen reuses, and then clears, the same stored reviews.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(SAVE_PERSISTENT_VERSION, mVersion);
	}

	/**
	 * Cancels any unfinished task. Stored reviews are deleted only when really finishing, since on
	 * recreation the key is saved and onCreate clears them itself.
	 */
	@Override
	protected void onDestroy() {
		mLock.lock();
		try {
			// Http通信が終わってなければ停止する
			if (((mSpotJws != null) && (mSpotJws.getStatus() != AsyncTask.Status.FINISHED))
					|| ((mEventJws != null) && (mEventJws.getStatus() != AsyncTask.Status.FINISHED))) {
				cancelJws();
			}
			// 一時保存した口コミ情報を削除する
			if (isFinishing()) {
				mReviewsDao.delete();
			}
		} finally {
			mLock.unlock();
		}
		super.onDestroy();
	}

	/**
	 * Jws実行要求
	 */
	private void startJws(boolean printError) {
		mLock.lock();
		try {
			// ネットワークが存在しない場合
			if (!ApplicationUtils.isNetworkAvailable(getApplicationContext())) {
				if (mSightSeeingType.equalsIgnoreCase(TYPE_SPOT)) {
					if ((mSpot == null) && (!printError)) {
						showDialog(DLG_ERROR_NETWORK_NOT_AVAILABLE_WITH_FINISH);
					}
				} else if (mSightSeeingType.equalsIgnoreCase(TYPE_EVENT)) {
					if ((mEvent == null) && (!printError)) {
						showDialog(DLG_ERROR_NETWORK_NOT_AVAILABLE_WITH_FINISH);
					}
				} else {
					DebugLog.d(TAG, "Illegal SightSeeing Type.");
				}
				return;
			}

			cancelJws();
			// スポット
			if (mSightSeeingType.equalsIgnoreCase(TYPE_SPOT)) {
				executeSpotJwsTask();
			} else if (mSightSeeingType.equalsIgnoreCase(TYPE_EVENT)) {
				executeEventJwsTask();
			} else {
				DebugLog.d(TAG, "Illegal SightSeeing Type.");
			}
		} finally {
			mLock.unlock();
		}
	}

	/**
	 * スポット詳細のＪＷＳ実行
	 */
	private void executeSpotJwsTask() {
		LinkedHashMap<String, String> param = new LinkedHashMap<String, String>(5);
		param.put("spt_id", mSightseeingId);
		param.put("xml_ptn", "1");
		param.put("pict_size", "5");
		param.put("start", String.valueOf(mNowRatingCount + 1));
		param.put("count", "20");

		mSpotJws = new JwsTaskWrapper<SpotDetailJwsHandler>(this, new SpotDetailJwsHandler(mReviewsDao));
		mSpotJws.execute(param);
	}

	/**
	 * イベント詳細のＪＷＳ実行
	 */
	private void executeEventJwsTask() {
		LinkedHashMap<String, String> param = new LinkedHashMap<String, String>(5);
		param.put("evt_id", mSightseeingId);
		param.put("xml_ptn", "1");
		param.put("pict_size", "5");
		param.put("start", String.valueOf(mNowRatingCount + 1));
		param.put("count", "20");

		mEventJws = new JwsTaskWrapper<EventDetailJwsHandler>(this, new EventDetailJwsHandler(mReviewsDao));
		mEventJws.execute(param);
	}

	/**
	 * Jwsキャンセル
	 */
	private void cancelJws() {
		if (mSpotJws != null && !mSpotJws.isCancelled()) {
			mSpotJws.cancel(true);
		}
		if (mEventJws != null && !mEventJws.isCancelled()) {
			mEventJws.cancel(true);
		}
	}

	/**
	 * The cast matches the handler because startJws chose the task by the same type.
	 */
	@Override
	public void onJwsTaskFinished(JwsHandler handler) {
		if (mSightSeeingType.equalsIgnoreCase(TYPE_SPOT)) {
			onSpotJwsTaskFinished((SpotDetailJwsHandler) handler);
		} else if (mSightSeeingType.equalsIgnoreCase(TYPE_EVENT)) {
			onEventJwsTaskFinished((EventDetailJwsHandler) handler);
		} else {
			DebugLog.d(TAG, "Illegal SightSeeing Type.");
		}
	}

	/**
	 * スポット詳細JWS終了
	 * 
	 * @param handler スポット詳細JWSハンドラ
	 */
	private void onSpotJwsTaskFinished(SpotDetailJwsHandler handler) {
		mLock.lock();
		try {
			if (handler.result == null) {
				if (handler.httpStatusCode == 503) {
					ApplicationUtils.showToast(getApplicationContext(), R.string.error_jws_unavailable);
					return;
				} else {
					// Other failures stop paging as well: mNowRatingCount is unchanged, so the
					// paging check below would request the same page again at once, without end.
					ApplicationUtils.showToast(getApplicationContext(), R.string.downloading_image_info);
					return;
				}
			} else {
				mSpot = handler.result;
				// Records which spot this result belongs to.
				mSpot.spotId = mSightseeingId;
				ArrayList<NameValueBean> ratingPictureUrlArray = createRatingPictureUrlArray();
				if (!ratingPictureUrlArray.isEmpty()) {
					for (NameValueBean nameValueBean : ratingPictureUrlArray) {
						mGalleryAdapter.insert(nameValueBean, mGalleryAdapter.getCount());
					}
				}
				mGalleryAdapter.notifyDataSetChanged();
				// 口コミ情報の件数を更新
				Cursor countCursor = mReviewsDao.query();
				try {
					mNowRatingCount = countCursor.getCount();
				} finally {
					countCursor.close();
				}
			}
		} finally {
			mLock.unlock();
		}
		// 口コミの取得数が総数に達していなければＪＷＳ実行する
		if (0 < mTotalRatingCount) {
			if (mNowRatingCount < mTotalRatingCount) {
				// 画像取得もＪＷＳ実行する
				startJws(false);
			}
		}
	}

	/**
	 * イベント詳細JWS終了
	 * 
	 * @param handler イベント詳細JWSハンドラ
	 */
	private void onEventJwsTaskFinished(EventDetailJwsHandler handler) {
		mLock.lock();
		try {
			if (handler.result == null) {
				if (handler.httpStatusCode == 503) { // Service Unavailable
					ApplicationUtils.showToast(getApplicationContext(), R.string.error_jws_unavailable);
					return;
				} else { // 口コミ情報などの取得に失敗した
					ApplicationUtils.showToast(getApplicationContext(), R.string.downloading_image_info);
					return;
				}
			} else {
				mEvent = handler.result;
				mEvent.eventId = mSightseeingId;
				ArrayList<NameValueBean> ratingPictureUrlArray = createRatingPictureUrlArray();
				if (!ratingPictureUrlArray.isEmpty()) {
					for (NameValueBean nameValueBean : ratingPictureUrlArray) {
						mGalleryAdapter.insert(nameValueBean, mGalleryAdapter.getCount());
					}
				}
				mGalleryAdapter.notifyDataSetChanged();
				// 口コミ情報の件数を更新
				Cursor countCursor = mReviewsDao.query();
				try {
					mNowRatingCount = countCursor.getCount();
				} finally {
					countCursor.close();
				}
			}
		} finally {
			mLock.unlock();
		}
		// 口コミの取得数が総数に達していなければＪＷＳ実行する
		if (0 < mTotalRatingCount) {
			if (mNowRatingCount < mTotalRatingCount) {
				// 画像取得もＪＷＳ実行する
				startJws(false);
			}
		}
	}

	/**
	 * 口コミ情報を取得し画像表示要求URL配列を生成する。
	 * 
	 * @return 画像表示要求URL配列
	 */
	private ArrayList<NameValueBean> createRatingPictureUrlArray() {
		ArrayList<NameValueBean> array = new ArrayList<NameValueBean>();
		Cursor cursor = mReviewsDao.query();
		try {
			// 今回の処理ループ開始Indexから口コミ情報を取得する
			if (cursor.moveToPosition(mNowRatingCount)) {
				do {
					// 画像情報を持っている口コミ情報からキャプション用文字列を作成
					if (!cursor.isNull(9)) {
						String comment = ReviewsUtil.getGalleryCaptionString(
								cursor.getString(1),
								cursor.getString(2),
								cursor.getString(3),
								ReviewsUtil.getDateLabel(cursor.getString(4),
										cursor.getString(5),
										cursor.getString(6)),
								cursor.getString(7));
						array.add(new NameValueBean(comment, cursor.getString(9)));
					}
				} while (cursor.moveToNext());
			}
		} catch (SQLiteException exception) {
			// 取得に失敗した場合なにもしない
		} finally {
			cursor.close();
		}
		return array;
	}

	/**
	 * 口コミ情報の永続キーを作成する。
	 * 
	 * @return 永続キー
	 */
	private static String createPersistentKey() {
		return Long.toHexString(new Date().getTime());
	}

	/**
	 * Both home ids close the screen; every item is reported handled by returning true.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
		case R.id.home:
			//HOMEボタンを押下した場合
			finish();
			break;
		default:
			//上記以外のメニュー
			break;
		}
		return true;
	}

	/**
	 * Builds only the network-error dialog; its OK button removes the cached dialog and closes the
	 * screen, and any other id throws IllegalArgumentException.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog.Builder builder = AlertDialogUtils.getThemeDialog(this);
		switch (id) {
		case DLG_ERROR_NETWORK_NOT_AVAILABLE_WITH_FINISH:
			return builder.setMessage(R.string.error_network_not_available)
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dlg, int which) {
							removeDialog(id);
							finish();
						}
					}).create();
		default:
			throw new IllegalArgumentException();
		}
	}
}
