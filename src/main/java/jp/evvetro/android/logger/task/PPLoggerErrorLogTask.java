package jp.evvetro.android.logger.task;

import android.content.Context;

import jp.evvetro.android.logger.db.PPLoggerLoggingDBUtil;
import jp.evvetro.android.logger.error.exception.PPLoggerException;
import jp.evvetro.android.logger.util.preferences.PPLoggerTCCMPreferences;

/**
 * Writes a logger error to the log table (tn_logging), unless error logs are stopped
 * (PPLogger.setStopFlagOfErrorLog).
 */
public final class PPLoggerErrorLogTask {
    private PPLoggerErrorLogTask() {
    }

    public static void generateErrorLog(Context context, PPLoggerException exception) {
        if (context == null || exception == null) {
            return;
        }
        try {
            if (new PPLoggerTCCMPreferences(context).getStopFlagOfErrorLog()) {
                return;
            }
        } catch (Exception e) {
            return;
        }
        String detail = "error," + exception.getClass().getSimpleName() + "," + exception.getMessage();
        PPLoggerLoggingDBUtil.saveLogData(context, detail);
    }
}
