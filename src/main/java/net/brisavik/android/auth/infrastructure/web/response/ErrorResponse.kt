/*
 * Carries a single non-null error string for a failed response.
 */
package net.brisavik.android.auth.infrastructure.web.response

data class ErrorResponse(
        val error: String
)
