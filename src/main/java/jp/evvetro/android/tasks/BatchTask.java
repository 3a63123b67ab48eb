/*
 * Base type for scheduled jobs, each giving a name, delay, interval and run method; equality and
 * hash codes use only the name, so tasks with the same name count as one.
 */
package jp.evvetro.android.tasks;

import android.content.Context;

public abstract class BatchTask {
    public abstract int run(Context context);

    public abstract String getName();

    public abstract long getIntervalMillis();

    public abstract long getDelayMillis();

    @Override
    public boolean equals(Object target) {
        return !(target instanceof BatchTask)?false:this.getName().equals(((BatchTask)target).getName());
    }

    @Override
    public int hashCode() {
        return this.getName().hashCode();
    }
}
