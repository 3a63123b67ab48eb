/*
 * Stores wifi access point records with a position in the wifi_data table and reads them back with
 * their tags from wifi_tag_data. insertAll writes each Tile with _ng_flag set to 1, and the
 * lookups and counts select only rows with that flag, so they see the rows written here. The two
 * lookups build the same LEFT JOIN, which yields one row per tag, and fold those rows into one
 * Tile per wifi id with its list of tags. The remaining methods count rows, check the table and
 * clear it.
 */
package jp.evvetro.android.obfuscated.geoarea;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;
import android.util.Pair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.evvetro.android.obfuscated.model.Tile;
import jp.evvetro.android.obfuscated.model.WifiTag;
import jp.evvetro.android.obfuscated.util.Logger;

public final class WifiDao extends AbstractDao {

    /**
     * getTableName and the AbstractDao SQL helpers use the table name given here; the hand-built
     * queries below spell out wifi_data directly.
     */
    public WifiDao(SQLiteDatabase database) {
        super(database, "wifi_data");
    }

    /**
     * Counts rows whose latitude lies in any of latitudeRanges and whose longitude lies in any of
     * longitudeRanges. The two sets combine independently, not pairwise. For example, latitude
     * ranges [35,36] and [40,41] with longitude range [139,140] match a point at (40.5, 139.5). BETWEEN
     * includes both ends, so each pair needs first ≤ second to match anything.
     */
    public final long countInRanges(List<Pair<Double, Double>> latitudeRanges, List<Pair<Double, Double>> longitudeRanges) {
        StringBuilder sb = new StringBuilder("SELECT ");
        sb.append(" count(1)");
        sb.append(" FROM ");
        sb.append("wifi_data");
        sb.append(" WHERE ");
        sb.append("_ng_flag");
        sb.append(" = 1");
        sb.append(" AND (");
        List<String> latitudeClauses = new ArrayList<>();
        for (Pair<Double, Double> pair : latitudeRanges) {
            // Each bound goes into the SQL text in Double's string form rather than being bound as
            // a parameter. Neither range list may be empty: an empty list leaves its parentheses
            // empty, and compiling the statement then fails.
            latitudeClauses.add("_latitude BETWEEN " + pair.first + " AND " + pair.second);
        }
        sb.append(TextUtils.join(" OR ", latitudeClauses));
        sb.append(" )");
        sb.append(" AND ");
        sb.append("( ");
        List<String> longitudeClauses = new ArrayList<>();
        for (Pair<Double, Double> pair : longitudeRanges) {
            longitudeClauses.add("_longitude BETWEEN " + pair.first + " AND " + pair.second);
        }
        sb.append(TextUtils.join(" OR ", longitudeClauses));
        sb.append(" )");
        SQLiteStatement statement = null;
        try {
            try {
                statement = getDatabase().compileStatement(sb.toString());
                // simpleQueryForLong returns the first column of the first row, which here is the
                // count.
                return statement.simpleQueryForLong();
            } catch (Exception e) {
                throw e;
            }
        } finally {
            if (statement != null) {
                statement.close();
            }
        }
    }

    /**
     * Values are collected as strings for each Tile, in the column order of the insert statement,
     * and the whole batch goes to executeInsertBatch with this class's canonical name. Each row
     * supplies the first eight columns; the statement lists three more, _created, _update_class
     * and _modified, for which this method gives no values.
     */
    public final void insertAll(List<Tile> list) {
        List<List<String>> rows = new ArrayList<>();
        StringBuilder sql = new StringBuilder(insertIntoSql()).append(" (").append("_wifi_id").append(",").append("_wifi_uuid").append(",").append("_bssid").append(",").append("_wifi_name").append(",").append("_latitude").append(",").append("_longitude").append(",").append("_visibility").append(",").append("_ng_flag").append(",").append("_created").append(",").append("_update_class").append(",").append("_modified").append(")").append(" VALUES").append("(").append("?").append(",").append("?").append(",").append("?").append(",").append("?").append(",").append("?").append(",").append("?").append(",").append("?").append(",").append("?").append(",").append("?").append(",").append("?").append(",").append("?").append(");");
        for (Tile tile : list) {
            List<String> row = new ArrayList<>();
            row.add(tile.wifiId);
            // The Tile's ssid is written to _wifi_uuid, the column that the lookups read back as
            // ssid.
            row.add(tile.ssid);
            row.add(tile.bssid);
            row.add(tile.wifiName);
            row.add(tile.latitude);
            row.add(tile.longitude);
            row.add(tile.visibility);
            // Setting _ng_flag to 1 lets the _ng_flag = 1 filters in the lookups and counts match
            // these rows.
            row.add("1");
            rows.add(row);
        }
        executeInsertBatch(sql.toString(), rows, getClass().getCanonicalName());
    }

