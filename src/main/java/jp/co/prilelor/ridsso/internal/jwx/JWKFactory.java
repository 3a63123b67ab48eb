/*
 * Builds JWK instances from an RSA public key or from JSON text, and derives a key thumbprint. The
 * factory overloads base64url-encode the key's modulus and exponent. factoryThumbprint reduces a
 * JWK to e, kty and n, serializes that and digests it with SHA-256. convert reads the members back
 * and returns null when a required one is empty.
 */
package jp.co.prilelor.ridsso.internal.jwx;

import android.annotation.TargetApi;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.math.BigInteger;
import java.security.interfaces.RSAPublicKey;

import jp.co.prilelor.ridsso.utils.Base64Utils;
import jp.co.prilelor.ridsso.utils.MessageDigestUtils;

import org.json.JSONException;
import org.json.JSONObject;

@TargetApi(21)
public class JWKFactory {

    private static final String TAG = JWKFactory.class.getSimpleName();

    /**
     * The shorter overloads pass null for the omitted kid and use, which toJSONObject then leaves
     * out.
     */
    @NonNull
    public JWK factory(@NonNull final RSAPublicKey key) {
        return factory(key, null, null);
    }

    @NonNull
    public JWK factory(@NonNull final RSAPublicKey key, @Nullable final String kid) {
        return factory(key, kid, null);
    }

    @NonNull
    public JWK factory(@NonNull final RSAPublicKey key, @Nullable final String kid, @Nullable final String use) {
        final BigInteger n = key.getModulus();
        final BigInteger e = key.getPublicExponent();

        // toByteArray gives big-endian two's-complement bytes, so a modulus whose top bit is set
        // gets an extra leading zero byte, which is encoded along with the rest. For example, the
        // exponent 65537 becomes the three bytes 01 00 01.
        final byte[] nBytes = n.toByteArray();
        final byte[] eBytes = e.toByteArray();

        final String nBase64UrlStr = Base64Utils.encodeBase64Url(nBytes);
        final String eBase64UrlStr = Base64Utils.encodeBase64Url(eBytes);

        // The no-argument build() applies its emptiness check to the encoded e and n and to the
        // fixed RSA kty.
        return JWK.builder()
                .setE(eBase64UrlStr)
                .setKid(kid)
                .setKty(JWK.Key.KTY_RSA)
                .setN(nBase64UrlStr)
                .setUse(use)
                .build();
    }

    @NonNull
    public String factoryThumbprint(@NonNull final RSAPublicKey key) throws JSONException {
        return factoryThumbprint(factory(key));
    }

    @NonNull
    public String factoryThumbprint(@NonNull final RSAPublicKey key, @Nullable final String kid) throws JSONException {
        return factoryThumbprint(factory(key, kid));
    }

    @NonNull
    public String factoryThumbprint(@NonNull final RSAPublicKey key, @Nullable final String kid, @Nullable final String use) throws JSONException {
        return factoryThumbprint(factory(key, kid, use));
    }

    @NonNull
    public String factoryThumbprint(@NonNull final JWK jwk) throws JSONException {
        // Only e, kty and n go into the hashed JSON, because a fresh JWK is made with build(e,
        // kty, n). kid and use are dropped, so keys differing only in kid or use share a
        // thumbprint.
        final JSONObject thumbprintJSON = JWK.builder()
                .build(jwk.e, jwk.kty, jwk.n)
                .toJSONObject();

        // The digest is taken over the text from JSONObject.toString(), so the member order and
        // escaping of that text determine the result.
        final byte[] thumbprint = MessageDigestUtils.digest(JWK.THUMBPRINT_ALGORITHM_S256, thumbprintJSON.toString());

        return Base64Utils.encodeBase64Url(thumbprint);
    }

    @Nullable
    public JWK convert(@NonNull final String json) throws JSONException {
        return convert(new JSONObject(json));
    }

    /**
     * getString throws JSONException when e, kty or n is missing, while optString yields "" for an
     * absent kid or use. Those two therefore come back as empty strings rather than null.
     */
    @Nullable
    public JWK convert(@NonNull final JSONObject jsonObject) throws JSONException {
        // [must]
        final String e = jsonObject.getString(JWK.Key.e.name());
        final String kty = jsonObject.getString(JWK.Key.kty.name());
        final String n = jsonObject.getString(JWK.Key.n.name());
        // [optional]
        final String kid = jsonObject.optString(JWK.Key.kid.name());
        final String use = jsonObject.optString(JWK.Key.use.name());

        // null when a required value is empty
        return JWK.builder()
                .setE(e)
                .setKid(kid)
                .setKty(kty)
                .setN(n)
                .setUse(use)
                .build();
    }

}
