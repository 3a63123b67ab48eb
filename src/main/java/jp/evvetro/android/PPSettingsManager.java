package jp.evvetro.android;

import android.content.Context;

import java.util.HashMap;

import jp.evvetro.android.logger.PPLogger;
import jp.evvetro.android.obfuscated.wifi.BeaconManager;
import jp.evvetro.android.obfuscated.control.UserSegments;
import jp.evvetro.android.obfuscated.settings.PresetStore;
import jp.evvetro.android.obfuscated.settings.PrefsStore;
import jp.evvetro.android.obfuscated.settings.SettingsStore;

/**
 * 各種設定値の管理を行うクラスです。
 *
 */
public final class PPSettingsManager {

    /**
     * ユーザーデータをクリアします。<br>
     *
     * @param context Context
     */
    public static void clearUserData(final Context context) {
        // Clearing is left entirely to UserSegments. No null or argument check happens here.
        UserSegments.clearUserSegments(context);
    }

    /**
     * 指定されたキーで保存されたユーザーデータを取得します。<br>
     *
     * @param context Context
     * @param key ユーザーデータのキー
     * @return キーに対応する値
     */
    public static String getUserDataWithKey(final Context context, final String key) {
        // A key is found only if it was saved under the fixed store name "pp_user_segments".
        return PrefsStore.getValue(context, "pp_user_segments", key);
    }

    /**
     * ユーザーデータを取得します。<br>
     *
     * @param context Context
     * @return ユーザーデータ
     */
    public static HashMap<String, String> getUserDataHash(final Context context) {
        // The map comes from PresetStore, not from the "pp_user_segments" lookup that
        // getUserDataWithKey uses.
        return PresetStore.getAll(context);
    }

    /**
     * 指定されたキーに対応するユーザーデータを保存します。<br>
     *
     * @param context Context
     * @param key ユーザーデータのキー
     * @param value  キーに対応するユーザーデータ
     *
     * @throws IllegalArgumentException 引数が不正な時
     */
    public static void setUserDataWithKey(final Context context, final String key, final String value)throws IllegalArgumentException {
        // This method checks nothing itself. Any IllegalArgumentException can only come from this
        // call.
        UserSegments.setUserSegment(context, key, value);
    }

    /**
     * 任意の文字列の設定を行います。<br>
     *
     * @param context Context
     * @param value 設定する文字列
     *
     * @throws IllegalArgumentException 引数が不正な時
     */
    public static void setAppValue(final Context context, final String value) throws IllegalArgumentException {
        // The value is written through UserSegments.setUserTag, but getAppValue reads it back
        // through SettingsStore.
        UserSegments.setUserTag(context, value);
    }

    /**
     * 設定された任意の文字列を取得します。<br>
     *
     * @param context Context
     * @return valueの値
     */
    public static String getAppValue(final Context context) {
        return SettingsStore.getAppValue(context);
    }

    /**
     * カスタムIDの設定を行います。<br>
     *
     * @param context Context
     * @param customId  カスタムID
     *
     * @throws IllegalArgumentException Contextにnullが指定された時、161文字以上のCustomIdが指定された時
     */
    public static void setCustomId(final Context context, final String customId) throws IllegalArgumentException {
        // Contextの値がnullでないかチェックする
        if(context == null) {
            // The context is checked first, so a null context fails even when the customId is too
            // long.
            throw new IllegalArgumentException("Context is null.");
        }

        // CustomIdのサイズチェック
        if(customId != null && customId.length() > 160) {
            // The limit is inclusive: 160 characters pass and 161 throw. A null customId skips the
            // check and is passed on as null. The length counts UTF-16 units, so a surrogate pair
            // counts as two.
            throw new IllegalArgumentException("CustomId is longer than 160.");
        }

        // This line is reached only with a non-null context and a customId that is null or at most
        // 160 characters long.
        SettingsStore.setCustomId(context, customId);
    }

