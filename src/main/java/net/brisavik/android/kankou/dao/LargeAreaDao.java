/*
 * Queries large areas from LargeAreas.CONTENT_URI by prefecture code, and maps a large area code
 * to its prefecture code or name. It takes the ContentResolver once in the constructor, so the
 * Context must be non-null there and later calls do not depend on it staying alive. The two cursor
 * methods hand the open cursor to the caller, while the two lookups close theirs before returning
 * a single string.
 */
package net.brisavik.android.kankou.dao;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import net.brisavik.android.kankou.provider.LargeAreas;

public final class LargeAreaDao {
    /**
     * Positions in LARGE_AREA_QUERY_COLUMNS, valid for cursors from queryByPrefectureCode.
     */
    public static final int COL_ID = 0;
    public static final int COL_LARGE_AREA_CODE = 1;
    public static final int COL_LARGE_AREA_NAME = 2;

    /**
     * Both are 0 because each lookup projects a single column.
     */
    private static final int NAME_COLUMN_POSITION = 0;
    private static final int PREFECTURE_COLUMN_POSITION = 0;

    private static final String[] LARGE_AREA_QUERY_COLUMNS = new String[] {
        "_id",
        "large_area_code",
        "large_area_name",
    };

    private static final String[] LARGE_AREA_NAME_QUERY_COLUMNS = new String[] {
        "large_area_name",
    };

    private static final String[] PREFECTURE_CODE_QUERY_COLUMNS = new String[] {
        "prefecture_code",
    };

    private final ContentResolver mContentResolver;

    public LargeAreaDao(final Context context) {
        mContentResolver = context.getContentResolver();
    }

    public Cursor queryByPrefectureCode(final String prefectureCode) {
        return mContentResolver.query(
                LargeAreas.CONTENT_URI,
                LARGE_AREA_QUERY_COLUMNS,
                "prefecture_code = ?", new String[] { prefectureCode },
                null);
    }

    /**
     * Uses the same filter as queryByPrefectureCode, but with a null projection, so every column
     * the provider returns for LargeAreas.CONTENT_URI is included.
     */
    public Cursor unionQueryByPrefectureCode(final String prefectureCode) {
        return mContentResolver.query(
                LargeAreas.CONTENT_URI, null,
                "prefecture_code = ?", new String[] { prefectureCode },
                null);
    }

    /**
     * Returns null for a null or empty code or when no row matches; if several rows match, the
     * first row's prefecture code is returned.
     */
    public String getPrefectureCodeByLargeAreaCode(final String largeAreaCode) {
        if (TextUtils.isEmpty(largeAreaCode)) {
            return null;
        }

        final Cursor cursor = mContentResolver.query(LargeAreas.CONTENT_URI,
                PREFECTURE_CODE_QUERY_COLUMNS,
                "large_area_code = ?", new String[] { largeAreaCode },
                null);
        try {
            if (cursor.moveToNext()) {
                return cursor.getString(PREFECTURE_COLUMN_POSITION);
            }
        } finally {
            cursor.close();
        }
        return null;
    }

    /**
     * Follows the same rules as getPrefectureCodeByLargeAreaCode but returns large_area_name
     * instead.
     */
    public String getLargeAreaNameByLargeAreaCode(final String largeAreaCode) {
        if (TextUtils.isEmpty(largeAreaCode)) {
            return null;
        }

        final Cursor cursor = mContentResolver.query(LargeAreas.CONTENT_URI,
                LARGE_AREA_NAME_QUERY_COLUMNS,
                "large_area_code = ?", new String[] { largeAreaCode },
                null);
        try {
            if (cursor.moveToNext()) {
                return cursor.getString(NAME_COLUMN_POSITION);
            }
        } finally {
            cursor.close();
        }
        return null;
    }
}
