/*
 * Runs one GET request against the JWS Web API on a background thread and feeds the XML response
 * into a caller-supplied SAX handler, which is also the task's result. The constructor resolves
 * the handler's path to an absolute URI against the configured base URL, reads credentials and the
 * API key, and gets a client built from the shared static parameters and scheme registry.
 * doInBackground builds the query from the passed maps, sends the request, records the status code
 * on the handler and parses the body. onPreExecute and onPostExecute show and hide the activity's
 * indeterminate progress indicator. When it finishes, the result goes first to the context if it
 * implements JwsTaskListener and then to the optional Callback, and cancelling aborts the request
 * in flight.
 */
package jp.co.velravik.rs1.androidlib.jws;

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
import ch.boye.httpclientandroidlib.client.methods.HttpGet;
import ch.boye.httpclientandroidlib.client.methods.HttpRequestBase;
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
import ch.boye.httpclientandroidlib.params.HttpProtocolParams;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import jp.co.velravik.rs1.androidlib.commons.HttpUtils;

/**
 * JWS Web API にアクセスし、受信したXMLを解析し handler に反映する。<br>
 * <p>
 * BaseUrlは、 {@link JwsSettings#getBaseUrl(Context)}による。
 * </p>
 * <p>
 * {@link JwsTaskListener}を実装しているActivityから{@link JwsTask}をインスタンス化した場合、 処理の完了時に
 * {@link JwsTaskListener#onJwsTaskFinished(JwsHandler)} が呼び出される。
 * </p>
 *
 * @param <H>
 *            JwsHandlerを継承したクラス
 */
public class JwsTask<H extends JwsHandler> extends AsyncTask<LinkedHashMap<String, String>, Void, H> {

    /** This class logs tag. */
    private static final String TAG = "JwsTask";

    /** マックスコネクション数. */
    private static final int MAX_CONNECTIONS = 2;

    /** コネクションタイムアウト. */
    private static final int HTTP_CONNECTION_TIMEOUT = 10000; // 10秒

    /** Read Timeout. */
    private static final int XML_READ_TIMEOUT = 30000; // 30秒

    /** ポート(80番). */
    private static final int DEFAULT_PORT = 80;

    /** スキームネーム (httpsプロトコル). */
    private static final String SECURE_SCHEME_NAME = "https";

    /** ポート(443番). */
    private static final int SECURE_SCHEME_PORT = 443;

    /** HttpParams. */
    private static final BasicHttpParams mParams;

    /** スキーム　クライアント　SocketFactory. */
    private static final SchemeRegistry mSchreg;

    /** This class's context. */
    private final Context mContext;

    /** ActionBar を持つ親Activity(ProgressBarを使うActivity). */
    private Activity mProgressBarActivity;

    /** This class's JwsHandler. */
    private final H mJwsHandler;

    /** http client. */
    HttpClient httpClient;

    /** BASIC認証用ユーザー. */
    private final String mBasicAuthUsername;

    /** BASIC認証用パスワード. */
    private final String mBasicAuthPassword;

    /** APIキー. */
    private final String mJwsKey;

    /** HTTP Method. */
    private HttpGet mHttpMethod;

    /** URI. */
    private URI mURI;

    /** イベントのトラッキング。 */
    private final GoogleAnalyticsTracker mTracker;

    /** Jwsタスク完了時に呼ばれるコールバックです。 */
    private Callback<H> mCallback;

