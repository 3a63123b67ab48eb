/*
 * Persists settings as primitive values in one private SharedPreferences file, "pp_settings_data",
 * through pairs of static getters and setters with no instance state. Each stored key is the
 * name() of a constant from one of the private key enums, so a getter and its setter meet on the
 * same string. Most setters drop a null context or an out-of-range value without error and keep
 * the earlier value; writes go through commit(), which blocks until the file is written. Getters
 * fall back to a fixed default when the context is null or the key is absent. Two methods do more:
 * the decision-time getter can write a corrected value back, and the custom ID setter passes
 * changes to PPLogger.
 */
package jp.evvetro.android.obfuscated.settings;

import android.content.Context;

import jp.evvetro.android.logger.PPLogger;

/**
 * 設定値格納クラス
 * <p>アプリ内で設定している設定値を保存します</p>
 *
 */
public final class SettingsStore
{
// SPキー名
    /**
     * 送信用設定値のキー.
     */
    private enum SendKey
    {
        /** 訪問までの期間. */
        PP_CREATE_VISIT,
        /** 送信用:ビーコンスキャン開始. */
        PP_SEND_BEACONSTART,
        /** 送信用:ビーコン到着. */
        PP_SEND_ARRIVE,
        /** 送信用:訪問. */
        PP_SEND_VISIT,
        /** 送信用:ビーコン出発. */
        PP_SEND_DEPART,
        /** 送信用:インプレッション. */
        PP_SEND_IMP,
        /** 送信用:クリック. */
        PP_SEND_CLICK,
        /** 送信用:ジオエリアスキャン開始. */
        PP_SEND_GEOAREASTART,
        /** 送信用:Geofence進入. */
        PP_SEND_GEO_AT,
        /** 送信用:Geofence退出. */
        PP_SEND_GEO_LEFT,
        /** Wi-Fi訪問までの期間. */
        PP_CREATE_WIFI_VISIT,
        /** 送信用:Wi-Fiスキャン開始. */
        PP_SEND_WIFISTART,
        /** 送信用:AP到着. */
        PP_SEND_WIFI_ARRIVE,
        /** 送信用:Wi-Fi訪問. */
        PP_SEND_WIFI_VISIT,
        /** 送信用:AP出発. */
        PP_SEND_WIFI_DEPART,
        /** 送信用:エラー. */
        PP_SEND_ERROR,
    }

    /**
     * エラー送信用設定値のキー.
     */
    private enum ErrorKey
    {
        /** エラー送信制限数カウント. */
        PP_ERROR_LIMIT_COUNT,
        /** エラー発生制限時間. */
        PP_ERROR_INTERVAL_TIME,
    }

    /**
     * 基本設定値のキー.
     */
    private enum GeneralKey
    {
        /** 通知表示有無. */
        PP_ACTIVE_NOTIFICATION,
        /** 通知Small Icon. */
        PP_NOTIFICATION_SMALL_ICON,
        /** 通知Large Icon. */
        PP_NOTIFICATION_LARGE_ICON,
        /** カスタムID. */
        PP_CUSTOM_ID,
        /** アプリ値. */
        PP_APP_VALUE,
        /** 取得する位置情報の詳細度 */
        PP_DETAIL_LOC_VALUE,
    }

    /**
     * スキャンに関連する設定値のキー.
     */
    private enum ScanKey
    {
        /** arriveRssi. */
        PP_ARRIVE_RSSI,
        /** departRssi. */
        PP_DEPART_RSSI,
        /** executionTime. */
        PP_EXECUTION_TIME,
        /** intervalTime. */
        PP_INTERVAL_TIME,
        /** decisionTime. */
        PP_DECISION_TIME,
    }

    /**
     * Wi-Fiに関連する設定値のキー.
     */
    private enum WifiKey
    {
        /** 低頻度APスキャン間隔. */
        PP_WIFI_LOW_SCAN_INTERVAL,
        /** 高頻度APスキャン間隔. */
        PP_WIFI_HIGH_SCAN_INTERVAL,
        /** 訪問ログを作成しない（デバック用）. */
        PP_WIFI_NO_CREATE_VISIT_LOG,
        /** 訪問ログ送信時にデバックログ情報を付与する（デバック用）. */
        PP_WIFI_CREATE_SEND_DETECT_LOG,
    }

// 送信用設定値
    /**
     * 送信用設定値のキー
     * <p>createVisit</p>
     */
    public static int getCreateVisit(
            final Context context)
    {
        // A null context gets the same default of 10 as a missing key, so a caller cannot tell the
        // two cases apart from the result.
        if (context == null)
        {
            // 初期値は10
            return 10;
        }

        // The stored key is the enum constant's name(), here "PP_CREATE_VISIT". Renaming the
        // constant changes the key, and any values saved under the old name are no longer found.
        return context.getSharedPreferences("pp_settings_data",Context.MODE_PRIVATE).getInt(
                SendKey.PP_CREATE_VISIT.name(), 10);
    }

