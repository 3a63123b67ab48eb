/*
 * Keeps three recurring batch jobs scheduled, deciding from last-run times stored in the
 * "pp_batch_pref" preferences whether each one is due and handing due jobs to TaskScheduler. The
 * five static arrays are parallel: index i links a task name, a preference key, an interval (one
 * day, one day, three hours), a front-of-queue flag and a BatchTask class. The first getInstance
 * call builds the singleton, whose constructor runs runBatches at once. sendSessions later pops
 * the due tasks from TaskScheduler and runs them through TaskExecutor. In restricted mode,
 * runBatches and resetBatchTimes touch only the three-hour batch.
 */
package jp.evvetro.android.tasks;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.PowerManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jp.evvetro.android.obfuscated.events.EventDispatcher;
import jp.evvetro.android.obfuscated.error.ExceptionMapper;
import jp.evvetro.android.obfuscated.settings.DeviceState;
import jp.evvetro.android.obfuscated.util.WakeLocks;

public final class BatchScheduler {
    private static BatchScheduler instance;
    private Context context;
    /**
     * Entries at the same index in these five arrays describe one batch. Adding or reordering a
     * batch means editing all of them together, plus the name-to-key switch in resetBatchTimes.
     */
    private static final String[] taskNames = new String[]{"prepare.send.feedback.task", "prepare.user.authentication.task", "prepare.three.hour.batch.task"};
    private static final String[] batchKeys = new String[]{"batch.feedback", "batch.date", "batch.three.hour"};
    private static final long[] batchIntervals = new long[]{86400000L, 86400000L, 10800000L};
    private static final boolean[] batchFlags = new boolean[]{false, false, false};
    private static final Class[] batchTaskClasses = new Class[]{PrepareSendFeedbackTask.class, DailyBatchTask.class, ThreeHourBatchTask.class};
    private static Object initLock = new Object();
    private final TaskExecutor sessionSender;
    private static Object instanceLock = new Object();

    private BatchScheduler(Context context) {
        this.context = context;
        this.sessionSender = new TaskExecutor();
        synchronized(initLock) {
            // Runs under initLock so construction checks the stored times once; runBatches also
            // locks on the class because it is static synchronized.
            runBatches(this.context, new Date());
        }
    }

    /**
     * Removes each batch's task and sets its stored time to zero, which runBatches treats as never
     * run, so the batch starts on the next runBatches call. In restricted mode the three-hour
     * batch is skipped and keeps both its task and its time.
     */
    public static synchronized void resetBatchTimes(Context context) {
        if(context == null) {
            return;
        }
        String[] names = taskNames;
        int count = names.length;

        for(int index = 0; index < count; ++index) {
            String taskName = names[index];
            if (!DeviceState.isRestrictedMode(context) || !taskName.equals("prepare.three.hour.batch.task")) {
                TaskScheduler.getInstance(context).removeTask(taskName);
                String resetKey = null;
                // Maps the task name to its preference key, in the same order as taskNames and
                // batchKeys.
                switch (taskName) {
                    case "prepare.send.feedback.task": {
                        resetKey = "batch.feedback";
                        break;
                    }
                    case "prepare.user.authentication.task": {
                        resetKey = "batch.date";
                        break;
                    }
                    case "prepare.three.hour.batch.task": {
                        resetKey = "batch.three.hour";
                        break;
                    }
                }
                if (resetKey != null) {
                    saveBatchTime(context, resetKey, 0L);
                }
            }
        }
    }

