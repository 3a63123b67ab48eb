/*
 * Holds a fixed set of sign-in inputs and starts the asynchronous request that sends them. Builder
 * gathers the values and fills the app version and server URL from a Context. Its build method
 * checks the required fields and supplies the OS version and a default timeout. AuthTask, in the
 * same package, reads the package-private fields directly when it runs and reports the result
 * through the ResponseCallback given here. Each authorize call starts a new task, so one client
 * can be authorized more than once.
 */
package calvizo.rid.auth;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import calvizo.core.task.AsyncTaskRunnerFactory;
import calvizo.core.util.ApplicationUtil;
import calvizo.core.util.ConfigUtil;

/**
 * 認証APIと通信するためのクラス。<br>
 */
public final class RidAuthHttpClient {

    final String mClientId;

    final String mUserName;

    final String mPassword;

    final boolean mIsReAuth;

    final boolean mIsAutoLogin;

    /**
     * Package versionCode as text; "" when setContext could not read it, and null when setContext
     * was never called.
     */
    final String mAppVersion;

    /**
     * Build.VERSION.SDK_INT as text, filled in by Builder.build.
     */
    final String mOsVersion;

    /**
     * AuthTask reaches this only through a weak reference; if nothing else holds the callback, the
     * result may be dropped silently.
     */
    final ResponseCallback mCallback;

    /**
     * Used only as the HMAC key in AuthTask; it is not sent as a form field.
     */
    final String mSecretKey;

    final String mServerUrl;

    /**
     * Either both Basic values are null or both are set, as build enforces; AuthTask applies them
     * only in debug builds.
     */
    final String mBasicAuthUser;

    final String mBasicAuthPassword;

    /**
     * Milliseconds and never 0, because build replaces 0 with
     * DEFAULT_REQUEST_TIMEOUT_IN_MILLISECONDS.
     */
    final long mTimeout;

    // constructor
    // ------------------------------------------------------------------------------------------

    RidAuthHttpClient(String clientId
            , String userName
            , String password
            , boolean isReAuth
            , boolean isAutoLogin
            , String appVersion
            , String osVersion
            , ResponseCallback callback
            , String secretKey
            , String serverUrl
            , String basicAuthUser
            , String basicAuthPassword
            , long timeout
    ) {
        super();

        mClientId = clientId;
        mUserName = userName;
        mPassword = password;
        mIsReAuth = isReAuth;
        mIsAutoLogin = isAutoLogin;
        mAppVersion = appVersion;
        mOsVersion = osVersion;
        mCallback = callback;
        mSecretKey = secretKey;
        mServerUrl = serverUrl;
        mBasicAuthUser = basicAuthUser;
        mBasicAuthPassword = basicAuthPassword;
        mTimeout = timeout;
    }

    // public
    // ------------------------------------------------------------------------------------------

    /**
     * 認証処理を行う。<br>
     */
    public void authorize() {
        // A fresh AuthTask is needed for each call, because an AsyncTask instance can execute only
        // once.
        AuthTask task = new AuthTask();
        // The runner receives this client as the single argument that doInBackground reads.
        AsyncTaskRunnerFactory.newAsyncTaskRunner(task).start(new RidAuthHttpClient[]{this});
    }

    // inner class
    // ------------------------------------------------------------------------------------------

    public static final class Builder {

        // field
        // ------------------------------------------------------------------------------------------

        private String clientId;

        private String userName;

        private String password;

        /**
         * Defaults to false when setReAuth is not called; isAutoLogin behaves the same way.
         */
        private boolean isReAuth;

        private boolean isAutoLogin;

        private String appVersion;

        private String osVersion;

        private ResponseCallback callback;

        private String secretKey;

        private String serverUrl;

        private String basicAuthUser;

        private String basicAuthPassword;

        /**
         * 0 means unset, and build then substitutes the default timeout.
         */
        private long timeout;

        // constructor
        // ------------------------------------------------------------------------------------------

        public Builder() {
            super();
        }

        // public
        // ------------------------------------------------------------------------------------------

        /**
         * クライアントIDを設定する。<br>
         * @param clientId clientId
         * @return this
         */
        public Builder setClientId(String clientId) {
            this.clientId = clientId;
            return this;
        }

        /**
         * 利用者名を設定する。<br>
         * @param userName 利用者名。
         * @return this Builder
         */
        public Builder setUserName(String userName) {
            this.userName = userName;
            return this;
        }

        /**
         * パスワードを設定する。<br>
         * @param password パスワード。
         * @return this Builder
         */
        public Builder setPassword(String password) {
            this.password = password;
            return this;
        }

        /**
         * 自動ログインするかを指定する{@code boolean}値。<br>
         * @param isAutoLogin 自動ログイン
         * @return this Builder
         */
        public Builder setAutoLogin(boolean isAutoLogin) {
            this.isAutoLogin = isAutoLogin;
            return this;
        }

        /**
         * 再認証かを指定する{@code boolean}値。<br>
         * @param isReAuth 再認証
         * @return this Builder
         */
        public Builder setReAuth(boolean isReAuth) {
            this.isReAuth = isReAuth;
            return this;
        }

        /**
         * 認証結果のコールバックを設定する。<br>
         * @param callback コールバック
         * @return this Builder
         */
        public Builder setResponseCallback(ResponseCallback callback) {
            this.callback = callback;
            return this;
        }

        /**
         * リクエスト生成に用いるための共通鍵。<br>
         * @param secretKey 共通鍵
         * @return this Builder
         */
        public Builder setSecretKey(String secretKey) {
            this.secretKey = secretKey;
            return this;
        }

