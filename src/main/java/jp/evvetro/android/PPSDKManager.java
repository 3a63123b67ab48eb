/*
 * Exposes the SDK's public entry points as static methods that hold no state of their own. Each
 * call is forwarded to the SdkLifecycle or AdConversion instance returned by getInstance, or to
 * static readers in DeviceState and IdStore. The Activity overloads for starting the service,
 * beacon, geo area and WiFi features first check runtime permissions on API 23 and above; they ask
 * for any that are denied and return without starting. The Context overloads start at once. The
 * conversion methods come in pairs, where the shorter form passes null custom data, and URL
 * validation compares a query parameter with an MD5 of a stored token, recording a match in shared
 * preferences.
 */
package jp.evvetro.android;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.evvetro.android.logger.PPLogger;
import jp.evvetro.android.obfuscated.control.AdConversion;
import jp.evvetro.android.obfuscated.control.SdkLifecycle;
import jp.evvetro.android.obfuscated.conversion.ConversionState;
import jp.evvetro.android.obfuscated.hash.HashUtil;
import jp.evvetro.android.obfuscated.error.ExceptionMapper;
import jp.evvetro.android.obfuscated.events.EventDispatcher;
import jp.evvetro.android.obfuscated.settings.DeviceState;
import jp.evvetro.android.obfuscated.settings.IdStore;

public final class PPSDKManager {

    /** 位置情報パーミッションリクエストコード */
    public static final int PERMISSION_LOCATION_REQUEST_CODE = 62301;

    /** ストレージパーミッションリクエストコード */
    public static final int PERMISSION_STORAGE_REQUEST_CODE = 62302;

    /**
     * SDKの自分アップ通知のトリガーコール
     * @param context application context
     * @param gcmInfo ICMから送られてきたデータ
     * @param listener SDKの各種処理の成否結果を受け取るためのリスナ
     */
    public static void callNotificationForWifi(Context context, String gcmInfo, PPSDKManagerListener listener) {
        // Hands the payload string and the listener straight to
        // SdkLifecycle.sendUserAppNotification; no checks are made here on either argument.
        SdkLifecycle.getInstance().sendUserAppNotification(context, gcmInfo, listener);
    }

    /**
     * ユーザがGCM経由で受け取った通知をクリックした際に呼び出すメソッド
     * 
     * app上の不正な通知クリックを防ぐため、GCM受信用のBroadcastReceiverで受信した後に呼び出すようにしてください。。
     * GCMの通知クリックの処理を行うActivityでは使用しないでください。
     * 
     * @param context application context
     * @param gcmInfo 通知クリック後のGCMPayloadデータ
     * @param listener SDKの各種処理の成否結果を受け取るためのリスナ
     */
    public static void didClickUserAppNotification(Context context, String gcmInfo, PPSDKClickUserAppNotificationListener listener) {
        // Forwards unchanged to handleUserAppClick, taking the click listener type rather than
        // PPSDKManagerListener.
        SdkLifecycle.getInstance().handleUserAppClick(context, gcmInfo, listener);
    }

    /**
     * 計測URLを取得
     * @param context
     * @param callbackUrl 外部アドネットワークに渡すためのURL
     * @return 計測パラメータ付きURL
     */
    public static String getConversionUrlWithCallbackUrl(Context context, String callbackUrl) {
        // Makes the same call as the overload below, with customData passed as null.
        return AdConversion.getInstance().buildConversionUrl(context, callbackUrl, null);
    }
    
    /**
     * (優先)計測URLを取得
     * @param context 
     * @param callbackUrl 外部アドネットワークに渡すためのコールバックURLを指定します。
     * @param customData このAPIから返却されるURLにPOSTでセットされるパラメータ名と値です。
     * @return 計測パラメータ付きURL
     */
    public static String getConversionUrlWithCallbackUrl(Context context, String callbackUrl, HashMap<String, String> customData) {
        // Both overloads end in buildConversionUrl; this one passes the caller's map through as
        // given, null included.
        return AdConversion.getInstance().buildConversionUrl(context, callbackUrl, customData);
    }

    /**
     * PPSDJによって生成・管理されているUUIDを返す。
     * 注意:SDKの初回起動後でないとUUIDは存在しないので、必ず、serviceStartWithAppId 後に呼び出してください
     * @param applicationContext
     *            アプリケーションコンテキスト
     * @return ユニークな端末を識別するためのUUID
     */
    public static String getPPUUID(Context applicationContext) {
        SdkLifecycle.getInstance();
        // The UUID comes from IdStore.getUuid, not from the lifecycle instance. Per the note
        // above, it exists only after serviceStartWithAppId has run once.
        return IdStore.getUuid(applicationContext);
    }

