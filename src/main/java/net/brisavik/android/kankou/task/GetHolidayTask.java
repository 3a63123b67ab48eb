package net.brisavik.android.kankou.task;

import android.content.Context;

import java.util.Calendar;
import java.util.HashMap;
import java.util.TimeZone;

import net.brisavik.android.kankou.util.DateUtil;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.UiThread;

/**
 * Works out Japan's public holidays (the rules of the holiday law as they stand since 2020: fixed
 * days, Happy Monday days, the equinoxes, substitute and in-between holidays) for the year before,
 * the year of and the year after the given day. The map's keys are "yyyy-MM-dd", its values the
 * holiday names.
 */
@EBean
public class GetHolidayTask {

    public interface OnGetHolidayListener {
        void onGetHolidaySuccess(HashMap<String, String> map);

        void onGetHolidayFailed();
    }

    @Background
    public void loadBackground(Context context, Calendar today, OnGetHolidayListener listener) {
        try {
            HashMap<String, String> map = new HashMap<>();
            int year = today.get(Calendar.YEAR);
            for (int y = year - 1; y <= year + 1; y++) {
                putHolidays(context, y, map);
            }
            onSuccess(listener, map);
        } catch (RuntimeException e) {
            onFailed(listener);
        }
    }

    @UiThread
    void onSuccess(OnGetHolidayListener listener, HashMap<String, String> map) {
        listener.onGetHolidaySuccess(map);
    }

    @UiThread
    void onFailed(OnGetHolidayListener listener) {
        listener.onGetHolidayFailed();
    }

    static void putHolidays(Context context, int year, HashMap<String, String> map) {
        HashMap<String, String> days = new HashMap<>();
        put(days, context, year, 1, 1, "元日");
        put(days, context, year, 1, nthMonday(year, 1, 2), "成人の日");
        put(days, context, year, 2, 11, "建国記念の日");
        put(days, context, year, 2, 23, "天皇誕生日");
        put(days, context, year, 3, equinox(year, 20.8431), "春分の日");
        put(days, context, year, 4, 29, "昭和の日");
        put(days, context, year, 5, 3, "憲法記念日");
        put(days, context, year, 5, 4, "みどりの日");
        put(days, context, year, 5, 5, "こどもの日");
        put(days, context, year, 7, nthMonday(year, 7, 3), "海の日");
        put(days, context, year, 8, 11, "山の日");
        put(days, context, year, 9, nthMonday(year, 9, 3), "敬老の日");
        put(days, context, year, 9, equinox(year, 23.2488), "秋分の日");
        put(days, context, year, 10, nthMonday(year, 10, 2), "スポーツの日");
        put(days, context, year, 11, 3, "文化の日");
        put(days, context, year, 11, 23, "勤労感謝の日");

        Calendar day = calendar(year, 1, 1);
        while (day.get(Calendar.YEAR) == year) {
            String key = DateUtil.getString(context, day);
            if (days.containsKey(key) && day.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
                // A holiday on a Sunday makes the next day that is no holiday a substitute one.
                Calendar next = (Calendar) day.clone();
                do {
                    next.add(Calendar.DAY_OF_MONTH, 1);
                } while (days.containsKey(DateUtil.getString(context, next)));
                days.put(DateUtil.getString(context, next), "振替休日");
            }
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        // A weekday between two holidays is a holiday too.
        day = calendar(year, 1, 2);
        while (day.get(Calendar.YEAR) == year) {
            Calendar before = (Calendar) day.clone();
            before.add(Calendar.DAY_OF_MONTH, -1);
            Calendar after = (Calendar) day.clone();
            after.add(Calendar.DAY_OF_MONTH, 1);
            String key = DateUtil.getString(context, day);
            if (!days.containsKey(key) && day.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY
                    && days.containsKey(DateUtil.getString(context, before))
                    && days.containsKey(DateUtil.getString(context, after))) {
                days.put(key, "国民の休日");
            }
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        map.putAll(days);
    }

    private static void put(HashMap<String, String> days, Context context, int year, int month, int date, String name) {
        days.put(DateUtil.getString(context, calendar(year, month, date)), name);
    }

    private static Calendar calendar(int year, int month, int date) {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("Asia/Tokyo"));
        calendar.clear();
        calendar.set(year, month - 1, date);
        return calendar;
    }

    private static int nthMonday(int year, int month, int nth) {
        Calendar calendar = calendar(year, month, 1);
        int offset = (Calendar.MONDAY - calendar.get(Calendar.DAY_OF_WEEK) + 7) % 7;
        return 1 + offset + (nth - 1) * 7;
    }

    /** The usual approximation of the equinox day for 1980-2099. */
    private static int equinox(int year, double base) {
        return (int) (base + 0.242194 * (year - 1980) - Math.floor((year - 1980) / 4.0));
    }
}
