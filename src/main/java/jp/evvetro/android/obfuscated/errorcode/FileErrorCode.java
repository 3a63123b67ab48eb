package jp.evvetro.android.obfuscated.errorcode;

/**
 * Error codes reported with SdkException.
 */
public enum FileErrorCode {
    FILE_EXCEPTION(400);

    private final int code;

    FileErrorCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
