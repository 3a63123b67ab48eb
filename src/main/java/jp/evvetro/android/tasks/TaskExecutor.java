/*
 * Runs batch tasks in the background on a fixed pool of three threads, so at most three run at
 * once and the rest wait in the pool's queue.
 */
package jp.evvetro.android.tasks;

import android.content.Context;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jp.evvetro.android.obfuscated.error.ExceptionMapper;
import jp.evvetro.android.obfuscated.events.EventDispatcher;
import jp.evvetro.android.obfuscated.util.WakeLocks;

/**
 * タスク実行クラス
 */
public final class TaskExecutor {

    //バックグランドタスクをキューイング
    private final ExecutorService executor = Executors.newFixedThreadPool(3);

    TaskExecutor() {
    }

    /**
     * 渡された各Taskをスレッドにて実行
     *
     * @param context
     * @param list task list to execute
     */
    public final void executeAll(final Context context, final List<BatchTask> list) {
        if (executor == null) {
            return;
        }
        for (final BatchTask task : list) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        task.run(context);
                    } catch (Exception e) {
                        EventDispatcher.reportErrorAsync(context, ExceptionMapper.wrap(e));
                    } finally {
                        // Runs in finally so the wake lock named after the task is released
                        // whether run returns or throws; exceptions are reported rather than
                        // propagated.
                        String taskName = task.getName();
                        WakeLocks.releaseWakeLock(taskName, null);
                    }
                }
            });
        }
    }
}
