/*
 * Contract for the large areas table; its content URI appends "large_areas" to the provider's base
 * URI.
 */
package net.brisavik.android.kankou.provider;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * 大エリアのテーブル
 */
public final class LargeAreas implements JalanSightseeingDatabase.LargeAreasColumns, BaseColumns {
    private LargeAreas() {}

    /** Content Provider用 content uri */
    public static final Uri CONTENT_URI =
            JalanSightseeingProvider.BASE_CONTENT_URI.buildUpon().appendPath("large_areas").build();
}
