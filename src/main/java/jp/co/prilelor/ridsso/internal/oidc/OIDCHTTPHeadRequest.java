/*
 * Sends an HTTP HEAD request and maps its outcome onto OIDCHTTPHead responses. It copies the
 * inherited header and timeouts onto an HttpHeadRequest and executes it. A malformed URL or
 * transport failure becomes a failure response, an HTTP error an OIDCHTTPHead.Response.Error, and
 * success an OIDCHTTPHead.Response.Success, with no body parsing and no parameters.
 */
package jp.co.prilelor.ridsso.internal.oidc;

import android.annotation.TargetApi;
import android.os.Build;
import android.support.annotation.NonNull;

import java.net.MalformedURLException;

import jp.co.prilelor.ridsso.internal.net.HttpHeadRequest;
import jp.co.prilelor.ridsso.internal.net.HttpResponse;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class OIDCHTTPHeadRequest  extends OIDCWebApiRequest<OIDCHTTPHeadRequest> {

    public OIDCHTTPHeadRequest (@NonNull String uri) {
        super(uri);
    }

    @Override
    @NonNull
    protected OIDCWebApiResponse request() {
        final HttpHeadRequest request = new HttpHeadRequest(uri);
        if (header != null) {
            request.setHeader(header.toMap());
        }
        request.setConnectTimeOutMillis(connectTimeOutMillis);
        request.setReadTimeOutMillis(readTimeOutMillis);

        final HttpResponse httpResponse;
        try {
            httpResponse = request.execute();
        } catch (MalformedURLException e) {
            return convertToFailureResponse(e);
        }
        if (httpResponse instanceof HttpResponse.Failure) {
            return convertToFailureResponse((HttpResponse.Failure) httpResponse);
        }
        if (httpResponse instanceof HttpResponse.Error) {
            return new OIDCHTTPHead.Response.Error((HttpResponse.Error) httpResponse);
        }
        if (httpResponse instanceof HttpResponse.Success) {
            return new OIDCHTTPHead.Response.Success((HttpResponse.Success) httpResponse);
        }
        // Reached only when execute returns null or an HttpResponse of another subtype.
        return convertToFailureResponse(new IllegalStateException("unknown http response..."));
    }
}
