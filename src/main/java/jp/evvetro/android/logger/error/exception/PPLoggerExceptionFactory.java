package jp.evvetro.android.logger.error.exception;

/**
 * Wraps a Throwable in a PPLoggerException, or in the subclass named by exceptionClassName.
 */
public final class PPLoggerExceptionFactory {
    private PPLoggerExceptionFactory() {
    }

    public static PPLoggerException generateException(Throwable e) {
        return new PPLoggerException(e);
    }

    public static PPLoggerException generateException(Throwable e, String exceptionClassName) {
        if (PPLoggerSDKInputException.class.getName().equals(exceptionClassName)) {
            return new PPLoggerSDKInputException(e);
        }
        return new PPLoggerException(e);
    }
}
