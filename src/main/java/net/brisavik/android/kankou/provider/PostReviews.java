/*
 * Contract for the table of posted reviews, with BaseColumns; its content URI appends
 * "post_reviews" to the base URI.
 */
package net.brisavik.android.kankou.provider;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * 投稿したレビューの一覧のテーブル
 */
public final class PostReviews implements JalanSightseeingDatabase.PostReviewsColumns, BaseColumns {
    private PostReviews() {}

    /** Content Provider用 content uri */
    public static final Uri CONTENT_URI =
            JalanSightseeingProvider.BASE_CONTENT_URI.buildUpon().appendPath("post_reviews").build();
}
