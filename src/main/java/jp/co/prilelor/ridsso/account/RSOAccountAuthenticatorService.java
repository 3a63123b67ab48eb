/*
 * Hosts the account authenticator: the system binds to this service and gets the binder of the
 * authenticator made for it, so that object answers all account requests sent here.
 */
package jp.co.prilelor.ridsso.account;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;

/**
 * アカウントを操作する{@link RSOAccountAuthenticator}が動作する{@link Service}です。
 *
 * @see Service
 * @see RSOAccountAuthenticator
 */
@SuppressLint({"Registered"})
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class RSOAccountAuthenticatorService extends Service {

  private RSOAccountAuthenticator authenticator;

  @Override public void onCreate() {
    super.onCreate();

    // Created in onCreate, which runs before any onBind, so onBind does not see a null
    // authenticator.
    authenticator = new RSOAccountAuthenticator(this);
  }

  @Nullable
  @Override public IBinder onBind(Intent intent) {
    return authenticator.getIBinder();
  }
}
