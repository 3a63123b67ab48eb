package jp.evvetro.android.logger;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

/**
 * Arms and cancels the logger's periodic task: an alarm of PPLoggerReceiver.ACTION every
 * "location_interval" seconds (at least a minute) while the logger is enabled.
 */
public final class PPLoggerReceiverControl {
    private PPLoggerReceiverControl() {
    }

    private static PendingIntent task(Context context) {
        Intent intent = new Intent(context, PPLoggerReceiver.class).setAction(PPLoggerReceiver.ACTION);
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    public static void startAllTask(Context context) {
        PPLoggerCfgManager cfg = PPLoggerCfgManager.getManager(context);
        if (!cfg.getSysValue("logger_enable")) {
            return;
        }
        long interval = Math.max(60, cfg.getCfgInterval("location_interval")) * 1000L;
        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarm.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + interval, interval, task(context));
    }

    public static void stopAllTask(Context context) {
        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarm.cancel(task(context));
    }
}
