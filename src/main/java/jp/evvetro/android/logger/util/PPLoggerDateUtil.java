package jp.evvetro.android.logger.util;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PPLoggerDateUtil {

	public static final String PP_DATE_FORMAT_YYYYMMDD = "yyyyMMdd";
	public static final String PP_DATE_FORMAT_HHMMSS = "HHmmss";

	/**
	 * Format current time to designated format.
	 * @param pattern A format of current time string.
	 * @return Format string.
	 * @throws Exception
	 */
	public static String getFormattedStringCurrentDate(final String pattern) throws Exception {
		// The result is null when the pattern is null or empty, so callers must handle null.
		String strSystemTime = null;

		if (!TextUtils.isEmpty(pattern)) {
			// Locale.US keeps the digits ASCII whatever the device locale is. The time uses the
			// default time zone.
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern, Locale.US);
			strSystemTime =  simpleDateFormat.format(new Date());
		}

		return strSystemTime;
	}
}
