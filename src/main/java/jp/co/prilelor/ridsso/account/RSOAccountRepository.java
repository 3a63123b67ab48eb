/*
 * Wraps AccountManager on the client side: it lists accounts of the library's type and starts
 * asynchronous add, remove and token requests. Each request passes a callback and a null handler,
 * so AccountManager runs the callback on the main thread. The callback reads the future and
 * reports through Callbacks, with either a value or the exception. Token requests use getAuthToken
 * with separate token types for the login hint, the thumbprint and the ID token, and an empty
 * token is reported as a failure. Callers need the permission named on each method.
 */
package jp.co.prilelor.ridsso.account;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresPermission;
import android.text.TextUtils;

import java.io.IOException;

import jp.co.prilelor.ridsso.RSOClientParam;

/**
 * {@link AccountManager} へアクセスするクラスです。
 *
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class RSOAccountRepository {

  private static final String TAG = "RSOAccountRepository";

  /**
   * Bundle key under which requestAddAccount passes the base authorization request URI, alongside
   * the client parameters, in the addAccount options.
   */
  public static final String KEY_BASE_AUTHZ_REQUEST_URI_STRING =
      "baseAuthZRequestUriString";

  @NonNull private AccountManager accountManager;

  public RSOAccountRepository(@NonNull Context context) {
    this.accountManager = AccountManager.get(context);
  }

  @RequiresPermission(Manifest.permission.GET_ACCOUNTS)
  public boolean hasAccount() {
    // True when at least one account of the library's type exists; accounts of other types are not
    // counted.
    return accountManager.getAccountsByType(RSOAccountProperties.ACCOUNT_TYPE).length > 0;
  }

  @NonNull
  @RequiresPermission(Manifest.permission.GET_ACCOUNTS)
  public Account[] getAccounts() {
    // AccountManager returns an empty array, not null, when no such account exists.
    return accountManager.getAccountsByType(RSOAccountProperties.ACCOUNT_TYPE);
  }

  /**
   * すべての処理は非同期で行います。
   *
   * @param account
   * @param callbacks
   */
  @RequiresPermission(Manifest.permission.MANAGE_ACCOUNTS)
  public void requestRemoveAccount(
      @NonNull final Account account,
      @NonNull final Callbacks<Boolean> callbacks) {

    // The remove_account flag carries the removal request inside an updateCredentials call with an
    // empty token type, rather than through removeAccount.
    final Bundle options = new Bundle();
    options.putBoolean("remove_account", true);
    accountManager.updateCredentials(account, "", options, null, new AccountManagerCallback<Bundle>() {
      @Override public void run(AccountManagerFuture<Bundle> future) {
        Bundle result;
        try {
          // Any bundle that the future yields counts as success; only cancellation, I/O and
          // authenticator errors go to onFailure.
          result = future.getResult();
        } catch (OperationCanceledException | IOException | AuthenticatorException e) {
          callbacks.onFailure(e);
          return;
        }

        callbacks.onSuccess(true);
      }
    }, null);
  }

  /**
   * すべての処理は非同期で行います。
   *
   * @param activity
   * @param callbacks
   */
  @RequiresPermission(Manifest.permission.MANAGE_ACCOUNTS)
  public void requestAddAccount(
      @NonNull final Activity activity,
      @NonNull RSOClientParam param,
      @NonNull String baseAuthZRequestUriString,
      @NonNull final Callbacks<Bundle> callbacks) {

    // The client parameters become a Bundle first, so the base URI can be added to the same
    // options that reach the authenticator.
    Bundle options = RSOClientParam.convertParamToBundle(param);
    options.putString(KEY_BASE_AUTHZ_REQUEST_URI_STRING, baseAuthZRequestUriString);

    // The account type alone selects the authenticator, with a null auth token type and null
    // required features; passing the activity lets AccountManager start any login screen the
    // authenticator returns.
    accountManager.addAccount(RSOAccountProperties.ACCOUNT_TYPE,
        null,
        null,
        options,
        activity,
        new AccountManagerCallback<Bundle>() {
          @Override public void run(AccountManagerFuture<Bundle> future) {
            Bundle result;
            try {
              // IllegalArgumentException is also caught here, so it reaches onFailure instead of
              // escaping the callback.
              result = future.getResult();
            } catch (OperationCanceledException
                | IOException
                | AuthenticatorException
                | IllegalArgumentException e) {
              callbacks.onFailure(e);
              return;
            }

            // The whole result bundle is handed on unchanged.
            callbacks.onSuccess(result);
          }
        }, null);
  }

  /**
   * すべての処理は非同期で行います。
   *
   * @param account
   * @param callbacks
   */
  @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
  @RequiresPermission(Manifest.permission.USE_CREDENTIALS)
  public void requestLoginHint(@NonNull Account account,
                               @NonNull final Callbacks<String> callbacks) {

    // notifyAuthFailure is false, so no notification is posted when the authenticator needs the
    // user; the result then has no KEY_AUTHTOKEN, and the empty check below turns it into a
    // failure.
    accountManager.getAuthToken(
        account,
        "authTokenType_loginHint",
        null,
        false,
        new AccountManagerCallback<Bundle>() {
          @Override public void run(AccountManagerFuture<Bundle> future) {
            Bundle result;
            try {
              result = future.getResult();
            } catch (OperationCanceledException | IOException | AuthenticatorException | IllegalArgumentException e) {
              callbacks.onFailure(e);
              return;
            }

            String loginHint = result.getString(AccountManager.KEY_AUTHTOKEN);
            // TextUtils.isEmpty covers both a missing key (null) and an empty string; either one
            // becomes an AuthenticatorException with an empty message.
            if (TextUtils.isEmpty(loginHint)) {
              callbacks.onFailure(new AuthenticatorException(""));
            } else {
              callbacks.onSuccess(loginHint);
            }
          }
        },
        null);
  }

  /**
   * すべての処理は非同期で行います。
   *
   * @param account
   * @param callbacks
   */
  @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
  @RequiresPermission(Manifest.permission.USE_CREDENTIALS)
  public void requestThumbprint(
      @NonNull Account account,
      @NonNull final Callbacks<String> callbacks) {

    // Same flow as requestLoginHint, but with the thumbprint token type; the token string is
    // passed to onSuccess as it is.
    accountManager.getAuthToken(
        account,
        "authTokenType_thumbprint",
        null,
        false,
        new AccountManagerCallback<Bundle>() {
          @Override public void run(AccountManagerFuture<Bundle> future) {
            Bundle result;
            try {
              result = future.getResult();
            } catch (OperationCanceledException | IOException | AuthenticatorException | IllegalArgumentException e) {
              callbacks.onFailure(e);
              return;
            }

            String loginHint = result.getString(AccountManager.KEY_AUTHTOKEN);
            if (TextUtils.isEmpty(loginHint)) {
              callbacks.onFailure(new AuthenticatorException(""));
            } else {
              callbacks.onSuccess(loginHint);
            }
          }
        },
        null);
  }

  /**
   * すべての処理は非同期で行います。
   *
   * @param account
   * @param options
   * @param activity
   * @param callbacks
   */
  @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
  @RequiresPermission(Manifest.permission.USE_CREDENTIALS)
  public void requestIdToken(@NonNull Account account,
                             @NonNull Bundle options,
                             @NonNull Activity activity,
                             @NonNull final Callbacks<String> callbacks) {

    // Unlike the other token requests, this one passes the caller's options and activity, so
    // AccountManager can launch an authenticator screen itself, and the ID token arrives after
    // that screen finishes.
    accountManager.getAuthToken(
        account,
        "authTokenType_idToken",
        options,
        activity,
        new AccountManagerCallback<Bundle>() {
          @Override public void run(AccountManagerFuture<Bundle> future) {
            Bundle result;
            try {
              result = future.getResult();
            } catch (OperationCanceledException | IOException | AuthenticatorException | IllegalArgumentException e) {
              callbacks.onFailure(e);
              return;
            }

            String idToken = result.getString(AccountManager.KEY_AUTHTOKEN);
            // As with the other tokens, a missing or empty ID token is reported as an
            // AuthenticatorException.
            if (TextUtils.isEmpty(idToken)) {
              callbacks.onFailure(new AuthenticatorException(""));
            } else {
              callbacks.onSuccess(idToken);
            }
          }
        },
        null);
  }

  /**
   * {@link AccountManager} の非同期処理でのコールバックを受け取るインターフェイスです。
   *
   * @param <T> 非同期処理から取り出す値の型を指定します
   *
   */
  public interface Callbacks<T> {
    /**
     * 非同期処理成功時のコールバック
     *
     * @param t
     */
    void onSuccess(@NonNull T t);

    /**
     * 非同期処理失敗時のコールバック
     *
     * @param throwable on authorize failed
     */
    void onFailure(@NonNull Throwable throwable);
  }
}
