/*
 * Encrypts with a public key and decrypts with a private key in one doFinal call, using a
 * caller-chosen javax.crypto transformation string. A new Cipher is created on each call, so no
 * cipher state is shared between calls. Every failure reaches the caller as a checked exception.
 */
package jp.co.prilelor.ridsso.utils;

import android.support.annotation.NonNull;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * 暗号化・復号化するクラスです。
 */
public class CipherUtils {

    private CipherUtils() {
    }

    public static byte[] encrypt(@NonNull String message, @NonNull String transformation,
                                 @NonNull PublicKey publicKey)
            throws IllegalBlockSizeException, InvalidKeyException,
            BadPaddingException, NoSuchAlgorithmException, NoSuchPaddingException {
        // Converts the message with the platform default charset before encrypting.
        return encrypt(message.getBytes(), transformation, publicKey);
    }

    public static byte[] encrypt(@NonNull byte[] message, @NonNull String transformation,
                                 @NonNull PublicKey publicKey)
            throws NoSuchPaddingException, NoSuchAlgorithmException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException {
        // An unknown transformation throws NoSuchAlgorithmException or NoSuchPaddingException; one
        // that does not fit the key fails in init with InvalidKeyException.
        Cipher cipher = Cipher.getInstance(transformation);
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        return cipher.doFinal(message);
    }

    public static byte[] decrypt(@NonNull String encrypted, @NonNull String transformation,
                                 @NonNull PrivateKey privateKey)
            throws IllegalBlockSizeException, InvalidKeyException,
            BadPaddingException, NoSuchAlgorithmException, NoSuchPaddingException {
        // Takes the string's default-charset bytes as the ciphertext directly, with no Base64
        // decoding.
        return decrypt(encrypted.getBytes(), transformation, privateKey);
    }

    public static byte[] decrypt(@NonNull byte[] encrypted, @NonNull String transformation,
                                 @NonNull PrivateKey privateKey)
            throws NoSuchPaddingException, NoSuchAlgorithmException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException {
        Cipher cipher = Cipher.getInstance(transformation);
        cipher.init(Cipher.DECRYPT_MODE, privateKey);
        // A wrong key or damaged ciphertext surfaces here as BadPaddingException or
        // IllegalBlockSizeException.
        return cipher.doFinal(encrypted);
    }

}
