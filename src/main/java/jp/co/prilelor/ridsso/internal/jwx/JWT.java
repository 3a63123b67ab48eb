/*
 * Models a signed token made of a header, a payload and a base64url signature, each built through
 * a package-private builder. Header and PayLoad each hold their fields plus a token string. When
 * their build is given a non-empty string, that string is stored as given; otherwise the fields
 * are serialized with toJSONObject and base64url-encoded. The outer Builder needs both parts and a
 * non-empty signature before it constructs a JWT, and toIdToken joins the three stored strings
 * with dots. Fields left null, and times at or below -1, are omitted from the JSON.
 */
package jp.co.prilelor.ridsso.internal.jwx;

import android.annotation.TargetApi;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import jp.co.prilelor.ridsso.internal.Logger;
import jp.co.prilelor.ridsso.utils.Base64Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON Web Token (JWT)
 */
@TargetApi(21)
public class JWT {
    private static final String TAG = JWT.class.getSimpleName();

    /**
     * Name of the Java signature algorithm used when signing, RSA with SHA-256, matching the RS256
     * value written to alg.
     */
    static final String SIGN_ALGORITHM = "SHA256withRSA";

    /**
     * JOSE Header of JWT
     */
    public static class Header {
        /**
         * Constant names are used verbatim as header member names by toJSONObject, toString and
         * the parsing in JWTFactory.
         */
        public static enum Key {
            alg, kid, typ
        }

        /**
         * Value written to alg by JWTFactory.factoryHeader; TYP_JWT likewise fills typ.
         */
        static final String ALG_RS256 = "RS256";

        static final String TYP_JWT = "JWT";

        /**
         * Constant : ID Token Header Segment to base64url encoded string.
         */
        @NonNull
        public final String token;

        /**
         * "alg"(String)
         */
        public final String alg;

        /**
         * "kid"(String)
         */
        public final String kid;

        /**
         * "typ"(String)
         */
        public final String typ;

        /**
         * Every header field is optional here, and build(String) differs from build() only in
         * supplying the token text.
         */
        static class Builder {
            private Builder() {
                // Hidden constructor.
            }

            private String alg;

            private String kid;

            private String typ;

            @NonNull
            Builder setAlg(@Nullable final String alg) {
                this.alg = alg;
                return this;
            }

            @NonNull
            Builder setKid(@Nullable final String kid) {
                this.kid = kid;
                return this;
            }

            @NonNull
            Builder setTyp(@Nullable final String typ) {
                this.typ = typ;
                return this;
            }

            @NonNull
            Header build() throws JSONException {
                return new Header(this);
            }

            @NonNull
            Header build(final String base64UrlEncodedToken) throws JSONException {
                return new Header(this, base64UrlEncodedToken);
            }
        }

        @NonNull
        static Builder builder() {
            return new Builder();
        }

        /**
         * Chains to the two-argument constructor with null, so the token is always computed from
         * the fields.
         */
        private Header(@NonNull Builder builder) throws JSONException {
            this(builder, null);
        }

        /**
         * Fields are copied first because toJSONObject reads them when the token must be computed,
         * and a null or empty argument triggers that computation. For example, alg RS256, typ JWT
         * and no kid give the base64url of a header JSON holding just those two members.
         */
        private Header(@NonNull Builder builder, @Nullable final String base64UrlEncodedToken) throws JSONException {
            alg = builder.alg;
            kid = builder.kid;
            typ = builder.typ;

            if (TextUtils.isEmpty(base64UrlEncodedToken)) {
                token = Base64Utils.encodeBase64Url(toJSONObject().toString());
            } else {
                token = base64UrlEncodedToken;
            }
        }

        /**
         * Each member is written only when its field is non-null, so an empty string from parsing
         * still appears as "".
         */
        @NonNull
        JSONObject toJSONObject() throws JSONException {
            return new JSONObject() // without order guaranty.
                    .putOpt(Key.alg.name(), alg) // null is delete.
                    .putOpt(Key.kid.name(), kid) // null is delete.
                    .putOpt(Key.typ.name(), typ); // null is delete.
        }

