/*
 * Contract for coupon spot details with a _version column; its content URI appends
 * "coupon_spot_info" to the provider's base URI.
 */
package net.brisavik.android.kankou.provider;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * クーポン詳細情報
 */
public final class CouponSpotInfo implements JalanSightseeingDatabase.CouponSpotInfoColumns, BaseVersionedColumns, BaseColumns {
    private CouponSpotInfo() {}

    /** Content Provider用 content uri */
    public static final Uri CONTENT_URI =
            JalanSightseeingProvider.BASE_CONTENT_URI.buildUpon().appendPath("coupon_spot_info").build();
}
