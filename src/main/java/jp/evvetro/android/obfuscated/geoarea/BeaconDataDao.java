/*
 * DAO for the "beacon_data" table. It looks up one beacon by uuid, major and minor, bulk-inserts
 * beacons through the base class's transactional batch, checks whether the table exists and
 * deletes every row. Inserted uuids are stored upper-cased and every inserted row gets _ng_flag
 * "1". The uuid lookup uses SQLite's default case-sensitive comparison, so callers must pass the
 * upper-cased form to find an inserted beacon.
 */
package jp.evvetro.android.obfuscated.geoarea;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import jp.evvetro.android.obfuscated.model.AppleBeaconInfo;
import jp.evvetro.android.obfuscated.util.Logger;

public final class BeaconDataDao extends AbstractDao
{
    public BeaconDataDao(final SQLiteDatabase database) {
        super(database, "beacon_data");
    }
    
    public final AppleBeaconInfo findBeacon(final String uuid, final String major, final String minor) {
        final StringBuilder sb = new StringBuilder(this.selectAllSql());
        sb.append(" WHERE ").append("_beacon_uuid").append(" = ? AND ").append("_major").append(" = ? AND ").append("_minor").append(" = ?;");
        AppleBeaconInfo beacon = null;
        Cursor cursor = null;
        try {
                // String.valueOf turns a null argument into the text "null", so a null uuid, major
                // or minor searches for that literal rather than failing.
                cursor = this.getDatabase().rawQuery(sb.toString(), new String[] { String.valueOf(uuid), String.valueOf(major), String.valueOf(minor) });
                // moveToFirst is false when no row matches, giving null. If several rows match,
                // only the first is read.
                if (!cursor.moveToFirst()) {
                    beacon = null;
                }
                else if (cursor.getCount() == 0) {
                    beacon = null;
                }
                else {
                    beacon = new AppleBeaconInfo();
                    beacon.uuid = cursor.getString(cursor.getColumnIndex("_beacon_uuid"));
                    beacon.major = cursor.getInt(cursor.getColumnIndex("_major"));
                    beacon.minor = cursor.getInt(cursor.getColumnIndex("_minor"));
                    beacon.name = cursor.getString(cursor.getColumnIndex("_beacon_name"));
                    beacon.latitude = cursor.getLong(cursor.getColumnIndex("_latitude"));
                    beacon.longitude = cursor.getLong(cursor.getColumnIndex("_longitude"));
                    beacon.property = cursor.getString(cursor.getColumnIndex("_beacon_property"));
                    beacon.id = cursor.getInt(cursor.getColumnIndex("_id"));
                    beacon.created = cursor.getString(cursor.getColumnIndex("_created"));
                    beacon.modified = cursor.getString(cursor.getColumnIndex("_modified"));
                    beacon.ngFlag = cursor.getInt(cursor.getColumnIndex("_ng_flag"));
                    beacon.updateClass = cursor.getString(cursor.getColumnIndex("_update_class"));
                }
        } catch (Exception ex) {
            // Rethrown unchanged; the finally block still closes the cursor on both the success
            // and the failure path.
            throw ex;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return beacon;
    }
    
    public final void insertBeacons(final List<AppleBeaconInfo> list) {
        final StringBuilder sb = new StringBuilder(BeaconDataDao.this.insertIntoSql());
        // There are 11 columns and 11 placeholders: the row supplies the first 8, and
        // executeInsertBatch appends _created, _update_class and _modified in that order, which
        // matches the end of this list.
        sb.append(" (").append("_beacon_uuid").append(",").append("_major").append(",").append("_minor").append(",").append("_beacon_name").append(",").append("_latitude").append(",").append("_longitude").append(",").append("_beacon_property").append(",").append("_ng_flag").append(",").append("_created").append(",").append("_update_class").append(",").append("_modified").append(")").append(" VALUES(?,?,?,?,?,?,?,?,?,?,?);");
        final ArrayList rows = new ArrayList();
        for (final AppleBeaconInfo beacon : list) {
            final ArrayList<String> row = new ArrayList<String>();
            // Upper-casing with Locale.ENGLISH keeps the letters from changing under the device
            // locale; a beacon with a null uuid throws NullPointerException.
            row.add(beacon.uuid.toUpperCase(Locale.ENGLISH));
            row.add(String.valueOf(beacon.major));
            row.add(String.valueOf(beacon.minor));
            row.add(beacon.name);
            row.add(String.valueOf(beacon.latitude));
            row.add(String.valueOf(beacon.longitude));
            row.add(beacon.property);
            // Every inserted beacon starts with _ng_flag set to "1".
            row.add("1");
            rows.add(row);
        }
        // The DAO's canonical class name is stored as _update_class on every inserted row.
        this.executeInsertBatch(sb.toString(), rows, this.getClass().getCanonicalName());
    }
    
    public final boolean tableExists() {
        Cursor cursor = null;
        String count;
        try {
            cursor = this.rawQuery(this.tableExistsSql());
            // COUNT(*) returns one row whose first column is the count, read here as text, so the
            // method returns true when that text is "1".
            if (cursor.moveToFirst() && cursor.getCount() > 0) {
                count = cursor.getString(0);
            }
            else {
                // If the query yields no row, count falls back to "1" and the method returns true.
                count = "1";
            }
        } catch (Exception ex) {
            Logger.error();
            throw ex;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return count.equals("1");
    }
    
    /**
     * Deletes every row of the table in one statement, with no transaction of its own and no
     * metadata stamping.
     */
    public final void clearAll() {
        final StringBuilder sb = new StringBuilder(this.deleteFromSql());
        sb.append(";");
        SQLiteStatement compileStatement = null;
        try {
            compileStatement = this.getDatabase().compileStatement(sb.toString());
            compileStatement.execute();
        }
        catch (SQLException ex) {
            throw ex;
        }
        catch (Exception ex) {
            throw ex;
        }
        finally {
            if (compileStatement != null) {
                compileStatement.close();
            }
        }
    }
}
