/*
 * Contract for the small_areas path: a content URI built on the shared base URI plus inherited
 * constants, and it cannot be instantiated.
 */
package net.brisavik.android.kankou.provider;

import android.net.Uri;
import android.provider.BaseColumns;

public final class SmallAreas implements
		JalanSightseeingDatabase.SmallAreasColumns, BaseColumns {

	private SmallAreas() {
	}

	public static final Uri CONTENT_URI = JalanSightseeingProvider.BASE_CONTENT_URI
			.buildUpon().appendPath("small_areas").build();

}
