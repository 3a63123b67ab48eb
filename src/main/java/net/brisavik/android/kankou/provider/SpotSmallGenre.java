/*
 * Contract for the spot_small_genre path: a content URI on the shared base URI and inherited
 * constants.
 */
package net.brisavik.android.kankou.provider;

import android.net.Uri;

public final class SpotSmallGenre implements
		JalanSightseeingDatabase.SpotSmallGenreColumns {

	private SpotSmallGenre() {
	}

	public static final Uri CONTENT_URI = JalanSightseeingProvider.BASE_CONTENT_URI
			.buildUpon().appendPath("spot_small_genre").build();

}
