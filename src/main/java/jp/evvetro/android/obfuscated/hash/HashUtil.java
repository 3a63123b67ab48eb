/*
 * Static helpers that render a string's MD5 digest as lowercase hex and test whether a string
 * starts with a URL scheme.
 */
package jp.evvetro.android.obfuscated.hash;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * ハッシュ処理のためのユーティリティクラス
 */
public final class HashUtil
{
    /**
     * 文字列のMD5ハッシュ値を取得する
     * @param s ハッシュ化する文字列
     * @return 16進数表記のMD5ハッシュ値
     */
    public static String md5(final String s) {
        try {
            final MessageDigest instance = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so the hash of non-ASCII text depends on
            // that charset.
            instance.update(s.getBytes());
            final byte[] digest = instance.digest();
            final StringBuilder sb = new StringBuilder();
            for (int length = digest.length, i = 0; i < length; ++i) {
                final String hexString = Integer.toHexString(digest[i] & 0xFF);
                // The byte is masked to 0..255 and single digits are padded; for example 0x0A
                // gives "a", then "0a", so the result is always 32 characters.
                if (hexString.length() == 1) {
                    sb.append("0");
                }
                sb.append(hexString);
            }
            return sb.toString();
        }
        catch (NoSuchAlgorithmException ex) {
            // Returns null only if the runtime offers no MD5 implementation.
            return null;
        }
    }
    
    /**
     * 文字列がスキーム付きURLの形式かを判定する
     * @param s 判定する文字列
     * @return URL形式の場合true
     */
    public static Boolean isUrl(final String s) {
        return s != null && s.matches("^[0-9a-zA-Z\\-.]+://.*$");
    }
}
