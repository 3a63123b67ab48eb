/*
 * Contract for the geofence notification table, including the _version column; its content URI
 * appends "pp_geofence_notification" to the provider's base URI.
 */
package net.brisavik.android.kankou.provider;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * ジオフェンス通知テーブル
 */
public final class PPGeofenceNotification implements JalanSightseeingDatabase.PPGeofenceNotificationColumns, BaseVersionedColumns, BaseColumns {
    private PPGeofenceNotification() {}

    /** Content Provider用 content uri */
    public static final Uri CONTENT_URI =
            JalanSightseeingProvider.BASE_CONTENT_URI.buildUpon().appendPath("pp_geofence_notification").build();
}
