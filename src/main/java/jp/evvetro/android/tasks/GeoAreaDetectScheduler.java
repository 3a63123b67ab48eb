/*
 * Keeps one daily RTC wake-up alarm that broadcasts "app_config_request_alarm" to
 * PPScheduleReceiver, and tracks a geo-area detect count against a limit. The alarm time, count
 * and limit live in the "pp_app_config" preferences. Once the stored alarm time has passed,
 * scheduleNextDay resets the time and count, fetches the app config and arms the next alarm for
 * the following midnight plus a random offset. Every method does nothing, or returns false, unless
 * MetaDataConfig.isAppConfig holds. The static lock is shared by the count and alarm methods.
 */
package jp.evvetro.android.tasks;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;
import java.util.Random;
import java.util.TimeZone;

import jp.evvetro.android.obfuscated.network2.AppConfigFetcher;
import jp.evvetro.android.obfuscated.settings.AppConfig;
import jp.evvetro.android.obfuscated.settings.PrefsStore;
import jp.evvetro.android.obfuscated.util.MetaDataConfig;

public class GeoAreaDetectScheduler {
    private static GeoAreaDetectScheduler instance;
    private static final Object lock = new Object();
    private Context context;

    private GeoAreaDetectScheduler(Context context) {
        this.context = context;
    }

    /**
     * Only the first call's context is kept; contexts passed to later calls are ignored.
     */
    public static synchronized GeoAreaDetectScheduler getInstance(Context context) {
        synchronized(lock) {
            if(instance == null) {
                instance = new GeoAreaDetectScheduler(context);
            }

            return instance;
        }
    }

    public final void scheduleNextDay() {
        if(this.context != null && MetaDataConfig.isAppConfig(this.context)) {
            boolean isAlarmDateTimeOver = false;
            if(this.context != null && MetaDataConfig.isAppConfig(this.context)) {
                // A stored time of zero counts as passed, since the current time is always later.
                long alarmDateTime = AppConfig.getAlarmDateTime(this.context);
                if(System.currentTimeMillis() > alarmDateTime) {
                    isAlarmDateTimeOver = true;
                }
            }

            if(isAlarmDateTimeOver) {
                // The time and the detect count are reset before the config fetch, so the new day
                // starts with a count of zero.
                PrefsStore.putLong(this.context, "pp_app_config", "pp_config_alarm_date_time", 0L);
                PrefsStore.putInt(this.context, "pp_app_config", "pp_geoarea_detect_count", 0);
                AppConfigFetcher fetcher = new AppConfigFetcher(this.context);
                fetcher.fetchAppConfig();
                Random r = new Random();
                int diff = r.nextInt(7201);
                // next midnight plus a random delay of up to two hours
                Calendar alarmCal = Calendar.getInstance(TimeZone.getDefault());
                // Hour of day, minute, second and millisecond are zeroed, then one day is added.
                // diff is 0 to 7200 seconds; for example, diff 3600 gives 01:00 the next day.
                alarmCal.set(Calendar.HOUR_OF_DAY, 0);
                alarmCal.set(Calendar.MINUTE, 0);
                alarmCal.set(Calendar.SECOND, 0);
                alarmCal.set(Calendar.MILLISECOND, 0);
                alarmCal.add(Calendar.DATE, 1);
                alarmCal.add(Calendar.SECOND, diff);
                PrefsStore.putLong(this.context, "pp_app_config", "pp_config_alarm_date_time", alarmCal.getTimeInMillis());
                // The same value is stored and armed, so ensureAlarm can later re-arm this exact
                // time.
                this.setAlarm(alarmCal.getTimeInMillis());
            }

        }
    }

    public final void incrementDetectCount() {
        if(this.context != null && MetaDataConfig.isAppConfig(this.context)) {
            synchronized(lock) {
                // Counts only while the limit is enabled. The read and the write happen inside the
                // lock, so two callers cannot both read the same old count.
                if(AppConfig.isGeoAreaDetectLimitEnabled(this.context)) {
                    PrefsStore.putInt(this.context, "pp_app_config", "pp_geoarea_detect_count", AppConfig.getGeoAreaDetectCount(this.context) + 1);
                }

            }
        } else {
            return;
        }
    }

    public final boolean canDetect() {
        if(this.context != null && MetaDataConfig.isAppConfig(this.context)) {
            synchronized(lock) {
                // With the limit disabled, or with no app config, the result is false.
                if(!AppConfig.isGeoAreaDetectLimitEnabled(this.context)) {
                    return false;
                } else {
                    // A missing limit reads as 0, so the result is then true for any count.
                    // Otherwise, limit 5 gives false at count 4 and true at count 5 or more.
                    int limit = PrefsStore.getInt(this.context, "pp_app_config", "pp_geoarea_detect_limit", 0);
                    int count = AppConfig.getGeoAreaDetectCount(this.context);
                    return limit <= count;
                }
            }
        } else {
            return false;
        }
    }

    public final boolean ensureAlarm() {
        if(this.context != null && MetaDataConfig.isAppConfig(this.context)) {
            synchronized(lock) {
                long posix;
                try {
                    posix = AppConfig.getAlarmDateTime(this.context);
                    // With no stored time the alarm is set for now, so it goes off right away.
                    if(0L == posix) {
                        posix = System.currentTimeMillis();
                    }

                    return this.setAlarm(posix);
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
            }
        } else {
            return false;
        }
    }

    private boolean setAlarm(long posix) {
        if(this.context != null && MetaDataConfig.isAppConfig(this.context)) {
            synchronized(lock) {
                try {
                    AlarmManager alarmMgr = (AlarmManager)this.context.getSystemService(Context.ALARM_SERVICE);
                    Intent intent = new Intent(this.context, PPScheduleReceiver.class);
                    intent.setAction("app_config_request_alarm");
                    // setPackage keeps the broadcast inside this app.
                    intent.setPackage(this.context.getPackageName());
                    // The fixed request code with FLAG_UPDATE_CURRENT makes each call replace the
                    // earlier pending alarm rather than add another one.
                    PendingIntent pending = PendingIntent.getBroadcast(this.context, -344, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                    // RTC_WAKEUP takes posix as wall-clock milliseconds.
                    alarmMgr.set(AlarmManager.RTC_WAKEUP, posix, pending);
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }

                // true means only that the alarm was handed to AlarmManager without an exception.
                return true;
            }
        } else {
            return false;
        }
    }
}
