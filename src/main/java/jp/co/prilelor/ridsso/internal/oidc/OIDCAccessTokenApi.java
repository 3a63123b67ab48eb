/*
 * Defines the data types of the authorization-code token exchange. Request.Param carries the form
 * fields sent to PATH, and Response.Success and Response.Error hold the parsed reply. Param is
 * built through its Builder, checked by checkIllegalParam and flattened by toMap into the field
 * map that the request class posts. The constant names of each Key enum are the exact wire names,
 * because both toMap and the response parser use Key.name(). The response types can be built only
 * from inside this package, where the reply JSON is parsed.
 */
package jp.co.prilelor.ridsso.internal.oidc;

import android.annotation.TargetApi;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import jp.co.prilelor.ridsso.internal.net.HttpResponse;

@TargetApi(21)
public class OIDCAccessTokenApi {
    @SuppressWarnings("unused")
    private static final String TAG = OIDCAccessTokenApi.class.getSimpleName();

    //--------------------------------------------------------
    // Request
    //--------------------------------------------------------
    public static class Request {

        /**
         * Endpoint path only, without scheme or host.
         */
        public static final String PATH = "/api/gate/oidc/androidOIDCAccessTokenReq/";

        /**
         * Cannot be instantiated; Request only groups PATH and Param.
         */
        private Request() {
        }

        /**
         * Immutable copy of the builder's values, taken when build is called; nothing is validated
         * until checkIllegalParam runs.
         */
        public static class Param implements OIDCWebApiRequest.Param {

            /**
             * Setters store values as given, including null or empty strings. build may be called
             * more than once, and each call takes a fresh snapshot.
             */
            public static class Builder {
                private String clientId;
                private String clientSecret;
                private String code;
                private String codeVerifier;
                private String grantType;
                private String redirectUri;

                private Builder() {
                }

                @NonNull
                public Builder setClientId(String clientId) {
                    this.clientId = clientId;
                    return this;
                }

                public Builder setClientSecret(String clientSecret) {
                    this.clientSecret = clientSecret;
                    return this;
                }

                @NonNull
                public Builder setCode(String code) {
                    this.code = code;
                    return this;
                }

                @NonNull
                public Builder setCodeVerifier(String codeVerifier) {
                    this.codeVerifier = codeVerifier;
                    return this;
                }

                @NonNull
                public Builder setRedirectUri(String redirectUri) {
                    this.redirectUri = redirectUri;
                    return this;
                }

                @NonNull
                public Builder setGrantType(String grantType) {
                    this.grantType = grantType;
                    return this;
                }

                @NonNull
                public Param build() {
                    return new Param(this);
                }
            }

            /**
             * Constant names are spelled exactly like the form field names, because toMap uses
             * key.name() as the field.
             */
            public enum Key {
                client_id, // String クライアントID
                client_secret, // String クライアントシークレット
                code, // String
                code_verifier, // String
                grant_type, // String "authorization_code" 固定
                redirect_uri; // String
                /**
                 * client_secret is left out, so a Param without one still passes
                 * checkIllegalParam.
                 */
                public static final Key[] REQUIRES = new Key[]{client_id, code, code_verifier, grant_type, redirect_uri};
            }

            /**
             * The only grant_type value that checkIllegalParam accepts.
             */
            public static final String GRANT_TYPE_AUTHORIZATION_CODE = "authorization_code";

            /**
             * Package-private, so code in this package can read the values without getters.
             */
            final String clientId;
            final String clientSecret;
            final String code;
            final String codeVerifier;
            final String grantType;
            final String redirectUri;

            private Param(@NonNull Builder builder) {
                this.clientId = builder.clientId;
                this.clientSecret = builder.clientSecret;
                this.code = builder.code;
                this.codeVerifier = builder.codeVerifier;
                this.grantType = builder.grantType;
                this.redirectUri = builder.redirectUri;
            }

            @NonNull
            public static Builder builder() {
                return new Builder();
            }

            @Override
            public void checkIllegalParam() throws IllegalArgumentException {
                Map<String, String> illegalParams = new HashMap<>();
                Map<String, String> map = toMap();
                for (Key key : Key.REQUIRES) {
                    String name = key.name();
                    String value = map.get(name);
                    // containsKey is already false for null and empty values because toMap drops
                    // them; the isEmpty test guards the same case again.
                    if (!map.containsKey(name) || TextUtils.isEmpty(value)) {
                        illegalParams.put(name, value);
                        continue;
                    }

                    // Only grant_type has a rule for its value beyond being present.
                    if (Key.grant_type.equals(key) == false) {
                        continue;
                    }
                    if (GRANT_TYPE_AUTHORIZATION_CODE.equals(value) == false) {
                        illegalParams.put(name, value);
                    }
                }
                int size = illegalParams.size();
                if (size > 0) {
                    throw new IllegalArgumentException("Illegal param " + illegalParams);
                }
            }

            @Override
            @NonNull
            public Map<String, String> toMap() {
                Map<String, String> map = new HashMap<>();
                if (!TextUtils.isEmpty(clientId)) {
                    map.put(Key.client_id.name(), clientId);
                }
                if (!TextUtils.isEmpty(clientSecret)) {
                    map.put(Key.client_secret.name(), clientSecret);
                }
                if (!TextUtils.isEmpty(code)) {
                    map.put(Key.code.name(), code);
                }
                if (!TextUtils.isEmpty(codeVerifier)) {
                    map.put(Key.code_verifier.name(), codeVerifier);
                }
                if (!TextUtils.isEmpty(grantType)) {
                    map.put(Key.grant_type.name(), grantType);
                }
                if (!TextUtils.isEmpty(redirectUri)) {
                    map.put(Key.redirect_uri.name(), redirectUri);
                }

                return map;
            }
        }
    }

