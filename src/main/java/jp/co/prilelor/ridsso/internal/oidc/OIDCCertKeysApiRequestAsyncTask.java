/*
 * Runs an OIDCCertKeysApiRequest on an AsyncTask worker thread and hands the result to the
 * matching callback on the main thread. The constructor refuses null arguments. onPostExecute
 * checks for Failure, then Error, then Success, and a result of any other type triggers no
 * callback.
 */
package jp.co.prilelor.ridsso.internal.oidc;

import android.annotation.TargetApi;
import android.os.AsyncTask;
import android.os.Build;
import android.support.annotation.NonNull;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class OIDCCertKeysApiRequestAsyncTask extends AsyncTask<Void, Void, OIDCWebApiResponse> {
    private static final String TAG = OIDCCertKeysApiRequestAsyncTask.class.getSimpleName();
    @NonNull
    private OIDCCertKeysApiRequest api;
    @NonNull
    private OIDCWebApiRequest.Callbacks<OIDCCertKeysApi.Response.Success, OIDCCertKeysApi.Response.Error> callbacks;

    public OIDCCertKeysApiRequestAsyncTask(@NonNull OIDCCertKeysApiRequest api, @NonNull OIDCWebApiRequest.Callbacks<OIDCCertKeysApi.Response.Success, OIDCCertKeysApi.Response.Error> callbacks) {
        if (api == null || callbacks == null)
            throw new IllegalArgumentException("");
        this.api = api;
        this.callbacks = callbacks;
    }

    @Override
    protected OIDCWebApiResponse doInBackground(Void... params) {
        // request() is protected; this call compiles because the task is in the same package.
        return api.request();
    }

    @Override
    protected void onPostExecute(OIDCWebApiResponse oidcWebApiResponse) {
        if (oidcWebApiResponse instanceof OIDCWebApiResponse.Failure) {
            callbacks.onFailure((OIDCWebApiResponse.Failure) oidcWebApiResponse);
            return;
        }
        if (oidcWebApiResponse instanceof OIDCCertKeysApi.Response.Error) {
            callbacks.onError((OIDCCertKeysApi.Response.Error) oidcWebApiResponse);
            return;
        }
        if (oidcWebApiResponse instanceof OIDCCertKeysApi.Response.Success) {
            callbacks.onSuccess((OIDCCertKeysApi.Response.Success) oidcWebApiResponse);
        }
    }
}
