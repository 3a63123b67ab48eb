/*
 * Sends a form-style GET or POST to an auth API on a background thread, parses the XML reply into
 * a SAX handler supplied by the caller, and hands that handler to a callback on the UI thread. All
 * tasks share one static HTTP client limited to two connections, and a task sets Basic credentials
 * on it when a username is configured. The request URI is resolved once in the constructor from
 * the handler's path, and the stored access token is always appended to the parameters. A title
 * progress indicator is shown in onPreExecute and hidden on finish or cancel, and token errors in
 * the reply remove the stored token.
 */
package net.brisavik.android.auth;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import ch.boye.httpclientandroidlib.HttpResponse;
import ch.boye.httpclientandroidlib.HttpStatus;
import ch.boye.httpclientandroidlib.HttpVersion;
import ch.boye.httpclientandroidlib.NameValuePair;
import ch.boye.httpclientandroidlib.auth.AuthScope;
import ch.boye.httpclientandroidlib.auth.UsernamePasswordCredentials;
import ch.boye.httpclientandroidlib.client.HttpClient;
import ch.boye.httpclientandroidlib.client.entity.UrlEncodedFormEntity;
import ch.boye.httpclientandroidlib.client.methods.HttpGet;
import ch.boye.httpclientandroidlib.client.methods.HttpPost;
import ch.boye.httpclientandroidlib.client.methods.HttpUriRequest;
import ch.boye.httpclientandroidlib.client.params.HttpClientParams;
import ch.boye.httpclientandroidlib.client.utils.URIUtils;
import ch.boye.httpclientandroidlib.client.utils.URLEncodedUtils;
import ch.boye.httpclientandroidlib.conn.params.ConnManagerParams;
import ch.boye.httpclientandroidlib.conn.params.ConnPerRouteBean;
import ch.boye.httpclientandroidlib.conn.scheme.PlainSocketFactory;
import ch.boye.httpclientandroidlib.conn.scheme.Scheme;
import ch.boye.httpclientandroidlib.conn.scheme.SchemeRegistry;
import ch.boye.httpclientandroidlib.conn.ssl.SSLSocketFactory;
import ch.boye.httpclientandroidlib.entity.BufferedHttpEntity;
import ch.boye.httpclientandroidlib.impl.client.AbstractHttpClient;
import ch.boye.httpclientandroidlib.message.BasicNameValuePair;
import ch.boye.httpclientandroidlib.params.BasicHttpParams;
import ch.boye.httpclientandroidlib.params.HttpConnectionParams;
import ch.boye.httpclientandroidlib.params.HttpParams;
import ch.boye.httpclientandroidlib.params.HttpProtocolParams;
import ch.boye.httpclientandroidlib.protocol.HTTP;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import jp.co.velravik.rs1.androidlib.ApplicationUtils;
import jp.co.velravik.rs1.androidlib.commons.HttpUtils;
import jp.co.velravik.rs1.androidlib.jws.CustomTitleProgressBarIndeterminate;
import jp.co.velravik.rs1.androidlib.jws.JwsSettings;

public final class AuthTask<H extends AuthHandler> extends AsyncTask<LinkedHashMap<String, String>, Void, H> {

    /**
     * Parameter name under which the stored access token goes out on every request.
     */
    public static final String JWS_ACCESS_TOKEN = "access_token";

    public static final int HTTP_METHOD_GET = 1;
    public static final int HTTP_METHOD_POST = 2;

    private static final String SECURE_SCHEME_NAME = "https";
    private static final int SECURE_SCHEME_PORT = 443;
    private static final String TAG = "AuthTask";
    private static final int HTTP_CONNECTION_TIMEOUT = 10000;
    private static final int XML_READ_TIMEOUT = 30000;
    private static final int DEFAULT_SCHEME_PORT = 80;

    /**
     * Shared by every task; the static block sets it up once with HTTP/1.1, UTF-8, timeouts and a
     * small connection pool.
     */
    final static HttpClient httpClient;

    static {
        final HttpParams httpParams = new BasicHttpParams();
        HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(httpParams, HTTP.UTF_8);
        // Pooled connections are reused without a stale check first.
        HttpConnectionParams.setStaleCheckingEnabled(httpParams, false);
        HttpConnectionParams.setConnectionTimeout(httpParams, HTTP_CONNECTION_TIMEOUT);
        // Read timeout of 30 s, with the connect timeout of 10 s on the line above.
        HttpConnectionParams.setSoTimeout(httpParams, XML_READ_TIMEOUT);
        HttpConnectionParams.setSocketBufferSize(httpParams, 8192);
        HttpConnectionParams.setTcpNoDelay(httpParams, true);
        HttpClientParams.setRedirecting(httpParams, true);

        // max connection
        ConnManagerParams.setMaxConnectionsPerRoute(httpParams, new ConnPerRouteBean(2));
        // At most two connections in total and two per route, and a request waits up to 30 s for a
        // free one.
        ConnManagerParams.setMaxTotalConnections(httpParams, 2);
        ConnManagerParams.setTimeout(httpParams, XML_READ_TIMEOUT);

		final SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry.register(new Scheme("http", DEFAULT_SCHEME_PORT, PlainSocketFactory.getSocketFactory()));
		schemeRegistry.register(new Scheme(SECURE_SCHEME_NAME, SECURE_SCHEME_PORT, SSLSocketFactory.getSocketFactory()));

		httpClient = HttpUtils.getHttpClient(null, httpParams, schemeRegistry);
    }

