/*
 * Drives the top screen. At creation it checks the runtime permission groups and offers request
 * dialogs. Once the layout is set, it installs the toolbar and adds the search fragment plus a
 * fragment with no view. Each resume records page views and starts a version-notification check.
 * Whether that check finishes at once, is notified or times out, it ends in initDynamicInfo. That
 * step may show a version dialog and then fetches app settings, whose callback stores feature
 * flags in shared preferences and then opens the tutorial or starts coupon master downloads. A
 * shared lock serializes starting and cancelling the coupon tasks and the final cancel in finish.
 */
package net.brisavik.android.kankou.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

import jp.co.velravik.rs1.androidlib.ApplicationUtils;
import jp.co.velravik.rs1.androidlib.jws.JwsTask;
import jp.evvetro.android.PPSDKManager;

import net.brisavik.android.kankou.JalanKankouApplication;
import net.brisavik.android.kankou.R;
import net.brisavik.android.kankou.analytics.AnalyticsUtils;
import net.brisavik.android.kankou.analytics.Page;
import net.brisavik.android.kankou.analytics.SiteCatalyst;
import net.brisavik.android.kankou.analytics.SiteCatalystPage;
import net.brisavik.android.kankou.dao.SdsAppVersionInfoDao;
import net.brisavik.android.kankou.fragment.PermissionDeniedDialogFragment;
import net.brisavik.android.kankou.fragment.RPlanRepoListApiFragment_;
import net.brisavik.android.kankou.fragment.TopSearchFragment;
import net.brisavik.android.kankou.fragment.TopSearchFragment_;
import net.brisavik.android.kankou.listener.PPSDKListener;
import net.brisavik.android.kankou.sds.SdsNotificationHandler;
import net.brisavik.android.kankou.ui.dialog.NetworkNotAvailableAlertDialogFragment;
import net.brisavik.android.kankou.ui.dialog.SdsAppVersionInfoDialogFragment;
import net.brisavik.android.kankou.util.AlertDialogUtils;
import net.brisavik.android.kankou.util.CouponUtil;
import net.brisavik.android.kankou.util.PermissionUtil;
import net.brisavik.android.kankou.util.SharedPreferencesUtils;
import net.brisavik.android.kankou.ws.AppSettingsJwsHandler;
import net.brisavik.android.kankou.ws.CouponAreaJwsHandler;
import net.brisavik.android.kankou.ws.CouponSpotJwsHandler;
import net.brisavik.android.kankou.ws.JwsTaskWrapper;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.OptionsMenu;

import calvizo.core.exception.R2SystemException;
import calvizo.core.util.ApplicationUtil;
import calvizo.sds.util.NotificationUtil;
import calvizo.sds.util.VersionUtil;

/**
 * TOP画面
 */

@EActivity(R.layout.activity_top)
@OptionsMenu(R.menu.activity_top)
public class TopActivity extends AbstractBaseActivity implements SearchableActivityListener, ProgressBarIndeterminateInterface, SdsAppVersionInfoDialogFragment.OnSdsAppVersionInfoDialogListener, SdsNotificationHandler.OnNotificationListener {

    /**
     * Ids for the managed permission dialogs passed to showDialog and built in onCreateDialog.
     */
    private static final int DLG_RUNTIME_PERMISSION_REQUEST = 100;
    private static final int DLG_RUNTIME_PERMISSION_RE_REQUEST = 101;

    /**
     * Compared for exact equality with the current intent's flags in handleIntent; when they are
     * equal, the intent's extras are ignored.
     */
    public static final int NON_REUSE_INTENT = 101;

    private static final String DIALOG_TAG = "dialog";

    /**
     * Request code for the runtime permission request; onRequestPermissionsResult reacts only to
     * this code.
     */
    private static final int REQUEST_PERMISSION = 0xff;

    public static final String IS_START_APP_AD_FORCE = "is_start_app_ad_force";

    /**
     * TOP画面のフラグメントタグ
     */
    private static final String FRAGMENT_TAG_TOP = "top_fragment";

    /**
     * True when the activity was created without saved state; the subclass saves and restores it
     * across recreation, and initAfterViews handles the launch intent only while it is true.
     */
    @InstanceState
    boolean mInitialStart = false;
    /**
     * A setting's status counts as available only when it equals this value, ignoring case; any
     * other status stores false.
     */
    private static final String SERVICE_AVAILABLE = "1";

