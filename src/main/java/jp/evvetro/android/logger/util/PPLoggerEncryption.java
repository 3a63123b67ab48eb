/*
 * Stores and restores a string by shifting only its first hex digit by 7, wrapping modulo 16;
 * encryptionStr and decryptionStr undo each other.
 */
package jp.evvetro.android.logger.util;

public class PPLoggerEncryption {
	private static final int HEX_SINGLE_MAX = 0x0000000f;
	private static final int HEX_DECIMAL = 16;
	private static final int ENCRIPTION_KEY_NUM = 0x7;

	public static String decryptionStr(final String in) throws Exception {
		// Example: "1f" gives 1 - 7 = -6, and -6 & 0xf is 10, so the result is "af". An empty
		// string or a non-hex first character throws.
		int num = (Integer.parseInt(in.substring(0x0, 0x1), HEX_DECIMAL) - ENCRIPTION_KEY_NUM) & HEX_SINGLE_MAX;
		return Integer.toHexString(num) + in.substring(1);
	}

	public static String encryptionStr(final String in) throws Exception {
		int num = (Integer.parseInt(in.substring(0x0, 0x1), HEX_DECIMAL) + ENCRIPTION_KEY_NUM) & HEX_SINGLE_MAX;
		return Integer.toHexString(num) + in.substring(1);
	}
}
