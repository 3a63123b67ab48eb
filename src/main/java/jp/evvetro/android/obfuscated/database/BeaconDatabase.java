/*
 * Sets up one process-wide SQLite helper for the beacon.ppdb file and defines its schema: a
 * beacon_data table of beacon identity, name, position and properties, and a beacon_tag_data
 * table. getInstance builds the helper lazily, under the class lock, and only once canOpen accepts
 * the path. After that, the same object is returned without checking again. onCreate runs when the
 * file is first created and executes both CREATE TABLE statements in order. At version 1, upgrade
 * and downgrade make no schema change.
 */
package jp.evvetro.android.obfuscated.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public final class BeaconDatabase extends BaseDatabase {

    /**
     * Stays null until a getInstance call passes canOpen, so a refused call leaves room for a
     * later retry.
     */
    private static BeaconDatabase instance;

    synchronized public static BeaconDatabase getInstance(Context context) {
        // Returns null, not an exception, when canOpen rejects the path and no instance exists
        // yet.
        if ((instance == null) && canOpen(context, "/ppsdk2/db/beacon.ppdb")) {
            instance = new BeaconDatabase(context);
        }
        return instance;
    }

    private BeaconDatabase(Context context) {
        super(context, "/ppsdk2/db/beacon.ppdb", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        StringBuilder beaconTableSql = new StringBuilder();
        beaconTableSql.append("CREATE TABLE beacon_data");
        // No comma is placed between leadingColumnsSql() and _beacon_uuid, so any separator comes
        // from that method's text. trailingColumnsSql() gets its leading ", " from this builder
        // instead.
        beaconTableSql.append(" ( ").append(leadingColumnsSql());
        // COLLATE nocase makes comparisons on the UUID ignore ASCII letter case, so "ABC" matches
        // "abc".
        beaconTableSql.append("_beacon_uuid").append(" TEXT NOT NULL COLLATE nocase");
        beaconTableSql.append(", ").append("_major").append(" INTEGER NOT NULL");
        beaconTableSql.append(", ").append("_minor").append(" INTEGER NOT NULL");
        beaconTableSql.append(", ").append("_beacon_name").append(" TEXT NOT NULL");
        beaconTableSql.append(", ").append("_latitude").append(" REAL NOT NULL");
        beaconTableSql.append(", ").append("_longitude").append(" REAL NOT NULL");
        beaconTableSql.append(", ").append("_beacon_property").append(" TEXT");
        beaconTableSql.append(", ").append(trailingColumnsSql());
        beaconTableSql.append(" ); ");

        db.execSQL(beaconTableSql.toString());

        db.execSQL(beaconTagTableSql());
    }

    /**
     * Package-visible and static so PpBeaconDatabase can create the same beacon_tag_data table. A
     * change here alters both schemas.
     */
    static String beaconTagTableSql() {
        StringBuilder beaconTagTableSql = new StringBuilder();
        beaconTagTableSql.append("CREATE TABLE beacon_tag_data");
        beaconTagTableSql.append(" ( ").append(leadingColumnsSql());
        beaconTagTableSql.append("_beacon_data_id").append(" TEXT NOT NULL COLLATE nocase");
        beaconTagTableSql.append(", ").append("_beacon_tag_id").append(" TEXT NOT NULL");
        beaconTagTableSql.append(", ").append("_beacon_tag_name").append(" TEXT");
        beaconTagTableSql.append(", ").append("_beacon_kind").append(" TEXT");
        beaconTagTableSql.append(", ").append(trailingColumnsSql());
        beaconTagTableSql.append(" ); ");
        return beaconTagTableSql.toString();
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * The empty override lets a file with a higher stored version open, instead of raising the
     * exception that SQLiteOpenHelper throws by default.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
