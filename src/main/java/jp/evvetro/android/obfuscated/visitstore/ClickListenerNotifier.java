/*
 * Posts a failure callback with errorCode to the click listener through
 * ToastHelper.runOnMainThread; a null listener is checked inside the runnable and the call does
 * nothing.
 */
package jp.evvetro.android.obfuscated.visitstore;

import jp.evvetro.android.PPSDKClickUserAppNotificationListener;
import jp.evvetro.android.tasks.ToastHelper;

public final class ClickListenerNotifier
{
    public static void dispatchFailure(final int errorCode, final PPSDKClickUserAppNotificationListener notificationListener)
    {
        final Runnable runnable = new Runnable()
        {
            @Override
            public final void run() {
                if (notificationListener == null) {
                    return;
                }
                notificationListener.onFailure(errorCode);
            }
        };
        ToastHelper.runOnMainThread(runnable);
    }
}
