/*
 * Parses date strings with a caller-given SimpleDateFormat pattern, locale and time zone,
 * defaulting to GMT; FORMAT_RFC1123 is a ready pattern for HTTP-style dates.
 */
package jp.co.prilelor.ridsso.utils;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * データ時間のユーティリティクラスです。.
 */
public class DateUtils {
    // RFC1123フォーマット
    public static final String FORMAT_RFC1123 = "EEE',' dd' 'MMM' 'yyyy HH':'mm':'ss zzz";

    private DateUtils() {
    }

    @Nullable
    public static Date parse(@NonNull String format, @NonNull String text,
                             @NonNull Locale locale) throws ParseException {
        // A zone name parsed from the text, as the RFC 1123 pattern reads, takes precedence over
        // this default zone.
        return parse(format, text, locale, TimeZone.getTimeZone("GMT"));
    }

    @Nullable
    public static Date parse(@NonNull String format, @NonNull String text,
                             @NonNull Locale locale, @NonNull TimeZone timeZone)
            throws ParseException {
        // Empty format or text yields null rather than ParseException; non-empty text that does
        // not match the pattern throws.
        if (TextUtils.isEmpty(format) || TextUtils.isEmpty(text)) {
            return null;
        }
        // A new formatter per call, because SimpleDateFormat instances keep parse state.
        SimpleDateFormat dateFormat = new SimpleDateFormat(format, locale);
        dateFormat.setTimeZone(timeZone);
        dateFormat.setCalendar(new GregorianCalendar());
        return dateFormat.parse(text);
    }
}
