package jp.evvetro.android.obfuscated.visitstore;

import android.content.Context;
import android.content.Intent;

import jp.evvetro.android.PPErrorCause;
import jp.evvetro.android.obfuscated.util.MetaDataConfig;

/**
 * Tells the app why a job gave up, as the package-local broadcast
 * jp.evvetro.android.ERROR_CAUSE, when it declares the meta-data
 * PP_DEBUG_ERROR_CAUSE_NOTIFICATION.
 */
public final class ErrorNotifier {
    private ErrorNotifier() {
    }

    public static void notifyError(Context context, PPErrorCause cause) {
        notifyCause(context, cause);
    }

    public static void notifyCause(Context context, PPErrorCause cause) {
        if (context == null || !MetaDataConfig.isDebugErrorCauseNotification(context)) {
            return;
        }
        Intent intent = new Intent(PPErrorCause.PPSDK_ACTION_ERROR_CAUSE);
        intent.setPackage(context.getPackageName());
        intent.putExtra(PPErrorCause.PPSDK_ACTION_KEY_ERROR_CAUSE, cause);
        context.sendBroadcast(intent);
    }
}
