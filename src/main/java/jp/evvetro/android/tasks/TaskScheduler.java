/*
 * Keeps a list of serializable task entries sorted by due time, saves it to a file under the app's
 * files directory, and points one wake-up alarm at the earliest due time. getInstance builds one
 * shared instance, which loads the saved list and sets the alarm; later calls only replace its
 * context. scheduleTask and addFirstTask go through addTask, which replaces any entry with the
 * same key, inserts by due time, moves the alarm when needed and saves. popDueTasks takes out
 * entries due by a given time, returns their tasks, requeues repeating ones and resets the alarm.
 * The static lock guards the shared instance and the list.
 */
package jp.evvetro.android.tasks;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jp.evvetro.android.obfuscated.error.ExceptionMapper;
import jp.evvetro.android.obfuscated.events.EventDispatcher;
import jp.evvetro.android.obfuscated.util.FileUtils;
import jp.evvetro.android.obfuscated.util.Logger;
import jp.evvetro.android.obfuscated.util.WakeLocks;

public final class TaskScheduler {
    /**
     * Runs only from getInstance, under the lock. The list is kept sorted, so the head entry holds
     * the earliest due time and is the one the alarm must target.
     */
    private TaskScheduler(Context context) {
        this.context = context;
        this.executor = Executors.newFixedThreadPool(3);

        this.loadJobs();

        if(this.tasks.size() > 0) {
            this.resetAlarmManagerIntent(tasks.get(0).dueTime);
        }
    }

    /**
     * Binary search by due time gives the insertion point: a miss returns -(point) - 1, so -1 -
     * index recovers it, and a hit on an equal due time inserts at that index, ahead of the
     * existing entry. Example: due times 100 and 300 with a new 200 give -2 from the search, so
     * the index is 1. A return of 0 tells callers that the new entry is now the earliest.
     */
    private int insertTask(TaskEntry task) {
        int index = Collections.binarySearch(this.tasks, task, this.comparator);

        if (index < 0) {
            index = -1 - index;
        }

        if (this.tasks == null) {
            this.tasks = new LinkedList<>();
        }

        this.tasks.add(index, task);
        return index;
    }

    /**
     * The context is replaced on every call after the first, so later alarms and file paths use
     * the most recent caller's context.
     */
    public static TaskScheduler getInstance(Context context) {
        synchronized (lock) {
            if (instance == null) {
                instance = new TaskScheduler(context);
            } else {
                instance.context = context;
            }

            return instance;
        }
    }

