/*
 * Reads, bulk-inserts and deletes coupon spot rows through their content provider. The general
 * query is always sorted by spot_order, and the spot-id lookup uses the provider's order.
 */
package net.brisavik.android.kankou.dao;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.List;

import net.brisavik.android.kankou.provider.CouponSpotInfo;

public final class CouponSpotInfoDao {

    private static final ContentValues[] EMPTY_ARRAY = new ContentValues[0];

    private final ContentResolver mContentResolver;

    /**
     * DAOを生成します.
     *
     * @param context コンテキスト
     */
    public CouponSpotInfoDao(Context context) {
        mContentResolver = context.getContentResolver();
    }

    /**
     * 周遊プランを取得します.
     *
     * @param projection 周遊プランカーソルカラム
     * @param selection  選択文 ( '?' は selectionArgs のパラメータに置き換わります)
     * @param args       選択文に含まれる"?"を置き換えるパラメータ配列で、selection内に出現した順番に置換されます
     * @return 周遊プランカーソル
     */
    public Cursor query(String[] projection, String selection, String[] args) {
        // The caller supplies the projection, selection and args, and results are always sorted
        // ascending by spot_order.
        return mContentResolver.query(
                CouponSpotInfo.CONTENT_URI,
                projection,
                selection,
                args,
                "spot_order ASC "
        );
    }

    /**
     * 周遊プランを取得します.
     *
     * @param spotId スポットID
     * @return 周遊プランカーソル
     */
    public Cursor queryBySpotId(String spotId) {
        // Uses the table-qualified column name and returns all columns in the provider's order,
        // with no spot_order sort.
        return mContentResolver.query(
                CouponSpotInfo.CONTENT_URI,
                null,
                "coupon_spot_info.coupon_spot_id = ?",
                new String[]{spotId},
                null
        );
    }

    /**
     * 周遊プランを登録します.
     *
     * @param items 周遊プランアイテム
     */
    public void insert(List<ContentValues> items) {
        // A zero-length array is passed to toArray, so it allocates an array sized to the list,
        // and an empty list inserts nothing.
        mContentResolver.bulkInsert(CouponSpotInfo.CONTENT_URI, items.toArray(EMPTY_ARRAY));
    }

    /**
     * 周遊プランを削除します.
     */
    public void delete() {
        // Null selection deletes every row.
        mContentResolver.delete(CouponSpotInfo.CONTENT_URI, null, null);
    }

}
