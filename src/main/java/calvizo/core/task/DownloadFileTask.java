/*
 * Downloads a single URI into a local file chosen by a file cache, and returns an existing file
 * instead of fetching again. getData runs on the background thread: it streams the response
 * through a buffered stream into the file and stores the file in the cache with maxAge. Along the
 * way the request listener records the HTTP call so that abort can cancel it. A failure is
 * recorded in mException, and the result becomes null. onPostExecute then routes a null result to
 * the error listener, and a file to the cache listener or the load listener.
 */
package calvizo.core.task;

import android.os.Looper;
import android.util.Log;

import com.squareup.okhttp.Call;
import com.squareup.okhttp.Request;

import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.ExecutorService;

import calvizo.core.cache.FileCache;
import calvizo.core.util.ConfigUtil;
import calvizo.core.util.HttpClientUtil;

/**
 * {@link #doInBackground(String...)}でファイルをダウンロードする。
 * ダウンロードしたファイルは指定したローカルに格納される。
 * <p>
 * {@link #doInBackground(String...)}はURIを1つ受け付ける。 ダウンロードしたファイルを
 * {@link OnLoadListener#onLoad(Object)}で取得する。
 *
 */
@Deprecated
public class DownloadFileTask extends DownloadTask<Integer, File> {

    /**
     * Volatile because the download thread sets it while abort may read it from the main thread.
     */
    private volatile Call mCall;
    /**
     * Passed to each request so that the call it creates is written into mCall.
     */
    protected final OnGetRequestListenerImpl mOnGetRequestListenerImpl;

    /**
     * リスナを指定して、ダウンロードして、ローカルに保管するクラスを新しくインスタンス化します。
     *
     * @param cache キャッシュから取得します。
     * @param listener データの取得時に実行するリスナ。
     */
    public DownloadFileTask(FileCache<File> cache, OnLoadListener<File> listener) {
        this(cache, listener, null, null);
    }

    /**
     * リスナ１つを指定して、ダウンロードして、ローカルに保管するクラスを新しくインスタンス化します。
     *
     * @param cache キャッシュから取得します。
     * @param listener データの取得時に実行するリスナ。
     * @param errorListener エラー時に実行するリスナ。
     */
    public DownloadFileTask(FileCache<File> cache, OnLoadListener<File> listener
        , OnLoadErrorListener errorListener) {
        this(cache, listener, errorListener, null);
    }


