/*
 * Contract for bookmarked event pictures; its content URI appends "bookmark_event_picture" to the
 * base URI, and it does not implement BaseColumns.
 */
package net.brisavik.android.kankou.provider;

import android.net.Uri;

/**
 * イベントのお気に入り画像のテーブル
 */
public final class EventBookmarkPicture implements JalanSightseeingDatabase.EventBookmarkPictureColumns {
    private EventBookmarkPicture() {}

    /** Content Provider用 content uri */
    public static final Uri CONTENT_URI =
            JalanSightseeingProvider.BASE_CONTENT_URI.buildUpon().appendPath("bookmark_event_picture").build();
}
