/*
 * Holds a user name and password pair for basic authentication, refusing construction when either
 * is missing.
 */
package jp.co.prilelor.ridsso.internal.oidc;

import android.annotation.TargetApi;
import android.os.Build;
import android.support.annotation.NonNull;
import android.text.TextUtils;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class OIDCBasicAuthNUser {
    @NonNull
    public final String name;
    @NonNull
    public final String pass;

    public OIDCBasicAuthNUser(@NonNull String name, @NonNull String pass) {
        // TextUtils.isEmpty counts null as empty, so null and empty strings are both rejected.
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(pass))
            throw new IllegalArgumentException("name or pass is empty.");
        this.name = name;
        this.pass = pass;
    }
}
