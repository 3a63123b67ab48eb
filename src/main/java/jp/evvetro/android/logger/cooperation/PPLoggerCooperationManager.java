package jp.evvetro.android.logger.cooperation;

public class PPLoggerCooperationManager {
}
