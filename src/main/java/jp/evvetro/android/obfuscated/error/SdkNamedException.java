package jp.evvetro.android.obfuscated.error;

/**
 * An SdkException that ExceptionMapper.wrapNamed builds when asked for this class by name.
 */
public class SdkNamedException extends SdkException {
    private static final long serialVersionUID = 1L;

    public SdkNamedException(Throwable cause) {
        super(cause.getMessage(), cause, ExceptionMapper.wrap(cause).getErrorCode());
    }
}