    public static synchronized void saveBatchTime(Context context, String key, long time) {
        if(context != null && key != null) {
            SharedPreferences pref = context.getSharedPreferences("pp_batch_pref", Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = pref.edit();
            edit.putLong(key, time);
            // commit writes synchronously, so a runBatches call right after this sees the new
            // value.
            edit.commit();
        }
    }

    public static synchronized void runBatches(Context context, Date base) {
        if(context != null && base != null) {
            SharedPreferences pref = context.getSharedPreferences("pp_batch_pref", Context.MODE_PRIVATE);
            Map<String, ?> data = pref.getAll();
            // If TaskScheduler cannot restore its jobs, every batch considered below is started
            // even when it is not yet due.
            boolean resumeFailed = !TaskScheduler.getInstance(context).restoreJobs();

            for(int i = 0; i < batchKeys.length; ++i) {
                String key = batchKeys[i];
                if (!DeviceState.isRestrictedMode(context) || key.equals("batch.three.hour")) {
                    Long last = (Long) data.get(key);
                    long interval = batchIntervals[i];
                    boolean startNow = false;
                    // run when never run, the clock went back, or the interval plus a 3 minute grace has passed
                    if (last == null || 0L == last || base.getTime() < last || last + interval + 180000L < base.getTime()) {
                        startNow = true;
                        // Example for a daily batch: with last 1,000 and base 86,581,001, the sum
                        // 1,000 + 86,400,000 + 180,000 is 86,581,000, which is below base, so it
                        // runs. The time saved is the current clock, not base.
                        saveBatchTime(context, key, (new Date()).getTime());
                    }

                    if (resumeFailed && !startNow) {
                        startNow = true;
                        saveBatchTime(context, key, (new Date()).getTime());
                    }

                    if (startNow) {
                        Class task = batchTaskClasses[i];
                        PowerManager.WakeLock lock = null;
                        Object lockKey = null;

                        try {
                            // newInstance needs a public no-argument constructor on each class in
                            // batchTaskClasses. On failure the error is reported and the loop
                            // moves to the next batch. That batch's time is already saved, so it
                            // is not retried until its interval passes unless job restore fails.
                            BatchTask batchTask = (BatchTask) task.newInstance();
                            // Every flag is false here, so addFirstTask is not called for any
                            // batch.
                            if (batchFlags[i]) {
                                TaskScheduler.getInstance(context).addFirstTask(batchTask);
                            }

                            lockKey = batchTask.getName();
                            // The wake lock is keyed by the task name and held only while the task
                            // is scheduled. finally releases it even after an error, with a null
                            // key and lock if instantiation failed.
                            lock = WakeLocks.acquireWakeLock(context, (String) lockKey);
                            TaskScheduler.getInstance(context).scheduleTask(batchTask, batchTask.getDelayMillis(), batchTask.getIntervalMillis());
                        } catch (IllegalAccessException e) {
                            EventDispatcher.reportErrorAsync(context, ExceptionMapper.wrap(e));
                        } catch (InstantiationException e) {
                            EventDispatcher.reportErrorAsync(context, ExceptionMapper.wrap(e));
                        } catch (Exception e) {
                            EventDispatcher.reportErrorAsync(context, ExceptionMapper.wrap(e));
                        } finally {
                            WakeLocks.releaseWakeLock(lockKey, lock);
                        }
                    }
                }
            }

        }
    }

    public static BatchScheduler getInstance(Context context) {
        synchronized(instanceLock) {
            if(instance == null) {
                // Only the first call builds the scheduler and so runs the batch check; later
                // calls just swap in the newer context.
                instance = new BatchScheduler(context);
            } else {
                instance.context = context;
            }

            return instance;
        }
    }

    public final void sendSessions() {
        // An invalid stored batch state clears the batch times first, as resetBatchTimes
        // describes.
        if(!DeviceState.hasValidBatchState(this.context)) {
            resetBatchTimes(this.context);
        }

        TaskScheduler scheduler = TaskScheduler.getInstance(this.context);
        Date now = new Date();
        // Takes the tasks due at now off the scheduler; each is cast to BatchTask, so any other
        // element type raises ClassCastException.
        List dueTasks = scheduler.popDueTasks(now);
        List<BatchTask> validSessions = new ArrayList();
        Iterator taskIterator = dueTasks.iterator();

        while(taskIterator.hasNext()) {
            BatchTask task = (BatchTask)taskIterator.next();
            validSessions.add(task);
        }

        this.sessionSender.executeAll(this.context, validSessions);
    }
}
