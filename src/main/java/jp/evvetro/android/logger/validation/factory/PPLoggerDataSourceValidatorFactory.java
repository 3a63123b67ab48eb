/*
 * Supplies a validator for a single data-source string, together with the way its failures are
 * logged. The string may be null, but otherwise it must be non-empty and made only of lowercase
 * ASCII letters and underscores.
 */
package jp.evvetro.android.logger.validation.factory;

import android.content.Context;

import jp.evvetro.android.logger.error.exception.PPLoggerException;
import jp.evvetro.android.logger.error.exception.PPLoggerSDKInputException;
import jp.evvetro.android.logger.task.PPLoggerErrorLogTask;
import jp.evvetro.android.logger.validation.validator.PPLoggerAbstDataValidator;
import jp.evvetro.android.logger.validation.validator.PPLoggerStringValidator;

public class PPLoggerDataSourceValidatorFactory extends PPLoggerAbstValidatorFactory {

    public PPLoggerDataSourceValidatorFactory() {
        super();
    }

    @Override
    public void logGenerator(Context context, PPLoggerException exception) {
        PPLoggerErrorLogTask.generateErrorLog(context, exception);
    }

    @Override
    public PPLoggerAbstDataValidator validator() {
        // Failures raised by the returned validator carry the SDK input exception's class name as
        // their error name.
        final String sdkInputExceptionName = PPLoggerSDKInputException.class.getName();
        // The pattern must match the whole string, so "gps_log" passes and "GPS" or "gps-log"
        // fails.
        String regularPattern = "^[a-z_]*$";

        PPLoggerStringValidator returnValidator;
        // A new validator is built on every call, so settings do not carry over between
        // validations.
        returnValidator = new PPLoggerStringValidator(sdkInputExceptionName);
        returnValidator.setNullable(true);
        returnValidator.setStringPattern(regularPattern);

        return returnValidator;
    }
}
