package net.brisavik.android.kankou.util;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collection;

/**
 * Small helpers shared by the screens and the data layer.
 */
public final class CommonUtils {

    private CommonUtils() {
    }

    /**
     * @return the lower-case hex MD5 of the UTF-8 bytes of value, or null for null
     */
    public static String convertMD5(String value) {
        if (value == null) {
            return null;
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(value.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Adds the analytics visitor id (sc_vid, sc_ap) to a link into the web site. Without a stored
     * vid the URL is returned as is.
     */
    public static String buildURL(Context context, String url) {
        String vid = SharedPreferencesUtils.getVid(context);
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(vid)) {
            return url;
        }
        return Uri.parse(url).buildUpon()
                .appendQueryParameter("sc_vid", vid)
                .appendQueryParameter("sc_ap", "20")
                .build().toString();
    }

    /**
     * @param time "H:mm" or "HH:mm"
     * @return the hour 0-23, or -1 when time is not such a value
     */
    public static int getDigitalHour(String time) {
        return timePart(time, 0, 23);
    }

    /**
     * @param time "H:mm" or "HH:mm"
     * @return the minute 0-59, or -1 when time is not such a value
     */
    public static int getDigitalMinute(String time) {
        return timePart(time, 1, 59);
    }

    private static int timePart(String time, int index, int max) {
        if (time == null || !time.matches("\\d{1,2}:\\d{2}")) {
            return -1;
        }
        int hour = Integer.parseInt(time.split(":")[0]);
        int minute = Integer.parseInt(time.split(":")[1]);
        if (hour > 23 || minute > 59) {
            return -1;
        }
        int value = index == 0 ? hour : minute;
        return value <= max ? value : -1;
    }

    public static boolean isNotEmpty(Collection<?> collection) {
        return collection != null && !collection.isEmpty();
    }
}
