/*
 * Shows the launch screen and, while it is visible, prepares app state before moving on to the top
 * screen. onCreate resets login-related state and calls initDynamicInfo. That either shows a
 * stored app-version dialog and stops there, or fetches remote app settings, whose callback starts
 * SplashBackgroundProcessor on the thread pool. The background task refreshes master data for
 * every entry in MODES through parallel RyoteiMasterUpdateTask runs, waits on the shared
 * CountDownLatch, then prunes rows from older runs. Its onPostExecute starts the timer that opens
 * TopActivity_ and finishes this screen.
 */
package net.brisavik.android.kankou.activity;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.widget.ImageView;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;

import jp.appAdForce.android.AdManager;
import jp.co.velravik.rs1.androidlib.jws.JwsTask;
import jp.evvetro.android.PPSettingsManager;

import net.brisavik.android.auth.JalanAuth;
import net.brisavik.android.kankou.R;
import net.brisavik.android.kankou.analytics.AnalyticsUtils;
import net.brisavik.android.kankou.analytics.Page;
import net.brisavik.android.kankou.analytics.SiteCatalyst;
import net.brisavik.android.kankou.analytics.SiteCatalystPage;
import net.brisavik.android.kankou.api.RMasterInfoClient;
import net.brisavik.android.kankou.dao.LoginDao;
import net.brisavik.android.kankou.dao.SdsAppVersionInfoDao;
import net.brisavik.android.kankou.provider.Prefectures;
import net.brisavik.android.kankou.provider.RyoteiContract;
import net.brisavik.android.kankou.rest.RMasterInfo;
import net.brisavik.android.kankou.sds.SdsNotificationHandler;
import net.brisavik.android.kankou.ui.dialog.SdsAppVersionInfoDialogFragment;
import net.brisavik.android.kankou.util.JalanFileUtils;
import net.brisavik.android.kankou.util.SharedPreferencesUtils;
import net.brisavik.android.kankou.ws.AppSettingsJwsHandler;
import net.brisavik.android.kankou.ws.JwsTaskWrapper;

import calvizo.core.exception.R2SystemException;
import calvizo.core.util.ApplicationUtil;
import calvizo.sds.R2ExceptionHandler;
import calvizo.sds.util.VersionUtil;

import retrofit.RetrofitError;

public final class SplashActivity extends AbstractBaseActivity {

    /**
     * Status value meaning "on" in remote settings; compared case-insensitively against setting
     * statuses and the banner param.
     */
    private static final String SERVICE_AVAILABLE = "1";

    /**
     * Default delay before leaving the splash, 2 seconds; mInterval starts with this value.
     */
    private static final long SPLASH_INTERVAL = 2 * DateUtils.SECOND_IN_MILLIS;

    private static final long ZERO = 0L;

    /** 広告用ミリ秒 */
    private static final long SPLASH_LONG_INTERVAL_FOR_APP_AD_FORCE = 5 * DateUtils.SECOND_IN_MILLIS;

    /**
     * Sent as the request parameters for the app-settings call, which passes none.
     */
    private static final LinkedHashMap<String, String> EMPTY_PARAMS = new LinkedHashMap<>(0);

    /** 並列で更新するマスタのモード */
    private static final int[] MODES = new int[]{1, 2, 3, 4, 5};

    /**
     * Kept so finish() and a repeated initAppSettings can cancel a request still in flight.
     */
    private JwsTaskWrapper<AppSettingsJwsHandler> mAppSettingsJws;

    /**
     * Delay actually used by startTimer; the background task raises it to 5 seconds when the Fox
     * branch runs.
     */
    private long mInterval = SPLASH_INTERVAL;

    /**
     * Created in startTimer; finish cancels and purges it so a pending hand-off does not fire
     * after the screen closes.
     */
    private Timer mSplashTimer;

    private Timer mAdTimer;

    /** リョウテイマスタの更新用タスクハンドラ */
    private Handler mTaskHandler;

    /** スプラッシュ画面終了時にマスタの更新が完了しているかの判定 */
    private CountDownLatch mRyoteiMasterCount = null;

    /** マスタ更新が失敗したモード */
    private final List<String> mRyoteiMasterFailedModes = Collections.synchronizedList(new ArrayList<String>());

    /**
     * Reads the stored app-version notice; it must exist before initDynamicInfo runs, because that
     * queries it at once.
     */
    SdsAppVersionInfoDao mSdsAppVersionInfoDao;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Installed before the rest of startup so later failures reach the handler.
        R2ExceptionHandler.init(getApplicationContext());

