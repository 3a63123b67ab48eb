/*
 * Declares the suspend call that trades an authorization code and its code verifier for an access
 * token. It also holds one process-wide AccessTokenRepositoryImpl backed by the shared WebService.
 */
package net.brisavik.android.auth.domain.repository

import android.content.Context
import net.brisavik.android.auth.infrastructure.repository.AccessTokenRepositoryImpl
import net.brisavik.android.auth.infrastructure.web.WebService
import net.brisavik.android.auth.infrastructure.web.response.AccessTokenResponse

internal interface AccessTokenRepository {
    companion object {
        /**
         * Created once when the companion initializes, so every getInstance call returns this same
         * object.
         */
        private val instance: AccessTokenRepository = AccessTokenRepositoryImpl(
            webService = WebService.getInstance()
        )

        fun getInstance(): AccessTokenRepository = instance
    }

    /**
     * アクセストークンを発行
     */
    suspend fun requestAccessToken(context: Context, code: String, codeVerifier: String): AccessTokenResponse
}