    /**
     * カスタムIDを取得します。<br>
     *
     * @param context Context
     * @return カスタムID
     */
    public static String getCustomId(final Context context) {
        return SettingsStore.getCustomId(context);
    }

    /**
     * エリア更新を行うかをロガーに設定します。<br>
     *
     * @param context Context
     * @param areaUpdate エリア更新を行うか
     */
    public static void setAreaUpdate(final Context context, final boolean areaUpdate) {
        // The flag goes only to the logger instance. Unlike setFlagForAddDetailLocParamToAreaLog,
        // it is not stored through SettingsStore.
        final PPLogger logger = PPLogger.getLogger(context);
        logger.setAreaUpdate(areaUpdate);
    }

    /**
     * ビーコンの入感とみなすRSSIの閾値を指定します。<br>
     *
     * @param context Context
     * @param threshold 入感とみなすRSSI値
     */
    public static void setArriveRSSIThreshold(final Context context, final int threshold) {
        // This setter and the plain setters below do no range or null check. The int goes to
        // SettingsStore exactly as given, including zero and negative values.
        SettingsStore.setArriveRssi(context, threshold);
    }

    /**
     * ビーコンの離感とみなすRSSIの閾値を指定します。<br>
     *
     * @param context Context
     * @param threshold 離感とみなすRSSI値
     */
    public static void setDepartRSSIThreshold(final Context context, final int threshold) {
        SettingsStore.setDepartRssi(context, threshold);
    }

    /**
     * ビーコンの離感を判定するための判定時間を設定します。<br>
     *
     * @param context Context
     * @param millis 判定時間
     */
    public static void setBeaconDepartDecision(final Context context, final int millis) {
        SettingsStore.setDecisionTime(context, millis);
    }

    /**
     * ビーコンの探索の実行時間を指定します。<br>
     *
     * @param context Context
     * @param threshold 実行時間
     */
    public static void setBeaconDetectExecutionTime(final Context context, final int threshold) {
        SettingsStore.setExecutionTime(context, threshold);
    }

    /**
     * ビーコンの探索のインターバルを指定します。<br>
     *
     * @param context Context
     * @param millisec インターバル
     */
    public static void setBeaconDetectIntervalTime(final Context context, final int millisec) {
        SettingsStore.setIntervalTime(context, millisec);
    }

    /**
     * i-Beaconの滞在ログ作成の設定値を指定します。<br>
     *
     * @param context Context
     * @param millisec 設定値
     */
    public static void setCreateLogBeaconSighting(final android.content.Context context, final int millisec) {
        SettingsStore.setCreateVisit(context, millisec);
    }

    /**
     * Wifiの滞在ログ作成の設定値を指定します。<br>
     *
     * @param context Context
     * @param millisec 設定値
     */
    public static void setCreateLogWifiSighting(final android.content.Context context, final int millisec) {
        SettingsStore.setCreateWifiVisit(context, millisec);
    }

    /**
     * i-Beaconの入感ログを送信するタイミングを設定します。<br>
     *
     * @param context Context
     * @param tick 送信するタイミング
     */
    public static void setSendLogBeaconArrive(final Context context, final int tick) {
        SettingsStore.setSendArrive(context, tick);
    }

    /**
     * i-Beaconの離感ログを送信するタイミングを設定します。<br>
     *
     * @param context Context
     * @param tick 送信するタイミング
     */
    public static void setSendLogBeaconDepart(final Context context, final int tick) {
        SettingsStore.setSendDepart(context, tick);
    }

    /**
     * i-Beaconの滞在ログを送信するタイミングを設定します。<br>
     *
     * @param context Context
     * @param mSec 送信するタイミング
     */
    public static void setSendLogBeaconSighting(final android.content.Context context, final int mSec) {
        SettingsStore.setSendVisit(context, mSec);
    }

    /**
     * i-Beaconの開始ログを送信するタイミングを設定します。<br>
     *
     * @param context Context
     * @param mSec 送信するタイミング
     */
    public static void setSendLogBeaconStart(final Context context, final int mSec) {
        SettingsStore.setSendBeaconStart(context, mSec);
    }