    /**
     * PPSDKのBeacon検出サービスの動作状態を返す
     * @param context application context
     * @return 動作していれば true ; 動作していなければ false
     */
    public static boolean isBeaconStarted(Context context) {
        // Each of the four status checks reads DeviceState for its own feature and starts nothing.
        // Beacon, geo area, main service and WiFi are reported separately.
        return DeviceState.isBeaconRunning(context);
    }

    /**
     * PPSDKのジオエリア検出サービスの動作状態を返す
     * @param context application context
     * @return 動作していれば true ; 動作していなければ false
     */
    public static boolean isGeoAreaStarted(Context context) {
        return DeviceState.isGeoAreaRunning(context);
    }

    /**
     * PPSDKのメイン動作状態を返す
     * @param context application context
     * @return 動作していれば true ; 動作していなければ false
     */
    public static boolean isServiceStarted(Context context) {
        // This same check decides whether the Activity overload of serviceStartWithAppId runs its
        // permission step.
        return DeviceState.isServiceRunning(context);
    }

    /**
     * PPSDKのWiFi検出サービスの動作状態を返す
     * @param context application context
     * @return 動作していれば true ; 動作していなければ false
     */
    public static boolean isWifiStarted(Context context) {
        return DeviceState.isWifiRunning(context);
    }

    /**
     * (優先)計測リクエストを一度だけ送信
     * @param context
     * @param callbackUrl 外部アドネットワークに渡すためのコールバックURLを指定します。
     * @param customData このAPIから返却されるURLにPOSTでセットされるパラメータ名と値です。
     * @return tokenが送信不要であることを返す、または計測パラメータ付きURLをブラウザで計測させる
     */
    public static boolean openConversionUrlOnceWithCallbackUrl(Context context, String callbackUrl, HashMap<String, String> customData) {
        // The two open-once overloads end in openConversionUrl, while the two
        // openConversionUrlWithCallbackUrl overloads below end in sendConversion. The boolean is
        // whatever those calls return.
        return AdConversion.getInstance().openConversionUrl(context, callbackUrl, customData);
    }

    /**
     * 計測リクエストを一度だけ送信
     * @param context
     * @param callbackUrl 外部アドネットワークに渡すためのURL
     * @return tokenが送信不要であることを返す、または計測パラメータ付きURLをブラウザで計測させる
     */
    public static boolean openConversionUrlOnceWithCallbackUrl(Context context, String callbackUrl) {
        return AdConversion.getInstance().openConversionUrl(context, callbackUrl, null);
    }

    /**
     * (優先)計測リクエストを送信
     * @param context
     * @param callbackUrl 外部アドネットワークに渡すためのコールバックURLを指定します。
     * @param customData このAPIから返却されるURLにPOSTでセットされるパラメータ名と値です。
     * @return tokenが送信不要であることを返す、または計測サーバー経由で報酬サーバーにtokenを送信する
     */
    public static boolean openConversionUrlWithCallbackUrl(Context context, String callbackUrl, HashMap<String, String> customData) {
        return AdConversion.getInstance().sendConversion(context, callbackUrl, customData);
    }

    /**
     * 計測リクエストを送信
     * @param context
     * @param callbackUrl 外部アドネットワークに渡すためのURL
     * @return tokenが送信不要であることを返す、または計測サーバー経由で報酬サーバーにtokenを送信する
     */
    public static boolean openConversionUrlWithCallbackUrl(Context context, String callbackUrl) {
        // Passes null customData; otherwise identical to the overload above.
        return AdConversion.getInstance().sendConversion(context, callbackUrl, null);
    }

    /**
     * GCMを受信するためにSenderIdを登録する
     *
     * 登録するHashMapのkeyにSenderId, valueにGCMを受信するReceiver.classを登録すると、
     * 指定のReceiverがGCMを受信します。
     *
     * SenderIdは必ず１度登録すれば、その後はクリアするまで有効です。(ログイン時に１度呼び出せば、ログアウトするまで有効です。)
     *
     * @param context application context
     * @param receivers キーとして登録したいSenderIdを入れた HashMap objectを指定します。(value値のBroadcastReceiverは対応したGCMPayloadを受信します)
     * @exception IllegalArgumentException 第2引数がnullの場合にthrowされます
     */
    public static void registerSenderIdOfGCM(@NonNull Context context, @NonNull HashMap<String, Class<? extends BroadcastReceiver>> receivers) throws IllegalArgumentException {
        // Forwards the map unchanged; this method makes no null check of its own.
        SdkLifecycle.getInstance().registerSenderIds(context, receivers);
    }

