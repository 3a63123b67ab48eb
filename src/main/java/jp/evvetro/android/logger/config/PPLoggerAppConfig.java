package jp.evvetro.android.logger.config;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * The app as the logger sees it: its package and its granted permissions.
 */
public final class PPLoggerAppConfig {
    private PPLoggerAppConfig() {
    }

    /** Whether the app holds the permission. */
    public static boolean getPermissionList(Context context, String permission) {
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }
}
