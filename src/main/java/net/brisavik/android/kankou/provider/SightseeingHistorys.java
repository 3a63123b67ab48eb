/*
 * Contract for the kankou_historys path, giving its content URI under the shared base URI and
 * inheriting constants, including the _ID of BaseColumns.
 */
package net.brisavik.android.kankou.provider;

import android.net.Uri;
import android.provider.BaseColumns;

public final class SightseeingHistorys implements
		JalanSightseeingDatabase.SightseeingHistorysColumns, BaseColumns {

	private SightseeingHistorys() {
	}

	public static final Uri CONTENT_URI = JalanSightseeingProvider.BASE_CONTENT_URI
			.buildUpon().appendPath("kankou_historys").build();

}
