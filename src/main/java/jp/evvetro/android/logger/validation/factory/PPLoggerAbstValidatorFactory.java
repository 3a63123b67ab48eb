package jp.evvetro.android.logger.validation.factory;

import android.content.Context;

import jp.evvetro.android.logger.error.exception.PPLoggerException;
import jp.evvetro.android.logger.validation.validator.PPLoggerAbstDataValidator;

/**
 * Makes the validator for one kind of input and logs what it rejects.
 */
public abstract class PPLoggerAbstValidatorFactory {
    public abstract PPLoggerAbstDataValidator validator();

    public abstract void logGenerator(Context context, PPLoggerException exception);
}
