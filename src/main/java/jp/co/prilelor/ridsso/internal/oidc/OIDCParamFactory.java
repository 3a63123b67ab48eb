/*
 * Produces PKCE and request parameters: a random code verifier, its S256 code challenge, and
 * random state and nonce values, each encoded with base64url. getCodeChallengeMethod names the
 * method that matches factoryCodeChallenge.
 */
package jp.co.prilelor.ridsso.internal.oidc;

import android.annotation.TargetApi;
import android.os.Build;
import android.support.annotation.NonNull;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import jp.co.prilelor.ridsso.utils.Base64Utils;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class OIDCParamFactory {
    private static final String TAG = OIDCParamFactory.class.getSimpleName();

    private static final String CODE_CHALLENGE_HASH_S256 = "SHA-256";
    private static final String CODE_CHALLENGE_METHOD = "S256";

    @NonNull
    public String factoryCodeVerifier() {
        // 32 bytes from SecureRandom give 256 random bits before encoding.
        byte[] bytes = new byte[32];
        new SecureRandom().nextBytes(bytes);
        return Base64Utils.encodeBase64Url(bytes);
    }

    @NonNull
    public String factoryCodeChallenge(@NonNull String codeVerifier) {
        try {
            final MessageDigest digest = MessageDigest.getInstance(CODE_CHALLENGE_HASH_S256);
            // Hashes the verifier's bytes in the platform default charset, then base64url-encodes
            // the 32-byte SHA-256 digest.
            final byte[] bytes = digest.digest(codeVerifier.getBytes());
            return Base64Utils.encodeBase64Url(bytes);
        } catch (NoSuchAlgorithmException e) {
            // Java platforms are required to provide SHA-256, so this unchecked rethrow is not
            // expected in practice.
            throw new RuntimeException(e);
        }
    }

    @NonNull
    public String factoryState() {
        // Uses 8 random bytes, or 64 bits, from a fresh SecureRandom on each call; factoryNonce
        // builds its value the same way.
        byte[] bytes = new byte[8];
        new SecureRandom().nextBytes(bytes);
        return Base64Utils.encodeBase64Url(bytes);
    }

    @NonNull
    public String factoryNonce() {
        byte[] bytes = new byte[8];
        new SecureRandom().nextBytes(bytes);
        return Base64Utils.encodeBase64Url(bytes);
    }


    @NonNull
    public String getCodeChallengeMethod() {
        return CODE_CHALLENGE_METHOD;
    }
}