    /**
     * 送信用設定値のキー
     * <p>createVisit</p>
     * @param createVisit createVisit
     */
    public static void setCreateVisit(
            final Context context,
            final int createVisit)
    {
        // Only values from 0 to 86400 inclusive are written. For example, 3600 is stored, while -1
        // or 86401 is dropped and the earlier value stays. These are the same bounds saveInt
        // applies, checked inline here.
        if (context != null && createVisit >= 0 )
        {
            // PP_24H_BY_SECOND is 86400, the number of seconds in a day, so this setting cannot
            // exceed one day.
            if (PP_24H_BY_SECOND >= createVisit)
            {
                // commit() writes synchronously on the calling thread, so a later getter call sees
                // the new value as soon as this returns.
                context.getSharedPreferences("pp_settings_data",Context.MODE_PRIVATE).edit().putInt(
                        SendKey.PP_CREATE_VISIT.name(), createVisit).commit();
            }
        }
    }

    /**
     * Wi-Fi送信用設定値のキー
     * <p>createWifiVisit</p>
     */
    public static int getCreateWifiVisit(
            final Context context)
    {
        // Same default of 10 as the beacon visit setting. The value is read from its own key, so
        // the Wi-Fi and beacon settings change independently.
        if (context == null)
        {
            // 初期値は10
            return 10;
        }

        return context.getSharedPreferences("pp_settings_data", Context.MODE_PRIVATE).getInt(
                SendKey.PP_CREATE_WIFI_VISIT.name(), 10);
    }

    /**
     * Wi-Fi送信用設定値のキー
     * <p>createWifiVisit</p>
     * @param createWifiVisit createWifiVisit
     */
    public static void setCreateWifiVisit(
            final Context context,
            final int createWifiVisit)
    {
        // Same 0 to 86400 bound as setCreateVisit. A rejected value leaves the previously stored
        // one untouched.
        if (context != null && createWifiVisit >= 0 )
        {
            if (PP_24H_BY_SECOND >= createWifiVisit)
            {
                context.getSharedPreferences("pp_settings_data",Context.MODE_PRIVATE).edit().putInt(
                        SendKey.PP_CREATE_WIFI_VISIT.name(), createWifiVisit).commit();
            }
        }
    }

// 訪問、ログなど

    /**
     * 送信用設定値を保存する
     * <p>0以上、24時間の秒数以下の値のみ保存する</p>
     * @param context コンテキスト
     * @param key キー
     * @param value 値
     */
    private static void saveInt(
            final Context context,
            final String key,
            final int value)
    {
        // Shared validator for most of the send setters below. The context must be non-null and
        // the value must lie in 0 to 86400; for example, 600 is written, while 90000 is ignored.
        // setSendError uses a wider bound with its own inline check instead.
        if (context != null && value >= 0 && PP_24H_BY_SECOND >= value)
        {
            context.getSharedPreferences("pp_settings_data",Context.MODE_PRIVATE).edit().putInt(
                    key, value).commit();
        }
    }

    /**
     * 送信用設定値のキー
     * <p>sendBeaconStart</p>
     */
    public static int getSendBeaconStart(
            final Context context)
    {
        // Unlike the create-visit getters, send intervals default to a full day (86400) for a null
        // context and for a missing key.
        if (context == null)
        {
            return PP_24H_BY_SECOND;
        }

        return context.getSharedPreferences("pp_settings_data",Context.MODE_PRIVATE).getInt(
                SendKey.PP_SEND_BEACONSTART.name(), PP_24H_BY_SECOND);
    }

    /**
     * 送信用設定値のキー
     * <p>sendBeaconStart</p>
     */
    public static void setSendBeaconStart(
            final Context context,
            final int sendBeaconStart)
    {
        // Delegating to saveInt applies the 0 to 86400 bound and the null-context guard without
        // repeating them here.
        saveInt(context, SendKey.PP_SEND_BEACONSTART.name(), sendBeaconStart);
    }

    /**
     * 送信用設定値のキー
     * <p>sendArrive</p>
     */
    public static int getSendArrive(
            final Context context)
    {
        // Same full-day default as the other event send settings; each event type has its own key.
        if (context == null)
        {
            return PP_24H_BY_SECOND;
        }

        return context.getSharedPreferences("pp_settings_data",Context.MODE_PRIVATE).getInt(
                SendKey.PP_SEND_ARRIVE.name(), PP_24H_BY_SECOND);
    }

    /**
     * 送信用設定値のキー
     * <p>sendArrive</p>
     */
    public static void setSendArrive(
            final Context context,
            final int sendArrive)
    {
        // Rejected values, such as negatives, leave the stored arrive setting as it was.
        saveInt(context, SendKey.PP_SEND_ARRIVE.name(), sendArrive);
    }

    /**
     * 送信用設定値のキー
     * <p>sendVisit</p>
     */
    public static int getSendVisit(
            final Context context)
    {
        // A null context or a missing key gives 86400.
        if (context == null)
        {
            return PP_24H_BY_SECOND;
        }

        return context.getSharedPreferences("pp_settings_data",Context.MODE_PRIVATE).getInt(
                SendKey.PP_SEND_VISIT.name(), PP_24H_BY_SECOND);
    }

