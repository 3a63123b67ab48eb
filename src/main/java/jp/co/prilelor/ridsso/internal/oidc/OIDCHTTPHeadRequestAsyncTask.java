/*
 * Runs an OIDCHTTPHeadRequest on an AsyncTask worker thread and delivers its result on the main
 * thread to one of three callbacks. The callback is chosen by the response's runtime type, checked
 * in the order Failure, Error, Success.
 */
package jp.co.prilelor.ridsso.internal.oidc;

import android.annotation.TargetApi;
import android.os.AsyncTask;
import android.os.Build;
import android.support.annotation.NonNull;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class OIDCHTTPHeadRequestAsyncTask extends AsyncTask<Void, Void, OIDCWebApiResponse> {
    private static final String TAG = OIDCHTTPHeadRequestAsyncTask.class.getSimpleName();
    @NonNull
    private OIDCHTTPHeadRequest head;
    @NonNull
    private OIDCWebApiRequest.Callbacks<OIDCHTTPHead.Response.Success, OIDCHTTPHead.Response.Error> callbacks;

    public OIDCHTTPHeadRequestAsyncTask(@NonNull OIDCHTTPHeadRequest head, @NonNull OIDCWebApiRequest.Callbacks<OIDCHTTPHead.Response.Success, OIDCHTTPHead.Response.Error> callbacks) {
        this.head = head;
        this.callbacks = callbacks;
    }

    @Override
    protected OIDCWebApiResponse doInBackground(Void... params) {
        // The blocking HEAD request runs here on the worker thread, and its result is passed to
        // onPostExecute.
        return head.request();
    }

    @Override
    protected void onPostExecute(OIDCWebApiResponse oidcWebApiResponse) {
        // A result that matches none of the three types is dropped without any callback.
        if (oidcWebApiResponse instanceof OIDCWebApiResponse.Failure) {
            callbacks.onFailure((OIDCWebApiResponse.Failure) oidcWebApiResponse);
            return;
        }
        if (oidcWebApiResponse instanceof OIDCHTTPHead.Response.Error) {
            callbacks.onError((OIDCHTTPHead.Response.Error) oidcWebApiResponse);
            return;
        }
        if (oidcWebApiResponse instanceof OIDCHTTPHead.Response.Success) {
            callbacks.onSuccess((OIDCHTTPHead.Response.Success) oidcWebApiResponse);
        }
    }
}