	public enum HttpMethod {
		GET,
		POST;
	}

	/**
	 * Never null; the constructor turns a null argument into GET.
	 */
	private final HttpMethod mHttpMethod;

	/**
	 * May be null; it is set through the constructor or setOnCallback before the task completes.
	 */
	private Callback<H> mCallback;

	private final WeakReference<Context> mContext;
	private final H mAuthHandler;
	private final URI mURI;
	private final String mBasicAuthUsername;
	private final String mBasicAuthPassword;

	/**
	 * The parent activity when there is one, otherwise the given activity; its title shows the
	 * progress indicator.
	 */
	private Activity mProgressBarActivity;

	/**
	 * Written on the worker thread and read by onCancelled on the UI thread so that an in-flight
	 * request can be aborted.
	 */
	private HttpUriRequest mHttpUriRequest;

	public AuthTask(final Activity progressBarActivity,
					H authHandler) {
		// Defaults to no callback and GET.
		this(progressBarActivity, authHandler, (Callback<H>) null);
	}

	public AuthTask(final Activity progressBarActivity,
					H authHandler, Callback<H> callback) {
		this(progressBarActivity, authHandler, callback, HttpMethod.GET);
	}

	public AuthTask(final Activity progressBarActivity,
					final H authHandler,
					final HttpMethod httpMethod) {
		this(progressBarActivity, authHandler, null, httpMethod);
	}

	public AuthTask(final Activity progressBarActivity,
					final H authHandler,
					final Callback<H> callback,
					final HttpMethod httpMethod) {
		mProgressBarActivity = progressBarActivity.getParent();
		if (mProgressBarActivity == null) {
			mProgressBarActivity = progressBarActivity;
		}

		// The application context, held weakly; get() may still return null.
		mContext = new WeakReference<Context>(progressBarActivity.getApplicationContext());
		mAuthHandler = authHandler;
        // The URI and Basic credentials are read once here, so later changes to settings do not
        // affect this task.
        mURI = AuthTask.createAccessURI(progressBarActivity, authHandler);
        mBasicAuthUsername = JwsSettings.getUsername(progressBarActivity);
		mBasicAuthPassword = JwsSettings.getPassword(progressBarActivity);

		mCallback = callback;
		if (httpMethod != null) {
			mHttpMethod = httpMethod;
		} else {
			mHttpMethod = HttpMethod.GET;
		}
	}

    /**
     * An absolute path is used as it is. A relative one is appended to the debug base URL in
     * debuggable builds, or to the secure host string otherwise; for example, path "/login" in a
     * release build becomes that host string followed by "/login". A malformed result is rethrown
     * as IllegalStateException, so the constructor fails too.
     */
    public static URI createAccessURI(final Context context, final AuthHandler authHandler) {

        final URI baseURI;

        try {
            baseURI = new URI(authHandler.path);

            if (!baseURI.isAbsolute()) {
                final String uriPath;
                if (ApplicationUtils.isDebugable(context.getApplicationContext())) {
                    uriPath = JwsSettings.getBaseUrl(context) + authHandler.path;
                } else {
                    uriPath = context.getApplicationContext().getString(R.string.jws_api_host_secure) + authHandler.path;
                }
                return new URI(uriPath);
            }
        } catch (final URISyntaxException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }

        return baseURI;
    }

	public AuthTask<H> setOnCallback(final Callback<H> callback) {
		mCallback = callback;
		return this;
	}

	@Override
    protected void onPreExecute() {
		setProgressBarIndeterminateVisibility(true);
    }

