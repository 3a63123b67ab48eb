/*
 * Bulk-loads and reads the train-line master table through a content provider. Rows are keyed by
 * line code and carry a prefecture code, and the class can list lines for a prefecture or look up
 * the prefecture of a line.
 */
package net.brisavik.android.kankou.dao;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import java.util.ArrayList;

import net.brisavik.android.kankou.provider.TrainLines;

/**
 * 鉄道路線マスターを操作するDaoクラス
 */
public final class TrainLineDao {

    /**
     * Positions within COLUMNS; they are declared out of order here, but each value matches its
     * column's position in the array.
     */
    public static final int ID_INDEX = 0;
    public static final int PREFECTURE_CODE_INDEX = 3;
    public static final int TRAIN_LINE_CODE_INDEX = 1;
    public static final int TRAIN_LINE_NAME_INDEX = 2;

    private static final ContentValues[] EMPTY_ARRAY = new ContentValues[0];

    private static final String[] COLUMNS = {
            "_id",
            "train_line_code",
            "train_line_name",
            "prefecture_code"
    };
    
    private final ContentResolver mContentResolver;

    /**
     * コンストラクタ
     * @param context Context
     */
    public TrainLineDao(Context context) {
        mContentResolver = context.getContentResolver();
    }

    /**
     * 複数件のレコードを登録する。
     * @return 登録に成功した件数
     */
    public int insert(ArrayList<ContentValues> item) {
        // Passes the provider's bulkInsert result straight through as the number of rows inserted.
        return this.mContentResolver.bulkInsert(TrainLines.CONTENT_URI, item.toArray(EMPTY_ARRAY));
    }

    /**
     * 都道府県コードで検索して鉄道路線を取得する
     * @param cd 都道府県コード
     * @return 鉄道路線情報
     */
    public Cursor queryByPrefectureCode(String cd) {
        // Returns the cursor open; the caller must close it. The *_INDEX constants apply because
        // the projection is COLUMNS.
        return this.mContentResolver.query(
                TrainLines.CONTENT_URI,
                COLUMNS,
                "prefecture_code = ?",
                new String[]{ cd },
                null
        );
    }


    /**
     * 鉄道路線コードで検索して、都道府県コードを取得する
     * @param cd 鉄道路線コード
     * @return 都道府県コード
     */
    public String getPrefectureCodeByTrainLineCode(String cd) {
        // A null or empty code returns null without querying.
        if (TextUtils.isEmpty(cd)) {
            return null;
        }
        Cursor cursor = this.mContentResolver.query(
                TrainLines.CONTENT_URI,
                COLUMNS,
                "train_line_code = ?",
                new String[] { cd },
                null
        );
        try {
            // Uses only the first matching row; no match gives null.
            if (cursor.moveToNext()) {
                // COLUMNS上のprefecture_codeの位置
                return cursor.getString(PREFECTURE_CODE_INDEX);
            }
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

}
