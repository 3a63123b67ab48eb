/*
 * Defines the query parameter names and URI paths for the OIDC login flow. In each nested class, a
 * QueryKey enum's constant names are used verbatim as query parameter names, and a key array lists
 * the parameters a caller treats as required. AuthZRequestUri and AuthZResponseUri also offer
 * builders that collect non-empty values into a map keyed by QueryKey. OIDCUriFactory checks such
 * a map against a required-key array and then appends each entry to a base URI as a query
 * parameter. The remaining nested classes only carry constants and key sets for redirects and the
 * registration page.
 */
package jp.co.prilelor.ridsso.internal.oidc;

import android.annotation.TargetApi;
import android.os.Build;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * OIDCUri has no fields, constructors or methods of its own; it only groups the nested classes,
 * which keep no shared state.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class OIDCUri {

  /** OIDC 認可リクエストURIの共通パラメータ */
  public static class AuthZRequestUri {
    /** 認可リクエスト URI のパス ("/member/OIDCLogin/") */
    public static final String PATH = "/member/OIDCLogin/";

    /** クエリのキー定義 */
    public enum QueryKey {
      /** [OPT ] 要求する認証コンテキストクラス */
      acr_values,
      /** [MUST] SSO に登録してある clientId. */
      client_id,
      /** [MUST] PKCE code verifier の hash値. */
      code_challenge,
      /** [MUST] code_challengeの生成方法. */
      code_challenge_method,
      /** [OPT ] 認可画面に初期表示させるログインID. */
      login_hint,
      /** [MUST] リプレイアタック防止の乱数値 */
      nonce,
      /** [OPT ] ログインプロンプトの挙動. 認可画面でログインダイアログの表示や再認証を促す等 */
      prompt,
      /** [MUST] 認可完了時のリダイレクトURI */
      redirect_uri,
      /** [MUST] 認可の種類. */
      response_type,
      /** [MUST] 要求する認可スコープ. */
      scope,
      /** [OPT ] SSOアプリのID.  */
      sso_context_client_id,
      /** [MUST] CSRF防止の乱数値 */
      state,
      /** [MUST] 保存しているキーペアの thumbprint の Base64Urlエンコード文字列 */
      thumbprint,
      /** [OPT ] リクエストの種別 */
      request_type
      ;

      /**
       * Builds the key names in declaration order, because values() returns the constants in that
       * order. For this enum the result has 14 entries, from "acr_values" to "request_type". Each
       * call allocates a new array, so a caller may modify it without affecting later calls.
       */
      @NonNull
      public static String[] names() {
        List<String> nameList = new LinkedList<>();
        for(QueryKey key : values()){
          nameList.add(key.name());
        }

        // Passing an array already sized to the list makes toArray fill and return that same array
        // instead of allocating another one.
        return nameList.toArray(new String[nameList.size()]);
      }

    }

    /** (認証アプリ間用)認証時に必須とする認可リクエストURIパラメータ */
    public static final QueryKey[] REQUIRE_QUERY_KEYS_FOR_AUTHENTICATOR_APP = new AuthZRequestUri.QueryKey[]{
        QueryKey.client_id,
        QueryKey.code_challenge,
        QueryKey.code_challenge_method,
        QueryKey.nonce,
        QueryKey.redirect_uri,
        QueryKey.response_type,
        QueryKey.scope,
        QueryKey.sso_context_client_id,
        QueryKey.state,
        QueryKey.thumbprint,
    };

    /** (クライアントアプリ間用)認証時に必須とする認可リクエストURIパラメータ */
    public static final QueryKey[] REQUIRE_QUERY_KEYS_FOR_CLIENT_APP = new AuthZRequestUri.QueryKey[]{
        QueryKey.client_id,
        QueryKey.code_challenge,
        QueryKey.code_challenge_method,
        QueryKey.login_hint,
        QueryKey.nonce,
        QueryKey.redirect_uri,
        QueryKey.response_type,
        QueryKey.scope,
        QueryKey.state,
        QueryKey.thumbprint,
    };

    /**
     * @return AuthZRequestUri用QueryBuilder
     */
    @NonNull
    public static OIDCUri.AuthZRequestUri.Builder builder() {
      // The Builder constructor is private, so this is the only way to get a builder; each call
      // returns a new one with its own empty map.
      return new OIDCUri.AuthZRequestUri.Builder();
    }

    /**
     * 認可ページリクエスト用URIの Builder
     *
     * <p>認可リクエストURIに追加するパラメータの Map を組み立てる
     *
     */
    public static class Builder {

      /**
       * Build URI query param
       */
      private final Map<OIDCUri.AuthZRequestUri.QueryKey, String> param;

      /**
       * A HashMap keeps no insertion order. When OIDCUriFactory appends the entries by iterating
       * keySet, the query parameter order therefore does not follow the order in which the setters
       * were called.
       */
      private Builder() {
        this.param = new HashMap<>();
      }

      /**
       * [OPT ] 要求する認証コンテキストクラス
       */
      @NonNull
      public OIDCUri.AuthZRequestUri.Builder acrValues(String value) {
        // TextUtils.isEmpty is true for null and for "", so such values are dropped and any
        // earlier value for the key stays in place. For example, acrValues("x").acrValues("")
        // still maps acr_values to "x", while a later acrValues("y") replaces it with "y". Every
        // setter in this builder follows the same rule.
        if (!TextUtils.isEmpty(value)) {
          param.put(QueryKey.acr_values, value);
        }
        return this;
      }

      /**
       * [MUST] SSO に登録してある clientId.
       */
      @NonNull
      public OIDCUri.AuthZRequestUri.Builder clientId(String clientId) {
        if (!TextUtils.isEmpty(clientId)) {
          param.put(QueryKey.client_id, clientId);
        }
        return this;
      }

      /**
       * [MUST] PKCE code verifier の hash値.
       */
      @NonNull
      public OIDCUri.AuthZRequestUri.Builder codeChallenge(String value) {
        if (!TextUtils.isEmpty(value)) {
          param.put(QueryKey.code_challenge, value);
        }
        return this;
      }

      /**
       * [MUST] code_challengeの生成方法.
       */
      @NonNull
      public OIDCUri.AuthZRequestUri.Builder codeChallengeMethod(String value) {
        if (!TextUtils.isEmpty(value)) {
          param.put(QueryKey.code_challenge_method, value);
        }
        return this;
      }

      /**
       * [OPT ] ログインID. 認可画面に初期表示させるログインID.
       */
      @NonNull
      public OIDCUri.AuthZRequestUri.Builder loginHint(String loginHint) {
        // login_hint is in REQUIRE_QUERY_KEYS_FOR_CLIENT_APP but not in the authenticator-app
        // list, so leaving it unset fails validation only when the client-app list is used.
        if (!TextUtils.isEmpty(loginHint)) {
          param.put(QueryKey.login_hint, loginHint);
        }
        return this;
      }

      /**
       * [MUST] リプレイアタック防止の乱数値
       */
      @NonNull
      public OIDCUri.AuthZRequestUri.Builder nonce(String nonce) {
        if (!TextUtils.isEmpty(nonce)) {
          param.put(QueryKey.nonce, nonce);
        }
        return this;
      }

      /**
       * [OPT ] ログインプロンプトの挙動. 認可画面でログインダイアログの表示や再認証を促す等.
       */
      @NonNull
      public OIDCUri.AuthZRequestUri.Builder prompt(String prompt) {
        if (!TextUtils.isEmpty(prompt)) {
          param.put(QueryKey.prompt, prompt);
        }
        return this;
      }

      /**
       * [MUST] 認可完了時のリダイレクトURI
       */
      @NonNull
      public OIDCUri.AuthZRequestUri.Builder redirectUriEndpoint(String redirectUriEndpoint) {
        // The value is stored under redirect_uri, the name that appears in the query string, not
        // under the method's name.
        if (!TextUtils.isEmpty(redirectUriEndpoint)) {
          param.put(QueryKey.redirect_uri, redirectUriEndpoint);
        }
        return this;
      }

      /**
       * [MUST] 認可の種類.
       */
      @NonNull
      public OIDCUri.AuthZRequestUri.Builder responseType(String responseType) {
        if (!TextUtils.isEmpty(responseType)) {
          param.put(QueryKey.response_type, responseType);
        }
        return this;
      }

      /**
       * [MUST] 要求する認可スコープ.
       */
      @NonNull
      public OIDCUri.AuthZRequestUri.Builder scope(String scope) {
        if (!TextUtils.isEmpty(scope)) {
          param.put(QueryKey.scope, scope);
        }
        return this;
      }

      /**
       * SSOアプリのID.
       */
      @NonNull
      public OIDCUri.AuthZRequestUri.Builder ssoContextClientId(String ssoContextClientId) {
        // sso_context_client_id is required only in REQUIRE_QUERY_KEYS_FOR_AUTHENTICATOR_APP, the
        // reverse of login_hint.
        if (!TextUtils.isEmpty(ssoContextClientId)) {
          param.put(QueryKey.sso_context_client_id, ssoContextClientId);
        }
        return this;
      }

      /**
       * [MUST] CSRF防止の乱数値
       */
      @NonNull
      public OIDCUri.AuthZRequestUri.Builder state(String state) {
        if (!TextUtils.isEmpty(state)) {
          param.put(QueryKey.state, state);
        }
        return this;
      }

      /**
       * [MUST] 保存しているキーペアの thumbprint の Base64Urlエンコード文字列
       */
      @NonNull
      public OIDCUri.AuthZRequestUri.Builder thumbprint(String thumbprint) {
        if (!TextUtils.isEmpty(thumbprint)) {
          param.put(QueryKey.thumbprint, thumbprint);
        }
        return this;
      }

      /**
       * リクエストの種別
       */
      public OIDCUri.AuthZRequestUri.Builder requestType(String type) {
        // request_type is in neither required-key array, so it is passed through when set but
        // never checked for presence.
        if (!TextUtils.isEmpty(type)) {
          param.put(QueryKey.request_type, type);
        }
        return this;
      }

      @NonNull
      public Map<OIDCUri.AuthZRequestUri.QueryKey, String> build() {
        // Returns the builder's own map, not a copy. Setter calls made on the same builder after
        // build() change the map already handed out, and a second build() returns the same
        // instance.
        return param;
      }
    }
  }

  /** OIDC 認可リクエスト検証時のリダイレクトURIの共通パラメータ */
  public static class AuthZRequestValidationRedirectUri {
    /** SSOから通知されるリダイレクトURIの クエリパラメータ key_state (鍵状態) の値 */
    public static final String KEY_STATE_UNREGISTERED = "unregistered";
    public static final String KEY_STATE_REGISTERED = "registered";
    public static final String KEY_STATE_UPDATE_REQUIRED = "update_required";

    /** クエリのキー定義 */
    public enum QueryKey {
      /** [OPT ] 要求する認証方式 */
      amr_values,
      /** [MUST] SSO に登録してある clientId. */
      client_id,
      /** [MUST] 鍵状態 */
      key_state,
      /** [MUST] リプレイアタック防止の乱数値 */
      nonce,
      /** [OPT ] ログインプロンプトの挙動. 認可画面でログインダイアログの表示や再認証を促す等 */
      prompt,
      /** [MUST] 認可の種類. */
      response_type,
      /** [MUST] 要求する認可スコープ. */
      scope,
      /** [MUST] CSRF防止の乱数値 */
      state;

      /**
       * Built the same way as the request enum's names(); here the array has 8 entries, from
       * "amr_values" to "state".
       */
      @NonNull
      public static String[] names() {
        List<String> nameList = new LinkedList<>();
        for(QueryKey key : values()){
          nameList.add(key.name());
        }

        return nameList.toArray(new String[nameList.size()]);
      }
    }

    /** 認証時に必須とする認可リクエストURIパラメータ */
    public static final QueryKey[] REQUIRE_QUERY_KEYS = new QueryKey[]{
        QueryKey.client_id,
        QueryKey.key_state,
        QueryKey.nonce,
        QueryKey.response_type,
        QueryKey.scope,
        QueryKey.state,
    };

  }

  /** OIDC 認可レスポンスURIの共通パラメータ */
  public static class AuthZResponseUri {
    /** 認可レスポンス URI のパス ("/member/OIDCLogin/verify/") */
    public static final String PATH = "/member/OIDCLogin/verify/";

    /** クエリのキー定義 */
    public enum QueryKey {
      /** [MUST] ID トークン */
      id_token,
      /** [MUST] CSRF防止の乱数値 */
      state;

      /**
       * Yields exactly {"id_token", "state"}, the same keys as REQUIRE_QUERY_KEYS for this class,
       * so every key defined here is also required.
       */
      @NonNull
      public static String[] names() {
        List<String> nameList = new LinkedList<>();
        for(QueryKey key : values()){
          nameList.add(key.name());
        }

        return nameList.toArray(new String[nameList.size()]);
      }
    }

    /** 検証時に必須とする認可レスポンスURIパラメータ */
    public static final QueryKey[] REQUIRE_QUERY_KEYS = new QueryKey[]{
        QueryKey.id_token,
        QueryKey.state,
    };

    /**
     * @return AuthZResponseUri用QueryBuilder
     */
    @NonNull
    public static OIDCUri.AuthZResponseUri.Builder builder() {
      // Returns a new builder on each call, since its constructor is private.
      return new OIDCUri.AuthZResponseUri.Builder();
    }

    /**
     * 認可レスポンスURIの Builder
     */
    public static class Builder {

      /**
       * Build URI query param
       */
      private final Map<OIDCUri.AuthZResponseUri.QueryKey, String> param;

      private Builder() {
        this.param = new HashMap<>();
      }

      /** [MUST] ID トークン */
      @NonNull
      public OIDCUri.AuthZResponseUri.Builder idToken(String idToken) {
        // Null or empty tokens are skipped, so the map then has no id_token entry, and
        // factoryAuthZResponseUri reports it as a missing required parameter and throws
        // IllegalArgumentException.
        if (!TextUtils.isEmpty(idToken)) {
          param.put(QueryKey.id_token, idToken);
        }
        return this;
      }

      /** [MUST] CSRF防止の乱数値 */
      @NonNull
      public OIDCUri.AuthZResponseUri.Builder state(String state) {
        if (!TextUtils.isEmpty(state)) {
          param.put(QueryKey.state, state);
        }
        return this;
      }

      @NonNull
      public Map<OIDCUri.AuthZResponseUri.QueryKey, String> build() {
        // As with the request builder, this returns the live map rather than a copy.
        return param;
      }
    }
  }

  /** OIDC 認証レスポンスのリダイレクトURIの共通パラメータ */
  public static class AuthNResponseRedirectUri {

    /** クエリのキー定義 */
    public enum QueryKey {
      /** [MUST] SSOにより発行された認可レスポンスコード */
      code,
      /** [MUST] CSRF防止の乱数値. 認可エンドポイントに送信したstateと同じもの */
      state;

      /**
       * Unlike the other names() methods, this one is package-private, so only code in this
       * package can call it; it returns {"code", "state"}.
       */
      @NonNull
      static String[] names() {
        List<String> nameList = new LinkedList<>();
        for(QueryKey key : values()){
          nameList.add(key.name());
        }

        return nameList.toArray(new String[nameList.size()]);
      }
    }

    /** 必須とするリダイレクトURIパラメータ */
    public static final QueryKey[] REQUIRE_QUERY_KEYS = new QueryKey[]{
        QueryKey.code,
        QueryKey.state
    };

  }

  /** 会員登録画面URI */
  public static class MemberRegistrationUri {

    /** 会員登録画面のパス */
    public static final String PATH = "/member/memRegist/";
  }
}
