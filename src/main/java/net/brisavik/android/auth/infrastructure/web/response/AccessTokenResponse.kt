/*
 * Carries an access token and an ID token, both non-null strings.
 */
package net.brisavik.android.auth.infrastructure.web.response

data class AccessTokenResponse(
        val access_token: String,
        val id_token: String
)
