/*
 * Reads, bulk-inserts and deletes coupon item rows through the coupon item content provider. Only
 * deletion is limited to the master-data version given to the constructor.
 */
package net.brisavik.android.kankou.dao;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.List;

import net.brisavik.android.kankou.provider.CouponItem;

public final class CouponItemDao {

    private static final ContentValues[] EMPTY_ARRAY = new ContentValues[0];

    private final ContentResolver mContentResolver;

    /**
     * Read only by delete, to pick rows whose _version matches.
     */
    private final String mVersion;

    /**
     * DAOを生成します.
     *
     * @param context コンテキスト
     * @param version マスターデータバージョン
     */
    public CouponItemDao(Context context, String version) {
        mContentResolver = context.getContentResolver();
        mVersion = version;
    }

    /**
     * クーポンアイテムを取得します.
     *
     * @return クーポンアイテム
     */
    public Cursor query() {
        // Null projection and selection return every column of every row, whatever its version.
        return mContentResolver.query(CouponItem.CONTENT_URI, null, null, null, null);
    }

    /**
     * クーポンアイテムを取得します.
     *
     * @param couponId クーポンID
     * @return クーポンアイテム
     */
    public Cursor queryByCouponId(String couponId) {
        // Matches coupon_id exactly, with no version filter, unlike delete.
        return mContentResolver.query(CouponItem.CONTENT_URI,
                null,
                "coupon_id = ?",
                new String[]{couponId},
                null);
    }

    /**
     * クーポンアイテムを登録します.
     *
     * @param items クーポンアイテム
     */
    public void insert(List<ContentValues> items) {
        // Inserted rows must carry their own _version for a later delete with that version to
        // remove them.
        mContentResolver.bulkInsert(CouponItem.CONTENT_URI, items.toArray(EMPTY_ARRAY));
    }


    /**
     * クーポンアイテムを削除します.
     */
    public void delete() {
        // Removes only rows whose _version equals the constructor's version. A DAO built with
        // version "3" leaves rows of other versions in place.
        mContentResolver.delete(CouponItem.CONTENT_URI, "_version = ?", new String[]{mVersion});
    }

}
