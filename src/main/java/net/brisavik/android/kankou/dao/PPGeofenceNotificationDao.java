/*
 * Keeps per-geofence notification settings and a sent counter in the PPGeofenceNotification
 * provider table, keyed by geofence_area_id. Rows are added with persist from caller-built
 * ContentValues, checked with isExists, read with the two query methods, and removed one area at a
 * time or all at once. updateSentCount overwrites the stored count. The ContentResolver is taken
 * at construction, so the Context must be non-null then.
 */
package net.brisavik.android.kankou.dao;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import net.brisavik.android.kankou.provider.PPGeofenceNotification;

public final class PPGeofenceNotificationDao {
    /**
     * Indices start at 1 because position 0 of COLUMNS is _id. The query methods pass a null
     * projection, so these indices match their cursors only if the provider returns columns in the
     * order of COLUMNS.
     */
    public static final int COL_GEOFENCE_AREA_ID = 1;
    public static final int COL_GEOFENCE_AREA_TYPE = 2;
    public static final int COL_MAX_SEND_COUNT = 3;
    public static final int COL_NOW_SENT_COUNT = 4;
    public static final int COL_NOTIFICATION_TIMER = 5;
    public static final int COL_TIMER_SPAN = 6;
    public static final int COL_TIME_PERIOD_START = 7;
    public static final int COL_TIME_PERIOD_END = 8;
    public static final int COL_NOTIFICATION_DELAY = 9;
    public static final int COL_NOTIFICATION_TITLE = 10;
    public static final int COL_NOTIFICATION_MESSAGE = 11;

    private static final String[] COLUMNS = new String[] {
            "_id",
            "geofence_area_id",
            "geofence_area_type",
            "max_send_count",
            "now_sent_count",
            "notification_timer",
            "timer_span",
            "time_period_start",
            "time_period_end",
            "notification_delay",
            "notification_title",
            "notification_message"
    };

    private static final String DATE_FORMAT = "yyyy-MM-dd hh:mm:ssSSS";

    private final ContentResolver mContentResolver;

    public PPGeofenceNotificationDao(final Context context) {
        mContentResolver = context.getContentResolver();
    }

    public Cursor query() {
        return mContentResolver.query(PPGeofenceNotification.CONTENT_URI,
                null, null, null, null);
    }

    /**
     * The caller owns and must close the returned cursor.
     */
    public Cursor queryByGeofenceAreaId(final String geofenceAreaId) {
        return mContentResolver.query(PPGeofenceNotification.CONTENT_URI,
                null,
                "geofence_area_id = ? ",
                new String[]{geofenceAreaId},
                null);
    }

    /**
     * Only _id is projected, because just the row count matters.
     */
    public boolean isExists(final String geofenceAreaId) {
        final Cursor cursor = mContentResolver.query(PPGeofenceNotification.CONTENT_URI,
                new String[]{"_id"},
                "geofence_area_id = ? ",
                new String[]{geofenceAreaId},
                null);

        try {
            if (cursor.getCount() > 0) {
                return true;
            }
        } finally {
            cursor.close();
        }
        return false;
    }

    /**
     * Sets now_sent_count to sentCount on every row for the area, replacing the old value rather
     * than adding to it.
     */
    public void updateSentCount(final String geofenceAreaId, final int sentCount) {
        final ContentValues values = new ContentValues();
        values.put("now_sent_count", Integer.valueOf(sentCount));
        mContentResolver.update(PPGeofenceNotification.CONTENT_URI, values,
                "geofence_area_id = ?", new String[]{geofenceAreaId});
    }

    /**
     * A null values is ignored; otherwise the row is inserted as given, with no duplicate check.
     */
    public void persist(final ContentValues values) {
        if (values == null) {
            return;
        }

        mContentResolver.insert(PPGeofenceNotification.CONTENT_URI, values);
    }

    public void removeByGeofenceId(final String geofenceIds) {
        mContentResolver.delete(PPGeofenceNotification.CONTENT_URI,
                "geofence_area_id = ?",
                new String[] { geofenceIds });
    }

    /**
     * The null selection deletes every notification row.
     */
    public void removeAll() {
        mContentResolver.delete(PPGeofenceNotification.CONTENT_URI, null, null);
    }
}
