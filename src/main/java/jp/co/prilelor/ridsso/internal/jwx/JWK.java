/*
 * Holds an RSA public key in JSON Web Key form as five string members. Instances come only through
 * the package-private Builder, and toJSONObject writes them out. The builder's build() returns
 * null unless e, kty and n are all non-empty, while build(e, kty, n) sets those three and
 * constructs without any check. The Key enum constant names double as JSON member names, so
 * renaming a constant changes the JSON produced and read.
 */
package jp.co.prilelor.ridsso.internal.jwx;

import android.annotation.TargetApi;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON Web Key (JWK) Immutable POJO.
 * [Example]
 * <PRE>
 * {
        "kid" : "1234example=",
        "kty" : "RSA",
        "use" : "enc",
        "e" : "AQAB",
        "n" : "1234567890"
       }
 * </PRE>
 */
@TargetApi(21)
public class JWK {
    private static final String TAG = JWK.class.getSimpleName();

    static final String THUMBPRINT_ALGORITHM_S256 = "SHA-256"; // SHA-256

    /**
     * Each constant's name() is used verbatim as the JSON member name in toJSONObject and
     * toString, and by the factories when reading JSON. The nested strings are the values written
     * for kty and use.
     */
    enum Key {
        e, kid, kty, n, use;

        static final String KTY_RSA = "RSA";
        static final String USE_ENC = "enc";
        static final String USE_SIG = "sig";
    }

    /**
     * "kid" Parameter<br>
     * Optional
     */
    @Nullable
    public final String kid;

    /**
     * "kty" Parameter<br>
     * Must be
     */
    @NonNull
    public final String kty;

    /**
     * "use" Parameter<br>
     * Optional
     */
    @Nullable
    public final String use;

    /**
     * "e" Parameter<br>
     * Must be
     */
    @NonNull
    public final String e;

    /**
     * "n" Parameter<br>
     * Must be
     */
    @NonNull
    public final String n;


    /**
     * Copies the builder's current values into final fields, so later builder changes don't reach
     * this instance.
     */
    private JWK(@NonNull Builder builder) {
        e = builder.e;
        kid = builder.kid;
        kty = builder.kty;
        n = builder.n;
        use = builder.use;
    }

    static class Builder {
        private Builder() {
            // Hidden constructor.
        }

        @Nullable
        private String kid;

        @NonNull
        private String kty;

        @Nullable
        private String use;

        @NonNull
        private String e;

        @NonNull
        private String n;

        @NonNull
        Builder setE(@NonNull final String e) {
            this.e = e;
            return this;
        }

        @NonNull
        Builder setKid(@Nullable final String kid) {
            this.kid = kid;
            return this;
        }

        @NonNull
        Builder setKty(@NonNull final String kty) {
            this.kty = kty;
            return this;
        }

        @NonNull
        Builder setN(@NonNull final String n) {
            this.n = n;
            return this;
        }

        @NonNull
        Builder setUse(@Nullable final String use) {
            this.use = use;
            return this;
        }

        /**
         * TextUtils.isEmpty is true for null or a zero-length string. A builder that never had
         * setE called, or was given "", therefore yields null here rather than a JWK.
         */
        @Nullable
        JWK build() {
            // checking must
            if (TextUtils.isEmpty(e) || TextUtils.isEmpty(kty) || TextUtils.isEmpty(n)) {
                return null;
            } else {
                return new JWK(this);
            }
        }

        /**
         * Overwrites e, kty and n with the arguments and keeps kid and use as already set. Unlike
         * build() it does no emptiness check.
         */
        @NonNull
        JWK build(@NonNull String e, @NonNull String kty, @NonNull String n) {
            this.e = e;
            this.kty = kty;
            this.n = n;
            return new JWK(this);
        }
    }

    @NonNull
    static Builder builder() {
        return new Builder();
    }

    /**
     * put is used for e, kty and n, and putOpt for kid and use. An empty kid or use, such as
     * JWKFactory.convert produces for absent members, is still written as "".
     */
    @NonNull
    public JSONObject toJSONObject() throws JSONException {
        return new JSONObject()
                .put(Key.e.name(), e) // must
                .putOpt(Key.kid.name(), kid) // null is delete.
                .put(Key.kty.name(), kty) // must
                .put(Key.n.name(), n) // must
                .putOpt(Key.use.name(), use); // null is delete.
    }

    @Override
    public String toString() {
        return new StringBuilder(super.toString())
                .append(" [").append(Key.e.name()).append(":").append(e)
                .append(", ").append(Key.kid.name()).append(":").append(kid)
                .append(", ").append(Key.kty.name()).append(":").append(kty)
                .append(", ").append(Key.n.name()).append(":").append(n)
                .append(", ").append(Key.use.name()).append(":").append(use)
                .append("] ")
                .toString();
    }

}
