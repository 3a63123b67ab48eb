/*
 * Stores spots in PpBeaconDatabase through SpotDataDao. Their tags are kept in the separate
 * BeaconDatabase through BeaconTagDao, keyed by the _beacon_data_id column. Each method wraps its
 * work in a RetryTask, logs and rethrows exceptions, and closes its handles in finally. The find
 * methods read the spot first, then close that handle and open the beacon database to attach tags.
 * saveSpots writes spots inside a transaction on the spot database and adds tags to the beacon
 * database before marking that transaction successful.
 */
package jp.evvetro.android.obfuscated.cache;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

import jp.evvetro.android.obfuscated.geoarea.BeaconTagDao;
import jp.evvetro.android.obfuscated.dao.SpotDataDao;
import jp.evvetro.android.obfuscated.retry.RetryTask;
import jp.evvetro.android.obfuscated.model.Beacon;
import jp.evvetro.android.obfuscated.database.BaseDatabase;
import jp.evvetro.android.obfuscated.database.BeaconDatabase;
import jp.evvetro.android.obfuscated.database.PpBeaconDatabase;
import jp.evvetro.android.obfuscated.util.Logger;

public final class SpotDao {

	/**
	 * True only when SpotDataDao finds its table; a missing database or a null result gives false.
	 */
	public static boolean hasSpots(final Context context) {
		final Boolean ret = (Boolean) new RetryTask() {
			@Override
			public final Object execute() {
				SQLiteDatabase db = null;
				try {
					final PpBeaconDatabase spotDb = PpBeaconDatabase.getInstance(context);
					if (spotDb == null) {return false;}
					db = spotDb.getReadableDatabase();
					
					return new SpotDataDao(db).tableExists();
				} catch (final Exception e) {
					Logger.logError();
					throw e;
				} finally {
					if (db != null) {
						db.close();
					}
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
	 * Returns false for a null context or a null or empty list without opening either database.
	 */
	public static boolean saveSpots(final Context context, final List<Beacon> beacons) {
		if (context == null || beacons == null || beacons.size() == 0) {
			return false;
		}
		final Boolean ret = (Boolean) new RetryTask() {
			@Override
			public final Object execute() {
				SQLiteDatabase db = null;
				SQLiteDatabase baseDb = null;
				try {
					final BaseDatabase spotDb = PpBeaconDatabase.getInstance(context);
					if (spotDb == null) {return false;}
					db = spotDb.getWritableDatabase();
					// Spot inserts stay uncommitted until setTransactionSuccessful. Any exception
					// or early return before that makes endTransaction in finally roll them back.
					db.beginTransaction();
					final SpotDataDao beaconDataDao = new SpotDataDao(db);
					beaconDataDao.insertAll(beacons);
					
					final BaseDatabase beaconDb = BeaconDatabase.getInstance(context);
					// If the beacon database is unavailable, returning here still rolls back the
					// spot inserts already made.
					if (beaconDb == null) {return false;}
					baseDb = beaconDb.getWritableDatabase();
					for(final Beacon beacon : beacons) {
						if (beacon.tags != null) {
							// Tag inserts run on the beacon database outside the spot transaction.
							// Beacons with null tags are skipped.
							new BeaconTagDao(baseDb).insertTags(beacon.tags);
						}
					}
					// Success is marked only after both the spot rows and all tag rows were
					// written.
					db.setTransactionSuccessful();
					return true;
				} catch (final Exception e) {
					Logger.logError();
					throw e;
				} finally {
					if (db != null){
						db.endTransaction();
						db.close();
					}
					if (baseDb != null) {
						baseDb.close();
					}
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
	 * Returns null when the spot is missing or either database instance is unavailable.
	 */
	public static Beacon findSpot(final Context context, final String beaconDataId) {
		final Beacon beacon = (Beacon) new RetryTask() {
			@Override
			public final Object execute() {
				SQLiteDatabase db = null;
				try {
					final BaseDatabase spotDb = PpBeaconDatabase.getInstance(context);
					if (spotDb == null) {return null;}
					db = spotDb.getReadableDatabase();

					final SpotDataDao spotDao = new SpotDataDao(db);
					final Beacon beacon = spotDao.findById(beaconDataId);

					if (beacon == null) {
						return null;
					} else {
						final BaseDatabase beaconDb = BeaconDatabase.getInstance(context);
						if (beaconDb == null) {
							return null;
						} else {
							// The spot handle is closed and cleared before the beacon database is
							// opened, so finally closes only the handle still open.
							db.close();
							db = null;
							db = beaconDb.getReadableDatabase();
							final BeaconTagDao tagDao = new BeaconTagDao(db);
							// Tags are looked up by the same beaconDataId used to find the spot.
							beacon.tags = tagDao.findTags("_beacon_data_id", beaconDataId);
						}
					}
					return beacon;
				} catch (final Exception e) {
					Logger.logError();
					throw e;
				} finally {
					if (db != null) {
						db.close();
					}
				}
			}
		}.executeWithRetry(context);
		if (beacon != null) {
			return beacon;
		} else {
			return null;
		}
	}

	/**
	 * Looks the spot up by majorMinor. Its tags are then keyed by the spot's productNo, and null
	 * is returned if the beacon database is unavailable.
	 */
	public static Beacon findSpotByKey(final Context context, final String majorMinor) {
		final Beacon beacon = (Beacon) new RetryTask() {
			@Override
			public final Object execute() {
				SQLiteDatabase db = null;
				try {
					final BaseDatabase spotDb = PpBeaconDatabase.getInstance(context);
					if (spotDb == null) {return null;}
					db = spotDb.getReadableDatabase();

					final SpotDataDao spotDao = new SpotDataDao(db);
					final Beacon beacon = spotDao.findByKey(majorMinor);

					if (beacon == null) {
						return null;
					} else {
						final BaseDatabase beaconDb = BeaconDatabase.getInstance(context);
						if(beaconDb == null) {
							return null;
						} else {
							db.close();
							db = null;
							db = beaconDb.getReadableDatabase();
							final BeaconTagDao tagDao = new BeaconTagDao(db);
							beacon.tags = tagDao.findTags("_beacon_data_id", beacon.productNo);
						}
					}
					return beacon;
				} catch (final Exception e) {
					Logger.logError();
					throw e;
				} finally {
					if (db != null) {
						db.close();
					}
				}
			}
		}.executeWithRetry(context);
		if (beacon != null) {
			return beacon;
		} else {
			return null;
		}
	}

	public static boolean addSpot(final Context context, final Beacon beacon) {
		final Boolean ret = (Boolean) new RetryTask() {
			@Override
			public final Object execute() {
				SQLiteDatabase db = null;
				try {
					final PpBeaconDatabase beaconDb = PpBeaconDatabase.getInstance(context);
					if (beaconDb == null) {return false;}
					db = beaconDb.getWritableDatabase();

					final SpotDataDao beaconDataDao = new SpotDataDao(db);
					// True only when SpotDataDao.insert returns a value above zero; 0 or -1 give
					// false.
					return 0 < beaconDataDao.insert(beacon);
				} catch (final Exception e) {
					Logger.logError();
					throw e;
				} finally {
					if (db != null){
						db.close();
					}
				}
			}
		}.executeWithRetry(context);
		if (ret != null) {
			return ret;
		} else {
			return false;
		}
	}

	public static boolean deleteAllSpots(final Context context) {
		// A null context returns false before any task is created.
		if(context == null) {return false;}
		final Boolean ret = (Boolean) new RetryTask() {
			@Override
			public final Object execute() {
				SQLiteDatabase db = null;
				try {
					final PpBeaconDatabase spotDb = PpBeaconDatabase.getInstance(context);
					if (spotDb == null) {return false;}
					db = spotDb.getWritableDatabase();
				
					final SpotDataDao spotDataDao = new SpotDataDao(db);
					spotDataDao.clearAll();
					return true;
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
			}
		}.executeWithRetry(context);
		if (ret != null) {
			return ret;
		} else {
			return false;
		}
	}
}
