package jp.evvetro.android.logger;

public class PPLoggerCfgManager {
}
