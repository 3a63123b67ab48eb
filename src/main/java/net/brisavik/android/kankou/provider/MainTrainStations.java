/*
 * Contract for the main train stations table, with BaseColumns; its content URI appends
 * "main_train_stations" to the base URI.
 */
package net.brisavik.android.kankou.provider;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * 主な駅テーブル
 */
public final class MainTrainStations implements JalanSightseeingDatabase.MainTrainStationsColumns, BaseColumns {
    private MainTrainStations() {}

    /** Content Provider用 content uri */
    public static final Uri CONTENT_URI =
            JalanSightseeingProvider.BASE_CONTENT_URI.buildUpon().appendPath("main_train_stations").build();
}
