/*
 * Decides which runtime permissions the SDK needs and checks whether the app holds them, passing
 * each check to PermissionsUtils.checkSelfPermissions. The static initializer fixes the required
 * set, NEEDS_PERMISSION, once from the API level of the running device. On M (API 23) and above
 * the set is USE_FINGERPRINT and GET_ACCOUNTS; below M it is the four account permissions. On M
 * and above, the single checks for USE_CREDENTIALS, MANAGE_ACCOUNTS and AUTHENTICATE_ACCOUNTS
 * return true without asking, and the fingerprint check returns false below M.
 */
package jp.co.prilelor.ridsso;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;

import jp.co.prilelor.ridsso.utils.PermissionsUtils;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class RSOPermissions {
    public static final String PERMISSION_USE_FINGERPRINT = "android.permission.USE_FINGERPRINT";
    public static final String PERMISSION_GET_ACCOUNTS = "android.permission.GET_ACCOUNTS";
    public static final String PERMISSION_USE_CREDENTIALS = "android.permission.USE_CREDENTIALS";
    public static final String PERMISSION_MANAGE_ACCOUNTS = "android.permission.MANAGE_ACCOUNTS";
    public static final String PERMISSION_AUTHENTICATE_ACCOUNTS = "android.permission.AUTHENTICATE_ACCOUNTS";

    /**
     * The field is public and not final, so any caller can replace the array that
     * checkNeedsPermission and checkNeedsPermissionForAuthenticator read.
     */
    public static String[] NEEDS_PERMISSION;
    static {
        // Above support version M
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            NEEDS_PERMISSION = new String[]{
                    PERMISSION_USE_FINGERPRINT,
                    PERMISSION_GET_ACCOUNTS,
            };
        } else {
            NEEDS_PERMISSION = new String[]{
                    PERMISSION_GET_ACCOUNTS,
                    PERMISSION_USE_CREDENTIALS,
                    PERMISSION_MANAGE_ACCOUNTS,
                    PERMISSION_AUTHENTICATE_ACCOUNTS,
            };
        }
    }


    /**
     * シンプルなパーミッションチェック
     */
    public static boolean checkNeedsPermission(@NonNull Context context) {
        return PermissionsUtils.checkSelfPermissions(context, NEEDS_PERMISSION);
    }

    /**
     * パーミッションチェック
     */
    public static boolean checkNeedsPermissionForAuthenticator(Context context) {
        // Check the USE_FINGERPRINT permission above support version M.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // On M and above this path needs only the fingerprint grant, so a missing GET_ACCOUNTS
            // still passes here, unlike in checkNeedsPermission.
            return checkUseFingerprintPermission(context);
        } else {
            // Below M this is the same four-permission check as checkNeedsPermission.
            return PermissionsUtils.checkSelfPermissions(context, NEEDS_PERMISSION);
        }
    }

    public static boolean checkGetAccountsPermission(@NonNull Context context) {
        return PermissionsUtils.checkSelfPermissions(context, PERMISSION_GET_ACCOUNTS);
    }

    public static boolean checkUseCredentialsPermission(@NonNull Context context) {
        // The check short-circuits, so on API 23 or higher it returns true without a lookup, and
        // on API 21 the actual grant decides.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                || PermissionsUtils.checkSelfPermissions(context, PERMISSION_USE_CREDENTIALS);
    }

    public static boolean checkManageAccountsPermission(@NonNull Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                || PermissionsUtils.checkSelfPermissions(context, PERMISSION_MANAGE_ACCOUNTS);
    }

    public static boolean checkAuthenticateAccountsPermission(@NonNull Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                || PermissionsUtils.checkSelfPermissions(context, PERMISSION_AUTHENTICATE_ACCOUNTS);
    }

    @TargetApi(Build.VERSION_CODES.M)
    public static boolean checkUseFingerprintPermission(@NonNull Context context) {
        // Because of the order of the && check, below M this returns false without ever calling
        // PermissionsUtils.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && PermissionsUtils.checkSelfPermissions(context, PERMISSION_USE_FINGERPRINT);
    }


}