    /**
     * Shared empty parameter map passed when the app settings task is executed.
     */
    private static final LinkedHashMap<String, String> EMPTY_PARAMS = new LinkedHashMap<>(0);

    private static final String KEY_RECORDED_STRING = "recorded";
    private static final String VALUE_TRUE_STRING = "true";

    /**
     * Current app settings task; each initAppSettings cancels it and replaces it, and finish
     * cancels it again.
     */
    private JwsTaskWrapper<AppSettingsJwsHandler> mAppSettingsJws;
    private JwsTaskWrapper<CouponSpotJwsHandler> mCouponSpotJws;
    private JwsTaskWrapper<CouponAreaJwsHandler> mCouponAreaJws;

    private boolean mIsStartAppAdForce = false;

    private SdsAppVersionInfoDao mSdsAppVersionInfoDao;

    /**
     * Held while the coupon tasks are cancelled and recreated and while finish cancels the
     * settings task, so these sequences do not interleave with each other.
     */
    private final ReentrantLock mLock = new ReentrantLock();

    private FirebaseAnalytics mAppMeasurement;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only a fresh launch sets the flag here; on recreation it keeps the value the subclass
        // restored from the bundle.
        if (savedInstanceState == null) {
            mInitialStart = true;
        }

        //Firebase Analytics
        mAppMeasurement = FirebaseAnalytics.getInstance(this);

        // Passing true picks the first-time request wording; rechecks after a permission result
        // pass false.
        checkPermission(true);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Leaves the service alone, or starts it, when both storage and location groups are
        // granted or when it is not running. Otherwise a group is missing while the service runs,
        // and it is stopped. For example, with the service running and location revoked, both
        // clauses are false and serviceStop is reached.
        if ((PermissionUtil.checkSelfPermissionGroup(this, PermissionUtil.PERMISSION_GROUP_STORAGE) ==
                PackageManager.PERMISSION_GRANTED) &&
                (PermissionUtil.checkSelfPermissionGroup(this, PermissionUtil.PERMISSION_GROUP_LOCATION) ==
                        PackageManager.PERMISSION_GRANTED) ||
                !PPSDKManager.isServiceStarted(getApplicationContext())) {
            // The service is started only when the stored preference allows it, it is not yet
            // running and both groups are granted; in every other case of this branch nothing
            // changes.
            if (SharedPreferencesUtils.isPpsdkLocation(this)) {
                if (!PPSDKManager.isServiceStarted(getApplicationContext()) &&
                        (PermissionUtil.checkSelfPermissionGroup(this, PermissionUtil.PERMISSION_GROUP_STORAGE) ==
                                PackageManager.PERMISSION_GRANTED) &&
                        (PermissionUtil.checkSelfPermissionGroup(this, PermissionUtil.PERMISSION_GROUP_LOCATION) ==
                                PackageManager.PERMISSION_GRANTED)) {
                    //start
                    PPSDKManager.serviceStartWithAppId(getApplicationContext(),
                            getString(R.string.ppsdk_auth_key), PPSDKListener.getInstance(getApplicationContext()));
                }
            }
            return;
        }

