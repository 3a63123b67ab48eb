/*
 * Holds overridable URI paths and a skip flag for debugging, built through a Builder. The Builder
 * fields start from RSOConfigDebugProperties, whose path defaults are null. The getters substitute
 * fixed default paths whenever a field is null or empty. build copies the builder's values, so
 * later changes to the builder do not affect a config that is already built.
 */
package jp.co.prilelor.ridsso.internal;

import android.annotation.TargetApi;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

/**
 * デバッグ用の設定値を説明するクラスです。
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class RSOConfigDebug {

  /**
   * Null unless set; kept nullable so each getter can pick its fallback path.
   */
  @Nullable private String authZRequestUriPath;
  @Nullable private String authZResponseUriPath;
  @Nullable private String availableAppApiUriPath;
  private boolean isSkipRequestAvailableAppApi;

  private RSOConfigDebug(@NonNull Builder builder) {
    this.authZRequestUriPath = builder.authZRequestUriPath;
    this.authZResponseUriPath = builder.authZResponseUriPath;
    this.availableAppApiUriPath = builder.availableAppApiUriPath;
    this.isSkipRequestAvailableAppApi = builder.isSkipRequestAvailableAppApi;
  }

  /**
   * The Builder constructor is private, so this method and defaultConfigDebug are the ways to get
   * an instance.
   */
  @NonNull public static Builder builder() {
    return new Builder();
  }

  /**
   * Same as building with no setter called: all three getters return their fallback paths and the
   * skip flag is false.
   */
  @NonNull public static RSOConfigDebug defaultConfigDebug() {
    return new Builder().build();
  }

  /**
   * 認可リクエストURIのパスを返します。
   *
   * @return default: "/member/OIDCLogin/"
   */
  @NonNull public String getAuthZRequestUriPath() {
    // Example: if setAuthZRequestUriPath was never called, or was called only with "", the field
    // stays null and this returns the fallback path.
    if (TextUtils.isEmpty(authZRequestUriPath)) {
      return "/member/OIDCLogin/";
    } else {
      return authZRequestUriPath;
    }
  }

  /**
   * 認可レスポンスURIのパスを返します。
   *
   * @return default: "/member/OIDCLogin/verify/"
   */
  @NonNull public String getAuthZResponseUriPath() {
    if (TextUtils.isEmpty(authZResponseUriPath)) {
      return "/member/OIDCLogin/verify/";
    } else {
      return authZResponseUriPath;
    }
  }

  /**
   * 利用可能な連携アプリ一覧リクエストURIのパスを返します。
   *
   * @return default: "/api/gate/member/regularAppChkReq/"
   */
  @NonNull public String getAvailableAppApiUriPath() {
    if (TextUtils.isEmpty(availableAppApiUriPath)) {
      return "/api/gate/member/regularAppChkReq/";
    } else {
      return availableAppApiUriPath;
    }
  }

  /**
   * 利用可能な連携アプリ一覧の取得をスキップするかを返します。
   *
   * @return default: {@code false}
   */
  public boolean isSkipRequestAvailableAppApi() {
    return isSkipRequestAvailableAppApi;
  }

  /**
   * The path setters skip null or empty input, so once a path is set it cannot be cleared back to
   * the default through this builder.
   */
  public static class Builder {
    private String authZRequestUriPath = RSOConfigDebugProperties.DEFAULT_AUTHZ_REQUEST_URI_PATH;
    private String authZResponseUriPath = RSOConfigDebugProperties.DEFAULT_AUTHZ_RESPONSE_URI_PATH;
    private String availableAppApiUriPath =
        RSOConfigDebugProperties.DEFAULT_AVAILABLE_APP_API_URI_PATH;
    private boolean isSkipRequestAvailableAppApi =
        RSOConfigDebugProperties.DEFAULT_IS_SKIP_REQUEST_AVAILABLE_APP_API;

    private Builder() {
    }

    /**
     * 認可リクエストURIのパスを設定します。省略可能です。
     * <p>
     * default: "/member/OIDCLogin/"
     * </p>
     *
     * @param authZRequestUriPath 空文字列の場合は無視されます
     * @return {@code Builder} for chaining
     */
    public Builder setAuthZRequestUriPath(String authZRequestUriPath) {
      // Ignoring empty input keeps any earlier value; for example, setting "/a/" and then ""
      // leaves "/a/".
      if (TextUtils.isEmpty(authZRequestUriPath)) {
        return this;
      }
      this.authZRequestUriPath = authZRequestUriPath;
      return this;
    }

    /**
     * 認可レスポンスURIのパスを設定します。省略可能です。
     * <p>
     *   default: "/member/OIDCLogin/verify/"
     * </p>
     *
     * @param authZResponseUriPath 空文字列の場合は無視されます
     * @return {@code Builder} for chaining
     */
    public Builder setAuthZResponseUriPath(String authZResponseUriPath) {
      if (TextUtils.isEmpty(authZResponseUriPath)) {
        return this;
      }
      this.authZResponseUriPath = authZResponseUriPath;
      return this;
    }

    /**
     * 利用可能な連携アプリ一覧リクエストURIのパスを設定します。
     * <p>
     * default: "/api/gate/member/regularAppChkReq/"
     * </p>
     *
     * @param availableAppApiUriPath 空文字列の場合は無視されます
     * @return {@code Builder} for chaining
     */
    public Builder setAvailableAppApiUriPath(String availableAppApiUriPath) {
      if (TextUtils.isEmpty(availableAppApiUriPath)) {
        return this;
      }
      this.availableAppApiUriPath = availableAppApiUriPath;
      return this;
    }

    /**
     * 利用可能な連携アプリ一覧の取得をスキップするかを設定します。省略可能です。
     * <p>
     * default: {@code false}
     * </p>
     *
     * @param isSkipRequestAvailableAppApi
     * @return {@code Builder} for chaining
     */
    public Builder setSkipRequestAvailableAppApi(boolean isSkipRequestAvailableAppApi) {
      // Unlike the path setters, this always overwrites the flag, so passing false undoes an
      // earlier true.
      this.isSkipRequestAvailableAppApi = isSkipRequestAvailableAppApi;
      return this;
    }

    public RSOConfigDebug build() {
      return new RSOConfigDebug(this);
    }
  }
}