        @Override
        public String toString() {
            return new StringBuilder(super.toString())
                    .append(" [").append(Key.alg.name()).append(":").append(alg)
                    .append(", ").append(Key.kid.name()).append(":").append(kid)
                    .append(", ").append(Key.typ.name()).append(":").append(typ)
                    .toString();
        }
    }

    /**
     * PayLoad of JWT
     */
    public static class PayLoad {
        /**
         * Constant names are the exact payload member names, including the underscored auth_time,
         * r_login_hint, r_terminfo, r_user_display_name and sub_jwk, while the Java fields use
         * camel case.
         */
        public static enum Key {
            acr,
            amr,
            aud,
            auth_time,
            exp,
            iat,
            iss,
            nonce,
            r_login_hint,
            r_terminfo,
            r_user_display_name,
            sub,
            sub_jwk
        }

        // value of exp.expired
        static final long EXP_INTERVAL_SECOND = 1800L; // 30 minutes.

        // invalid time, -1
        private static final long INVALID_TIME = -1L;

        /**
         * Constant : ID Token PayLoad Segment to base64url encoded string.
         */
        @NonNull
        public final String token;

        /**
         * "acr"(String)
         */
        public final String acr;

        /**
         * "amr"(array of String)
         */
        public final List<String> amr = new ArrayList<String>();

        /**
         * "aud"(String)
         */
        public final String aud;

        /**
         * "auth_time"(Long)
         */
        public final long authTime;

        /**
         * "exp"(Long)
         */
        public final long exp;

        /**
         * "iat"(Long)
         */
        public final long iat;

        /**
         * "iss"(String)
         */
        public final String iss;

        /**
         * "nonce"(String)
         */
        public final String nonce;

        /**
         * "r_login_hint"(String)
         */
        public final String rLoginHint;

        /**
         * "r_terminfo"(String)
         */
        public final String rTermInfo;

        /**
         * "r_user_display_name"(String)
         */
        public final String rUserDisplayName;

        /**
         * "sub"(String)
         */
        public final String sub;

        /**
         * "sub_jwk"(JWK)
         */
        public final JWK subJwk;

        /**
         * Times start at INVALID_TIME, so if a time setter is never called the payload has no
         * auth_time, exp or iat member. Strings start null and are likewise omitted.
         */
        static class Builder {
            private Builder() {
                // Hidden constructor.
            }

            private String acr;

            @NonNull
            private List<String> amr = new ArrayList<String>();

            private String aud;

            private long authTime = INVALID_TIME;

            private long exp = INVALID_TIME;

            private long iat = INVALID_TIME;

            private String iss;

            private String nonce;

            private String rLoginHint;

            private String rTermInfo;

            private String rUserDisplayName;

            private String sub;

            private JWK subJwk;

            @NonNull
            Builder setAcr(@Nullable final String acr) {
                this.acr = acr;
                return this;
            }

            /**
             * Appends rather than replaces, so two calls accumulate both lists. null is ignored
             * and leaves the list as it was.
             */
            @NonNull
            Builder setAmr(@Nullable final List<String> amr) {
                if (amr != null) {
                    this.amr.addAll(amr);
                }
                return this;
            }

            @NonNull
            Builder setAud(@Nullable final String aud) {
                this.aud = aud;
                return this;
            }

            @NonNull
            Builder setAuthTime(final long authTime) {
                this.authTime = authTime;
                return this;
            }

            @NonNull
            Builder setExp(final long exp) {
                this.exp = exp;
                return this;
            }

            @NonNull
            Builder setIat(final long iat) {
                this.iat = iat;
                return this;
            }

            @NonNull
            Builder setIss(@Nullable final String iss) {
                this.iss = iss;
                return this;
            }

            @NonNull
            Builder setNonce(@Nullable final String nonce) {
                this.nonce = nonce;
                return this;
            }

