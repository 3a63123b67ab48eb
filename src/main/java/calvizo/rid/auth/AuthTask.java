/*
 * Performs one sign-in request off the main thread and reports the outcome to a
 * RidAuthHttpClient.ResponseCallback. doInBackground turns the client's fields into form
 * parameters plus an HMAC signature over four of them. It POSTs them to the client's server URL on
 * a fresh OkHttpClient and records the HTTP status in mStatusCode. For a 503 it also keeps the raw
 * body text; for most other statuses it keeps the body parsed as JSON. onPostExecute reads that
 * state on the main thread and, while the callback is still reachable, makes exactly one callback
 * call: a token on success or an ErrorCode.
 */
package calvizo.rid.auth;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Headers;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.internal.Util;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okio.Buffer;

import org.json.JSONException;
import org.json.JSONObject;

import calvizo.core.util.ConfigUtil;

/**
 * Task class of authorization.<br>
 */
class AuthTask extends AsyncTask<RidAuthHttpClient, Void, JSONObject> {

    /**
     * Weak so that a pending task does not keep the callback object from being collected; assigned
     * in doInBackground before any network work.
     */
    private WeakReference<RidAuthHttpClient.ResponseCallback> mCallback;

    /**
     * Stays 0 when no response arrives, for example after an IOException; 0 falls to the default
     * branch in onPostExecute, where the null JSON gives ErrorCode.UNKNOWN.
     */
    private int mStatusCode = 0;

    /**
     * Raw body of a 503 response, later handed to ErrorCode.fromResponseErrorCodeContained; null
     * for every other status.
     */
    private String mExpectedServerDownErrorCode;

    @Override
    protected JSONObject doInBackground(RidAuthHttpClient... clients) {
        // Only the first client is used; authorize passes a one-element array holding itself.
        RidAuthHttpClient client = clients[0];
        mCallback = new WeakReference<RidAuthHttpClient.ResponseCallback>(client.mCallback);
        List<Pair<String, String>> params =
                createParams(client.mClientId
                , client.mUserName
                , client.mPassword
                , client.mIsReAuth
                , client.mIsAutoLogin
                , client.mAppVersion
                , client.mOsVersion
                , client.mSecretKey
        );
        JSONObject responseJson = null;
        try {
            // createRequest and auth can throw; each caught exception below is only logged in
            // debug builds and leaves responseJson null.
            Request request = createRequest(params, client.mServerUrl);
            Response response = auth(request
                    , client.mBasicAuthUser
                    , client.mBasicAuthPassword
                    , client.mTimeout
            );
            if (ConfigUtil.isDebug()) {
                Headers headers = response.headers();
                int size = headers.size();
                for (int i = 0; i < size; i++) {
                    Log.d("r2core", "response header : " + headers.name(i)
                            + "=" + headers.value(i));
                }
            }
            mStatusCode = response.code();
            if (ConfigUtil.isDebug()) {
                Log.d("r2core", "status code : " + mStatusCode);
            }
            // A 503 stores its body text as the error code. Any status other than 500 and 503,
            // including 200 and 4xx, is parsed as JSON, and a non-JSON body ends in the
            // JSONException handler with responseJson null.
            switch (mStatusCode) {
                case Constants.UNEXPECTED_SERVER_DOWN_ERROR_CODE:
                    // The body of a 500 is not needed, but closing it releases the connection.
                    response.body().close();
                    break;
                case Constants.EXPECTED_SERVER_DOWN_ERROR_CODE:
                    // extract an error code.
                    mExpectedServerDownErrorCode = extractResponseBody(response);
                    break;
                default:
                    responseJson = responseToJson(response);
                    break;
            }
        } catch (IllegalStateException e) {
            if (ConfigUtil.isDebug()) {
                Log.e("r2core", e.getMessage(), e);
            }
        } catch (UnsupportedEncodingException e) {
            if (ConfigUtil.isDebug()) {
                Log.e("r2core", e.getMessage(), e);
            }
        } catch (JSONException e) {
            if (ConfigUtil.isDebug()) {
                Log.e("r2core", e.getMessage(), e);
            }
        } catch (IOException e) {
            if (ConfigUtil.isDebug()) {
                Log.e("r2core", e.getMessage(), e);
            }
        } catch (KeyManagementException e) {
            if (ConfigUtil.isDebug()) {
                Log.e("r2core", e.getMessage(), e);
            }
        } catch (UnrecoverableKeyException e) {
            if (ConfigUtil.isDebug()) {
                Log.e("r2core", e.getMessage(), e);
            }
        } catch (KeyStoreException e) {
            if (ConfigUtil.isDebug()) {
                Log.e("r2core", e.getMessage(), e);
            }
        } catch (NoSuchAlgorithmException e) {
            if (ConfigUtil.isDebug()) {
                Log.e("r2core", e.getMessage(), e);
            }
        } catch (CertificateException e) {
            if (ConfigUtil.isDebug()) {
                Log.e("r2core", e.getMessage(), e);
            }
        }
        // Null here means an error status, a caught exception or no response at all; onPostExecute
        // tells these apart through mStatusCode.
        return responseJson;
    }

