/*
 * Stores and queries Tile rows and their tags in WifiDatabase through WifiDao and WifiTagDao. It
 * also counts stored rows that fall inside a latitude/longitude box. Every method has the same
 * shape: a RetryTask whose execute gets the helper and opens a readable or writable connection. It
 * then makes the DAO calls, logs and rethrows exceptions, and closes the connection in finally.
 * Tiles and tags are written together in upsertAll, but deleteAll runs separately per DAO, in
 * clearAll and clearValues. Results cast back from executeWithRetry fall back to false, 0 or null
 * when the task yields nothing.
 */
package jp.evvetro.android.obfuscated.cache;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Pair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.evvetro.android.obfuscated.database.WifiDatabase;
import jp.evvetro.android.obfuscated.geoarea.WifiDao;
import jp.evvetro.android.obfuscated.geoarea.WifiTagDao;
import jp.evvetro.android.obfuscated.model.Tile;
import jp.evvetro.android.obfuscated.retry.RetryTask;
import jp.evvetro.android.obfuscated.util.Logger;

public final class TileStore {
    /**
     * Returns false for a null context and for a null or empty list, so an empty batch counts as
     * failure, not a no-op. Tiles go in first through insertAll, then each tile's tags through
     * insertTags on the same connection. This method opens no transaction around the two steps.
     */
    public static boolean upsertAll(final Context context, final List<Tile> values) {
        if (context == null || values == null || values.size() == 0) {
            return false;
        }

        Boolean ret = (Boolean) new RetryTask() {
            @Override
            public final Object execute() {
                SQLiteDatabase db = null;
                try {
                    WifiDatabase helper = WifiDatabase.getInstance(context);
                    if (helper == null) {
                        return false;
                    }
                    db = helper.getWritableDatabase();
                    WifiDao dao = new WifiDao(db);
                    dao.insertAll(values);
                    for (Tile e : values) {
                        // A new WifiTagDao is built for each tile, but all of them wrap the same
                        // db, so only the DAO object is new, not the connection.
                        WifiTagDao tcs = new WifiTagDao(db);
                        tcs.insertTags(e.tags);
                    }
                } catch (Exception e) {
                    Logger.e();
                    throw e;
                } finally {
                    if (db != null) {
                        db.close();
                    }
                }
                return true;
            }
        }.executeWithRetry(context);
        return ret != null && ret;
    }


    /**
     * A null list or context returns null, and an empty list returns a new empty map, neither
     * touching the database. Otherwise the map comes straight from getByBssidList, keyed however
     * that DAO builds it. A missing helper also gives null.
     */
    public static HashMap<String, Tile> loadMapByKeys(final Context context, final List<String> keys) {
        if (keys == null || context == null) {
            return null;
        }
        if (keys.size() == 0) {
            return new HashMap<String, Tile>();
        }
        return (HashMap<String, Tile>) new RetryTask() {
            @Override
            public final Object execute() {
                HashMap<String, Tile> ret = new HashMap<String, Tile>();

                SQLiteDatabase db = null;
                try {
                    WifiDatabase helper = WifiDatabase.getInstance(context);
                    if (helper == null) {
                        return null;
                    }
                    db = helper.getReadableDatabase();
                    WifiDao dao = new WifiDao(db);
                    return dao.getByBssidList(keys);
                } catch (Exception e) {
                    Logger.e();
                    throw e;
                } finally {
                    if (db != null) {
                        db.close();
                    }
                }
            }
        }.executeWithRetry(context);
    }


    /**
     * Has no input checks. It runs WifiDao.deleteAll on a writable connection, and true means that
     * call returned.
     */
    public static boolean clearAll(final Context context) {

        Boolean ret = (Boolean) new RetryTask() {
            @Override
            public final Object execute() {
                SQLiteDatabase db = null;
                try {
                    WifiDatabase helper = WifiDatabase.getInstance(context);
                    if (helper == null) {
                        return false;
                    }
                    db = helper.getWritableDatabase();
                    WifiDao dao = new WifiDao(db);
                    dao.deleteAll();
                } catch (SQLException e) {
                    Logger.e();
                    throw e;
                } catch (Exception e) {
                    Logger.e();
                    throw e;
                } finally {
                    if (db != null) {
                        db.close();
                    }
                }
                return true;
            }
        }.executeWithRetry(context);
        return ret != null && ret;
    }


