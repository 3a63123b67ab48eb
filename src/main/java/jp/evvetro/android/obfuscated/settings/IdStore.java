/*
 * Stores the UUID in the "tccm.cfg" store, and the GCM registration id and other common values in
 * "pp_common_data". setUuid writes the UUID with its first hex digit shifted up by 7 modulo 16,
 * and getUuid shifts it back, so the two are inverses.
 */
package jp.evvetro.android.obfuscated.settings;

import android.content.Context;
import android.text.TextUtils;

/**
 * UUIDや共通データに関するストアクラス.
 *
 */
public final class IdStore {


	// 先頭の16進数字を7進める
	private static String rotateLeadingDigit(final String value) {
		String result = null;
		try {
			// An empty string or a non-hex first character leaves result null, and that null is
			// what gets stored.
			int leadingDigit = Integer.parseInt(value.substring(0, 1), 16);
			leadingDigit += 7;
			// The mask wraps to 0..15: "a1b2" has 10+7=17, masked to 1, giving "11b2".
			leadingDigit &= 0xf;
			final String newLeadingDigit = Integer.toHexString(leadingDigit);
			result = newLeadingDigit + value.substring(1);
		} catch (NumberFormatException e) {
		} catch (IndexOutOfBoundsException e) {
		}
		return result;
	}


	/**
	 * UUIDを保存する
	 */
	public static void setUuid(final Context context, final String value) {
		final String value2 = rotateLeadingDigit(value);
		PrefsStore.putString(context, "tccm.cfg", "uuid", value2);
	}

	public static String getUuid(final Context context) {
		final String value2 = PrefsStore.getString(context, "tccm.cfg", "uuid");
		// An unset or empty value is returned as is, without unrotating.
		if (!TextUtils.isEmpty(value2)) {
			return unrotateLeadingDigit(value2);
		}
		return value2;
	}

	// 先頭の16進数字を7戻す
	private static String unrotateLeadingDigit(final String value) {
		String result = null;
		try {
			int leadingDigit = Integer.parseInt(value.substring(0, 1), 16);
			leadingDigit -= 7;
			// 1-7=-6 masked gives 10, turning "11b2" back into "a1b2".
			leadingDigit &= 0xf;
			final String newLeadingDigit = Integer.toHexString(leadingDigit);
			result = newLeadingDigit + value.substring(1);
		} catch (NumberFormatException e) {
		} catch (IndexOutOfBoundsException e) {
		}
		return result;
	}

	public static void putCommonData(final Context context, final String key, final String value) {
		PrefsStore.putString(context, "pp_common_data", key, value);
	}


	public static void setGcmRegistrationId(final Context context, final String value) {
		if (context == null) {
			return;
		}
		PrefsStore.putString(context, "pp_common_data", "gcm_registration_id", value);
	}

	public static String getGcmRegistrationId(final Context context) {
		return PrefsStore.getString(context, "pp_common_data", "gcm_registration_id");
	}
}
