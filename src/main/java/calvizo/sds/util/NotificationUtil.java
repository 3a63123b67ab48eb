/*
 * Asks a server for pending upgrade notices and news items for this app and hands them to a
 * listener on the main thread. check() throttles calls with the shared sCheckTimestamp and
 * interval, then starts SendTask. SendTask reads the locale string before the background work,
 * then fetches and parses the JSON off the main thread through updateNotificationInfoSet,
 * getContentAsJSON, createRequest and send. The parsed lists, or any failure, are posted back to
 * the main looper. init() separately compares a stored termination time with the current time and,
 * below API 17, ends the process when a restart follows too soon.
 */
package calvizo.sds.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.util.Log;

import com.squareup.okhttp.Headers;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import calvizo.core.exception.R2SystemException;
import calvizo.core.task.AsyncTaskRunnerFactory;
import calvizo.core.util.ConfigUtil;
import calvizo.core.util.IdUtil;
import calvizo.core.util.StringUtil;
import calvizo.core.util.UrlBuilderUtil;
import calvizo.sds.R2SDSConstants;
import calvizo.sds.notification.DefaultNotificationListener;
import calvizo.sds.ws.OkHttpClientFactory;

/**
 * 通知ダイアログを表示するためのユーティリティ<br />
 */
public class NotificationUtil {

    /**
     * Pattern for term_from and term_to: milliseconds, then a zone offset written as the Z pattern
     * letter expects, such as +0900.
     */
    private static final String ISO601_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";

    /**
     * Keys read from the "results" object of the server's JSON reply; a missing required key
     * raises JSONException while parsing.
     */
    private static final String JSON_TAG_APPLICATION = "application";
    private static final String JSON_TAG_VERSION = "version";
    private static final String JSON_TAG_NOTIFICATION = "notification";
    private static final String JSON_TAG_APP_VERSION = "app_version";
    private static final String JSON_TAG_VERSION_FROM = "version_from";
    private static final String JSON_TAG_VERSION_TO = "version_to";
    private static final String JSON_TAG_TERM_FROM = "term_from";
    private static final String JSON_TAG_TERM_TO = "term_to";
    private static final String JSON_TAG_DATA = "data";
    private static final String JSON_TAG_NAME = "name";
    private static final String JSON_TAG_VALUE = "value";
    private static final String JSON_TAG_NUMBER = "number";
    private static final String JSON_TAG_LOCALE = "locale";

    /**
     * チェックするインターバル(msec).<br />
     * デフォルトは5分.
     */
    @SuppressWarnings("boxing")
    private static volatile long sCheckInterval = 5 * 60 * 1000;

    /** 最後にチェックしたときの時刻. */
    @SuppressWarnings("boxing")
    private static volatile long sCheckTimestamp = 0;

    /** アプリを強制終了する時間の条件. */
    @SuppressWarnings("boxing")
    private static long sKillAppTimeLimit = 30000;

    /**
     * Locale chosen by setLocale; while null, getLocale falls back to the device configuration
     * locale.
     */
    private static Locale sLocale;

    /**
     * チェックの間隔を設定します.<br />
     * 
     * @param interval
     *            チェックの時間間隔(msec)
     */
    public static void setCheckInterval(long interval) {
        // Takes effect on the next check() call, because check() reads the volatile field each
        // time.
        sCheckInterval = interval;
    }

    /**
     * アプリが終了する時の時間条件を設定します. (APIレベル17未満のみ)<br />
     * ここで設定した時間より異常終了から再起動までの時間が短い場合は<br />
     * アプリケーションを強制的に終了させる.
     * 
     * @param msec
     *            時間(msec)
     */
    public static void setKillAppTimeLimit(long msec) {
        // Read only by init(), so set it before init() runs for it to apply to that launch.
        sKillAppTimeLimit = msec;
    }

    /**
     * 前回のチェックタイムスタンプをクリアする.
     */
    public static void clearCheckTimeStamp() {
        // With a zero timestamp, the next check() passes the throttle because elapsed time equals
        // the current epoch milliseconds.
        sCheckTimestamp = 0;
    }

