/*
 * Reads and writes the prefecture table through the content resolver: bulk registration, name
 * lookup by code, code lookup by name, and a cursor over all rows. Both lookups return null for an
 * empty argument or when no row matches, read only the first row, and close their cursor in
 * finally. The name lookup queries CONTENT_URI with a one-column projection. The code lookup and
 * query() use CONTENT_URI_NO_MAJOR_CITY with a null projection, so they rely on the provider's
 * column order that the COL_ constants describe.
 */
package net.brisavik.android.kankou.dao;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.util.ArrayList;

import net.brisavik.android.kankou.provider.Prefectures;

/**
 * 都道府県テーブルへの取得操作をサポートするDAO
 *
 */
public final class PrefectureDao {

    /**
     * 都道府県コードの長さ定数
     */
    public static final int PREFECTURE_CODE_LENGTH = 6;

    /**
     * These positions apply to full-projection cursors, such as the one from query(); they do not
     * apply to the one-column name query.
     */
    public static final int COL_ID = 0;
    public static final int COL_PREFECTURE_CODE = 1;
    public static final int COL_PREFECTURE_NAME = 2;
    public static final int COL_REGION_NAME = 3;
    /**
     * Position 0 because PREFECTURE_NAME_QUERY_COLUMNS holds only prefecture_name.
     */
    private static final int NAME_COLUMN_POSITION = 0;
    /**
     * A shared zero-length array passed to toArray, which then allocates a ContentValues[] of the
     * list's size.
     */
    private static final ContentValues[] EMPTY_ARRAY = new ContentValues[0];

    private static final String[] PREFECTURE_NAME_QUERY_COLUMNS
            = new String[]{"prefecture_name"};

    private final ContentResolver mContentResolver;

    public PrefectureDao(@NonNull Context context) {
        mContentResolver = context.getContentResolver();
    }

    /**
     * 都道府県データを登録します。
     *
     * @param contentValues 登録する値を含んだ配列
     * @return 登録件数
     */
    public int insert(@NonNull ArrayList<ContentValues> contentValues) {
        // Returns the count that bulkInsert reports; an empty list inserts nothing.
        return mContentResolver.bulkInsert(Prefectures.CONTENT_URI, contentValues.toArray(EMPTY_ARRAY));
    }

    /**
     * 引数に与えられた都道府県コードをもとに都道府県名を取得します。
     *
     * @param prefectureCode 都道府県コード
     * @return 都道府県名。空のコードや該当データがない場合はnull
     */
    public String getPrefectureNameByPrefectureCode(@NonNull String prefectureCode) {
        // An empty or null code skips the query entirely.
        if (TextUtils.isEmpty(prefectureCode)) {
            return null;
        }
        Cursor cursor = mContentResolver.query(Prefectures.CONTENT_URI, PREFECTURE_NAME_QUERY_COLUMNS,
                "prefecture_code = ?", new String[]{prefectureCode}, null);

        try {
            // Only the first row is read, so if several rows share a code, the first in the
            // provider's order wins.
            if (!cursor.moveToNext()) {
                return null;
            }
            return cursor.getString(NAME_COLUMN_POSITION);
        } finally {
            cursor.close();
        }
    }

    /**
     * 引数に与えられた都道府県名をもとに都道府県コードを取得します。
     *
     * @param prefectureName 都道府県名
     * @return 都道府県コード
     */
    public String getPrefectureCodeByPrefectureName(@NonNull String prefectureName) {
        if (TextUtils.isEmpty(prefectureName)) {
            return null;
        }
        Cursor cursor = mContentResolver
                .query(Prefectures.CONTENT_URI_NO_MAJOR_CITY, null, "prefecture_name = ?",
                        new String[]{prefectureName}, null);

        try {
            if (!cursor.moveToNext()) {
                return null;
            }
            // With a null projection the code is read at COL_PREFECTURE_CODE (1), which depends on
            // the provider's default column order.
            return cursor.getString(COL_PREFECTURE_CODE);
        } finally {
            cursor.close();
        }
    }

    /**
     * 都道府県データをCursorで返します
     *
     * @return Cursorで返します
     */
    public Cursor query() {
        // Returns every row with all columns and no sort order; the caller must close the cursor.
        return mContentResolver.query(Prefectures.CONTENT_URI_NO_MAJOR_CITY, null, null,
                null, null);
    }
}
