package jp.evvetro.android.obfuscated.settings;

import android.content.Context;

/**
 * Times and location history of the send batches, kept in the preference file "pp_logs_data",
 * where EventDispatcher and the list fetchers read them back.
 */
public final class BatchPrefs {
    private static final String FILE = "pp_logs_data";

    private BatchPrefs() {
    }

    public static void put(Context context, String key, long value) {
        PrefsStore.putLong(context, FILE, key, value);
    }

    public static void putLong(Context context, String key, long value) {
        PrefsStore.putLong(context, FILE, key, value);
    }

    public static void saveVisitTime(Context context, String location, long time) {
        put(context, location, time);
    }

    public static void saveWifiVisitTime(Context context, String location, long time) {
        put(context, location, time);
    }

    public static long getLastSendTime(Context context, String requestType) {
        return PrefsStore.getLong(context, FILE, requestType);
    }

    public static void saveLastSendTime(Context context, String requestType, long time) {
        put(context, requestType, time);
    }

    public static long getBatchTime(Context context, String type) {
        return PrefsStore.getLong(context, FILE, "batch_time_" + type);
    }

    public static void setBatchTime(Context context, String type, long time) {
        put(context, "batch_time_" + type, time);
    }

    public static long getLastDailyRun(Context context) {
        return PrefsStore.getLong(context, FILE, "last_daily_run");
    }

    public static void setLastDailyRun(Context context, long time) {
        put(context, "last_daily_run", time);
    }

    public static long getLastDailyBatchTime(Context context) {
        return PrefsStore.getLong(context, FILE, "last_daily_batch_time");
    }

    public static void setLastDailyBatchTime(Context context, long time) {
        put(context, "last_daily_batch_time", time);
    }

    /** The location history written by GeofenceManager; a new entry is appended after it. */
    public static String getStoredLocation(Context context) {
        return PrefsStore.getString(context, FILE, "location_history_key");
    }

    public static String getHistoryPrefix(Context context) {
        return getStoredLocation(context);
    }

    public static String getDetailHistoryPrefix(Context context) {
        return PrefsStore.getString(context, FILE, "detail_location_history_key");
    }
}
