/*
 * Static shortcuts for checking login state and dropping the stored token. Each call builds a
 * fresh AccessTokenDao on the application context.
 */
package net.brisavik.android.kankou.api;

import android.content.Context;

public class AccessTokenUtil {
    /**
     * ログイン状態であればtrueを返す.
     */
    public static boolean isAccessTokenAvailable(Context context) {
        return (new AccessTokenDao(context.getApplicationContext())).isAccessTokenAvailable();
    }

    public static void removeAccessToken(Context context) {
        (new AccessTokenDao(context.getApplicationContext())).removeAccessToken();
    }

}
