/*
 * Creates signed tokens and parses compact token strings back into JWT objects. factoryHeader and
 * factoryPayLoad produce the two parts, with the payload's subject and embedded key derived from
 * an RSA public key through the JWKFactory. factory then signs the encoded header and payload with
 * a private key and wraps everything in a JWT. convert runs the other way: it splits on dots,
 * base64url-decodes the first two segments and parses them as JSON into a Header and PayLoad. It
 * returns null on any failure rather than throwing.
 */
package jp.co.prilelor.ridsso.internal.jwx;

import android.annotation.TargetApi;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.SignatureException;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.List;

import jp.co.prilelor.ridsso.internal.Logger;
import jp.co.prilelor.ridsso.internal.jwx.JWT.Header;
import jp.co.prilelor.ridsso.internal.jwx.JWT.PayLoad;
import jp.co.prilelor.ridsso.utils.Base64Utils;
import jp.co.prilelor.ridsso.utils.SignatureUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@TargetApi(21)
public class JWTFactory {

    private static final String TAG = JWTFactory.class.getSimpleName();

    @NonNull
    private final JWKFactory jwkFactory;

    /**
     * The public constructor makes its own JWKFactory, while the package-level constructor accepts
     * one from the caller instead.
     */
    public JWTFactory() {
        jwkFactory = new JWKFactory();
    }

    /* package */ JWTFactory(@NonNull JWKFactory jwkFactory) {
        this.jwkFactory = jwkFactory;
    }

    @NonNull
    public JWT factory(
            @NonNull final Header header,
            @NonNull final PayLoad payload,
            @NonNull final PrivateKey privateKey
    ) throws JSONException, IllegalArgumentException, NoSuchAlgorithmException, InvalidKeyException, SignatureException {
        // The signing input is rebuilt here from toJSONObject as base64url(header JSON) + "." +
        // base64url(payload JSON). getBytes uses the platform default charset.
        final JSONObject headerJSONObject = header.toJSONObject();
        final JSONObject payloadJSONObject = payload.toJSONObject();

        final byte[] signature = SignatureUtils.sign(
                JWT.SIGN_ALGORITHM, privateKey,
                new StringBuilder()
                        .append(Base64Utils.encodeBase64Url(headerJSONObject.toString()))
                        .append(".")
                        .append(Base64Utils.encodeBase64Url(payloadJSONObject.toString()))
                        .toString()
                        .getBytes()
        );
        // The raw signature bytes are base64url-encoded to form the third segment, which
        // JWT.Builder.build checks together with the header and payload.
        final String signatureToken = Base64Utils.encodeBase64Url(signature);
        return JWT.builder()
                .setHeader(header)
                .setPayload(payload)
                .build(signatureToken);
    }

    @NonNull
    public Header factoryHeader() throws JSONException {
        return factoryHeader(null);
    }

    /**
     * alg is always RS256 and typ always JWT, and a null kid leaves kid out of the header JSON.
     */
    @NonNull
    public Header factoryHeader(@Nullable final String kid) throws JSONException {
        return Header.builder()
                .setAlg(Header.ALG_RS256)
                .setKid(kid)
                .setTyp(Header.TYP_JWT)
                .build();
    }

    /**
     * Fills aud, iss, nonce, amr, sub, sub_jwk, iat, exp and r_terminfo. acr, auth_time,
     * r_login_hint and r_user_display_name stay unset and so are not written.
     */
    @NonNull
    public PayLoad factoryPayLoad(
            @NonNull final RSAPublicKey ridKey,
            @Nullable final List<String> amr,
            @NonNull final String aud,
            @NonNull final String iss,
            @NonNull final String nonce) throws JSONException {
        // sub
        final String sub = jwkFactory.factoryThumbprint(ridKey);

        // sub_jwk
        final JWK subJwk = jwkFactory.factory(ridKey);

        // Whole seconds since the epoch, truncated: 1,234,567 ms gives 1234 s, so exp below
        // becomes 1234 + 1800 = 3034 and iat is 1234.
        final long currentTimeSecond = System.currentTimeMillis() / 1000L;

        // exp : see PayLoad.EXP_INTERVAL_SECOND.
        final long exp = PayLoad.EXP_INTERVAL_SECOND + currentTimeSecond;
        final long iat = currentTimeSecond;
        // r_terminfo carries the device's build fingerprint string from the platform.
        final String rTermInfo = Build.FINGERPRINT;

        return PayLoad.builder()
                .setAud(aud)
                .setExp(exp)
                .setIat(iat)
                .setIss(iss)
                .setSub(sub)
                .setSubJWK(subJwk)
                .setRTermInfo(rTermInfo)
                .setAmr(amr)
                .setNonce(nonce)
                .build();
    }

