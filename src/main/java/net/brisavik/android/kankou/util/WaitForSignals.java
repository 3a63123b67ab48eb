/*
 * Fires call() once every tracked signal id is set. The constructor snapshots the initial ids,
 * reset() marks each of them unset, signal() sets one and rescans the whole table, and clear()
 * unsets one again. All table changes and the completion check run while holding the instance's
 * monitor, so when signal() triggers call(), it runs inside that lock.
 */
package net.brisavik.android.kankou.util;

import android.util.SparseBooleanArray;

import java.util.Arrays;
import java.util.concurrent.Callable;

import net.brisavik.android.kankou.DebugLog;

import calvizo.core.util.ConfigUtil;

public class WaitForSignals implements Callable<Void> {
    private static final String TAG = WaitForSignals.class.getSimpleName();

    private final int[] mInitialSignals;
    private SparseBooleanArray mSignals;

    public WaitForSignals(final int[] signals) {
        super();
        // An empty array yields an empty table, and then the first signal() call on any id
        // completes at once.
        if (signals.length <= 0) {
            mInitialSignals = new int[0];
        } else {
            mInitialSignals = Arrays.copyOf(signals, signals.length);
        }
        reset();
    }

    protected void dumpLog(String msg) {
        if (ConfigUtil.isDebug()) {
            synchronized (this) {
                final StringBuilder sb = new StringBuilder();
                sb.append(String.format("%x %s", System.identityHashCode(this), msg));
                for (int i = 0; i < mSignals.size(); i++) {
                    sb.append(String.format(" %d:%s", mSignals.keyAt(i), mSignals.valueAt(i)));
                }
                DebugLog.d(TAG, sb.toString());
            }
        }
    }

    public void reset() {
        synchronized (this) {
            // Replaces the table rather than clearing it, so ids added later by signal() or
            // clear() are dropped again.
            mSignals = new SparseBooleanArray();
            for (int i = 0; i < mInitialSignals.length; i++) {
                mSignals.put(mInitialSignals[i], false);
            }
            dumpLog("reset");
        }
    }

    public void signal(final int id) {
        synchronized (this) {
            mSignals.put(id, true);
            dumpLog(String.format("signal %d", id));
            // Returns on the first unset entry. call() runs only when every entry is true,
            // including ids that clear() added, and it runs again on each later signal while all
            // entries stay true.
            for (int i = 0; i < mSignals.size(); i++) {
                if (!mSignals.valueAt(i)) {
                    return;
                }
            }
            call();
        }
    }

    public void clear(final int id) {
        synchronized (this) {
            mSignals.put(id, false);
            dumpLog(String.format("clear %d", id));
        }
    }

    @Override
    public Void call() {
        DebugLog.d(TAG, "called");
        return null;
    }
}
