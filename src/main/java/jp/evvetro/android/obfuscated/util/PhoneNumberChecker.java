/*
 * Checks that a phone number string has 1 to 11 characters, all of them digits.
 */
package jp.evvetro.android.obfuscated.util;

import android.text.TextUtils;

/**
 * 電話番号のチェッククラス.
 */
public final class PhoneNumberChecker {

	/**
	 * 有効な携帯電話番号かをチェックします.
	 *
	 * @param phoneNumber
	 *            電話番号
	 * @return true / false
	 */
	public static boolean isValidPhoneNumber(final String phoneNumber) {

		if (phoneNumber == null || phoneNumber.isEmpty()) {
			return false;
		}
		// 文字数が11文字を超える場合はエラー
		if (phoneNumber.length() > 11) {
			return false;
		}
		// No separators are allowed: "09012345678" passes, "090-1234-5678" fails.
		return TextUtils.isDigitsOnly(phoneNumber);
	}

}
