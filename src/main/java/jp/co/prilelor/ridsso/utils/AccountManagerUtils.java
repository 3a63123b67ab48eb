package jp.co.prilelor.ridsso.utils;

import android.accounts.AccountManager;
import android.accounts.AuthenticatorDescription;
import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

public class AccountManagerUtils {

    private AccountManagerUtils() {
    }

    /**
     * APK package name of AuthenticatorDescription#type.
     *
     * @param context コンテキスト
     * @param type    検証する認証プロバイダー
     * @return APK package name
     */
    @Nullable
    public static String getAuthenticatorPackageName(@NonNull Context context,
                                                     @NonNull String type) {
        // Guards despite the annotations; a null context or empty type yields null without
        // querying AccountManager.
        if (context == null || TextUtils.isEmpty(type)) {
            return null;
        }

        @SuppressLint("MissingPermission")
        AuthenticatorDescription[] auths =
                AccountManager.get(context).getAuthenticatorTypes();
        if (auths == null || auths.length == 0) {
            return null;
        }

        // Takes the first description whose type equals the argument exactly, case-sensitively;
        // null after the loop means no authenticator of that type is installed.
        for (AuthenticatorDescription auth : auths) {
            if (type.equals(auth.type)) {
                return auth.packageName;
            }
        }
        return null;
    }

    /**
     * Verify packageName of a client calling for the AuthenticatorService.
     *
     * @param packageName 呼び出し元のパッケージ名
     * @return true:不正値 / false:正常値
     */
    public static boolean isInvalidAuthenticatorCallerPackage(@Nullable String packageName) {
        // True means invalid: null or empty names and the platform "android" and settings packages
        // are rejected, and any other name passes.
        if (TextUtils.isEmpty(packageName)) {
            return true;
        }
        if ("android".equals(packageName)) {
            return true;
        }
        if ("com.android.settings".equals(packageName)) {
            return true;
        }
        return false;
    }
}
