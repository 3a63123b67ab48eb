/*
 * Hooks for reporting login success, login failure and web-view link taps, with integer link-type
 * codes.
 */
package net.brisavik.android.auth

interface AnalyticsCallback {
    object LinkType {
        const val CHANGE_PASSWORD = 1
        const val ONESHOT_RESERVATION = 2
    }

    fun onLoginSuccess()
    fun onLoginError(isReservationLogin: Boolean, httpStatusCode: String?, errorCode: String?)
    fun onWebViewLinkClicked(linkType: Int)
}