        this.setContentView(R.layout.activity_splash);

        settingSplashImageView();

        // Runs before the login flag is reset below; it may remove the access token and sets the
        // saved auto-login flag back to true.
        removeAccessTokenOfNonAutoLoginUser();

        String cid = SharedPreferencesUtils.getCapId(this);
        if(!TextUtils.isEmpty(cid)) {
            try {
                // The custom ID is the first 16 characters of the value from getCapId.
                PPSettingsManager.setCustomId(this, cid.substring(0, 16));
            } catch(IllegalArgumentException ignore) {
                // 設定できないIDは無視する
            }
        }

        // ログイン状態を初期化する
        SharedPreferencesUtils.saveHasLogin(getApplicationContext(), false);

        mSdsAppVersionInfoDao = new SdsAppVersionInfoDao(getApplicationContext());

        // お知らせチェック
        SdsNotificationHandler.getInstance().check(this, true);

        // Must follow the DAO creation above, because the version check queries it.
        initDynamicInfo();

        // Created on the main thread, so runnables posted to it from the background task run on
        // the main looper.
        mTaskHandler = new Handler();
    }

    /**
     * スプラッシュ画像の拡大・中央設定.
     */
    private void settingSplashImageView() {
        // Landscape keeps the scale type set in the layout.
        if (isOrientationLandscape()) {
            // 横向きは何もしない
        } else {
            // 縦向きはcenter_cropの状態
            ImageView imageView = (ImageView) findViewById(R.id.splash_image);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        SiteCatalyst sc = new SiteCatalyst(getApplicationContext(), SiteCatalystPage.SPLASH);
        sc.trackState();
    }

    @Override
    public void finish() {
        // Cancels the settings request and the hand-off timer so neither fires after this screen
        // ends; the timer's own finish call also passes through here.
        cancelAppSettingsJws();
        if (mSplashTimer != null) {
            mSplashTimer.cancel();
            mSplashTimer.purge();
        }
        super.finish();
    }

    private boolean isOrientationLandscape() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    private void initDynamicInfo() {
        // When the version dialog is shown, settings are not fetched and no timer starts, so the
        // splash stays up behind the dialog.
        if (showDialogIfExistAppVersionInfo()) {
            return;
        }
        initAppSettings();
    }

    private void initAppSettings() {
        // Drops any earlier request so only one callback can start the background task.
        cancelAppSettingsJws();
        mAppSettingsJws = new JwsTaskWrapper<>(this, new AppSettingsJwsHandler(getApplicationContext()));
        mAppSettingsJws.setOnCallback(new JwsTask.Callback<AppSettingsJwsHandler>() {
            @Override
            public void onJwsTaskFinished(AppSettingsJwsHandler handle) {

                // Settings are applied only on HTTP 200 with a body; otherwise the stored flags
                // keep their old values, but the splash still continues below.
                if (handle.httpStatusCode == HttpURLConnection.HTTP_OK && handle.settings != null) {
                    for (AppSettingsJwsHandler.AppSetting setting : handle.settings) {
                        // Names match case-insensitively; settings other than Fox and Coupon are
                        // ignored.
                        if ("Fox".equalsIgnoreCase(setting.mName)) {
                            SharedPreferencesUtils.saveFoxAvailable(getApplicationContext(), SERVICE_AVAILABLE.equalsIgnoreCase(setting.mStatus));
                        } else if ("Coupon".equalsIgnoreCase(setting.mName)) {
                            saveCouponSettings(setting);
                        }
                    }
                }

                long startTime = System.currentTimeMillis();
                // Starting the task from this callback means master updates begin only after the
                // settings call has finished.
                new SplashBackgroundProcessor(startTime).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });
        mAppSettingsJws.execute(EMPTY_PARAMS);
    }

    private void cancelAppSettingsJws() {
        if ((mAppSettingsJws != null) && (!mAppSettingsJws.isCancelled())) {
            mAppSettingsJws.cancel(true);
        }
    }

    private void saveCouponSettings(AppSettingsJwsHandler.AppSetting setting) {
        // The coupon flag is saved from the status even when the setting has no params.
        SharedPreferencesUtils.saveCouponAvailable(getApplicationContext(),
                SERVICE_AVAILABLE.equalsIgnoreCase(setting.mStatus));

        // Without a KoinoshimaBanner param the stored banner flag is left unchanged; with "1" it
        // is saved as true, with "0" as false.
        if (setting.mParams == null ||
                !setting.mParams.containsKey("KoinoshimaBanner")) {
            return;
        }

        String available = setting.mParams.getAsString("KoinoshimaBanner");
        SharedPreferencesUtils.saveKoinoshimaBannerEnable(getApplicationContext(),
                SERVICE_AVAILABLE.equalsIgnoreCase(available));
    }

    /**
     * Called from initDynamicInfo and again from the background task; returns true only when it
     * has shown the dialog.
     */
    boolean showDialogIfExistAppVersionInfo() {
        Cursor c = mSdsAppVersionInfoDao.query();
        try {
            // Only the first row is read; columns 1, 3 and 2 supply the version, the enforced
            // value and the type.
            if (c.getCount() > 0 && c.moveToFirst()) {
                String version = c.getString(1);
                String versionEnforced = c.getString(3);
                String type = c.getString(2);
                String currentVersion = null;
                // If the installed version name cannot be read, currentVersion stays null and is
                // still passed to the comparison.
                try {
                    currentVersion = ApplicationUtil
                            .getVersionName(getApplicationContext());
                } catch (R2SystemException e) {
                }
                // A compare result below 1 means no dialog; only a result of 1 or more goes on to
                // the type check.
                if (VersionUtil.compareVersion(currentVersion, version) < 1) {
                    return false;
                }
                // Only types "2" and "9" show the dialog; any other type falls through to false.
                if ("2".equals(type) || "9".equals(type)) {
                    SdsAppVersionInfoDialogFragment.newInstance(version, type, versionEnforced).show(getSupportFragmentManager(), null);
                    return true;
                }
            }
            return false;
        } finally {
            // The cursor is closed on every path, including the early returns.
            c.close();
        }
    }

    /** スプラッシュタイマースタート. */
    void startTimer(long time) {
        // The delay comes from mInterval: 2 seconds normally, 5 seconds after the Fox branch ran.
        mSplashTimer = new Timer();
        mSplashTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's own thread; it opens the top screen, fires the launch event,
                // then finishes this screen, which also cancels this timer.
                final Intent intent = new Intent(getApplication(), TopActivity_.class);
                startActivity(intent);
                final AnalyticsUtils instance = AnalyticsUtils.getInstance(getApplication());
                instance.fireLaunch();
                finish();
            }
        }, mInterval);
    }

    /**
     * Does the slow startup work off the main thread; onPostExecute, on the main thread, starts
     * the hand-off timer.
     */
    final class SplashBackgroundProcessor extends AsyncTask<Void, Void, Void> {

        private final long mStartTime;

        public SplashBackgroundProcessor(long startTime) {
            mStartTime = startTime;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs after every return from doInBackground, including the early one taken when the
            // version dialog was shown.
            startTimer(System.currentTimeMillis() - mStartTime);
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Touches the prefectures provider once before the master updates insert into the
            // database.
            dbAccessTest();

            // On true the latch and master updates are skipped, but onPostExecute still starts the
            // timer.
            if (showDialogIfExistAppVersionInfo()) {
                return null;
            }

            // マスタ更新タスクの完了を待つカウント
            mRyoteiMasterCount = new CountDownLatch(MODES.length);
            // Cleared so that failures from an earlier run do not shield rows in this one.
            mRyoteiMasterFailedModes.clear();
            // 古いRMasterInfoを消すためversionを払い出しておく
            final String version = Long.toHexString(System.currentTimeMillis());
            // The tasks are started on the main thread through mTaskHandler, since AsyncTask
            // requires execution from the UI thread.
            mTaskHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (int mode : MODES) {
                        new RyoteiMasterUpdateTask(version).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mode);
                    }
                }
            });

            // Cache clearing overlaps with the master downloads.
            JalanFileUtils.deleteCacheDir(getApplicationContext());

            // Runs only until the completion flag saved below is set.
            if (SharedPreferencesUtils.isFoxAvailable(getApplicationContext())
                    && !SharedPreferencesUtils.isAlreadyCompleteFoxStart(getApplicationContext())
            ) {
                // Also lengthens the splash to 5 seconds for this launch.
                mInterval = SPLASH_LONG_INTERVAL_FOR_APP_AD_FORCE;
                connectAppAdForce();
                SharedPreferencesUtils.saveAlreadyCompleteFoxStart(getApplicationContext(), true);
            }

            // マスタ更新タスクが終わっていなければここで待つ
            if (mRyoteiMasterCount != null) {
                try {
                    // Blocks this background thread until every update task has counted down.
                    mRyoteiMasterCount.await();
                    // Runs only after all modes finished; a mode that failed keeps its older rows.
                    // If the wait is interrupted, older rows are kept.
                    deleteOldRMasterInfo(version);
                } catch (InterruptedException e) {
                    // 中断されたら何もしない
                }
            }
            return null;
        }

        // DBへのアクセス確認
        private void dbAccessTest() {
            // cv stays null if the query throws or returns null, so the close is guarded.
            Cursor cv = null;
            try {
                cv = getContentResolver().query(Prefectures.CONTENT_URI, new String[]{"prefecture_code"}, null, null, null);
            } finally {
                if (cv != null) {
                    cv.close();
                }
            }
        }

        /** 今回のバージョン以外の古いRMasterInfoを削除する(更新に失敗したモードは残す) */
        public void deleteOldRMasterInfo(String version) {
            // Example: with modes "2" and "4" failed the clause becomes "_version != ? AND Mode !=
            // ? AND Mode != ?" with args [version, "2", "4"], so old rows go only for modes 1, 3
            // and 5.
            StringBuilder where = new StringBuilder("_version != ?");
            List<String> args = new ArrayList<>();
            args.add(version);
            // Iterated after the latch has opened, when no task still adds to the list.
            for (String mode : mRyoteiMasterFailedModes) {
                where.append(" AND Mode != ?");
                args.add(mode);
            }
            getContentResolver().delete(RyoteiContract.RMasterInfo.CONTENT_URI, where.toString(), args.toArray(new String[0]));
        }

    }

    // Versionを付与しているので並列に実行できる
    class RyoteiMasterUpdateTask extends AsyncTask<Integer, Void, Void> {

        private final String mVersion;

        RyoteiMasterUpdateTask(String version) {
            mVersion = version;
        }

        @Override
        protected Void doInBackground(Integer... params) {
            try {
                ContentResolver cp = getContentResolver();
                RMasterInfoClient client = new RMasterInfoClient(SplashActivity.this);
                // params[0] is the mode number from MODES.
                RMasterInfo.Results results = client.getInfo(params[0]);

                // 登録(複数登録します)
                for (RMasterInfo result : results.Names) {
                    // ContentProviderへセット
                    ContentValues contentValues = RyoteiContract.RMasterInfo.createContentValues(result);
                    // The tag and the response's mode let deleteOldRMasterInfo tell this run's
                    // rows, and each mode's rows, apart.
                    contentValues.put("_version", mVersion);
                    contentValues.put("Mode", results.Mode);
                    cp.insert(RyoteiContract.RMasterInfo.CONTENT_URI, contentValues);
                }
                // 更新日時を記憶
                SharedPreferencesUtils.saveRMasterInfoUpdatedTime(getApplicationContext(), new Date().getTime());
            } catch (RetrofitError error) {
                // Recording the mode as failed keeps its older rows through the cleanup; rows
                // inserted before the error stay too.
                mRyoteiMasterFailedModes.add(String.valueOf(params[0]));
            }
            // Counted down after success or a RetrofitError so the waiting background task can
            // continue.
            mRyoteiMasterCount.countDown();
            return null;
        }


    }

    /**
     * Sends the ad conversion and logs a page view; called from the background task only in the
     * Fox branch.
     */
    private void connectAppAdForce() {
        AdManager manager = new AdManager(this);
        manager.sendConversion("https://www.travel-app.example/doc/app/kankou/fox/fox-launch.html");
        AnalyticsUtils tracker = AnalyticsUtils.getInstance(getApplication());
        tracker.trackPageView(Page.APP_AD_FORCE);
    }

    private void removeAccessTokenOfNonAutoLoginUser() {
        // 自動ログインOFFの場合にはアクセストークンを破棄する
        final LoginDao dao = new LoginDao(this);
        LoginDao.LoginForm form = dao.load();
        // Only when auto-login is off: the flag is set back to true and saved, then the access
        // token is removed.
        if (!form.mAutoLogin) {
            form.mAutoLogin = true;
            dao.save(form);
            JalanAuth.removeAccessToken(this);
        }
    }
}
