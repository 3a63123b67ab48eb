/*
 * Holds one optional, immutable string, the self-issued IdP redirect URI endpoint, and moves it
 * between three forms: a Builder, a Bundle under a fixed key, and a Parcel. New instances come
 * from build() or from the Parcel constructor. buildUpon copies the value into a fresh Builder, so
 * a changed copy can be made without touching the original. A null endpoint stays null through
 * both the Bundle and the Parcel round trip.
 */
package jp.co.prilelor.ridsso;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

/**
 * The parameters of RIDSSO.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class RSOClientParam implements Parcelable {

    /**
     * [Optional]
     */
    private final String selfIssuedIdPRedirectUriEndpoint;

    private RSOClientParam(@NonNull Builder builder) {
        selfIssuedIdPRedirectUriEndpoint = builder.selfIssuedIdPRedirectUriEndpoint;
    }

    @NonNull
    public static Builder builder() {
        return new Builder();
    }

    public Builder buildUpon() {
        Builder builder = new Builder();
        builder.setSelfIssuedIdPRedirectUriEndpoint(selfIssuedIdPRedirectUriEndpoint);
        return builder;
    }

    /**
     * Both convertParamToBundle and convertBundleToParam use this key, so the two stay compatible
     * only while they share it.
     */
    private static final String BUNDLE_KEY_SELF_ISSUED_IDP_REDIRECT_URI = "selfIssuedIdPRedirectUri";
  
    @NonNull
    public static Bundle convertParamToBundle(RSOClientParam param) {
        Bundle bundle = new Bundle();
        // A null param gives an empty Bundle, and convertBundleToParam on that Bundle gives a
        // param whose endpoint is null.
        if (param == null) return bundle;

        bundle.putString(BUNDLE_KEY_SELF_ISSUED_IDP_REDIRECT_URI, param.selfIssuedIdPRedirectUriEndpoint);
        return bundle;
    }

    @NonNull
    public static RSOClientParam convertBundleToParam(@NonNull Bundle bundle) {
        // The default of null means a Bundle without the key builds a param with a null endpoint,
        // even though the setter is marked NonNull.
        return new RSOClientParam.Builder()
                .setSelfIssuedIdPRedirectUriEndpoint(bundle.getString(BUNDLE_KEY_SELF_ISSUED_IDP_REDIRECT_URI, null))
                .build();
    }

    /**
     * @return The self-issued IdP redirect URI endpoint.
     */
    public String getSelfIssuedIdPRedirectUriEndpoint() {
        return selfIssuedIdPRedirectUriEndpoint;
    }
  
    public static final Creator<RSOClientParam> CREATOR = new Creator<RSOClientParam>() {
        @Override
        public RSOClientParam createFromParcel(Parcel in) {
            return new RSOClientParam(in);
        }

        @Override
        public RSOClientParam[] newArray(int size) {
            return new RSOClientParam[size];
        }
    };
    /**
     * This must read the fields in the same order that writeToParcel writes them, so adding a
     * field means changing both methods together.
     */
    private RSOClientParam(Parcel in) {
        this.selfIssuedIdPRedirectUriEndpoint = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(selfIssuedIdPRedirectUriEndpoint);
    }

    public static class Builder {

        // OPTIONAL
        String selfIssuedIdPRedirectUriEndpoint;

        /**
         * The private constructor means builder() and buildUpon() are the only ways to get a
         * Builder.
         */
        private Builder() {

        }

        /**
         * [Optional]
         */
        @NonNull
        public Builder setSelfIssuedIdPRedirectUriEndpoint(@NonNull String selfIssuedIdPRedirectUriEndpoint) {
            this.selfIssuedIdPRedirectUriEndpoint = selfIssuedIdPRedirectUriEndpoint;
            return this;
        }

        @NonNull
        public RSOClientParam build() {
            return new RSOClientParam(this);
        }
    }
}
