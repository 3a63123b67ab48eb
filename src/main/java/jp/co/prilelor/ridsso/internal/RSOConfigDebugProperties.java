/*
 * Initial Builder values for the debug config; the null path defaults make the RSOConfigDebug
 * getters fall back to their fixed paths.
 */
package jp.co.prilelor.ridsso.internal;

/**
 * デバッグ用の設定値を説明するクラスです。
 */
public class RSOConfigDebugProperties {

  public static final String DEFAULT_AUTHZ_REQUEST_URI_PATH = null;
  public static final String DEFAULT_AUTHZ_RESPONSE_URI_PATH = null;
  public static final String DEFAULT_AVAILABLE_APP_API_URI_PATH = null;
  public static final String DEFAULT_CLIENT_SECRET = null;
  public static final boolean DEFAULT_IS_SKIP_REQUEST_AVAILABLE_APP_API = false;

  private RSOConfigDebugProperties() {
  }
}
