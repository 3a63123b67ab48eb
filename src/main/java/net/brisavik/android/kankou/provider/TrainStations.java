/*
 * Contract for the train_stations path, giving its content URI under the shared base URI and
 * inheriting constants from three interfaces, including BaseColumns.
 */
package net.brisavik.android.kankou.provider;

import android.net.Uri;
import android.provider.BaseColumns;

public final class TrainStations implements
		JalanSightseeingDatabase.TrainStationsColumns, BaseVersionedColumns, BaseColumns {

	private TrainStations() {
	}

	public static final Uri CONTENT_URI = JalanSightseeingProvider.BASE_CONTENT_URI
			.buildUpon().appendPath("train_stations").build();

}
