/*
 * Holds the lazily created helper for geoArea.ppdb and builds three tables when the file is first
 * created. geo_area_data stores each area's name, south-west and north-east corners, shape type
 * and type. geo_area_tag_data stores its tags, and geo_area_location_data stores numbered points
 * with radii. The child tables refer to an area by _geo_area_id alone, with no foreign key
 * declared, so the schema does not check that the area exists. getInstance returns null until
 * canOpen accepts the path.
 */
package jp.evvetro.android.obfuscated.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public final class GeoAreaDatabase extends BaseDatabase {

	/**
	 * Shared by all callers once set. The synchronized getInstance keeps two threads from each
	 * building a helper.
	 */
	private static GeoAreaDatabase instance;
	
	synchronized public static GeoAreaDatabase getInstance(Context context) {
        if ((instance == null) && canOpen(context, "/ppsdk2/db/geoArea.ppdb")) {
            instance = new GeoAreaDatabase(context);
        }
        return instance;
    }

    private GeoAreaDatabase(Context context) {
        super(context, "/ppsdk2/db/geoArea.ppdb", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        StringBuilder sql = new StringBuilder();
        // leadingColumnsSql() sits directly before the first column with no comma between them.
        sql.append("CREATE TABLE geo_area_data ( ").append(leadingColumnsSql());
        sql.append("_geo_area_id INTEGER NOT NULL");
        sql.append(", _geo_area_name TEXT NOT NULL");
        sql.append(", _geo_area_south_west_lat REAL NOT NULL");
        sql.append(", _geo_area_south_west_lon REAL NOT NULL");
        sql.append(", _geo_area_north_east_lat REAL NOT NULL");
        sql.append(", _geo_area_north_east_lon REAL NOT NULL");
        sql.append(", _geo_area_shape_type INTEGER NOT NULL");
        sql.append(", _geo_area_type INTEGER NOT NULL");
        sql.append(", ").append(trailingColumnsSql());
        sql.append(");");
        db.execSQL(sql.toString());
        
        // Each table gets a fresh builder because each statement is passed to execSQL separately,
        // and execSQL runs a single statement.
        sql = new StringBuilder();
        sql.append("CREATE TABLE geo_area_tag_data ( ").append(leadingColumnsSql());
        sql.append("_geo_area_id INTEGER NOT NULL");
        sql.append(", _geo_area_tag_id TEXT NOT NULL");
        sql.append(", _geo_area_tag_name TEXT NOT NULL");
        sql.append(", ").append(trailingColumnsSql());
        sql.append(");");
        db.execSQL(sql.toString());
        
        sql = new StringBuilder();
        sql.append("CREATE TABLE geo_area_location_data ( ").append(leadingColumnsSql());
        sql.append("_geo_area_id INTEGER NOT NULL");
        sql.append(", _geo_area_location_num INTEGER NOT NULL");
        sql.append(", _geo_area_latitude REAL NOT NULL");
        sql.append(", _geo_area_longitude REAL NOT NULL");
        sql.append(", _geo_area_radius INTEGER NOT NULL");
        sql.append(", ").append(trailingColumnsSql());
        sql.append(" );");
        db.execSQL(sql.toString());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Empty, so opening a file with a higher stored version leaves the schema unchanged instead of
     * raising SQLiteOpenHelper's default downgrade error.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
