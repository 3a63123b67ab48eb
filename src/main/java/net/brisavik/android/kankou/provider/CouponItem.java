/*
 * Contract for coupon item details, adding the _version column from BaseVersionedColumns; its
 * content URI appends "coupon_item" to the base URI.
 */
package net.brisavik.android.kankou.provider;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * クーポンアイテム詳細情報
 */
public final class CouponItem implements JalanSightseeingDatabase.CouponItemColumns, BaseVersionedColumns, BaseColumns {
    private CouponItem() {}

    /** Content Provider用 content uri */
    public static final Uri CONTENT_URI =
            JalanSightseeingProvider.BASE_CONTENT_URI.buildUpon().appendPath("coupon_item").build();
}
