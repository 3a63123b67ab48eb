package jp.evvetro.android.logger.error.exception;

/**
 * An error of the logger, wrapping its cause; written to the error log by PPLoggerErrorLogTask.
 */
public class PPLoggerException extends Exception {
    private static final long serialVersionUID = 1L;

    public PPLoggerException(Throwable cause) {
        super(cause == null ? null : cause.toString(), cause);
    }
}
