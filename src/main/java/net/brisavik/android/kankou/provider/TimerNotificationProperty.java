/*
 * Contract for the timer_notification_property path, giving its content URI under the shared base
 * URI and inheriting constants from three interfaces, including BaseColumns.
 */
package net.brisavik.android.kankou.provider;

import android.net.Uri;
import android.provider.BaseColumns;

public final class TimerNotificationProperty implements
		JalanSightseeingDatabase.TimerNotificationPropertyColumns, BaseVersionedColumns, BaseColumns {

	private TimerNotificationProperty() {
	}

	public static final Uri CONTENT_URI = JalanSightseeingProvider.BASE_CONTENT_URI
			.buildUpon().appendPath("timer_notification_property").build();

}
