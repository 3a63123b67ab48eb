/*
 * Contract for the train_lines path: a content URI built on the shared base URI plus constants
 * inherited from its interfaces, including BaseColumns.
 */
package net.brisavik.android.kankou.provider;

import android.net.Uri;
import android.provider.BaseColumns;

public final class TrainLines implements
		JalanSightseeingDatabase.TrainLinesColumns, BaseColumns {

	private TrainLines() {
	}

	public static final Uri CONTENT_URI = JalanSightseeingProvider.BASE_CONTENT_URI
			.buildUpon().appendPath("train_lines").build();

}
