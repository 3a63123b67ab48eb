/*
 * Runs one authenticated HTTP call on a background thread and parses the XML reply into the
 * supplied handler, which is also the task's result. The constructor fixes the target URI, the
 * HTTP method and the basic-auth credentials. execute() then passes up to two parameter maps: the
 * first holds form or query fields, and the second holds file paths for a multipart POST. All
 * tasks share one static client with a two-connection pool. The error code left on the handler
 * decides whether the stored access token is dropped. The title progress indicator is switched on
 * in onPreExecute and off in onPostExecute or onCancelled.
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
import ch.boye.httpclientandroidlib.entity.mime.HttpMultipartMode;
import ch.boye.httpclientandroidlib.entity.mime.MultipartEntity;
import ch.boye.httpclientandroidlib.entity.mime.content.FileBody;
import ch.boye.httpclientandroidlib.entity.mime.content.StringBody;
import ch.boye.httpclientandroidlib.impl.client.AbstractHttpClient;
import ch.boye.httpclientandroidlib.message.BasicNameValuePair;
import ch.boye.httpclientandroidlib.params.BasicHttpParams;
import ch.boye.httpclientandroidlib.params.HttpConnectionParams;
import ch.boye.httpclientandroidlib.params.HttpProtocolParams;

import java.io.File;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import jp.co.velravik.rs1.androidlib.ApplicationUtils;
import jp.co.velravik.rs1.androidlib.commons.HttpUtils;
import jp.co.velravik.rs1.androidlib.jws.CustomTitleProgressBarIndeterminate;
import jp.co.velravik.rs1.androidlib.jws.JwsSettings;

/**
 * Parameterized on the handler type so callers get their own AuthHandler subclass back in the
 * callback without a cast.
 */
public final class AuthTaskForMultiPart<H extends AuthHandler> extends AsyncTask<java.util.LinkedHashMap<String,String>, Void, H> {

    /**
     * Called on the UI thread from onPostExecute with the same handler given to the constructor;
     * AsyncTask skips it when the task is cancelled.
     */
    public static interface Callback<H> {
        public void onAuthTaskFinished(H handler);
    }

    public static enum HttpMethod {
        GET, POST
    }

    public static final String JWS_ACCESS_TOKEN = "access_token";

    /**
     * Used in doInBackground as positions of the parameter maps, not as method selectors: 1 is the
     * first non-null map (string fields), 2 the second (file paths).
     */
    public final static int HTTP_METHOD_GET = 1;
    public final static int HTTP_METHOD_POST = 2;
    /**
     * MIME type given to every file part of a multipart body.
     */
    public final static String CONTENTTYPE_BINARY = "application/octet-stream";

    private final String mBasicAuthUsername;
    private final String mBasicAuthPassword;
    private final WeakReference<Context> mContext;
    private final URI mURI;
    private final HttpMethod mHttpMethod;
    private final H mAuthHandler;
    private Callback<H> mCallback;
    /**
     * Kept in a field so onCancelled on the UI thread can abort a request still running on the
     * background thread.
     */
    private HttpUriRequest mHttpUriRequest;

    private static final String TAG = "AuthTask";

    private static final String SECURE_SCHEME_NAME = "https";

    private static final int HTTP_CONNECTION_TIMEOUT = 10 * 1000;
    private static final int XML_READ_TIMEOUT = 30 * 1000;
    private static final int DEFAULT_SCHEME_PORT = 80;
    private static final int SECURE_SCHEME_PORT = 443;

    private static final Charset DEFAULT_CHARSET = Charset.forName("UTF-8");

