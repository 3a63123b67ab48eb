package jp.co.velravik.rs1.androidlib.commons;

import android.database.Cursor;

/**
 * データベースのユーティリティです。
 */
public final class DbUtils {

    private DbUtils() {
    }

    /**
     * 例外を出さずにカーソルを閉じます。null と閉じ済みのカーソルは無視します。
     *
     * @param cursor カーソル
     */
    public static void closeQuietly(final Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            try {
                cursor.close();
            } catch (final RuntimeException e) {
                // ignore
            }
        }
    }
}