    /**
     * リスナ１つを指定して、ダウンロードして、ローカルに保管するクラスを新しくインスタンス化します。
     *
     * @param cache キャッシュから取得します。
     * @param listener データの取得時に実行するリスナ。
     * @param errorListener エラー時に実行するリスナ。
     * @param cacheLoadListener キャッシュからのデータ取得時に実行するリスナ。
     */
    public DownloadFileTask(FileCache<File> cache, OnLoadListener<File> listener
        , OnLoadErrorListener errorListener, OnLoadCacheListener<File> cacheLoadListener) {
        super(cache);
        setOnLoadListener(listener);
        setOnLoadErrorListener(errorListener);
        setOnLoadCacheListener(cacheLoadListener);
        mOnGetRequestListenerImpl = new OnGetRequestListenerImpl();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected File getData(String uri) {
        // The constructors accept only a FileCache, so this cast holds for the cache they set.
        File localFile = ((FileCache<File>) cache).getCacheFile(uri);
        // Any existing file counts as a hit here; its age is not checked on this path.
        if (localFile.exists()) {
            mFromCache = true;
            return localFile;
        }

        FileOutputStream fos = null;
        BufferedOutputStream bos = null;
        try {
            fos = new FileOutputStream(localFile);
            // The 4096-byte buffer groups small writes before they reach the file.
            bos = new BufferedOutputStream(fos, 4096);
            // execute writes the response body into bos. The listener's onCreateCall also stores
            // the call, which lets abort reach it from another thread.
            mCall = HttpClientUtil.uri(uri)
                .onHttpClientListener(mOnGetRequestListenerImpl)
                .withOutputStream(bos)
                .execute();
            // Flushing pushes the last buffered bytes into the file before the streams are closed.
            bos.flush();
            if (ConfigUtil.isDebug()) {
                Log.d("r2core", "a movie file is downloaded. " + uri + " to " + localFile.getAbsolutePath());
            }
        } catch (final Exception exp) {
            mException = exp;
            if (ConfigUtil.isDebug()) {
                Log.e("r2core"
                    , "Failed to download the file. " + uri + " to " + localFile.getAbsolutePath(), exp);
            }
            // Removing the partial file keeps a later run from treating it as a cached copy.
            localFile.delete();
            // A null result makes onPostExecute pass mException to the error listener.
            return null;
        } finally {
            closeQuietly(bos);
            closeQuietly(fos);

            // A cancelled call leaves an incomplete file. It is deleted whether the transfer
            // returned normally or threw.
            if (mCall != null) {
                if (mCall.isCanceled()) {
                    if (localFile.exists()) {
                        localFile.delete();
                    }
                }
            }
        }

        // The method returns what the cache gives back for the URI after storing, not localFile
        // itself.
        cache.set(uri, localFile, maxAge);
        return cache.get(uri);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected File getContent(byte[] content) {
        // The download path writes straight to a file, so no content is built from bytes here.
        return null;
    }


    /**
     * ダウンロードが完了した時に実行。
     *
     * @param localFile ダウンロードしたファイル。
     */
    @Override
    protected void onPostExecute(File localFile) {
        // A null file means the download failed; mUri was set by doInBackground.
        if (localFile == null) {
            if (mOnLoadErrorListener != null) {
                mOnLoadErrorListener.onLoadError(mUri, mException);
            }
        } else {
            // A cache hit goes to the cache listener, or to the load listener when no cache
            // listener is set.
            if (mFromCache) {
                if (mOnLoadCacheListener != null) {
                    mOnLoadCacheListener.onCacheLoad(localFile);
                } else if (mOnLoadListener != null) {
                    mOnLoadListener.onLoad(localFile);
                }
            } else if (mOnLoadListener != null) {
                mOnLoadListener.onLoad(localFile);
            }
        }
    }

    /**
     * 複製を作成します。
     *
     * @return 複製されたタスク
     */
    @Override
    public Object clone() {
        // The cache, the load, error and cache listeners and maxAge are carried over.
        return new DownloadFileTask((FileCache<File>) cache, mOnLoadListener, mOnLoadErrorListener
            , mOnLoadCacheListener).withMaxAge(maxAge);
    }

    /**
     * キャッシュの有効期限を設定します。
     * @param maxAge キャッシュの有効期限を指定します。
     * @return フルーエントAPI用のthis
     */
    @Override
    public DownloadFileTask withMaxAge(long maxAge) {
        this.maxAge = maxAge;
        return this;
    }

    /**
     * 処理を中断してAsyncTaskをキャンセルします。
     *
     * @param mayInterruptIfRunning
     * @see android.os.AsyncTask#cancel(boolean)
     */
    public boolean abortAndCancel(boolean mayInterruptIfRunning) {
        // Cancelling the AsyncTask alone does not stop a transfer in progress, so abort also
        // cancels the HTTP call; the result of cancel is returned.
        boolean ret = cancel(mayInterruptIfRunning);
        abort();
        return ret;
    }

    /**
     * 処理を中断します。
     */
    protected void abort() {
        if (mCall != null) {
            if (!mCall.isCanceled()) {
                // Off the main thread, the call is cancelled directly.
                if (Looper.myLooper() != Looper.getMainLooper()) {
                    mCall.cancel();
                    if (ConfigUtil.isDebug()) {
                        Log.d("r2core", "call is cancel. ");
                    }
                } else {
                    // メインスレッドでは通信処理を行えないため、別スレッドでキャンセルする
                    ExecutorService threadPool = HttpClientUtil.getHttpClient().getDispatcher().getExecutorService();
                    // The runnable reads mCall when it runs, so it cancels whatever call is
                    // current at that moment.
                    threadPool.execute(new Runnable() {
                        @Override
                        public void run() {
                            mCall.cancel();
                            if (ConfigUtil.isDebug()) {
                                Log.d("r2core", "call is cancel. ");
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Keeps the most recently created request, and its call as soon as it is created so abort can
     * cancel a download that is still running.
     */
    protected class OnGetRequestListenerImpl extends HttpClientUtil.OnGetRequestListener {
        private Request mRequest;

        @Override
        public Request onCreateRequest(String url) {
            // Building the request is left to the parent listener; the result is only kept here.
            mRequest = super.onCreateRequest(url);

            return mRequest;
        }

        @Override
        public void onCreateCall(Call call) {
            // Writes the outer task's field, which makes the running call visible to abort.
            mCall = call;
        }
    }

    /**
     * Close errors are ignored so that a failure on bos does not stop fos from being closed.
     * Closing bos already closes fos, and closing a FileOutputStream a second time does nothing.
     */
    private static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (final IOException ioe) {
            // ignore
        }
    }
}
