/*
 * Builds an RSA public key from its modulus and public exponent through the standard KeyFactory.
 */
package jp.co.prilelor.ridsso.utils;

import android.support.annotation.NonNull;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.RSAPublicKeySpec;

public class RSAKeyUtils {

    private RSAKeyUtils() {
    }

    public static RSAPublicKey generateRSAPublicKey(@NonNull BigInteger modulus ,
                                                    @NonNull BigInteger exp)
            throws InvalidKeySpecException {
        RSAPublicKeySpec pubKeySpec = new RSAPublicKeySpec(modulus, exp);
        try {
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            // Invalid modulus or exponent values surface as InvalidKeySpecException, which the
            // caller must handle.
            PublicKey publicKey = keyFactory.generatePublic(pubKeySpec);
            // Guards the cast before returning the key as RSAPublicKey.
            if (!(publicKey instanceof RSAPublicKey)) {
                throw new RuntimeException("generated key is not RSAPublicKey.");
            }
            return  (RSAPublicKey) publicKey;
        } catch (NoSuchAlgorithmException e) {
            // An absent RSA KeyFactory becomes an unchecked exception, so callers declare only the
            // key-spec failure.
            throw new RuntimeException(e); // unexpected
        }
    }
}
