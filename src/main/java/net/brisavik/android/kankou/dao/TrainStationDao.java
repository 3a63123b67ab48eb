/*
 * Bulk-loads and deletes station master rows through a content provider. Every row is tagged with
 * the version string given to the constructor, so insert and delete only ever deal with that one
 * version's data.
 */
package net.brisavik.android.kankou.dao;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;

import java.util.ArrayList;

import net.brisavik.android.kankou.provider.TrainStations;

/**
 * 駅マスターを操作するDaoクラス
 */
public final class TrainStationDao {

    private static final ContentValues[] EMPTY_ARRAY = new ContentValues[0];

    private final ContentResolver mContentResolver;

    /**
     * Version tag written into each inserted row and used as the delete filter.
     */
    private final String mVersion;

    /**
     * コンストラクタ
     * @param context Context
     */
    public TrainStationDao(Context context, String version) {
        mContentResolver = context.getContentResolver();
        mVersion = version;
    }

    /**
     * 複数件のレコードを登録する。
     * @param item 駅リスト
     */
    public void insert(ArrayList<ContentValues> item) {
        for (ContentValues values : item) {
            // Adds the version to the caller's own ContentValues objects, so they stay tagged
            // after this call returns.
            values.put("_version", mVersion);
        }
        this.mContentResolver.bulkInsert(TrainStations.CONTENT_URI, item.toArray(EMPTY_ARRAY));
    }

    /**
     * 現在のバージョンの駅マスターのデータを削除する。
     */
    public void delete() {
        // Rows stored under any other version string are left untouched.
        this.mContentResolver.delete(
                TrainStations.CONTENT_URI,
                "_version = ?",
                new String[] { mVersion }
        );
    }

}