    /** static initializer. */
    static {
        // Built once and shared by every task instance: at most two pooled connections per route
        // and in total, 10 s to connect, 30 s of socket inactivity on reads, 30 s to wait for a
        // free pooled connection, and redirects followed.
        mParams = new BasicHttpParams();
        HttpProtocolParams.setVersion(mParams, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(mParams, "UTF-8");
        // With stale checking off, a pooled connection that the server has closed is only noticed
        // when a request sent on it fails.
        HttpConnectionParams.setStaleCheckingEnabled(mParams, false);
        HttpConnectionParams.setConnectionTimeout(mParams, HTTP_CONNECTION_TIMEOUT);
        HttpConnectionParams.setSoTimeout(mParams, XML_READ_TIMEOUT);
        HttpConnectionParams.setSocketBufferSize(mParams, 8192);
        HttpConnectionParams.setTcpNoDelay(mParams, true);
        HttpClientParams.setRedirecting(mParams, true);
        ConnManagerParams.setMaxConnectionsPerRoute(mParams, new ConnPerRouteBean(MAX_CONNECTIONS));
        ConnManagerParams.setMaxTotalConnections(mParams, MAX_CONNECTIONS);
        ConnManagerParams.setTimeout(mParams, XML_READ_TIMEOUT);

        // Registers plain http on port 80 and https on port 443 with the library's default SSL
        // socket factory; no other scheme has a socket factory here.
        mSchreg = new SchemeRegistry();
        mSchreg.register(new Scheme("http", DEFAULT_PORT, PlainSocketFactory.getSocketFactory()));
        mSchreg.register(new Scheme(SECURE_SCHEME_NAME, SECURE_SCHEME_PORT, SSLSocketFactory.getSocketFactory()));
    }

    /**
     * Constructor.
     *
     * @param context
     *            コンテキスト
     * @param handler
     *            JwsHandlerを継承したインスタンス
     * @param apiKey
     *            Jws APIキー
     * @param tracker
     *            gaT
     */
    public JwsTask(final Context context, final H handler, final String apiKey, final GoogleAnalyticsTracker tracker) {
        // Delegates with no completion callback; one can still be set through setOnCallback before
        // execution.
        this(context, handler, apiKey, tracker, null);
    }

    /**
     * Constructor.
     *
     * @param context
     *            このインスタンスのコンテキスト
     * @param handler
     *            JwsHandlerを継承したインスタンス
     * @param apiKey
     *            Jws APIキー
     * @param tracker
     *            gaT
     * @param callback
     *            コールバック
     */
    public JwsTask(final Context context, final H handler,//
            final String apiKey, final GoogleAnalyticsTracker tracker, final Callback<H> callback) {

        this.mContext = context;
        this.mProgressBarActivity = null;
        // For an embedded child activity, getParent returns the hosting activity whose title bar
        // holds the indicator; a top-level activity has no parent and is used itself. A context
        // that is not an activity leaves this null, and no indicator is shown.
        if (this.mContext instanceof Activity) {
            final Activity act = (Activity) context;
            this.mProgressBarActivity = act.getParent();
            if (this.mProgressBarActivity == null) {
                this.mProgressBarActivity = act;
            }
        }

        // The URI below is built from this handler's path, so the handler has to be stored first.
        this.mJwsHandler = handler; // 先にメンバ変数をセットしておく必要あり !!

        try {
            this.mURI = new URI(this.mJwsHandler.path);
            // A relative path such as "search/items" is appended as plain text to the configured
            // base URL, and only then is adding set. The API key is therefore added to the query
            // only for requests against the JWS base URL, never to absolute URLs supplied by the
            // handler.
            if (!this.mURI.isAbsolute()) {
                this.mURI = new URI(JwsSettings.getBaseUrl(context) //
                        + this.mJwsHandler.path);
                this.adding = true;
            }
        } catch (URISyntaxException e) {
            // A malformed path is only logged, and construction goes on.
            Log.e(TAG, e.toString(), e);
        }

        this.mBasicAuthUsername = JwsSettings.getUsername(context);
        this.mBasicAuthPassword = JwsSettings.getPassword(context);
        this.mJwsKey = JwsSettings.getApiKey(context, apiKey);

        this.mTracker = tracker;

        this.mCallback = callback;

        // フィールド初期化の後で。
        this.httpClient = HttpUtils//
                .getHttpClient(context, mParams, mSchreg);
    }

    /**
     * OnCallback.
     *
     * @param callback
     *            callback
     * @return JwsTask
     */
    public JwsTask<H> setOnCallback(final Callback<H> callback) {
        // Replaces any callback given to the constructor and returns this task, so the call can be
        // chained before execute.
        this.mCallback = callback;
        return this;
    }

    @Override
    protected void onPreExecute() {

        // Runs on the UI thread before doInBackground; the indicator stays visible until
        // onPostExecute or onCancelled hides it.
        this.setTitleProgressBarIndeterminateVisibility(true);
    }

    @Override
    protected void onCancelled() {

        // onCancelled runs on the UI thread, so aborting the open request is handed to a new
        // thread. The abort makes a blocked execute in doInBackground throw, and the catch there
        // handles it.
        this.abortInBackground();

        this.setTitleProgressBarIndeterminateVisibility(false);
    }

    /**
     * Start OnCancelRunnable. <br>
     * <br>
     * HTTP REQUEST をキャンセルします。
     */
    private void abortInBackground() {
        final Thread cancelThread = new Thread(new Runnable() {
            public void run() {
                abortHttpMethod();
            }
        });
        cancelThread.start();
    }

    /** HttpMethodの abort. */
    private void abortHttpMethod() {
        // The field is null until doInBackground has created the request, and then there is
        // nothing to abort.
        if (this.mHttpMethod != null) {
            this.mHttpMethod.abort();
        }
    }

    /**
     * Task実行中はForegroundActivityをインジケータで表示します。 (Background processing)
     *
     * @param visible
     *            表示、非表示
     */
    private void setTitleProgressBarIndeterminateVisibility(final boolean visible) {
        // Skipped when there is no activity or it is finishing. Activities implementing
        // CustomTitleProgressBarIndeterminate draw their own indicator; others use the platform's
        // window progress feature.
        if ((this.mProgressBarActivity != null) && (!this.mProgressBarActivity.isFinishing())) {
            if (this.mProgressBarActivity instanceof CustomTitleProgressBarIndeterminate) {
                ((CustomTitleProgressBarIndeterminate) this.mProgressBarActivity)//
                        .setTitleProgressBarIndeterminateVisibility(visible);
            } else {
                this.mProgressBarActivity.setProgressBarIndeterminateVisibility(visible);
            }
        }
    }

    @Override
    protected void onPostExecute(final H result) {
        // 親Activityが終了しているなら処理をスキップ
        if ((this.mContext instanceof Activity) //
                && ((Activity) this.mContext).isFinishing()) {
            // Returning here also leaves the indicator as it is, and neither the listener nor the
            // callback gets the result.
            return;
        }

        this.setTitleProgressBarIndeterminateVisibility(false);

        // 元にいる親がJwsTaskListenerを継承したActivityなら呼んでおく。
        if (this.mContext instanceof JwsTaskListener<?>) {
            ((JwsTaskListener<H>) this.mContext).onJwsTaskFinished(result);
        }

        // 完了コールバックを呼び出す。
        if (null != this.mCallback) {
            // Both notifications can fire for one task: the listener context first, then this
            // callback, each with the same handler instance.
            this.mCallback.onJwsTaskFinished(result);
        }
    }

    /** 相対パスの場合にAPIキーを付加するかどうか. */
    private boolean adding;

    @Override
    protected H doInBackground(final LinkedHashMap<String, String>... params) {

        // Maps are merged in argument order and each LinkedHashMap keeps its insertion order, so
        // the maps {q=abc, page=2} give the query q=abc&page=2. A key repeated in two maps appears
        // twice, and null maps are skipped.
        final List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        if (null != params) {
            for (final Map<String, String> paramMap : params) {
                if (paramMap != null) {
                    for (final Map.Entry<String, String> e : paramMap.entrySet()) {
                        nameValuePairs.add(new BasicNameValuePair(e.getKey(), e.getValue()));
                    }
                }
            }
        }

        // Appended last, so the example above becomes q=abc&page=2&key=<api key>.
        if (this.adding) {
            nameValuePairs.add(new BasicNameValuePair("key", this.mJwsKey));
        }

        // Basic認証情報を設定
        if ((this.mBasicAuthUsername != null) && (this.mBasicAuthUsername.length() > 0)) {
            ((AbstractHttpClient) this.httpClient).getCredentialsProvider().setCredentials(
                    new AuthScope(this.mURI.getHost(), this.mURI.getPort()),
                    new UsernamePasswordCredentials(this.mBasicAuthUsername, this.mBasicAuthPassword));
        }

        // The credentials set above apply only to the host and port of mURI. A URI without an
        // explicit port gives -1, which AuthScope treats as any port.
        try {
            // Keeps the scheme, host, port, raw path and fragment of mURI but replaces any query
            // it had with the encoded pairs.
            final URI requestUri = URIUtils.createURI(//
                    this.mURI.getScheme(), this.mURI.getHost(), //
                    this.mURI.getPort(), this.mURI.getRawPath(), //
                    URLEncodedUtils.format(nameValuePairs, "UTF-8"), //
                    this.mURI.getRawFragment());
            if (Log.isLoggable(TAG, Log.DEBUG)) {
                // クエリにはAPIキーが含まれるためログには出さない
                Log.d(TAG, "Access URI: " + requestUri.getScheme() + "://" + requestUri.getHost()
                        + requestUri.getPath());
            }

            // Kept in the field before execution so that onCancelled can abort it from another
            // thread and getHttpMethod can return it.
            this.mHttpMethod = new HttpGet(requestUri);
            try {
                final HttpResponse response = this.httpClient.execute(this.mHttpMethod);

                // HTTPステータスコードを保存。
                this.mJwsHandler.httpStatusCode = response.getStatusLine().getStatusCode();
                if (Log.isLoggable(TAG, Log.DEBUG)) {
                    Log.d(TAG, "Response status code: " + response.getStatusLine().getStatusCode());
                }
                // The status is recorded before the cancel check, so a cancelled task still
                // reports it. BufferedHttpEntity reads a non-repeatable body fully into memory,
                // and consumeContent then releases the connection to the two-slot pool even if
                // parsing fails.
                if (!this.isCancelled() && (response.getEntity() != null)) {
                    // HttpConnectionを自分で管理するためにEntityをラップ
                    final BufferedHttpEntity entityWrapper = new BufferedHttpEntity(response.getEntity());
                    try {
                        final InputStream is = entityWrapper.getContent();
                        try {
                            final SAXParser sp = SAXParserFactory.newInstance().newSAXParser();
                            // The parser fills the handler through its SAX callbacks; that same
                            // handler object is what the task returns.
                            sp.parse(is, this.mJwsHandler);
                        } finally {
                            is.close();
                        }
                    } finally {
                        entityWrapper.consumeContent();
                    }
                }
            } catch (Throwable t) {
                // Any failure from execute, buffering or parsing lands here. A 200 whose body
                // could not be handled becomes -1, while a non-200 status such as 503 is kept, so
                // callers can tell a server error from an unreadable success.
                Log.e(TAG, t.toString(), t);
                // 解析に失敗した応答は成功として返さない (503 などのステータスは残す)
                if (this.mJwsHandler.httpStatusCode == HttpStatus.SC_OK) {
                    this.mJwsHandler.httpStatusCode = -1;
                }
                // 通信・解析に失敗した場合はリクエストを中断する
                this.mHttpMethod.abort();
            }
        } catch (Throwable tx) {
            // Reached when the request URI cannot be built; the handler is returned with whatever
            // status it already had.
            Log.e(TAG, tx.toString(), tx);
        }

        // イベントを記録
        if (this.mTracker != null) {
            // Sends the queued tracking events after every request, whether or not it succeeded.
            this.mTracker.dispatch();
        }

        // Always the handler given to the constructor, even after a failure; callers check
        // httpStatusCode to tell the outcomes apart.
        return this.mJwsHandler;
    }

    /**
     * HTTP REQUEST Method.
     *
     * @return mHttpMethod
     */
    public HttpRequestBase getHttpMethod() {
        // Null until doInBackground has created the request.
        return this.mHttpMethod;
    }

    /**
     * JwsTaskの結果を受け取るコールバックです。
     *
     * @param <H>
     *            JwsHandlerを継承したクラスのtype
     */
    public interface Callback<H> {

        /**
         * このタスクの処理が終了して呼び出されます。
         *
         * @param handler
         *            {@link JwsHandler}を継承したインスタンス
         */
        void onJwsTaskFinished(final H handler);
    }
}
