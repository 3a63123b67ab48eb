package jp.evvetro.android.logger.validation.factory;

import android.content.Context;

import jp.evvetro.android.logger.error.exception.PPLoggerException;
import jp.evvetro.android.logger.task.PPLoggerErrorLogTask;
import jp.evvetro.android.logger.validation.validator.PPLoggerAbstDataValidator;
import jp.evvetro.android.logger.validation.validator.PPLoggerStringValidator;

/**
 * Validates a PPUUID: UUID text, 36 characters.
 */
public class PPLoggerPPUUIDValidatorFactory extends PPLoggerAbstValidatorFactory {
    @Override
    public void logGenerator(Context context, PPLoggerException exception) {
        PPLoggerErrorLogTask.generateErrorLog(context, exception);
    }

    @Override
    public PPLoggerAbstDataValidator validator() {
        PPLoggerStringValidator validator = new PPLoggerStringValidator(PPLoggerException.class.getName());
        validator.setNullable(false);
        validator.setStringPattern("^[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}$");
        return validator;
    }
}
