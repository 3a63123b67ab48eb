package jp.evvetro.android.logger.db;

public class PPLoggerCfgDBHelper {
}