            @NonNull
            Builder setRLoginHint(@Nullable final String rLoginHint) {
                this.rLoginHint = rLoginHint;
                return this;
            }

            @NonNull
            Builder setRTermInfo(@Nullable final String rTermInfo) {
                this.rTermInfo = rTermInfo;
                return this;
            }

            @NonNull
            Builder setRUserDisplayName(@Nullable final String rUserDisplayName) {
                this.rUserDisplayName = rUserDisplayName;
                return this;
            }

            @NonNull
            Builder setSub(@Nullable final String sub) {
                this.sub = sub;
                return this;
            }

            @NonNull
            Builder setSubJWK(@Nullable final JWK subJwk) {
                this.subJwk = subJwk;
                return this;
            }

            /**
             * Either build may throw JSONException from toJSONObject, but only when the token has
             * to be computed from the fields.
             */
            @NonNull
            PayLoad build() throws JSONException {
                return new PayLoad(this);
            }

            @NonNull
            PayLoad build(final String base64UrlEncodedToken) throws JSONException {
                return new PayLoad(this, base64UrlEncodedToken);
            }
        }

        @NonNull
        static Builder builder() {
            return new Builder();
        }

        /**
         * Chains with a null token, so the token is computed from the fields.
         */
        private PayLoad(@NonNull Builder builder) throws JSONException {
            this(builder, null);
        }

        /**
         * Copies the builder's amr into this payload's own list, so changes to the builder
         * afterwards don't reach it. As in Header, the fields are set before a null or empty token
         * argument makes toJSONObject compute the token.
         */
        private PayLoad(@NonNull Builder builder, @Nullable final String base64UrlEncodedToken) throws JSONException {
            acr = builder.acr;
            amr.addAll(builder.amr);
            aud = builder.aud;
            authTime = builder.authTime;
            exp = builder.exp;
            iat = builder.iat;
            iss = builder.iss;
            nonce = builder.nonce;
            rLoginHint = builder.rLoginHint;
            rTermInfo = builder.rTermInfo;
            rUserDisplayName = builder.rUserDisplayName;
            sub = builder.sub;
            subJwk = builder.subJwk;

            if (TextUtils.isEmpty(base64UrlEncodedToken)) {
                token = Base64Utils.encodeBase64Url(toJSONObject().toString());
            } else {
                token = base64UrlEncodedToken;
            }
        }

        @NonNull
        JSONObject toJSONObject() throws JSONException {
            JSONObject jsonObject = new JSONObject();

            jsonObject.putOpt(Key.acr.name(), acr);

            // An empty amr list is left out rather than written as [].
            if (amr.size() > 0) {
                JSONArray jsonArray = new JSONArray(amr);
                jsonObject.putOpt(Key.amr.name(), jsonArray);
            }

            jsonObject.putOpt(Key.aud.name(), aud);

            // Only values above -1 are written, so 0 is still emitted. For example, exp 2800
            // appears, while exp -1 does not.
            if (authTime > INVALID_TIME) {
                jsonObject.putOpt(Key.auth_time.name(), authTime);
            }

            if (exp > INVALID_TIME) {
                jsonObject.putOpt(Key.exp.name(), exp);
            }

            if (iat > INVALID_TIME) {
                jsonObject.putOpt(Key.iat.name(), iat);
            }

            jsonObject.putOpt(Key.iss.name(), iss);
            jsonObject.putOpt(Key.nonce.name(), nonce);
            jsonObject.putOpt(Key.r_login_hint.name(), rLoginHint);
            jsonObject.putOpt(Key.r_terminfo.name(), rTermInfo);
            jsonObject.putOpt(Key.r_user_display_name.name(), rUserDisplayName);
            jsonObject.putOpt(Key.sub.name(), sub);

            // The nested key is embedded as a JSON object through JWK.toJSONObject, not as text,
            // and that call's JSONException propagates.
            if (subJwk != null) {
                jsonObject.putOpt(Key.sub_jwk.name(), subJwk.toJSONObject());
            }

            return jsonObject;
        }

