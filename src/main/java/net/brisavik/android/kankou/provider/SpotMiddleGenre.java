/*
 * Contract for the spot_middle_genre path: a content URI on the shared base URI and constants from
 * one inherited interface.
 */
package net.brisavik.android.kankou.provider;

import android.net.Uri;

public final class SpotMiddleGenre implements
		JalanSightseeingDatabase.SpotMiddleGenreColumns {

	private SpotMiddleGenre() {
	}

	public static final Uri CONTENT_URI = JalanSightseeingProvider.BASE_CONTENT_URI
			.buildUpon().appendPath("spot_middle_genre").build();

}
