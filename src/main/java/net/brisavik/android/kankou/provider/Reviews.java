/*
 * Contract for the reviews table, including _version; it is not declared final, but the private
 * constructor still blocks instances.
 */
package net.brisavik.android.kankou.provider;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * 口コミのテーブル
 */
public class Reviews implements JalanSightseeingDatabase.ReviewsColumns, BaseVersionedColumns, BaseColumns {
    private Reviews() {}

    /** Content Provider用 content uri */
    public static final Uri CONTENT_URI =
            JalanSightseeingProvider.BASE_CONTENT_URI.buildUpon().appendPath("reviews").build();
}
