package jp.evvetro.android.obfuscated.util;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the conversion content for the ad server: AES/CBC/PKCS5 with a random IV put in front
 * of the cipher text. The key is the SDK's conversion key (its MD5).
 */
public final class ContentCrypt {
    private static final String KEY = "ppsdk.conversion";

    private ContentCrypt() {
    }

    public static byte[] encrypt(byte[] plain) throws GeneralSecurityException {
        byte[] key = MessageDigest.getInstance("MD5").digest(KEY.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        byte[] body = cipher.doFinal(plain);
        byte[] out = new byte[iv.length + body.length];
        System.arraycopy(iv, 0, out, 0, iv.length);
        System.arraycopy(body, 0, out, iv.length, body.length);
        return out;
    }
}
