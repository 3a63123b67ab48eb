/*
 * Runs one GET request against an ad web service on a background thread and feeds the XML reply
 * into the handler the task was built with. The constructor turns the handler's path into a URI
 * and reads basic-auth credentials from settings. doInBackground puts the passed maps into the
 * query and sends the request through a client that every task shares. It then stores the status
 * on the handler and SAX-parses the body into it. The same handler is returned, and onPostExecute
 * passes it to the callback on the main thread unless the task was cancelled.
 */
package net.brisavik.android.ad.ws;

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
import ch.boye.httpclientandroidlib.client.methods.HttpGet;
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

import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParserFactory;

import jp.co.velravik.rs1.androidlib.ApplicationUtils;
import jp.co.velravik.rs1.androidlib.commons.HttpUtils;
import jp.co.velravik.rs1.androidlib.jws.JwsSettings;

/**
 * HTTPでWebサービスにアクセスします。<br/>
 * アクセス結果の応答はXMLとして返されます。HTTPのステータスコード、XMLの解析結果は{@link AdWsHandler}経由で受け取ります。
 */
public final class AdWsTask<H extends AdWsHandler> extends AsyncTask<LinkedHashMap<String, String>, Void, H> {
    private static final String TAG = "AdWsTask";

    private static final String SECURE_SCHEME_NAME = "https";

    private static final int DEFAULT_PORT = 80;

    private static final int HTTPS_PORT = 443;

    private static final int HTTP_CONNECTION_TIMEOUT = 10 * 1000;

    private static final int XML_READ_TIMEOUT = 30 * 1000;

    /**
     * Built once in the static initializer and shared by all tasks, along with any credentials
     * that doInBackground registers on it.
     */
    static final HttpClient httpClient;
    static {
        HttpParams httpParams = new BasicHttpParams();
        HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);

        HttpConnectionParams.setConnectionTimeout(httpParams, HTTP_CONNECTION_TIMEOUT);
        HttpConnectionParams.setSoTimeout(httpParams, XML_READ_TIMEOUT);

        HttpConnectionParams.setTcpNoDelay(httpParams, true);
        // The pool allows at most two connections in total and per route, so a third concurrent
        // request waits up to the 30 s manager timeout for a free one; this is why failed requests
        // are aborted below.
        ConnManagerParams.setMaxConnectionsPerRoute(httpParams, new ConnPerRouteBean(2));
        ConnManagerParams.setMaxTotalConnections(httpParams, 2);
        ConnManagerParams.setTimeout(httpParams, XML_READ_TIMEOUT);

        SchemeRegistry schemeRegistry = new SchemeRegistry();
        // Plain HTTP on port 80 and HTTPS on 443 are the only schemes registered, so a URI with
        // any other scheme fails when executed.
        schemeRegistry.register(new Scheme("http", DEFAULT_PORT, PlainSocketFactory.getSocketFactory()));
        schemeRegistry.register(new Scheme(SECURE_SCHEME_NAME, HTTPS_PORT, SSLSocketFactory.getSocketFactory()));

