/*
 * Declares two form-encoded POST endpoints for Retrofit and holds one shared client with a Gson
 * converter, built from JalanAuth.config.baseUrl when the companion is first used, so the config
 * must be set before the first getInstance call and later baseUrl changes are not seen.
 */
package net.brisavik.android.auth.infrastructure.web

import net.brisavik.android.auth.JalanAuth
import net.brisavik.android.auth.infrastructure.web.response.AccessTokenResponse
import net.brisavik.android.auth.infrastructure.web.response.MemberInfoResponse
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Header
import retrofit2.http.POST

internal interface WebService {
    @POST("ji/api/jia4002.do")
    @FormUrlEncoded
    fun requestAccessToken(@FieldMap params: Map<String, String>): Call<AccessTokenResponse>

    /**
     * The leading slash resolves this path from the host root, ignoring any path in baseUrl,
     * whereas the token path is resolved relative to baseUrl.
     */
    @POST("/ji/api/oauth/0/3/0/memberinfo.do")
    @FormUrlEncoded
    fun requestMemberInfo(@Header("SmartPhoneAppID") smartPhoneAppId: String?,
                          @Header("User-Agent") userAgent: String,
                          @FieldMap params: Map<String, String>): Call<MemberInfoResponse>

    companion object {
        private val instance: WebService = Retrofit.Builder()
                .baseUrl(JalanAuth.config.baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(WebService::class.java)

        fun getInstance(): WebService {
            return instance
        }
    }
}
