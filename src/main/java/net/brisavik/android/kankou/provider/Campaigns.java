/*
 * Contract for the campaigns table: column names come from the implemented interfaces, and the
 * content URI appends "campaigns" to the base URI.
 */
package net.brisavik.android.kankou.provider;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * キャンペーンのテーブル
 */
public final class Campaigns implements JalanSightseeingDatabase.CampaignsColumns, BaseColumns {
    private Campaigns() {}

    /** Content Provider用 content uri */
    public static final Uri CONTENT_URI =
            JalanSightseeingProvider.BASE_CONTENT_URI.buildUpon().appendPath("campaigns").build();
}
