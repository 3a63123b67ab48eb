/*
 * Runs the token exchange synchronously and returns an OIDCWebApiResponse rather than throwing.
 * request validates the inherited param, then posts its fields with HttpPostRequest using the
 * inherited URI, header and timeouts. It maps the resulting HttpResponse: Failure becomes a
 * failure result, Error becomes OIDCAccessTokenApi.Response.Error, and Success is parsed from JSON
 * into OIDCAccessTokenApi.Response.Success. Validation, URL and parsing problems are all wrapped
 * as failures through convertToFailureResponse. OIDCAccessTokenApiRequestAsyncTask calls request
 * on a background thread.
 */
package jp.co.prilelor.ridsso.internal.oidc;

import android.annotation.TargetApi;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

import jp.co.prilelor.ridsso.internal.net.HttpPostRequest;
import jp.co.prilelor.ridsso.internal.net.HttpResponse;

import org.json.JSONException;
import org.json.JSONObject;

@TargetApi(21)
public class OIDCAccessTokenApiRequest extends OIDCWebApiRequest<OIDCAccessTokenApiRequest> {
    @SuppressWarnings("unused")
    private static final String TAG = OIDCAccessTokenApiRequest.class.getSimpleName();

    public OIDCAccessTokenApiRequest(@NonNull String uri) {
        super(uri);
    }

    @Override
    @NonNull
    protected OIDCWebApiResponse request() {
        // A missing param becomes a failure result before any connection is made.
        if (param == null) {
            IllegalArgumentException e = new IllegalArgumentException("request parameter is null.");
            return convertToFailureResponse(e);
        }
        try {
            // Validation runs before the request is built, so a parameter that fails it never
            // reaches the network.
            param.checkIllegalParam();
        } catch (IllegalArgumentException e) {
            return convertToFailureResponse(e);
        }

        HttpPostRequest request = new HttpPostRequest(uri);
        //noinspection ConstantConditions
        if (header != null) {
            request.setHeader(header.toMap());
        }
        request.setParam(param.toMap());
        // The setters ignore negative values, which leaves HttpRequest's 30-second defaults in
        // place.
        request.setConnectTimeOutMillis(connectTimeOutMillis);
        request.setReadTimeOutMillis(readTimeOutMillis);

        HttpResponse response;
        try {
            // Only URL construction throws here; network errors come back as HttpResponse.Failure.
            response = request.execute();
        } catch (MalformedURLException e) {
            return convertToFailureResponse(e);
        }
        if (response instanceof HttpResponse.Failure) {
            return convertToFailureResponse((HttpResponse.Failure) response);
        }

        if (response instanceof HttpResponse.Error) {
            return convertToErrorResponse((HttpResponse.Error) response);
        }

        if (response instanceof HttpResponse.Success) {
            return convertToSuccessResponse((HttpResponse.Success) response);
        }

        // Reached only for an HttpResponse subtype that none of the checks above matches.
        IllegalStateException e = new IllegalStateException("unknown http response...");
        return convertToFailureResponse(e);
    }

    @NonNull
    private OIDCWebApiResponse convertToSuccessResponse(@NonNull HttpResponse.Success response) {
        // An empty or null body cannot hold the required keys, so it becomes a failure rather than
        // a Success.
        if (TextUtils.isEmpty(response.body)) {
            IllegalStateException e = new IllegalStateException("Empty response body.");
            return convertToFailureResponse(e);
        }

        JSONObject json;
        try {
            json = new JSONObject(response.body);
        } catch (JSONException e) {
            return convertToFailureResponse(e);
        }

        // Every required key is checked before failing, so the message names each missing one; for
        // example, it lists [expires_in, scope] when both are absent.
        List<OIDCAccessTokenApi.Response.Success.Key> lostKeys = new ArrayList<>();
        for (OIDCAccessTokenApi.Response.Success.Key key : OIDCAccessTokenApi.Response.Success.Key.REQUIRES) {
            if (json.has(key.name()) == false) {
                lostKeys.add(key);
            }
        }
        int size = lostKeys.size();
        if (size > 0) {
            IllegalStateException e = new IllegalStateException("Empty response require param. " + lostKeys);
            return convertToFailureResponse(e);
        }

        OIDCAccessTokenApi.Response.Success.Builder builder = OIDCAccessTokenApi.Response.Success.builder(response);
        try {
            builder.setAccessToken(json.getString(OIDCAccessTokenApi.Response.Success.Key.access_token.name()));
            builder.setAutoLogin(json.getString(OIDCAccessTokenApi.Response.Success.Key.auto_login.name()));
            // getInt fails for a value that cannot be read as an int, and that JSONException
            // becomes a failure like any other.
            builder.setExpiresIn(json.getInt(OIDCAccessTokenApi.Response.Success.Key.expires_in.name()));
            // Optional keys are read only when present; otherwise the builder's value stays null.
            if (json.has(OIDCAccessTokenApi.Response.Success.Key.id_token.name())) {
                builder.setIdToken(json.getString(OIDCAccessTokenApi.Response.Success.Key.id_token.name()));
            }
            builder.setNewRegistFlg(json.getString(OIDCAccessTokenApi.Response.Success.Key.new_regist_flg.name()));
            if (json.has(OIDCAccessTokenApi.Response.Success.Key.prompt.name())) {
                builder.setPrompt(json.getString(OIDCAccessTokenApi.Response.Success.Key.prompt.name()));
            }
            builder.setRefreshToken(json.getString(OIDCAccessTokenApi.Response.Success.Key.refresh_token.name()));
            builder.setScope(json.getString(OIDCAccessTokenApi.Response.Success.Key.scope.name()));
            builder.setTokenType(json.getString(OIDCAccessTokenApi.Response.Success.Key.token_type.name()));
        } catch (JSONException e) {
            return convertToFailureResponse(e);
        }
        return builder.build();
    }

    /**
     * Always returns an Error: a body that is not JSON or has no error field still yields one,
     * with error set to "".
     */
    private OIDCAccessTokenApi.Response.Error convertToErrorResponse(@NonNull HttpResponse.Error response) {
        try {
            JSONObject json = new JSONObject(response.body);
            String error = json.getString(OIDCAccessTokenApi.Response.Error.Key.error.name());
            return new OIDCAccessTokenApi.Response.Error(response, error);
        } catch (JSONException e) {
            return new OIDCAccessTokenApi.Response.Error(response, "");
        }
    }
}
