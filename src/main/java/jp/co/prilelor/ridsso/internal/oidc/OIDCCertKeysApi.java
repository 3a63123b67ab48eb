/*
 * Describes the response of the certificate keys endpoint: Response.Success holds the JWKs parsed
 * from the reply, and Response.Error wraps an HTTP error reply. OIDCCertKeysApiRequest fills a
 * Builder with each converted key and builds the Success once. The Key enum names the one JSON
 * member that must be present.
 */
package jp.co.prilelor.ridsso.internal.oidc;

import android.annotation.TargetApi;
import android.os.Build;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import jp.co.prilelor.ridsso.internal.jwx.JWK;
import jp.co.prilelor.ridsso.internal.net.HttpResponse;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class OIDCCertKeysApi {
    private static final String TAG = OIDCCertKeysApi.class.getSimpleName();

    public static class Response {
        private Response() {

        }

        public static class Error extends OIDCWebApiResponse.Error {
            Error(@NonNull HttpResponse.Error httpResponse) {
                super(httpResponse);
            }
        }

        public static class Success extends OIDCWebApiResponse.Success {
            @NonNull
            public final List<JWK> certKeyList = new ArrayList<>();

            @NonNull
            static Builder builder(@NonNull HttpResponse.Success httpResponse) {
                return new Builder(httpResponse);
            }

            private Success(@NonNull Builder builder) {
                super(builder.httpResponse);
                certKeyList.addAll(builder.keyList);
            }

            public enum Key {
                keys;

                public static final Key[] REQUIRES = {
                        keys,
                };
            }

            static class Builder {
                @NonNull
                private HttpResponse.Success httpResponse;
                /**
                 * Keys accumulate in the order setKey is called, which the request keeps equal to
                 * their order in the JSON array, minus any skipped entries.
                 */
                private final List<JWK> keyList = new ArrayList<>();

                private Builder(@NonNull HttpResponse.Success httpResponse) {
                    this.httpResponse = httpResponse;
                }

                @NonNull
                Builder setKey(@NonNull JWK key) {
                    keyList.add(key);
                    return this;
                }

                @NonNull
                Success build() {
                    return new Response.Success(this);
                }
            }

        }
    }

    public static class Request {
        public static final String PATH = "/oidc/certs";

        private Request() {}
    }
}
