package jp.evvetro.android.obfuscated.errorcode;

/**
 * Error codes reported with SdkException.
 */
public enum DeadObjectErrorCode {
    DEAD_OBJECT_EXCEPTION(600);

    private final int code;

    DeadObjectErrorCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
