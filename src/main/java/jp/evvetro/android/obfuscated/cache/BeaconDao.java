/*
 * Reads and writes the beacon database: beacon records go through BeaconDataDao and their tags
 * through BeaconTagDao, both opened on a SQLiteDatabase from BeaconDatabase.getInstance. Each
 * method except buildBeacon runs its database work in an anonymous RetryTask and casts what
 * executeWithRetry returns. Its execute logs and rethrows any exception, and the boolean methods
 * turn a null result into false. buildBeacon sits on top: it turns raw uuid, major and minor
 * strings into a PPiBeacon and adds the name and tags that findBeaconData finds.
 */
package jp.evvetro.android.obfuscated.cache;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.List;

import jp.evvetro.android.PPAppleiBeacon;
import jp.evvetro.android.PPiBeacon;
import jp.evvetro.android.PPiBeaconTag;
import jp.evvetro.android.obfuscated.error.ExceptionMapper;
import jp.evvetro.android.obfuscated.events.EventDispatcher;
import jp.evvetro.android.obfuscated.geoarea.BeaconDataDao;
import jp.evvetro.android.obfuscated.geoarea.BeaconTagDao;
import jp.evvetro.android.obfuscated.retry.RetryTask;
import jp.evvetro.android.obfuscated.model.AppleBeaconInfo;
import jp.evvetro.android.obfuscated.model.BeaconTag;
import jp.evvetro.android.obfuscated.database.BeaconDatabase;
import jp.evvetro.android.obfuscated.session2.VisitRecordBase;
import jp.evvetro.android.obfuscated.util.Logger;

public final class BeaconDao {
	
	/**
	 * Returns null when major or minor is not a decimal integer, or when uuid is null or empty.
	 * Otherwise it always returns a beacon, which is named and tagged only if a stored record
	 * matches.
	 */
	public static PPiBeacon buildBeacon(final Context context, final String uuid, final String major, final String minor) {
		int nMajor;
		int nMinor;
		try {
			// Integer.valueOf throws on null, empty or non-numeric text such as "12a". That
			// failure is reported asynchronously and ends the call. It is checked before the uuid,
			// so a bad number is reported even when the uuid is also empty.
			nMajor = Integer.valueOf(major);
			nMinor = Integer.valueOf(minor);
		} catch (final Exception e) {
			EventDispatcher.reportErrorAsync(context, ExceptionMapper.wrap(e));
			return null;
		}
		if (TextUtils.isEmpty(uuid)) {
			return null;
		}
		// A bare beacon is built first so that getBeaconID() can supply the key under which its
		// tags are stored.
		PPiBeacon beacon = new PPAppleiBeacon(uuid, nMajor, nMinor, null, null);

		// The lookup receives the major and minor strings as given, not the parsed integers.
		final AppleBeaconInfo beaconInfo = findBeaconData(context, uuid, major, minor, beacon.getBeaconID());
		if (beaconInfo != null) {
			final List<PPiBeaconTag> tag = VisitRecordBase.toBeaconTags(beaconInfo.tags);
			// Name and tags are constructor arguments, so a second instance that carries them
			// replaces the bare one.
			beacon = new PPAppleiBeacon(uuid, nMajor, nMinor, beaconInfo.name, tag);
		}
		
		return beacon;
	}

