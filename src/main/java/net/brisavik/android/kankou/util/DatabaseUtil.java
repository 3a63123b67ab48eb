package net.brisavik.android.kankou.util;

import android.database.sqlite.SQLiteDatabase;

/**
 * SQL helpers for database upgrades.
 */
public final class DatabaseUtil {

    private DatabaseUtil() {
    }

    /**
     * Replaces every occurrence of from by to in the given text columns of table, e.g. "http://"
     * by "https://" in picture URLs.
     */
    public static void replaceColumnData(SQLiteDatabase db, String table, String[] columns, String from, String to) {
        for (String column : columns) {
            db.execSQL("UPDATE " + table + " SET " + column + " = REPLACE(" + column + ", ?, ?)"
                    + " WHERE " + column + " LIKE ?", new Object[] { from, to, "%" + from + "%" });
        }
    }
}
