/*
 * Contract for coupon large areas, combining its column interface with BaseColumns and a content
 * URI ending in "coupon_large_areas".
 */
package net.brisavik.android.kankou.provider;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * クーポン対応エリアテーブル
 */
public final class CouponLargeAreas implements JalanSightseeingDatabase.CouponLargeAreaColumns, BaseColumns {
    private CouponLargeAreas() {}

    /** Content Provider用 content uri */
    public static final Uri CONTENT_URI =
            JalanSightseeingProvider.BASE_CONTENT_URI.buildUpon().appendPath("coupon_large_areas").build();
}