    /**
     * 送信用設定値のキー
     * <p>sendVisit</p>
     */
    public static void setSendVisit(
            final Context context,
            final int sendVisit)
    {
        // Bounded by saveInt to 0 to 86400.
        saveInt(context, SendKey.PP_SEND_VISIT.name(), sendVisit);
    }

    /**
     * 送信用設定値のキー
     * <p>sendDepart</p>
     */
    public static int getSendDepart(
            final Context context)
    {
        // Falls back to 86400 like the other beacon send settings.
        if (context == null)
        {
            return PP_24H_BY_SECOND;
        }

        return context.getSharedPreferences("pp_settings_data",Context.MODE_PRIVATE).getInt(
                SendKey.PP_SEND_DEPART.name(), PP_24H_BY_SECOND);
    }

    /**
     * 送信用設定値のキー
     * <p>sendDepart</p>
     */
    public static void setSendDepart(
            final Context context,
            final int sendDepart)
    {
        // Bounded by saveInt to 0 to 86400.
        saveInt(context, SendKey.PP_SEND_DEPART.name(), sendDepart);
    }

    /**
     * 送信用設定値のキー
     * <p>sendImp</p>
     */
    public static int getSendImp(
            final Context context)
    {
        // Impression and click settings default to 0, unlike the other send getters, which default
        // to 86400.
        if (context == null)
        {
            return 0;
        }

        return context.getSharedPreferences("pp_settings_data",Context.MODE_PRIVATE).getInt(
                SendKey.PP_SEND_IMP.name(), 0);
    }

    /**
     * 送信用設定値のキー
     * <p>sendImp</p>
     */
    public static void setSendImp(
            final Context context,
            final int sendImp)
    {
        // The bound is still 0 to 86400 through saveInt, even though the default of 0 differs from
        // most send settings.
        saveInt(context, SendKey.PP_SEND_IMP.name(), sendImp);
    }

    /**
     * 送信用設定値のキー
     * <p>sendClick</p>
     */
    public static int getSendClick(
            final Context context)
    {
        // Defaults to 0, matching the impression setting.
        if (context == null)
        {
            return 0;
        }

        return context.getSharedPreferences("pp_settings_data",Context.MODE_PRIVATE).getInt(
                SendKey.PP_SEND_CLICK.name(), 0);
    }

    /**
     * 送信用設定値のキー
     * <p>sendClick</p>
     */
    public static void setSendClick(
            final Context context,
            final int sendClick)
    {
        // Bounded by saveInt; 0 is accepted and equals the default.
        saveInt(context, SendKey.PP_SEND_CLICK.name(), sendClick);
    }

    /**
     * 送信用設定値のキー
     * <p>sendGeoAreaStart</p>
     */
    public static int getSendGeoAreaStart(
            final Context context)
    {
        // Geo-area send settings share the full-day default with the beacon ones.
        if (context == null)
        {
            return PP_24H_BY_SECOND;
        }

        return context.getSharedPreferences("pp_settings_data",Context.MODE_PRIVATE).getInt(
                SendKey.PP_SEND_GEOAREASTART.name(), PP_24H_BY_SECOND);
    }

    /**
     * 送信用設定値のキー
     * <p>sendGeoAreaStart</p>
     */
    public static void setSendGeoAreaStart(
            final Context context,
            final int sendGeoAreaStart)
    {
        // Bounded by saveInt to 0 to 86400.
        saveInt(context, SendKey.PP_SEND_GEOAREASTART.name(), sendGeoAreaStart);
    }

    /**
     * 送信用設定値のキー
     * <p>sendGeoAt</p>
     */
    public static int getSendGeoAt(
            final Context context)
    {
        // A null context or a missing key gives 86400.
        if (context == null)
        {
            return PP_24H_BY_SECOND;
        }

        return context.getSharedPreferences("pp_settings_data",Context.MODE_PRIVATE).getInt(
                SendKey.PP_SEND_GEO_AT.name(), PP_24H_BY_SECOND);
    }

    /**
     * 送信用設定値のキー
     * <p>sendGeoAt</p>
     */
    public static void setSendGeoAt(
            final Context context,
            final int sendGeoAt)
    {
        // Bounded by saveInt to 0 to 86400.
        saveInt(context, SendKey.PP_SEND_GEO_AT.name(), sendGeoAt);
    }

    /**
     * 送信用設定値のキー
     * <p>sendGeoLeft</p>
     */
    public static int getSendGeoLeft(
            final Context context)
    {
        // Same full-day default as the geofence-entry setting.
        if (context == null)
        {
            return PP_24H_BY_SECOND;
        }

        return context.getSharedPreferences("pp_settings_data",Context.MODE_PRIVATE).getInt(
                SendKey.PP_SEND_GEO_LEFT.name(), PP_24H_BY_SECOND);
    }

    /**
     * 送信用設定値のキー
     * <p>sendGeoLeft</p>
     */
    public static void setSendGeoLeft(
            final Context context,
            final int sendGeoLeft)
    {
        // Bounded by saveInt to 0 to 86400.
        saveInt(context, SendKey.PP_SEND_GEO_LEFT.name(), sendGeoLeft);
    }

