/*
 * Reports the outcome of a service start, success or a failure code, to a PPSDKManagerListener
 * through ToastHelper.runOnMainThread. The listener is held in a static field that each
 * constructor call overwrites.
 */
package jp.evvetro.android.obfuscated.visitstore;

import jp.evvetro.android.PPSDKManagerListener;
import jp.evvetro.android.tasks.ToastHelper;

public final class ServiceStartDispatcher
{
    /**
     * Shared by all instances; the latest constructor argument wins, and null turns both callbacks
     * into no-ops.
     */
    private static PPSDKManagerListener managerListener;
    
    public ServiceStartDispatcher(final PPSDKManagerListener managerListener) {
        super();
        ServiceStartDispatcher.managerListener = managerListener;
    }
    
    public final void dispatchServiceStartSuccess() {
        final Runnable runnable = new Runnable() {
            @Override
            public final void run() {
                // Read when the runnable runs rather than when it is posted, so the current
                // listener at that moment receives the result.
                if (ServiceStartDispatcher.managerListener == null) {
                    return;
                }
                ServiceStartDispatcher.managerListener.onSuccessServiceStart();
            }
        };
        ToastHelper.runOnMainThread(runnable);
    }
    
    public final void dispatchServiceStartFailure(final int code) {
        final Runnable runnable = new Runnable() {
            @Override
            public final void run() {
                if (ServiceStartDispatcher.managerListener == null) {
                    return;
                }
                ServiceStartDispatcher.managerListener.onFailureServiceStart(code);
            }
        };
        ToastHelper.runOnMainThread(runnable);
    }
}
