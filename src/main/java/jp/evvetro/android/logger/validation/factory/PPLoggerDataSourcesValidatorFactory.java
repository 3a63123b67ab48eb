/*
 * Supplies a validator for a string naming one or more data sources, plus the logging of its
 * failures. It keeps the single-source rules but also accepts the pipe character, so a value such
 * as "wifi|gps" passes.
 */
package jp.evvetro.android.logger.validation.factory;

import android.content.Context;

import jp.evvetro.android.logger.error.exception.PPLoggerException;
import jp.evvetro.android.logger.error.exception.PPLoggerSDKInputException;
import jp.evvetro.android.logger.task.PPLoggerErrorLogTask;
import jp.evvetro.android.logger.validation.validator.PPLoggerAbstDataValidator;
import jp.evvetro.android.logger.validation.validator.PPLoggerStringValidator;

/**
 * データ取得元の文字列チェックの為のバリデータファクトリ
 */
public class PPLoggerDataSourcesValidatorFactory extends PPLoggerAbstValidatorFactory {

    /**
     * コンストラクタ
     */
    public PPLoggerDataSourcesValidatorFactory() {
        super();
    }

    @Override
    public void logGenerator(Context context, PPLoggerException exception) {
        PPLoggerErrorLogTask.generateErrorLog(context, exception);
    }

    @Override
    public PPLoggerAbstDataValidator validator() {
        final String sdkInputExceptionName = PPLoggerSDKInputException.class.getName();
        // Inside the character class the pipe is a literal, not alternation: "wifi|gps" matches
        // and "wifi,gps" fails. An empty string is still rejected by the validator's empty check,
        // which runs before the pattern.
        String regularPattern = "^[a-z_|]*$";

        PPLoggerStringValidator returnValidator;
        returnValidator = new PPLoggerStringValidator(sdkInputExceptionName);
        // A null input returns no error before any pattern check is reached.
        returnValidator.setNullable(true);
        returnValidator.setStringPattern(regularPattern);

        return returnValidator;
    }
}
