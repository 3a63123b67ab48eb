/*
 * Fetches the certificate keys with a blocking HTTP GET and turns the reply into an
 * OIDCWebApiResponse. request() copies the inherited header and timeouts onto an HttpGetRequest
 * without any query parameters, executes it, and dispatches on the HttpResponse subtype. Successes
 * go through convertToSuccessResponse, which parses the JSON body and converts each entry of its
 * keys array with a JWKFactory. URL, JSON and empty-data problems come back as failure responses,
 * and HTTP errors as OIDCCertKeysApi.Response.Error.
 */
package jp.co.prilelor.ridsso.internal.oidc;

import android.annotation.TargetApi;
import android.os.Build;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

import jp.co.prilelor.ridsso.internal.jwx.JWK;
import jp.co.prilelor.ridsso.internal.jwx.JWKFactory;
import jp.co.prilelor.ridsso.internal.net.HttpGetRequest;
import jp.co.prilelor.ridsso.internal.net.HttpResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class OIDCCertKeysApiRequest extends OIDCWebApiRequest<OIDCCertKeysApiRequest> {

    private static final String TAG = OIDCCertKeysApiRequest.class.getSimpleName();

    /**
     * One factory per request object, reused for every key in the reply.
     */
    @NonNull
    private JWKFactory jwkFactory = new JWKFactory();

    public OIDCCertKeysApiRequest(@NonNull String uri) {
        super(uri);
    }

    @Override
    @NonNull
    protected OIDCWebApiResponse request() {
        // Unlike the availability request, no param is checked or sent here, so a param set on
        // this object does not affect the call.
        final HttpGetRequest request = new HttpGetRequest(uri);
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
            return convertToErrorResponse((HttpResponse.Error) httpResponse);
        }
        if (httpResponse instanceof HttpResponse.Success) {
            return convertToSuccessResponse((HttpResponse.Success) httpResponse);
        }
        return convertToFailureResponse(new IllegalStateException("unknown http response..."));
    }

    @NonNull
    private OIDCWebApiResponse convertToSuccessResponse(@NonNull HttpResponse.Success httpResponse) {
        if (TextUtils.isEmpty(httpResponse.body)) {
            return convertToFailureResponse(new IllegalStateException("Empty response body."));
        }
        final JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(httpResponse.body);
        } catch (JSONException e) {
            // Parse errors are wrapped in an IllegalStateException with the original as its cause,
            // so the failure carries both a message and the parser's detail.
            return convertToFailureResponse(new IllegalStateException("failure convert response data to json object.", e));
        }
        List<OIDCCertKeysApi.Response.Success.Key> emptyKeyList = new ArrayList<>();
        for (OIDCCertKeysApi.Response.Success.Key key : OIDCCertKeysApi.Response.Success.Key.REQUIRES) {
            if (!jsonObject.has(key.name()))
                emptyKeyList.add(key);
        }
        if (emptyKeyList.size() > 0) {
            return convertToFailureResponse(new IllegalStateException("Empty response require param. " + emptyKeyList));
        }

        try {
            final JSONArray keyList = jsonObject.getJSONArray(OIDCCertKeysApi.Response.Success.Key.keys.name());
            // An empty keys array is a failure, but a non-empty one whose entries all fail
            // conversion still yields a Success with an empty key list. For three entries with one
            // unconvertible, the Success holds two keys.
            if (keyList == null || keyList.length() == 0)
                return convertToFailureResponse(new IllegalStateException("Cert keys is empty."));
            final OIDCCertKeysApi.Response.Success.Builder builder = OIDCCertKeysApi.Response.Success.builder(httpResponse);
            // 変換できたキーのみ追加
            for (int i = 0; i < keyList.length(); i++) {
                JWK jwk = jwkFactory.convert(keyList.getJSONObject(i));
                if (jwk != null)
                    builder.setKey(jwk);
            }
            return builder.build();
        } catch (JSONException e) {
            // Reached when keys is not an array or one of its entries is not a JSON object.
            return convertToFailureResponse(new IllegalStateException("invalid response data.", e));
        }
    }

    @NonNull
    private OIDCCertKeysApi.Response.Error convertToErrorResponse(@NonNull HttpResponse.Error httpResponse) {
        return new OIDCCertKeysApi.Response.Error(httpResponse);
    }
}
