/*
 * Requests an access token by posting a signed form to the login endpoint through WebService.
 * createRequestParams builds the fields, signs them with createSignature over the URL from
 * createLoginApiUrl, then adds code_challenge and swaps in the encrypted consumer key from
 * encryptConsumerKey. Every helper reads JalanAuth.config, and failures in signing, URL building
 * or encryption are rethrown as IllegalStateException.
 */
package net.brisavik.android.auth.infrastructure.repository

import android.content.Context
import android.util.Base64
import java.net.URI
import java.net.URISyntaxException
import java.net.URLEncoder
import java.nio.charset.Charset
import javax.crypto.Cipher
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import jp.co.prilelor.ridsso.RIDSSO
import net.brisavik.android.auth.JalanAuth
import net.brisavik.android.auth.R
import net.brisavik.android.auth.domain.repository.AccessTokenRepository
import net.brisavik.android.auth.infrastructure.extension.await
import net.brisavik.android.auth.infrastructure.web.WebService
import net.brisavik.android.auth.infrastructure.web.response.AccessTokenResponse

internal class AccessTokenRepositoryImpl(private val webService: WebService) : AccessTokenRepository {

    companion object {
        private const val CIPHER_TRANSFORMATION_NAME = "AES/ECB/PKCS7Padding"
        private const val AES = "AES"

        private fun createRequestParams(context: Context,
                                        code: String,
                                        codeVerifier: String): Map<String, String> {
            val config = JalanAuth.config
            val consumerKey = config.consumerKey
            val signatureKey = config.signatureKey

            // A LinkedHashMap keeps insertion order, which is the order the pairs are joined in
            // the signature base string.
            val params = linkedMapOf(
                    Pair("oauth_consumer_key", consumerKey),
                    Pair("oauth_nonce", RIDSSO.factoryNonce()),
                    Pair("oauth_signature_method", "HMAC-SHA1"),
                    Pair("oauth_timestamp", System.currentTimeMillis().toString()),
                    Pair("oauth_version", "2.0"),
                    Pair("x_auth_mode", "client_auth"),
                    Pair("code", code)
            )
            // Signing happens before code_challenge is added and before the consumer key is
            // replaced, so it covers the plain key but not code_challenge; reassigning an existing
            // key keeps its position.
            params["oauth_signature"] = createSignature(createLoginApiUrl(), params, signatureKey)
            params["code_challenge"] = codeVerifier
            params["oauth_consumer_key"] = encryptConsumerKey(context, consumerKey)
            return params
        }

        private fun createSignature(url: String, params: Map<String, String>, signatureKey: String): String {
            // Pairs are joined without encoding each value, then the whole string is encoded once,
            // so a=1&b=2 appears as a%3D1%26b%3D2.
            try {
                // Signature base string: method & encoded url & encoded parameters
                val join = arrayOf("POST",
                        URLEncoder.encode(url, "utf-8"),
                        URLEncoder.encode(params.map { it.key + "=" + it.value }.joinToString("&"), "utf-8"))
                        .joinToString("&")

                val mac = Mac.getInstance("HmacSHA1")
                // The HMAC key is the signature key plus an ampersand, so a key abc signs with the
                // bytes of abc&.
                mac.init(SecretKeySpec("$signatureKey&".toByteArray(Charset.forName("utf-8")), "HmacSHA1"))
                return Base64.encodeToString(mac.doFinal(join.toByteArray()), Base64.NO_WRAP)
            } catch (e: Exception) {
                throw IllegalStateException(e.message, e)
            }
        }

        private fun createLoginApiUrl(): String {
            try {
                // This URL is built apart from the Retrofit path in WebService, so a change to
                // either endpoint path needs the same change in the other.
                return URI(JalanAuth.config.baseUrl + "/ji/api/jia4002.do").toString()
            } catch (e: URISyntaxException) {
                throw IllegalStateException(e.message, e)
            }
        }

        private fun encryptConsumerKey(context: Context, consumerKey: String): String {
            // Each integer is truncated to its low byte; the array must be 16, 24 or 32 bytes or
            // cipher.init throws.
            val keys = context.resources.getIntArray(R.array.encrypt_keys)
                    .map { it.toByte() }.toByteArray()
            try {
                val cipher = Cipher.getInstance(CIPHER_TRANSFORMATION_NAME)
                cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(keys, AES))
                return Base64.encodeToString(
                        cipher.doFinal(consumerKey.toByteArray(Charset.forName("utf-8"))), Base64.DEFAULT)
            } catch (e: Exception) {
                throw IllegalStateException(e.message, e)
            }
        }
    }

    /**
     * Parameters are rebuilt per call, giving each request a new nonce and timestamp; await
     * suspends until the call yields the parsed response.
     */
    override suspend fun requestAccessToken(context: Context, code: String, codeVerifier: String): AccessTokenResponse =
            webService.requestAccessToken(createRequestParams(context, code, codeVerifier)).await()
}
