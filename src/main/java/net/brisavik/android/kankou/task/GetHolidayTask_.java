package net.brisavik.android.kankou.task;

import android.content.Context;

import java.util.Calendar;
import java.util.HashMap;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;

/**
 * Subclass of GetHolidayTask that runs loadBackground on a background executor and the listener
 * calls on the UI thread. Get it through getInstance_.
 */
public final class GetHolidayTask_ extends GetHolidayTask {

    private Context context_;

    private GetHolidayTask_(Context context) {
        context_ = context;
    }

    public static GetHolidayTask_ getInstance_(Context context) {
        return new GetHolidayTask_(context);
    }

    public void rebind(Context context) {
        context_ = context;
    }

    @Override
    public void loadBackground(final Context context, final Calendar today, final OnGetHolidayListener listener) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    GetHolidayTask_.super.loadBackground(context, today, listener);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void onSuccess(final OnGetHolidayListener listener, final HashMap<String, String> map) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                GetHolidayTask_.super.onSuccess(listener, map);
            }
        }, 0L);
    }

    @Override
    void onFailed(final OnGetHolidayListener listener) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                GetHolidayTask_.super.onFailed(listener);
            }
        }, 0L);
    }
}