    //--------------------------------------------------------
    // Response
    //--------------------------------------------------------
    public static class Response {

        /**
         * Typed view of a successful reply; the underlying HttpResponse.Success is passed to the
         * base class, so its code, body and headers stay reachable.
         */
        public static class Success extends OIDCWebApiResponse.Success {

            /**
             * Constant names are the JSON keys that the response parser reads.
             */
            public enum Key {
                access_token, // String アクセストークン
                expires_in, // int アクセストークンの有効期限
                auto_login, // String
                new_regist_flg, // String
                token_type, // String
                refresh_token, // String リフレッシュトークン
                id_token, // String 任意
                scope, // String
                prompt; // String 任意
                /**
                 * id_token and prompt are left out, so the parser reads them only when present and
                 * they stay null otherwise.
                 */
                public static final Key[] REQUIRES = new Key[]{
                        access_token, expires_in, auto_login, new_regist_flg, token_type, refresh_token, scope
                };
            }

            /*package*/
            static class Builder {
                @NonNull
                private HttpResponse.Success httpResponse;

                private String accessToken;
                /**
                 * Stays 0 if setExpiresIn is never called.
                 */
                private int expiresIn;
                private String autoLogin;
                private String newRegistFlg;
                private String tokenType;
                private String refreshToken;
                private String idToken;
                private String scope;
                private String prompt;

                private Builder(@NonNull HttpResponse.Success httpResponse) {
                    this.httpResponse = httpResponse;
                }

                @NonNull
                /*package*/ Builder setAccessToken(@NonNull String accessToken) {
                    this.accessToken = accessToken;
                    return this;
                }

                @NonNull
                /*package*/ Builder setExpiresIn(int expiresIn) {
                    this.expiresIn = expiresIn;
                    return this;
                }

                @NonNull
                /*package*/ Builder setAutoLogin(@NonNull String autoLogin) {
                    this.autoLogin = autoLogin;
                    return this;
                }

                @NonNull
                /*package*/ Builder setNewRegistFlg(@NonNull String newRegistFlg) {
                    this.newRegistFlg = newRegistFlg;
                    return this;
                }

                @NonNull
                /*package*/ Builder setTokenType(@NonNull String tokenType) {
                    this.tokenType = tokenType;
                    return this;
                }

                @NonNull
                /*package*/ Builder setRefreshToken(@NonNull String refreshToken) {
                    this.refreshToken = refreshToken;
                    return this;
                }

                @NonNull
                /*package*/ Builder setScope(@NonNull String scope) {
                    this.scope = scope;
                    return this;
                }

                @NonNull
                /*package*/ Builder setIdToken(@Nullable String idToken) {
                    this.idToken = idToken;
                    return this;
                }

                @NonNull
                /*package*/ Builder setPrompt(@Nullable String prompt) {
                    this.prompt = prompt;
                    return this;
                }

                @NonNull
                /*package*/ Success build() {
                    return new Response.Success(this);
                }
            }

            /*package*/
            @NonNull
            static Builder builder(@NonNull HttpResponse.Success httpResponse) {
                return new Builder(httpResponse);
            }

            @NonNull
            public final String accessToken;
            public final int expiresIn;
            @NonNull
            public final String autoLogin;
            @NonNull
            public final String newRegistFlg;
            @NonNull
            public final String tokenType;
            @NonNull
            public final String refreshToken;
            @Nullable
            public final String idToken;
            @NonNull
            public final String scope;
            @Nullable
            public final String prompt;

            /**
             * Copies each builder field as is, after handing the raw response to the base class.
             */
            private Success(@NonNull Builder builder) {
                super(builder.httpResponse);
                this.accessToken = builder.accessToken;
                this.expiresIn = builder.expiresIn;
                this.autoLogin = builder.autoLogin;
                this.newRegistFlg = builder.newRegistFlg;
                this.tokenType = builder.tokenType;
                this.refreshToken = builder.refreshToken;
                this.idToken = builder.idToken;
                this.scope = builder.scope;
                this.prompt = builder.prompt;
            }
        }

        /**
         * Typed view of an error reply, holding the value of its error field next to the raw
         * HttpResponse.Error.
         */
        public static class Error extends OIDCWebApiResponse.Error {

            public enum Key {
                error
            }

            /**
             * Documented values of the error field; the constructor does not check the string
             * against them, so any text, including "", can appear.
             */
            public enum Define {
                invalid_request, // リクエストの形式が不正、必須のパラメータが含まれていない、その他不正な形式である
                invalid_client, // クライアント認証に失敗した
                invalid_grant, // 認可グラントまたはリフレッシュトークンが無効、期限切れ、取り消し、または一致しない
                unsupported_grant_type, // 認可サーバーが認識できないグラントタイプ
                server_error // サーバのエラー
            }

            @NonNull
            public final String error;

            /**
             * Package-private; the request class builds it and passes "" as error when the body
             * cannot be parsed.
             */
            Error(@NonNull HttpResponse.Error httpResponse, @NonNull String error) {
                super(httpResponse);
                this.error = error;
            }
        }
    }
}
