package jp.evvetro.android.logger.validation.factory;

public abstract class PPLoggerAbstValidatorFactory {
}
