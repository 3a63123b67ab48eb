/*
 * Schedules and cancels two exact wake-up alarms that broadcast to PPScheduleReceiver, one for
 * each action string. One shared instance holds a lazily fetched AlarmManager, and every public
 * method does nothing for a null context. Each scheduling call first cancels both alarms and then
 * sets only its own, so at most one of the two alarms set through this class is pending at a time.
 */
package jp.evvetro.android.obfuscated.alarm;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import jp.evvetro.android.tasks.PPScheduleReceiver;

@TargetApi(19)
public final class AlarmScheduler {
    /**
     * Kept in a static field, so every caller shares one scheduler and its cached AlarmManager.
     */
    private static AlarmScheduler instance;
    /**
     * Looked up from the first context passed in and reused after that; later contexts are never
     * used to look it up again.
     */
    private AlarmManager alarmManager;

    private AlarmScheduler() {
    }

    private static PendingIntent createPendingIntent(Context context, String action) {
        Intent intent = new Intent(context, PPScheduleReceiver.class);
        intent.setAction(action);
        // Both alarms share request code 0 and differ only by action, which is enough for
        // PendingIntent to keep them apart.
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Creates the single instance lazily under the class lock, so concurrent first calls still get
     * the same object.
     */
    public static synchronized AlarmScheduler getInstance() {
        AlarmScheduler alarmScheduler;
        synchronized (AlarmScheduler.class) {
            if (instance == null) {
                instance = new AlarmScheduler();
            }
            alarmScheduler = instance;
        }
        return alarmScheduler;
    }

    /**
     * Synchronized so that two threads cannot both see null and look up the service at the same
     * time; the cached value then serves every later call.
     */
    private synchronized AlarmManager getAlarmManager(Context context) {
        if (this.alarmManager == null) {
            this.alarmManager = (AlarmManager) context.getSystemService("alarm");
        }
        return this.alarmManager;
    }

    public final void cancelAlarms(Context context) {
        if (context == null) {
            return;
        }
        AlarmManager alarmManager = getAlarmManager(context);
        // Cancelling works by rebuilding an equal PendingIntent: the same receiver, request code
        // and action match the pending alarm, so no handle has to be stored between calls.
        alarmManager.cancel(createPendingIntent(context, "beacon_detect_alarm"));
        alarmManager.cancel(createPendingIntent(context, "beacon_interval_alarm"));
    }

    public final void scheduleDetectAlarm(Context context, long triggerAtMillis) {
        if (context == null) {
            return;
        }
        AlarmManager alarmManager = getAlarmManager(context);
        // Clearing both actions before setting one keeps the detect and interval alarms from being
        // pending together.
        alarmManager.cancel(createPendingIntent(context, "beacon_detect_alarm"));
        alarmManager.cancel(createPendingIntent(context, "beacon_interval_alarm"));
        // With RTC_WAKEUP the trigger is wall-clock millis since the epoch and the alarm wakes
        // the device.
        alarmManager.setExact(AlarmManager.RTC_WAKEUP, triggerAtMillis, createPendingIntent(context, "beacon_detect_alarm"));
    }

    public final void scheduleIntervalAlarm(Context context, long triggerAtMillis) {
        if (context == null) {
            return;
        }
        AlarmManager alarmManager = getAlarmManager(context);
        alarmManager.cancel(createPendingIntent(context, "beacon_detect_alarm"));
        alarmManager.cancel(createPendingIntent(context, "beacon_interval_alarm"));
        // Same pattern as scheduleDetectAlarm, with the interval action set only after both alarms
        // are cleared.
        alarmManager.setExact(AlarmManager.RTC_WAKEUP, triggerAtMillis, createPendingIntent(context, "beacon_interval_alarm"));
    }
}
