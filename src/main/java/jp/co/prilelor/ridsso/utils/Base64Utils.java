/*
 * Wraps android.util.Base64 for the URL-safe and standard alphabets, encoding to single-line
 * strings and decoding strings or bytes back to raw bytes.
 */
package jp.co.prilelor.ridsso.utils;

import android.support.annotation.NonNull;
import android.util.Base64;

/**
 * Base64のユーティリティクラスです。.
 */
public class Base64Utils {
    private Base64Utils() {
    }

    // Base64URL
    @NonNull
    public static String encodeBase64Url(@NonNull String s) {
        // The string is turned into bytes with the platform default charset, so non-ASCII input
        // depends on that charset.
        return encodeBase64Url(s.getBytes());
    }

    // Base64URL
    @NonNull
    public static String encodeBase64Url(@NonNull byte[] data) {
        // No padding and no line breaks: three bytes give four characters, and one byte gives two
        // characters instead of four with "==".
        return Base64.encodeToString(data,
                Base64.NO_PADDING | Base64.NO_WRAP | Base64.URL_SAFE);
    }

    // Base64
    @NonNull
    public static String encodeBase64(byte[] data) {
        // Standard alphabet with padding kept, on one line.
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    // Base64URL
    @NonNull
    public static byte[] decodeBase64Url(@NonNull String s) {
        return decodeBase64Url(s.getBytes());
    }

    // Base64URL
    @NonNull
    public static byte[] decodeBase64Url(@NonNull byte[] data) throws IllegalArgumentException {
        // Malformed input throws IllegalArgumentException.
        return Base64.decode(data, Base64.NO_WRAP | Base64.URL_SAFE);
    }

    // Base64
    @NonNull
    public static byte[] decodeBase64(@NonNull String s) throws IllegalArgumentException {
        return decodeBase64(s.getBytes());
    }

    // Base64
    @NonNull
    public static byte[] decodeBase64(@NonNull byte[] data) throws IllegalArgumentException {
        return Base64.decode(data, Base64.NO_WRAP);
    }
}
