/*
 * Reads, writes and removes two string values, a one-time token and the last client app name, in
 * one private preferences file through SharedPreferencesUtils. Setters and removers commit
 * synchronously, so a later getter on the same context sees the change. Getters return the empty
 * string when the key is absent.
 */
package jp.co.prilelor.ridsso.internal.preferences;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;

import jp.co.prilelor.ridsso.utils.SharedPreferencesUtils;

/**
 * RSO preferences locals.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class RSOPreferencesRepository {

    /**
     * Kept for the object's lifetime; every call opens the preferences file through it.
     */
    @NonNull
    private Context context;

    /**
     * Constructor.
     */
    public RSOPreferencesRepository(@NonNull Context context) {
        this.context = context;
    }

    @NonNull
    public String getOneTimeToken() {
        // The empty default is returned before any token is stored and after removeOneTimeToken,
        // so callers test for emptiness rather than null.
        return SharedPreferencesUtils.getString(context,
                RSOPreferencesProperties.PREF_NAME,
                RSOPreferencesProperties.KEY_ONE_TIME_TOKEN, "");
    }

    /**
     * Overwrites any earlier token; commit blocks the calling thread until the value is written.
     */
    public void setOneTimeToken(@NonNull String oneTimeToken) {
        SharedPreferencesUtils.commitString(context,
                RSOPreferencesProperties.PREF_NAME,
                RSOPreferencesProperties.KEY_ONE_TIME_TOKEN,
                oneTimeToken);
    }

    public void removeOneTimeToken() {
        SharedPreferencesUtils.remove(context,
                RSOPreferencesProperties.PREF_NAME,
                RSOPreferencesProperties.KEY_ONE_TIME_TOKEN);
    }

    /**
     * Same empty default as the token getter when no client app has been recorded.
     */
    @NonNull
    public String getLastAddAccountClientApp() {
        return SharedPreferencesUtils.getString(context,
                RSOPreferencesProperties.PREF_NAME,
                RSOPreferencesProperties.KEY_LAST_ADD_ACCOUNT_CLIENT_APP, "");
    }

    public void setLastAddAccountClientApp(@NonNull String clientAppName) {
        SharedPreferencesUtils.commitString(context,
                RSOPreferencesProperties.PREF_NAME,
                RSOPreferencesProperties.KEY_LAST_ADD_ACCOUNT_CLIENT_APP,
                clientAppName);
    }

    public void removeLastAddAccountClientApp() {
        SharedPreferencesUtils.remove(context,
                RSOPreferencesProperties.PREF_NAME,
                RSOPreferencesProperties.KEY_LAST_ADD_ACCOUNT_CLIENT_APP);
    }
}
