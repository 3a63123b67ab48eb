package jp.evvetro.android.logger.config;

public class PPLoggerAppConfig {
}
