package jp.evvetro.android.obfuscated.errorcode;

/**
 * Error codes reported with SdkException.
 */
public enum SqlErrorCode {
    SQL_EXCEPTION(300);

    private final int code;

    SqlErrorCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