    /**
     * Returns a map from wifi id to Tile for the ids that exist with _ng_flag 1; ids that are not
     * found are simply absent. Rows are joined with wifi_tag_data, so a wifi with several tags
     * appears as several rows before folding.
     */
    public final HashMap<String, Tile> getByWifiIdList(List<String> list) {
        StringBuilder sb = new StringBuilder("SELECT ");
        sb.append("wifi_data");
        sb.append(".");
        // _wifi_id is qualified because both joined tables have that column; without the table
        // name SQLite would reject it as ambiguous.
        sb.append("_wifi_id");
        sb.append(" as wifi_id,");
        sb.append("_bssid");
        sb.append(" as bssid,");
        sb.append("_wifi_uuid");
        sb.append(" as ssid,");
        sb.append("_wifi_name");
        sb.append(" as wifi_name,");
        sb.append("_latitude");
        sb.append(" as latitude,");
        sb.append("_longitude");
        sb.append(" as longitude,");
        sb.append("_wifi_tag_id");
        sb.append(" as wifi_tag_id,");
        sb.append("_wifi_tag_name");
        sb.append(" as wifi_tag_name");
        sb.append(" FROM ");
        sb.append("wifi_data");
        sb.append(" LEFT JOIN ");
        sb.append("wifi_tag_data");
        sb.append(" on ");
        sb.append("wifi_data");
        sb.append(".");
        sb.append("_wifi_id");
        sb.append("=");
        sb.append("wifi_tag_data");
        sb.append(".");
        sb.append("_wifi_id");
        sb.append(" WHERE ");
        sb.append("wifi_data");
        sb.append(".");
        sb.append("_ng_flag");
        sb.append(" = 1");
        sb.append(" AND ");
        sb.append("wifi_data");
        sb.append(".");
        sb.append("_wifi_id");
        sb.append(" IN (");
        List<String> escapedIds = new ArrayList<>(list.size());
        for (String id : list) {
            // sqlEscapeString wraps each id in single quotes and doubles any embedded quote, so
            // each id is written as an SQL literal inside the IN list.
            escapedIds.add(DatabaseUtils.sqlEscapeString(id));
        }
        sb.append(TextUtils.join(",", escapedIds));
        sb.append(" )");
        Cursor cursor = null;
        try {
            try {
                HashMap<String, Tile> map = new HashMap<>();
                // No selection arguments are passed, because every value is already written into
                // the SQL text.
                cursor = getDatabase().rawQuery(sb.toString(), null);
                if (cursor.moveToFirst()) {
                    do {
                        String wifiId = cursor.getString(cursor.getColumnIndex("wifi_id"));
                        // The first row for a wifi id creates its Tile and supplies its fields;
                        // later rows for the same id only add tags. For example, a wifi with tags
                        // A and B yields two rows and one Tile with two tags.
                        Tile tile = map.get(wifiId);
                        if (tile == null) {
                            tile = new Tile();
                            tile.wifiId = wifiId;
                            tile.bssid = cursor.getString(cursor.getColumnIndex("bssid"));
                            tile.ssid = cursor.getString(cursor.getColumnIndex("ssid"));
                            tile.wifiName = cursor.getString(cursor.getColumnIndex("wifi_name"));
                            tile.latitude = cursor.getString(cursor.getColumnIndex("latitude"));
                            tile.longitude = cursor.getString(cursor.getColumnIndex("longitude"));
                            tile.type = 1;
                            map.put(wifiId, tile);
                        }
                        // Creating the list before the tag check means every returned Tile has a
                        // non-null tags list, which is empty when the wifi has no tags.
                        if (tile.tags == null) {
                            tile.tags = new ArrayList<>();
                        }
                        // A tag is added for every joined row except the null-filled row
                        // the LEFT JOIN returns for a wifi that has no tag rows.
                        String tagId = cursor.getString(cursor.getColumnIndex("wifi_tag_id"));
                        if (tagId != null) {
                            WifiTag wifiTag = new WifiTag();
                            wifiTag.wifiId = wifiId;
                            wifiTag.tagId = tagId;
                            wifiTag.tagName = cursor.getString(cursor.getColumnIndex("wifi_tag_name"));
                            tile.tags.add(wifiTag);
                        }
                    } while (cursor.moveToNext());
                }
                return map;
            } catch (Exception e) {
                throw e;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Uses the same query and folding as getByWifiIdList but filters on _bssid. The map is still
     * keyed by wifi id, not BSSID, so callers look results up by the wifi id in each Tile. Several
     * wifi ids that share one BSSID give several entries.
     */
    public final HashMap<String, Tile> getByBssidList(List<String> list) {
        StringBuilder sb = new StringBuilder("SELECT ");
        sb.append("wifi_data");
        sb.append(".");
        sb.append("_wifi_id");
        sb.append(" as wifi_id,");
        sb.append("_bssid");
        sb.append(" as bssid,");
        sb.append("_wifi_uuid");
        sb.append(" as ssid,");
        sb.append("_wifi_name");
        sb.append(" as wifi_name,");
        sb.append("_latitude");
        sb.append(" as latitude,");
        sb.append("_longitude");
        sb.append(" as longitude,");
        sb.append("_wifi_tag_id");
        sb.append(" as wifi_tag_id,");
        sb.append("_wifi_tag_name");
        sb.append(" as wifi_tag_name");
        sb.append(" FROM ");
        sb.append("wifi_data");
        sb.append(" LEFT JOIN ");
        sb.append("wifi_tag_data");
        sb.append(" on ");
        sb.append("wifi_data");
        sb.append(".");
        sb.append("_wifi_id");
        sb.append("=");
        sb.append("wifi_tag_data");
        sb.append(".");
        sb.append("_wifi_id");
        sb.append(" WHERE ");
        sb.append("wifi_data");
        sb.append(".");
        sb.append("_ng_flag");
        sb.append(" = 1");
        sb.append(" AND ");
        sb.append("wifi_data");
        sb.append(".");
        sb.append("_bssid");
        sb.append(" IN (");
        List<String> escapedIds = new ArrayList<>(list.size());
        for (String id : list) {
            escapedIds.add(DatabaseUtils.sqlEscapeString(id));
        }
        sb.append(TextUtils.join(",", escapedIds));
        sb.append(" )");
        Cursor cursor = null;
        try {
            try {
                HashMap<String, Tile> map = new HashMap<>();
                Logger.debug();
                cursor = getDatabase().rawQuery(sb.toString(), null);
                if (cursor.moveToFirst()) {
                    do {
                        String wifiId = cursor.getString(cursor.getColumnIndex("wifi_id"));
                        Tile tile = map.get(wifiId);
                        if (tile == null) {
                            tile = new Tile();
                            tile.wifiId = wifiId;
                            tile.bssid = cursor.getString(cursor.getColumnIndex("bssid"));
                            tile.ssid = cursor.getString(cursor.getColumnIndex("ssid"));
                            tile.wifiName = cursor.getString(cursor.getColumnIndex("wifi_name"));
                            tile.latitude = cursor.getString(cursor.getColumnIndex("latitude"));
                            tile.longitude = cursor.getString(cursor.getColumnIndex("longitude"));
                            tile.type = 1;
                            map.put(wifiId, tile);
                        }
                        if (tile.tags == null) {
                            tile.tags = new ArrayList<>();
                        }
                        // Tag rows are folded exactly as in getByWifiIdList.
                        String tagId = cursor.getString(cursor.getColumnIndex("wifi_tag_id"));
                        if (tagId != null) {
                            WifiTag wifiTag = new WifiTag();
                            wifiTag.wifiId = wifiId;
                            wifiTag.tagId = tagId;
                            wifiTag.tagName = cursor.getString(cursor.getColumnIndex("wifi_tag_name"));
                            tile.tags.add(wifiTag);
                        }
                    } while (cursor.moveToNext());
                }
                return map;
            } catch (Exception e) {
                throw e;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Reads the first column of the first row returned by the tableExistsSql query and returns
     * true only when that text is 1. count starts as 1, so when the query throws or returns no row
     * the method returns true; a result of 0 returns false.
     */
    public final boolean tableExists() {
        String count = "1";
        Cursor cursor = null;
        try {
            cursor = rawQuery(tableExistsSql());
            if (cursor.moveToFirst() && cursor.getCount() > 0) {
                count = cursor.getString(0);
            }
        } catch (Exception e) {
            // The error is logged and not rethrown, and the method goes on to return a result
            // based on count.
            Logger.error();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return count.equals("1");
    }

    /**
     * Deletes every row of wifi_data whatever its _ng_flag, since the statement has no WHERE
     * clause and names no other table.
     */
    public final void deleteAll() {
        StringBuilder sql = new StringBuilder().append(deleteFromSql()).append(";");
        SQLiteStatement statement = null;
        try {
            try {
                statement = getDatabase().compileStatement(sql.toString());
                statement.execute();
            } catch (SQLException e) {
                throw e;
            } catch (Exception e) {
                throw e;
            }
        } finally {
            if (statement != null) {
                statement.close();
            }
        }
    }

    /**
     * Counts every row with _ng_flag 1 at any position, using the same flag filter that
     * countInRanges applies before its range tests.
     */
    public final long countNgFlagged() {
        StringBuilder sb = new StringBuilder();
        sb.append("SELECT ");
        sb.append("COUNT(1)");
        sb.append(" FROM ");
        sb.append(getTableName());
        sb.append(" WHERE ");
        sb.append("_ng_flag");
        sb.append(" = 1");
        SQLiteStatement statement = null;
        try {
            try {
                statement = getDatabase().compileStatement(sb.toString());
                return statement.simpleQueryForLong();
            } catch (Exception e) {
                throw e;
            }
        } finally {
            if (statement != null) {
                statement.close();
            }
        }
    }
}
