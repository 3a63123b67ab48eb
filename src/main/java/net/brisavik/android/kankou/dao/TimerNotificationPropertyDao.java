/*
 * Reads and writes timer-notification settings rows through a content provider, keyed by geofence
 * area type. Rows are added one ContentValues at a time, their send_state can be changed per area
 * type, and rows can be removed by area type and state. The resolver is fetched once in the
 * constructor, so unlike the bookmark DAO no Context is kept or checked.
 */
package net.brisavik.android.kankou.dao;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import net.brisavik.android.kankou.provider.TimerNotificationProperty;

/**
 * タイマー通知の設定
 */
public final class TimerNotificationPropertyDao {

    public static final String TYPE_LARGE = "large";
    public static final String TYPE_PREF_SPOT = "pref_spot";

    /** 完了のステータス */
    public static final String STATE_COMPLETE = "complete";
    /** 待機中 */
    public static final String STATE_IDLE = "idle";

    private static final String DATE_FORMAT = "yyyy-MM-dd hh:mm:ssSSS";

    /**
     * Holds the ContentResolver rather than the Context, so later calls need no Context check.
     */
    private final ContentResolver mContentResolver;

    private static final String[] COLUMNS = {
            "_id",
            "geofence_area_type",
            "notification_time",
            "notification_span"
    };

    /** ジオフェンスエリア種別 */
    public static final int COL_GEOFENCE_AREA_TYPE = 1;
    /** 通知時刻 */
    public static final int COL_NOTIFICATION_TIME = 2;
    /** 通知間隔 */
    public static final int COL_NOTIFICATION_SPAN = 3;


    /**
     * コンストラクタ
     * @param context Context
     */
    public TimerNotificationPropertyDao(Context context) {
        mContentResolver = context.getContentResolver();
    }

    /**
     * 全件を取得する
     */
    public Cursor query() {
        // Returns every row and column unfiltered; the caller must close the cursor.
        return this.mContentResolver.query(
                TimerNotificationProperty.CONTENT_URI,
                null,
                null,
                null,
                null
        );
    }

    /**
     * ジオフェンスエリア種別で検索する
     * @param area エリア
     */
    public Cursor queryByGeofenceAreaType(String area) {
        return this.mContentResolver.query(
                TimerNotificationProperty.CONTENT_URI,
                null,
                "geofence_area_type = ? ",
                new String[]{ area },
                null
        );
    }

    /**
     * 存在チェックをする
     * @param area エリア
     */
    public boolean isExists(String area) {
        // Projects only _id because just the row count is used; the cursor is closed before
        // returning.
        Cursor cursor = this.mContentResolver.query(
                TimerNotificationProperty.CONTENT_URI,
                new String[]{ "_id" },
                "geofence_area_type = ? ",
                new String[]{ area },
                null
        );
        try {
            return cursor.getCount() > 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }


    /**
     * ステータスを更新する
     * @param area エリア
     * @param sendState ステータス
     */
    public void updateSendState(String area, String sendState) {
        ContentValues cv = new ContentValues();
        // Changes only send_state, and on every row of that area type, not just one.
        cv.put("send_state", sendState);
        this.mContentResolver.update(
                TimerNotificationProperty.CONTENT_URI,
                cv,
                "geofence_area_type = ?",
                new String[]{ area }
        );
    }

    /**
     * 1件のレコードを登録する。
     * @param cv レコード
     */
    public void persist(ContentValues cv) {
        // A null record is ignored rather than passed to the provider.
        if (cv == null) {
            return;
        }
        this.mContentResolver.insert(TimerNotificationProperty.CONTENT_URI, cv);
    }

    /**
     * 指定したジオフェンスエリア種別＆状態のレコードを削除する
     * @param geofenceAreaType ジオフェンスエリア種別
     * @param sendState 処理状態(STATE_COMPLETE:完了 or STATE_IDLE:待機中)
     */
    public void removeByGeofenceTypeAndSendState(String geofenceAreaType, String sendState) {
        // Both conditions must match, so rows of the area type in the other state are left alone.
        this.mContentResolver.delete(
                TimerNotificationProperty.CONTENT_URI,
                "geofence_area_type = ? AND send_state = ?",
                new String[]{ geofenceAreaType, sendState }
        );
    }

}
