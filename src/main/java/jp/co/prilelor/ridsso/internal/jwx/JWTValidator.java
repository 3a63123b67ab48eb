/*
 * Checks a parsed JWT against expected values and verifies its signature with an RSA public key
 * built from a JWK. The two getInvalid methods run every check and collect each failing field into
 * a map instead of stopping at the first failure, so an empty map means that part passed.
 * verifySignature works on its own, and key or signature problems reach the caller as exceptions
 * rather than map entries.
 */
package jp.co.prilelor.ridsso.internal.jwx;

import android.annotation.TargetApi;
import android.os.Build;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.util.HashMap;
import java.util.Map;

import jp.co.prilelor.ridsso.utils.Base64Utils;
import jp.co.prilelor.ridsso.utils.RSAKeyUtils;
import jp.co.prilelor.ridsso.utils.SignatureUtils;

/**
 * JWTの検証クラス
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class JWTValidator {

    @SuppressWarnings("unused")
    private static final String TAG = "JWTValidator";

    /**
     * 署名対象のヘッダーパラメータのバリデーション結果を返す.
     *
     * @param header ヘッダーパラメータ
     * @return 不正なパラメータのKeyとエラーメッセージのMap.
     */
    @NonNull
    public Map<JWT.Header.Key, String> getInvalidHeaderParam(@NonNull JWT.Header header) {

        // A new map is built on each call, and each check adds at most one entry under its field
        // key, so the header result holds between zero and three entries.
        final Map<JWT.Header.Key, String> invalidParams = new HashMap<>();
        // TextUtils.isEmpty treats null and "" the same way, so a missing kid is reported with the
        // actual value printed as null.
        if (TextUtils.isEmpty(header.kid)) {
            invalidParams.put(JWT.Header.Key.kid, "invalid actual:\"" + header.kid + "\"");
        }

        // The constant is the receiver of equals, so a null alg counts as a mismatch instead of
        // throwing.
        if (!"RS256".equals(header.alg)) {
            invalidParams.put(JWT.Header.Key.alg,
                    "invalid actual:\"" + header.alg + "\" expect:\"" + "RS256" + "\"");
        }

        if (!"JWT".equals(header.typ)) {
            invalidParams.put(JWT.Header.Key.typ,
                    "invalid actual:\"" + header.typ + "\" expect:\"" + "JWT" + "\"");
        }

        return invalidParams;
    }

    /**
     * 署名文字列内のペイロードのバリデーション結果を返す.
     *
     * @param payLoad          ペイロード
     * @param expectedAud      有効なaud値
     * @param expectedIss      有効なiss値
     * @param expectedNonce    有効なnonce値
     * @return 不正なパラメータのKeyとエラーメッセージのMap.
     */
    @NonNull
    public Map<JWT.PayLoad.Key, String> getInvalidPayloadParam(
            @NonNull JWT.PayLoad payLoad, @NonNull String expectedAud, @NonNull String expectedIss,
            @NonNull String expectedNonce) {

        final Map<JWT.PayLoad.Key, String> invalidParams = new HashMap<>();

        // The expected value is the receiver, so a null claim in the payload is simply a mismatch.
        // The comparison is exact and case-sensitive.
        if (!expectedAud.equals(payLoad.aud)) {
            invalidParams.put(
                    JWT.PayLoad.Key.aud, "invalid actual:\"" + payLoad.aud + "\" expect:" +
                            expectedAud);
        }

        if (!expectedIss.equals(payLoad.iss)) {
            invalidParams.put(
                    JWT.PayLoad.Key.iss, "invalid actual:\"" + payLoad.iss + "\" expect:" +
                            expectedIss);
        }

        if (!expectedNonce.equals(payLoad.nonce)) {
            invalidParams.put(
                    JWT.PayLoad.Key.nonce, "invalid actual:\"" + payLoad.nonce + "\" " + "expect" +
                            ":" + expectedNonce);
        }

        // Whole seconds since the epoch, the unit that iat and exp are compared in below.
        final long now = System.currentTimeMillis() / 1000;
        // 600秒までの時刻のずれを許容する
        if (now + 600L < payLoad.iat) {
            // iat may be at most 600 seconds ahead of the device clock: with now = 1000, an iat of
            // 1600 passes and 1601 is reported.
            invalidParams.put(JWT.PayLoad.Key.iat, "invalid actual:" + payLoad.iat + " now:" + now);
        }

        // exp gets no skew allowance. With now = 1000, an exp of 1000 still passes and 999 is
        // reported.
        if (now > payLoad.exp) {
            invalidParams.put(JWT.PayLoad.Key.exp, "invalid actual:" + payLoad.exp + " now:" + now);
        }

        return invalidParams;
    }

    /**
     * 署名を検証する.
     *
     * @return 署名が正しい場合はtrue
     */
    public boolean verifySignature(@NonNull JWT jwt, @NonNull JWK jwk) throws
            IllegalArgumentException, NoSuchAlgorithmException, InvalidKeyException,
            InvalidKeySpecException, SignatureException {
        // n and e arrive as base64url. The signum of 1 makes BigInteger read the bytes as
        // unsigned, so a leading byte with its high bit set cannot yield a negative modulus or
        // exponent.
        final PublicKey key = RSAKeyUtils.generateRSAPublicKey(
                new BigInteger(1, Base64Utils.decodeBase64Url(jwk.n)),
                new BigInteger(1, Base64Utils.decodeBase64Url(jwk.e)));

        // Rebuilds the signing input as base64url(header) + "." + base64url(payload) from the
        // tokens held in the JWT.
        final String base64Url = Base64Utils.encodeBase64Url(jwt.header.token) + "." +
                Base64Utils.encodeBase64Url(jwt.payload.token);
        // The signature is base64url-decoded and checked with SHA-256 and RSA against the rebuilt
        // input, using the key from the JWK.
        return SignatureUtils.verify("SHA256withRSA", key, base64Url.getBytes(),
                Base64Utils.decodeBase64Url(jwt.signature));
    }

}