        /**
         * 認証に用いるBasic認証のユーザー。<br>
         * <p>設定しない場合は認証なしとなる。</p>
         * @param basicAuthUser Basic認証のユーザー
         * @return this Builder
         */
        public Builder setBasicAuthUser(String basicAuthUser) {
            this.basicAuthUser = basicAuthUser;
            return this;
        }

        /**
         * 認証に用いるBasic認証のパスワード。<br>
         * <p>設定しない場合は認証なしとなる。</p>
         * @param basicAuthPassword Basic認証のパスワード
         * @return this Builder
         */
        public Builder setBasicAuthPassword(String basicAuthPassword) {
            this.basicAuthPassword = basicAuthPassword;
            return this;
        }

        /**
         * リクエストタイムアウト : ミリ秒。<br>
         * @param timeoutInMilliseconds タイムアウト
         * @return this Builder
         */
        public Builder setTimeout(long timeoutInMilliseconds) {
            this.timeout = timeoutInMilliseconds;
            return this;
        }

        /**
         * Applicationのバージョンコードを取得し、サーバURLが未設定ならメタデータから取得する。<br>
         * 取得に失敗した場合、バージョンコードは空文字となる。
         * @param context コンテキスト
         * @return this
         */
        public Builder setContext(Context context) {
            // Reset before the null check, so a null context still yields "" rather than null.
            this.appVersion = "";
            if (null == context) {
                return this;
            }
            try {
                // versionCode becomes its decimal string; for example, 42 becomes "42".
                this.appVersion = String.valueOf(context.getPackageManager().getPackageInfo(
                                context.getPackageName(), 0).versionCode);
            } catch (PackageManager.NameNotFoundException e) {
                if (ConfigUtil.isDebug()) {
                    Log.e("r2core", e.getMessage(), e);
                }
            }
            // An already set URL wins: setServerUrl before setContext keeps the explicit URL,
            // while setServerUrl afterwards overwrites the meta-data value.
            if (TextUtils.isEmpty(this.serverUrl)) {
                try {
                    String url = ApplicationUtil.getMetaDataAsString(context
                                    , Constants.META_DEFAULT_SERVER_URL_KEY
                    );
                    // An empty meta-data value is ignored and serverUrl is left as it was.
                    if (!TextUtils.isEmpty(url)) {
                        this.serverUrl = url;
                    }
                } catch (Exception e) {
                    // Any failure reading the meta-data is only logged; if serverUrl is still
                    // null, build reports it.
                    if (ConfigUtil.isDebug()) {
                        Log.e("r2core", e.getMessage(), e);
                    }
                }
            }
            return this;
        }

        /**
         * サーバURL。<br>
         * <p>デバッグ時のみ設定できる。</p>
         * @param serverUrl URL
         * @return this Builder
         * @throws IllegalAccessException デバッグ時以外の利用の場合
         * @deprecated メタデータを利用すること
         */
        @Deprecated
        public Builder setServerUrl(String serverUrl)
                throws IllegalAccessException {
            // Always throws in release builds, so there the URL can come only from meta-data
            // through setContext.
            if (!ConfigUtil.isDebug()) {
                throw new IllegalAccessException("the app is not built for debug.");
            }
            this.serverUrl = serverUrl;
            return this;
        }

        /**
         * RidAuthクライアントを生成する。<br>
         * @return RidAuthクライアント
         */
        public RidAuthHttpClient build() {

            // Required values are checked for null only; empty strings pass.
            if (null == this.clientId) {
                throw new IllegalArgumentException("clientId may not be null.");
            }
            if (null == this.userName) {
                throw new IllegalArgumentException("userName may not be null.");
            }
            if (null == this.password) {
                throw new IllegalArgumentException("password may not be null.");
            }
            if (null == this.callback) {
                throw new IllegalArgumentException("callback may not be null.");
            }
            if (null == this.secretKey) {
                throw new IllegalArgumentException("secretKey may not be null.");
            }
            // serverUrl is null when setContext found no meta-data and setServerUrl was not
            // called, which is why the message names both causes.
            if (null == this.serverUrl) {
                throw new IllegalArgumentException("context may not be null"
                        + " or meta-data 'R2_RID_AUTH_SERVER_URL' may not be defined"
                        + " in AndroidManifest.xml."
                );
            }
            // Rejects exactly one of the two being set: (null, null) and (user, password) pass,
            // while (user, null) throws.
            if ((null == this.basicAuthUser) != (null == this.basicAuthPassword)) {
                throw new IllegalArgumentException("If a basic user or a password is set"
                        + ", both of them can't be null."
                );
            }

            // Read from the running device at build time rather than through a setter.
            this.osVersion = String.valueOf(Build.VERSION.SDK_INT);

            // Example: no setTimeout call or setTimeout(0) gives 15000 ms, setTimeout(5000) gives
            // 5000, and negative values pass through unchanged.
            return new RidAuthHttpClient(this.clientId
                    , this.userName
                    , this.password
                    , this.isReAuth
                    , this.isAutoLogin
                    , this.appVersion
                    , this.osVersion
                    , this.callback
                    , this.secretKey
                    , this.serverUrl
                    , this.basicAuthUser
                    , this.basicAuthPassword
                    , this.timeout == 0 ? Constants.DEFAULT_REQUEST_TIMEOUT_IN_MILLISECONDS
                                            : this.timeout
            );
        }

    }

    /**
     * 認証結果を受け取るためのコールバック。<br>
     */
    public static interface ResponseCallback {

        /**
         * 認証に成功したときに呼ばれる。<br>
         * @param token トークン
         */
        void onSuccessAuthorize(String token);

        /**
         * 認証に失敗したときに呼ばれる。<br>
         * @param errorCode エラーコード
         */
        void onFailureAuthorize(ErrorCode errorCode);
    }

}
