/*
 * Contract for the main prefectures table, with BaseColumns; its content URI appends
 * "main_prefectures" to the base URI.
 */
package net.brisavik.android.kankou.provider;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * 主な都道府県テーブル
 */
public final class MainPrefectures implements JalanSightseeingDatabase.MainPrefecturesColumns, BaseColumns {
    private MainPrefectures() {}

    /** Content Provider用 content uri */
    public static final Uri CONTENT_URI =
            JalanSightseeingProvider.BASE_CONTENT_URI.buildUpon().appendPath("main_prefectures").build();
}
