/*
 * Supplies the one shared helper for wifi.ppdb and, at first creation, builds wifi_data,
 * wifi_tag_data and an index on the tag table's _wifi_id. The tag table links to wifi_data through
 * that id, and both id columns use nocase collation, so matching ignores ASCII letter case. The
 * steps must run in this order because the index refers to wifi_tag_data, which has to exist
 * first.
 */
package jp.evvetro.android.obfuscated.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public final class WifiDatabase extends BaseDatabase {

	private static WifiDatabase instance;

	synchronized public static WifiDatabase getInstance(Context context) {
		if ((instance == null) && canOpen(context, "/ppsdk2/db/wifi.ppdb")) {
			instance = new WifiDatabase(context);
		}
		return instance;
	}

	private WifiDatabase(Context context) {
		super(context, "/ppsdk2/db/wifi.ppdb", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		StringBuilder wifiTableSql = new StringBuilder();
		wifiTableSql.append("CREATE TABLE wifi_data");
		wifiTableSql.append(" ( ").append(leadingColumnsSql());
		// The three identifier columns compare case-insensitively, so values that differ only in
		// ASCII case match.
		wifiTableSql.append("_wifi_id").append(" TEXT NOT NULL COLLATE nocase");
		wifiTableSql.append(", ").append("_wifi_uuid")
				.append(" TEXT NOT NULL COLLATE nocase");
		wifiTableSql.append(", ").append("_bssid")
				.append(" TEXT NOT NULL COLLATE nocase");
		wifiTableSql.append(", ").append("_wifi_name").append(" TEXT NOT NULL");
		wifiTableSql.append(", ").append("_latitude").append(" REAL NOT NULL");
		wifiTableSql.append(", ").append("_longitude").append(" REAL NOT NULL");
		wifiTableSql.append(", ").append("_visibility").append(" TEXT NOT NULL");
		wifiTableSql.append(", ").append(trailingColumnsSql());
		wifiTableSql.append(" ); ");
		db.execSQL(wifiTableSql.toString());

		StringBuilder wifiTagTableSql = new StringBuilder();
		wifiTagTableSql.append("CREATE TABLE wifi_tag_data");
		wifiTagTableSql.append(" ( ").append(leadingColumnsSql());
		wifiTagTableSql.append("_wifi_id").append(" TEXT NOT NULL COLLATE nocase");
		wifiTagTableSql.append(", ").append("_wifi_tag_id").append(" TEXT NOT NULL");
		wifiTagTableSql.append(", ").append("_wifi_tag_name").append(" TEXT");
		wifiTagTableSql.append(", ").append(trailingColumnsSql());
		wifiTagTableSql.append(" ); ");
		db.execSQL(wifiTagTableSql.toString());

        // ------ index
        StringBuilder wifiTagIndex = new StringBuilder();
        // Created without IF NOT EXISTS. It runs only inside onCreate, on a newly created file.
        wifiTagIndex.append("CREATE INDEX ").append("TAG_INDEX ");
        wifiTagIndex.append("ON ").append("wifi_tag_data");
        // The index takes on the column's nocase collation, so lookups on _wifi_id that use the
        // column's own collation can use it.
        wifiTagIndex.append(" (").append("_wifi_id").append(");");
        db.execSQL(wifiTagIndex.toString());
	}

	/**
	 * With no onDowngrade override here, SQLiteOpenHelper's default throws when the stored version
	 * is higher than 1.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
