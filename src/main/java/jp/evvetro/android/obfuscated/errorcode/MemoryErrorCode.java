package jp.evvetro.android.obfuscated.errorcode;

/**
 * Error codes reported with SdkException.
 */
public enum MemoryErrorCode {
    OUT_OF_MEMORY_EXCEPTION(500);

    private final int code;

    MemoryErrorCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
