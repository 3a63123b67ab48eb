package calvizo.rid.auth;

import com.squareup.okhttp.MediaType;

/**
 * bind関連の定数。<br>
 */
final class Constants {

    /**
     * トークンキャッシュのXML。definition of xml which hold an access token for the cache.
     */
    static final String TOKEN_XML = "calvizo-rid-auth-accesstoken.xml";

    /**
     * トークンキャッシュに保存する際のKey。key for xml which hold an access token for the cache.
     */
    static final String TOKEN_PREFERENCE_KEY = "calvizo-rid-auth-accesstoken";

    /**
     * メタデータに定義したRidAuthサーバーのURLを取得するためのキー。key for metadata being defined URL of RidAuth Server.
     * this key is used for metadata in `AndroidManifest.xml`.
     */
    static final String META_DEFAULT_SERVER_URL_KEY = "R2_RID_AUTH_SERVER_URL";

    /**
     * this value is default timeout of request send.
     */
    static final int DEFAULT_REQUEST_TIMEOUT_IN_MILLISECONDS = 15 * 1000;

    // from standard error response code.
    static final int UNEXPECTED_SERVER_DOWN_ERROR_CODE = 500;
    static final int EXPECTED_SERVER_DOWN_ERROR_CODE = 503;

    /**
     * リクエストBODYのencodingタイプ。
     */
    public static final MediaType AUTH_ENC = MediaType
            .parse("application/json; charset=utf-8");

    // constructor
    // ------------------------------------------------------------------------------------------

    private Constants() {
        super();
    }

    /**
     * リクエストパラメータのキー。
     */
    static class RequestParams {

        // constructor
        // ------------------------------------------------------------------------------------------

        private RequestParams() {
            super();
        }

        // field
        // ------------------------------------------------------------------------------------------

        /**
         * 認証タイプ。
         */
        static final String GRANT_TYPE_KEY = "grant_type";
        static final String GRANT_TYPE_VALUE = "point.example";

        /**
         * アプリ固有の識別子。
         */
        static final String CLIENT_ID_KEY = "client_id";

        /**
         * ユーザー名。
         */
        static final String USER_NAME_KEY = "username";

        /**
         * パスワード。
         */
        static final String PASSWORD_KEY = "password";

        /**
         * 再認証。
         */
        static final String RE_AUTH_KEY = "re_auth";

        /**
         * 自動ログイン。
         */
        static final String AUTO_LOGIN_KEY = "autoLoginFlg";

        /**
         * アプリのバージョン。
         */
        static final String APP_VERSION_KEY = "app_version";

        /**
         * OSのバージョン。
         */
        static final String OS_VERSION_KEY = "os_version";

        /**
         * リクエストの内容から作成した署名データ。
         */
        static final String HMAC_SIGNATURE_KEY = "hmac_signature";

    }

    /**
     * レスポンスのキー。
     */
    static class ResponseNames {

        // constructor
        // ------------------------------------------------------------------------------------------

        private ResponseNames() {
            super();
        }

        // field
        // ------------------------------------------------------------------------------------------

        /**
         * トークン。
         */
        static final String CODE = "code";

        /**
         * エラーコード。
         */
        static final String ERROR = "error";

    }
}
