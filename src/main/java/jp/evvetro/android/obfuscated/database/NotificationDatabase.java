/*
 * Keeps the single helper for notification.ppdb, now at schema version 2. A new file gets
 * notification_data with every column in onCreate. A file still at version 1 goes through
 * onUpgrade, which adds _notified_time and _reset_time, so both paths end with the same columns.
 */
package jp.evvetro.android.obfuscated.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public final class NotificationDatabase extends BaseDatabase {

	private static NotificationDatabase instance;
	
	synchronized public static NotificationDatabase getInstance(Context context) {
		if ((instance == null) && canOpen(context, "/ppsdk2/db/notification.ppdb")) {
			instance = new NotificationDatabase(context);
		}
		return instance;
	}

	private NotificationDatabase(Context context) {
		// Version 2 makes SQLiteOpenHelper call onUpgrade(db, 1, 2) for files created at version
		// 1.
		super(context, "/ppsdk2/db/notification.ppdb", null, 2);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
        StringBuilder sql = new StringBuilder();
        sql.append("CREATE TABLE notification_data ( ").append(leadingColumnsSql());
        sql.append("_notification_id TEXT NOT NULL");
        sql.append(", _notified_count INTEGER NOT NULL");
        sql.append(", _tag_id TEXT NOT NULL");
        // Nullable, matching the columns that onUpgrade adds to older files.
        sql.append(", _notified_time TEXT");
        sql.append(", _reset_time TEXT");
        sql.append(", ").append(trailingColumnsSql());
        sql.append(" );");
        db.execSQL(sql.toString());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only a step from version 1 runs, since a file already at 2 has both columns. After ALTER
        // TABLE ADD COLUMN, existing rows read NULL in both new columns.
        if (oldVersion == 1 && newVersion >= 2) {
            StringBuilder c1Builder = new StringBuilder();
            c1Builder.append("ALTER TABLE ").append("notification_data").append(" ADD COLUMN _notified_time TEXT");
            c1Builder.append("; ");
            StringBuilder c2Builder = new StringBuilder();
            c2Builder.append("ALTER TABLE ").append("notification_data").append(" ADD COLUMN _reset_time TEXT");
            c2Builder.append("; ");
            // The ALTERs run in order, so if the first throws, the second is not attempted and the
            // exception goes no further than this method.
            try {
                db.execSQL(c1Builder.toString());
                db.execSQL(c2Builder.toString());
            } catch (Exception e) {
            }
        }
	}

	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
