/*
 * Reads and writes geographic area rows in the geo_area_data table through helpers inherited from
 * AbstractDao (selectAllSql, insertIntoSql, rawQuery, delete, executeInsertBatch, tableExistsSql).
 * Each public method wraps a private query or write in an anonymous RetryTask. Inside that task,
 * any exception is logged through Logger as a read or write error and then rethrown, and the
 * Object from executeWithRetry is cast back to the expected type. The private finders build SQL
 * strings, walk the cursor, map each row through readRow, and close the cursor in a finally block.
 * Boolean and count results fall back to false or 0 when executeWithRetry yields null.
 */
package jp.evvetro.android.obfuscated.geoarea;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;

import java.util.ArrayList;
import java.util.List;

import jp.evvetro.android.obfuscated.model.GeoArea;
import jp.evvetro.android.obfuscated.dao.AreaDao;
import jp.evvetro.android.obfuscated.retry.RetryTask;
import jp.evvetro.android.obfuscated.util.Logger;

/**
 * Geo area data access
 */
public final class GeoAreaDao extends AbstractDao implements AreaDao {
    /**
     * Passes the table name geo_area_data to AbstractDao along with the database.
     */
    public GeoAreaDao(SQLiteDatabase db) {
        super(db, "geo_area_data");
    }

    /**
     * Returns the rectangular areas that contain the location, run through RetryTask. An exception
     * from the query is logged as a read error and rethrown so that executeWithRetry sees the
     * failure. The unchecked cast relies on the task returning the List built by the private
     * overload.
     */
    @Override
    public List<GeoArea> findByLocation(final Context context, final Location location) {
        return (List<GeoArea>) new RetryTask() {
            @Override
            public Object execute() {
                try {
                    return findByLocation(location);
                } catch (Exception e) {
                    Logger.logReadError();
                    throw e;
                }
            }
        }.executeWithRetry(context);
    }

    // Rectangular areas (shape type 2) whose bounds contain the location
    private List<GeoArea> findByLocation(Location location) {
        // The coordinates are appended as decimal text and compared with strict inequalities, so a
        // point exactly on an edge does not match. Example: an area with south-west (35.0, 139.0)
        // and north-east (36.0, 140.0) matches location (35.5, 139.5) but not (35.0, 139.5),
        // because 35.0 < 35.0 is false.
        StringBuilder select = new StringBuilder(selectAllSql()).append(" WHERE ")
                           .append("_geo_area_shape_type").append(" = 2 AND ")
                           .append("_geo_area_south_west_lat").append(" < ").append(location.getLatitude()).append(" AND ")
                           .append("_geo_area_south_west_lon").append(" < ").append(location.getLongitude()).append(" AND ")
                           .append("_geo_area_north_east_lat").append(" > ").append(location.getLatitude()).append(" AND ")
                           .append("_geo_area_north_east_lon").append(" > ").append(location.getLongitude()).append(";");
        List<GeoArea> result = new ArrayList<GeoArea>();
        Cursor c = null;
        try {
            c = rawQuery(select.toString());
            // When the query returns no rows, moveToFirst fails and the empty list is returned
            // rather than null.
            if (c.moveToFirst()) {
                int count = c.getCount();
                if (count == 0) {
                    return null;
                }
                int i = 0;
                GeoArea item;
                // Reads exactly count rows and advances the cursor after each one; the counter,
                // not the return value of moveToNext, ends the loop.
                do {
                    if (i >= count) {
                        break;
                    }
                    item = readRow(c);
                    result.add(item);
                    c.moveToNext();
                    i++;
                } while (true);
            }
        } finally {
            // Closing in finally releases the cursor on the early return and also when rawQuery or
            // readRow throws.
            if (c != null) {
                c.close();
            }
        }
        return result;
    }

    /**
     * Looks up one area by its _geo_area_id, not by the _id row key, through RetryTask, logging
     * and rethrowing any read error.
     */
    @Override
    public GeoArea getById(Context context, final int id) {
        return (GeoArea) new RetryTask() {
            @Override
            public Object execute() {
                try {
                    return findById(id);
                } catch (Exception e) {
                    Logger.logReadError();
                    throw e;
                }
            }
        }.executeWithRetry(context);
    }