    /**
     * 送信用設定値のキー
     * <p>sendWifistart</p>
     */
    public static int getSendWifiStart(
            final Context context)
    {
        // Reads key PP_SEND_WIFISTART, the same key the matching setter writes.
        if (context == null)
        {
            return PP_24H_BY_SECOND;
        }

        return context.getSharedPreferences("pp_settings_data",Context.MODE_PRIVATE).getInt(
                SendKey.PP_SEND_WIFISTART.name(), PP_24H_BY_SECOND);
    }

    /**
     * 送信用設定値のキー
     * <p>sendWifiStart</p>
     */
    public static void setSendWifiStart(
            final Context context,
            final int sendWifiStart)
    {
        // Bounded by saveInt to 0 to 86400.
        saveInt(context, SendKey.PP_SEND_WIFISTART.name(), sendWifiStart);
    }

    /**
     * 送信用設定値のキー
     * <p>sendWifiArrive</p>
     */
    public static int getSendWifiArrive(
            final Context context)
    {
        // Wi-Fi send settings mirror the beacon ones, each with a full-day default.
        if (context == null)
        {
            return PP_24H_BY_SECOND;
        }

        return context.getSharedPreferences("pp_settings_data",Context.MODE_PRIVATE).getInt(
                SendKey.PP_SEND_WIFI_ARRIVE.name(), PP_24H_BY_SECOND);
    }

    /**
     * 送信用設定値のキー
     * <p>sendWifiArrive</p>
     */
    public static void setSendWifiArrive(
            final Context context,
            final int sendWifiArrive)
    {
        // Bounded by saveInt to 0 to 86400.
        saveInt(context, SendKey.PP_SEND_WIFI_ARRIVE.name(), sendWifiArrive);
    }

    /**
     * 送信用設定値のキー
     * <p>sendWifiVisit</p>
     */
    public static int getSendWifiVisit(
            final Context context)
    {
        // A null context or a missing key gives 86400.
        if (context == null)
        {
            return PP_24H_BY_SECOND;
        }

        return context.getSharedPreferences("pp_settings_data",Context.MODE_PRIVATE).getInt(
                SendKey.PP_SEND_WIFI_VISIT.name(), PP_24H_BY_SECOND);
    }

    /**
     * 送信用設定値のキー
     * <p>sendWifiVisit</p>
     */
    public static void setSendWifiVisit(
            final Context context,
            final int sendWifiVisit)
    {
        // Bounded by saveInt to 0 to 86400.
        saveInt(context, SendKey.PP_SEND_WIFI_VISIT.name(), sendWifiVisit);
    }

    /**
     * 送信用設定値のキー
     * <p>sendWifiDepart</p>
     */
    public static int getSendWifiDepart(
            final Context context)
    {
        // A null context or a missing key gives 86400.
        if (context == null)
        {
            return PP_24H_BY_SECOND;
        }

        return context.getSharedPreferences("pp_settings_data",Context.MODE_PRIVATE).getInt(
                SendKey.PP_SEND_WIFI_DEPART.name(), PP_24H_BY_SECOND);
    }

    /**
     * 送信用設定値のキー
     * <p>sendWifiDepart</p>
     */
    public static void setSendWifiDepart(
            final Context context,
            final int sendWifiDepart)
    {
        // Bounded by saveInt to 0 to 86400.
        saveInt(context, SendKey.PP_SEND_WIFI_DEPART.name(), sendWifiDepart);
    }

    /**
     * 送信用設定値のキー
     * <p>sendError</p>
     */
    public static int getSendError(
            final Context context)
    {
        // The default is one day, but the setter accepts up to 30 days, so a stored value returned
        // here can be larger than 86400.
        if (context == null)
        {
            return PP_24H_BY_SECOND;
        }

        return context.getSharedPreferences("pp_settings_data",Context.MODE_PRIVATE).getInt(
                SendKey.PP_SEND_ERROR.name(), PP_24H_BY_SECOND);
    }

    /**
     * 送信用設定値のキー
     * <p>sendError</p>
     */
    public static void setSendError(
            final Context context,
            final int sendError)
    {
        // Skips saveInt so that its 0 to 86400 bound does not apply. The upper limit here is
        // 2592000, thirty days in seconds. For example, 604800 (seven days) is stored here,
        // although saveInt would reject it.
        if (context != null && sendError >= 0)
        {
            if (PP_ERROR_EXPIRE_INTERVAL_BY_SECOND >= sendError)
            {
                context.getSharedPreferences("pp_settings_data",Context.MODE_PRIVATE).edit().putInt(
                        SendKey.PP_SEND_ERROR.name(), sendError).commit();
            }
        }
    }

// エラー関連

    /**
     * エラーアップロード制限回数カウント
     * <p>設定値：PP_ERROR_LIMIT_COUNT</p>
     * @param context コンテキスト
     */
    public static void setErrorLimitCount(
            final Context context,
            final int errorLimitCount)
    {
        // Only the lower bound is checked, so any non-negative int is written, including very
        // large counts.
        if (context != null && errorLimitCount >= 0)
        {
            context.getSharedPreferences("pp_settings_data",Context.MODE_PRIVATE).edit().putInt(
                    ErrorKey.PP_ERROR_LIMIT_COUNT.name(), errorLimitCount).commit();
        }
    }

