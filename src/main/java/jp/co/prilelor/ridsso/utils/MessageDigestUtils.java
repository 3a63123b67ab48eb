/*
 * Hashes a string with a named MessageDigest algorithm, turning every bad input into
 * IllegalArgumentException.
 */
package jp.co.prilelor.ridsso.utils;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MessageDigestUtils {
    private static final String TAG = MessageDigestUtils.class.getSimpleName();

    private MessageDigestUtils() {
    }

    @NonNull
    public static byte[] digest(@NonNull String algorithm, @NonNull String data) throws IllegalArgumentException {
        // Empty data is rejected, so the digest of an empty string cannot be obtained here.
        if (TextUtils.isEmpty(algorithm) || TextUtils.isEmpty(data)) {
            throw new IllegalArgumentException("invalid argument");
        }

        try {
            // String bytes use the platform default charset; an unknown algorithm is rethrown as
            // IllegalArgumentException with the cause kept.
            return MessageDigest.getInstance(algorithm).digest(data.getBytes());
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalArgumentException("algorithm:" + algorithm, e);
        }
    }

}