    @Nullable
    public JWT convert(@NonNull final String idToken) {
        if (TextUtils.isEmpty(idToken)) {
            Logger.w(TAG, "invalid id_token:" + idToken);
            return null;
        }

        // The dot is escaped because split takes a regular expression, where a bare dot matches
        // any character.
        String SPLIT_ID_TOKEN_REGEX = "\\.";
        final String[] headerIdTokenPayloadSignaturePairArray = idToken.split(SPLIT_ID_TOKEN_REGEX);

        String headerToken = null;
        String payloadToken = null;
        String signatureToken = null;
        // split drops trailing empty strings, so "a.b." yields two elements and is rejected here.
        // "a..c" yields three and is rejected by the emptiness check below.
        if (headerIdTokenPayloadSignaturePairArray.length == 3) {
            headerToken = headerIdTokenPayloadSignaturePairArray[0];
            payloadToken = headerIdTokenPayloadSignaturePairArray[1];
            signatureToken = headerIdTokenPayloadSignaturePairArray[2];
        } else {
            Logger.w(TAG, "invalid id_token:" + idToken);
            return null;
        }

        if (TextUtils.isEmpty(headerToken) || TextUtils.isEmpty(payloadToken) || TextUtils.isEmpty(signatureToken)) {
            Logger.w(TAG, "invalid id_token:" + idToken);
            return null;
        }

        // header & payload
        String headerJson = null;
        String payloadJson = null;
        // An IllegalArgumentException thrown while decoding is caught and turns into a null
        // result. new String(byte[]) then uses the platform default charset.
        try {
            // decode header and payload segments
            final byte[] decodeHeader = Base64Utils.decodeBase64Url(headerToken.getBytes());
            final byte[] decodePayload = Base64Utils.decodeBase64Url(payloadToken.getBytes());

            // json
            headerJson = new String(decodeHeader);
            payloadJson = new String(decodePayload);
        } catch (IllegalArgumentException e) {
            Logger.e(TAG, "invalid id_token:" + idToken, e);
            return null;
        }

        // Each converter logs and returns null on empty or unparsable JSON, so a JSONException
        // never escapes convert.
        final Header header = convertHeader(headerJson);
        final PayLoad payload = convertPayload(payloadJson);
        if ((header == null) || (payload == null)) {
            Logger.w(TAG, "invalid id_token:" + idToken);
            return null;
        }

        final JWT jwt;
        // The signature segment is stored as received, without decoding.
        try {
            jwt = JWT.builder()
                    .setHeader(header)
                    .setPayload(payload)
                    .build(signatureToken);
        } catch (IllegalArgumentException e) {
            Logger.w(TAG, "invalid id_token:" + idToken);
            return null;
        }

        return jwt;
    }

    @Nullable
    private Header convertHeader(@NonNull final String headerJToken) {
        Logger.d(TAG, "call convertHeader. header:" + headerJToken);
        if (TextUtils.isEmpty(headerJToken)) {
            Logger.w(TAG, "invalid header:" + headerJToken);
            return null;
        }

        Header header;
        try {
            final JSONObject headerJson = new JSONObject(headerJToken);

            // optString gives "" for an absent member, so a missing alg, kid or typ becomes an
            // empty string, which Header.toJSONObject would still write.
            header = Header.builder()
                    .setAlg(headerJson.optString(Header.Key.alg.name()))
                    .setKid(headerJson.optString(Header.Key.kid.name()))
                    .setTyp(headerJson.optString(Header.Key.typ.name()))
                    .build(headerJToken);
        } catch (JSONException e) {
            Logger.e(TAG, "invalid header:" + headerJToken, e);
            return null;
        }
        return header;
    }

    @Nullable
    private PayLoad convertPayload(@NonNull final String payloadToken) {
        Logger.d(TAG, "call convertPayload. payload:" + payloadToken);
        if (TextUtils.isEmpty(payloadToken)) {
            Logger.w(TAG, "invalid payload.");
            return null;
        }

        PayLoad payload;
        try {
            final JSONObject payloadJson = new JSONObject(payloadToken);
            final JSONObject subJwkJson;

            final JWK subJwk;
            // A sub_jwk that is present but not an object yields a null key. An object is
            // converted through its text form; if it lacks e, kty or n, a JSONException is thrown,
            // caught below, and the whole payload fails.
            if (payloadJson.has(PayLoad.Key.sub_jwk.name())) {
                subJwkJson = payloadJson.optJSONObject(PayLoad.Key.sub_jwk.name());
                subJwk = ((subJwkJson == null) ? null : jwkFactory.convert(subJwkJson.toString()));
            } else {
                subJwk = null;
            }

            // optLong returns 0 for an absent time, so a parsed payload holds 0 rather than
            // INVALID_TIME for a missing auth_time, exp or iat. A null amr list from toStringList
            // is ignored by setAmr.
            payload = PayLoad.builder()
                    .setAcr(payloadJson.optString(PayLoad.Key.acr.name()))
                    .setAmr(toStringList(payloadJson.optJSONArray(PayLoad.Key.amr.name())))
                    .setAud(payloadJson.optString(PayLoad.Key.aud.name()))
                    .setAuthTime(payloadJson.optLong(PayLoad.Key.auth_time.name()))
                    .setExp(payloadJson.optLong(PayLoad.Key.exp.name()))
                    .setIat(payloadJson.optLong(PayLoad.Key.iat.name()))
                    .setIss(payloadJson.optString(PayLoad.Key.iss.name()))
                    .setNonce(payloadJson.optString(PayLoad.Key.nonce.name()))
                    .setRLoginHint(payloadJson.optString(PayLoad.Key.r_login_hint.name()))
                    .setRTermInfo(payloadJson.optString(PayLoad.Key.r_terminfo.name()))
                    .setRUserDisplayName(payloadJson.optString(PayLoad.Key.r_user_display_name.name()))
                    .setSub(payloadJson.optString(PayLoad.Key.sub.name()))
                    .setSubJWK(subJwk)
                    .build(payloadToken);
        } catch (JSONException e) {
            Logger.e(TAG, "invalid payload:" + payloadToken, e);
            return null;
        }

        return payload;
    }

    /**
     * Converts each element with optString, so non-string values become their text form. A null
     * array gives null rather than an empty list.
     */
    @Nullable
    private static List<String> toStringList(@Nullable final JSONArray array) {
        if (array == null) {
            return null;
        }
        final List<String> list = new ArrayList<>(array.length());
        for (int i = 0; i < array.length(); i++) {
            list.add(array.optString(i));
        }
        return list;
    }

}
