/*
 * Tags a URL with sc_vid and sc_ap=1 query parameters when a non-empty vid is supplied.
 */
package net.brisavik.android.auth.util

import android.net.Uri

class AnalyticsUtils {
    companion object {
        fun addParameterAnalytics(url: String, vid: String?): String {
            var updatedUrl = url
            // A null or empty vid returns the original string untouched, without parsing it.
            if (!vid.isNullOrEmpty()) {
                updatedUrl = Uri.parse(url).buildUpon()
                        .appendQueryParameter("sc_vid", vid)
                        .appendQueryParameter("sc_ap", "1")
                        .build()
                        .toString()
            }
            return updatedUrl
        }
    }
}
