/*
 * Holds the settings for one login request (auth type, screen type and an optional one-shot URL,
 * point and vid) as an immutable Parcelable value. Callers set it up through the fluent Builder,
 * and Android rebuilds it from a Parcel through CREATOR. getLoginStartUrl joins the context with a
 * JalanAuthConfig to produce the OpenID Connect authorization URL.
 */
package net.brisavik.android.auth

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import jp.co.prilelor.ridsso.RIDSSO
import kotlin.jvm.JvmField
import kotlin.jvm.JvmStatic

/**
 * 認証リクエストに関する設定
 *
 * @param authType 認証タイプ
 * @param screenType 認証画面タイプ
 */
data class JalanAuthContext(
    @AuthType val authType: Int,
    @ScreenType val screenType: Int,
    val oneShotUrl: String?,
    val point: String?,
    val vid: String?
): Parcelable {

    companion object {

        /**
         * getLoginStartUrl checks only for AUTH_TYPE_FORCE, so any other authType value behaves as
         * a normal login.
         */
        const val AUTH_TYPE_NORMAL = 0
        const val AUTH_TYPE_FORCE = 1

        /**
         * makeLoginViewScripts reveals the one-shot reservation element only for
         * SCREEN_TYPE_CONFIRM_RESERVATION.
         */
        const val SCREEN_TYPE_NORMAL = 0
        const val SCREEN_TYPE_CONFIRM_RESERVATION = 1

        /**
         * @return Builder
         */
        @JvmStatic
        fun newBuilder(): Builder = Builder()

        @JvmField
        val CREATOR = object : Parcelable.Creator<JalanAuthContext> {
            override fun createFromParcel(parcel: Parcel) = JalanAuthContext(parcel)
            override fun newArray(size: Int) = arrayOfNulls<JalanAuthContext>(size)
        }
    }

    /**
     * Marks Int values meant to hold AUTH_TYPE_* constants; it declares no allowed values, so it
     * documents intent only.
     */
    @Target(
        AnnotationTarget.FIELD,
        AnnotationTarget.FUNCTION,
        AnnotationTarget.PROPERTY_GETTER,
        AnnotationTarget.PROPERTY_SETTER,
        AnnotationTarget.VALUE_PARAMETER
    )
    @Retention(AnnotationRetention.RUNTIME)
    annotation class AuthType

    @Target(
        AnnotationTarget.FIELD,
        AnnotationTarget.FUNCTION,
        AnnotationTarget.PROPERTY_GETTER,
        AnnotationTarget.PROPERTY_SETTER,
        AnnotationTarget.VALUE_PARAMETER
    )
    @Retention(AnnotationRetention.RUNTIME)
    annotation class ScreenType

    /**
     * [JalanAuthContext] を組み立てる Builder
     */
    class Builder {

        /**
         * With no setters called, build gives a normal login on a normal screen with all three
         * strings null.
         */
        @AuthType
        private var authType: Int = AUTH_TYPE_NORMAL

        @ScreenType
        private var screenType: Int = SCREEN_TYPE_NORMAL

        private var oneShotUrl: String? = null
        private var point: String? = null
        private var vid: String? = null

        /**
         * 認証タイプを指定
         *
         * @param authType 認証タイプ
         */
        fun setAuthType(@AuthType authType: Int): Builder {
            this.authType = authType
            return this
        }

        /**
         * ログイン画面タイプを指定
         */
        fun setScreenType(@ScreenType screenType: Int): Builder {
            this.screenType = screenType
            return this
        }

        /**
         * ワンショットURLを指定
         */
        fun setOneShotUrl(oneShotUrl: String?): Builder {
            this.oneShotUrl = oneShotUrl
            return this
        }

        /**
         * ユーザーポイントを指定
         */
        fun setPoint(point: String?): Builder {
            this.point = point
            return this
        }

        /**
         * vid を指定
         */
        fun setVid(vid: String?): Builder {
            this.vid = vid
            return this
        }

        /**
         * [JalanAuthContext] インスタンスを生成
         *
         * @return [JalanAuthContext] インスタンス
         */
        fun build(): JalanAuthContext = JalanAuthContext(
            authType = authType,
            screenType = screenType,
            oneShotUrl = oneShotUrl,
            point = point,
            vid = vid)
    }

    /**
     * Reads the fields in the same order that writeToParcel writes them; reordering either side
     * shifts every later field.
     */
    constructor(parcel: Parcel) : this(
        authType = parcel.readInt(),
        screenType = parcel.readInt(),
        oneShotUrl = parcel.readString(),
        point = parcel.readString(),
        vid = parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(authType)
        parcel.writeInt(screenType)
        parcel.writeString(oneShotUrl)
        parcel.writeString(point)
        parcel.writeString(vid)
    }

    /**
     * 0 means the parcel carries no file descriptors.
     */
    override fun describeContents(): Int = 0

    /**
     * ログイン URL を取得
     *
     * @param config [JalanAuthConfig]
     * @return ログイン URL
     */
    internal fun getLoginStartUrl(config: JalanAuthConfig): String {
        // The result is frontUrl with the path member/OIDCLogin/ appended without re-encoding,
        // plus encoded query parameters redirect_uri, client_id, response_type=code, scope (the
        // space becomes %20) and state.
        val builder = Uri.parse(config.frontUrl).buildUpon()
            .appendEncodedPath("member/OIDCLogin/")
            .appendQueryParameter("redirect_uri", config.redirectUrl)
            .appendQueryParameter("client_id", config.clientId)
            .appendQueryParameter("response_type", "code")
            .appendQueryParameter("scope", "openid r_email")
            .appendQueryParameter("state", RIDSSO.factoryState())

        // prompt=login asks the OpenID provider to demand credentials again even when a session
        // already exists.
        if (authType == AUTH_TYPE_FORCE) {
            builder.appendQueryParameter("prompt", "login")
            builder.appendQueryParameter("acr_values", "urn:recruit:acr:stdauth")
        }

        return builder.build().toString()
    }

    /**
     * Passes the config's callback through unchanged; null when the config has none.
     */
    internal fun getAnalyticsCallback(config: JalanAuthConfig): AnalyticsCallback? {
        return config.analyticsCallback
    }
}
