package net.brisavik.android.kankou.util;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Entries of the date and time pickers.
 */
public final class DatePickerUtil {

    /** The first time entry: no time chosen. */
    public static final String NO_TIME = "--:--";

    private static final int TIME_STEP_MINUTES = 15;

    private DatePickerUtil() {
    }

    /**
     * @return "--:--", then "00:00" to "23:45" in steps of 15 minutes
     */
    public static ArrayList<String> createTimeList() {
        ArrayList<String> list = new ArrayList<>();
        list.add(NO_TIME);
        for (int minutes = 0; minutes < 24 * 60; minutes += TIME_STEP_MINUTES) {
            list.add(String.format("%02d:%02d", minutes / 60, minutes % 60));
        }
        return list;
    }

    /**
     * @param startDate first day (yyyyMMdd, or yyyy-MM-dd)
     * @param endDate   last day, in the same form
     * @return every day from start to end as "yyyy/MM/dd"; only the start when end is earlier or
     *         missing
     */
    public static List<String> createDateList(String startDate, String endDate) {
        List<String> list = new ArrayList<>();
        Calendar day = DateUtil.toCalendar(startDate);
        if (day == null) {
            return list;
        }
        Calendar end = DateUtil.toCalendar(endDate);
        do {
            list.add(String.format("%04d/%02d/%02d", day.get(Calendar.YEAR), day.get(Calendar.MONTH) + 1,
                    day.get(Calendar.DAY_OF_MONTH)));
            day.add(Calendar.DAY_OF_MONTH, 1);
        } while (end != null && !day.after(end));
        return list;
    }
}
