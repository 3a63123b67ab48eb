/*
 * Provides the one-per-process helper for ppbeacon.ppdb. On first creation it builds a
 * pp_beacon_data table keyed by product number, with name, position, property, key and date
 * columns. It also builds the beacon_tag_data table from BeaconDatabase's definition, so the two
 * beacon files share one tag-table layout. Version stays 1, and upgrade and downgrade change
 * nothing.
 */
package jp.evvetro.android.obfuscated.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public final class PpBeaconDatabase extends BaseDatabase {

	private static PpBeaconDatabase instance;
	
	synchronized public static PpBeaconDatabase getInstance(Context context) {
        if ((instance == null) && canOpen(context, "/ppsdk2/db/ppbeacon.ppdb")) {
            instance = new PpBeaconDatabase(context);
        }
        return instance;
    }

    private PpBeaconDatabase(Context context) {
        super(context, "/ppsdk2/db/ppbeacon.ppdb", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        StringBuilder beaconTableSql = new StringBuilder();
        beaconTableSql.append("CREATE TABLE pp_beacon_data");
        beaconTableSql.append(" ( ").append(leadingColumnsSql());
        // Case-insensitive collation, so product numbers that differ only in ASCII letter case
        // compare equal.
        beaconTableSql.append("_product_no").append(" TEXT NOT NULL COLLATE nocase");
        beaconTableSql.append(", ").append("_name").append(" TEXT NOT NULL");
        beaconTableSql.append(", ").append("_latitude").append(" REAL NOT NULL");
        beaconTableSql.append(", ").append("_longitude").append(" REAL NOT NULL");
        beaconTableSql.append(", ").append("_property").append(" TEXT NOT NULL");
        beaconTableSql.append(", ").append("_beaconkey").append(" TEXT NOT NULL");
        beaconTableSql.append(", ").append("_hashkey").append(" TEXT NOT NULL");
        // Dates are stored as TEXT, and every column here is NOT NULL without a default, so each
        // insert has to supply all of them.
        beaconTableSql.append(", ").append("_beacon_date").append(" TEXT NOT NULL");
        beaconTableSql.append(", ").append("_server_date").append(" TEXT NOT NULL");
        beaconTableSql.append(", ").append(trailingColumnsSql());
        beaconTableSql.append(" ); ");

        db.execSQL(beaconTableSql.toString());

        // Builds the same tag table as BeaconDatabase.onCreate, so edits to beaconTagTableSql
        // reach this file too.
        db.execSQL(BeaconDatabase.beaconTagTableSql());
    }
    
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
