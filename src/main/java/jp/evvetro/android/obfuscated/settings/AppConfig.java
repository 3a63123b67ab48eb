/*
 * Reads app settings from the "pp_app_config" preference store: an alarm time and three GeoArea
 * switches or limits. Three getters go through PrefsStore, while isGeoAreaPolygonEnabled reads
 * SharedPreferences itself so it can fall back to true.
 */
package jp.evvetro.android.obfuscated.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * APP設定系のため、プリファレンス　ファイル名 : pp_app_config プリファレンス＠data/data ディレクトした
 *
 */
public final class AppConfig {

	/** 設定ファイルプリファレンス名 */
	private static final String CONFIG_FILE_NAME = "pp_app_config";

	/**
	 * アラーム日時を取得する.
	 * 
	 * 
	 */
	public static long getAlarmDateTime(final Context context) {
		return PrefsStore.getLong(context, CONFIG_FILE_NAME, "pp_config_alarm_date_time");

	}

	/**
	 * GeoArea点在判定処理の有効・無効設定を取得する.
	 * 
	 * @param context
	 * @return true: 有効、false: 無効
	 */
	public static boolean isGeoAreaPolygonEnabled(final Context context) {
		if ((context == null) || TextUtils.isEmpty(CONFIG_FILE_NAME)
				|| TextUtils.isEmpty("pp_geoarea_polygon_enable")) {
			// A null context yields true, the same answer as an unset key.
			return true;
		}
		SharedPreferences prefs = context.getSharedPreferences(CONFIG_FILE_NAME, Context.MODE_PRIVATE);
		// MODE_PRIVATE keeps the file private to this app; a missing key counts as enabled.
		return prefs.getBoolean("pp_geoarea_polygon_enable", true);
	}

	/**
	 * GeoArea１日あたりの通知上限の有効・無効を取得する.
	 * 
	 * @param context
	 * @return true: 有効、false: 無効
	 */
	public static boolean isGeoAreaDetectLimitEnabled(final Context context) {
		return PrefsStore.getBoolean(context, CONFIG_FILE_NAME, "pp_geoarea_detect_limit_enable");
	}

	/**
	 * GeoArea１日あたりの通知上限数を取得する.
	 * 
	 * @param context
	 * @return
	 */
	public static int getGeoAreaDetectCount(final Context context) {
		// An unset limit reads as 0.
		return PrefsStore.getInt(context, CONFIG_FILE_NAME, "pp_geoarea_detect_count", 0);
	}
}
