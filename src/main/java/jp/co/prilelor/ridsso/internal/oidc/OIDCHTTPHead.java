/*
 * Response types for an HTTP HEAD call. Success and Error each only wrap the corresponding
 * HttpResponse without reading a body, and OIDCHTTPHeadRequest constructs them directly through
 * their package-private constructors.
 */
package jp.co.prilelor.ridsso.internal.oidc;

import android.annotation.TargetApi;
import android.os.Build;
import android.support.annotation.NonNull;

import jp.co.prilelor.ridsso.internal.net.HttpResponse;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class OIDCHTTPHead {
    private static final String TAG = OIDCHTTPHead.class.getSimpleName();

    public static class Response {
        /**
         * Private so that Response serves only as a namespace.
         */
        private Response() {

        }

        public static class Error extends OIDCWebApiResponse.Error {
            Error(@NonNull HttpResponse.Error httpResponse) {
                super(httpResponse);
            }
        }

        public static class Success extends OIDCWebApiResponse.Success {
            Success(@NonNull HttpResponse.Success httpResponse) {
                super(httpResponse);
            }
        }
    }
}