    private void resetAlarmManagerIntent(long dueTime) {
        Logger.debug();

        AlarmManager am = (AlarmManager) this.context.getSystemService(Context.ALARM_SERVICE);
        Intent i = new Intent(this.context, PPScheduleReceiver.class);
        i.setAction("jp.pp.android.schedulemanager.update.time");
        i.setPackage(context.getPackageName());
        // The fixed request code, action and FLAG_UPDATE_CURRENT make each call replace the one
        // pending alarm rather than add another one.
        PendingIntent pi = PendingIntent.getBroadcast(this.context, -334, i, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        am.set(AlarmManager.RTC_WAKEUP, dueTime, pi);
    }

    /**
     * Callers hold the lock. Entries are equal by key, so the remove call drops an entry already
     * queued under this key and avoids a duplicate. Example: a delay of 0 makes the due time now,
     * which usually lands at index 0.
     */
    private void addTask(String taskKey, BatchTask task, long delayMillis, long intervalMillis) {
        long next = System.currentTimeMillis() + delayMillis;
        TaskEntry entry = new TaskEntry();
        entry.key = taskKey;
        entry.task = task;
        entry.dueTime = next;
        entry.intervalMillis = intervalMillis;
        this.tasks.remove(entry);
        int i = this.insertTask(entry);

        // the alarm only needs moving when the new entry is now the earliest one
        if (i == 0) {
            this.resetAlarmManagerIntent(entry.dueTime);
        }

        this.saveJobs();
        // The wake lock kept under this key is released only after the list has been saved.
        WakeLocks.releaseWakeLock(entry.key, null);
    }

    /**
     * Writes the whole list as one serialized object, replacing the file's contents. Each queued
     * task must be Serializable, which addFirstTask and scheduleTask check. Write errors are
     * reported through EventDispatcher and are not thrown.
     */
    private void saveJobs() {
        String path = this.context.getFilesDir().getPath() + TASKS_DIR + "/jobs.obj";

        try (FileOutputStream fileOut = new FileOutputStream(path)) {
            ObjectOutputStream out = new ObjectOutputStream(fileOut);
            out.writeObject(this.tasks);
            out.close();
            fileOut.close();
        } catch (IOException e) {
            EventDispatcher.reportErrorAsync(this.context, ExceptionMapper.wrap(e));
        }
    }

    /**
     * Returns true only when the file was read and cast to the list. Any failure, such as a
     * missing file, is reported and leaves the field as it was. The null check after the finally
     * block makes the list non-null in every case.
     */
    private boolean loadJobs() {
        String path = this.context.getFilesDir().getPath() + TASKS_DIR + "/jobs.obj";
        boolean result = false;
        FileInputStream fileIn = null;
        ObjectInputStream in = null;

        String exceptionMessage;
        try {
            try {
                fileIn = new FileInputStream(path);
                in = new ObjectInputStream(fileIn);
                this.tasks = (LinkedList<TaskEntry>) in.readObject();
                result = true;
            } catch (ClassCastException | ClassNotFoundException | IOException e) {
                EventDispatcher.reportErrorAsync(this.context, ExceptionMapper.wrap(e));
            } catch (Exception e) {
                EventDispatcher.reportErrorAsync(this.context, ExceptionMapper.wrap(e));
            }
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    exceptionMessage = e.getMessage();
                    Logger.error();
                }
            }

            if (fileIn != null) {
                try {
                    fileIn.close();
                } catch (Exception e) {
                    exceptionMessage = e.getMessage();
                    Logger.error();
                }
            }

        }

        if (this.tasks == null) {
            this.tasks = new LinkedList<>();
        }

