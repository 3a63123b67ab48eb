package jp.evvetro.android.obfuscated.errorcode;

/**
 * Error codes reported with SdkException.
 */
public enum GeneralErrorCode {
    EXCEPTION(100),
    RUNTIME_EXCEPTION(101),
    IO_EXCEPTION(102),
    ERROR(103);

    private final int code;

    GeneralErrorCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
