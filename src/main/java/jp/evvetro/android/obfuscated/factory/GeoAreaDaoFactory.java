/*
 * Hands out DAO objects over the shared geoArea.ppdb helper: area, tag and location DAOs, each in
 * a writable or readable form. Every public method first asks openGeoAreaDatabase for the helper
 * and returns null when that fails, so callers must check for null. A failure while the helper is
 * obtained is logged and reported asynchronously, not thrown. Errors from getWritableDatabase or
 * getReadableDatabase are not caught here.
 */
package jp.evvetro.android.obfuscated.factory;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;

import jp.evvetro.android.obfuscated.error.ExceptionMapper;
import jp.evvetro.android.obfuscated.events.EventDispatcher;
import jp.evvetro.android.obfuscated.geoarea.GeoAreaDao;
import jp.evvetro.android.obfuscated.geoarea.GeoAreaLocationDao;
import jp.evvetro.android.obfuscated.geoarea.SqliteTagDao;
import jp.evvetro.android.obfuscated.dao.AreaDao;
import jp.evvetro.android.obfuscated.dao.GeoAreaLocationRepository;
import jp.evvetro.android.obfuscated.dao.GeoAreaTagProvider;
import jp.evvetro.android.obfuscated.database.GeoAreaDatabase;
import jp.evvetro.android.obfuscated.util.Logger;

public final class GeoAreaDaoFactory {
	public static AreaDao getWritableAreaDao(Context context) {
		SQLiteOpenHelper helper = openGeoAreaDatabase(context);
		if (helper == null) {
			return null;
		}

		// The first getWritableDatabase or getReadableDatabase call opens the file, and that is
		// when the helper's onCreate or onUpgrade runs.
		return new GeoAreaDao(helper.getWritableDatabase());
	}

	public static AreaDao getReadableAreaDao(Context context) {
		SQLiteOpenHelper helper = openGeoAreaDatabase(context);
		if (helper == null) {
			return null;
		}

		// getReadableDatabase normally returns the same connection as getWritableDatabase and
		// falls back to read-only only when the file cannot be opened for writing.
		return new GeoAreaDao(helper.getReadableDatabase());
	}

	public static GeoAreaTagProvider getWritableTagDao(Context context) {
		SQLiteOpenHelper helper = openGeoAreaDatabase(context);
		if (helper == null) {
			return null;
		}

		return new SqliteTagDao(helper.getWritableDatabase());
	}

	public static GeoAreaTagProvider getReadableTagDao(Context context) {
		SQLiteOpenHelper helper = openGeoAreaDatabase(context);
		if (helper == null) {
			return null;
		}

		return new SqliteTagDao(helper.getReadableDatabase());
	}

	public static GeoAreaLocationRepository getWritableLocationDao(Context context) {
		SQLiteOpenHelper helper = openGeoAreaDatabase(context);
		if (helper == null) {
			return null;
		}

		return new GeoAreaLocationDao(helper.getWritableDatabase());
	}

	public static GeoAreaLocationRepository getReadableLocationDao(Context context) {
		SQLiteOpenHelper helper = openGeoAreaDatabase(context);
		if (helper == null) {
			return null;
		}

		return new GeoAreaLocationDao(helper.getReadableDatabase());
	}

	/**
	 * Returns null in two cases: getInstance throws, or canOpen refuses the path so getInstance
	 * yields null. Only the first case is logged and reported.
	 */
	private static SQLiteOpenHelper openGeoAreaDatabase(Context context) {
		SQLiteOpenHelper helper = null;
		try {
			helper = GeoAreaDatabase.getInstance(context);
		} catch (Exception e) {
			Logger.logGeoAreaDatabaseError();
			EventDispatcher.reportErrorAsync(context, ExceptionMapper.wrap(e));
		}
		return helper;
	}
}
