/*
 * Checks that the app holds every permission in a list.
 */
package jp.co.prilelor.ridsso.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;

public class PermissionsUtils {

    private PermissionsUtils() {
    }

    /**
     * アプリが権限を許可しているかを検査する。
     */
    public static boolean checkSelfPermissions(@NonNull Context context, String... permissions) {
        // A null or empty list returns false, not true, so callers must name at least one
        // permission.
        if (permissions == null || permissions.length == 0) {
            return false;
        }
        for (String permission : permissions) {
            // Stops at the first permission that is not granted.
            if (ContextCompat.checkSelfPermission(context, permission)
                    != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
