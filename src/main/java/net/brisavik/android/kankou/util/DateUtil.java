package net.brisavik.android.kankou.util;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date strings of the trip plans and reports. Plan periods are "yyyy-MM-dd" (as the period
 * calendar writes them); visit times are "yyyyMMdd" or "yyyyMMddHHmm". Readers take the digits of
 * either form.
 */
public final class DateUtil {

    private static final String[] WEEK_DAYS = { "日", "月", "火", "水", "木", "金", "土" };

    private DateUtil() {
    }

    /** @return today as "yyyy-MM-dd" */
    public static String getNowDateTime() {
        return getNowDateTimeByFormat("yyyy-MM-dd");
    }

    /** @return now in the given SimpleDateFormat pattern (English names, Japan time) */
    public static String getNowDateTimeByFormat(String format) {
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.US);
        sdf.setTimeZone(CalendarUtils.getCalendar().getTimeZone());
        return sdf.format(new Date());
    }

    /** @return the day as "yyyy-MM-dd" */
    public static String getString(Context context, Calendar calendar) {
        return String.format(Locale.US, "%04d-%02d-%02d", calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
    }

    /** @return date ("yyyy-MM-dd") moved by days, in the same form */
    public static String getTomorrowString(Context context, String date, int days) {
        Calendar calendar = toCalendar(date);
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return getString(context, calendar);
    }

    /** @param month 1-12 */
    public static String getCalendarHeadYM(Context context, int year, int month) {
        return year + "年" + month + "月";
    }

    public static String getYearString(String date) {
        return digits(date).substring(0, 4);
    }

    public static String getMonthString(String date) {
        return digits(date).substring(4, 6);
    }

    public static String getDateString(String date) {
        return digits(date).substring(6, 8);
    }

    /** @return true when the value carries a time of day (yyyyMMddHHmm) */
    public static boolean isTimeSelect(String date) {
        return date != null && date.length() >= 12 && digits(date).length() >= 12;
    }

    /** @return true when the value is a real calendar day */
    public static boolean checkDate(String date) {
        String d = digits(date);
        if (d.length() < 8) {
            return false;
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.US);
        sdf.setLenient(false);
        try {
            sdf.parse(d.substring(0, 8));
            return true;
        } catch (java.text.ParseException e) {
            return false;
        }
    }

    /** @return the days from start to end: negative when end comes first */
    public static int differenceDates(String start, String end) {
        return differenceDates(toCalendar(start).getTime(), toCalendar(end).getTime());
    }

    /** @return the calendar days from start to end, times of day ignored */
    public static int differenceDates(Date start, Date end) {
        Calendar s = CalendarUtils.getCalendar();
        s.setTime(start);
        CalendarUtils.truncateTime(s);
        Calendar e = CalendarUtils.getCalendar();
        e.setTime(end);
        CalendarUtils.truncateTime(e);
        // Rounded, so that a change of daylight saving time cannot cut a day off.
        return (int) Math.round((e.getTimeInMillis() - s.getTimeInMillis()) / (24d * 60 * 60 * 1000));
    }

    /** @return "yyyy/MM/dd" */
    public static String formatDateLabel(String date) {
        String d = digits(date);
        if (d.length() < 8) {
            return date;
        }
        return d.substring(0, 4) + "/" + d.substring(4, 6) + "/" + d.substring(6, 8);
    }

    /** @return "yyyy年M月d日" */
    public static String getFormatYMD(Context context, String date) {
        Calendar c = toCalendar(date);
        if (c == null) {
            return date;
        }
        return c.get(Calendar.YEAR) + "年" + (c.get(Calendar.MONTH) + 1) + "月" + c.get(Calendar.DAY_OF_MONTH) + "日";
    }

    /** @return "yyyy/MM/dd(曜)" */
    public static String getFormatYMDW(Context context, String date) {
        Calendar c = toCalendar(date);
        if (c == null) {
            return date;
        }
        return formatDateLabel(date) + "(" + WEEK_DAYS[c.get(Calendar.DAY_OF_WEEK) - 1] + ")";
    }

    /** @return "yyyy/MM/dd(曜) HH:mm", without the time when the value has none */
    public static String getFormatYMDHM(Context context, String date) {
        String label = getFormatYMDW(context, date);
        if (isTimeSelect(date)) {
            String d = digits(date);
            label += " " + d.substring(8, 10) + ":" + d.substring(10, 12);
        }
        return label;
    }

    /** @return the day that the digits of date name (yyyyMMdd...), or null */
    static Calendar toCalendar(String date) {
        String d = digits(date);
        if (d.length() < 8) {
            return null;
        }
        Calendar calendar = CalendarUtils.getCalendar();
        calendar.clear();
        calendar.set(Integer.parseInt(d.substring(0, 4)), Integer.parseInt(d.substring(4, 6)) - 1,
                Integer.parseInt(d.substring(6, 8)));
        return calendar;
    }

    private static String digits(String date) {
        return date == null ? "" : date.replaceAll("[^0-9]", "");
    }
}
