/*
 * Runs an OIDCAvailabilityAppApiRequest off the main thread with AsyncTask and reports its result
 * to one callback. doInBackground calls request() on the worker thread. onPostExecute, which
 * AsyncTask runs on the main thread, then picks onFailure, onError or onSuccess by the response's
 * runtime type.
 */
package jp.co.prilelor.ridsso.internal.oidc;

import android.annotation.TargetApi;
import android.os.AsyncTask;
import android.os.Build;
import android.support.annotation.NonNull;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class OIDCAvailabilityAppApiRequestAsyncTask extends AsyncTask<Void, Void, OIDCWebApiResponse> {
    private static final String TAG = OIDCAvailabilityAppApiRequestAsyncTask.class.getSimpleName();
    @NonNull
    private OIDCAvailabilityAppApiRequest api;
    @NonNull
    private OIDCWebApiRequest.Callbacks<OIDCAvailabilityAppApi.Response.Success, OIDCAvailabilityAppApi.Response.Error> callbacks;

    public OIDCAvailabilityAppApiRequestAsyncTask(@NonNull OIDCAvailabilityAppApiRequest api, @NonNull OIDCWebApiRequest.Callbacks<OIDCAvailabilityAppApi.Response.Success, OIDCAvailabilityAppApi.Response.Error> callbacks) {
        // Both arguments are required; a null one fails at construction rather than later on the
        // worker thread.
        if (api == null || callbacks == null)
            throw new IllegalArgumentException("");
        this.api = api;
        this.callbacks = callbacks;
    }

    @Override
    protected OIDCWebApiResponse doInBackground(Void... params) {
        return api.request();
    }

    @Override
    protected void onPostExecute(OIDCWebApiResponse oidcWebApiResponse) {
        // Failure is tested first; a result of any other type than the three checked here gets no
        // callback at all.
        if (oidcWebApiResponse instanceof OIDCWebApiResponse.Failure) {
            callbacks.onFailure((OIDCWebApiResponse.Failure) oidcWebApiResponse);
            return;
        }
        if (oidcWebApiResponse instanceof OIDCAvailabilityAppApi.Response.Error) {
            callbacks.onError((OIDCAvailabilityAppApi.Response.Error) oidcWebApiResponse);
            return;
        }
        if (oidcWebApiResponse instanceof OIDCAvailabilityAppApi.Response.Success) {
            callbacks.onSuccess((OIDCAvailabilityAppApi.Response.Success) oidcWebApiResponse);
        }
    }
}
