/*
 * Creates and checks digital signatures with java.security.Signature, using a caller-named
 * algorithm and a fresh Signature object per call. sign and verify need the same algorithm name
 * and a matching private and public key pair for verification to succeed.
 */
package jp.co.prilelor.ridsso.utils;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;

/**
 * デジタル署名するクラスです。
 */
public class SignatureUtils {
    private static final String TAG = SignatureUtils.class.getSimpleName();

    private SignatureUtils() {
    }

    @NonNull
    public static byte[] sign(@NonNull String algorithm, @NonNull PrivateKey privateKey,
                              @NonNull byte[] data)
            throws IllegalArgumentException, NoSuchAlgorithmException, InvalidKeyException,
            SignatureException {
        // Null checks run despite the annotations; an empty algorithm, null key or null data
        // throws IllegalArgumentException before any provider lookup.
        if (TextUtils.isEmpty(algorithm) || privateKey == null || data == null) {
            throw new IllegalArgumentException("invalid argument");
        }

        Signature signature = Signature.getInstance(algorithm);
        signature.initSign(privateKey);
        signature.update(data);
        return signature.sign();
    }

    public static boolean verify(@NonNull String algorithm, @NonNull PublicKey publicKey,
                                 @NonNull byte[] data, @NonNull byte[] sign)
            throws IllegalArgumentException, NoSuchAlgorithmException, InvalidKeyException,
            SignatureException {
        // Same argument rules as sign, with the signature bytes also required.
        if (TextUtils.isEmpty(algorithm) || publicKey == null || data == null || sign == null) {
            throw new IllegalArgumentException("invalid argument");
        }

        Signature signature = Signature.getInstance(algorithm);
        signature.initVerify(publicKey);
        signature.update(data);
        // Returns false when the signature does not match; improperly encoded signature bytes may
        // throw SignatureException instead.
        return signature.verify(sign);
    }
}
