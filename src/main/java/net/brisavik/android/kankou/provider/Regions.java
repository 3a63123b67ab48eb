/*
 * Contract for the regions table, with BaseColumns; its content URI appends "regions" to the base
 * URI.
 */
package net.brisavik.android.kankou.provider;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * 地方テーブル
 */
public final class Regions implements JalanSightseeingDatabase.RegionsColumns, BaseColumns {
    private Regions() {}

    /** Content Provider用 content uri */
    public static final Uri CONTENT_URI =
            JalanSightseeingProvider.BASE_CONTENT_URI.buildUpon().appendPath("regions").build();
}