    /**
     * Tag単位でのGCM通知を送信
     * @param context application context
     * @param tag GCM通知対象のTag
     * @param listener SDKの各種処理の成否結果を受け取るためのリスナ
     */
    public static void sendTagNotification(Context context, PPTagInf tag, PPNotificationListener listener) {
        // The tag can be any PPTagInf, for example a PPGeoAreaTag.
        SdkLifecycle.getInstance().sendTagNotification(context, tag, listener);
    }

    /**
     * PPSDKのメイン動作を開始
     * @param activity
     *            Activity objects
     * @param appId
     *            AppId(PPSDKManager登録時に発行される IF-XXX-XXXXX 形式のKey)
     * @param listener SDKの各種処理の成否結果を受け取るためのリスナ
     */
    public static void serviceStartWithAppId(Activity activity, String appId, PPSDKManagerListener listener) {
        // The instance is fetched before any permission check, but start is reached only when no
        // permission request is made.
        SdkLifecycle sdk = SdkLifecycle.getInstance();
        // The permission checks and start both use the application context; the Activity itself is
        // needed only to show the permission dialog.
        final Context applicationContext = activity.getApplicationContext();
        // Permissions are checked only while the main service is stopped, so a call made while it
        // runs goes straight to start.
        if (!DeviceState.isServiceRunning(applicationContext) ) { // メイン機能停止状態 -> permissionチェック
            // Runtime permissions exist only from API 23 (M); on older versions the checks are
            // skipped and start runs directly.
            if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ) { // api < 23 対応
                try {
                    // Collects every denied permission so that one dialog can ask for all of them
                    // at once.
                    final ArrayList<String > permissions = new ArrayList<String>();

                    // STORAGE権限を持っているかチェック
                    if ( ContextCompat.checkSelfPermission(applicationContext, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            == PackageManager.PERMISSION_DENIED ) {
                        // Storage is requested whenever it is denied, whatever the configuration.
                        permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE); // 外部Strageの権限
                    }

                    // 利用設定がONで位置情報パーミッションが許可されていない場合
                    if ( PPLogger.getDataSourceCfg(activity.getApplicationContext(), "location")
                            && ContextCompat.checkSelfPermission(applicationContext, Manifest.permission.ACCESS_FINE_LOCATION)
                            == PackageManager.PERMISSION_DENIED ) {
                        // Location is requested only when PPLogger reports the location data
                        // source as enabled. With that source disabled, a missing location
                        // permission does not block start.
                        permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
                    }
                    // 権限チェックしたい項目があるなら権限ダイアログ出す
                    if ( permissions.size() > 0 ) {
                        // The combined request always uses PERMISSION_STORAGE_REQUEST_CODE
                        // (62302), even when it includes location, so a result handler sees that
                        // code in both cases.
                        ActivityCompat.requestPermissions(activity, permissions.toArray(new String[0]), PERMISSION_STORAGE_REQUEST_CODE);
                        // Returning here skips start entirely. For example, with storage denied on
                        // API 23 or later, this call only shows the dialog and the SDK does not
                        // start.
                        return;
                    }
                } catch (Exception e) {
                    // A failure during the checks is reported asynchronously through
                    // EventDispatcher, and the flow then falls through, so start still runs.
                    EventDispatcher.reportErrorAsync(activity.getApplicationContext(), ExceptionMapper.wrap(e));
                }
            }
        }
        // PPSDK起動
        sdk.start(applicationContext, appId, listener);
    }

    /**
     * PPSDKのメイン動作を開始
     * @param context application context
     * @param appId
     *            AppId(PPSDKManager登録時に発行される IF-XXX-XXXXX 形式のKey)
     * @param listener SDKの各種処理の成否結果を受け取るためのリスナ
     */
    public static void serviceStartWithAppId(Context context, String appId, PPSDKManagerListener listener) {
        // Starts without any permission check, at every API level.
        SdkLifecycle.getInstance().start(context, appId, listener);
    }

    /**
     * PPSDKのメイン動作を終了させる
     * @param context application context
     */
    public static void serviceStop(Context context) {
        SdkLifecycle.getInstance().stop(context);
    }

    /**
     * PPSDKのBeacon検出動作を開始する(位置情報パーミッションを確認するActivity版)
     * @param activity Activity object
     */
    public static void startBeaconDetection(Activity activity) {
        SdkLifecycle sdk = SdkLifecycle.getInstance();

        // A null Activity returns silently without enabling anything.
        if ( activity == null ) return;
        final Context applicationContext = activity.getApplicationContext();
        // Below API 23, location permission is granted at install time, so the check is skipped
        // and the beacon is enabled directly.
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ) { // api < 23 対応
            try {
                // 位置情報パーミッションを持っているかチェック
                if ( ContextCompat.checkSelfPermission(applicationContext, Manifest.permission.ACCESS_FINE_LOCATION)
                        == PackageManager.PERMISSION_DENIED ) {
                    // 位置情報許可ダイアログ表示
                    ActivityCompat.requestPermissions(
                            activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                            PERMISSION_LOCATION_REQUEST_CODE);
                    // The request uses PERMISSION_LOCATION_REQUEST_CODE (62301), and this call
                    // then returns without calling enableBeacon.
                    return;
                }
            } catch (Exception e) {
                // If the check throws, the exception is reported and beacon detection is enabled
                // anyway.
                EventDispatcher.reportErrorAsync(activity.getApplicationContext(), ExceptionMapper.wrap(e));
            }
        }
        // Beacon Service起動
        sdk.enableBeacon(applicationContext);
    }

    /**
     * startBeaconDetection メソッドの Context 版
     * @param context
     */
    public static void startBeaconDetection(Context context) {
        SdkLifecycle sdk = SdkLifecycle.getInstance();
        // Enables beacon detection without any permission check.
        sdk.enableBeacon(context);
    }
    
    /**
     * PPSDKのジオエリア検出動作を開始する(位置情報パーミッションを確認するActivity版)
     * @param activity Activity object
     */
    public static void startGeofenceMonitoring(Activity activity) {
        SdkLifecycle sdk = SdkLifecycle.getInstance();

        if ( activity == null ) return;
        // Follows the same flow as startBeaconDetection(Activity). A null Activity returns; a
        // denied location permission on API 23 or later shows the dialog with code 62301 and
        // returns; otherwise enableLocation runs.
        final Context applicationContext = activity.getApplicationContext();
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ) { // api < 23 の場合には位置情報取得パーミッションが不要
            try {
                // 位置情報パーミッションを持っているかチェック
                if ( ContextCompat.checkSelfPermission(applicationContext, Manifest.permission.ACCESS_FINE_LOCATION)
                        == PackageManager.PERMISSION_DENIED ) {
                    // 位置情報許可ダイアログ表示
                    ActivityCompat.requestPermissions(
                            activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                            PERMISSION_LOCATION_REQUEST_CODE);
                    return;
                }
            } catch (Exception e) {
                // After a reported error, the flow falls through to enableLocation.
                EventDispatcher.reportErrorAsync(activity.getApplicationContext(), ExceptionMapper.wrap(e));
            }
        }
        // Location Service起動
        sdk.enableLocation(applicationContext);
    }

    /**
     * startGeofenceMonitoring メソッドの Context 版
     * @param context Context object
     */
    public static void startGeofenceMonitoring( Context context ) {
        final SdkLifecycle sdk = SdkLifecycle.getInstance();

        // Calls enableLocation directly, skipping the permission step.
        sdk.enableLocation(context);
    }

    /**
     * PPSDKのWiFi検出動作を開始する(位置情報パーミッションを確認するActivity版)
     * @param activity Activity object
     */
    public static void startWifiDetection(Activity activity) {
        SdkLifecycle sdk = SdkLifecycle.getInstance();
        if ( activity == null ) return;

        // Uses the same permission flow as the other Activity starters, with code 62301. Once the
        // check passes, the feature is enabled through enableGeoarea.
        final Context applicationContext = activity.getApplicationContext();
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ) { // api < 23 対応
            try {
                // 位置情報パーミッションを持っているかチェック
                if ( ContextCompat.checkSelfPermission(applicationContext, Manifest.permission.ACCESS_FINE_LOCATION)
                        == PackageManager.PERMISSION_DENIED ) {
                    // 位置情報許可ダイアログ表示
                    ActivityCompat.requestPermissions(
                            activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                            PERMISSION_LOCATION_REQUEST_CODE);
                    return;
                }
            } catch (Exception e) {
                // After the error is reported, the flow continues to enableGeoarea.
                EventDispatcher.reportErrorAsync(activity.getApplicationContext(), ExceptionMapper.wrap(e));
            }
        }
        // WiFi Service 起動
        sdk.enableGeoarea(applicationContext);
    }

    /**
     * startWifiDetection メソッドの Context 版
     * @param context
     */
    public static void startWifiDetection(Context context) {
        SdkLifecycle sdk = SdkLifecycle.getInstance();
        // Calls enableGeoarea with no permission check, the same target as the Activity overload.
        sdk.enableGeoarea(context);
    }

    /**
     * PPSDKのiBeacon動作を停止
     * @param context application context
     */
    public static void stopBeaconDetection(Context context) {
        SdkLifecycle sdk = SdkLifecycle.getInstance();
        // Each stop method forwards to one disable call: disableBeacon, disableLocation and
        // disableGeoarea respectively, matching the enable calls of the start methods.
        sdk.disableBeacon(context);
    }
    
    /**
     * PPSDKのジオエリア動作を停止
     * @param context application context
     */
    public static void stopGeofenceMonitoring(Context context) {
        SdkLifecycle sdk = SdkLifecycle.getInstance();
        sdk.disableLocation(context);
    }

    /**
     * PPSDKのWifi動作を停止
     * @param context application context
     */
    public static void stopWifiDetection(Context context) {
        SdkLifecycle sdk = SdkLifecycle.getInstance();
        sdk.disableGeoarea(context);
    }

    /**
     * SenderIdの登録を削除する
     *
     * ログアウト時に呼び出すなど、GCM通知を受信させたくない場面で使用してください。
     *
     * @param context  application context
     * @param senderIds 削除したい senderId をListに入れて指定します
     * @exception IllegalArgumentException 第2引数がnull、リスト内のSenderIdが一つもsetできない場合にthrowされます
     */
    public static void unregisterSenderIdOfGCM(@NonNull Context context, @NonNull List<String> senderIds) throws IllegalArgumentException {
        // Passes the sender IDs to setTags; no null check is made here.
        SdkLifecycle.getInstance().setTags(context, senderIds);
    }

    /**
     * アドネットワーク提携時の計測処理（必須処理）
     * アプリの遷移先(onCreate)で呼び出すことで、自動でアド計測送信処理も行います。
     * @param context
     * @param applicationOpenUrlIntent アプリに遷移してきたURI
     * @return 計測が正常に設定された場合はtrue
     */
    public static boolean validateConversionWithApplicationOpenUrl(Context context, Intent applicationOpenUrlIntent) {
        AdConversion adConversion = AdConversion.getInstance();
        // An intent with no data URI fails at once, before the sent flag or the stored token is
        // looked at.
        if ( applicationOpenUrlIntent == null || applicationOpenUrlIntent.getData() == null ) {
            return false;
        }
        new ConversionState();
        // If the conversion is already recorded as sent, the method returns true without checking
        // the intent's token.
        if ( ConversionState.isSent(context) ) {
            return true;
        }
        // Reads the latest token from the private preferences file pp_ad_manager.cfg. A missing
        // key gives the default, and the isEmpty check then returns false.
        String latestToken = context.getSharedPreferences("pp_ad_manager.cfg", Context.MODE_PRIVATE).getString("pp_latest_token_for_conversion", "");
        if ( TextUtils.isEmpty(latestToken) ) {
            return false;
        }
        // Stays false unless the URI's t parameter matches.
        boolean correct = false;
        if ( applicationOpenUrlIntent != null && applicationOpenUrlIntent.getData() != null ) {
            // A URI without a query parameter named t leaves the result false.
            final String t = applicationOpenUrlIntent.getData().getQueryParameter("t");
            final String hashedToken;
            // The stored token is hashed with HashUtil.md5 and compared to t by exact,
            // case-sensitive string equality. A null hash leaves the result false.
            if ( t != null && latestToken != null && (hashedToken = HashUtil.md5(latestToken)) != null &&
                    hashedToken.equals(t) ) {
                correct = true;
            }
        }
        if ( correct ) {
            // On a match, the flag pp_is_sent_conversion_correct is saved as true in the same
            // preferences file.
            SharedPreferences.Editor editor = context.getSharedPreferences("pp_ad_manager.cfg", Context.MODE_PRIVATE).edit();
            editor.putBoolean("pp_is_sent_conversion_correct", true);
            // commit writes synchronously, so the flag is stored before the method returns true.
            editor.commit();
        }
        // Returns true only on a token match here, or earlier when the conversion was already
        // marked as sent.
        return correct;
    }

}
