package net.brisavik.android.kankou.util;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The app's clock: every date in the app is Japan time.
 */
public final class CalendarUtils {

    private static final TimeZone TIME_ZONE = TimeZone.getTimeZone("Asia/Tokyo");

    private CalendarUtils() {
    }

    /**
     * @return a Calendar set to now, Japan time
     */
    public static Calendar getCalendar() {
        return Calendar.getInstance(TIME_ZONE, Locale.JAPAN);
    }

    /**
     * Sets the time of day to 00:00:00.000, keeping the date.
     */
    public static void truncateTime(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }
}
