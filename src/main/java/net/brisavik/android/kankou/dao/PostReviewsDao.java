/*
 * Wraps the content resolver for the posted-review table. It can insert one row, read the rows for
 * one sight-seeing type and id pair, delete the rows for such a pair, or delete rows registered
 * more than 30 days before today. The resolver is taken from the context once, in the constructor,
 * and is the only state. Query results use the COLUMNS projection, so the public COL_ constants
 * are positions within it.
 */
package net.brisavik.android.kankou.dao;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.annotation.NonNull;

import java.util.Calendar;

import net.brisavik.android.kankou.provider.PostReviews;
import net.brisavik.android.kankou.util.CalendarUtils;

/**
 * 投稿したレビューテーブルのDAOです。
 *
 */
public final class PostReviewsDao {

    /**
     * The order here defines the cursor positions behind the COL_ constants below, so reordering
     * or inserting a column means renumbering every constant after it.
     */
    private static final String[] COLUMNS = new String[]{"_id",
            "sight_seeing_type", "sight_seeing_id",
            "review_picture_url", "comment",
            "total_rating", "visit_year",
            "visit_month", "visit_day",
            "register_date"
    };
    public static final int COL_ID = 0;
    public static final int COL_SIGHT_SEEING_TYPE = 1;
    public static final int COL_SIGHT_SEEING_ID = 2;
    public static final int COL_REVIEW_PICTURE_URL = 3;
    public static final int COL_COMMENT = 4;
    public static final int COL_TOTAL_RATING = 5;
    public static final int COL_VISIT_YEAR = 6;
    public static final int COL_VISIT_MONTH = 7;
    public static final int COL_VISIT_DAY = 8;
    public static final int COL_REGISTER_DATE = 9;

    /**
     * Negative because deleteOverDays passes it to Calendar.add, which moves the date back by 30
     * days.
     */
    private static final int SAVED_DAYS = -30;

    private final ContentResolver mContentResolver;

    public PostReviewsDao(@NonNull Context context) {
        super();

        // フィールドの初期化
        mContentResolver = context.getContentResolver();
    }

    /**
     * 投稿レビューテーブルにデータを登録します。
     *
     * @param values 登録するデータを表すContentValuesのインスタンス
     * @return 登録したURI
     */
    public Uri insert(@NonNull ContentValues values) {
        return mContentResolver.insert(PostReviews.CONTENT_URI, values);
    }

    /**
     * 指定された観光タイプとIDと一致する投稿レビューデータを取得します。 <p/> 見どころタイプと見どころIDはNULL値が入ることがありません。
     *
     * @param sightSeeingType 取得したい観光タイプ
     * @param sightSeeingId   取得したい見どころID
     * @return 問い合わせ実行時に生成されたCursor
     * @throws IllegalArgumentException 引数にnullが含まれていた場合
     */
    public Cursor queryBySightSeeingId(@NonNull String sightSeeingType,
            @NonNull String sightSeeingId) {
        // Both values are bound to the ? placeholders, and a row must match type and id together;
        // the caller owns the returned cursor and must close it.
        return mContentResolver.query(PostReviews.CONTENT_URI, COLUMNS,
                "sight_seeing_type = ? "
                        + "AND " + "sight_seeing_id = ? ", new String[]{
                sightSeeingType, sightSeeingId}, null);
    }

    /**
     * 登録日が保存日数よりも古いデータを削除します。
     *
     * @return 削除されたデータの件数
     */
    public int deleteOverDays() {
        // The cutoff is midnight, not the current time. At 15:00 on day N it becomes 00:00 of day
        // N-30, so a row registered at any moment on day N-30 survives and rows from earlier days
        // are deleted.
        Calendar calendar = CalendarUtils.getCalendar();
        CalendarUtils.truncateTime(calendar);
        calendar.add(Calendar.DAY_OF_MONTH, SAVED_DAYS);
        // The cutoff is bound as a string of epoch milliseconds, which assumes register_date holds
        // milliseconds as well.
        return mContentResolver.delete(PostReviews.CONTENT_URI,
                "register_date < ? ", new String[]{String
                        .valueOf(calendar.getTimeInMillis())});
    }

    /**
     * Removes every row whose type and id both match and returns the provider's deleted-row count.
     */
    public int deleteBySightSeeingId(@NonNull String sightSeeingType,
            @NonNull String sightSeeingId) {
        return mContentResolver
                .delete(PostReviews.CONTENT_URI, "sight_seeing_type = ? "
                        + "AND " + "sight_seeing_id = ? ", new String[]{
                        sightSeeingType, sightSeeingId});
    }
}
