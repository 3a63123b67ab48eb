/*
 * Converts visit dates between yyyyMMdd strings and Date values, formats a start/end date range
 * for display, and caps count strings at a fixed number of digits. The two parsers return null for
 * null or unparsable input. parseVisitEndDate fixes the time at 23:59:59, so an end Date covers
 * the whole day, while parseVisitDate gives midnight. Each omission method works the same way: a
 * string longer than its limit is replaced outright by that many '9's plus a marker, and a shorter
 * string is returned unchanged.
 */
package net.brisavik.android.kankou.util;

import android.content.Context;
import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import net.brisavik.android.kankou.R;

final public class RyoteiSearchUtil {

    /**
     * OMISSION_SYMBOL is the marker placed after the run of OMISSION_STRING digits.
     * getMyPageReactionOmissionCount uses "…" instead.
     */
    private static final String OMISSION_SYMBOL = "+";
    private static final String OMISSION_STRING = "9";
    private static final String FORMAT_YYYYMMDD = "yyyyMMdd";
    /**
     * This pattern parses a date string with " 23:59:59" appended in parseVisitEndDate.
     */
    private static final String FORMAT_YYYYMMDD_END = "yyyyMMdd HH:mm:ss";

    private RyoteiSearchUtil() {
    }

    /**
     * When the start is non-empty and the end is empty or equal to it, a single formatted date is
     * returned. Otherwise the two formatted dates are joined by the symbol_nami string resource. A
     * null or empty startDate is returned as is, even when endDate is set.
     */
    public static String toStartEndDate(Context context, String startDate, String endDate) {
        if (!TextUtils.isEmpty(startDate)) {
            if (TextUtils.isEmpty(endDate) || TextUtils.equals(startDate, endDate)) {
                return DateUtil.getFormatYMDW(context, startDate);
            } else if (!TextUtils.isEmpty(endDate)) {
                return DateUtil.getFormatYMDW(context, startDate) + context.getResources().getString(R.string.symbol_nami) + DateUtil.getFormatYMDW(context, endDate);
            }
        }
        return startDate;
    }

    public static Date parseVisitDate(String dateStr) {
        if (dateStr == null) {
            return null;
        }
        try {
            // Locale.ENGLISH makes the digits parse the same on any device locale. A
            // ParseException becomes null, so callers must handle null for both bad and missing
            // input.
            return new SimpleDateFormat(FORMAT_YYYYMMDD, Locale.ENGLISH).parse(dateStr);
        } catch (ParseException e) {
            return null;
        }
    }

    public static Date parseVisitEndDate(String dateStr) {
        if (dateStr == null) {
            return null;
        }
        try {
            // The fixed time is appended before parsing. For example, "20150520" becomes
            // 2015-05-20 23:59:59 in the default time zone, which is the last second of that day.
            return new SimpleDateFormat(FORMAT_YYYYMMDD_END, Locale.ENGLISH).parse(dateStr + " 23:59:59");
        } catch (ParseException e) {
            return null;
        }
    }

    public static String visitDateToString(Date date) {
        // This is the inverse of parseVisitDate and gives a yyyyMMdd string. The date must not be
        // null.
        return new SimpleDateFormat(FORMAT_YYYYMMDD, Locale.ENGLISH).format(date);
    }

    /**
     * The limit is 5 characters. "123456" becomes "99999+", while "12345", "" and null are
     * returned unchanged. Length counts characters, so a formatted value with separators is capped
     * by its total length, not its digit count.
     */
    public static String getPVOmissionCount(String pvString) {
        if (!TextUtils.isEmpty(pvString)) {
            final int length = pvString.length();
            if (5 < length) {
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < 5; i++) {
                    sb.append(OMISSION_STRING); // 省略したい文字で置き換えていく
                }

                if (sb.length() > 0) {
                    sb.append(OMISSION_SYMBOL); // 省略記号(例：+ or …)を最後につける
                }

                pvString = sb.toString();
            }
        }
        return pvString;
    }

    /**
     * The limit is 2 characters: "100" becomes "99+", and "99" is returned unchanged.
     */
    public static String getFavoriteOmissionCount(String favoriteString) {
        if (!TextUtils.isEmpty(favoriteString)) {
            final int length = favoriteString.length();
            if (2 < length) {
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < 2; i++) {
                    sb.append(OMISSION_STRING); // 省略したい文字で置き換えていく
                }

                if (sb.length() > 0) {
                    sb.append(OMISSION_SYMBOL); // 省略記号(例：+ or …)を最後につける
                }

                favoriteString = sb.toString();
            }
        }
        return favoriteString;
    }

    /**
     * This applies the same 2-character cap as the favorite count, e.g. "150" becomes "99+".
     */
    public static String getReferenceOmissionCount(String referenceString) {
        if (!TextUtils.isEmpty(referenceString)) {
            final int length = referenceString.length();
            if (2 < length) {
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < 2; i++) {
                    sb.append(OMISSION_STRING); // 省略したい文字で置き換えていく
                }

                if (sb.length() > 0) {
                    sb.append(OMISSION_SYMBOL); // 省略記号(例：+ or …)を最後につける
                }

                referenceString = sb.toString();
            }
        }
        return referenceString;
    }

    /**
     * This applies the same 2-character cap, e.g. "300" becomes "99+".
     */
    public static String getReviewOmissionCount(String reviewString) {
        if (!TextUtils.isEmpty(reviewString)) {
            final int length = reviewString.length();
            if (2 < length) {
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < 2; i++) {
                    sb.append(OMISSION_STRING); // 省略したい文字で置き換えていく
                }

                if (sb.length() > 0) {
                    sb.append(OMISSION_SYMBOL); // 省略記号(例：+ or …)を最後につける
                }

                reviewString = sb.toString();
            }
        }
        return reviewString;
    }

    /**
     * The limit is 6 characters and the marker is "…" rather than OMISSION_SYMBOL, so "1234567"
     * becomes "999999…".
     */
    public static String getMyPageReactionOmissionCount(String myPageReactionString) {
        if (!TextUtils.isEmpty(myPageReactionString)) {
            final int length = myPageReactionString.length();
            if (6 < length) {
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < 6; i++) {
                    sb.append(OMISSION_STRING); // 省略したい文字で置き換えていく。
                }

                if (sb.length() > 0) {
                    sb.append("…"); // 省略記号(例：+ or …)を最後につける
                }

                myPageReactionString = sb.toString();
            }
        }
        return myPageReactionString;
    }
}
