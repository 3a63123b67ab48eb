package calvizo.core.task;

import android.os.AsyncTask;

/**
 * AsyncTask をスレッドプールで並列に実行するランナーを作る。
 */
public final class AsyncTaskRunnerFactory {

    private AsyncTaskRunnerFactory() {
    }

    public static <P> AsyncTaskRunner<P> newAsyncTaskRunner(AsyncTask<P, ?, ?> task) {
        return new AsyncTaskRunner<P>(task);
    }

    public static class AsyncTaskRunner<P> {

        private final AsyncTask<P, ?, ?> mTask;

        AsyncTaskRunner(AsyncTask<P, ?, ?> task) {
            mTask = task;
        }

        @SafeVarargs
        public final void start(P... params) {
            mTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
        }
    }
}
