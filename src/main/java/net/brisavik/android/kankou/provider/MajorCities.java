/*
 * Contract for major cities that inherits column names from both the major cities and the major
 * large areas interfaces; its URI ends in "major_cities".
 */
package net.brisavik.android.kankou.provider;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * 主要都市テーブル
 */
public final class MajorCities implements JalanSightseeingDatabase.MajorCitiesColumns, JalanSightseeingDatabase.MajorLargeAreasColumns, BaseColumns {
    private MajorCities() {}

    /** Content Provider用 content uri */
    public static final Uri CONTENT_URI =
            JalanSightseeingProvider.BASE_CONTENT_URI.buildUpon().appendPath("major_cities").build();
}