        httpClient = HttpUtils.getHttpClient(null, httpParams, schemeRegistry);
    }

    private final H mAdHandler;

    private final URI mURI;

    private final String mBasicAuthUsername;

    private final String mBasicAuthPassword;

    /**
     * Set in doInBackground once the request URI is built and kept so onCancelled can abort it; it
     * is null until then.
     */
    private HttpGet mMethod;

    private Callback<H> mCallback;

    /**
     * Called on the main thread when a task that was not cancelled finishes, whether or not the
     * request succeeded; httpStatusCode tells which.
     */
    public static interface Callback<H> {

        void onAdWsTaskFinished(H adHandler);
    }

    /**
     * 指定されたAdHandlerを使用し{@link AdWsTask}を作成します
     * @param adHandler AdHandler
     */
    public AdWsTask(Context context, H adHandler) {
        this(context, adHandler, null);
    }

    /**
     * 指定されたAdHandlerを使用し{@link AdWsTask}を作成します
     * @param adHandler AdHandler
     * @param callback コールバック
     */
    public AdWsTask(Context context, H adHandler, Callback<H> callback) {
        this.mAdHandler = adHandler;
        // The URI and credentials are fixed here on the creating thread, so later changes to the
        // settings do not affect this task.
        this.mURI = createAccessURI(context, mAdHandler);
        this.mBasicAuthUsername = JwsSettings.getUsername(context);
        this.mBasicAuthPassword = JwsSettings.getPassword(context);
        this.mCallback = callback;
    }

    /**
     * 指定されたハンドラに対しアクセスするためのAPIのURIを作成します。
     * @param context コンテキスト
     * @param adHandler adHandler
     * @return 作成されたAPIのURI
     */
    public static URI createAccessURI(Context context, AdWsHandler adHandler) {
        try {
            URI uri = new URI(adHandler.path);
            // Absolute paths are used as they are; relative ones get the JWS base URL setting on
            // debuggable builds and the production host otherwise.
            if (!uri.isAbsolute()) {
                if (ApplicationUtils.isDebugable(context.getApplicationContext())) {
                    // The base URL is joined to the path with no separator added, so the setting
                    // needs its own trailing slash for the handlers' relative paths.
                    uri = new URI(JwsSettings.getBaseUrl(context) + adHandler.path);
                } else {
                    uri = new URI("https://www.hotels.example/" + adHandler.path);
                }
            }

            return uri;
        } catch (URISyntaxException e) {
            // A path that is not a valid URI surfaces as an unchecked exception from the
            // constructor rather than from the background work.
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    /**
     * コールバックを設定します。
     * @param callback コールバック
     * @return 自身のインスタンス
     */
    public AdWsTask<H> setOnCallback(Callback<H> callback) {
        // Replaces any callback given to the constructor; it is only used if it is set before the
        // task finishes.
        this.mCallback = callback;
        return this;
    }

    @Override
    protected void onPreExecute() {}

    @Override
    protected H doInBackground(LinkedHashMap<String, String>... params) {
        // Every entry of every non-null map goes into the query in map order; LinkedHashMap keeps
        // insertion order, and a key repeated across maps appears once per map.
        List<NameValuePair> formparams = new ArrayList<NameValuePair>();
        if (params != null) {
            for (Map<String, String> map : params) {
                if (map != null) {
                    for (Map.Entry<String, String> entry : map.entrySet()) {
                        formparams.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
                    }
                }
            }
        }

        // Credentials are registered only for a non-empty user name, and they stay in the shared
        // client's provider for this host and port after the task ends.
        if (mBasicAuthUsername != null && mBasicAuthUsername.length() > 0) {
            ((AbstractHttpClient) httpClient).getCredentialsProvider().setCredentials(new AuthScope(this.mURI.getHost(), this.mURI.getPort()), new UsernamePasswordCredentials(mBasicAuthUsername, mBasicAuthPassword));
        }

        try {
            // Passed parameters replace the path's own query instead of adding to it: for a path
            // a.do?x=1 and the map {y=2} the request is a.do?y=2, while with no parameters x=1 is
            // kept; values are URL-encoded as UTF-8.
            URI requestURI = URIUtils.createURI(mURI.getScheme(), mURI.getHost(), mURI.getPort(), mURI.getRawPath(), formparams.isEmpty() ? mURI.getRawQuery() : URLEncodedUtils.format(formparams, "UTF-8"), mURI.getRawFragment());

            if (Log.isLoggable(TAG, Log.DEBUG)) {
                Log.d(TAG, "Access URI: " + requestURI.toString());
            }

            mMethod = new HttpGet(requestURI);

            try {
                HttpResponse response = httpClient.execute(mMethod);
                // The status is recorded before parsing, so a failed parse keeps any status but 200
                // (see below); it stays -1 if the request itself fails.
                mAdHandler.httpStatusCode = response.getStatusLine().getStatusCode();
                if (Log.isLoggable(TAG, Log.DEBUG)) {
                    Log.d(TAG, "Response status code: " + response.getStatusLine().getStatusCode());
                }

                // A task cancelled while the request was running skips parsing but keeps the
                // recorded status code.
                if (!isCancelled()) {
                    if (response.getEntity() != null) {
                        // The whole body is read into memory first, so the parser works from the
                        // buffer rather than from the socket.
                        BufferedHttpEntity bufferedResponse = new BufferedHttpEntity(response.getEntity());
                        InputStream stream = bufferedResponse.getContent();
                        try {
                            try {
                                SAXParserFactory factory = SAXParserFactory.newInstance();
                                try {
                                    // External entities are switched off where the parser allows
                                    // it, so the reply cannot make the parser load other
                                    // resources.
                                    factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                                    factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                                } catch (Exception ignored) {
                                    // the parser does not support these features; keep its defaults
                                }
                                // The handler receives the SAX events directly, so its fields hold
                                // the parsed result once this returns.
                                factory.newSAXParser().parse(stream, mAdHandler);
                            } finally {
                                stream.close();
                            }
                        } finally {
                            bufferedResponse.consumeContent();
                        }
                    }
                }
            } catch (Throwable e) {
                // Any failure is logged and aborts the request; a 200 is not kept, so the caller
                // does not take the handler's partial result for a success.
                Log.e(TAG, e.toString(), e);
                if (mAdHandler.httpStatusCode == HttpStatus.SC_OK) {
                    mAdHandler.httpStatusCode = -1;
                }
                // Aborting drops the connection instead of returning a half-read one to the shared
                // pool.
                mMethod.abort();
            }

        } catch (Throwable e) {
            // Failures before the request is sent, such as building the request URI, are only
            // logged; the handler is still returned with its status unchanged (initially -1).
            Log.e(TAG, e.toString(), e);
        }

        // This is the handler passed to the constructor, so its fields carry the result to
        // onPostExecute.
        return mAdHandler;
    }

    @Override
    protected void onCancelled() {
        if (mMethod != null) {
            // Runs on the main thread after a cancelled task's background work has returned, and
            // aborts the request if one was created.
            mMethod.abort();
        }
    }

    @Override
    protected void onPostExecute(H result) {
        if (mCallback != null && result != null) {
            // A cancelled task never reaches the callback, even if its request completed.
            if (!isCancelled()) {
                mCallback.onAdWsTaskFinished(result);
            }
        }
    }
}
