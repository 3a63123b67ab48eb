package jp.evvetro.android.obfuscated.errorcode;

/**
 * Error codes reported with SdkException.
 */
public enum NetworkErrorCode {
    NETWORK_EXCEPTION(200);

    private final int code;

    NetworkErrorCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