    /**
     * クリックログの送信タイミングを指定します。<br>
     *
     * @param context Context
     * @param threshold 送信するタイミング
     */
    public static void setSendLogClick(final android.content.Context context, final int threshold) {
        SettingsStore.setSendClick(context, threshold);
    }

    /**
     * エラーログの送信タイミングを指定します。<br>
     *
     * @param context Context
     * @param threshold 送信するタイミング
     */
    public static void setSendLogError(final android.content.Context context, final int threshold) {
        SettingsStore.setSendError(context, threshold);
    }

    /**
     * ジオエリアの滞在ログを送信するタイミングを設定します。<br>
     *
     * @param context Context
     * @param millis 送信するタイミング
     */
    public static void setSendLogGeoAreaAt(final Context context, final int millis) {
        SettingsStore.setSendGeoAt(context, millis);
    }

    /**
     * ジオエリアの離脱ログを送信するタイミングを設定します。<br>
     *
     * @param context Context
     * @param millis 送信するタイミング
     */
    public static void setSendLogGeoAreaLeft(final Context context, final int millis) {
        SettingsStore.setSendGeoLeft(context, millis);
    }

    /**
     * ジオエリアの開始ログを送信するタイミングを設定します。<br>
     *
     * @param context Context
     * @param mSec 送信するタイミング
     */
    public static void setSendLogGeoAreaStart(final Context context, final int mSec) {
        SettingsStore.setSendGeoAreaStart(context, mSec);
    }

    /**
     * インプレッションログの送信タイミングを指定します。<br>
     *
     * @param context Context
     * @param threshold 送信するタイミング
     */
    public static void setSendLogImp(final android.content.Context context, final int threshold) {
        SettingsStore.setSendImp(context, threshold);
    }

    /**
     * Wifiの入感ログを送信するタイミングを指定します。<br>
     *
     * @param context Context
     * @param millisec 送信するタイミング
     */
    public static void setSendLogWifiArrive(final Context context, final int millisec) {
        SettingsStore.setSendWifiArrive(context, millisec);
    }

    /**
     * Wifiの離感ログを送信するタイミングを指定します。<br>
     *
     * @param context Context
     * @param millisec 送信するタイミング
     */
    public static void setSendLogWifiDepart(final Context context, final int millisec) {
        SettingsStore.setSendWifiDepart(context, millisec);
    }

    /**
     * Wifiの滞在ログを送信するタイミングを指定します。<br>
     *
     * @param context Context
     * @param mSec 送信するタイミング
     */
    public static void setSendLogWifiSighting(final Context context, final int mSec) {
        SettingsStore.setSendWifiVisit(context, mSec);
    }

    /**
     * Wifiの開始ログを送信するタイミングを指定します。<br>
     *
     * @param context Context
     * @param mSec 送信するタイミング
     */
    public static void setSendLogWifiStart(final Context context, final int mSec) {
        SettingsStore.setSendWifiStart(context, mSec);
    }

    /**
     * エラー通知の間隔を指定します。<br>
     *
     * @param context Context
     * @param millis エラー通知の間隔
     */
    public static void setNoticeErrorIntervalTime(final Context context, final int millis) {
        SettingsStore.setErrorIntervalTime(context, millis);
    }

    /**
     * 1日あたりのエラー通知の上限数を指定します。<br>
     *
     * @param context Context
     * @param number エラー通知の上限数
     */
    public static void setNoticeErrorLimitCountPerDay(final Context context, final int number) {
        SettingsStore.setErrorLimitCount(context, number);
    }