        return result;
    }

    /**
     * Deletes the file under the files directory at the same relative path that saveJobs writes.
     * Returns the FileUtils result, or false if the call throws.
     */
    private boolean recoverJobs() {
        boolean result = false;

        try {
            result = FileUtils.deleteFile(this.context, this.context.getFilesDir().getPath(), "/ppsdk2/jobs.obj");
        } catch (Exception e) {
            EventDispatcher.reportErrorAsync(this.context, ExceptionMapper.wrap(e));
        }

        return result;
    }

    /**
     * Works in three passes: it removes every head entry due at or before now, sets each one's
     * next due time, then reinserts those whose interval is not zero. Example: with now = 1000 and
     * entries due at 500 (interval 200) and 900 (interval 0), both are removed and both tasks are
     * returned in due order. The first is requeued for 1200 and the second is dropped.
     */
    public final List<BatchTask> popDueTasks(Date now) {
        synchronized (lock) {
            List<BatchTask> result = new ArrayList<>();
            ArrayList<TaskEntry> dueEntries = new ArrayList<>();
            long dueTime = now.getTime();
            TaskEntry first;

            while(this.tasks.size() > 0 && (first = this.tasks.getFirst()) != null && first.dueTime <= dueTime) {
                Logger.debug();
                this.tasks.remove(0);
                dueEntries.add(first);
            }

            int i;

            for(i = 0; i < dueEntries.size(); ++i) {
                TaskEntry entry = dueEntries.get(i);
                result.add(entry.task);
                // The next due time counts from now, not from the old due time, so an entry that
                // ran late is not run again several times to catch up.
                entry.dueTime = entry.intervalMillis + dueTime;
            }

            TaskEntry reinserted = null;

            // entries with a zero interval run once and are not queued again
            for (TaskEntry dueEntry : dueEntries) {
                if (0L != dueEntry.intervalMillis) {
                    i = this.insertTask(dueEntry);
                    if (i == 0) {
                        reinserted = dueEntry;
                    }
                }
            }

            // If no requeued entry became the head, the alarm is set for whatever entry is first
            // now. If the list is empty, the alarm is left unchanged.
            if (reinserted == null && this.tasks.size() > 0) {
                reinserted = this.tasks.getFirst();
            }

            if (reinserted != null) {
                this.resetAlarmManagerIntent(reinserted.dueTime);
            }

            this.saveJobs();

            return result;
        }
    }

    /**
     * Equality uses only the key, so a bare entry holding just the key is enough to find and
     * remove the queued one.
     */
    public final void removeTask(String taskKey) {
        if (this.context != null && taskKey != null) {
            synchronized (lock) {
                TaskEntry entry = new TaskEntry();
                entry.key = taskKey;
                this.tasks.remove(entry);
                this.saveJobs();
            }

        } else {
            return;
        }
    }

    /**
     * The "first_" prefix keeps this one-time entry apart from the task's periodic entry under its
     * plain name. Zero delay makes it due at once, and zero interval means it is never requeued.
     */
    public final void addFirstTask(BatchTask task) {
        if (this.context != null && task != null && task instanceof Serializable) {
            synchronized(lock) {
                this.addTask("first_" + task.getName(), task, 0L, 0L);
            }
        } else {
            return;
        }
    }

    /**
     * The task name is the key, so scheduling the same name again replaces the earlier entry along
     * with its timing.
     */
    public final void scheduleTask(BatchTask task, long delayMillis, long intervalMillis) {
        if (this.context != null && task != null && task instanceof Serializable) {
            synchronized(lock) {
                this.addTask(task.getName(), task, delayMillis, intervalMillis);
            }
        } else {
            return;
        }
    }

    /**
     * After a failed load the saved file is deleted, while the in-memory list stays as loadJobs
     * left it.
     */
    public final boolean restoreJobs() {
        synchronized (lock) {
            boolean success = this.loadJobs();
            if (!success) {
                this.recoverJobs();
            }

            return success;
        }
    }

    private TaskComparator comparator = new TaskComparator();
    private static final String TASKS_DIR = "/ppsdk2";
    private Context context;
    private LinkedList<TaskEntry> tasks;
    private ExecutorService executor;
    /**
     * Static, so creating the instance and every guarded list change share one monitor across the
     * process.
     */
    private static Object lock = new Object();
    private static TaskScheduler instance;

    /**
     * Orders entries by ascending due time only. Equality uses the key, so entries that tie in
     * this order can still be different tasks.
     */
    public static final class TaskComparator implements Comparator {
        @Override
        public final int compare(Object object1, Object object2) {
            long due1 = ((TaskEntry) object1).dueTime;
            long due2 = ((TaskEntry) object2).dueTime;
            return due1 == due2 ? 0 : (due1 > due2 ? 1 : -1);
        }
    }

    /**
     * Saved inside the serialized list, so each stored task must also be Serializable. The
     * serialVersionUID has to stay the same for saved files to keep loading.
     */
    private static final class TaskEntry implements Serializable {
        String key;
        BatchTask task;
        long dueTime;
        long intervalMillis;

        private static final long serialVersionUID = -5104158230199285306L;

        @Override
        public final boolean equals(Object obj) {
            if(obj == null) {
                return false;
            } else if(!(obj instanceof TaskEntry)) {
                return false;
            } else {
                TaskEntry entry = (TaskEntry) obj;
                // An entry whose key is null equals nothing, not even itself.
                return this.key == null || entry.key == null ? false : this.key.equals(entry.key);
            }
        }

        @Override
        public final int hashCode() {
            return this.key.hashCode();
        }

        @Override
        public final String toString() {
            return "taskKey:" + this.key + " scheduleTask:" + this.task;
        }
    }
}
