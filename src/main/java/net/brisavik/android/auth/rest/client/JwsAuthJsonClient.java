/*
 * Extends the authenticating JSON client so that the adapter it builds sends a caller-supplied set
 * of extra headers on every request, and leaves the actual request to subclasses through callApi.
 * Call setHeaders before createAuthAdapter, because that method builds through the overridden
 * createAdapterBuilder and reads mHeaders only at that moment.
 */
package net.brisavik.android.auth.rest.client;

import android.content.Context;

import java.util.Iterator;
import java.util.Map;

import net.brisavik.android.auth.rest.JalanAuthRestClient;
import net.brisavik.android.kankou.api.JalanRestClient;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;

public abstract class JwsAuthJsonClient<T> extends JalanAuthRestClient.JsonClient {
    protected Map<String, String> mHeaders;

    public JwsAuthJsonClient(Context context) {
        super(context);
    }

    public void setHeaders(Map<String, String> headers) {
        mHeaders = headers;
    }

    @Override
    protected RestAdapter.Builder createAdapterBuilder() {
        RestAdapter.Builder builder = super.createAdapterBuilder();
        // With no headers set, the builder is returned exactly as the parent made it.
        if (mHeaders != null) {
            builder.setRequestInterceptor(new JwsAuthJsonInterceptor(mContext, mHeaders));
        }
        return builder;
    }

    public abstract T callApi(Map<String, ?> params) throws JalanAuthException;

    public static class JwsAuthJsonInterceptor extends JalanRestClient.JalanUserAgentRequestInterceptor {
        private final Map<String, String> mHeaders;

        public JwsAuthJsonInterceptor(Context context, Map<String, String> headers) {
            super(context);
            // Keeps the caller's map itself rather than a copy, so entries changed later show up
            // in later requests.
            mHeaders = headers;
        }

        @Override
        public void intercept(RequestInterceptor.RequestFacade request) {
            // The parent's interception runs first, then one header is added per map key, using
            // that key's value.
            super.intercept(request);
            if (mHeaders != null) {
                Iterator<String> it = this.mHeaders.keySet().iterator();
                while (it.hasNext()) {
                    String key = it.next();
                    request.addHeader(key, this.mHeaders.get(key));
                }
            }
        }
    }

    public boolean isNeedApiKey() {
        return true;
    }
}
