/*
 * Keeps notification bookkeeping in the "pp_notification_data" store: a last-noticed date per
 * detect id, a count per id, a daily count and a database error count. Each method does nothing,
 * or returns null or 0, when the context or id is null, and the int setters ignore negative
 * values.
 */
package jp.evvetro.android.obfuscated.settings;

import android.content.Context;

/**
 * 通知の統計情報に関するストアクラス.
 */
public final class NotificationData {
	/**
	 * 通知した日付をセットする.
	 *
	 * @param context
	 * @param detectId
	 * @param value
	 */
	public static void setLastNoticedDate(final Context context, final String detectId, final String value) {
		if (context == null || detectId == null) {
			return;
		}
		// Dates get a "last_noticed_date_" prefix, which keeps them apart from the per-id counts.
		String entry = "last_noticed_date_" + detectId;
		PrefsStore.putString(context, "pp_notification_data", entry, value);
	}

	/**
	 * 通知した日付を取得する.
	 *
	 * @param context
	 * @param detectId
	 * @return 最後に通知した日付
	 */
	public static String getLastNoticedDate(final Context context, final String detectId) {
		if (context == null || detectId == null) {
			return null;
		}
		String entry = "last_noticed_date_" + detectId;
		return PrefsStore.getString(context, "pp_notification_data", entry);
	}

	public static void setNoticedCountDaily(final Context context, final int value) {
		if (context == null || value < 0) {
			return;
		}
		PrefsStore.putInt(context, "pp_notification_data", "noticed_count_daily", value);
	}

	public static void clearNoticedCount(final Context context, final String detectId) {
		if (context == null || detectId == null) {
			return;
		}
		// Count entries use the bare detect id as the key, in the same store as
		// "noticed_count_daily" and "database_error_count". An id equal to either name would share
		// that entry.
		PrefsStore.putInt(context, "pp_notification_data", detectId, 0);
	}

	public static void setDatabaseErrorCount(final Context context, final int value) {
		if (context == null || value < 0) {
			return;
		}
		PrefsStore.putInt(context, "pp_notification_data", "database_error_count", value);
	}

	public static int getNoticedCount(final Context context, final String detectId) {
		if (context == null || detectId == null) {
			return 0;
		}
		return PrefsStore.getInt(context, "pp_notification_data", detectId, 0);
	}

}