        PPSDKManager.serviceStop(this);
    }

    @AfterViews
    void initAfterViews() {
        // Runs once the layout is set, which the subclass does inside onCreate, so the launch
        // intent is examined before the first resume.
        if (mInitialStart) {
            handleIntent(getIntent());
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        final ActionBar ab = getSupportActionBar();
        ab.setLogo(R.drawable.ic_top_logo);
        ab.setDisplayUseLogoEnabled(true);
        ab.setDisplayShowTitleEnabled(false);

        // フラグメントトランザクションを行わないとライフサイクルが呼ばれない
        FragmentManager manager = getSupportFragmentManager();
        // Looking the fragment up by tag avoids adding a second copy when the fragment manager has
        // already restored it after recreation.
        Fragment fragment = manager.findFragmentByTag(FRAGMENT_TAG_TOP);
        if (fragment == null) {
            final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.fragment_container, new TopSearchFragment_(), FRAGMENT_TAG_TOP);
            // Added without a container, so this fragment has no place in the layout and is
            // reachable only by its tag.
            transaction.add(new RPlanRepoListApiFragment_(), "R_PLAN_REPO_API_FRAGMENT");
            transaction.commit();
        }

        // アプリバージョン情報DB
        mSdsAppVersionInfoDao = new SdsAppVersionInfoDao(getApplicationContext());
    }

    @Override
    protected void onResume() {
        // By now initAfterViews has created the version info DAO, which initSDSInformation can
        // reach through initDynamicInfo.
        super.onResume();

        // SDS
        initSDSInformation();

        // 端末情報
        JalanKankouApplication.trackPageView(
                "/deviceinfo/"
                        + Build.MODEL
                        + "/"
                        + Build.DEVICE
                        + "/"
                        + Build.VERSION.RELEASE
                        + "/"
                        + ApplicationUtils.getVersionName(getApplicationContext()));

        // Page views are recorded on every resume, not just the first; the device path above has
        // the form /deviceinfo/model/device/release/versionName.
        AnalyticsUtils.getInstance(getApplication()).trackPageView(Page.TOP);

        // サイトカタリスト対応
        new SiteCatalyst(getApplicationContext(), SiteCatalystPage.TOP).trackState();

        //Firebase用計測タグ追加
        AnalyticsUtils.trackViewContent(mAppMeasurement, SiteCatalystPage.TOP);
    }

    @Override
    public void finish() {
        // Cancels any pending app settings request before finishing; the lock is released in
        // finally even if cancelling throws.
        mLock.lock();
        try {
            cancelAppSettingsJws();
        } finally {
            mLock.unlock();
        }
        super.finish();
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        // setIntent comes first so that getIntent inside handleIntent returns this new intent.
        setIntent(intent);

        handleIntent(intent);
    }

    private void handleIntent(final Intent intent) {

        // The flag check reads getIntent(), which is the same object as the argument on both call
        // paths in this class.
        if (getIntent().getFlags() == NON_REUSE_INTENT) {
            return;
        }
        // A coupon notification's tap opens the coupons of its geofence.
        final String geofenceId = intent.getStringExtra(CouponUtil.GEOFENCE_ID);
        // An empty or absent geofence id does nothing; otherwise the coupon spot list opens with
        // the id forwarded under the same extra key.
        if (!TextUtils.isEmpty(geofenceId)) {
            startActivity(new Intent(this, CouponSpotListActivity.class)
                    .putExtra(CouponUtil.GEOFENCE_ID, geofenceId));
        }
    }

    @Override
    public void onSdsAppVersionInfoDialogDismiss(boolean message) {
        // Dismissing the version dialog reruns the whole dynamic step, so both the dialog check
        // and the app settings request run again.
        initDynamicInfo();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Before going to MyPage, the keyword box in the top fragment is cleared. The item still
        // reaches super, which decides the return value.
        if (item.getItemId() == R.id.mypage) {
            // キーワードクリア
            FragmentManager manager = getSupportFragmentManager();
            Fragment fragment = manager.findFragmentByTag(FRAGMENT_TAG_TOP);
            if (fragment != null) {
                ((TopSearchFragment) fragment).clearKeywordText();
            }

            goMyPage();
        }
        return super.onOptionsItemSelected(item);
    }

    // =============================================================================================
    // SearchableActivityListener
    // =============================================================================================

    @Override
    public void startKeywordSearch(View view, String keyword) {
        // キーワードがない場合は検索画面に遷移しない
        if (!TextUtils.isEmpty(keyword.trim())) {
            // ソフトキーボードを閉じる
            if (this.getSystemService(Context.INPUT_METHOD_SERVICE) instanceof InputMethodManager) {
                // The keyboard is hidden only when a view supplies the window token; a null view
                // still goes on to the search with the trimmed keyword.
                if (view != null) {
                    ((InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                            view.getWindowToken(), 0);
                }
            }

            // キーワード検索に遷移
            goKeywordSearch(keyword.trim());
        }
    }

    // =============================================================================================
    // 画面遷移
    // =============================================================================================

    // キーワード検索に遷移
    private void goKeywordSearch(String keyword) {
        // The trimmed keyword is passed under the extra key "keyword"; a keyword of only spaces
        // never gets here.
        startActivity(new Intent(this, SpotEventListActivity_.class).putExtra("keyword", keyword));
    }

    // マイページに遷移
    private void goMyPage() {
        startActivity(new Intent(this, MyPageActivity_.class));
    }

    // =============================================================================================
    // SDS
    // =============================================================================================

    @Override
    public void onNotify(final List<NotificationUtil.AppVersionInfo> appVersionInfos, final List<NotificationUtil.AppNotificationInfo> appNotificationInfos) {
        // 動的情報の更新
        initDynamicInfo();
    }

    /**
     * A timeout is handled like a reply: the dynamic step runs either way, so app settings still
     * load without an answer.
     */
    @Override
    public void onNotifyTimeout() {

        // 動的情報の更新
        initDynamicInfo();
    }

    /**
     * Returns true only when it shows the dialog. It reads the first stored row, where column 1 is
     * the version, 2 the importance, 3 the URL and 4 the alert flag. The dialog is shown only when
     * the version comparison returns 1 or more, the alert flag does not hold it back, no dialog
     * with DIALOG_TAG is open and the importance is one of the four listed values. An empty table
     * returns false.
     */
    private boolean showSdsAppVersionInfoDialogIfNeed() {
        final Cursor cursor = mSdsAppVersionInfoDao.query();
        try {
        if (cursor.getCount() > 0 && cursor.moveToFirst()) {
            final String version = cursor.getString(1);
            final String url = cursor.getString(3);
            final String important = cursor.getString(2);
            final String alertFlg = cursor.getString(4);

            String app_version = null;

            // If the version name cannot be read, app_version stays null and is passed to
            // compareVersion as it is.
            try {
                app_version = ApplicationUtil.getVersionName(getApplicationContext());
            } catch (R2SystemException e) {
                //Nop
            }
            final int compareVersion = VersionUtil.compareVersion(app_version, version);

            // 1つ以上アップデートされている場合ダイヤログを表示しない
            if (compareVersion < 1) {
                return false;
            }
            // 既に表示済みの場合ダイヤログを表示しない
            if ("1".equals(alertFlg) && ("1".equals(important) || "3".equals(important))) {
                // With alert flag "1", importance "1" or "3" stops here; for importance "2" or "9"
                // the alert flag is not consulted.
                return false;
            }

            // 既にダイヤログが表示されている場合は表示しない
            if (getSupportFragmentManager().findFragmentByTag(DIALOG_TAG) != null) {
                // Stops a second copy appearing when onResume runs again while the first dialog is
                // still open.
                return false;
            }

            // 重要度が "2", "9", "1", "3" の場合ダイヤログを表示
            if ("2".equals(important) || "9".equals(important) || "1".equals(important) || "3".equals(important)) {
                // Any other importance value falls through to return false.
                SdsAppVersionInfoDialogFragment.newInstance(
                        version
                        , important
                        , url
                ).show(getSupportFragmentManager(), DIALOG_TAG, true);
                return true;
            }
        }
        return false;
        } finally {
            // Closing in finally releases the cursor on every return path, including the early
            // ones.
            cursor.close();
        }
    }

    private void initSDSInformation() {
        // With a network, check reports whether it sent a request. If it did, onNotify or
        // onNotifyTimeout later runs initDynamicInfo; otherwise it runs right away. Without a
        // network it also runs right away. A RuntimeException from check is swallowed, and
        // initDynamicInfo then does not run on this resume.
        if (ApplicationUtil.isNetworkConnected(getApplicationContext())) {
            try {
                final boolean send = SdsNotificationHandler.getInstance().check(getApplicationContext(), this);
                // リクェストを送信しない場合
                if (!send) {
                    initDynamicInfo();
                }
            } catch (RuntimeException e) {
                // Nop
            }
        } else {
            // ネットワーク未接続
            initDynamicInfo();
        }
    }

    // =============================================================================================
    // jws
    // =============================================================================================

    private void initDynamicInfo() {
        // The dialog check runs first, but app settings are requested whether or not a dialog is
        // shown.
        showSdsAppVersionInfoDialogIfNeed();
        initAppSettings();
    }

    private void initAppSettings() {
        // The earlier task is cancelled before the field is overwritten, since afterwards it could
        // no longer be reached.
        cancelAppSettingsJws();
        mAppSettingsJws = new JwsTaskWrapper<>(
                this,
                new AppSettingsJwsHandler(getApplicationContext()));
        mAppSettingsJws.setOnCallback(new JwsTask.Callback<AppSettingsJwsHandler>() {
            @Override
            public void onJwsTaskFinished(AppSettingsJwsHandler jwsHandler) {
                // Flags change only on HTTP 200 with a settings list; on any other result the
                // stored values stay and showInfoByAppSettings still runs.
                if (jwsHandler.httpStatusCode == 200 && jwsHandler.settings != null) {
                    Iterator<AppSettingsJwsHandler.AppSetting> iterator = jwsHandler.settings.iterator();
                    // This flag is cleared before the loop, so a response without its entry leaves
                    // it false. The other two flags keep their previous values when their entries
                    // are absent. Names match ignoring case; a status of "1" stores true, while
                    // for example "0" stores false.
                    SharedPreferencesUtils.savePontaAvailable(getApplicationContext(), false);
                    while (iterator.hasNext()) {
                        AppSettingsJwsHandler.AppSetting setting = iterator.next();
                        if ("Fox".equalsIgnoreCase(setting.mName)) {
                            SharedPreferencesUtils.saveFoxAvailable(getApplicationContext(), SERVICE_AVAILABLE.equalsIgnoreCase(setting.mStatus));
                        } else if ("Coupon".equalsIgnoreCase(setting.mName)) {
                            SharedPreferencesUtils.saveCouponAvailable(getApplicationContext(), SERVICE_AVAILABLE.equalsIgnoreCase(setting.mStatus));
                        } else if ("Ponta".equalsIgnoreCase(setting.mName)) {
                            SharedPreferencesUtils.savePontaAvailable(getApplicationContext(), SERVICE_AVAILABLE.equalsIgnoreCase(setting.mStatus));
                        }
                    }
                }
                // Runs on success and failure alike, using whatever flags are stored.
                showInfoByAppSettings();
            }
        });
        mAppSettingsJws.execute(EMPTY_PARAMS);
    }

    private void cancelAppSettingsJws() {
        // Cancels only a task that exists and is not already cancelled; a null field, as before
        // the first request, is skipped.
        if (mAppSettingsJws != null && !mAppSettingsJws.isCancelled()) {
            mAppSettingsJws.cancel(true);
        }
    }

    private void showInfoByAppSettings() {
        // The tutorial opens if either of the two tutorials has not yet been shown.
        if (!SharedPreferencesUtils.isAlreadyDisplayTutorial(getApplicationContext()) ||
                !SharedPreferencesUtils.isAlreadyDisplayPpsdkTutorial(getApplicationContext())) {
            startActivity(new Intent(this, TutorialActivity.class));
        }
        // Coupon master files are refreshed only while the coupon flag is stored as available.
        if (SharedPreferencesUtils.isCouponAvailable(getApplicationContext())) {
            updateMasterFile();
        }
    }

    @Override
    public void setProgressVisibility(boolean visible) {
        setSupportProgressBarIndeterminateVisibility(visible);
    }

    private void updateMasterFile() {

        // Spot and area each have their own update key and task, so they are checked and fetched
        // independently. Both start silently, so a missing network shows no alert.
        if (SharedPreferencesUtils.isNeedUpdate(getApplicationContext(), "net.brisavik.android.kankou.coupon_spot_update")) {
            //クーポンスポット
            startCouponSpotJws(true);
        }
        if (SharedPreferencesUtils.isNeedUpdate(getApplicationContext(), "net.brisavik.android.kankou.coupon_area_update")) {
            //クーポンエリア
            startCouponAreaJws(true);
        }
    }

    private void startCouponSpotJws(boolean isSilent) {
        // Cancel and create happen under the lock. Without a network the earlier task is still
        // cancelled and no new one starts, and only a non-silent call shows the network alert.
        mLock.lock();
        try {
            cancelCouponSpotJws();

            if (!ApplicationUtil.isNetworkConnected(getApplicationContext())) {
                if (!isSilent) {
                    NetworkNotAvailableAlertDialogFragment.newInstance().show(getSupportFragmentManager(), null);
                }
                return;
            }

            mCouponSpotJws = new JwsTaskWrapper<>(
                    this,
                    new CouponSpotJwsHandler(getApplicationContext()));
            mCouponSpotJws.execute();
        } finally {
            mLock.unlock();
        }
    }

    private void cancelCouponSpotJws() {
        if (mCouponSpotJws != null && !mCouponSpotJws.isCancelled()) {
            mCouponSpotJws.cancel(true);
        }
    }

    /**
     * Same sequence as startCouponSpotJws, for the area master file and its own task field.
     */
    private void startCouponAreaJws(boolean isSilent) {
        mLock.lock();
        try {
            cancelCouponAreaJws();

            if (!ApplicationUtil.isNetworkConnected(getApplicationContext())) {
                if (!isSilent) {
                    NetworkNotAvailableAlertDialogFragment.newInstance().show(getSupportFragmentManager(), null);
                }
                return;
            }

            mCouponAreaJws = new JwsTaskWrapper<>(
                    this,
                    new CouponAreaJwsHandler(getApplicationContext()));
            mCouponAreaJws.execute();
        } finally {
            mLock.unlock();
        }
    }

    private void cancelCouponAreaJws() {
        if (mCouponAreaJws != null && !mCouponAreaJws.isCancelled()) {
            mCouponAreaJws.cancel(true);
        }
    }

    /**
     * Checks every permission group: a result of 1 marks a group ungranted and 2 marks one denied.
     * Ungranted wins and shows the request dialog, with first-time wording when init is true and
     * re-request wording otherwise. A denial shows the exit dialog only when nothing is ungranted.
     * If every group returns another value, nothing is shown.
     */
    private void checkPermission(boolean init) {
        boolean ungranted = false;
        boolean denied = false;

        final String[][] checkPermissonList = PermissionUtil.PERMISSION_GROUP_ALL;

        for (String[] permissons : checkPermissonList) {
            int returnValue = PermissionUtil.checkPermissionGroup(this, null, permissons);
            if (1 == returnValue) {
                ungranted = true;
            } else if (2 == returnValue) {
                denied = true;
            }
        }
        if (ungranted) {
            // 未許可なので、許可ダイアログを表示する
            if (init) {
                showDialog(DLG_RUNTIME_PERMISSION_REQUEST);
            } else {
                showDialog(DLG_RUNTIME_PERMISSION_RE_REQUEST);
            }
        } else if (denied) {
            // 拒否なので、権限がないと問題がある旨を表示する
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    PermissionDeniedDialogFragment.newInstance(
                            R.string.runtime_permission_exit_title,             // 権限なしで問題のあるタイトル
                            R.string.runtime_permission_exit_no_continue)       // 権限がないと問題があるメッセージ
                            .show(getSupportFragmentManager(), null);
                }
            });
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // A result for this code rechecks all groups with init false, so a group that is still
            // ungranted brings back the re-request dialog; other codes are ignored.
            case REQUEST_PERMISSION:
                // 権限の再チェック
                checkPermission(false);
                break;
        }
    }

    @Override
    protected Dialog onCreateDialog(final int id) {
        // Builds the managed dialogs requested through showDialog; an unknown id throws
        // IllegalArgumentException.
        switch (id) {
            case DLG_RUNTIME_PERMISSION_REQUEST:
                return createPermissionRequestDialog(
                        id,
                        getResources().getString(R.string.runtime_permission_request_title),
                        getResources().getString(R.string.runtime_permission_request));
            case DLG_RUNTIME_PERMISSION_RE_REQUEST:
                return createPermissionRequestDialog(
                        id,
                        getResources().getString(R.string.runtime_permission_re_request_title),
                        getResources().getString(R.string.runtime_permission_re_request));
            default:
                throw new IllegalArgumentException();
        }
    }

    /**
     * Both buttons and cancelling call removeDialog first, so the managed dialog is discarded and
     * rebuilt on the next showDialog. Yes requests the permissions with REQUEST_PERMISSION, whose
     * result returns to onRequestPermissionsResult. No and cancel show the exit dialog with the
     * continue message instead.
     */
    private Dialog createPermissionRequestDialog(final int id, String title, String message) {
        final Dialog dialog = AlertDialogUtils.getThemeDialog(this).setTitle(title)
                .setMessage(message)
                .setPositiveButton("はい", // はい
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                removeDialog(id);
                                PermissionUtil.requestPermission(TopActivity.this, null, REQUEST_PERMISSION);
                            }
                        })
                .setNegativeButton("いいえ", // いいえ
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                removeDialog(id);
                                PermissionDeniedDialogFragment.newInstance(
                                        R.string.runtime_permission_exit_title, // 権限なしで問題のあるタイトル
                                        R.string.runtime_permission_exit_continue)  // 権限がないと問題があるメッセージ
                                        .show(getSupportFragmentManager(), null);
                            }
                        })
                .create();
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface arg0) {
                removeDialog(id);
                PermissionDeniedDialogFragment.newInstance(
                        R.string.runtime_permission_exit_title, // 権限なしで問題のあるタイトル
                        R.string.runtime_permission_exit_continue)  // 権限がないと問題があるメッセージ
                        .show(getSupportFragmentManager(), null);
            }
        });
        return dialog;
    }
}
