package calvizo.rid.auth;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * RID認証のアクセストークンを保持する。
 */
public final class RidAuthLoginManager {

    private RidAuthLoginManager() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(Constants.TOKEN_XML, Context.MODE_PRIVATE);
    }

    /**
     * @return 保存したトークン。無ければ null
     */
    public static String getAccessToken(Context context) {
        return prefs(context).getString(Constants.TOKEN_PREFERENCE_KEY, null);
    }

    /**
     * @return トークンを保持していれば true
     */
    public static boolean isLogin(Context context) {
        return !TextUtils.isEmpty(getAccessToken(context));
    }

    /**
     * トークンを保存する。null なら削除する。
     */
    public static void saveAccessToken(Context context, String token) {
        SharedPreferences.Editor editor = prefs(context).edit();
        if (token == null) {
            editor.remove(Constants.TOKEN_PREFERENCE_KEY);
        } else {
            editor.putString(Constants.TOKEN_PREFERENCE_KEY, token);
        }
        editor.commit();
    }
}