	@Override
	protected H doInBackground(final LinkedHashMap<String, String>... params) {
		// Flattens every map in argument order and skips null ones; duplicate keys across maps are
		// all sent.
		final List<NameValuePair> paramList = new ArrayList<NameValuePair>();

		if (params != null) {
			for (final Map<String, String> param : params) {
				if (param == null) {
					continue;
				}

				for (final Entry<String, String> entry : param.entrySet()) {
					paramList.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
				}
			}
		}

		// Appended after the caller's pairs, so if a caller also passes access_token, both pairs
		// are sent.
		paramList.add(new BasicNameValuePair(JWS_ACCESS_TOKEN, JalanAuth.getAccessToken(mContext.get())));

		// For logout the token has already been read into the parameters; it is then removed
		// locally before the request, so it is gone even if the request fails.
		if (mAuthHandler instanceof LogoutHandler) {
			JalanAuth.removeAccessToken(mContext.get());
		}

		// Credentials go into the shared client's provider, scoped to this host and port, and they
		// remain there for later tasks; a URI with no explicit port gives -1, which AuthScope
		// treats as any port.
		if (mBasicAuthUsername != null && mBasicAuthUsername.length() > 0) {
			((AbstractHttpClient) httpClient).getCredentialsProvider().setCredentials(
					new AuthScope(mURI.getHost(), mURI.getPort()), 
					new UsernamePasswordCredentials(mBasicAuthUsername, mBasicAuthPassword));
		}
		
		try {
			// POST drops any query from the URI and sends all parameters as a UTF-8 form body. GET
			// encodes them as the query instead, replacing any query in the base URI.
			if (HttpMethod.POST.compareTo(mHttpMethod) == 0) {
				final URI uri = URIUtils.createURI(mURI.getScheme(), mURI.getHost(), mURI.getPort(), mURI.getRawPath(), null,
						mURI.getRawFragment());

				if (Log.isLoggable(TAG, Log.DEBUG)) {
					Log.d(TAG, "Access URI: " + uri.toString());
				}

				mHttpUriRequest = new HttpPost(uri);

				((HttpPost) mHttpUriRequest).setEntity(new UrlEncodedFormEntity(paramList, HTTP.UTF_8));
			} else {
				final URI uri = URIUtils.createURI(mURI.getScheme(), mURI.getHost(), mURI.getPort(), mURI.getRawPath(),
						URLEncodedUtils.format(paramList, HTTP.UTF_8), mURI.getRawFragment());

				if (Log.isLoggable(TAG, Log.DEBUG)) {
					Log.d(TAG, "Access URI: " + uri.toString());
				}

				mHttpUriRequest = new HttpGet(uri);
			}

			try {
				final HttpResponse response = httpClient.execute(mHttpUriRequest);

				// Recorded before any parsing, so callers see the status even when the body is
				// skipped or parsing fails.
				mAuthHandler.httpStatusCode = response.getStatusLine().getStatusCode();
				if (Log.isLoggable(TAG, Log.DEBUG)) {
					Log.d(TAG, "Response status code: " + response.getStatusLine().getStatusCode());
				}

				// A cancelled task or a response without a body returns the handler with only the
				// status set.
				if (isCancelled() || response.getEntity() == null) {
					return mAuthHandler;
				}

				// Buffers the whole body in memory before it is parsed.
				final BufferedHttpEntity httpEntity = new BufferedHttpEntity(response.getEntity());

				try {
					// A 503 body is not parsed, so the handler keeps only the status code.
					if (response.getStatusLine().getStatusCode() != HttpStatus.SC_SERVICE_UNAVAILABLE) {
						final InputStream inputStream = httpEntity.getContent();

						try {
							final SAXParserFactory parserFactory = SAXParserFactory.newInstance();
							final SAXParser parser = parserFactory.newSAXParser();
							// Parsing fills the handler's fields, including mErrorCode, which the
							// next check reads.
							parser.parse(inputStream, mAuthHandler);

							// Either token error removes the stored token, so it is not sent
							// again.
							if ("invalid_token".equals(mAuthHandler.mErrorCode) || "expired_token".equals(mAuthHandler.mErrorCode)) {
								JalanAuth.removeAccessToken(mContext.get());
							}
						} finally {
							inputStream.close();
						}
					}
				} finally {
					// Runs even if parsing throws, releasing the entity so its pooled connection
					// can be reused.
					httpEntity.consumeContent();
				}
			} catch (final Throwable e) {
				// a failure while aborting is logged by the outer handler
				mHttpUriRequest.abort();
				// Rethrown so the outer catch logs it and the handler is still returned.
				throw e;
			}
		} catch (final Throwable e) {
			// Every failure is only logged. The handler comes back with whatever fields were set,
			// and httpStatusCode stays at its prior value, -1 for a new handler, when no response
			// arrived.
			Log.e(TAG, e.toString(), e);
		}

		return mAuthHandler;

	}

	@Override
	protected void onCancelled() {
		// onCancelled runs on the UI thread, so the abort is moved onto a separate background
		// task.
		if (mHttpUriRequest != null) {
			new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(final Void... params) {
					// abort HTTP session
					mHttpUriRequest.abort();
					return null;
				}
			}.execute();
		}

		// Hides the indicator here because a cancelled task does not reach onPostExecute.
		setProgressBarIndeterminateVisibility(false);
	}

	@Override
	protected void onPostExecute(final H result) {
		setProgressBarIndeterminateVisibility(false);

		// onPostExecute is not called after cancel, so a cancelled task never reaches the
		// callback.
		if (mCallback != null) {
			mCallback.onAuthTaskFinished(result);
		}
	}
	
	/**
	 * Uses the custom title indicator when the activity supports it, and the window's standard
	 * indeterminate progress otherwise.
	 */
	private void setProgressBarIndeterminateVisibility(final boolean visibility) {
		if (mProgressBarActivity instanceof CustomTitleProgressBarIndeterminate) {
			((CustomTitleProgressBarIndeterminate) mProgressBarActivity).setTitleProgressBarIndeterminateVisibility(visibility);
		} else {
			mProgressBarActivity.setProgressBarIndeterminateVisibility(visibility);
		}
	}

	/**
	 * Receives the handler itself, so results are read from the fields that parsing set.
	 */
	public interface Callback<H> {
		void onAuthTaskFinished(H result);
	}
}
