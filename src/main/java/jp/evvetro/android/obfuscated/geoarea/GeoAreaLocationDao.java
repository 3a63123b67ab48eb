/*
 * Reads and writes point-and-radius location rows in geo_area_location_data, each tied to an area
 * by _geo_area_id, using helpers inherited from AbstractDao. Public methods share one pattern: the
 * query or write runs inside an anonymous RetryTask, and errors are logged through Logger and
 * rethrown. The Object from executeWithRetry is then cast to the return type. All three finders
 * map each cursor row through readRow in a shared loop and close the cursor in finally. Inserts
 * take rows that the caller has already flattened into string bind values.
 */
package jp.evvetro.android.obfuscated.geoarea;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import jp.evvetro.android.obfuscated.model.GeoAreaLocation;
import jp.evvetro.android.obfuscated.dao.GeoAreaLocationRepository;
import jp.evvetro.android.obfuscated.retry.RetryTask;
import jp.evvetro.android.obfuscated.util.Logger;

public final class GeoAreaLocationDao extends AbstractDao implements GeoAreaLocationRepository {
    /**
     * Passes the table name geo_area_location_data to AbstractDao along with the database.
     */
    public GeoAreaLocationDao(SQLiteDatabase db) {
        super(db, "geo_area_location_data");
    }

    /**
     * Returns only location rows whose radius is greater than zero, because it delegates to
     * findWithRadius; read errors are logged and rethrown.
     */
    @Override
    public List<GeoAreaLocation> getAll(final Context context) {
        return (List<GeoAreaLocation>) new RetryTask() {
            @Override
            public Object execute() {
                try {
                    return findWithRadius();
                } catch (Exception e) {
                    Logger.logReadError();
                    throw e;
                }
            }
        }.executeWithRetry(context);
    }

