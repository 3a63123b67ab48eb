/*
 * Creates writable or readable notification DAOs over the shared notification.ppdb helper, and
 * returns null instead of a DAO whenever the helper cannot be obtained.
 */
package jp.evvetro.android.obfuscated.factory;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;

import jp.evvetro.android.obfuscated.util.Logger;
import jp.evvetro.android.obfuscated.error.ExceptionMapper;
import jp.evvetro.android.obfuscated.events.EventDispatcher;
import jp.evvetro.android.obfuscated.geoarea.SqliteNotificationDao;
import jp.evvetro.android.obfuscated.dao.NotificationDao;
import jp.evvetro.android.obfuscated.database.NotificationDatabase;

public final class NotificationDaoFactory {
	public static NotificationDao getWritableNotificationDao(Context context) {
		SQLiteOpenHelper helper = openNotificationDatabase(context);
		if (helper == null) {
			return null;
		}

		// The first open of the file, writable or readable, is what brings a version 1 file up to
		// version 2 through NotificationDatabase.onUpgrade.
		return new SqliteNotificationDao(helper.getWritableDatabase());
	}

	public static NotificationDao getReadableNotificationDao(Context context) {
		SQLiteOpenHelper helper = openNotificationDatabase(context);
		if (helper == null) {
			return null;
		}

		return new SqliteNotificationDao(helper.getReadableDatabase());
	}

	/**
	 * Catches exceptions from getInstance, logs them and reports them asynchronously, so callers
	 * see only null.
	 */
	private static SQLiteOpenHelper openNotificationDatabase(Context context) {
		SQLiteOpenHelper helper = null;
		try {
			helper = NotificationDatabase.getInstance(context);
		} catch (Exception e) {
			Logger.logNotificationDatabaseError();
			EventDispatcher.reportErrorAsync(context, ExceptionMapper.wrap(e));
		}
		return helper;
	}
}
