package jp.co.prilelor.ridsso.internal.oidc;

import android.annotation.TargetApi;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jp.co.prilelor.ridsso.RIDSSO;
import jp.co.prilelor.ridsso.internal.Logger;
import jp.co.prilelor.ridsso.internal.oidc.OIDCUri.AuthZRequestUri;
import jp.co.prilelor.ridsso.internal.oidc.OIDCUri.AuthZResponseUri;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class OIDCUriFactory {

  private static final String TAG = "OIDCUriFactory";

  /**
   * SSOアクセスのためのBASIC認証ユーザー情報を設定したURIを組み立てて返却する。
   *
   * @param ssoFrontUri BASIC認証を付与するベースのURI
   * @param basicAuthNUser BASIC認証ユーザー情報。nullの場合BASIC認証は付与されない
   * @param basePathFragment 設定するパス。空の場合はベースのURIのパスのまま
   * @return BASIC認証ユーザー情報を含んだSSO front URI
   */
  @NonNull
  public Uri factorySSOFrontUriWithoutParam(@NonNull Uri ssoFrontUri,
                                            @Nullable OIDCBasicAuthNUser basicAuthNUser,
                                            @Nullable String basePathFragment) {

    // The @NonNull annotation is not enforced at runtime, so null is checked here. The
    // IllegalArgumentException is wrapped in a RuntimeException, so a caller catching
    // IllegalArgumentException does not catch this one.
    if (ssoFrontUri == null) {
      throw new RuntimeException(new IllegalArgumentException(
          "Should set SSO Front URI."));
    }

    Uri.Builder builder = ssoFrontUri.buildUpon();
    if (basicAuthNUser != null) {
      // The authority is rebuilt from the host and any port of ssoFrontUri. Name and pass are
      // percent-encoded. For user u and pass p the authority becomes u:p@ followed by the host.
      builder.encodedAuthority(Uri.encode(basicAuthNUser.name) + ":"
          + Uri.encode(basicAuthNUser.pass) + "@" + ssoFrontUri.getHost()
          + (ssoFrontUri.getPort() != -1 ? ":" + ssoFrontUri.getPort() : ""));
    }

    if (!TextUtils.isEmpty(basePathFragment)) {
      // Replaces the whole path of ssoFrontUri rather than appending to it. Null or empty keeps
      // the original path.
      builder.path(basePathFragment);
    }

    return builder.build();
  }

  /**
   * SSO front URI に認証リクエストに必要なクエリパラメータを設定した認証リクエストURI を生成する.
   *
   * @param baseUri SSO front base URI
   * @param requestParam 埋め込む認証リクエストパラメータ. 必須項目以外は登録する必要はない
   * @param requestsForAuthenticatorApp requestParamのうち実際に認証リクエストとして必須とするパラメータ
   * @return 生成されたリクエストURI
   */
  public Uri factoryAuthZRequestUrl(@NonNull Uri baseUri,
                                    @NonNull Map<AuthZRequestUri.QueryKey, String> requestParam,
                                    @NonNull AuthZRequestUri.QueryKey[] requestsForAuthenticatorApp) throws IllegalArgumentException {
    // パラメータチェック
    List<AuthZRequestUri.QueryKey> emptyRequireParam = new ArrayList<>();
    // A key that is absent and a key mapped to an empty string are treated alike. All missing keys
    // are collected first, so one exception lists every one of them.
    for (AuthZRequestUri.QueryKey key : requestsForAuthenticatorApp) {
      if (!requestParam.containsKey(key) || TextUtils.isEmpty(requestParam.get(key))) {
        emptyRequireParam.add(key);
      }
    }
    if (emptyRequireParam.size() > 0) {
      String msg = "Empty require param. (" + emptyRequireParam + ") For URI:" + baseUri;
      Logger.d(TAG, msg);
      throw new IllegalArgumentException(msg);
    }

    // 引数設定
    Uri.Builder builder = baseUri.buildUpon();
    // Keys outside the required list are appended too. Empty values are dropped silently, and the
    // order follows the map's iteration order.
    for (AuthZRequestUri.QueryKey key : requestParam.keySet()) {
      String param = requestParam.get(key);
      if (TextUtils.isEmpty(param)) {
        continue;
      }

      builder.appendQueryParameter(key.name(), param);
    }

    return builder.build();
  }

  /**
   * 認可レスポンス URIを生成する.
   * @param baseUri SSO front base URI
   * @param requestParam 埋め込むパラメータ. 必須項目以外は登録する必要はない
   * @param requesetsForVerify requestParamのうち実際に必須とするパラメータ
   * @return 生成されたURI
   */
  public Uri factoryAuthZResponseUri(@NonNull Uri baseUri,
                                   @NonNull Map<AuthZResponseUri.QueryKey, String> requestParam,
                                   @NonNull AuthZResponseUri.QueryKey[] requesetsForVerify)
      throws IllegalArgumentException {

    // パラメータチェック
    List<AuthZResponseUri.QueryKey> emptyRequireParam = new ArrayList<>();
    // Same rule as the request check: absent or empty counts as missing, and every missing key is
    // reported together.
    for (AuthZResponseUri.QueryKey key : requesetsForVerify) {
      if (!requestParam.containsKey(key) || TextUtils.isEmpty(requestParam.get(key))) {
        emptyRequireParam.add(key);
      }
    }
    if (emptyRequireParam.size() > 0) {
      String msg = "Empty require param. (" + emptyRequireParam + ") For URI:" + baseUri;
      Logger.d(TAG, msg);
      throw new IllegalArgumentException(msg);
    }

    // 引数設定
    Uri.Builder builder = baseUri.buildUpon();
    for (AuthZResponseUri.QueryKey key : requestParam.keySet()) {
      String param = requestParam.get(key);
      if (TextUtils.isEmpty(param)) {
        continue;
      }

      builder.appendQueryParameter(key.name(), param);
    }

    return builder.build();
  }

  /**
   * サーバーから取得したベースと成る認証URLに指定したQueryParameterを付与して返す。
   * ベースURLに記載されていた nonce・state・redirect_uri は指定した値で上書き
   *
   * @param baseUri サーバーから取得したベースとなる認証URL
   * @param redirectUriEndPoint クライアントアプリが指定した認証後にリダイレクトする先のURL
   * @param codeChallenge codeChallenge
   * @param codeChallengeMethod codeChallengeMethodのアルゴリズム
   * @param thumbPrint thumbPrint
   * @param nonce nonce
   * @param state state
   * @param ssoClientContextId SSOアプリ用のsso_context_client_id
   * @param requestsForAuthenticatorApp 認証に必須のQueryParamを判定に使用
   * @return QueryParameterを付与した認証URI
   * @throws IllegalArgumentException 必須パラメーター漏れがあった場合
   */
  public Uri factoryAuthZRequestUrlFromBaseUri(Uri baseUri, String redirectUriEndPoint, String codeChallenge,
      String codeChallengeMethod, String thumbPrint, String nonce, String state,
      String ssoClientContextId, AuthZRequestUri.QueryKey[] requestsForAuthenticatorApp) throws IllegalArgumentException {
    // Merge first, then validate the merged URI. A required key can therefore be satisfied either
    // by the base URI's own query or by the arguments.
    Uri margedQueryUri = margeAuthZRequestParameters(baseUri, redirectUriEndPoint, codeChallenge,
        codeChallengeMethod, thumbPrint, nonce, state, ssoClientContextId);

    Set<String> paramNames = margedQueryUri.getQueryParameterNames();
    List<AuthZRequestUri.QueryKey> emptyRequireParams = new ArrayList<>();
    for (AuthZRequestUri.QueryKey key : requestsForAuthenticatorApp) {
      // getQueryParameter returns the first decoded value for the key. If a key occurs more than
      // once, only that first occurrence is checked.
      if (!paramNames.contains(key.name()) || TextUtils.isEmpty(
          margedQueryUri.getQueryParameter(key.name()))) {
        emptyRequireParams.add(key);
      }
    }
    if (emptyRequireParams.size() > 0) {
      String msg = "Empty require param. (" + emptyRequireParams + ") For URI:" + margedQueryUri;
      Logger.d(TAG, msg);
      throw new IllegalArgumentException(msg);
    }
    return margedQueryUri;
  }

  /**
   * 既に存在するQueryParameterに追加するQueryParameterを付与する。
   * 下記のQueryParameterは既に存在するクエリパラメータの値に関わらず
   * かならず上書きして付与する。
   * nonce・state・redirect_uri
   *
   * @param baseUri 付与対象のURI
   * @param redirectUriEndPoint クライアント側で認証後、リダイレクトする先のURI
   * @param codeChallenge codeChallenge
   * @param codeChallengeMethod codeChallengeMethodのアルゴリズム
   * @param thumbpPrint thumbprint
   * @param nonce nonce
   * @param state state
   * @param ssoClientContextId SSOアプリ用のSSOアプリID
   * @return 既に存在したQueryParameterと追加したQueryParameterをマージしたURI
   */
  private Uri margeAuthZRequestParameters(Uri baseUri, String redirectUriEndPoint,
      String codeChallenge, String codeChallengeMethod, String thumbpPrint, String nonce,
      String state, String ssoClientContextId) throws IllegalArgumentException {

    // Only scheme, authority and path are copied from baseUri, so any fragment is dropped. The
    // query is rebuilt below.
    Uri.Builder builder = new Uri.Builder()
        .scheme(baseUri.getScheme())
        .encodedAuthority(baseUri.getEncodedAuthority())
        .path(baseUri.getPath());

    //paramを追加
    for (String baseUrlQueryKey : baseUri.getQueryParameterNames()) {
      // nonce, state and redirect_uri are always removed from the base query. Any other base key
      // that is supplied below with a non-null value is removed too; the rest are kept.
      if (TextUtils.equals(baseUrlQueryKey, AuthZRequestUri.QueryKey.nonce.name())
          || TextUtils.equals(baseUrlQueryKey, AuthZRequestUri.QueryKey.state.name())
          || TextUtils.equals(baseUrlQueryKey, AuthZRequestUri.QueryKey.redirect_uri.name())
          || (codeChallenge != null && TextUtils.equals(baseUrlQueryKey,
              AuthZRequestUri.QueryKey.code_challenge.name()))
          || (codeChallengeMethod != null && TextUtils.equals(baseUrlQueryKey,
              AuthZRequestUri.QueryKey.code_challenge_method.name()))
          || (thumbpPrint != null && TextUtils.equals(baseUrlQueryKey,
              AuthZRequestUri.QueryKey.thumbprint.name()))
          || (ssoClientContextId != null && TextUtils.equals(baseUrlQueryKey,
              AuthZRequestUri.QueryKey.sso_context_client_id.name()))) {
        continue;
      }
      // getQueryParameter yields only the first value, so a key repeated in the base query keeps
      // one occurrence.
      builder.appendQueryParameter(baseUrlQueryKey, baseUri.getQueryParameter(baseUrlQueryKey));
    }

    // The supplied non-null values are appended after the copied base parameters.
    appendIfNotNull(builder, AuthZRequestUri.QueryKey.redirect_uri, redirectUriEndPoint);
    appendIfNotNull(builder, AuthZRequestUri.QueryKey.code_challenge, codeChallenge);
    appendIfNotNull(builder, AuthZRequestUri.QueryKey.code_challenge_method, codeChallengeMethod);
    appendIfNotNull(builder, AuthZRequestUri.QueryKey.thumbprint, thumbpPrint);
    appendIfNotNull(builder, AuthZRequestUri.QueryKey.nonce, nonce);
    appendIfNotNull(builder, AuthZRequestUri.QueryKey.state, state);
    appendIfNotNull(builder, AuthZRequestUri.QueryKey.sso_context_client_id, ssoClientContextId);
    return builder.build();
  }

  private static void appendIfNotNull(Uri.Builder builder, AuthZRequestUri.QueryKey key,
      String value) {
    if (value != null) {
      builder.appendQueryParameter(key.name(), value);
    }
  }

  /**
   * SSO Apiドメイン利用可否判定URI を組み立てて返却する。
   *
   * @return 利用可否判定APIのURI
   */
  @NonNull
  public Uri factoryAvailabilityAppApiUri() {
    // The path is absolute and replaces any path on the configured SSO API URI.
    return RIDSSO.getConfig().getSSOApiUri().buildUpon()
        .path("/api/gate/member/regularAppChkReq/")
        .build();
  }

  /**
   * SSO Apiドメイン AccessTokenAPI リクエストURI を組み立てて返却する.
   *
   * @return AccessTokenAPIのURI
   */
  @NonNull
  public Uri factoryAccessTokenApiUri() {
    return RIDSSO.getConfig().getSSOApiUri().buildUpon()
        .path("/api/gate/oidc/androidOIDCAccessTokenReq/")
        .build();
  }

  /**
   * SSO Certsドメイン Cert KeyAPI リクエストURI を組み立てて返却する.
   *
   * @return Cert KeyAPIのURI
   */
  @NonNull
  public Uri factoryCertKeysApiUri() {
    return RIDSSO.getConfig().getCertKeysApiDomainUri().buildUpon()
        .path("/oidc/certs")
        .build();
  }
}
