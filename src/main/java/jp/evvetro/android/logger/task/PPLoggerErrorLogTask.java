package jp.evvetro.android.logger.task;

public class PPLoggerErrorLogTask {
}
