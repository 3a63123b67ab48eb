/*
 * Runs the availability check as a blocking HTTP GET and turns its outcome into an
 * OIDCWebApiResponse. request() validates the inherited param and copies the inherited header and
 * timeouts onto an HttpGetRequest before executing it. It then dispatches on the HttpResponse
 * subtype: transport failures become failure responses, HTTP errors become
 * OIDCAvailabilityAppApi.Response.Error, and successes are parsed by convertToSuccessResponse.
 * Validation, URL and JSON problems are returned as failure responses rather than thrown.
 */
package jp.co.prilelor.ridsso.internal.oidc;

import android.annotation.TargetApi;
import android.os.Build;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import jp.co.prilelor.ridsso.internal.Logger;
import jp.co.prilelor.ridsso.internal.net.HttpGetRequest;
import jp.co.prilelor.ridsso.internal.net.HttpResponse;
import jp.co.prilelor.ridsso.utils.UriUtils;

import org.json.JSONException;
import org.json.JSONObject;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class OIDCAvailabilityAppApiRequest extends OIDCWebApiRequest<OIDCAvailabilityAppApiRequest> {

    private static final String TAG = OIDCAvailabilityAppApiRequest.class.getSimpleName();

    public OIDCAvailabilityAppApiRequest(@NonNull String uri) {
        super(uri);
    }

    @Override

    @NonNull
    public OIDCWebApiResponse request() {
        // A missing param and a param that fails checkIllegalParam both end here, before any
        // connection is made.
        if (param == null) {
            return convertToFailureResponse(new IllegalArgumentException("request parameter is null."));
        }
        try {
            param.checkIllegalParam();
        } catch (IllegalArgumentException e) {
            return convertToFailureResponse(e);
        }
        final HttpGetRequest request = new HttpGetRequest(uri);
        if (header != null) {
            request.setHeader(header.toMap());
        }
        request.setParam(param.toMap());
        request.setConnectTimeOutMillis(connectTimeOutMillis);
        request.setReadTimeOutMillis(readTimeOutMillis);

        final HttpResponse httpResponse;
        try {
            // The logged URL is rebuilt from uri and a second toMap call, not read from the
            // request object. A MalformedURLException from building it, or from execute, is
            // returned as a failure.
            Logger.d(TAG, "request:" + new URL(UriUtils.appendParams(uri, param.toMap()).toString()));
            httpResponse = request.execute();
        } catch (MalformedURLException e) {
            return convertToFailureResponse(e);
        }
        if (httpResponse instanceof HttpResponse.Failure) {
            return convertToFailureResponse((HttpResponse.Failure) httpResponse);
        }
        if (httpResponse instanceof HttpResponse.Error) {
            return convertToErrorResponse((HttpResponse.Error) httpResponse);
        }
        if (httpResponse instanceof HttpResponse.Success) {
            return convertToSuccessResponse((HttpResponse.Success) httpResponse);
        }
        // Reached only if execute returns null or an HttpResponse of none of the three subtypes
        // checked above.
        return convertToFailureResponse(new IllegalStateException("unknown http response..."));
    }

    @NonNull
    private OIDCWebApiResponse convertToSuccessResponse(@NonNull HttpResponse.Success httpResponse) {
        if (TextUtils.isEmpty(httpResponse.body)) {
            return convertToFailureResponse(new IllegalStateException("Empty response body."));
        }
        Logger.d(TAG, "response:" + httpResponse.body);
        final JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(httpResponse.body);
        } catch (JSONException e) {
            return convertToFailureResponse(e);
        }
        // Collects every required key missing from the body so that one failure names them all.
        // For a body of {"asIdp":true} the list is [asRp] and the flags are never read.
        List<OIDCAvailabilityAppApi.Response.Success.Key> emptyKeyList = new ArrayList<>();
        for (OIDCAvailabilityAppApi.Response.Success.Key key : OIDCAvailabilityAppApi.Response.Success.Key.REQUIRES) {
            if (!jsonObject.has(key.name()))
                emptyKeyList.add(key);
        }
        if (emptyKeyList.size() > 0) {
            return convertToFailureResponse(new IllegalStateException("Empty require response param. " + emptyKeyList));
        }
        // A value that is present but cannot be read as a boolean makes getBoolean throw, which
        // becomes a failure instead of a partially built Success.
        try {
            return OIDCAvailabilityAppApi.Response.Success.builder(httpResponse)
                    .setAsIdP(jsonObject.getBoolean(OIDCAvailabilityAppApi.Response.Success.Key.asIdp.name()))
                    .setAsRP(jsonObject.getBoolean(OIDCAvailabilityAppApi.Response.Success.Key.asRp.name()))
                    .build();
        } catch (JSONException e) {
            return convertToFailureResponse(e);
        }
    }

    @NonNull
    private OIDCAvailabilityAppApi.Response.Error convertToErrorResponse(@NonNull HttpResponse.Error httpResponse) {
        return new OIDCAvailabilityAppApi.Response.Error(httpResponse);
    }
}
