/*
 * Contract for the bookmark_spot_picture path: a content URI on the shared base URI and constants
 * from one inherited interface.
 */
package net.brisavik.android.kankou.provider;

import android.net.Uri;

public final class SpotBookmarkPicture implements
		JalanSightseeingDatabase.SpotBookmarkPictureColumns {

	private SpotBookmarkPicture() {
	}

	public static final Uri CONTENT_URI = JalanSightseeingProvider.BASE_CONTENT_URI
			.buildUpon().appendPath("bookmark_spot_picture").build();

}
