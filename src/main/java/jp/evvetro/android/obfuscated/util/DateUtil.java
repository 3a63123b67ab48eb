/*
 * Static helpers convert, compare and format java.util.Date values and epoch milliseconds, and
 * test whether the current clock time falls inside a daily HH:mm window. Formatting and parsing
 * build a new SimpleDateFormat with Locale.US on each call. It works in the device's default time
 * zone unless UTC is set explicitly. The millisSince* methods parse their string through parseDate
 * and compare the result with the current time through diffMillis, which clamps negative
 * differences to 0. Most null or empty inputs give 0, null or false instead of an exception, while
 * a ParseException from a malformed string passes to the caller.
 */
package jp.evvetro.android.obfuscated.util;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * 日付に対してのアクションを実行します。
 */
public final class DateUtil {

    /**
     * 現在時刻から指定の秒数後を算出します。
     * 
     * @param num 秒数
     * @return 指定時間後
     */
    public static long secondsFromNow(int num) throws IllegalArgumentException {
        // Adding through Calendar lets num be negative for a time in the past; num = 90 returns
        // the current epoch time plus 90,000 ms.
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());
        cal.add(Calendar.SECOND, num);

        return cal.getTimeInMillis();
    }

    /**
     * 指定時刻をミリ秒に変換します。
     * 
     * @param time 指定時刻
     * @return ミリ秒
     */
    public static long toMillis(Date time) {
        // A null date maps to 0, the same value as the epoch itself, so 0 also stands for no date.
        if (time == null) {
            return 0;
        }
        return time.getTime();
    }

    /**
     * 指定時刻の差分をミリ秒で取得します。
     * 
     * @param now 指定時刻1
     * @param time 指定時刻2
     * @return time1とtime2の差分をミリ秒で取得
     */
    public static long diffMillis(Date now, Date time) {
        if ((now == null) || (time == null)) {
            return 0;
        }
        long diff = now.getTime() - time.getTime();
        // The result is clamped at 0, so a time later than now gives 0 rather than a negative
        // span; now = 10,000 and time = 12,500 returns 0, while the reverse returns 2,500.
        if (0 > diff) {
            return 0;
        }
        return diff;
    }

    /**
     * 現在の日付を
     * {@code E, dd MMM yyyy HH:mm:ss Z}のフォーマットに変換します。
     * 
     * @return フォーマットされた日付
     */
    public static String formatNow() {
        // Locale.US keeps day and month names in English whatever the device language, and the
        // zone is the device default, printed as a numeric offset by Z.
        SimpleDateFormat fmt = new SimpleDateFormat("E, dd MMM yyyy HH:mm:ss Z", Locale.US);
        Date now = new Date();
        return fmt.format(now);
    }

    /**
     * 現在の日付を指定の
     * {@link java.text.SimpleDateFormat}のフォーマットに変換します。
     * 
     * @param format フォーマット
     * @return フォーマットされた日付
     */
    public static String formatCurrent(String format) {
        // An empty or null pattern returns null instead of formatting; an invalid non-empty
        // pattern makes the SimpleDateFormat constructor throw IllegalArgumentException.
        if (TextUtils.isEmpty(format)) {
            return null;
        }
        SimpleDateFormat fmt = new SimpleDateFormat(format, Locale.US);
        Date now = new Date();
        return fmt.format(now);
    }

    /**
     * 日付を指定の
     * {@link java.text.SimpleDateFormat}のフォーマットに変換します。 dateがnullの場合は現在時刻に変換します。
     * 
     * @param date 日時
     * @param format フォーマット
     * @return フォーマットされた日付
     */
    public static String formatDate(Date date, String format) {
        // The current time is substituted before the pattern check, but an empty pattern still
        // returns null.
        if (date == null) {
            date = new Date();
        }
        if (TextUtils.isEmpty(format)) {
            return null;
        }
        SimpleDateFormat fmt = new SimpleDateFormat(format, Locale.US);
        return fmt.format(date);
    }

    /**
     * 日付を指定の{@link java.text.SimpleDateFormat}に変換し、日付に変換します。
     * 
     * @param dateStr 所有している日付
     * @param format フォーマット
     * @return フォーマットされた日付
     * @throws ParseException
     */
    public static Date parseDate(String dateStr, String format) throws ParseException {
        // Empty input returns null rather than throwing, so callers must handle a null Date as
        // well as ParseException.
        if (TextUtils.isEmpty(dateStr) || TextUtils.isEmpty(format)) {
            return null;
        }
        SimpleDateFormat fmt = new SimpleDateFormat(format, Locale.US);
        // DateFormat.parse reads from the start of the string and throws ParseException only when
        // nothing can be parsed there. The default lenient mode rolls out-of-range fields such as
        // month 13 over into the next year.
        return fmt.parse(dateStr);
    }


    /**
     * 日付を指定の{@link java.text.SimpleDateFormat}で解析し、日付時刻をミリ秒で取得します。
     * 
     * @param dateStr 所有している日付
     * @param format フォーマット
     * @return ミリ秒
     * @throws ParseException
     */
    public static long parseToMillis(String dateStr, String format) throws ParseException {
        if (TextUtils.isEmpty(dateStr) || TextUtils.isEmpty(format)) {
            return 0;
        }
        Date date = parseDate(dateStr, format);
        if (date == null) {
            return 0;
        }
        return date.getTime();
    }

    /**
     * 二つの日付の差を秒で取得します。
     * 
     * @param first 日付1
     * @param second 日付2
     * @return 経過時間の秒数
     */
    public static long diffSeconds(Date first, Date second) {
        if ((first == null) || (second == null)) {
            return 0;
        }
        long diff = first.getTime() - second.getTime();
        if (0 > diff) {
            return 0;
        }
        // toSeconds truncates, so a 1,999 ms gap gives 1 and anything under 1,000 ms gives 0.
        return TimeUnit.MILLISECONDS.toSeconds(diff);
    }

    /**
     * UTC基準の現在日付を指定の
     * {@link java.text.SimpleDateFormat}のフォーマットに変換します。
     * 
     * @param format フォーマット
     * @return フォーマットされた日付
     */
    public static String formatUtcNow(String format) {
        if (TextUtils.isEmpty(format)) {
            return null;
        }
        SimpleDateFormat fmt = new SimpleDateFormat(format, Locale.US);
        // Setting UTC makes the output independent of the device zone; formatCurrent with the same
        // pattern differs from this by the device's offset.
        fmt.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date now = new Date();
        return fmt.format(now);
    }

    /**
     * 持っている時刻から、現在時刻の差を取得します。<br>
     * フォーマットは {@code yyyy/MM/dd HH:mm:ss.SSS}のものを対象にします。
     * 
     * @param time 時刻
     * @return 時刻の差をミリ秒で取得
     * @throws ParseException
     */
    public static long millisSinceLocalDate(String time) throws ParseException {
        if (TextUtils.isEmpty(time)) {
            return 0;
        }
        // The string is read in the device's default zone, and a past time yields a positive span:
        // a value 3 seconds old returns about 3,000.
        Date have = parseDate(time, "yyyy/MM/dd HH:mm:ss.SSS");
        Date now = new Date();
        return diffMillis(now, have);
    }

    /**
     * 持っている時刻から、指定のフォーマットの現在時刻の差を取得します。<br>
     * 
     * @param time 時刻
     * @param format 時刻フォーマット
     * @return 時刻の差をミリ秒で取得
     * @throws ParseException
     */
    public static long millisSinceDate(String time, String format) throws ParseException {
        if (TextUtils.isEmpty(time)) {
            return 0;
        }
        Date have = parseDate(time, format);
        Date now = new Date();
        // The arguments are in the opposite order from millisSinceLocalDate, so this returns how
        // far the parsed time lies ahead of now, and 0 once it has passed.
        return diffMillis(have, now);
    }

    /**
     * ミリ秒のUTCで、現在時刻との差を取得します。
     * 
     * @param time 時刻
     * @return 時刻の差をミリ秒で取得
     * @throws ParseException
     */
    public static long millisSinceUtcNow(String time) throws ParseException {
        if (TextUtils.isEmpty(time) || TextUtils.isEmpty("yyyy/MM/dd HH:mm:ss.SSS")) {
            return 0;
        }
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS", Locale.US);
        fmt.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Formatting now in UTC and parsing it back in the default zone gives a Date whose local
        // reading equals the current UTC clock time. Because time is parsed in the same default
        // zone, both sides carry the same shift, and the difference measures time written in UTC.
        Date now = parseDate(fmt.format(new Date()), "yyyy/MM/dd HH:mm:ss.SSS");
        Date have = parseDate(time, "yyyy/MM/dd HH:mm:ss.SSS");
        return diffMillis(now, have);
    }

    /**
     * 現在時間が指定時間帯内かどうかを判定します。
     * 
     * @param startTime 開始時間 (HH:mm)
     * @param endTime 終了時間 (HH:mm)
     * @return 指定した時間帯の期間内の時はtrue
     */
    public static boolean isInTimeRange(String startTime, String endTime) {
        // Both ends being "00:00" is treated as no window configured and returns false.
        if (TextUtils.isEmpty(startTime)
                || TextUtils.isEmpty(endTime)
                || ("00:00".equals(startTime) && "00:00".equals(endTime))) {
            return false;
        }

        try {
            Calendar current = Calendar.getInstance();

            String[] data = startTime.split(":");
            Calendar start = Calendar.getInstance();
            // Start and end copy today's date from current and replace only hour, minute and
            // second, so both bounds lie on the current day; milliseconds are kept from current.
            start.setTimeInMillis(current.getTimeInMillis());
            start.set(Calendar.HOUR_OF_DAY, Integer.valueOf(data[0]));
            start.set(Calendar.MINUTE, Integer.valueOf(data[1]));
            start.set(Calendar.SECOND, 0);

            data = endTime.split(":");
            Calendar end = Calendar.getInstance();
            end.setTimeInMillis(current.getTimeInMillis());
            end.set(Calendar.HOUR_OF_DAY, Integer.valueOf(data[0]));
            // One minute is added so the end minute itself counts as inside; with the default
            // lenient Calendar, "10:59" becomes 11:00.
            end.set(Calendar.MINUTE, Integer.valueOf(data[1]) + 1);
            end.set(Calendar.SECOND, 0);

            // A start later than the end marks a window that crosses midnight. With
            // "22:00"-"06:00", end is 06:01 today, so 23:30 is after end but not before start and
            // returns true, while 12:00 falls between them and returns false.
            if (start.after(end)) {
                // 日をまたぐ時間帯
                if (current.after(end) && current.before(start)) {
                    return false;
                } else {
                    return true;
                }
            } else {
                // Comparisons are strict, so the exact start instant is outside; "09:00"-"17:00"
                // accepts 12:00 but rejects 18:00.
                if (current.after(start) && current.before(end)) {
                    return true;
                }
            }
        } catch (NumberFormatException e) {
            // A non-numeric hour or minute makes the window check return false.
            return false;
        }
        return false;
    }
}
