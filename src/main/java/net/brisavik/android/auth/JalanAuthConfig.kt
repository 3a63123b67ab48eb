/*
 * Holds immutable settings for the auth module, which are created only through Builder. Unset
 * strings stay empty and the analytics callback stays null. JalanAuth keeps one instance and
 * passes its client ID and URLs to the SSO library. appType is private and only forms redirectUrl.
 */
package net.brisavik.android.auth

import android.net.Uri

import kotlin.jvm.JvmStatic

@Suppress("UNUSED")
class JalanAuthConfig private constructor(
        val baseUrl: String,
        val clientId: String,
        val frontUrl: String,
        val apiUrl: String,
        val analyticsCallback: AnalyticsCallback?,
        private val appType: String,
        val consumerKey: String,
        val signatureKey: String) {

    class Builder {
        private var baseUrl: String = ""
        private var clientId: String = ""
        private var frontUrl: String = ""
        private var apiUrl: String = ""
        private var analyticsCallback: AnalyticsCallback? = null
        private var appType: String = ""
        private var consumerKey: String = ""
        private var signatureKey: String = ""
        fun setBaseUrl(value: String) = apply { baseUrl = value }
        fun setClientId(value: String) = apply { clientId = value }
        fun setFrontUrl(value: String) = apply { frontUrl = value }
        fun setApiUrl(value: String) = apply { apiUrl = value }
        fun setAnalyticsCallback(value: AnalyticsCallback) = apply { analyticsCallback = value }
        fun setAppType(value: String) = apply { appType = value }
        fun setConsumerKey(value: String) = apply { consumerKey = value }
        fun setSignatureKey(value: String) = apply { signatureKey = value }
        /**
         * Builds from whatever was set without validation, so empty strings pass straight through.
         */
        fun build() = JalanAuthConfig(baseUrl, clientId, frontUrl, apiUrl, analyticsCallback, appType, consumerKey, signatureKey)
    }

    /**
     * Recomputed on each read by appending the encoded path to baseUrl and adding appType as a
     * query parameter. For example, appType "x" yields the path followed by ?appType=x.
     */
    internal val redirectUrl: String
        get() =
            Uri.parse(baseUrl).buildUpon()
            .appendEncodedPath("ji/pc/jiw1011.do")
            .appendQueryParameter("appType", appType)
            .build()
            .toString()

    companion object {
        // Equivalent to calling the Builder constructor, exposed statically for Java callers.
        @JvmStatic fun newBuilder() = Builder()
    }
}