    private GeoArea findById(int id) {
        // sqlEscapeString quotes the id as an SQL string literal, so 42 becomes '42' in the WHERE
        // clause.
        StringBuilder select = new StringBuilder(selectAllSql()).append(" WHERE ")
                           .append("_geo_area_id").append(" = ")
                           .append(DatabaseUtils.sqlEscapeString(String.valueOf(id))).append(";");
        Cursor c = null;
        GeoArea result = null;
        try {
            c = rawQuery(select.toString());
            if (c.moveToFirst()) {
                if (c.getCount() == 0) {
                    return null;
                }
                // Only the first matching row is read and further rows with the same _geo_area_id
                // are ignored; when there is no row, result stays null.
                result = readRow(c);
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return result;
    }

    /**
     * Maps the row under the cursor to a GeoArea by column name, so the cursor must already be
     * positioned on a row. points and bounds have no columns here and are left null.
     */
    private static GeoArea readRow(Cursor c) {
        GeoArea p = new GeoArea();
        p.id = c.getInt(c.getColumnIndex("_id"));
        p.geoAreaId = c.getInt(c.getColumnIndex("_geo_area_id"));
        p.name = c.getString(c.getColumnIndex("_geo_area_name"));
        p.southWestLat = c.getDouble(c.getColumnIndex("_geo_area_south_west_lat"));
        p.southWestLon = c.getDouble(c.getColumnIndex("_geo_area_south_west_lon"));
        p.northEastLat = c.getDouble(c.getColumnIndex("_geo_area_north_east_lat"));
        p.northEastLon = c.getDouble(c.getColumnIndex("_geo_area_north_east_lon"));
        p.shapeType = c.getInt(c.getColumnIndex("_geo_area_shape_type"));
        p.areaType = c.getInt(c.getColumnIndex("_geo_area_type"));
        p.points = null;
        p.bounds = null;
        
        p.created = c.getString(c.getColumnIndex("_created"));
        p.modified = c.getString(c.getColumnIndex("_modified"));
        p.ngFlag = c.getInt(c.getColumnIndex("_ng_flag"));
        p.updateClass = c.getString(c.getColumnIndex("_update_class"));
        return p;
    }

    /**
     * Builds one INSERT statement with placeholders and, for each GeoArea, a list of string bind
     * values in the same order as the column list. Both are passed to executeInsertBatch together
     * with this class's canonical name. Returns true only when the task completes and returns
     * true.
     */
    @Override
    public boolean insertAll(final Context context, final List<GeoArea> data) {
        Boolean result = (Boolean) new RetryTask() {
            @Override
            public Object execute() {
                try {
                    StringBuilder sqlBuilder = new StringBuilder(insertIntoSql()).append(" (")
                            .append("_geo_area_id").append(",")
                            .append("_geo_area_name").append(",")
                            .append("_geo_area_south_west_lat").append(",")
                            .append("_geo_area_south_west_lon").append(",")
                            .append("_geo_area_north_east_lat").append(",")
                            .append("_geo_area_north_east_lon").append(",")
                            .append("_geo_area_shape_type").append(",")
                            .append("_geo_area_type").append(",")
                            .append("_ng_flag").append(",")
                            .append("_created").append(",")
                            .append("_update_class").append(",")
                            .append("_modified").append(") VALUES(?,?,?,?,?,?,?,?,?,?,?,?);");
                    List<List<String>> bindArgsList = new ArrayList<>();
                    for (GeoArea p : data) {
                        List<String> args = new ArrayList<>();
                        args.add(String.valueOf(p.geoAreaId));
                        args.add(p.name);
                        args.add(String.valueOf(p.southWestLat));
                        args.add(String.valueOf(p.southWestLon));
                        args.add(String.valueOf(p.northEastLat));
                        args.add(String.valueOf(p.northEastLon));
                        args.add(String.valueOf(p.shapeType));
                        args.add(String.valueOf(p.areaType));
                        // _ng_flag is written as the constant "1" for every row, not taken from
                        // p.ngFlag.
                        args.add("1");

                        bindArgsList.add(args);
                    }

                    executeInsertBatch(sqlBuilder.toString(), bindArgsList, GeoAreaDao.this.getClass().getCanonicalName());
                } catch (Exception e) {
                    Logger.logWriteError();
                    throw e;
                }
                return true;
            }
        }.executeWithRetry(context);
        // A null result from executeWithRetry counts as failure.
        return result != null && result;
    }

    /**
     * Calls the inherited delete with a null selection and null arguments inside RetryTask. Write
     * errors are logged and rethrown, and a null task result gives false.
     */
    @Override
    public boolean deleteAll(final Context context) {
        Boolean result = (Boolean) new RetryTask() {
            @Override
            public Object execute() {
                try {
                    delete(null, null);
                } catch (Exception e) {
                    Logger.logWriteError();
                    throw e;
                }
                return true;
            }
        }.executeWithRetry(context);
        return result != null && result;
    }

    /**
     * Reports whether readNgFlag yields true, running inside RetryTask; a null task result gives
     * false.
     */
    @Override
    public boolean isNgFlagSet(final Context context) {
        Boolean result = (Boolean) new RetryTask() {
            @Override
            public Object execute() {
                boolean flag;
                try {
                    flag = readNgFlag();
                } catch (Exception e) {
                    Logger.logReadError();
                    throw e;
                }
                return flag;
            }
        }.executeWithRetry(context);
        return result != null && result;
    }

    /**
     * Returns how many rows have _ng_flag = 1, or 0 when executeWithRetry yields null.
     */
    @Override
    public int countNgFlagged(final Context context) {
        Integer result = (Integer) new RetryTask() {
            @Override
            public Object execute() {
                int count;
                try {
                    count = countNgFlaggedRows();
                } catch (Exception e) {
                    Logger.logReadError();
                    throw e;
                }
                return count;
            }
        }.executeWithRetry(context);
        return result != null ? result : 0;
    }

    private boolean readNgFlag() {
        // Starts as "1", so the method reports true when the query returns no row. Otherwise the
        // first column of the first row decides, and only the exact string "1" gives true.
        String result = "1";
        Cursor c = null;
        try {
            c = rawQuery(tableExistsSql());
            if (c.moveToFirst() && c.getCount() > 0) {
                result = c.getString(0);
            }
        } catch (Exception e) {
            throw e;
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return result.equals("1");
    }
    
 private int countNgFlaggedRows() {
        // Selects whole rows only to count them; the number comes from getCount. For example,
        // three flagged rows give 3, and an empty result leaves count at 0.
        StringBuilder select = new StringBuilder(selectAllSql()).append(" WHERE ")
                .append("_ng_flag").append(" = 1;");
        
        Cursor c = null;
        int count = 0;
        try {
            c = rawQuery(select.toString());
            if (c.moveToFirst()) {
                count = c.getCount();
            }
        } catch (Exception e) {
            throw e;
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return count;
    }
}