    /**
     * エラーアップロード制限時間
     * <p>設定値：PP_ERROR_INTERVAL_TIME</p>
     * @param context コンテキスト
     */
    public static void setErrorIntervalTime(
            final Context context,
            final int errorInterval)
    {
        // Bounded to 0 to 86400 like the send intervals; negative or longer values are dropped.
        if (context != null && errorInterval >= 0)
        {
            if (PP_24H_BY_SECOND >= errorInterval)
            {
                context.getSharedPreferences("pp_settings_data",Context.MODE_PRIVATE).edit().putInt(
                        ErrorKey.PP_ERROR_INTERVAL_TIME.name(), errorInterval).commit();
            }
        }
    }

//  基本設定値

    /**
     * 通知の表示有無を設定する
     * <p>設定値：PP_ACTIVE_NOTIFICATION</p>
     * @param context コンテキスト
     */
    public static void setActiveNotification(
            final Context context,
            final boolean active)
    {
        // A null context returns without writing, and the stored flag keeps its earlier value.
        if (context == null) {
            return;
        }
        context.getSharedPreferences("pp_settings_data",Context.MODE_PRIVATE).edit().putBoolean(
                GeneralKey.PP_ACTIVE_NOTIFICATION.name(), active).commit();
    }

    /**
     * 通知の表示有無を設定値を返す
     * <p>設定値：PP_ACTIVE_NOTIFICATION</p>
     * @param context コンテキスト
     * @return boolean
     */
    public static boolean isActiveNotification(
            final Context context)
    {
        if (context == null)
        {
            // Notifications default to shown: both a null context and an unset key give true.
            return true;
        }

        return context.getSharedPreferences("pp_settings_data",Context.MODE_PRIVATE).getBoolean(
                GeneralKey.PP_ACTIVE_NOTIFICATION.name(), true);
    }

    /**
     * 設定値詳細位置情報の詳細を設定する
     * <p>設定値：PP_DETAIL_LOC_VALUE</p>
     * @param context コンテキスト
     */
    public static void setDetailLocValue(
            final Context context,
            final boolean isDetailLocValue)
    {
        // A null context returns without writing.
        if (context == null) {
            return;
        }
        // Stored as a boolean, and read back by isDetailLocValue, which defaults to true when the
        // key is unset.
        context.getSharedPreferences("pp_settings_data", Context.MODE_PRIVATE).edit().putBoolean(
                GeneralKey.PP_DETAIL_LOC_VALUE.name(), isDetailLocValue).commit();
    }

    /**
     * 詳細位置情報の詳細を取得する
     * <p>設定値：PP_DETAIL_LOC_VALUE</p>
     * @param context コンテキスト
     * @return boolean
     */
    public static boolean isDetailLocValue(
            final Context context)
    {
// デフォルトはTRUE
        return context.getSharedPreferences("pp_settings_data",
            Context.MODE_PRIVATE).getBoolean(GeneralKey.PP_DETAIL_LOC_VALUE.name(), true);
    }

    /**
     * 通知のSmall Icon値を設定する
     * <p>設定値：PP_NOTIFICATION_SMALL_ICON</p>
     * @param context コンテキスト
     * @param id アイコンID
     */
    public static void setNotificationSmallIcon(
            final Context context,
            final int id)
    {
        // A null context returns without writing. Any int is accepted as the icon id without
        // checking.
        if (context == null) {
            return;
        }
        context.getSharedPreferences("pp_settings_data",Context.MODE_PRIVATE).edit().putInt(
                GeneralKey.PP_NOTIFICATION_SMALL_ICON.name(), id).commit();
    }

    /**
     * 通知のSmall Icon値を設定値を返す
     * <p>設定値：PP_NOTIFICATION_SMALL_ICON</p>
     * @param context コンテキスト
     * @return アイコンID
     */
    public static int getNotificationSmallIcon(
            final Context context)
    {
        // Context must be non-null here. Without a stored icon id the app's icon is used, or a
        // system one when the app has none.
        return context.getSharedPreferences("pp_settings_data",Context.MODE_PRIVATE).getInt(
                GeneralKey.PP_NOTIFICATION_SMALL_ICON.name(), context.getApplicationInfo().icon != 0 ? context.getApplicationInfo().icon : android.R.drawable.stat_notify_chat);
    }

    /**
     * 通知のLarge Icon値を設定する
     * <p>設定値：PP_NOTIFICATION_LARGE_ICON</p>
     * @param context コンテキスト
     * @param id アイコンID
     */
    public static void setNotificationLargeIcon(
            final Context context,
            final int id)
    {
        // A null context returns without writing. Any int, including 0, is stored.
        if (context == null) {
            return;
        }
        context.getSharedPreferences("pp_settings_data",Context.MODE_PRIVATE).edit().putInt(
                GeneralKey.PP_NOTIFICATION_LARGE_ICON.name(), id).commit();
    }

