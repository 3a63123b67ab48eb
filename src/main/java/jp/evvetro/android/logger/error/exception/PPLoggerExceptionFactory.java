package jp.evvetro.android.logger.error.exception;

public class PPLoggerExceptionFactory {
}