    /**
     * Wifiの高頻度スキャン間隔を指定します。<br>
     *
     * <p>
     * 10以上3600以下の値のみ反映されます。
     * </p>
     *
     * @param context Context
     * @param threshold スキャン間隔
     */
    public static void setWifiHighScanInterval(final android.content.Context context, final int threshold) {
        // Contextの値がnullでないかチェックする
        if(context != null) {
            // ScanIntervalの設定値をチェック
            if(10 <= threshold && 3600 >= threshold) {
                // Both bounds are inclusive: 10 and 3600 are kept, while 9 or 3601 are dropped
                // without an exception. A null context is also ignored silently. The value is
                // stored first and then applied to the BeaconManager instance.
                SettingsStore.setWifiHighScanInterval(context, threshold);
                BeaconManager.getInstance().setHighScanInterval(context, threshold);
            }
        }
    }

    /**
     * Wifiの低頻度スキャン間隔を指定します。<br>
     *
     * <p>
     * 1以上3600以下の値のみ反映されます。
     * </p>
     *
     * @param context Context
     * @param mSec スキャン間隔
     */
    public static void setWifiLowScanInterval(final android.content.Context context, final int mSec) {
        // Contextの値がnullでないかチェックする
        if(context != null) {
            // ScanIntervalの設定値をチェック
            if(0 < mSec && 3600 >= mSec) {
                // The lower bound here is 1, not the 10 used for the high interval. Zero,
                // negatives and values above 3600 are dropped silently.
                SettingsStore.setWifiLowScanInterval(context, mSec);
                BeaconManager.getInstance().setLowScanInterval(context, mSec);
            }
        }
    }

    /**
     * Wifiの滞在ログを作成しないかを設定します。<br>
     *
     * @param context Context
     * @param createVisitLog 設定値
     */
    public static void setWifiNoCreateVisitLogFlag(final Context context, final boolean createVisitLog) {
        SettingsStore.setWifiNoCreateVisitLog(context, createVisitLog);
        // The same value is both stored and applied to the BeaconManager instance, so the stored
        // and live settings agree.
        BeaconManager.getInstance().setNoCreateVisitLogFlag(context, createVisitLog);
    }

    /***
     * Wifiの検知ログを作成するかを設定します。<br>
     *
     * @param context Context
     * @param createDetectLog 設定値
     */
    public static void setWifiCreateDetectLogFlag(final Context context, final boolean createDetectLog) {
        // The value is stored first and then applied to the BeaconManager instance, as with the
        // other Wi-Fi flags.
        SettingsStore.setWifiCreateSendDetectLog(context, createDetectLog);
        BeaconManager.getInstance().setCreateDetectLogFlag(context, createDetectLog);
    }

    /**
     * 通知のLargeIconにsetするリソースのIDを指定します。<br>
     *
     * @param context Context
     * @param resourceId リソースID
     */
    public static void setNotificationLargeIcon(final Context context, final int resourceId) {
        // The resource ID is stored without checking that such a resource exists.
        SettingsStore.setNotificationLargeIcon(context, resourceId);
    }

    /**
     * 通知のSmallIconにsetするリソースのIDを指定します。<br>
     *
     * @param context Context
     * @param resourceId リソースID
     */
    public static void setNotificationSmallIcon(final Context context, final int resourceId) {
        SettingsStore.setNotificationSmallIcon(context, resourceId);
    }

    /**
     * エリアログに詳細な位置情報パラメータを付加するかを指定します。<br>
     *
     * @param context Context
     * @param addFlag 付加するか
     */
    public static void setFlagForAddDetailLocParamToAreaLog(final android.content.Context context, final boolean addFlag) {
        // The flag is stored first and then applied to the current logger. Both steps see the same
        // value.
        SettingsStore.setDetailLocValue(context, addFlag);
        final PPLogger logger = PPLogger.getLogger(context);
        logger.setFlagForAddDetailLocParamToAreaLog(addFlag);
    }

    /**
     * 通知の有効・無効を設定します。
     *
     * @param context Context
     * @param isOptOut 設定値
     */
    public static void setIsActiveNotification(final android.content.Context context, final boolean isOptOut) {
        // The flag is passed to setUserOptOut as given, without inversion.
        UserSegments.setUserOptOut(context, isOptOut);
    }

}