    /**
     * 通知のLarge Icon値を設定値を返す
     * <p>設定値：PP_NOTIFICATION_LARGE_ICON</p>
     * @param context コンテキスト
     * @return アイコンID
     */
    public static int getNotificationLargeIcon(
            final Context context)
    {
        // Returns 0 when nothing is stored. Because the setter also accepts 0, a result of 0 does
        // not show whether an id was ever set. The context must be non-null.
        return context.getSharedPreferences("pp_settings_data",Context.MODE_PRIVATE).getInt(
                GeneralKey.PP_NOTIFICATION_LARGE_ICON.name(), 0);
    }

    /**
     * カスタムIDを設定する
     * <p>設定値：PP_CUSTOM_ID</p>
     * @param context コンテキスト
     * @param customId customId
     */
    public static void setCustomId(
            final Context context,
            final String customId)
    {
        // The current value is read first, so setting the same ID again skips both the file write
        // and the logger update. The context must be non-null.
        final String oldId = getCustomId(context);

        // There are three outcomes. A null that replaces a stored ID removes the key. A non-null
        // value that differs from the stored one, including replacing nothing, is written. An
        // equal string, or null when nothing is stored, does nothing. For example, "abc" followed
        // by "abc" writes only once.
        if (customId == null && oldId != null)
        {
// 前回と異なりnull、remove
            context.getSharedPreferences("pp_settings_data",Context.MODE_PRIVATE).edit().remove(
                    GeneralKey.PP_CUSTOM_ID.name()).commit();
            // The logger's "exid" user data is set to null so that it tracks the removal of the
            // stored ID.
            PPLogger.getLogger(context).setUserData("exid", null);
        }
        else if (customId != null && customId.equals(oldId) != true)
        {
// 前回と異なる値、update
            context.getSharedPreferences("pp_settings_data",Context.MODE_PRIVATE).edit().putString(
                    GeneralKey.PP_CUSTOM_ID.name(), customId).commit();
            // The logger gets the same new value under "exid", which keeps it in step with the
            // stored ID.
            PPLogger.getLogger(context).setUserData("exid", customId);
        }
    }

    /**
     * カスタムIDを取得する
     * <p>設定値：PP_CUSTOM_ID</p>
     * @return String
     */
    public static String getCustomId(final Context context)
    {
        // Returns null when no custom ID has been stored, which setCustomId compares against.
        return context.getSharedPreferences("pp_settings_data",Context.MODE_PRIVATE).getString(
                GeneralKey.PP_CUSTOM_ID.name(), null);
    }

    /**
     * アプリ値を設定する
     * <p>設定値：PP_APP_VALUE</p>
     */
    public static void setAppValue(final Context context, final String appValue)
    {
        // Writes whatever string is passed, with no null-context guard and no comparison against
        // the earlier value.
        context.getSharedPreferences("pp_settings_data",Context.MODE_PRIVATE).edit().putString(
                GeneralKey.PP_APP_VALUE.name(), appValue).commit();
    }

    /**
     * アプリ値を取得する
     * <p>設定値：PP_APP_VALUE</p>
     * @return String
     */
    public static String getAppValue(final Context context)
    {
        // Returns null when no app value has been stored.
        return context.getSharedPreferences("pp_settings_data", Context.MODE_PRIVATE).getString(
                GeneralKey.PP_APP_VALUE.name(), null);
    }

// スキャンに関係する値

    /**
     * スキャン - AP到着判定rssi.
     *
     * <p>PP_ARRIVE_RSSI</p>
     *
     * @param context Context
     * @return 初期値1または保存されている値
     */
    public static int getArriveRssi(final Context context)
    {
        // The default of 1 lies outside the -100 to 0 range the setter accepts, so a result of 1
        // shows that no value was saved or the context was null.
        if (context == null)
        {
            return 1;
        }

        return context.getSharedPreferences("pp_settings_data",
                Context.MODE_PRIVATE).getInt(
                ScanKey.PP_ARRIVE_RSSI.name(), 1);
    }

    /**
     * スキャン - AP到着判定rssi.
     *
     * <p>PP_ARRIVE_RSSI</p>
     *
     * @param context Context
     * @param arriveRssi rssi
     */
    public static void setArriveRssi(final Context context, final int arriveRssi)
    {

        // Only values from -100 to 0 inclusive are stored. For example, -70 is kept, while -101 or
        // 5 is ignored.
        if (context != null && DEF_MIN_RSSI <= arriveRssi && arriveRssi <= DEF_MAX_RSSI)
        {
            context.getSharedPreferences("pp_settings_data",
                    Context.MODE_PRIVATE).edit().putInt(ScanKey.PP_ARRIVE_RSSI.name(),
                    arriveRssi).commit();
        }

    }

    /**
     * スキャン - AP出発判定rssi.
     *
     * <p>PP_DEPART_RSSI</p>
     *
     * @param context Context
     * @return 初期値1または保存されている値
     */
    public static int getDepartRssi(final Context context)
    {
        // Same default of 1 as the arrive value, also outside the range the setter accepts.
        if (context == null)
        {
            return 1;
        }

        return context.getSharedPreferences("pp_settings_data",
                Context.MODE_PRIVATE).getInt(
                ScanKey.PP_DEPART_RSSI.name(), 1);
    }

