/*
 * Base for SSO web API calls. A request carries a destination URI, optional parameters and
 * headers, and read and connect timeouts; a subclass implements request() to perform the call and
 * return an OIDCWebApiResponse. Setters return the subclass type so calls can be chained. The
 * convertToFailureResponse helpers turn a thrown error or an HTTP failure into a Failure response.
 * DefaultRequestHeader adds a Basic Authorization entry when a user is set.
 */
package jp.co.prilelor.ridsso.internal.oidc;

import android.annotation.TargetApi;
import android.os.Build;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

import jp.co.prilelor.ridsso.internal.net.HttpResponse;
import jp.co.prilelor.ridsso.utils.Base64Utils;

/**
 * Each setter returns this cast to T, so a chain keeps the subclass type only when the subclass
 * declares itself as T.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public abstract class OIDCWebApiRequest<T extends OIDCWebApiRequest> {

  /**
   * 宛先URI
   */
  @NonNull
  protected final String uri;

  /**
   * 送信パラメータ
   */
  @Nullable
  protected Param param;

  /**
   * 送信ヘッダ
   */
  @Nullable
  protected Header header;

  /**
   * タイムアウト時間（ミリ秒)
   */
  protected int readTimeOutMillis;

  /**
   * コネクション確立のタイムアウト時間（ミリ秒)
   */
  protected int connectTimeOutMillis;

  protected OIDCWebApiRequest(@NonNull String uri) {
    this.uri = uri;
    // Both timeouts start at 30000 ms (30 seconds) until a setter changes them.
    this.readTimeOutMillis = 30000;
    this.connectTimeOutMillis = 30000;
  }

  @NonNull
  public T setParam(@Nullable Param param) {
    this.param = param;
    return (T) this;
  }

  @NonNull
  public T setHeader(@Nullable Header header) {
    this.header = header;
    return (T) this;
  }

  @NonNull
  public T setReadTimeOutMillis(@IntRange(from = 0) int readTimeOutMillis) {
    // Negative values are ignored and the previous timeout is kept; 0 is accepted and stored as
    // is.
    if (0 <= readTimeOutMillis) {
      this.readTimeOutMillis = readTimeOutMillis;
    }
    return (T) this;
  }

  @NonNull
  public T setConnectTimeOutMillis(@IntRange(from = 0) int connectTimeOutMillis) {
    if (0 <= connectTimeOutMillis) {
      this.connectTimeOutMillis = connectTimeOutMillis;
    }
    return (T) this;
  }

  @NonNull
  protected abstract OIDCWebApiResponse request();

  @NonNull
  OIDCWebApiResponse.Failure convertToFailureResponse(@NonNull Throwable throwable) {
    // The throwable is first wrapped in an HttpResponse.Failure, so both overloads produce a
    // Failure built from the same kind of object.
    HttpResponse.Failure failure = new HttpResponse.Failure(throwable);
    return new OIDCWebApiResponse.Failure(failure);
  }

  @NonNull
  OIDCWebApiResponse.Failure convertToFailureResponse(@NonNull HttpResponse.Failure httpFailure) {
    return new OIDCWebApiResponse.Failure(httpFailure);
  }

  /**
   * 送信パラメータが持つ要件
   */
  public interface Param {

    @NonNull
    Map<String, String> toMap();

    /**
     * パラメータ内容のバリデーションチェック
     */
    void checkIllegalParam() throws IllegalArgumentException;
  }

  /**
   * 送信ヘッダが持つ要件
   */
  public interface Header {

    @NonNull
    Map<String, String> toMap();
  }

  /**
   * 処理結果時のコールバック
   */
  public interface Callbacks<Res extends OIDCWebApiResponse, Err extends OIDCWebApiResponse> {

    /**
     * API結果取得成功
     */
    void onSuccess(@NonNull Res response);

    /**
     * API結果取得失敗
     */
    void onError(@NonNull Err response);

    /**
     * ネットワークエラー等の失敗時に呼出し
     */
    void onFailure(@NonNull OIDCWebApiResponse.Failure response);
  }

  /**
   * 汎用的に同じ用途に使う Request Header
   */
  public static class DefaultRequestHeader implements Header {

    /**
     * BASIC認証ユーザー情報
     */
    @Nullable
    OIDCBasicAuthNUser basicAuthNUser;

    @NonNull
    public Header setBasicAuthNUser(@Nullable OIDCBasicAuthNUser basicAuthNUser) {
      this.basicAuthNUser = basicAuthNUser;
      return this;
    }

    /**
     * リクエストヘッダを生成
     *
     * @return リクエストヘッダ
     */
    @NonNull
    @Override
    public Map<String, String> toMap() {
      Map<String, String> map = new HashMap<>();
      if (basicAuthNUser != null) {
        final String basic = "Basic ";
        String credential = basicAuthNUser.name + ":" + basicAuthNUser.pass;
        // The credential "name:pass" is Base64-encoded from getBytes(), which uses the platform
        // default charset. With no user set, the returned map is empty.
        map.put("Authorization", basic + Base64Utils.encodeBase64(credential.getBytes()));
      }
      return map;
    }
  }
}