    @Override
    protected void onPostExecute(JSONObject jsonObject) {
        RidAuthHttpClient.ResponseCallback callback = mCallback.get();
        if (null == callback) {
            if (ConfigUtil.isDebug()) {
                Log.d("r2core", "Rid auth has no callback instance.");
            }
            return;
        }

        // The status checks must come before the null test, because both error statuses reach here
        // with a null JSON object and would otherwise be reported as UNKNOWN.
        switch (mStatusCode) {
            case Constants.EXPECTED_SERVER_DOWN_ERROR_CODE:
                callback.onFailureAuthorize(
                        ErrorCode.fromResponseErrorCodeContained(mExpectedServerDownErrorCode)
                );
                return;
            case Constants.UNEXPECTED_SERVER_DOWN_ERROR_CODE:
                callback.onFailureAuthorize(ErrorCode.SERVER_ERROR);
                return;
            default:
                break;
        }

        // Reached after a caught exception (status 0) or when the default branch could not parse
        // the body.
        if (null == jsonObject) {
            // Illegal state.
            callback.onFailureAuthorize(ErrorCode.UNKNOWN);
            return;
        }

        try {
            // getString throws when "code" is absent; an empty token does not count as success and
            // also falls through to the error lookup.
            String token = jsonObject.getString(Constants.ResponseNames.CODE);
            if (!TextUtils.isEmpty(token)) {
                callback.onSuccessAuthorize(token);
                return;
            }
        } catch (JSONException e) {
            if (ConfigUtil.isDebug()) {
                Log.e("r2core", e.getMessage(), e);
            }
            // Try to extract an error code.
        }

        try {
            // Example: {"error":"x"} passes "x" to ErrorCode.fromResponseErrorCode, while a body
            // with neither a non-empty "code" nor an "error" key ends as UNKNOWN.
            String errorCode = jsonObject.getString(Constants.ResponseNames.ERROR);
            callback.onFailureAuthorize(ErrorCode.fromResponseErrorCode(errorCode));
        } catch (JSONException e) {
            if (ConfigUtil.isDebug()) {
                Log.e("r2core", e.getMessage(), e);
            }
            // Illegal state.
            callback.onFailureAuthorize(ErrorCode.UNKNOWN);
        }

    }