    /**
     * Shared by every task instance, so the settings below and the credentials set in
     * doInBackground apply to all requests.
     */
    static final HttpClient sHttpClient;
    static {
        final BasicHttpParams params = new BasicHttpParams();

        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(params, "UTF-8");

        // Turns off the check HttpClient otherwise runs before reusing a pooled connection.
        HttpConnectionParams.setStaleCheckingEnabled(params, false);
        // Connect timeout is 10 s (10 * 1000 ms) and socket read timeout 30 s.
        HttpConnectionParams.setConnectionTimeout(params, HTTP_CONNECTION_TIMEOUT);
        HttpConnectionParams.setSoTimeout(params, XML_READ_TIMEOUT);
        HttpConnectionParams.setSocketBufferSize(params, 8192);
        HttpConnectionParams.setTcpNoDelay(params, true);

        HttpClientParams.setRedirecting(params, true);

        // At most two connections in total and per route; with the 30 s manager timeout, a third
        // concurrent request waits up to 30 s for a free connection.
        ConnManagerParams.setMaxConnectionsPerRoute(params, new ConnPerRouteBean(2));
        ConnManagerParams.setMaxTotalConnections(params, 2);
        ConnManagerParams.setTimeout(params, XML_READ_TIMEOUT);

        final SchemeRegistry schemeRegistry = new SchemeRegistry();
        schemeRegistry.register(new Scheme("http", DEFAULT_SCHEME_PORT, PlainSocketFactory.getSocketFactory()));
        schemeRegistry.register(new Scheme(SECURE_SCHEME_NAME, SECURE_SCHEME_PORT, SSLSocketFactory.getSocketFactory()));

        // Built by HttpUtils from these params and the registry for plain http on port 80 and
        // https on port 443.
        sHttpClient = HttpUtils.getHttpClient(null, params, schemeRegistry);
    }

    /**
     * Activity whose title progress indicator is toggled; held strongly, unlike the application
     * context.
     */
    private Activity mProgressBarActivity;

    /**
     * Delegates to the full constructor with no callback, which means GET.
     */
    public AuthTaskForMultiPart(Activity activity, H authHandler) {
        this(activity, authHandler, null, null);
    }

    public AuthTaskForMultiPart(Activity activity, H authHandler, HttpMethod httpMethod) {
        this(activity, authHandler, null, httpMethod);
    }

    public AuthTaskForMultiPart(Activity activity, H authHandler, Callback<H> callback) {
        this(activity, authHandler, callback, null);
    }

    @SuppressWarnings("deprecation")
    public AuthTaskForMultiPart(Activity activity, H authHandler, Callback<H> callback, HttpMethod httpMethod) {
        // An embedded activity shows the indicator in its parent's title, so the parent is used
        // whenever getParent() returns one.
        mProgressBarActivity = activity.getParent();
        if (mProgressBarActivity == null) {
            mProgressBarActivity = activity;
        }
        // Only the application context is kept, and weakly, so mContext.get() can return null by
        // the time doInBackground runs.
        mContext = new WeakReference<Context>(activity.getApplicationContext());
        mAuthHandler = authHandler;
        // Resolved on the calling thread, so an unparsable path throws IllegalStateException from
        // the constructor rather than from the task.
        mURI = createAccessURI(activity, authHandler);
        // Credentials are read once here; later settings changes don't reach this task.
        mBasicAuthUsername = JwsSettings.getUsername(activity);
        mBasicAuthPassword = JwsSettings.getPassword(activity);
        mCallback = callback;
        if (httpMethod != null) {
            mHttpMethod = httpMethod;
        } else {
            mHttpMethod = HttpMethod.GET;
        }
    }

