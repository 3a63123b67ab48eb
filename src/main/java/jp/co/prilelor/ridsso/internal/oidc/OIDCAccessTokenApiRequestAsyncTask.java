/*
 * Runs an OIDCAccessTokenApiRequest on a background thread and hands its result to the callbacks
 * on the main thread. doInBackground only calls request. onPostExecute chooses onFailure, onError
 * or onSuccess by the runtime type of the result.
 */
package jp.co.prilelor.ridsso.internal.oidc;

import android.annotation.TargetApi;
import android.os.AsyncTask;
import android.support.annotation.NonNull;

@TargetApi(21)
public class OIDCAccessTokenApiRequestAsyncTask extends AsyncTask<Void, Void, OIDCWebApiResponse> {
    @SuppressWarnings("unused")
    private static final String TAG = OIDCAccessTokenApiRequestAsyncTask.class.getSimpleName();

    @NonNull
    private OIDCAccessTokenApiRequest api;
    @NonNull
    private OIDCWebApiRequest.Callbacks<OIDCAccessTokenApi.Response.Success, OIDCAccessTokenApi.Response.Error> callbacks;

    public OIDCAccessTokenApiRequestAsyncTask(@NonNull OIDCAccessTokenApiRequest api, @NonNull OIDCWebApiRequest.Callbacks<OIDCAccessTokenApi.Response.Success, OIDCAccessTokenApi.Response.Error> callbacks) {
        super();
        // Null arguments are rejected at construction, so the later dispatch needs no null checks.
        if (api == null || callbacks == null) {
            throw new IllegalArgumentException("");
        }
        this.api = api;
        this.callbacks = callbacks;
    }

    @Override
    protected OIDCWebApiResponse doInBackground(Void... params) {
        return api.request();
    }

    @Override
    protected void onPostExecute(OIDCWebApiResponse response) {
        // A result that matches none of the three types, including null, triggers no callback.
        if (response instanceof OIDCWebApiResponse.Failure) {
            callbacks.onFailure((OIDCWebApiResponse.Failure) response);
            return;
        }
        if (response instanceof OIDCAccessTokenApi.Response.Error) {
            callbacks.onError((OIDCAccessTokenApi.Response.Error) response);
            return;
        }
        if (response instanceof OIDCAccessTokenApi.Response.Success) {
            callbacks.onSuccess((OIDCAccessTokenApi.Response.Success) response);
            return;
        }
    }
}
