/*
 * Stores and reads campaign rows through the campaigns content provider. insert bulk-writes a
 * list, query returns the campaigns already started sorted by display_priority, and delete clears
 * every row.
 */
package net.brisavik.android.kankou.dao;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.List;

import net.brisavik.android.kankou.provider.Campaigns;

public final class CampaignDao {

    /**
     * The zero-length array passed to toArray makes it allocate a ContentValues[] sized to the
     * list.
     */
    private static final ContentValues[] EMPTY_ARRAY = new ContentValues[0];

    public static final int FLAG_ON = 1;

    public static final int FLAG_OFF = 0;

    private final ContentResolver mContentResolver;

    private final Context mContext;

    /**
     * Projection used by query, so callers can read the cursor by these column names.
     */
    public static final String[] COLUMNS = new String[]{
            "_id",
            "display_priority",
            "campaign_code",
            "campaign_name",
            "start_date_time",
            "end_date_time",
            "bunner_url",
            "campaign_name",
            "jump_url",
            "jalan_jump_flg"
    };

    /**
     * コンストラクタ.
     *
     * @param context コンテキスト
     */
    public CampaignDao(Context context) {
        mContext = context;
        mContentResolver = mContext.getContentResolver();
    }

    /**
     * キャンペーンを登録します.
     *
     * @param values キャンペーン
     * @return 登録件数
     */
    public int insert(List<ContentValues> values) {
        // Returns the row count the provider reports. An empty list sends an empty array.
        return mContentResolver.bulkInsert(Campaigns.CONTENT_URI, values.toArray(EMPTY_ARRAY));
    }


    /**
     * キャンペーンを検索します.
     * 取得条件：開始日時が指定日時以前
     *
     * @param datetime 現在日時
     * @return カーソル
     */
    public Cursor query(String datetime) {
        // Keeps rows whose start_date_time is at or before datetime, so datetime must be in the
        // same format as the stored values for the comparison to hold. end_date_time is not
        // checked here.
        return mContentResolver.query(
                Campaigns.CONTENT_URI,
                COLUMNS,
                "start_date_time <= ? ",
                new String[]{datetime},
                "display_priority"
        );
    }

    /**
     * キャンペーンを削除します.
     */
    public void delete() {
        // Null selection removes all campaign rows.
        mContentResolver.delete(Campaigns.CONTENT_URI, null, null);
    }

}