    /**
     * スキャン - AP出発判定rssi.
     *
     * <p>PP_DEPART_RSSI</p>
     *
     * @param context Context
     * @param departRssi rssi
     */
    public static void setDepartRssi(final Context context, final int departRssi)
    {

        // Same -100 to 0 bound as the arrive threshold; the two values are checked independently.
        if (context != null && DEF_MIN_RSSI <= departRssi && departRssi <= DEF_MAX_RSSI)
        {
            context.getSharedPreferences("pp_settings_data",
                    Context.MODE_PRIVATE).edit().putInt(ScanKey.PP_DEPART_RSSI.name(),
                    departRssi).commit();
        }
    }

    /**
     * バックグラウンドスキャン
     * 実行時間(秒).
     *
     * <p>PP_EXECUTION_TIME</p>
     *
     * @param context Context
     * @return 実行時間(秒)または保存されている値
     */
    public static int getExecutionTime(final Context context)
    {
        if (context == null)
        {
            // The default execution time is 5 seconds.
            return 5;
        }

        return context.getSharedPreferences("pp_settings_data",
                Context.MODE_PRIVATE).getInt(
                ScanKey.PP_EXECUTION_TIME.name(), 5);
    }

    /**
     * バックグラウンドスキャン
     * 実行時間(秒).
     *
     * <p>PP_EXECUTION_TIME</p>
     *
     * @param context Context
     * @param executionTime 実行時間(秒)
     */
    public static void setExecutionTime(final Context context, final int executionTime)
    {
        // Requires a value strictly above zero, unlike the interval setter, which accepts 0. The
        // accepted range is 1 to 600.
        if (context != null && executionTime > 0)
        {
            // MAX_EXE_TIME is 600, so the execution time is at most ten minutes; for example, 900
            // is dropped.
            if (MAX_EXE_TIME >= executionTime)
            {
                context.getSharedPreferences("pp_settings_data",
                        Context.MODE_PRIVATE).edit().putInt(ScanKey.PP_EXECUTION_TIME.name(),
                        executionTime).commit();
            }
        }
    }

    /**
     * バックグラウンドスキャン
     * インターバル時間(秒).
     *
     * <p>PP_INTERVAL_TIME</p>
     *
     * @param context Context
     * @return インターバル時間(秒)または保存されている値
     */
    public static int getIntervalTime(final Context context)
    {
        if (context == null)
        {
            return 5;
        }

        // The default interval is 5 seconds, the same as the execution time.
        return context.getSharedPreferences("pp_settings_data",
                Context.MODE_PRIVATE).getInt(
                ScanKey.PP_INTERVAL_TIME.name(), 5);
    }

    /**
     * バックグラウンドスキャン
     * インターバル時間(秒).
     *
     * <p>PP_INTERVAL_TIME</p>
     *
     * @param context Context
     */
    public static void setIntervalTime(final Context context, final int intervalTime)
    {
        // Zero is accepted here, so the range is 0 to 86400.
        if (context != null && intervalTime >= 0)
        {
            if (PP_24H_BY_SECOND >= intervalTime)
            {
                context.getSharedPreferences("pp_settings_data",
                        Context.MODE_PRIVATE).edit().putInt(ScanKey.PP_INTERVAL_TIME.name(),
                        intervalTime).commit();
            }
        }
    }

    /**
     * バックグラウンドスキャン.
     * 引っかかり判定時間（最低1分、秒）.
     *
     * <p>PP_DECISION_TIME</p>
     *
     * @param context Context
     * @return 引っかかり判定時間またはデフォルト
     */
    public static int getDecisionTime(final Context context)
    {
        if (context == null)
        {
            // DEF_DECITION is 60 seconds, which is both the default and the lowest value the
            // setter accepts.
            return DEF_DECITION;
        }

        // An unset key yields 60, which passes the check below without any write.
        int time = context.getSharedPreferences("pp_settings_data",
                Context.MODE_PRIVATE).getInt(
                ScanKey.PP_DECISION_TIME.name(), DEF_DECITION);

        // The minimum is also enforced on read. If the stored value is below 60, for example 30
        // written to the same file by other code, 60 is returned. Values above 1800 are returned
        // as they are, because only the lower bound is checked here.
        if (DEF_DECITION > time)
        {

            // Writes 60 back through the setter, which accepts it because 60 lies within 60 to
            // 1800. Later reads then find 60 on disk without taking this branch again.
            setDecisionTime(context, DEF_DECITION);

            return DEF_DECITION;
        }
        else
        {
            // Reached for any value from 60 upward.
            return time;
        }
    }

