/*
 * Contract for event bookmarks, exposing three content URIs built from the base URI; it takes
 * column names only from EventBookmarkColumns, not BaseColumns.
 */
package net.brisavik.android.kankou.provider;

import android.net.Uri;

/**
 * イベントお気に入りのテーブル
 */
public final class EventBookmark implements JalanSightseeingDatabase.EventBookmarkColumns {
    private EventBookmark() {}

    /** Content Provider用 content uri */
    public static final Uri CONTENT_URI =
            JalanSightseeingProvider.BASE_CONTENT_URI.buildUpon().appendPath("bookmark_event").build();
    /**
     * Separate path segments let the provider tell these requests apart from those sent to
     * CONTENT_URI.
     */
    public static final Uri JOIN_CONTENT_URI =
            JalanSightseeingProvider.BASE_CONTENT_URI.buildUpon().appendPath("bookmark_event_join").build();

    public static final Uri HEADER_CONTENT_URI =
            JalanSightseeingProvider.BASE_CONTENT_URI.buildUpon().appendPath("bookmark_event_header").build();
}
