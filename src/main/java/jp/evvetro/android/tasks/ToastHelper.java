/*
 * Posts work to the main thread through a Handler on the main Looper. showToast relies on this so
 * a long toast can be requested from any thread, and a null runnable is ignored.
 */
package jp.evvetro.android.tasks;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public final class ToastHelper {
    public static void runOnMainThread(Runnable task) {
        if (task == null) return;

        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(task);
    }

    public final void showToast(final Context context, final String toastMessage) {
        runOnMainThread(new Runnable() {
            @Override
            public final void run() {
                Toast.makeText(context, toastMessage, Toast.LENGTH_LONG).show();
            }
        });
    }
}