    /**
     * バックグラウンドスキャン.
     * 引っかかり判定時間（最低1分、秒）.
     *
     * <p>PP_DECISION_TIME</p>
     *
     * @param context Context
     * @param intervalTime 引っかかり判定時間
     */
    public static void setDecisionTime(final Context context, final int intervalTime)
    {
        // Accepts 60 to 1800 seconds, that is, one to thirty minutes inclusive. For example, 30 or
        // 3600 is ignored and the earlier value stays.
        if (context != null && DEF_DECITION <= intervalTime && intervalTime <= MAX_DECITION)
        {
            context.getSharedPreferences("pp_settings_data",
                    Context.MODE_PRIVATE).edit().putInt(ScanKey.PP_DECISION_TIME.name(),
                    intervalTime).commit();
        }
    }

// WIFI関連

    /**
     * 低頻度APスキャン間隔（単位:秒）を取得
     */
    public static int getWifiLowScanInterval(final Context context)
    {
        if (context == null)
        {
            // The low-frequency scan interval defaults to 600 seconds.
            return 600;
        }

        return context.getSharedPreferences("pp_settings_data",
            Context.MODE_PRIVATE).getInt(
            WifiKey.PP_WIFI_LOW_SCAN_INTERVAL.name(), 600);
    }

    /**
     * 低頻度APスキャン間隔（単位:秒）を設定
     */
    public static void setWifiLowScanInterval(
            final Context context,
            final int lowScanInterval)
    {
        // Writes any int with no range check and expects a non-null context, so 0 or a negative
        // interval is stored as given.
        context.getSharedPreferences("pp_settings_data",
                Context.MODE_PRIVATE).edit().putInt(WifiKey.PP_WIFI_LOW_SCAN_INTERVAL.name(),
                lowScanInterval).commit();
    }

    /**
     * 高頻度APスキャン間隔（単位:秒）を取得
     */
    public static int getWifiHighScanInterval(final Context context)
    {
        if (context == null)
        {
            // The high-frequency interval defaults to 60 seconds, one tenth of the low-frequency
            // default.
            return 60;
        }

        return context.getSharedPreferences("pp_settings_data",
            Context.MODE_PRIVATE).getInt(
            WifiKey.PP_WIFI_HIGH_SCAN_INTERVAL.name(), 60);
    }

    /**
     * 高頻度APスキャン間隔（単位:秒）を設定
     */
    public static void setWifiHighScanInterval(
            final Context context,
            final int hightScanInterval)
    {
        // Like the low-frequency setter, this writes any int without a range check and expects a
        // non-null context.
        context.getSharedPreferences("pp_settings_data",
                Context.MODE_PRIVATE).edit().putInt(WifiKey.PP_WIFI_HIGH_SCAN_INTERVAL.name(),
                hightScanInterval).commit();
    }
// デバック用

    /**
     * 訪問ログを作成しない
     */
    public static void setWifiNoCreateVisitLog(
            final Context context,
            final boolean noCreate)
    {
               // Debug flag written without a null-context guard; readers get false until it is
               // set.
               context.getSharedPreferences("pp_settings_data",
                Context.MODE_PRIVATE).edit().putBoolean(
                WifiKey.PP_WIFI_NO_CREATE_VISIT_LOG.name(), noCreate).commit();
    }

    /**
     * 訪問ログを作成しないを取得
     */
    public static boolean isWifiNoCreateVisitLog(final Context context)
    {

        if (context == null)
        {
            // Defaults to false, so visit logs are created unless the flag has been stored as
            // true.
            return false;
        }

        return context.getSharedPreferences("pp_settings_data",
            Context.MODE_PRIVATE).getBoolean(
            WifiKey.PP_WIFI_NO_CREATE_VISIT_LOG.name(), false);
    }

    /**
     * デバックログを付与するを取得
     */
    public static boolean isWifiCreateSendDetectLog(final Context context)
    {
        // Defaults to false when unset. The context must be non-null, because no null guard
        // precedes the read.
        return context.getSharedPreferences("pp_settings_data",
                Context.MODE_PRIVATE).getBoolean(
                WifiKey.PP_WIFI_CREATE_SEND_DETECT_LOG.name(), false);
    }

    /**
     * デバックログを付与する
     */
    public static void setWifiCreateSendDetectLog(
            final Context context,
            final boolean create)
    {
        // Stores the debug flag synchronously through commit(), and isWifiCreateSendDetectLog
        // reads it from the same key.
        context.getSharedPreferences("pp_settings_data",
                Context.MODE_PRIVATE).edit().putBoolean(
                WifiKey.PP_WIFI_CREATE_SEND_DETECT_LOG.name(), create).commit();
    }

    /**
     * 24時間の秒数
     */
    private static final int PP_24H_BY_SECOND = 86400;

    /**
     * エラー送信設定の上限（30日の秒数）
     */
    private static final int PP_ERROR_EXPIRE_INTERVAL_BY_SECOND = 2592000;

    /**
     * RSSIの下限
     */
    private static final int DEF_MIN_RSSI = -100;

    /**
     * RSSIの上限
     */
    private static final int DEF_MAX_RSSI = 0;

    /**
     * 引っかかり判定時間の下限・デフォルト(秒)
     */
    private static final int DEF_DECITION = 60;

    /**
     * 引っかかり判定時間の上限(秒)
     */
    private static final int MAX_DECITION = 1800;

    /**
     * 実行時間の上限(秒)
     */
    private static final int MAX_EXE_TIME = 600;
}
