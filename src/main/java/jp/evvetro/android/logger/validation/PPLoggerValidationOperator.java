/*
 * Runs one validator supplied by a factory against an input. When that validator reports a
 * problem, it asks the same factory to log the problem, and the boolean result tells the caller
 * whether the input passed.
 */
package jp.evvetro.android.logger.validation;

import android.content.Context;

import jp.evvetro.android.logger.error.exception.PPLoggerException;
import jp.evvetro.android.logger.validation.factory.PPLoggerAbstValidatorFactory;

/**
 * バリデーションを実行しエラー発生時にエラーログを生成する。
 */
public class PPLoggerValidationOperator {

    /**
     * コンストラクタ
     */
    public PPLoggerValidationOperator() {
        // NOP
    }

    /**
     * バリデーションを実行する。
     * @param context Context
     * @param validatorFactory ValidatorFactory
     * @param input 検証対象
     * @return true = エラーなし, false = エラーあり
     */
    public boolean execute(Context context, PPLoggerAbstValidatorFactory validatorFactory, Object input) {
        // A missing context or factory counts as a failure, and nothing is logged because there is
        // no factory or context to log with.
        if(context == null || validatorFactory == null) {
            return false;
        }

        PPLoggerException exception;
        exception = validatorFactory.validator().validation(input);
        if(exception == null) {
            return true;
        }
        // Logging happens only on this failure path, and the factory decides how the error is
        // recorded.
        validatorFactory.logGenerator(context, exception);
        return false;
    }
}
