/*
 * Contract for the prefectures table with two content URIs: "prefectures" and
 * "prefectures_no_major_city". The second is a distinct path, so the provider can answer it
 * separately.
 */
package net.brisavik.android.kankou.provider;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * 都道府県テーブル
 */
public final class Prefectures implements JalanSightseeingDatabase.PrefecturesColumns, BaseColumns {
    private Prefectures() {}

    /** Content Provider用 content uri */
    public static final Uri CONTENT_URI =
            JalanSightseeingProvider.BASE_CONTENT_URI.buildUpon().appendPath("prefectures").build();


    public static final Uri CONTENT_URI_NO_MAJOR_CITY =
            JalanSightseeingProvider.BASE_CONTENT_URI.buildUpon().appendPath("prefectures_no_major_city").build();

}
