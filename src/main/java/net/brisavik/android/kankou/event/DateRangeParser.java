/*
 * Turns event date strings into DateRange objects with fixed daytime hours. parseEventDate reads a
 * compact yyyyMMdd date and spans that one day from 10:00 to 17:00. parse splits a Japanese period
 * text at the full-width tilde, fills a missing year or month in the end date from the start, and
 * then applies the same hours. Both methods return null for null input or an unparseable start
 * date.
 */
package net.brisavik.android.kankou.event;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public final class DateRangeParser {
    public static final String EVENT_DATE_FORMAT = "yyyyMMdd";


    private DateRangeParser() {
    }

    /**
     * イベント日付を DateRange インスタンスに変換する
     *
     * @param value イベントの日付
     * @return DateRange
     */
    public static DateRange parseEventDate(String value) {
        if (value == null) {
            return null;
        }

        try {
            DateRange dr = new DateRange();

            Calendar calendar = Calendar.getInstance();

            // The format uses the device's default locale and time zone, and a parsed value is
            // midnight, so only the hour and minute need setting. Example: "20191004" gives
            // 2019-10-04 10:00 to 2019-10-04 17:00.
            SimpleDateFormat eventFmt = new SimpleDateFormat(EVENT_DATE_FORMAT);
            calendar.setTime(eventFmt.parse(value));

            // イベントの開始日時は 10:00
            calendar.set(Calendar.HOUR_OF_DAY, 10);
            calendar.set(Calendar.MINUTE, 0);
            dr.start = calendar.getTime();

            // イベントの終了日時は 17:00
            calendar.set(Calendar.HOUR_OF_DAY, 17);
            calendar.set(Calendar.MINUTE, 0);
            dr.end = calendar.getTime();

            return dr;

        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * イベントの会期文字列を DateRange インスタンスに変換する
     *
     * @param value イベント会期の文字列
     * @return DateRange
     */
    public static DateRange parse(String value) {

        if (value == null) {
            return null;
        }

        // とりあえずは日付しかほとんど見ない
        String start = null;
        String end = null;

        // yyyy年M月d日 表記から範囲区切り文字 (全角チルダ) の位置を捕まえる
        int tp = value.indexOf('\uff5e');
        if (tp >= 0) {
            start = value.substring(0, tp);
            // A tilde as the last character leaves end null, so "2019年10月4日～" is handled like a
            // single day.
            end = value.length() > tp + 1 ? value.substring(tp + 1) : null;
        }
        else {
            start = value;
        }

        // 2019年10月4日～という場合、end はこの時点では null である

        Calendar calendar;

        // 会期の日付形式
        SimpleDateFormat jaFmt = new SimpleDateFormat("yyyy年M月d日");
        DateRange dr = new DateRange();

        // 終了日の「日」より後に余計な文字がある場合は切り捨てる
        if (
                !(
                        end == null ||
                        end.indexOf('\u65e5') + 1 >= end.length()
                )
        ) {
            // Example: "10月5日まで" is cut to "10月5日" and the range is flagged with moreInfo.
            end = end.substring(0, end.indexOf('\u65e5') + 1);
            dr.moreInfo = true;
        }

        try {
            dr.start = jaFmt.parse(start);
        } catch (ParseException e) {
            // 日付として解釈できない場合は処理できない
            return null;
        }
        calendar = Calendar.getInstance();

        if (end != null) {

            calendar.setTime(dr.start);

            // end
            StringBuilder sb = new StringBuilder(11);

            // Example: with start "2019年10月4日", an end of "6日" becomes "2019年10月6日", while an end
            // of "11月2日" gets only the year prefix.
            if (end.indexOf('\u5e74') == -1) {
                // 年が入っていない場合は start の年をいれる
                sb.append(calendar.get(Calendar.YEAR)).append('\u5e74');
            }
            if (end.indexOf('\u6708') == -1) {
                // 月が入っていない場合は start の月をいれる
                sb.append(calendar.get(Calendar.MONTH) + 1).append('\u6708');
            }

            sb.append(end);

            try {
                dr.end = jaFmt.parse(sb.toString());
            } catch (ParseException fe) {
                // An unreadable end leaves dr.end null, so the 17:00 step below falls back to the
                // start date.
                dr.end = null;
            }
        }

        // イベントの開始日時を 10:00
        calendar.setTime(dr.start);
        calendar.set(Calendar.HOUR_OF_DAY, 10);
        calendar.set(Calendar.MINUTE, 0);
        dr.start = calendar.getTime();

        // イベントの終了日時を 17:00
        if (dr.end != null) calendar.setTime(dr.end);
        // When no end was parsed, calendar still holds the start date set just above, so the range
        // ends on the start day at 17:00.
        calendar.set(Calendar.HOUR_OF_DAY, 17);
        calendar.set(Calendar.MINUTE, 0);
        dr.end = calendar.getTime();

        return dr;
    }


}
