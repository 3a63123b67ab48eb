/*
 * Runs HTTP requests one at a time on a single background thread and blocks the caller until the
 * result string is ready. A request with no body is sent as GET with headers; one with a body is
 * sent as POST. A single instance is created under a lock, and each getInstance call replaces its
 * context with the one passed in. Each request uses a fresh HttpRequestExecutor and copies its
 * server time afterwards. When offline, it returns a JSON status object instead; failures are
 * reported through EventDispatcher and yield "".
 */
package jp.evvetro.android.obfuscated.network;

import android.content.Context;
import android.util.Pair;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import jp.evvetro.android.obfuscated.error.ExceptionMapper;
import jp.evvetro.android.obfuscated.events.EventDispatcher;
import jp.evvetro.android.obfuscated.util.Logger;
import jp.evvetro.android.obfuscated.util.NetworkUtils;

import org.json.JSONObject;

/**
 * リクエストを担当するクラスです。応答は文字列として呼び出し元に返却されます。
 * このクラスは内部でシングルトンインスタンスを所有します。そのためこのクラスは明示的にインスタンス化することはできません。
 */
public final class NetworkManager {

    /**
     * Guards both singleton creation and re-creation of the shared executor.
     */
    private static final Object lock = new Object();

    /**
     * Overwritten after every completed online request, so it drops back to 0 after a response
     * that carried no usable Date header.
     */
    private long serverTime = 0;
    /**
     * Static and single-threaded: all requests from every caller run in submission order, never in
     * parallel.
     */
    private static ExecutorService executor = null;

    /** このクラスのインスタンス。 */
    private static NetworkManager instance = null;

    /** アプリケーションのコンテキスト。 */
    private Context context = null;

    /**
     * コンストラクタです。
     */
    private NetworkManager(final Context context) {
        this.context = context;
        executor = Executors.newFixedThreadPool(1);
    }

    /**
     * このクラスは内部でシングルトンインスタンスを管理します。このクラスを利用するためまず最初にこのメソッドを利用してください。
     *
     * @param context アプリケーションのコンテキスト。
     * @return このクラスのインスタンス。
     */
    public static NetworkManager getInstance(final Context context) {
        synchronized (lock) {
            if (instance == null) {
                instance = new NetworkManager(context);
            } else {
                // Later calls swap in the newest context, which is used by requests submitted from
                // then on.
                instance.context = context;
            }

            return instance;
        }
    }

    public static void shutdown() {
        // shutdownNow interrupts the running task and returns queued tasks that never started;
        // cancelling them makes their waiting callers' get throw CancellationException, which
        // request catches and reports.
        executor.shutdown();
        for (Runnable queued : executor.shutdownNow()) {
            if (queued instanceof Future) {
                ((Future<?>) queued).cancel(false);
            }
        }
    }

    /**
     * サーバーのタイムを取得します.
     *
     * @return サーバーのタイム.
     */
    public final long getServerTime() {
        return this.serverTime;
    }

    public final String request(final ArrayList<Pair<String, String>> headerParams, final ArrayList<String> bodyParams, final String url) throws IOException {

        synchronized (lock) {
            // Recreates the pool after shutdown, so the manager stays usable for later requests.
            if (executor == null || executor.isShutdown()) {
                executor = Executors.newFixedThreadPool(1);
            }
        }

        final Future<String> f = executor.submit(new Callable<String>() {
            @Override
            public String call() throws Exception {
                String result = "";
                if (NetworkUtils.isNetworkConnected(NetworkManager.this.context)) {
                    HttpRequestExecutor requestExecutor = new HttpRequestExecutor();
                    // A null body selects GET; otherwise POST is used and headerParams is ignored.
                    if (bodyParams == null) {
                        result = requestExecutor.get(NetworkManager.this.context, headerParams, url);
                    } else {
                        result = requestExecutor.post(NetworkManager.this.context, bodyParams, url);
                    }

                    // read server time
                    NetworkManager.this.serverTime = requestExecutor.getServerTime();
                    Logger.debug();
                } else {
                    // ネットワークが接続されていない場合
                    JSONObject json = new JSONObject();
                    // Status is the string "10001" here, while HTTP failures carry a numeric
                    // status code.
                    json.put("status_code", "10001");
                    json.put("message", "network is disconnected");
                    result = json.toString();
                }

                return result;
            }
        });

        Exception exception = null;
        try {
            // Blocks the calling thread until the worker finishes the request.
            return f.get();
        } catch (InterruptedException e) {
            Logger.error();
            exception = e;
            // Restores the interrupt flag that catching InterruptedException cleared.
            Thread.currentThread().interrupt();
        } catch (ExecutionException e) {
            Logger.error();
            // Wraps whatever the task threw, including an IOException from the executor.
            exception = e;
        } catch (Exception e) {
            exception = e;
        }

        // Every failure path ends here: the exception is reported asynchronously and the caller
        // gets "".
        EventDispatcher.reportErrorAsync(this.context, ExceptionMapper.wrap(exception));
        return "";
    }
}