    /**
     * Absolute paths are used as given. A relative path is appended by plain string concatenation
     * to a base: the JwsSettings base URL in a debuggable build, a fixed https base otherwise. No
     * separator is added, so with a base ending in '/', LogoutHandler's 'ji/api/xauth/logout.do'
     * lands directly under it.
     */
    public static URI createAccessURI(Context context, AuthHandler authHandler) {
        try {
            URI uri = new URI(authHandler.path);
            if (!uri.isAbsolute()) {
                if (ApplicationUtils.isDebugable(context.getApplicationContext())) {
                    String jwsEnviFromPreference = JwsSettings.getBaseUrl(context);
                    uri = new URI(jwsEnviFromPreference + authHandler.path);
                } else {
                    uri = new URI("https://www.brisavik.net/" + authHandler.path);
                }
            }
            return uri;
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    /**
     * Returns this so it can be chained before execute(); a callback set after onPostExecute has
     * run is never called.
     */
    public AuthTaskForMultiPart<H> setOnCallback(Callback<H> callback) {
        mCallback = callback;
        return this;
    }

    @Override
    protected void onPreExecute() {
        setProgressBarIndeterminateVisibility(true);
    }

    /**
     * Builds the request from the maps, sends it with the shared client and feeds the body to the
     * handler. The handler is returned whatever happens, because every failure is logged and none
     * is thrown.
     */
    @Override
    protected H doInBackground(LinkedHashMap<String, String>... params) {
        // Get request parameter
        List<NameValuePair> stringParams = new ArrayList<NameValuePair>();
        List<NameValuePair> fileParams = new ArrayList<NameValuePair>();

        // Counts only non-null maps; a third or later map is logged and ignored. E.g.
        // execute(null, {a=1}, {f=/x.jpg}) gives stringParams [a=1], fileParams [f=/x.jpg] and
        // paramsCount 2.
        int paramsCount = 0;
        if (params != null) {
            for (Map<String, String> map : params) {
                if (map != null) {
                    paramsCount++;
                    if (paramsCount == HTTP_METHOD_GET) {
                        Set<Map.Entry<String, String>> set = map.entrySet();
                        for (Map.Entry<String, String> entry : set) {
                            stringParams.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
                        }
                    } else if (paramsCount == HTTP_METHOD_POST) {
                        Set<Map.Entry<String, String>> set = map.entrySet();
                        for (Map.Entry<String, String> entry : set) {
                            fileParams.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
                        }
                    } else {
                        Log.d(TAG, "Request Parameter Error.");
                    }
                }
            }
        }

        // A logout drops the stored token before the request is sent, whatever the server replies.
        if (mAuthHandler instanceof LogoutHandler) {
            JalanAuth.removeAccessToken(mContext.get());
        }

        // Credentials go into the shared client's provider, scoped to this host and port
        // (getPort() is -1 when the URI has none, which AuthScope treats as any port). They stay
        // there for later tasks that use the client; an empty username leaves earlier credentials
        // in place.
        if (mBasicAuthUsername != null && mBasicAuthUsername.length() > 0) {
            ((AbstractHttpClient) sHttpClient).getCredentialsProvider().setCredentials(
                    new AuthScope(mURI.getHost(), mURI.getPort()),
                    new UsernamePasswordCredentials(mBasicAuthUsername, mBasicAuthPassword));
        }

        // Create uri and requester
        try {
            // Both branches rebuild the URI from scheme, host, port, raw path and fragment, so any
            // query already in the handler's path is dropped.
            if (HttpMethod.POST.compareTo(mHttpMethod) == 0) { // HttpMethod.POST
                URI uri = URIUtils.createURI(mURI.getScheme(), mURI.getHost(),
                        mURI.getPort(), mURI.getRawPath(), null, mURI.getRawFragment());
                if (Log.isLoggable(TAG, Log.DEBUG)) {
                    Log.d(TAG, "Access URI: " + uri.toString());
                }

                mHttpUriRequest = new HttpPost(uri);
                // One map gives a url-encoded form body, and two maps a multipart body with string
                // and file parts. Any other count sends the POST with no body and only logs a
                // debug line.
                if (paramsCount == HTTP_METHOD_GET) {
                    HttpPost httpPost = (HttpPost) mHttpUriRequest;
                    httpPost.setEntity(new UrlEncodedFormEntity(stringParams, "UTF-8")); // Set string params
                } else if (paramsCount == HTTP_METHOD_POST) {
                    MultipartEntity multipartEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);

                    if (!stringParams.isEmpty()) { // Set string params
                        for (NameValuePair nameValuePair : stringParams) {
                            if (nameValuePair != null) {
                                String key = nameValuePair.getName();
                                String value = nameValuePair.getValue();
                                multipartEntity.addPart(key, new StringBody(value, DEFAULT_CHARSET));
                            }
                        }
                    }

                    if (!fileParams.isEmpty()) { // Set file params
                        for (NameValuePair filePair : fileParams) {
                            if (filePair != null) {
                                String key = filePair.getName();
                                String value = filePair.getValue();
                                // Each value is taken as a local file path; FileBody opens the
                                // file only when the entity is written, so a missing file fails
                                // inside execute and is caught below.
                                File file = new File(value);
                                multipartEntity.addPart(key, new FileBody(file, CONTENTTYPE_BINARY));
                            }
                        }
                    }

                    HttpPost httpPost = (HttpPost) mHttpUriRequest;
                    httpPost.setEntity(multipartEntity);
                } else {
                    Log.d(TAG, "Request Error For Access URI:" + uri.toString());
                }
            } else { // HttpMethod.GET
                // The query is encoded from the first map as UTF-8, e.g. {q=a b, n=1} gives
                // 'q=a+b&n=1'.
                URI uri = URIUtils.createURI(mURI.getScheme(), mURI.getHost(),
                        mURI.getPort(), mURI.getRawPath(), URLEncodedUtils.format(stringParams,
                                "UTF-8"), mURI.getRawFragment());
                if (Log.isLoggable(TAG, Log.DEBUG)) {
                    Log.d(TAG, "Access URI: " + uri.toString());
                }

                mHttpUriRequest = new HttpGet(uri);
            }

            // execute request
            HttpResponse response = null;
            try {
                // httpStatusCode is set only if execute returns; after an I/O error it keeps the
                // handler's earlier value.
                response = sHttpClient.execute(mHttpUriRequest);
                mAuthHandler.httpStatusCode = response.getStatusLine().getStatusCode();
                if (Log.isLoggable(TAG, Log.DEBUG)) {
                    Log.d(TAG, "Response status code: " + response.getStatusLine().getStatusCode());
                }

                // A cancelled task skips parsing; BufferedHttpEntity buffers a non-repeatable body
                // so the parser reads a copy independent of the connection stream.
                if (!isCancelled() && response.getEntity() != null) {
                    BufferedHttpEntity entity = new BufferedHttpEntity(
                            response.getEntity());
                    try {
                        // A 503 reply is not parsed, so the handler carries only the status code.
                        if (response.getStatusLine().getStatusCode() != HttpStatus.SC_SERVICE_UNAVAILABLE) {
                            InputStream is = entity.getContent();
                            try {
                                SAXParserFactory factory = SAXParserFactory.newInstance();
                                SAXParser parser = factory.newSAXParser();
                                // Parsing fills the handler's fields, including mErrorCode, which
                                // the next check reads.
                                parser.parse(is, mAuthHandler);
                                // Either of these two error codes removes the stored token; any
                                // other code leaves it.
                                if ("invalid_token".equals(mAuthHandler.mErrorCode)
                                        || "expired_token".equals(mAuthHandler.mErrorCode)) {
                                    JalanAuth.removeAccessToken(mContext.get());
                                }
                            } finally {
                                is.close();
                            }
                        }
                    } finally {
                        // Consumed in finally so the connection returns to the two-slot pool even
                        // when parsing throws.
                        entity.consumeContent();
                    }
                }
            } catch (Throwable e) {
                // Any failure after building the request, parse errors included, aborts it to
                // release its connection; the outer catch covers URI building and entity setup.
                Log.e(TAG, e.toString(), e);
                try {
                    mHttpUriRequest.abort();
                } catch (Throwable abortError) {
                    Log.e(TAG, abortError.toString(), abortError);
                }
            }
        } catch (Throwable e) {
            Log.e(TAG, e.toString(), e);
        }
        return mAuthHandler;
    }

    @Override
    protected void onCancelled() {
        // Reads the field once so the null check and abort() act on the same request object, which
        // the background thread may set at any time.
        HttpUriRequest mHttpUriRequest = this.mHttpUriRequest;
        if (mHttpUriRequest != null) {
            mHttpUriRequest.abort();
        }
        setProgressBarIndeterminateVisibility(false);
    }

    @Override
    protected void onPostExecute(H result) {
        setProgressBarIndeterminateVisibility(false);
        if (mCallback != null) {
            mCallback.onAuthTaskFinished(result);
        }
    }

    /**
     * Uses the custom title indicator when the activity implements
     * CustomTitleProgressBarIndeterminate, else the platform Activity method.
     */
    private void setProgressBarIndeterminateVisibility(boolean on) {
        Activity activity = mProgressBarActivity;
        if (activity instanceof CustomTitleProgressBarIndeterminate) {
            CustomTitleProgressBarIndeterminate customActivity = (CustomTitleProgressBarIndeterminate) activity;
            customActivity.setTitleProgressBarIndeterminateVisibility(on);
        } else {
            activity.setProgressBarIndeterminateVisibility(on);
        }
    }
}
