package jp.evvetro.android.obfuscated.error;

/**
 * An SdkException that ExceptionMapper.wrapNamed builds when asked for this class by name.
 */
public class SdkCauseException extends SdkException {
    private static final long serialVersionUID = 1L;

    public SdkCauseException(Throwable cause) {
        super(cause.getMessage(), cause, ExceptionMapper.wrap(cause).getErrorCode());
    }
}
