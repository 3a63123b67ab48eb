/*
 * Contract for the sds_app_version_info path: a content URI under the shared base URI plus
 * constants inherited from its interfaces; the private constructor blocks instantiation.
 */
package net.brisavik.android.kankou.provider;

import android.net.Uri;
import android.provider.BaseColumns;

public class SdsAppVersionInfos implements
		JalanSightseeingDatabase.SdsAppVersionInfosColumns, BaseColumns {

	private SdsAppVersionInfos() {
	}

	public static final Uri CONTENT_URI = JalanSightseeingProvider.BASE_CONTENT_URI
			.buildUpon().appendPath("sds_app_version_info").build();

}
