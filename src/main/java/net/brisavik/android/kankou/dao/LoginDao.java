/*
 * Saves and loads the auto-login flag in private SharedPreferences opened with a null name,
 * passing it through the LoginForm holder. load reports true when no flag has been saved yet.
 */
package net.brisavik.android.kankou.dao;

import android.content.Context;
import android.content.SharedPreferences;

public final class LoginDao {

    /**
     * Held strongly, unlike the weak reference in the content-provider DAOs.
     */
    private Context mContext;

    public LoginDao(Context context) {
        mContext = context;
    }

    public void save(LoginForm form) {
        // commit writes synchronously before returning.
        SharedPreferences preferences = this.mContext.getSharedPreferences((String) null, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(AUTO_LOGIN, form.mAutoLogin);
        editor.commit();
    }

    public LoginForm load() {
        LoginForm form = new LoginForm();
        SharedPreferences preferences = this.mContext.getSharedPreferences((String) null, Context.MODE_PRIVATE);
        form.mAutoLogin = preferences.getBoolean(AUTO_LOGIN, true);
        return form;
    }

    public static final class LoginForm  {
        public boolean mAutoLogin;
    }

    private static final String AUTO_LOGIN = "auto_login";

}
