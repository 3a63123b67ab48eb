/*
 * Reads, writes and removes string values in a named app-private SharedPreferences file, writing
 * with a synchronous commit.
 */
package jp.co.prilelor.ridsso.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;

/**
 * SharedPreferencesのユーティリティクラスです。.
 */
public class SharedPreferencesUtils {
    private SharedPreferencesUtils() {
    }

    @NonNull
    public static SharedPreferences getSharedPreferences(@NonNull Context context,
                                                         @NonNull String prefName) {
        // MODE_PRIVATE keeps the file to this app; the same name opens the same store on every
        // call.
        return context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
    }

    @SuppressLint("CommitPrefEdits")
    public static void commitString(@NonNull Context context,
                                    @NonNull String prefName, @NonNull String key,
                                    @NonNull String value) {
        SharedPreferences pref = getSharedPreferences(context, prefName);
        // commit writes to disk before returning and blocks the calling thread; its boolean result
        // is not used.
        pref.edit().putString(key, value).commit();
    }

    @NonNull
    public static String getString(@NonNull Context context,
                                   @NonNull String prefName, @NonNull String key, @NonNull String defValue) {
        // defValue is returned when the key is missing.
        return getSharedPreferences(context, prefName).getString(key, defValue);
    }

    @SuppressLint("CommitPrefEdits")
    public static void remove(@NonNull Context context,
                              @NonNull String prefName, @NonNull String key) {
        SharedPreferences pref = getSharedPreferences(context, prefName);
        // Removing an absent key leaves the stored values unchanged.
        pref.edit().remove(key).commit();
    }
}
