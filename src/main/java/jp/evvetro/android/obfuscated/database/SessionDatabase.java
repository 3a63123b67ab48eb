/*
 * Provides the single helper for session.ppdb and creates session_data, the only table here built
 * without the shared leading and trailing columns. Each row is identified by the triple _tag_flag,
 * _type and _type_key, which together form a composite primary key.
 */
package jp.evvetro.android.obfuscated.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public final class SessionDatabase extends BaseDatabase {

	private static SessionDatabase instance;
	
	synchronized public static SessionDatabase getInstance(Context context) {
		if ((instance == null) && canOpen(context, "/ppsdk2/db/session.ppdb")) {
			instance = new SessionDatabase(context);
		}
		return instance;
	}

	private SessionDatabase(Context context) {
		super(context, "/ppsdk2/db/session.ppdb", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
        StringBuilder sql = new StringBuilder();
        sql.append("CREATE TABLE ");
        sql.append("session_data");
        sql.append(" ( ");
        // Each column definition ends in ", " itself, so the PRIMARY KEY clause can follow the
        // last column directly.
        sql.append("_tag_flag").append(" INTEGER NOT NULL, ");
        sql.append("_type").append(" INTEGER NOT NULL, ");
        sql.append("_type_key").append(" TEXT NOT NULL, ");
        sql.append("_session_id").append(" TEXT NOT NULL, ");
        sql.append("_start_time").append(" TEXT , ");
        sql.append("_last_update_time").append(" TEXT, ");
        sql.append("_relat_type_key_list").append(" TEXT, ");
        // Two rows with the same flag, type and key conflict. Inserting (1, 2, 'k') twice fails on
        // the second insert unless a conflict clause replaces or ignores it.
        sql.append(" PRIMARY KEY ( ").append("_tag_flag").append(",").append("_type").append(",").append("_type_key").append(" ) ");
        sql.append("); ");
        db.execSQL(sql.toString());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			
	}

	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
