/*
 * Owns the single helper for sendLog.ppdb, whose send_log_data table holds each entry's text, its
 * type and a fault counter.
 */
package jp.evvetro.android.obfuscated.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public final class SendLogDatabase extends BaseDatabase {

	private static SendLogDatabase instance;
	
	synchronized public static SendLogDatabase getInstance(Context context) {
		// Null comes back if canOpen refuses the path before any instance exists.
		if ((instance == null) && canOpen(context, "/ppsdk2/db/sendLog.ppdb")) {
			instance = new SendLogDatabase(context);
		}
		return instance;
	}

	private SendLogDatabase(Context context) {
		super(context, "/ppsdk2/db/sendLog.ppdb", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		StringBuilder sql = new StringBuilder();
		sql.append("CREATE TABLE send_log_data ( ").append(leadingColumnsSql());
		sql.append("_send_log TEXT NOT NULL");
		sql.append(", ").append("_send_log_type TEXT NOT NULL");
		// The quoted default '0' is stored as the integer 0 through the column's INTEGER affinity,
		// so inserts that leave out the count start it at 0.
		sql.append(", ").append("_send_log_fault_count INTEGER NOT NULL DEFAULT '0'");
		sql.append(", ").append(trailingColumnsSql());
		sql.append(" ); ");

		db.execSQL(sql.toString());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			
	}

	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