    /**
     * Uses the same guards and null/empty results as loadMapByKeys, but the list goes to
     * getByWifiIdList instead.
     */
    public static HashMap<String, Tile> loadMapByNames(final Context context, final List<String> names) {
        if (names == null || context == null) {
            return null;
        }
        if (names.size() == 0) {
            return new HashMap<String, Tile>();
        }
        return (HashMap<String, Tile>) new RetryTask() {
            @Override
            public final Object execute() {
                HashMap<String, Tile> ret = new HashMap<String, Tile>();

                SQLiteDatabase db = null;
                try {
                    WifiDatabase helper = WifiDatabase.getInstance(context);
                    if (helper == null) {
                        return null;
                    }
                    db = helper.getReadableDatabase();
                    WifiDao dao = new WifiDao(db);
                    return dao.getByWifiIdList(names);
                } catch (Exception e) {
                    Logger.e();
                    throw e;
                } finally {
                    if (db != null) {
                        db.close();
                    }
                }
            }
        }.executeWithRetry(context);
    }


    /**
     * Calls deleteAll on WifiTagDao, not WifiDao, so this method and clearAll each clear through a
     * different DAO.
     */
    public static boolean clearValues(final Context context) {
        Boolean ret = (Boolean) new RetryTask() {
            @Override
            public final Object execute() {
                SQLiteDatabase db = null;
                try {
                    WifiDatabase helper = WifiDatabase.getInstance(context);
                    if (helper == null) {
                        return false;
                    }
                    db = helper.getWritableDatabase();
                    WifiTagDao dao = new WifiTagDao(db);
                    dao.deleteAll();
                } catch (Exception e) {
                    Logger.e();
                    throw e;
                } finally {
                    if (db != null) {
                        db.close();
                    }
                }
                return true;
            }
        }.executeWithRetry(context);
        return ret != null && ret;
    }

