package jp.evvetro.android.obfuscated.settings;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Static access to the SDK's preference files (pp_common_data, pp_permission_data, pp_logs_data,
 * ...), each a private SharedPreferences file named by the caller.
 */
public final class PrefsStore {
    private PrefsStore() {
    }

    private static SharedPreferences prefs(Context context, String file) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String file, String key) {
        return prefs(context, file).getString(key, null);
    }

    public static String getValue(Context context, String file, String key) {
        return getString(context, file, key);
    }

    public static String readString(Context context, String file, String key) {
        return getString(context, file, key);
    }

    public static long getLong(Context context, String file, String key) {
        return prefs(context, file).getLong(key, 0L);
    }

    public static int getInt(Context context, String file, String key, int defValue) {
        return prefs(context, file).getInt(key, defValue);
    }

    public static boolean getBoolean(Context context, String file, String key) {
        return prefs(context, file).getBoolean(key, false);
    }

    static boolean getBoolean(Context context, String file, String key, boolean defValue) {
        return prefs(context, file).getBoolean(key, defValue);
    }

    public static void putString(Context context, String file, String key, String value) {
        prefs(context, file).edit().putString(key, value).commit();
    }

    public static void writeString(Context context, String file, String key, String value) {
        putString(context, file, key, value);
    }

    public static void putLong(Context context, String file, String key, long value) {
        prefs(context, file).edit().putLong(key, value).commit();
    }

    public static void putInt(Context context, String file, String key, int value) {
        prefs(context, file).edit().putInt(key, value).commit();
    }

    public static void putBoolean(Context context, String file, String key, boolean value) {
        prefs(context, file).edit().putBoolean(key, value).commit();
    }

    public static void put(Context context, String file, String key, String value) {
        putString(context, file, key, value);
    }

    public static void put(Context context, String file, String key, long value) {
        putLong(context, file, key, value);
    }

    public static void put(Context context, String file, String key, int value) {
        putInt(context, file, key, value);
    }

    public static void put(Context context, String file, String key, boolean value) {
        putBoolean(context, file, key, value);
    }

    public static void remove(Context context, String file, String key) {
        prefs(context, file).edit().remove(key).commit();
    }
}
