/*
 * Static helpers over the default SharedPreferences that store the genre of the selected tab and
 * the time the area data was last updated. Each write opens an editor, applies one change and
 * commits it synchronously. The class cannot be instantiated.
 */
package net.brisavik.android.kankou.dao;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;

/**
 * SharedPreferences操作を提供するDAO
 *
 */
public final class PreferenceDao {

    /**
     * タブを選択直後のジャンルキー
     */
    private static final String GENRE_TAB_KEY = "net.brisavik.android.kankou.genre";
    /**
     * 地域情報が更新された最終日時のキー
     */
    private static final String AREA_UPDATE_KEY = "net.brisavik.android.kankou.area_update";
    /**
     * 位置情報アラートのキー
     */
    public static final String LOCATION_ALERT_KEY = "net.brisavik.android.kankou.location_alert";

    /**
     * Private so that callers use only the static methods.
     */
    private PreferenceDao() {
    }

    /**
     * タブを選択した際のジャンルキーを取得します。未保存の場合は"01"を返します。
     *
     * @param context コンテキスト
     * @return Stringでジャンルを返します
     */
    public static String getGenre(@NonNull Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The default applies only when the key is absent, so "01" comes back only if putGenre has
        // never stored a value; once the key exists, the stored string is returned.
        return sharedPreferences.getString(GENRE_TAB_KEY,
                                sharedPreferences.contains(GENRE_TAB_KEY) ? null : "01");
    }

    /**
     * 選択したタブのジャンルキーを更新します。
     *
     * @param context コンテキスト
     * @param genre Stringでジャンル値の変更を行います
     */
    public static void putGenre(@NonNull Context context, @NonNull String genre) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(GENRE_TAB_KEY, genre);
        // commit writes to disk before returning, so the call blocks the calling thread; its
        // success flag is ignored.
        editor.commit();
    }

    /**
     * 地域情報の更新日時を取得します。
     *
     * @param context コンテキスト
     * @return 更新した日時
     */
    public static long getAreaUpdate(@NonNull Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Yields 0 when no time has been stored or after removeAreaUpdate, a value earlier than
        // any real timestamp.
        return sharedPreferences.getLong(AREA_UPDATE_KEY, 0L);
    }

    /**
     * 地域情報の更新日時を更新します。
     *
     * @param context コンテキスト
     * @param timeInMillis 現在日時
     */
    public static void putAreaUpdate(@NonNull Context context, long timeInMillis) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong(AREA_UPDATE_KEY, timeInMillis);
        editor.commit();
    }

    /**
     * 地域情報の更新日時を削除します。
     *
     * @param context コンテキスト
     */
    public static void removeAreaUpdate(@NonNull Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // After this, getAreaUpdate falls back to 0 again.
        editor.remove(AREA_UPDATE_KEY);
        editor.commit();
    }
}