    /**
     * The returned number is whatever countNgFlagged reports. A missing helper makes the task
     * return 0L, and a null task result also becomes 0.
     */
    public static long countAll(final Context context) {
        Long ret = (Long) new RetryTask() {
            @Override
            public final Object execute() {
                SQLiteDatabase db = null;
                try {
                    WifiDatabase helper = WifiDatabase.getInstance(context);
                    if (helper == null) {
                        return 0L;
                    }
                    db = helper.getReadableDatabase();
                    WifiDao dao = new WifiDao(db);
                    return dao.countNgFlagged();
                } catch (Exception e) {
                    Logger.e();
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
            return 0L;
        }
    }

    /**
     * True only when tableExists reports true. A missing helper or a null result gives false.
     */
    public static boolean hasAny(Context context) {
        // There is no null-context guard, so context goes directly to getInstance.
        Boolean ret = (Boolean) new RetryTask() {
            @Override
            public final Object execute() {
                SQLiteDatabase db = null;
                try {
                    WifiDatabase helper = WifiDatabase.getInstance(context);
                    if (helper == null) {
                        return false;
                    }
                    db = helper.getReadableDatabase();
                    WifiDao dao = new WifiDao(db);
                    return dao.tableExists();
                } catch (Exception e) {
                    Logger.e();
                    throw e;
                } finally {
                    if (db != null) {
                        db.close();
                    }
                }
            }
        }.executeWithRetry(context);
        return ret != null && ret;
    }

    /**
     * A null key or context returns null without database access. Otherwise it returns the name
     * from findTagName, or null when the helper is missing.
     */
    public static String findValue(Context context, final String key) {
        if (key == null || context == null) {
            return null;
        }
        return (String) new RetryTask() {
            @Override
            public final Object execute() {
                SQLiteDatabase db = null;
                try {
                    WifiDatabase helper = WifiDatabase.getInstance(context);
                    if (helper == null) {
                        return null;
                    }
                    db = helper.getReadableDatabase();
                    WifiTagDao dao = new WifiTagDao(db);
                    return dao.findTagName(key);
                } catch (Exception e) {
                    Logger.e();
                    throw e;
                } finally {
                    if (db != null) {
                        db.close();
                    }
                }
            }
        }.executeWithRetry(context);
    }

    /**
     * Counts stored rows in the box latitude ± latitudeDiff by longitude ± longitudeDiff. Each
     * axis becomes a list of range pairs split at the centre. The lower half adds one pair, or two
     * when it passes -90 or -180, and the upper half does the same. So each list holds two to four
     * pairs for countInRanges.
     */
    public static long countInArea(Context context, double latitude, double longitude, double latitudeDiff, double longitudeDiff) {
        // Split the search box into latitude and longitude ranges, wrapping at the poles and the antimeridian.
        List<Pair<Double, Double>> latArgs = new ArrayList<>();
        // Example: latitude -80 with latitudeDiff 15 reaches -95, below -90. The pairs are then
        // (-90, -180 - (-95)) = (-90, -85) and (-90, -80).
        if ((latitude - latitudeDiff) < -90.0) {
            latArgs.add(new Pair<Double, Double>(-90.0, -180 - (latitude - latitudeDiff)));
            latArgs.add(new Pair<Double, Double>(-90.0, latitude));
        } else {
            latArgs.add(new Pair<>((latitude - latitudeDiff), latitude));
        }
        // Example: latitude 80 with latitudeDiff 15 reaches 95, giving (80, 90) and (180 - 95, 90)
        // = (85, 90). With latitudeDiff 5 the single pair is (80, 85).
        if ((latitude + latitudeDiff) > 90.0) {
            latArgs.add(new Pair<>(latitude, 90.0));
            latArgs.add(new Pair<Double, Double>(180.0 - (latitude + latitudeDiff), 90.0));
        } else {
            latArgs.add(new Pair<>(latitude, latitude + latitudeDiff));
        }
        List<Pair<Double, Double>> lngArgs = new ArrayList<>();
        // Example: longitude -170 with longitudeDiff 20 reaches -190. The pairs are then (-190 +
        // 360, 180) = (170, 180) and (-180, -170).
        if ((longitude - longitudeDiff) < -180.0) {
            lngArgs.add(new Pair<Double, Double>((longitude - longitudeDiff) + 360.0, 180.0));
            lngArgs.add(new Pair<Double, Double>(-180.0, longitude));
        } else {
            lngArgs.add(new Pair<>((longitude - longitudeDiff), longitude));
        }
        // Example: longitude 170 with longitudeDiff 20 reaches 190. The pairs are then (-180, 190
        // - 360) = (-180, -170) and (170, 180).
        if ((longitude + longitudeDiff) > 180.0) {
            lngArgs.add(new Pair<Double, Double>(-180.0, (longitude + longitudeDiff) - 360.0));
            lngArgs.add(new Pair<>(longitude, 180.0));
        } else {
            lngArgs.add(new Pair<>(longitude, longitude + longitudeDiff));
        }


        // latArgs and lngArgs are never reassigned, which lets the anonymous task read them.
        // countInRanges decides how the two lists combine in its query.
        Long v = (Long) new RetryTask() {
            @Override
            public final Object execute() {
                SQLiteDatabase db = null;
                try {
                    WifiDatabase helper = WifiDatabase.getInstance(context);
                    if (helper == null) {
                        return 0L;
                    }
                    db = helper.getReadableDatabase();
                    WifiDao dao = new WifiDao(db);
                    return dao.countInRanges(latArgs, lngArgs);
                } catch (Exception e) {
                    Logger.e();
                    throw e;
                } finally {
                    if (db != null) {
                        db.close();
                    }
                }
            }
        }.executeWithRetry(context);

        // A missing helper (0L) and a null task result both come back as 0.
        if (v != null) {
            return v;
        } else {
            return 0;
        }
    }
}