        /**
         * Prints times as stored, so -1 marks a time never set; sub_jwk is printed with
         * JWK.toString.
         */
        @Override
        public String toString() {
            return new StringBuilder(super.toString())
                    .append(" [").append(Key.acr.name()).append(":").append(acr)
                    .append(", ").append(Key.amr.name()).append(":").append(amr)
                    .append(", ").append(Key.aud.name()).append(":").append(aud)
                    .append(", ").append(Key.auth_time.name()).append(":").append(authTime)
                    .append(", ").append(Key.exp.name()).append(":").append(exp)
                    .append(", ").append(Key.iat.name()).append(":").append(iat)
                    .append(", ").append(Key.iss.name()).append(":").append(iss)
                    .append(", ").append(Key.nonce.name()).append(":").append(nonce)
                    .append(", ").append(Key.r_login_hint.name()).append(":").append(rLoginHint)
                    .append(", ").append(Key.r_terminfo.name()).append(":").append(rTermInfo)
                    .append(", ").append(Key.r_user_display_name.name()).append(":").append(rUserDisplayName)
                    .append(", ").append(Key.sub.name()).append(":").append(sub)
                    .append(", ").append(Key.sub_jwk.name()).append(":").append(subJwk)
                    .append("]")
                    .toString();
        }
    }

    /**
     * Header Segment
     */
    @NonNull
    public final Header header;

    /**
     * PayLoad Segment
     */
    @NonNull
    public final PayLoad payload;

    /**
     * base64url encoded Signature Segment
     */
    @NonNull
    public final String signature;

    /**
     * Header and payload are held by reference and must both be set before build(String).
     */
    static class Builder {
        private Builder() {
            // Hidden constructor.
        }

        private Header header;

        private PayLoad payload;

        @NonNull
        Builder setHeader(@NonNull final Header header) {
            this.header = header;
            return this;
        }

        @NonNull
        Builder setPayload(@NonNull final PayLoad payload) {
            this.payload = payload;
            return this;
        }

        /**
         * Throws IllegalArgumentException when either part is missing or the signature is null or
         * empty. JWTFactory.convert catches it and returns null instead.
         */
        @NonNull
        JWT build(@NonNull String signature) throws IllegalArgumentException {
            // checking must
            if ((header == null) || (payload == null) || TextUtils.isEmpty(signature)) {
                throw new IllegalArgumentException("invalid header or payload or signature for create ID Token.");
            }
            return new JWT(this, signature);
        }
    }

    @NonNull
    static Builder builder() {
        return new Builder();
    }

    /**
     * Keeps the given Header, PayLoad and signature string as they are, with no checks here
     * because Builder.build does them.
     */
    private JWT(@NonNull Builder builder, @NonNull final String signature) {
        header = builder.header;
        payload = builder.payload;
        this.signature = signature;
    }

    /**
     * @return IDToken
     */
    @NonNull
    public String toIdToken() throws JSONException {
        // Built from the stored token fields, which hold the segments exactly as signed; the JSON
        // below is only logged.
        String headerJson = header.toJSONObject().toString();
        String payloadJson = payload.toJSONObject().toString();

        Logger.d("JWT.toIdToken", "headerStr = " + headerJson);
        Logger.d("JWT.toIdToken", "payload = " + payloadJson);

        // Joins the parts as header.payload.signature with single dots, the compact form that
        // JWTFactory.convert splits apart again. For example, "a", "b" and "c" give "a.b.c".
        String token = header.token;
        String payloadToken = payload.token;
        return new StringBuilder()
                .append(token)
                .append('.')
                .append(payloadToken)
                .append('.')
                .append(signature)
                .toString();
    }

    /**
     * Includes both parts' toString output but not the signature.
     */
    @Override
    public String toString() {
        return new StringBuilder(super.toString())
                .append(" [ Header:").append(header.toString())
                .append(" , Payload:").append(payload.toString())
                .append("]")
                .toString();
    }

}
