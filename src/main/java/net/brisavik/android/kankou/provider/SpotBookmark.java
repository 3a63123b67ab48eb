/*
 * Contract with three content URIs under the shared base URI, for the bookmark_spot,
 * bookmark_spot_join and bookmark_spot_header paths; it inherits only its database interface, so
 * it gets no _ID from BaseColumns.
 */
package net.brisavik.android.kankou.provider;

import android.net.Uri;

public final class SpotBookmark implements
		JalanSightseeingDatabase.SpotBookmarkColumns {

	private SpotBookmark() {
	}

	public static final Uri CONTENT_URI = JalanSightseeingProvider.BASE_CONTENT_URI
			.buildUpon().appendPath("bookmark_spot").build();
	
	public static final Uri JOIN_CONTENT_URI = JalanSightseeingProvider.BASE_CONTENT_URI
			.buildUpon().appendPath("bookmark_spot_join").build();

	public static final Uri HEADER_CONTENT_URI = JalanSightseeingProvider.BASE_CONTENT_URI
			.buildUpon().appendPath("bookmark_spot_header").build();

}
