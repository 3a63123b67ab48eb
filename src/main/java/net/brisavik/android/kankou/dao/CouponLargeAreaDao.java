/*
 * Manages coupon large-area rows through their content provider. It offers bulk insert, delete of
 * all rows, a query with a caller-chosen projection, and a lookup from area code to area name.
 */
package net.brisavik.android.kankou.dao;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import java.util.List;

import net.brisavik.android.kankou.provider.CouponLargeAreas;

public final class CouponLargeAreaDao {

    private static final ContentValues[] EMPTY_ARRAY = new ContentValues[0];

    /**
     * Column positions that fit only when the caller passes query a projection listing id, code
     * and name in that order.
     */
    public static final int COL_ID = 0;

    public static final int COL_COUPON_LARGE_AREA_CODE = 1;

    public static final int COL_COUPON_LARGE_AREA_NAME = 2;

    private static final String[] COUPON_LARGE_AREA_NAME_QUERY_COLUMNS =
            new String[] { "coupon_large_area_name" };

    /**
     * Index 0 because the lookup projection holds only the name column.
     */
    private static final int NAME_COLUMN_POSITION = 0;

    private final ContentResolver mContentResolver;

    /**
     * DAOを生成します.
     *
     * @param context コンテキスト
     */
    public CouponLargeAreaDao(Context context) {
        mContentResolver = context.getContentResolver();
    }

    /**
     * クーポンエリア大を取得します.
     *
     * @param projection エリア大カーソルカラム
     * @return クーポンエリア大
     */
    public Cursor query(String[] projection) {
        // No selection or sort order, so all rows come back in the provider's order.
        return mContentResolver.query(
                CouponLargeAreas.CONTENT_URI,
                projection,
                null,
                null,
                null
        );
    }

    /**
     * クーポンエリア大を登録します.
     *
     * @param items クーポンエリア大
     */
    public void insert(List<ContentValues> items) {
        mContentResolver.bulkInsert(CouponLargeAreas.CONTENT_URI, items.toArray(EMPTY_ARRAY));
    }

    /**
     * コードからエリア名を取得します.
     *
     * @param areaCode エリアコード
     * @return エリア名
     */
    public String getCouponLargeAreaNameByCouponLargeAreaCode(String areaCode) {
        // A null or empty code returns null without querying the provider.
        if (TextUtils.isEmpty(areaCode)) {
            return null;
        }
        Cursor cursor = mContentResolver.query(
                CouponLargeAreas.CONTENT_URI,
                COUPON_LARGE_AREA_NAME_QUERY_COLUMNS,
                "coupon_large_area_code = ?",
                new String[]{areaCode},
                null
        );
        try {
            // Reads only the first matching row, so if several rows share the code the rest are
            // ignored. With no match, the method falls through to return null.
            if (cursor.moveToNext()) {
                return cursor.getString(NAME_COLUMN_POSITION);
            }
        } finally {
            // Runs even when the return inside try is taken, so the cursor is always closed after
            // the read.
            cursor.close();
        }
        return null;
    }

    /**
     * クーポンエリア大を削除します.
     */
    public void delete() {
        // Null selection deletes every row.
        mContentResolver.delete(CouponLargeAreas.CONTENT_URI, null, null);
    }

}
