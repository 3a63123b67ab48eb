/*
 * Contract for the main train areas table, with BaseColumns; its content URI appends
 * "main_train_areas" to the base URI.
 */
package net.brisavik.android.kankou.provider;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * 主な路線エリアテーブル
 */
public final class MainTrainAreas implements JalanSightseeingDatabase.MainTrainAreasColumns, BaseColumns {
    private MainTrainAreas() {}

    /** Content Provider用 content uri */
    public static final Uri CONTENT_URI =
            JalanSightseeingProvider.BASE_CONTENT_URI.buildUpon().appendPath("main_train_areas").build();
}
