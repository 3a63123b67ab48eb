package jp.evvetro.android.logger.validation.factory;

public class PPLoggerPPUUIDValidatorFactory {
}
