package calvizo.core.task;

import android.annotation.TargetApi;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import java.io.InterruptedIOException;

import calvizo.core.cache.Cache;
import calvizo.core.cache.MemoryCache;
import calvizo.core.exception.R2SystemException;
import calvizo.core.util.ConfigUtil;
import calvizo.core.util.HttpClientUtil;

/**
 * 非同期処理でファイルを取得する
 * <p/>
 * 現時点では、ファイルを取得する1URIのみを非同期で実行する。
 */
@Deprecated
@TargetApi(Build.VERSION_CODES.DONUT)
public abstract class DownloadTask<Progress, Result> extends AsyncTask<String, Progress, Result> implements Cloneable {
    /**
     * 1000 × 60 × 60 × 6 = 21,600,000, which is six hours if maxAge is in milliseconds.
     */
    private final static int DEFAULT_CACHE_MAX_AGE = 1000 * 60 * 60 * 6;

    /**
     * コンテンツのロード時のリスナ。
     *
     * @param <T> the content type
     */
    public interface OnLoadListener<T> {
        /**
         * ロード完了時に実行されるメソッド。
         *
         * @param content ファイルまたはヒットしたキャッシュの内容。
         */
        void onLoad(T content);
    }

    /**
     * ファイルのロードが失敗したときのリスナ。
     */
    public interface OnLoadErrorListener {
        /**
         * 処理時にエラーが発生したときに実行されるメソッド。
         *
         * @param uri http(s)から始まるURI。
         * @param e   発生例外。もしくは空。
         */
        void onLoadError(String uri, Exception e);
    }

    /**
     * コンテンツのキャッシュが存在した場合のロード時のリスナ。
     *
     * @param <T> the content type
     */
    public interface OnLoadCacheListener<T> {
        /**
         * ロード完了時に実行されるメソッド。
         *
         * @param content ファイルまたはヒットしたキャッシュの内容。
         */
        void onCacheLoad(T content);
    }

    protected long maxAge = DEFAULT_CACHE_MAX_AGE;
    protected Cache<Result> cache;
    /**
     * Set to true only on a cache hit and never reset.
     */
    protected boolean mFromCache = false;
    protected OnLoadListener<Result> mOnLoadListener;
    protected OnLoadErrorListener mOnLoadErrorListener;
    protected OnLoadCacheListener<Result> mOnLoadCacheListener;
    protected String mUri;
    protected Exception mException;

    /**
     * キャッシュを使う、サムネイルやドキュメント等の非同期取得をサポートするクラスを新しくインスタンス化します。
     * キャッシュにnullを指定した場合はメモリに保持するキャッシュを使います。
     */
    public DownloadTask(Cache<Result> cache) {
        // A null argument falls back to a memory cache, so cache is never null after construction.
        if (cache == null) {
            this.cache = new MemoryCache<Result>();
        } else {
            this.cache = cache;
        }
    }

    /**
     * {@link OnLoadListener}を登録します。
     *
     * @param listener the on load listener
     */
    public void setOnLoadListener(OnLoadListener<Result> listener) {
        mOnLoadListener = listener;
    }

    /**
     * {@link OnLoadErrorListener}を登録します。
     *
     * @param listener the on load error listener
     */
    public void setOnLoadErrorListener(OnLoadErrorListener listener) {
        mOnLoadErrorListener = listener;
    }

    /**
     * {@link OnLoadCacheListener}を登録します。
     *
     * @param listener the on load cache listener
     */
    public void setOnLoadCacheListener(OnLoadCacheListener<Result> listener) {
        mOnLoadCacheListener = listener;
    }

    /**
     * フルーエントAPIのスタイル用
     *
     * @param listener the on load listener
     * @return the downloadTask
     */
    public DownloadTask<Progress, Result> withOnLoadListener(OnLoadListener<Result> listener) {
        setOnLoadListener(listener);
        return this;
    }

    /**
     * フルーエントAPIのスタイル用
     *
     * @param listener the on load error listener
     * @return the downloadTask
     */
    public DownloadTask<Progress, Result> withOnLoadErrorListener(OnLoadErrorListener listener) {
        setOnLoadErrorListener(listener);
        return this;
    }

    /**
     * フルーエントAPIのスタイル用
     *
     * @param listener the on load cache listener
     * @return the downloadTask
     */
    public DownloadTask<Progress, Result> withOnLoadCacheListener(OnLoadCacheListener<Result> listener) {
        setOnLoadCacheListener(listener);
        return this;
    }

    /**
     * キャッシュの有効期限を設定します。
     *
     * @param maxAge キャッシュの有効期限を指定します。
     * @return the downloadTask
     */
    public DownloadTask<Progress, Result> withMaxAge(long maxAge) {
        this.maxAge = maxAge;
        return this;
    }

    @Override
    protected Result doInBackground(String... strings) {
        // Only the first URI is used and extra ones are ignored. An empty array throws
        // ArrayIndexOutOfBoundsException.
        mUri = strings[0];
        return getData(mUri);
    }

    protected abstract Result getContent(byte[] response);

    protected Result getData(String uri) {
        Result obj = cache.get(uri);
        if (obj == null) {
            try {
                obj = getContent(HttpClientUtil.getContentAsBytes(uri));
                // Null content is not cached, so the next call fetches again.
                if (obj != null) {
                    cache.set(uri, obj, maxAge);
                }
            } catch (R2SystemException e) {
                mException = e;

                if (ConfigUtil.isDebug()) {
                    // Interrupted causes come from cancellation, so they are not logged as
                    // warnings.
                    if (!(e.getCause() instanceof InterruptedException) && (!(e.getCause() instanceof InterruptedIOException))) {
                        Log.w("r2core", e);
                    }
                }
                // Null tells onPostExecute that loading failed. The cause is kept in mException.
                return null;
            }
        } else {
            // A hit skips the network entirely and marks the result as coming from the cache.
            mFromCache = true;
        }
        return obj;
    }

    /**
     * 複製はサポートしていません。
     *
     * @throws AssertionError 常にスローされます。
     */
    @Override
    public Object clone() {
        // Always throws, so subclasses that support cloning must override this.
        throw new AssertionError("Not supported.");
    }
}
