/*
 * Fetches member info for the stored access token: with no token it returns null without any
 * request, otherwise it posts the token as a form field, sends a hex SHA-1 digest of it as the
 * SmartPhoneAppID header, and awaits the Retrofit call.
 */
package net.brisavik.android.auth.infrastructure.repository

import android.content.Context
import java.io.UnsupportedEncodingException
import java.nio.charset.Charset
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import jp.co.velravik.rs1.androidlib.commons.HttpUtils
import net.brisavik.android.auth.JalanAuth
import net.brisavik.android.auth.domain.repository.MemberInfoRepository
import net.brisavik.android.auth.infrastructure.extension.await
import net.brisavik.android.auth.infrastructure.web.WebService
import net.brisavik.android.auth.infrastructure.web.response.MemberInfoResponse

internal class MemberInfoRepositoryImpl(private val webService: WebService) : MemberInfoRepository {

    override suspend fun requestMemberInfo(context: Context): MemberInfoResponse? {
        val accessToken = JalanAuth.getAccessToken(context)
        if (accessToken.isNullOrEmpty()) { return null }
        return webService.requestMemberInfo(
                getHashedString(accessToken),
                HttpUtils.getUserAgent(context),
                mapOf(Pair("token", accessToken)))
                .await()
    }

    /**
     * Returns null for null or empty input or when the digest is unavailable; the algorithm name
     * SHA selects SHA-1.
     */
    private fun getHashedString(inputString: String?): String? {
        if (inputString.isNullOrEmpty()) { return null }
        val md: MessageDigest = try {
            MessageDigest.getInstance("SHA")
        } catch (e: NoSuchAlgorithmException) {
            return null
        }

        try {
            md.update(inputString.toByteArray(Charset.forName("UTF-8")))
        } catch (e: UnsupportedEncodingException) {
            return null
        }

        val sb = StringBuilder()
        for (b in md.digest()) {
            // Masking with 0xff turns a signed byte such as -1 into 255 before hex formatting,
            // giving ff rather than a negative value.
            sb.append(Integer.toHexString(0xff and b.toInt()))
        }
        return sb.toString()
    }
}
