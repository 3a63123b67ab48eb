/*
 * Gives the authenticator its own access to AccountManager: it checks that an account exists, adds
 * one explicitly, removes one, and stores a login hint as an auth token. setLoginHint stores the
 * hint only after encrypting it with an RSA public key and Base64-encoding it. getLoginHint peeks
 * the token and reverses both steps with the matching private key. A hint written under one key
 * pair can only be read with that pair's private key; decryption with another key fails with the
 * cipher's exception.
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
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresPermission;
import android.text.TextUtils;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.interfaces.RSAPublicKey;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import jp.co.prilelor.ridsso.internal.Logger;
import jp.co.prilelor.ridsso.utils.Base64Utils;
import jp.co.prilelor.ridsso.utils.CipherUtils;

/**
 * {@link RSOAccountAuthenticator} が {@link AccountManager} へアクセスするクラスです。
 *
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class RSOAccountRepositoryForAuthenticator {

  private static final String TAG = "RSOAccountRepositoryForAuthenticator";

  /**
   * PKCS#1 v1.5 RSA limits plaintext to the key size in bytes minus 11, so a 2048-bit key holds at
   * most 245 bytes of hint.
   */
  private static final String CIPHER_ALGORITHM_TO_LOGIN_HINT = "RSA/ECB/PKCS1Padding";

  @NonNull private AccountManager accountManager;

  public RSOAccountRepositoryForAuthenticator(@NonNull Context context) {
    this.accountManager = AccountManager.get(context);
  }

  @RequiresPermission(Manifest.permission.GET_ACCOUNTS)
  public boolean exist(
      @NonNull Account account) {
    // Only accounts of the library's type are listed, so an account of another type never matches;
    // a match needs both the type and the name to be equal.
    Account[] accounts = accountManager.getAccountsByType(RSOAccountProperties.ACCOUNT_TYPE);

    for (Account one : accounts) {
      if (one.type.equals(account.type) && one.name.equals(account.name)) {
        return true;
      }
    }

    return false;
  }

  /**
   * ログインヒントを取得します。
   *
   * 保存時と逆の手順で処理を行います。
   * 1. Base64URLデコードを行う
   * 2. 秘密鍵復号を行う
   *
   * @param account
   * @param privateKey
   *
   * @return null if failed to get
   */
  @Nullable
  @RequiresPermission(Manifest.permission.AUTHENTICATE_ACCOUNTS)
  public String getLoginHint(
      @NonNull Account account,
      @NonNull PrivateKey privateKey) throws IllegalBlockSizeException,
      InvalidKeyException, BadPaddingException {

    // peekAuthToken reads the cached token without calling the authenticator, so a hint that was
    // never set, or that was invalidated, yields null here.
    String hintEncryptedBase64URLString =
        accountManager.peekAuthToken(account, "authTokenType_loginHint");
    if (TextUtils.isEmpty(hintEncryptedBase64URLString)) {
      return null;
    }

    byte[] hintEncryptedBinary;
    try {
      hintEncryptedBinary =
          Base64Utils.decodeBase64(hintEncryptedBase64URLString);
    } catch (IllegalArgumentException e) {
      Logger.d(TAG, "Can not Base64 decode login_hint. see android.util.Base64#decode().", e);
      // The decode failure is logged only when Logger is enabled, then rethrown as
      // IllegalArgumentException with the cause attached.
      throw new IllegalArgumentException(
          "Can not Base64 decode login_hint. see android.util.Base64#decode().", e);
    }

    byte[] hintBinary;
    try {
      hintBinary = CipherUtils.decrypt(hintEncryptedBinary, CIPHER_ALGORITHM_TO_LOGIN_HINT, privateKey);
    } catch (NoSuchPaddingException | NoSuchAlgorithmException e) {
      // Lack of support for the algorithm or padding becomes an unchecked exception, while a bad
      // key or bad ciphertext still surfaces as the declared checked exceptions.
      throw new RuntimeException(e);
    }

    // The bytes become a String with the platform default charset, which is UTF-8 on Android.
    return new String(hintBinary);
  }

  /**
   * ログインヒントの保存を行います。
   *
   * 1. 公開鍵暗号
   * 2. Base64URLエンコード
   *
   * @param account
   * @param loginHint
   * @param publicKey
   *
   */
  @RequiresPermission(Manifest.permission.AUTHENTICATE_ACCOUNTS)
  public void setLoginHint(@NonNull Account account,
                           @NonNull String loginHint,
                           @NonNull RSAPublicKey publicKey)
      throws InvalidKeyException, BadPaddingException, NoSuchAlgorithmException, IllegalBlockSizeException, NoSuchPaddingException,
      IllegalArgumentException {
    // Encrypting first and encoding second is the reverse of getLoginHint's order, so the stored
    // token is plain ASCII text.
    byte[] loginHintEncryptedBinary = CipherUtils.encrypt(loginHint, CIPHER_ALGORITHM_TO_LOGIN_HINT, publicKey);
    String loginHintEncryptedBase64URLString = Base64Utils.encodeBase64(loginHintEncryptedBinary);
    accountManager.setAuthToken(account,
        "authTokenType_loginHint",
        loginHintEncryptedBase64URLString);
  }

  /**
   * アカウントを追加します。
   *
   * @param newAccount
   *
   */
  @RequiresPermission(Manifest.permission.AUTHENTICATE_ACCOUNTS)
  public boolean addAccountExplicitly(
      @NonNull Account newAccount) {

    // The account is added with no password and no user data. AccountManager returns false when
    // the account already exists or cannot be added, and visibility is then left untouched.
    if (!accountManager.addAccountExplicitly(newAccount,
        null,
        null)) {
      return false;
    }

    // setAccountVisibility exists only from API 26. Setting both legacy package keys to VISIBLE
    // lets packages covered by either key see the new account.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      accountManager.setAccountVisibility(
          newAccount,
          "android:accounts:key_legacy_visible",
          AccountManager.VISIBILITY_VISIBLE
      );

      accountManager.setAccountVisibility(
          newAccount,
          "android:accounts:key_legacy_not_visible",
          AccountManager.VISIBILITY_VISIBLE
      );
    }

    return true;
  }

  /**
   * 指定アカウントを削除します。
   *
   * @param account
   * @param callbacks
   */
  @RequiresPermission(Manifest.permission.MANAGE_ACCOUNTS)
  public void requestRemoveAccount(
      @NonNull final Account account,
      @NonNull final RSOAccountRepository.Callbacks<Boolean> callbacks) {

    accountManager.removeAccount(account, new AccountManagerCallback<Boolean>() {
      @Override public void run(AccountManagerFuture<Boolean> future) {
        Boolean isSuccess;
        try {
          isSuccess = future.getResult();
        } catch (OperationCanceledException | IOException | AuthenticatorException e) {
          callbacks.onFailure(e);
          return;
        }

        // A false result from the future is also reported as a failure, with an
        // AuthenticatorException that has no message.
        if (isSuccess) {
          callbacks.onSuccess(true);
        } else {
          callbacks.onFailure(new AuthenticatorException());
        }
      }
    }, null);
  }
}
