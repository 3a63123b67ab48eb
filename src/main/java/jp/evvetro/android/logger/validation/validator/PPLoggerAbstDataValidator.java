package jp.evvetro.android.logger.validation.validator;

public abstract class PPLoggerAbstDataValidator {
}