    /**
     * Protected rather than private, so subclasses can exist, although every member shown is
     * static.
     */
    protected NotificationUtil() {
    }

    /**
     * アプリの異常終了時の初期化処理を行う.<br />
     * APIレベル17未満の場合は強制的にアプリを終了する.
     * 
     * @param context
     *            context
     */
    public static void init(Context context) {
        // アプリが再起動するまでの時間を図る
        final SharedPreferences pref = context.getSharedPreferences(R2SDSConstants.PREFS_NAME_SDS, Context.MODE_PRIVATE);
        // A default of 0 means no termination time is stored, and that case leads to no action
        // below.
        final long prevTime = pref.getLong(R2SDSConstants.PREF_KEY_SDS_TERMINATION_TIME, 0);
        final long currentTime = System.currentTimeMillis();

        // Example: a termination stored 20000 ms ago gives diff 20000; with the default 30000
        // limit that counts as a quick restart.
        final long diff = currentTime - prevTime;

        // The lower bound of -1000 tolerates a stored time up to one second ahead of the clock.
        // With no stored time, diff equals the whole epoch time, which exceeds any normal limit.
        if (diff >= -1000 && diff <= sKillAppTimeLimit) {
            // スレッドの評価には、絶対プラスかマイナスになる（または、0になるよ）と言う前提

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                if (ConfigUtil.isDebug()) {
                    Log.d("r2core", "R2ExceptionHandler init called");
                    // その場合は、プロセスを破壊する
                }
                // On API levels below 17 the process ends here and the stored time is not removed,
                // so the next launch compares against the same stored value.
                Process.killProcess(Process.myPid());// これはさらにやばい
            } else {
                if (ConfigUtil.isDebug()) {
                    Log.d("r2core", "R2ExceptionHandler.init prefkey remove");
                }
                // From API 17 on, the process keeps running and only the stored termination time
                // is cleared.
                pref.edit().remove(R2SDSConstants.PREF_KEY_SDS_TERMINATION_TIME).commit();
            }
        } else if (prevTime > 0) {
            if (ConfigUtil.isDebug()) {
                Log.d("r2core", "R2ExceptionHandler.init prefkey remove");
            }
            // The stored time is older than the limit, or further ahead of the clock than one
            // second, so it is cleared without ending the process.
            pref.edit().remove(R2SDSConstants.PREF_KEY_SDS_TERMINATION_TIME).commit();
        }
    }

    /**
     * 通知されたアプリ更新情報及び新着情報を画面に表示します. 通知内容の表示を行うリスナーを指定します.
     * 
     * @param context
     *            context
     * @return true:設定に成功、false:設定に失敗
     */
    public static boolean check(final Context context) {
        // Shortcut that uses DefaultNotificationListener to show results and passes no error
        // listener.
        return check(context, new DefaultNotificationListener(context));
    }

    /**
     * 通知されたアプリ更新情報及び新着情報を画面に表示します. 通知内容の表示を行うリスナーを指定します.
     * 
     * @param context
     *            context
     * @param listener
     *            通知されたアプリ情報を画面に表示するためのリスナー
     * @return true:設定に成功、false:設定に失敗
     */
    public static boolean check(final Context context, final OnNotificationListener listener) {
        // Shortcut with no error listener, so failures are only logged in debug builds.
        return check(context, listener, null);
    }

    /**
     * 通知されたアプリ更新情報及び新着情報を画面に表示します. 通知内容の表示を行うリスナーを指定します.
     * 
     * @param context
     *            context
     * @param listener
     *            通知されたアプリ情報を画面に表示するためのリスナー
     * @param errorListener
     *            エラー発生時のリスナー
     * @return true:設定に成功、false:設定に失敗
     */
    public static boolean check(final Context context, final OnNotificationListener listener, final OnErrorListener errorListener) {
        // 連続で見にいかないようにする
        if (ConfigUtil.isDebug()) {
            Log.d("r2core", "Checking timestamps. Prev : " + sCheckTimestamp + " / Now : "
                    + System.currentTimeMillis() + " / Interval : " + sCheckInterval);
        }
        // Example: with the default 300000 ms interval, a call 120000 ms after the last one gives
        // 120000 < 300000 and returns false without any request.
        if ((System.currentTimeMillis() - sCheckTimestamp) < sCheckInterval) {
            if (ConfigUtil.isDebug()) {
                Log.d("r2core", "Checking was canceled.");
            }
            // 時間早すぎる場合はキャンセルします。
            return false;
        }
        // The timestamp is set before the task starts, so a failed start still blocks further
        // calls until the interval passes. Failures inside the task reset it to 0 so the next call
        // proceeds.
        sCheckTimestamp = System.currentTimeMillis();
        try {
            final SendTask<Void, Void, Void> task = new SendTask<Void, Void, Void>(context, listener, errorListener);
            // The task is started through AsyncTaskRunnerFactory, not by calling execute directly.
            // An exception while starting is turned into a false return value.
            AsyncTaskRunnerFactory.newAsyncTaskRunner(task).start(new Void[0]);
        } catch (final Exception e) {
            return false;
        }

        return true;
    }

    /**
     * 情報の送信タスク.
     * 
     * @param <Params>
     *            Params
     * @param <Progress>
     *            Progress
     * @param <Result>
     *            Result
     */
    private static class SendTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

        private final Context mContext;
        private final OnNotificationListener mListener;
        private final OnErrorListener mOnErrorListener;
        /**
         * Filled in onPreExecute and then read in doInBackground, so each request uses the locale
         * as it was when the task started.
         */
        private String mLocaleString;

        public SendTask(final Context context, final OnNotificationListener listener, final OnErrorListener errorListener) {
            mContext = context;
            mListener = listener;
            mOnErrorListener = errorListener;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // getLocale is synchronized with setLocale, so this read sees a locale that was set
            // earlier.
            mLocaleString = getLocale(mContext).toString();
        }

        @Override
        protected Result doInBackground(final Params... params) {
            try {
                final PackageManager pm = mContext.getPackageManager();
                final String packageName = mContext.getPackageName();

                // The installed versionName is sent to the server and is also the base that each
                // server app_version is compared with.
                final String version = getLocalVersion(pm, packageName);
                @SuppressWarnings("boxing")
                final int osVersion = Build.VERSION.SDK_INT;
                final List<AppVersionInfo> versionInfoList = new ArrayList<AppVersionInfo>();
                final List<AppNotificationInfo> notificationInfoList = new ArrayList<AppNotificationInfo>();

                // Both lists are filled in place and are empty when the body is blank. Any
                // exception here skips the listener and goes to onNotResponding.
                updateNotificationInfoSet(pm, packageName, version, osVersion, mLocaleString, versionInfoList, notificationInfoList,
                        IdUtil.getUUID(mContext));

                if (ConfigUtil.isDebug()) {
                    Log.d("r2core", "versionInfoList:" + versionInfoList);
                    Log.d("r2core", "notificationInfoList:" + notificationInfoList);
                }

                // 通信後の処理はメインスレッドで行う.
                new Handler(Looper.getMainLooper()).post(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            // 通信完了後、呼び出す.
                            if (mListener != null) {
                                // Runs on the main looper, so the listener may touch UI.
                                // Exceptions it throws are reported as onNotifyFailed, not as a
                                // communication error.
                                mListener.onNotify(versionInfoList, notificationInfoList);
                            }
                        } catch (Exception e) {
                            if (ConfigUtil.isDebug()) {
                                Log.d("r2core", e.getMessage(), e);
                            }
                            // Clearing the timestamp lets the next check() run at once after the
                            // listener fails.
                            sCheckTimestamp = 0;
                            if (mOnErrorListener != null) {
                                mOnErrorListener.onNotifyFailed(e);
                            }
                        }
                    }
                });

            } catch (Exception e) {
                if (ConfigUtil.isDebug()) {
                    Log.d("r2core", "Failed to send data.", e);
                }
                // Any failure in fetching, the server status check or parsing lands here. The
                // timestamp is cleared so the next check() is not throttled.
                sCheckTimestamp = 0;
                // 応答なし
                new Handler(Looper.getMainLooper()).post(new Runnable() {

                    @Override
                    public void run() {
                        if (mOnErrorListener != null) {
                            mOnErrorListener.onNotResponding(e);
                        }
                    }
                });
            }
            // The listeners are the only channel for results; the AsyncTask result is always null.
            return null;
        }
    }

    /**
     * 更新情報を取得して通知情報をセットする.
     * 
     * @param pm
     *            PackageManagerインスタンス
     * 
     * @param packageName
     *            アプリケーションのパッケージ名
     * 
     * @param version
     *            現在のバージョン
     * 
     * @param osVersion
     *            OSバージョン
     * 
     * @param locale
     *            locale
     * 
     * @param versionInfoList
     *            バージョン通知情報格納先配列
     * 
     * @param notificationInfoList
     *            新着通知情報格納先配列
     * 
     * @param deviceId
     *            デバイスのユニークID
     * 
     * @throws NameNotFoundException
     *             NameNotFoundException
     * 
     * @throws JSONException
     *             JSONException
     * 
     * @throws IOException
     *             IOException
     * 
     * @throws R2SystemException
     *             R2SystemException
     */
    private static void updateNotificationInfoSet(PackageManager pm, String packageName, String version, final int osVersion, String locale,
            List<AppVersionInfo> versionInfoList, List<AppNotificationInfo> notificationInfoList, String deviceId) throws R2SystemException,
            JSONException, NameNotFoundException, IOException {

        // Network call done on the calling thread; this method runs only from
        // SendTask.doInBackground.
        final String objectJson = getContentAsJSON(pm, packageName, version, String.valueOf(osVersion), locale, deviceId);

        // A blank body ends parsing quietly, so the listener still gets both lists empty.
        if (StringUtil.isBlank(objectJson)) {
            return;
        }

        // 各センテンス毎に情報をセットする.
        final JSONObject json = new JSONObject(objectJson);
        // A reply without a "results" object throws JSONException, which the task reports through
        // onNotResponding.
        final JSONObject results = json.getJSONObject("results");

        final String status = results.getString("status");
        // Any status other than OK (case ignored) throws, so nothing is parsed from that reply.
        if (!"OK".equalsIgnoreCase(status)) {
            throw new R2SystemException("Server status is " + status);
        }
        // Only a reply with exactly one application and an application object is parsed. Any other
        // count just logs the body in debug builds.
        final int appCount = results.getInt("results_returned");
        if (appCount == 1 && results.has(JSON_TAG_APPLICATION)) {
            final JSONObject field_application = results.getJSONObject(JSON_TAG_APPLICATION);
            if (field_application.has(JSON_TAG_VERSION)) {
                final JSONArray field_version = field_application.getJSONArray(JSON_TAG_VERSION);
                final int length = field_version.length();
                for (int i = 0; i < length; i++) {
                    final JSONObject field = field_version.getJSONObject(i);
                    if (field.has(JSON_TAG_APP_VERSION)) {
                        final String versionTo = field.getString(JSON_TAG_APP_VERSION);
                        // Only entries for which VersionUtil.compareVersion(version, versionTo)
                        // returns a positive value are kept; how versions are ordered is decided
                        // inside VersionUtil.
                        if (VersionUtil.compareVersion(version, versionTo) > 0) {
                            final AppVersionInfo info = new AppVersionInfo();
                            info.version = versionTo;
                            // An entry that passes the version test is still dropped unless it has
                            // both versionup_cd and versionup_message. Entries without app_version
                            // are skipped.
                            if (field.has("versionup_cd") && field.has("versionup_message")) {
                                info.versionUpCd = field.getString("versionup_cd");
                                info.message = field.getString("versionup_message");
                                if (field.has(JSON_TAG_LOCALE)) {
                                    info.locale = field.getString(JSON_TAG_LOCALE);
                                }
                                versionInfoList.add(info);
                            }
                        }
                    }
                }
            }
            if (field_application.has(JSON_TAG_NOTIFICATION)) {
                final JSONArray field_notification = field_application.getJSONArray(JSON_TAG_NOTIFICATION);
                final int length = field_notification.length();
                for (int i = 0; i < length; i++) {
                    // Each notification is parsed on its own, so a bad number, date or data array
                    // drops only that entry, while the others still reach the list.
                    try {
                        final JSONObject field = field_notification.getJSONObject(i);

                        final AppNotificationInfo info = new AppNotificationInfo();

                        // number arrives as a JSON string and goes through Integer.parseInt, so a
                        // non-numeric value drops this notification.
                        info.number = Integer.parseInt(field.getString(JSON_TAG_NUMBER));

                        if (field.has(JSON_TAG_VERSION_FROM)) {
                            info.versionFrom = field.getString(JSON_TAG_VERSION_FROM);
                        }
                        if (field.has(JSON_TAG_VERSION_TO)) {
                            info.versionTo = field.getString(JSON_TAG_VERSION_TO);
                        }

                        // A new formatter per entry, built with the default locale. Both term
                        // fields are required, and a value that does not fit ISO601_FORMAT throws
                        // ParseException, which drops the entry.
                        final SimpleDateFormat sdf = new SimpleDateFormat(ISO601_FORMAT);
                        info.termFrom = sdf.parse(field.getString(JSON_TAG_TERM_FROM));

                        info.termTo = sdf.parse(field.getString(JSON_TAG_TERM_TO));

                        // data is required and must hold objects with both name and value; each
                        // pair is stored with setProperty, and a later duplicate name overwrites
                        // an earlier one.
                        final JSONArray jsonArr = field.getJSONArray(JSON_TAG_DATA);
                        final int dataSize = jsonArr.length();
                        for (int j = 0; j < dataSize; j++) {
                            final JSONObject fieldData = jsonArr.getJSONObject(j);

                            final String name = fieldData.getString(JSON_TAG_NAME);
                            final String value = fieldData.getString(JSON_TAG_VALUE);
                            info.setProperty(name, value);
                        }
                        if (field.has(JSON_TAG_LOCALE)) {
                            info.locale = field.getString(JSON_TAG_LOCALE);
                        }
                        notificationInfoList.add(info);
                    } catch (Exception e) {
                        if (ConfigUtil.isDebug()) {
                            Log.w("r2core", e);
                        }
                    }
                }
            }

        } else {
            // Debug builds log the raw body for replies that do not have exactly one application.
            if (ConfigUtil.isDebug()) {
                Log.d("r2core", objectJson);
            }
        }
    }

    /**
     * SDS サーバーから通知内容を取得.<br />
     * 
     * @param pm
     *            PackageManager
     * @param packageName
     *            パッケージ名
     * @param localVersion
     *            ローカルデータのバージョン
     * @param osVersion
     *            OSバージョン
     * @param locale
     *            locale
     * @param deviceId
     *            deviceId
     * @return JSON形式の通知情報.
     * @throws NameNotFoundException
     *             NameNotFoundException
     * @throws IOException
     *             IOException
     * @throws R2SystemException
     *             R2SystemException
     */
    private static String getContentAsJSON(final PackageManager pm, final String packageName, final String localVersion, String osVersion,
            String locale, String deviceId) throws NameNotFoundException, IOException, R2SystemException {

        final ApplicationInfo aInfo = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
        final Bundle metaData = aInfo.metaData;
        // The server address comes from the app's manifest meta-data under
        // META_SDS_SERVER_URL_KEY. With no meta-data bundle or no such key, the built-in default
        // below is used.
        String address = metaData == null ? null : metaData.getString(R2SDSConstants.META_SDS_SERVER_URL_KEY);
        if (ConfigUtil.isDebug()) {
            Log.d("r2core", "address:" + address);
        }
        if (address == null) {
            address = "https://dev.sds.example/sds-api";
        }
        Uri baseUri = Uri.parse(address);
        // Adds an "application/" segment to the base address, so a base ending in a path such as
        // /sds-api becomes /sds-api/application/.
        baseUri = Uri.withAppendedPath(baseUri, "application/");
        // The app key comes from createAppKey and holds the current time, so each request carries
        // a different key. The device ID comes from IdUtil.
        final String url = UrlBuilderUtil.build(baseUri.toString())
                .append(ReportUtil.SDS_APP_ID, packageName)
                .append("versionName", localVersion)
                .append(ReportUtil.SDS_APP_KEY, ReportUtil.createAppKey(packageName))
                .append(ReportUtil.SDS_OS_VERSION, osVersion)
                .append("locale", locale)
                .append("deviceId", deviceId)
                .append(ReportUtil.API_VERSION, R2SDSConstants.API_VERSION)
                .append(ReportUtil.SDK_VERSION, R2SDSConstants.SDK_VERSION)
                .toUrlString();
        final Request request = createRequest(url);

        final Response response = send(request);
        // The HTTP status is not checked here, so any body the server sends, even for an error
        // status, is passed on as JSON text.
        return response.body().string();
    }

    /**
     * Builds a GET request for the full query URL with the content type header from
     * R2SDSConstants.
     */
    private static Request createRequest(final String url) {
        // リクエスト
        return new Request.Builder().url(url).get()
                .addHeader(R2SDSConstants.CONTENT_TYPE_HEADER, R2SDSConstants.CONTENT_TYPE_JSON).build();
    }

    private static Response send(final Request request) throws IOException {
        if (ConfigUtil.isDebug()) {
            Log.d("r2core", "送信先: " + request.urlString());
        }

        // execute() blocks until the response arrives, so this must not run on the main thread.
        // Android rejects network calls there.
        final Response response = OkHttpClientFactory.getOkHttpClient().newCall(request).execute();

        if (ConfigUtil.isDebug()) {
            Log.d("r2core", "レスポンスを受信しました。");
            final Headers responseHeaders = response.headers();
            for (int i = 0, size = responseHeaders.size(); i < size; i++) {
                Log.d("r2core", "レスポンスヘッダ : " + responseHeaders.name(i) + "=" + responseHeaders.value(i));
            }
        }

        return response;
    }

    /**
     * 指定したアプリのバージョンを取得します.
     * 
     * @param pm
     *            端末のPackageManager
     * @param packageName
     *            パッケージネーム
     * @return アプリのバージョン
     * @throws NameNotFoundException
     *             NameNotFoundException
     */
    private static String getLocalVersion(final PackageManager pm, final String packageName) throws NameNotFoundException {
        final PackageInfo info = pm.getPackageInfo(packageName, PackageManager.GET_META_DATA);
        // versionName is read from the manifest and can be null when the manifest does not set it.
        final String versionName = info.versionName;
        if (ConfigUtil.isDebug()) {
            Log.d("r2core", packageName);
        }
        return versionName;
    }

    /**
     * バージョンアップ情報を保持するためのVO.
     * 
     */
    public static class AppVersionInfo {

        /**
         * 通常のアップグレード.
         */
        public static final String NORMAL_UPGRADE = "1";
        /**
         * 強制的なアップグレード.
         */
        public static final String FORCE_UPGRADE = "2";
        /**
         * 推奨のアップグレード.<br />
         * 
         * @deprecated {@link #CUSTOM_A}をお使いください
         */
        @Deprecated
        public static final String PROMOTING_UPGRADE = "3";
        /**
         * 端末用カスタム.
         */
        public static final String CUSTOM_A = "3";
        /**
         * 端末用カスタム.
         */
        public static final String CUSTOM_B = "4";
        /**
         * 端末用カスタム.
         */
        public static final String CUSTOM_C = "5";
        /**
         * サービス停止.<br />
         * アップデートの指示をせずアプリの停止を行う.<br />
         * 起動時に却下ができないダイアログを出し、サービスを強制終了させる.
         * ダイアログが却下されないようにするため戻るキーを無効にし、ダイアログ以外の画面にしない.<br />
         * バージョンアップ後もしくはサービス再開時に停止フラグを絶対に戻すこと.<br />
         * ライフサイクルはPAUSEとし、バックグランドにもしない
         */
        public static final String STOP_SERVICE = "9";

        /**
         * バージョンアップメッセージ.
         */
        public String message;
        /**
         * 既存バージョン.
         */
        public String version;
        /**
         * バージョンアップ区分.
         */
        public String versionUpCd;
        /**
         * Locale情報.
         */
        public String locale;

        /**
         * Used in the debug log of versionInfoList.
         */
        @Override
        public String toString() {
            return "AppVersionInfo [message=" + message + ", version=" + version + ", versionUpCd=" + versionUpCd + ", locale=" + locale + "]";
        }

    }

    /**
     * 通知情報を保持するバリューオブジェクト.
     * 
     */
    public static class AppNotificationInfo {

        /**
         * Used in the debug log of notificationInfoList.
         */
        @Override
        public String toString() {
            return "AppNotificationInfo [termTo=" + termTo + ", termFrom=" + termFrom + ", versionTo=" + versionTo + ", versionFrom="
                    + versionFrom + ", number=" + number + ", propertyMap=" + propertyMap + ", locale=" + locale + "]";
        }

        /**
         * 通知を受け付ける既存アプリバージョン情報（開始）.
         */
        public String versionFrom;
        /**
         * 通知を受け付ける既存アプリバージョン情報（終了）.
         */
        public String versionTo;
        /**
         * 通知を表示する期限（開始）.
         */
        public Date termFrom;
        /**
         * 通知を表示する期限（終了）.
         */
        public Date termTo;
        /**
         * 通知ごとの一意となる数値.
         */
        public int number;
        /**
         * Holds the name and value pairs from the notification's data array. The map is private,
         * so callers read it only through getProperty.
         */
        private final HashMap<String, String> propertyMap = new HashMap<String, String>();

        /**
         * Package-private so that only parsing in this package fills the map; put replaces a value
         * with the same name.
         */
        void setProperty(final String name, final String value) {
            propertyMap.put(name, value);
        }

        /**
         * プロパティを取得します.
         * 
         * @param name
         *            プロパティの名称
         * @return プロパティの値
         */
        public String getProperty(final String name) {
            // Returns null for a name that the notification's data array did not include.
            return propertyMap.get(name);
        }

        /**
         * 通知情報の表示に使用するロケール.<br />
         * 
         * サーバーにてどのロケール向けの通知かを判別しています.
         */
        public String locale;
    }

    /**
     * 通知情報リスナー.
     * 
     */
    public interface OnNotificationListener {

        /**
         * 通知がきました.
         * 
         * @param versionInfoList
         *            バージョンアップ通知
         * @param notificationInfoList
         *            新着情報
         */
        void onNotify(List<AppVersionInfo> versionInfoList, List<AppNotificationInfo> notificationInfoList);
    }

    /**
     * エラーリスナー.
     * 
     */
    public interface OnErrorListener {

        /**
         * 更新時のエラー発生時に呼び出されます.
         * 
         * @param e
         *            Exception
         */
        void onNotifyFailed(final Exception e);

        /**
         * 応答なしエラーに呼び出されます.
         * 
         * @param e
         *            Exception
         */
        void onNotResponding(final Exception e);
    }

    /**
     * Locale情報の取得.<br />
     * 
     * 設定されていない場合はOSから取得します.<br />
     * 
     * @param context
     *            context
     * @return Locale情報
     */
    public static synchronized Locale getLocale(final Context context) {
        // Each call with no locale set reads the current configuration again, so device locale
        // changes are picked up.
        if (sLocale == null) {
            return context.getResources().getConfiguration().locale;
        }
        return sLocale;
    }

    /**
     * Locale情報を設定します.<br />
     * これにより設定したlocale情報に所属した通知が画面上に表示されます.
     * 
     * @param locale
     *            Locale情報
     */
    public static synchronized void setLocale(final Locale locale) {
        // Passing null restores the fallback to the device locale. The new value takes effect for
        // tasks whose onPreExecute runs after this call.
        sLocale = locale;
    }
}
