package jp.evvetro.android.logger.validation.validator;

import jp.evvetro.android.logger.error.exception.PPLoggerException;
import jp.evvetro.android.logger.error.exception.PPLoggerExceptionFactory;

/**
 * Checks one value handed to the logger; errors are PPLoggerExceptions of the class errorName.
 */
public abstract class PPLoggerAbstDataValidator {
    protected final String errorName;
    protected boolean isNullable;

    protected PPLoggerAbstDataValidator(String errorName) {
        this.errorName = errorName;
    }

    public void setNullable(boolean nullable) {
        this.isNullable = nullable;
    }

    protected PPLoggerException throwNullPointerException() {
        return PPLoggerExceptionFactory.generateException(new NullPointerException("value is null."), errorName);
    }

    /** The error found, or null when the value passes. */
    public abstract PPLoggerException validation(Object object);
}