    private static List<Pair<String, String>> createParams(String clientId
            , String userName
            , String password
            , boolean isReAuth
            , boolean isAutoLogin
            , String appVersion
            , String osVersion
            , String secretKey
    ) {
        // Insertion order becomes the form field order on the wire; the two booleans are sent as
        // "1" or "0".
        List<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
        params.add(Pair.create(Constants.RequestParams.GRANT_TYPE_KEY
                        , Constants.RequestParams.GRANT_TYPE_VALUE)
        );
        params.add(Pair.create(Constants.RequestParams.CLIENT_ID_KEY, clientId));
        params.add(Pair.create(Constants.RequestParams.USER_NAME_KEY, userName));
        params.add(Pair.create(Constants.RequestParams.PASSWORD_KEY, password));
        params.add(Pair.create(Constants.RequestParams.RE_AUTH_KEY, isReAuth ? "1" : "0"));
        params.add(Pair.create(Constants.RequestParams.AUTO_LOGIN_KEY, isAutoLogin ? "1" : "0"));
        params.add(Pair.create(Constants.RequestParams.APP_VERSION_KEY, appVersion));
        params.add(Pair.create(Constants.RequestParams.OS_VERSION_KEY, osVersion));
        // only these four parameters are signed
        Map<String, String> signedParams = new HashMap<String, String>(params.size());
        // HmacBuilder.createSignature receives the secret key and these four entries; its result
        // is appended last, after the eight plain fields, and the key itself is never added as a
        // field.
        signedParams.put(Constants.RequestParams.GRANT_TYPE_KEY, Constants.RequestParams.GRANT_TYPE_VALUE);
        signedParams.put(Constants.RequestParams.CLIENT_ID_KEY, clientId);
        signedParams.put(Constants.RequestParams.USER_NAME_KEY, userName);
        signedParams.put(Constants.RequestParams.PASSWORD_KEY, password);
        params.add(Pair.create(Constants.RequestParams.HMAC_SIGNATURE_KEY
                        , HmacBuilder.createSignature(secretKey, signedParams))
        );
        return params;
    }

    private static Request createRequest(List<Pair<String, String>> params
            , String url
    ) {
        // FormEncodingBuilder URL-encodes each pair into an application/x-www-form-urlencoded
        // body, which is sent as a POST to url.
        FormEncodingBuilder builder = new FormEncodingBuilder();
        for (Pair<String, String> param : params) {
            builder.add(param.first, param.second);
        }
        RequestBody requestBody = builder.build();
        return new Request.Builder().url(url).post(requestBody).build();
    }

    private static Response auth(Request request
            , String basicAuthUser
            , String basicAuthPassword
            , long timeoutInMillseconds
    ) throws IOException
            , KeyManagementException
            , UnrecoverableKeyException
            , KeyStoreException
            , NoSuchAlgorithmException
            , CertificateException {
        // A new client per call, so the timeout, TLS and Basic-auth settings below apply only to
        // this request.
        OkHttpClient okHttpClient = new OkHttpClient();
        // The same millisecond value bounds each phase separately; for example, 15000 allows up to
        // 15 s to connect, 15 s per read and 15 s per write.
        okHttpClient.setConnectTimeout(timeoutInMillseconds, TimeUnit.MILLISECONDS);
        okHttpClient.setReadTimeout(timeoutInMillseconds, TimeUnit.MILLISECONDS);
        okHttpClient.setWriteTimeout(timeoutInMillseconds, TimeUnit.MILLISECONDS);
        // Self-signed-certificate acceptance and the Basic credentials are both applied only in
        // debug builds; a release build keeps the client's default TLS checks and installs no
        // authenticator.
        if (ConfigUtil.isDebug()) {
            SslSelfCert.allowSelfCert(okHttpClient);
            SslSelfCert.putBasicAuth(okHttpClient, basicAuthUser, basicAuthPassword);
            Log.d("r2core", "送信先:\n" + request.urlString());
            Log.d("r2core", "送信内容:\n" + bodyAsString(request.body()));
            Headers headers = request.headers();
            int size = headers.size();
            for (int i = 0; i < size; i++) {
                Log.d("r2core", "request header : " + headers.name(i)
                        + "=" + headers.value(i));
            }
        }

        // Synchronous, running on the AsyncTask's background thread.
        return okHttpClient.newCall(request).execute();
    }

    private static JSONObject responseToJson(Response response) throws IOException, JSONException {
        String json = extractResponseBody(response);
        if (ConfigUtil.isDebug()) {
            Log.d("r2core", "rid auth response json : " + json);
        }
        return new JSONObject(json);
    }

    private static String extractResponseBody(Response response) throws IOException {
        // ResponseBody.string() reads the whole body into memory and closes it, so it can be
        // called only once per response.
        return response.body().string();
    }

    /**
     * Does the same job as PusnaRsUtil.bodyAsString but always decodes as UTF-8 instead of using
     * the Content-Type charset.
     */
    private static String bodyAsString(RequestBody requestBody) {
        try {
            Buffer buffer = new Buffer();
            requestBody.writeTo(buffer);
            return buffer.readString(Util.UTF_8);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
