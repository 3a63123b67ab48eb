package jp.evvetro.android.logger.error.exception;

/**
 * A value the app handed to the logger that its validator rejected.
 */
public class PPLoggerSDKInputException extends PPLoggerException {
    private static final long serialVersionUID = 1L;

    public PPLoggerSDKInputException(Throwable cause) {
        super(cause);
    }
}
