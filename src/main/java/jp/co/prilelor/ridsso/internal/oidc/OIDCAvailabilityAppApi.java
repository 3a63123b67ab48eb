/*
 * Describes the request and response of an availability check: a Param carries the certificate
 * fingerprint sent as a query value, and Response.Success carries two flags read from the JSON
 * reply. OIDCAvailabilityAppApiRequest validates the Param and calls toMap to build the query. It
 * parses the body into a Success through the package-private Builder, and wraps HTTP error replies
 * in Response.Error. isSSOAvailableResponse then combines the two flags into one answer. The Key
 * enums name the JSON and query members, and their REQUIRES arrays list the members that must be
 * present.
 */
package jp.co.prilelor.ridsso.internal.oidc;

import android.annotation.TargetApi;
import android.os.Build;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import jp.co.prilelor.ridsso.internal.net.HttpResponse;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class OIDCAvailabilityAppApi {

    public static class Response {
        private Response() {

        }

        public static class Error extends OIDCWebApiResponse.Error {
            Error(@NonNull HttpResponse.Error httpResponse) {
                super(httpResponse);
            }
        }

        public static class Success extends OIDCWebApiResponse.Success {

            /**
             * Both flags are set only through the Builder, from JSON members named by Key.asIdp
             * and Key.asRp, whose case differs from these field names.
             */
            public final boolean asIdP;
            public final boolean asRP;

            @NonNull
            static Builder builder(@NonNull HttpResponse.Success httpResponse) {
                return new Builder(httpResponse);
            }

            private Success(@NonNull Builder builder) {
                super(builder.httpResponse);

                this.asIdP = builder.asIdP;
                this.asRP = builder.asRP;
            }

            /**
             * Constant names are used verbatim as JSON member names via name(), so renaming a
             * constant changes the key looked up in the reply.
             */
            public enum Key {
                asIdp,
                asRp;

                public static final Key REQUIRES[] = {
                        asIdp,
                        asRp,
                };
            }

            static class Builder {
                @NonNull
                private HttpResponse.Success httpResponse;
                private boolean asIdP;
                private boolean asRP;

                private Builder(@NonNull HttpResponse.Success httpResponse) {
                    this.httpResponse = httpResponse;
                }

                @NonNull
                Builder setAsIdP(boolean asIdP) {
                    this.asIdP = asIdP;
                    return this;
                }

                @NonNull
                Builder setAsRP(boolean asRP) {
                    this.asRP = asRP;
                    return this;
                }

                @NonNull
                Success build() {
                    return new Response.Success(this);
                }
            }

        }
    }

    /**
     * Returns true only when both flags are set; for example, asIdP true with asRP false gives
     * false.
     */
    public static boolean isSSOAvailableResponse(@NonNull Response.Success result) {
        return result.asIdP && result.asRP;
    }

    public static class Request {
        public static final String PATH = "/api/gate/member/regularAppChkReq/";

        public static class Param implements OIDCWebApiRequest.Param {

            @NonNull
            public static Builder builder() {
                return new Builder();
            }

            @NonNull
            final String certificateFingerprint;

            private Param(@NonNull Builder builder) {
                this.certificateFingerprint = builder.certificateFingerprint;
            }

            /**
             * Rejects a null or empty fingerprint, since TextUtils.isEmpty treats both as empty;
             * the request calls this before any network access.
             */
            @Override
            public void checkIllegalParam() throws IllegalArgumentException {
                if (TextUtils.isEmpty(certificateFingerprint)) {
                    throw new IllegalArgumentException("Illegal param " + Key.certificateFingerprint.name());
                }
            }

            @Override
            @NonNull
            public Map<String, String> toMap() {
                // Builds a fresh map on each call; an empty fingerprint is left out rather than
                // sent as an empty value, so the map may be empty.
                final Map<String, String> map = new HashMap<>();
                if (!TextUtils.isEmpty(certificateFingerprint))
                    map.put(Key.certificateFingerprint.name(), certificateFingerprint);
                return map;
            }

            public enum Key {
                certificateFingerprint;

                public static final Key REQUIRES[] = {
                        certificateFingerprint,
                };
            }

            public static class Builder {
                private String certificateFingerprint;

                private Builder() {

                }

                /**
                 * Nothing is validated here; checkIllegalParam catches a missing value later, when
                 * the request runs.
                 */
                public Builder setCertificateFingerprint(@NonNull String certificateFingerprint) {
                    this.certificateFingerprint = certificateFingerprint;
                    return this;
                }

                public Param build() {
                    return new Param(this);
                }
            }

        }

        private Request() {
        }

    }
}