	/**
	 * Returns null when the database instance is unavailable or no record matches uuid, major and
	 * minor. Only once a record exists are its tags queried, keyed by beaconDataId in the
	 * _beacon_data_id column.
	 */
	public static AppleBeaconInfo findBeaconData(final Context context, final String uuid, final String major, final String minor, final String beaconDataId) {
		return (AppleBeaconInfo) new RetryTask() {
			@Override
			public final Object execute() {
				SQLiteDatabase db = null;
				try {
					final BeaconDatabase beaconDb = BeaconDatabase.getInstance(context);
					if (beaconDb == null) {return null;}
					db = beaconDb.getReadableDatabase();
					
					final BeaconDataDao beaconDataDao = new BeaconDataDao(db);
					AppleBeaconInfo beacon = beaconDataDao.findBeacon(uuid, major, minor);
					if (beacon != null) {
						final BeaconTagDao tagDao = new BeaconTagDao(db);
						beacon.tags = tagDao.findTags("_beacon_data_id", beaconDataId);
					}
					
					return beacon;
				} catch (final Exception e) {
					Logger.logError();
					throw e;
				}
			}
		}.executeWithRetry(context);
	}
	
	
	/**
	 * Reports whether BeaconDataDao finds its table. An unavailable database or a null task result
	 * both give false.
	 */
	public static boolean hasBeaconData(final Context context) {
		final Boolean ret = (Boolean) new RetryTask() {
			@Override
			public final Object execute() {
				try {
					final BeaconDatabase beaconDb = BeaconDatabase.getInstance(context);
					if (beaconDb == null) {return false;}
					final SQLiteDatabase db = beaconDb.getReadableDatabase();
				
					final BeaconDataDao beaconDataDao = new BeaconDataDao(db);
					return beaconDataDao.tableExists();
				} catch (final Exception e) {
					Logger.logError();
					throw e;
				}
			}
		}.executeWithRetry(context);
		if (ret != null) {
			return ret;
		} else {
			return false;
		}
	}
	
	
	/**
	 * Returns false without touching the database for a null context or a null or empty list.
	 * Otherwise all beacon rows are inserted first, then each beacon's tags, with one BeaconTagDao
	 * per beacon.
	 */
	public static boolean saveBeaconData(final Context context, final List<AppleBeaconInfo> beacons) {
		if (context == null || beacons == null || beacons.size() == 0) {
			return false;
		}
		final Boolean ret = (Boolean) new RetryTask() {
			@Override
			public final Object execute() {
				try {
					final BeaconDatabase beaconDb = BeaconDatabase.getInstance(context);
					if (beaconDb == null) {return false;}
					final SQLiteDatabase db = beaconDb.getWritableDatabase();
				
					final BeaconDataDao beaconDataDao = new BeaconDataDao(db);
					beaconDataDao.insertBeacons(beacons);
					
					final List<AppleBeaconInfo> list = beacons;
					for(final AppleBeaconInfo beacon : list) {
						final BeaconTagDao beaconTagDao = new BeaconTagDao(db);
						beaconTagDao.insertTags(beacon.tags);
					}
					
					return true;
				} catch (final Exception e) {
					Logger.logError();
					throw e;
				}
			}
		}.executeWithRetry(context);
		if (ret != null) {
			return ret;
		} else {
			return false;
		}
	}
	
	/**
	 * Returns true only if clearAll completes without throwing; the handle is closed in finally
	 * either way.
	 */
	public static boolean deleteAll(final Context context) {
		final Boolean ret = (Boolean) new RetryTask() {
			@Override
			public final Object execute() {
				SQLiteDatabase db = null;
				try {
					final BeaconDatabase beaconDb = BeaconDatabase.getInstance(context);
					if (beaconDb == null) {return false;}
					db = beaconDb.getWritableDatabase();
				
					final BeaconDataDao beaconDataDao = new BeaconDataDao(db);
					beaconDataDao.clearAll();
					
				} catch (final SQLException e) {
					Logger.logError();
					throw e;
				} catch (final Exception e) {
					Logger.logError();
					throw e;
				} finally {
					if (db != null){
						db.close();
					}
				}
				return true;
			}
		}.executeWithRetry(context);
		if (ret != null) {
			return ret;
		} else {
			return false;
		}
	}

	/**
	 * Removes the tags whose kind matches the argument. Returns true once deleteByKind returns
	 * normally, and false if the database instance is unavailable.
	 */
	public static boolean deleteBeaconTag(final Context context, final String kind) {
		final Boolean ret = (Boolean) new RetryTask() {
			@Override
			public final Object execute() {
				SQLiteDatabase db = null;
				try {
					final BeaconDatabase beaconDb = BeaconDatabase.getInstance(context);
					if (beaconDb == null) {return false;}
					db = beaconDb.getWritableDatabase();

					final BeaconTagDao beaconTagDao = new BeaconTagDao(db);
					beaconTagDao.deleteByKind(kind);

				} catch (final Exception e) {
					Logger.logError();
					throw e;
				} finally {
					if (db != null){
						db.close();
					}
				}
				return true;
			}
		}.executeWithRetry(context);
		if (ret != null) {
			return ret;
		} else {
			return false;
		}
	}

	/**
	 * Queries the _beacon_tag_id column, not _beacon_data_id. Returns null when the database
	 * instance is unavailable.
	 */
	public static List<BeaconTag> getBeaconTags(final Context context, final String beaconTagId) {
		List<BeaconTag> beaconTags = (List<BeaconTag>) new RetryTask() {
			@Override
			public final Object execute() {
				try {
					final BeaconDatabase beaconDb = BeaconDatabase.getInstance(context);
					if (beaconDb == null) {return null;}
					final SQLiteDatabase db = beaconDb.getReadableDatabase();

					final BeaconTagDao tagDao = new BeaconTagDao(db);
					return tagDao.findTags("_beacon_tag_id", beaconTagId);
				} catch (final Exception e) {
					Logger.logError();
					throw e;
				}
			}
		}.executeWithRetry(context);
		if (beaconTags != null) {
			return beaconTags;
		} else {
			return null;
		}
	}
}