    /**
     * Returns a list because several location rows may share one _geo_area_id; read errors are
     * logged and rethrown.
     */
    @Override
    public List<GeoAreaLocation> getById(final Context context, final int id) {
        return (List<GeoAreaLocation>) new RetryTask() {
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

    private List<GeoAreaLocation> findById(int id) {
        // The id is quoted by sqlEscapeString, so 7 becomes '7'.
        StringBuilder select = new StringBuilder(selectAllSql()).append(" WHERE ")
           .append("_geo_area_id").append(" = ")
           .append(DatabaseUtils.sqlEscapeString(String.valueOf(id))).append(";");
       List<GeoAreaLocation> result = new ArrayList<>();
       Cursor c = null;
       try {
           c = rawQuery(select.toString());
           // When no row matches, moveToFirst fails and an empty list is returned. Otherwise the
           // loop reads exactly getCount rows and moves the cursor after each one.
           if (c.moveToFirst()) {
               int count = c.getCount();
               if (count == 0) {
                   return null;
               }
               for (int i = 0; i < count; i++) {
                   GeoAreaLocation p = readRow(c);
                   result.add(p);
                   c.moveToNext();
               }
           }
       } finally {
           if (c != null) {
               c.close();
           }
       }

       return result;
    }
    
    /**
     * Maps the row under the cursor to a GeoAreaLocation by column name, so callers must position
     * the cursor first. _geo_area_location_num goes into num, and the radius is read as an int.
     */
    private static GeoAreaLocation readRow(Cursor c) {
        GeoAreaLocation p = new GeoAreaLocation();
        p.id = c.getInt(c.getColumnIndex("_id"));
        p.geoAreaId = c.getInt(c.getColumnIndex("_geo_area_id"));
        p.num = c.getInt(c.getColumnIndex("_geo_area_location_num"));
        p.latitude = c.getDouble(c.getColumnIndex("_geo_area_latitude"));
        p.longitude = c.getDouble(c.getColumnIndex("_geo_area_longitude"));
        p.radius = c.getInt(c.getColumnIndex("_geo_area_radius"));

        p.created = c.getString(c.getColumnIndex("_created"));
        p.modified = c.getString(c.getColumnIndex("_modified"));
        p.ngFlag = c.getInt(c.getColumnIndex("_ng_flag"));
        p.updateClass = c.getString(c.getColumnIndex("_update_class"));
        return p;
    }

    private List<GeoAreaLocation> findWithRadius() {
        // Rows with a radius of 0 or less are left out.
        StringBuilder select = new StringBuilder(selectAllSql()).append(" WHERE ")
                           .append("_geo_area_radius").append(" > 0;");
        List<GeoAreaLocation> result = new ArrayList<>();
        Cursor c = null;
        try {
            c = rawQuery(select.toString());
            if (c.moveToFirst()) {
                int count = c.getCount();
                if (count == 0) {
                    return null;
                }
                for (int i = 0; i < count; i++) {
                    GeoAreaLocation p = readRow(c);
                    result.add(p);
                    c.moveToNext();
                }
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return result;
    }

    /**
     * Returns positive-radius locations whose centre lies inside a fixed box around the given
     * point, running through RetryTask with read errors logged and rethrown.
     */
    @Override public List<GeoAreaLocation> getNear(Context context, final double latitude, final double longitude) {
        return (List<GeoAreaLocation>) new RetryTask() {
            @Override
            public Object execute() {
                try {
                    return findNear(latitude, longitude);
                } catch (Exception e) {
                    Logger.logReadError();
                    throw e;
                }
            }
        }.executeWithRetry(context);
    }
    
    // Bounding box around the given point
    private List<GeoAreaLocation> findNear(double latitude, double longitude) {
        // The box spans 0.1644960707323709 either side in latitude and 0.135200594618643 either
        // side in longitude, with strict bounds. Example: for latitude 35.0 the accepted range is
        // about 34.83550 to 35.16450, exclusive at both ends. Only the stored centre coordinates
        // are tested; the stored radius does not change the box.
        StringBuilder select = new StringBuilder(selectAllSql())
        		.append(" WHERE ")
                .append("_geo_area_radius").append(" > 0")
                .append(" AND ")
        		.append("_geo_area_latitude").append(" < ").append(latitude + 0.1644960707323709)
                .append(" AND ")
        		.append("_geo_area_longitude").append(" < ").append(longitude + 0.135200594618643)
                .append(" AND ")
                .append("_geo_area_latitude").append(" > ").append(latitude - 0.1644960707323709)
                .append(" AND ")
                .append("_geo_area_longitude").append(" > ").append(longitude - 0.135200594618643)
                .append(" ;");

        List<GeoAreaLocation> result = new ArrayList<>();
        Cursor c = null;
        try {
            c = rawQuery(select.toString());
            if (c.moveToFirst()) {
                int count = c.getCount();
                if (count == 0) {
                    return null;
                }
                for (int i = 0; i < count; i++) {
                    GeoAreaLocation p = readRow(c);
                    result.add(p);
                    c.moveToNext();
                }
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return result;
    }
    
    /**
     * Inserts rows that the caller supplies as ready-made lists of string bind values, one list
     * per row. Each list is matched by position to the nine placeholders: _geo_area_id,
     * _geo_area_location_num, _geo_area_latitude, _geo_area_longitude, _geo_area_radius, _ng_flag,
     * _created, _update_class, _modified. No value is filled in here, so each inner list must
     * already follow this order.
     */
    @Override
    public boolean insertAll(final Context context, final List<List<String>> locations) {
        Boolean result = (Boolean) new RetryTask() {
            @Override
            public Object execute() {
                try {
                    StringBuilder sqlBuilder = new StringBuilder(insertIntoSql()).append(" (")
                            .append("_geo_area_id").append(",")
                            .append("_geo_area_location_num").append(",")
                            .append("_geo_area_latitude").append(",")
                            .append("_geo_area_longitude").append(",")
                            .append("_geo_area_radius").append(",")
                            .append("_ng_flag").append(",")
                            .append("_created").append(",")
                            .append("_update_class").append(",")
                            .append("_modified").append(") VALUES(?,?,?,?,?,?,?,?,?);");

                    executeInsertBatch(sqlBuilder.toString(), locations, GeoAreaLocationDao.this.getClass().getCanonicalName());
                } catch (Exception e) {
                    Logger.logWriteError();
                    throw e;
                }

                return true;
            }
        }.executeWithRetry(context);
        // A null result from executeWithRetry gives false.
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
}
