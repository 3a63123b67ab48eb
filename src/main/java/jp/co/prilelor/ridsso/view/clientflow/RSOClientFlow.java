/*
 * Runs the client side of an SSO login as a chain of asynchronous steps. It optionally checks that
 * the authenticator app is available through a web API, then adds a new account or reuses the
 * given one, reads its login hint and thumbprint, and builds a PKCE authorization request URL for
 * the owner to load. shouldOverrideUrlLoading then catches the web view's redirects to fetch an ID
 * token, send the authorization response, and finally hand the authorization code back to the
 * owner. Every step checks the shared state holder and stops unless the flow is InProgress. The
 * holder passes at most one success or failure to the owner. The session object carries the
 * account, login hint, thumbprint and code verifier from step to step.
 */
package jp.co.prilelor.ridsso.view.clientflow;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import jp.co.prilelor.ridsso.RIDSSO;
import jp.co.prilelor.ridsso.RSOClientParam;
import jp.co.prilelor.ridsso.RSOPermissions;
import jp.co.prilelor.ridsso.account.RSOAccountRepository;
import jp.co.prilelor.ridsso.internal.Logger;
import jp.co.prilelor.ridsso.internal.oidc.OIDCAvailabilityAppApi;
import jp.co.prilelor.ridsso.internal.oidc.OIDCAvailabilityAppApiRequest;
import jp.co.prilelor.ridsso.internal.oidc.OIDCAvailabilityAppApiRequestAsyncTask;
import jp.co.prilelor.ridsso.internal.oidc.OIDCParamFactory;
import jp.co.prilelor.ridsso.internal.oidc.OIDCUri.AuthNResponseRedirectUri;
import jp.co.prilelor.ridsso.internal.oidc.OIDCUri.AuthZRequestUri;
import jp.co.prilelor.ridsso.internal.oidc.OIDCUri.AuthZRequestValidationRedirectUri;
import jp.co.prilelor.ridsso.internal.oidc.OIDCUri.AuthZResponseUri;
import jp.co.prilelor.ridsso.internal.oidc.OIDCUriFactory;
import jp.co.prilelor.ridsso.internal.oidc.OIDCWebApiRequest;
import jp.co.prilelor.ridsso.internal.oidc.OIDCWebApiResponse;
import jp.co.prilelor.ridsso.utils.AccountManagerUtils;
import jp.co.prilelor.ridsso.utils.NetworkUtils;
import jp.co.prilelor.ridsso.utils.PackageManagerUtils;
import jp.co.prilelor.ridsso.utils.UriUtils;

/**
 * Instances are made through Builder. Each instance can complete at most one flow, because nothing
 * in RSOClientFlowStateHolder ever leaves the Completed state. To log in again after a success,
 * failure or cancel, you need a new instance.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class RSOClientFlow {
  /**
   * Goes in front of most log lines, and also in front of many failure messages passed to the
   * owner and of the BuildException text, so those messages reach callers with this prefix.
   */
  private static final String LOG_PREFIX = "[ClientApp] [RSOClientFlow] ";
  private static final String TAG = "RSOClientFlow";

  // Factory (Repository)
  @NonNull
  private final RSOAccountRepository accountRepository;
  /**
   * Builds the availability API URI, the SSO front URI and the authorization response URI.
   */
  @NonNull
  private final OIDCUriFactory oidcUriFactory;
  /**
   * Makes the PKCE code verifier and its challenge, and names the challenge method that
   * requestAuthZ puts in the URL.
   */
  @NonNull
  private final OIDCParamFactory oidcParamFactory;
  /**
   * Assigned only in the constructor. It wraps the owner, so every outcome passes through its
   * Idle, InProgress and Completed gate before the owner sees it.
   */
  @NonNull
  private RSOClientFlowStateHolder rsoClientFlowStateHolder;
  // Flow Session
  @NonNull
  private RSOClientFlowSession rsoClientFlowSession;
  // Callback
  private RSOClientFlowEventListener rsoClientFlowEventListener;

  /**
   * Package-private, so callers normally go through Builder.build, which rejects a null
   * repository, factory or owner. The flow starts out Idle; nothing happens until start is called.
   */
  RSOClientFlow(@NonNull RSOAccountRepository accountRepository,
      @NonNull OIDCUriFactory oidcUriFactory,
      @NonNull OIDCParamFactory oidcParamFactory,
      @NonNull RSOClientFlowOwner rsoClientFlowOwner,
      @Nullable RSOClientFlowEventListener rsoClientFlowEventListener) {
    this.accountRepository = accountRepository;
    this.oidcUriFactory = oidcUriFactory;
    this.oidcParamFactory = oidcParamFactory;
    this.rsoClientFlowStateHolder = new RSOClientFlowStateHolder(rsoClientFlowOwner);
    this.rsoClientFlowEventListener = rsoClientFlowEventListener;
  }

  /**
   * The returned Builder already holds a repository made from the given context and default
   * factories. An owner must still be set, or build throws.
   */
  public static Builder builder(Context context) {
    return new Builder(context);
  }

  /**
   * 指定されたAccountに対して、SSOログインのフローを開始するメソッドです。
   *
   * @param baseAuthZRequestUri AuthZRequestに必要な情報が格納されたuri
   * @param clientParam         Clientの情報
   * @param accountOrNull       認証に使用するアカウント。
   *                            nullの場合は認証時に新規アカウントを作成する。
   * @return フローが始まった場合はtrue、そうでない場合はfalse
   */
  public boolean start(@NonNull Uri baseAuthZRequestUri,
      @NonNull RSOClientParam clientParam,
      @Nullable Account accountOrNull) {

    // set RSOClientFlowSession
    final RSOClientFlowSession session = new RSOClientFlowSession(clientParam,
        accountOrNull);
    // The base URI is set on the session before the state check. Later steps read the client's
    // state, redirect_uri and login_hint from it.
    session.setBaseAuthZRequestUri(baseAuthZRequestUri);

    // change and check state
    synchronized (this) {
      // Moves the flow from Idle to InProgress in one locked step. A second call while a flow is
      // running, or after one has completed, returns false without any callback.
      if (!rsoClientFlowStateHolder.start()) {
        return false;
      }
    }
    // The session is stored only once the state check has passed, so a refused start leaves a
    // running flow's session as it was. The failure callbacks below report with it.
    rsoClientFlowSession = session;

    // Permission & SDK Version
    if (checkNotGrantedPermissionWithFinish()) {
      // By now the permission check has already reported NOT_GRANTED_NEEDS_PERMISSION through
      // onFail and marked the flow Completed. A false return here means the flow ended, not that
      // it was refused.
      return false;
    }
    // The same pattern applies to the SDK check: NOT_SUPPORT_SDK_VERSION is reported first, then
    // false is returned.
    if (checkNotSupportSdkVersionWithFinish()) return false;

    // A debug config flag skips the availability web API and goes straight to the account steps.
    if (RIDSSO.getConfig().getConfigDebug().isSkipRequestAvailableAppApi()) {
      startSSOLogin(rsoClientFlowSession);
    } else {
      checkAvailabilityAuthenticatorApp(rsoClientFlowSession);
    }
    // true only means the asynchronous chain has begun. The real result arrives later through the
    // owner's onSucceeded or onFail.
    return true;
  }

  /**
   * Picks the first account step. A null account leads to adding a new account; an existing one
   * has its stored login hint checked against the request first.
   */
  private void startSSOLogin(@NonNull final RSOClientFlowSession session) {
    Logger.d(TAG, LOG_PREFIX + "startSSOLogin. account:" + session.getAccount());

    // This method is also called from the availability callback, so the flow may have been
    // cancelled or failed while the request was running. The guard stops the chain in that case.
    if (rsoClientFlowStateHolder.isNotInProgress()) return;
    if (session.getAccount() == null) {
      requestAddAccount(session);
    } else {
      checkExistLoginHint(session);
    }
  }

  /**
   * Makes three local checks (package name, certificate hash, network), then calls the
   * availability API in the background. Each failure ends the flow with its own result code; only
   * an SSO-available success response continues to startSSOLogin.
   */
  private void checkAvailabilityAuthenticatorApp(@NonNull final RSOClientFlowSession session) {
    Logger.d(TAG, LOG_PREFIX + "[CheckAvailabilityAuthenticatorApp] start");
    final Activity activity = rsoClientFlowStateHolder.getActivity();

    // Looks up the authenticator package using a fixed string prefix. A null or empty result means
    // no such authenticator is installed, which is reported as UNSUPPORTED_OPERATION.
    final String authenticatorPackageName = AccountManagerUtils.getAuthenticatorPackageName(activity,
        "jp.co.solnevan");
    Logger.d(TAG, LOG_PREFIX + "[CheckAvailabilityAuthenticatorApp] authenticatorPackageName:"
        + authenticatorPackageName);
    if (TextUtils.isEmpty(authenticatorPackageName)) {
      rsoClientFlowStateHolder.onFail(RIDSSO.Result.Error.Code.UNSUPPORTED_OPERATION,
          LOG_PREFIX
              + "[CheckAvailabilityAuthenticatorApp] can not find to authenticator package name.",
          rsoClientFlowSession);
      return;
    }

    // The certificate hash of that package is sent as the fingerprint parameter of the
    // availability request, so the request cannot be made without it.
    final String certificateHash = PackageManagerUtils.getCertificateHash(activity,
        authenticatorPackageName);
    Logger.d(TAG, LOG_PREFIX
        + "[CheckAvailabilityAuthenticatorApp] certificate fingerprint: "
        + certificateHash);
    if (TextUtils.isEmpty(certificateHash)) {
      rsoClientFlowStateHolder.onFail(RIDSSO.Result.Error.Code.UNSUPPORTED_OPERATION,
          LOG_PREFIX
              + "[CheckAvailabilityAuthenticatorApp] can not calculate to certificate fingerprint. "
              + "authenticator package:" + authenticatorPackageName,
          rsoClientFlowSession);
      return;
    }

    // Checked before sending, so no network becomes NETWORK_ERROR rather than a connection failure
    // inside the task.
    if (!NetworkUtils.available(activity)) {
      rsoClientFlowStateHolder.onFail(RIDSSO.Result.Error.Code.NETWORK_ERROR, "Not available network.",
          rsoClientFlowSession);
      return;
    }
    final String availabilityAppApiPath = oidcUriFactory.factoryAvailabilityAppApiUri()
                                                        .toString();

    final OIDCWebApiRequest.DefaultRequestHeader header = new OIDCWebApiRequest
        .DefaultRequestHeader();
    final OIDCAvailabilityAppApi.Request.Param param = OIDCAvailabilityAppApi.Request.Param.builder()
                                                                                           .setCertificateFingerprint(
                                                                                               certificateHash)
                                                                                           .build();

    // Connect and read timeouts come from the global RIDSSO config, so they are the same as for
    // other requests that take them from there.
    final OIDCAvailabilityAppApiRequest request = new OIDCAvailabilityAppApiRequest(
        availabilityAppApiPath)
        .setParam(param)
        .setHeader(header)
        .setConnectTimeOutMillis(RIDSSO.getConfig().getConnectTimeOutMillis())
        .setReadTimeOutMillis(RIDSSO.getConfig().getReadTimeOutMillis());
    Logger.d(TAG, LOG_PREFIX
        + "[CheckAvailabilityAuthenticatorApp] URI:"
        + availabilityAppApiPath);

    // Runs on AsyncTask.THREAD_POOL_EXECUTOR rather than the default serial executor, so this
    // request does not wait behind other AsyncTasks in the app.
    new OIDCAvailabilityAppApiRequestAsyncTask(request, new OIDCWebApiRequest.Callbacks<OIDCAvailabilityAppApi.Response.Success, OIDCAvailabilityAppApi.Response.Error>() {

      @Override
      public void onSuccess(@NonNull OIDCAvailabilityAppApi.Response.Success success) {
        Logger.d(TAG, LOG_PREFIX
            + "[CheckAvailabilityAuthenticatorApp] success asIdp:"
            + success.asIdP
            + " asRP:"
            + success.asRP
            + " target:"
            + authenticatorPackageName);
        // A 2xx response can still say SSO is unavailable. isSSOAvailableResponse decides, based
        // on the asIdP and asRP values logged above, and a negative answer ends the flow with
        // SSO_NOT_AVAILABLE.
        if (!OIDCAvailabilityAppApi.isSSOAvailableResponse(success)) {
          rsoClientFlowStateHolder.onFail(RIDSSO.Result.Error.Code.SSO_NOT_AVAILABLE,
              LOG_PREFIX
                  + "[CheckAvailabilityAuthenticatorApp] ",
              rsoClientFlowSession);
          return;
        }
        startSSOLogin(session);
      }

      @Override
      public void onError(@NonNull OIDCAvailabilityAppApi.Response.Error error) {

        int httpStatusCode = error.httpResponse.statusCode;
        final String body = "httpStatusCode:"
            + httpStatusCode
            + "body:"
            + error.httpResponse.body;
        Logger.d(TAG, LOG_PREFIX
            + "[CheckAvailabilityAuthenticatorApp] error " + body);
        // Only 5xx statuses count as server errors. For example, 503 gives SERVER_ERROR, while 404
        // or 400 falls to the else branch and gives UNSUPPORTED_OPERATION.
        if (httpStatusCode >= HttpURLConnection.HTTP_INTERNAL_ERROR) {
          rsoClientFlowStateHolder.onFail(
              RIDSSO.Result.Error.Code.SERVER_ERROR,
              LOG_PREFIX
                  + "[CheckAvailabilityAuthenticatorApp] "
                  + body,
              rsoClientFlowSession);
        } else {
          // 認証アプリ(仮)が動いて無い可能性
          rsoClientFlowStateHolder.onFail(
              RIDSSO.Result.Error.Code.UNSUPPORTED_OPERATION,
              LOG_PREFIX
                  + "[CheckAvailabilityAuthenticatorApp] "
                  + body,
              rsoClientFlowSession);
        }
      }

      @Override
      public void onFailure(@NonNull OIDCWebApiResponse.Failure failure) {
        Logger.e(TAG, LOG_PREFIX
            + "[CheckAvailabilityAuthenticatorApp] failure");
        final String message = LOG_PREFIX
            + "[CheckAvailabilityAuthenticatorApp] "
            + failure.httpResponse.throwable.getMessage();
        final Throwable throwable = failure.httpResponse.throwable;
        // Maps the transport exception to a result code: IllegalArgumentException gives
        // ILLEGAL_ARGUMENT, FileNotFoundException gives NETWORK_ERROR, and any other throwable
        // gives UNSUPPORTED_OPERATION. The message carries the throwable's own text.
        if (throwable instanceof IllegalArgumentException) {
          rsoClientFlowStateHolder.onFail(RIDSSO.Result.Error.Code.ILLEGAL_ARGUMENT,
              message, rsoClientFlowSession);
        } else if (throwable instanceof FileNotFoundException) {
          rsoClientFlowStateHolder.onFail(RIDSSO.Result.Error.Code.NETWORK_ERROR,
              message, rsoClientFlowSession);
        } else {
          rsoClientFlowStateHolder.onFail(RIDSSO.Result.Error.Code.UNSUPPORTED_OPERATION,
              message, rsoClientFlowSession);
        }
      }
    }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
  }

  // AddAccount前に AuthZRKeyValues の login_hint が一致するかどうかを確認
  private void checkExistLoginHint(@NonNull final RSOClientFlowSession session) {
    // Reads the login hint stored for the existing account. If it differs from the request's
    // login_hint, the account is dropped from the session and a new one is added. Otherwise the
    // hint is kept and the flow goes on to the thumbprint.
    Logger.d(TAG, LOG_PREFIX + "[CheckExistLoginHint]start");
    if (rsoClientFlowStateHolder.isNotInProgress()) return;

    if (checkNotGrantedPermissionWithFinish()) return;

    accountRepository.requestLoginHint(session.getAccount(), new RSOAccountRepository.Callbacks<String>() {

      @Override
      public void onSuccess(@NonNull String loginHint) {
        Logger.d(TAG, LOG_PREFIX + "[CheckExistLoginHint]success");

        // Example: the base URI has login_hint=abc but the account holds xyz, so
        // unmatchedLoginHint returns true and the user is sent to add a different account. With
        // abc on both sides, the flow continues with this account.
        if(unmatchedLoginHint(session.getBaseAuthZRequestUri(), loginHint)) {
          session.setAccount(null);
          requestAddAccount(session);

        } else {
          session.setLoginHint(loginHint);
          requestThumbprint(session, session.getAccount());
        }

      }

      @Override
      public void onFailure(@NonNull Throwable throwable) {
        Logger.d(TAG, LOG_PREFIX + "[CheckExistLoginHint]failure");
        Logger.w(TAG, throwable);
        int rikuponResultCode;
        // Unlike the other account steps, an IllegalArgumentException here does not end the flow.
        // The stale account is removed and the add-account step is retried.
        if (throwable instanceof IOException) {
          rikuponResultCode = RIDSSO.Result.Error.Code.NETWORK_ERROR;
        } else if (throwable instanceof IllegalArgumentException) {
          requestRemoveAccountWithRetry(session, session.getAccount());
          return;
        } else if (throwable instanceof OperationCanceledException) {
          rikuponResultCode = RIDSSO.Result.Error.Code.OPERATION_CANCELED;

        } else if (throwable instanceof AuthenticatorException) {
          rikuponResultCode = RIDSSO.Result.Error.Code.UNSUPPORTED_OPERATION;
        } else {
          rikuponResultCode = RIDSSO.Result.Error.Code.UNKNOWN;
        }
        // Every other throwable ends the flow. The throwable's message, which may be null, is
        // passed to the owner.
        rsoClientFlowStateHolder.onFail(
            rikuponResultCode,
            throwable.getMessage(),
            rsoClientFlowSession
        );
      }
    });
  }

  /**
   * @return trueだと一致しない。falseだと一致する。
   */
  private static boolean unmatchedLoginHint(Uri baseAuthZRequestUri, String accountLoginHint) {
    // Returns true only when both hints exist and differ. A null account hint, or a base URI with
    // no login_hint key, counts as a match. So the flow only swaps accounts when the request asks
    // for a specific user who differs from the stored one.
    Logger.d(TAG, "[unmatchedLoginHint]ssoLoginUrlString=" + baseAuthZRequestUri.toString());
    Logger.d(TAG, "[unmatchedLoginHint]actual=" + baseAuthZRequestUri.getQueryParameter("login_hint") + " check=" + accountLoginHint);

    if (accountLoginHint == null) {
      Logger.d(TAG, "[unmatchedLoginHint]not chosen account");
      return false;
    } else if (!baseAuthZRequestUri.getQueryParameterNames().contains("login_hint")) {
      Logger.d(TAG, "[unmatchedLoginHint]not contains login_hint");
      return false;
    } else {
      if (
          TextUtils.equals(
              baseAuthZRequestUri.getQueryParameter(AuthZRequestUri.QueryKey.login_hint.name()),
              accountLoginHint)
          ) {
        Logger.d(TAG, "[unmatchedLoginHint]matched login_hint");
        return false;
      } else {
        Logger.d(TAG, "[unmatchedLoginHint]unmatched login_hint");
        return true;
      }
    }
  }

  /**
   * Calls the listener's onStartAddAccount before the repository call and onCompleteAddAccount in
   * both callbacks, so the two notifications come as a pair whenever the repository answers.
   */
  private void requestAddAccount(@NonNull final RSOClientFlowSession session) {
    Logger.d(TAG, LOG_PREFIX + "[RequestAddAccount] start");

    if (rsoClientFlowStateHolder.isNotInProgress()) return;
    if (checkNotGrantedPermissionWithFinish()) return;

    if( rsoClientFlowEventListener != null ) {
      rsoClientFlowEventListener.onStartAddAccount();
    }

    // The full base authorization URI is passed along as a string, together with the client
    // parameters and the owner's activity.
    accountRepository.requestAddAccount(
        rsoClientFlowStateHolder.getActivity(),
        session.getClientParam(),
        session.getBaseAuthZRequestUri().toString(),
        new RSOAccountRepository.Callbacks<Bundle>() {

          @Override
          public void onSuccess(@NonNull Bundle resultBundle) {
            if( rsoClientFlowEventListener != null) {
              rsoClientFlowEventListener.onCompleteAddAccount();
            }

            // The new account is rebuilt from the name and type in the result bundle. It replaces
            // the session's account before its login hint is fetched.
            final String name = resultBundle.getString(AccountManager.KEY_ACCOUNT_NAME);
            final String type = resultBundle.getString(AccountManager.KEY_ACCOUNT_TYPE);
            Logger.d(TAG, LOG_PREFIX + "[RequestAddAccount] success name:" + name + ", type:" + type);

            final Account loginAccount = new Account(name, type);
            session.setAccount(loginAccount);
            requestLoginHint(session, loginAccount);
          }

          @Override
          public void onFailure(@NonNull Throwable throwable) {
            if( rsoClientFlowEventListener != null) {
              rsoClientFlowEventListener.onCompleteAddAccount();
            }

            Logger.d(TAG, LOG_PREFIX + "[RequestAddAccount] failure");

            Logger.w(TAG, throwable);
            int rikuponResultCode;
            if (throwable instanceof IOException) {
              rikuponResultCode = RIDSSO.Result.Error.Code.NETWORK_ERROR;
            } else if (throwable instanceof IllegalArgumentException) {
              rikuponResultCode = RIDSSO.Result.Error.Code.ILLEGAL_ARGUMENT;
            } else if (throwable instanceof OperationCanceledException) {
              rikuponResultCode = RIDSSO.Result.Error.Code.OPERATION_CANCELED;
            } else if (throwable instanceof AuthenticatorException) {
              rikuponResultCode = RIDSSO.Result.Error.Code.UNSUPPORTED_OPERATION;
            } else {
              rikuponResultCode = RIDSSO.Result.Error.Code.UNKNOWN;
            }
            rsoClientFlowStateHolder.onFail(
                rikuponResultCode,
                throwable.getMessage(),
                rsoClientFlowSession
            );
          }
        }
    );
  }

  /**
   * Used after adding an account. The hint is stored without comparing it to the request's
   * login_hint, and an IllegalArgumentException here ends the flow instead of triggering account
   * removal.
   */
  private void requestLoginHint(
      @NonNull final RSOClientFlowSession session,
      @NonNull final Account loginAccount) {
    Logger.d(TAG, LOG_PREFIX + "[RequestLoginHint] start account:" + loginAccount);

    if (rsoClientFlowStateHolder.isNotInProgress()) return;
    if (checkNotGrantedPermissionWithFinish()) return;

    accountRepository.requestLoginHint(loginAccount, new RSOAccountRepository.Callbacks<String>() {

      @Override
      public void onSuccess(@NonNull String loginHint) {
        Logger.d(
            TAG,
            LOG_PREFIX + "[RequestLoginHint] success login_hint:"
                + loginHint
                + ", account:"
                + loginAccount
        );
        session.setLoginHint(loginHint);
        requestThumbprint(session, loginAccount);
      }

      @Override
      public void onFailure(@NonNull Throwable throwable) {
        Logger.d(TAG, LOG_PREFIX + "[RequestLoginHint] failure");

        Logger.w(TAG, throwable);
        int rikuponResultCode;
        if (throwable instanceof IOException) {
          rikuponResultCode = RIDSSO.Result.Error.Code.NETWORK_ERROR;
        } else if (throwable instanceof IllegalArgumentException) {
          rikuponResultCode = RIDSSO.Result.Error.Code.ILLEGAL_ARGUMENT;
        } else if (throwable instanceof OperationCanceledException) {
          rikuponResultCode = RIDSSO.Result.Error.Code.OPERATION_CANCELED;
        } else if (throwable instanceof AuthenticatorException) {
          rikuponResultCode = RIDSSO.Result.Error.Code.UNSUPPORTED_OPERATION;
        } else {
          rikuponResultCode = RIDSSO.Result.Error.Code.UNKNOWN;
        }
        rsoClientFlowStateHolder.onFail(
            rikuponResultCode,
            throwable.getMessage(),
            rsoClientFlowSession
        );
      }
    });
  }

  /**
   * Fetches the account's thumbprint. Only after it is stored on the session does requestAuthZ
   * run, because the authorization URL includes it.
   */
  private void requestThumbprint(
      @NonNull final RSOClientFlowSession session,
      @NonNull final Account loginAccount) {
    Logger.d(TAG, LOG_PREFIX + "[RequestThumbprint] start account:" + loginAccount);

    if (rsoClientFlowStateHolder.isNotInProgress()) return;
    if (checkNotGrantedPermissionWithFinish()) return;

    accountRepository.requestThumbprint(loginAccount, new RSOAccountRepository.Callbacks<String>() {

      @Override
      public void onSuccess(@NonNull String thumbprint) {
        Logger.d(
            TAG,
            LOG_PREFIX + "[RequestThumbprint] success thumbprint:"
                + thumbprint
                + ", account:"
                + loginAccount
        );
        session.setThumbprint(thumbprint);
        requestAuthZ(session);
      }

      @Override
      public void onFailure(@NonNull Throwable throwable) {
        Logger.d(TAG, LOG_PREFIX + "[RequestThumbprint] failure");

        Logger.w(TAG, throwable);
        int rikuponResultCode;
        if (throwable instanceof IOException) {
          rikuponResultCode = RIDSSO.Result.Error.Code.NETWORK_ERROR;
        } else if (throwable instanceof IllegalArgumentException) {
          rikuponResultCode = RIDSSO.Result.Error.Code.ILLEGAL_ARGUMENT;
        } else if (throwable instanceof OperationCanceledException) {
          rikuponResultCode = RIDSSO.Result.Error.Code.OPERATION_CANCELED;
        } else if (throwable instanceof AuthenticatorException) {
          rikuponResultCode = RIDSSO.Result.Error.Code.UNSUPPORTED_OPERATION;
        } else {
          rikuponResultCode = RIDSSO.Result.Error.Code.UNKNOWN;
        }
        rsoClientFlowStateHolder.onFail(
            rikuponResultCode,
            throwable.getMessage(),
            rsoClientFlowSession
        );
      }
    });
  }

  /**
   * Builds the authorization request from the client's base URI plus thumbprint, PKCE values and
   * login hint, then asks the owner to load it. A missing network ends the flow first.
   */
  private void requestAuthZ(@NonNull final RSOClientFlowSession session) {
    Logger.d(TAG, LOG_PREFIX + "[RequestAuthZ] start");

    if (rsoClientFlowStateHolder.isNotInProgress()) return;
    if (!NetworkUtils.available(rsoClientFlowStateHolder.getActivity())) {
      rsoClientFlowStateHolder.onFail(RIDSSO.Result.Error.Code.NETWORK_ERROR, LOG_PREFIX + "[RequestAuthZ] " + "Not available network.", rsoClientFlowSession);
      return;
    }

    // create authz request url
    final String codeVerifier = oidcParamFactory.factoryCodeVerifier();
    final Uri baseUri = rsoClientFlowSession.getBaseAuthZRequestUri();
    final Set<String> paramNames = baseUri.getQueryParameterNames();
    // The scheme, encoded authority and path are copied unchanged. The query is rebuilt from
    // scratch, so the order and selection of parameters is set below.
    final Uri.Builder builder = new Uri.Builder()
        .scheme(baseUri.getScheme())
        .encodedAuthority(baseUri.getEncodedAuthority())
        .path(baseUri.getPath());
    // - AuthZ Request Key Values
    for (final String key : paramNames) {
      // request_type is dropped entirely, and login_hint is dropped here so it can be appended
      // once from the session. For example, ?client_id=c&login_hint=a&request_type=x becomes
      // client_id=c, thumbprint, code_challenge, code_challenge_method, then login_hint.
      if (TextUtils.equals(key, AuthZRequestUri.QueryKey.request_type.name())
          || TextUtils.equals(key, AuthZRequestUri.QueryKey.login_hint.name())) {
        continue;
      }
      // getQueryParameterNames gives each key once, and getQueryParameter returns the first value.
      // So a key repeated in the base URI is copied once, with its first value only.
      builder.appendQueryParameter(key, baseUri.getQueryParameter(key));
    }
    // - Thumbprint
    builder.appendQueryParameter("thumbprint", session.getThumbprint());
    // - CodeChallenge ( CodeVerifier )
    builder.appendQueryParameter(
        "code_challenge",
        oidcParamFactory.factoryCodeChallenge(codeVerifier));
    // - CodeChallengeMethod ( CodeVerifier )
    builder.appendQueryParameter(
        "code_challenge_method",
        oidcParamFactory.getCodeChallengeMethod());
    // - LoginHint
    builder.appendQueryParameter(AuthZRequestUri.QueryKey.login_hint.name(),
        session.getLoginHint());
    final Uri authZRequestUri = builder.build();
    // Stored only after the URL is built, so the verifier on the session always belongs to the
    // challenge the owner is about to load.
    session.setCodeVerifier(codeVerifier);

    // The owner loads this URL, typically in its web view. The next step starts only when that
    // page redirects to the validation URI caught in shouldOverrideUrlLoading.
    Logger.d(TAG, LOG_PREFIX + "[RequestAuthZ] open client AuthZR : "
        + authZRequestUri.toString());
    // Start AuthZ Redirection
    rsoClientFlowStateHolder.startAuthZRequest(authZRequestUri.toString());
  }

  /**
   * Reached when the validation redirect carries key_state=registered. The nonce and client_id
   * from that redirect must be non-empty. amr_values may be null and is passed through as it is.
   */
  private void requestIdToken(
      @NonNull final RSOClientFlowSession session,
      @NonNull final Uri authZRequestValidationRedirectUri) {
    Logger.d(TAG, LOG_PREFIX + "[RequestIdToken] start");

    if (rsoClientFlowStateHolder.isNotInProgress()) return;

    final String nonce = authZRequestValidationRedirectUri.getQueryParameter(
        AuthZRequestValidationRedirectUri.QueryKey.nonce.name());
    final String clientId = authZRequestValidationRedirectUri.getQueryParameter(
        AuthZRequestValidationRedirectUri.QueryKey.client_id.name());
    final String amrValues = authZRequestValidationRedirectUri.getQueryParameter(
        AuthZRequestValidationRedirectUri.QueryKey.amr_values.name());
    if (TextUtils.isEmpty(nonce)) {
      rsoClientFlowStateHolder.onFail(RIDSSO.Result.Error.Code.ILLEGAL_ARGUMENT,
          LOG_PREFIX
              + "[RequestIdToken] Empty nonce from Rikupon. Need nonce for generate IdToken.",
          rsoClientFlowSession);
      return;
    }
    if (TextUtils.isEmpty(clientId)) {
      rsoClientFlowStateHolder.onFail(RIDSSO.Result.Error.Code.ILLEGAL_ARGUMENT,
          LOG_PREFIX
              + "[RequestIdToken] Empty client id from Rikupon. Need client id for generate IdToken.",
          rsoClientFlowSession);
      return;
    }

    // The option keys expected by the repository differ from the query keys: client_id is sent as
    // "audience".
    final Bundle options = new Bundle();
    options.putString("amrValues", amrValues);
    options.putString("audience", clientId);
    options.putString("nonce", nonce);

    accountRepository.requestIdToken(
        session.getAccount(),
        options,
        rsoClientFlowStateHolder.getActivity(),
        new RSOAccountRepository.Callbacks<String>() {

          @Override
          public void onSuccess(@NonNull String idToken) {
            Logger.d(TAG, LOG_PREFIX + "[RequestIdToken] success account:" + session.getAccount());
            // The same redirect URI is passed on so that responseAuthZ can copy its state value
            // into the authorization response.
            responseAuthZ(authZRequestValidationRedirectUri, idToken);
          }

          @Override
          public void onFailure(@NonNull Throwable throwable) {
            Logger.d(TAG, LOG_PREFIX + "[RequestIdToken] failure account:" + session.getAccount());

            Logger.w(TAG, throwable);
            int rikuponResultCode;
            if (throwable instanceof IOException) {
              rikuponResultCode = RIDSSO.Result.Error.Code.NETWORK_ERROR;
            } else if (throwable instanceof IllegalArgumentException) {
              rikuponResultCode = RIDSSO.Result.Error.Code.ILLEGAL_ARGUMENT;
            } else if (throwable instanceof OperationCanceledException) {
              rikuponResultCode = RIDSSO.Result.Error.Code.OPERATION_CANCELED;
            } else if (throwable instanceof AuthenticatorException) {
              rikuponResultCode = RIDSSO.Result.Error.Code.UNSUPPORTED_OPERATION;
            } else {
              rikuponResultCode = RIDSSO.Result.Error.Code.UNKNOWN;
            }
            rsoClientFlowStateHolder.onFail(
                rikuponResultCode,
                throwable.getMessage(),
                rsoClientFlowSession
            );
          }
        }
    );
  }

  /**
   * Builds the authorization response URI at the configured SSO front with the ID token and state,
   * then asks the owner to load it. The web flow then continues until the AuthN redirect back to
   * the client's redirect_uri.
   */
  private void responseAuthZ(@NonNull final Uri authZRequestValidationRedirectUri,
      @NonNull String idToken) {
    Logger.d(TAG, LOG_PREFIX + "[RequestAuthZ] " + "start");

    if (rsoClientFlowStateHolder.isNotInProgress()) return;
    if (!NetworkUtils.available(rsoClientFlowStateHolder.getActivity())) {
      rsoClientFlowStateHolder.onFail(RIDSSO.Result.Error.Code.NETWORK_ERROR,
          LOG_PREFIX
              + "[RequestAuthZ] "
              + "Not available network.", rsoClientFlowSession);
      return;
    }

    // parameter for AuthZResponse
    final Map<AuthZResponseUri.QueryKey, String> param = createAuthZResponseUriParam(
        authZRequestValidationRedirectUri, idToken);

    // The front URI combines the config's base URI and basic-auth user with a response path taken
    // from the debug config. The validation-redirect check builds its expected path from the same
    // config value.
    final Uri sSOFrontUri = oidcUriFactory.factorySSOFrontUriWithoutParam(
        RIDSSO.getConfig().getSSOFrontUri(),
        RIDSSO.getConfig().getSSOFrontBasicAuthNUser(),
        RIDSSO.getConfig().getConfigDebug().getAuthZResponseUriPath());
    final Uri authZResponseUri;
    try {
      // The factory checks the parameters against AuthZResponseUri.REQUIRE_QUERY_KEYS. An
      // IllegalArgumentException from it ends the flow as ILLEGAL_ARGUMENT instead of propagating.
      authZResponseUri = oidcUriFactory.factoryAuthZResponseUri(
          sSOFrontUri,
          param,
          AuthZResponseUri.REQUIRE_QUERY_KEYS
      );
    } catch (IllegalArgumentException e) {
      Logger.e(TAG, LOG_PREFIX + "[RequestAuthZ] " + e.getMessage(), e);
      rsoClientFlowStateHolder.onFail(RIDSSO.Result.Error.Code.ILLEGAL_ARGUMENT, LOG_PREFIX + "[RequestAuthZ] " + e.getMessage(), rsoClientFlowSession);
      return;
    }

    rsoClientFlowStateHolder.startAuthZResponse(authZResponseUri.toString());
  }

  /**
   * state is copied as it stands from the validation redirect, and is null if that redirect had no
   * state key. The ID token and state are the only entries put in the map.
   */
  @NonNull
  private Map<AuthZResponseUri.QueryKey, String> createAuthZResponseUriParam(
      @NonNull final Uri authZRequestValidationRedirectUri,
      @NonNull String idToken) {
    final String state = authZRequestValidationRedirectUri.getQueryParameter(
        AuthZRequestValidationRedirectUri.QueryKey.state.name());
    return AuthZResponseUri.builder().idToken(idToken).state(state).build();
  }

  /**
   * Recognises the validation redirect. The expected scheme and host come from the SSO front URI,
   * and the path from the debug config's response path. UriUtils.validate also receives every key
   * in the required key list, so the URI is checked for all of them.
   */
  private boolean checkAuthZRequestValidationRedirectHook(
      @NonNull RSOClientFlowSession session,
      Uri uri) {
    if (uri == null) return false;
    final Uri validationUri = RIDSSO.getConfig().getSSOFrontUri().buildUpon()
                                    .path(RIDSSO.getConfig().getConfigDebug().getAuthZResponseUriPath())
                                    .build();

    final Set<String> keys = new HashSet<>();
    for (AuthZRequestValidationRedirectUri.QueryKey key : AuthZRequestValidationRedirectUri
        .REQUIRE_QUERY_KEYS) {
      keys.add(key.name());
    }
    return UriUtils.validate(uri, validationUri.getScheme(),
        validationUri.getHost(),
        validationUri.getPath(),
        keys,
        null);
  }

  /**
   * Compares only scheme and host with the decoded redirect_uri from the client's base URI, so any
   * path on that host is taken as the AuthN redirect. The path and required keys are checked
   * afterwards by checkAuthNResponseRedirectSucceeded.
   */
  private boolean checkAuthNResponseRedirectHook(
      @NonNull RSOClientFlowSession session,
      Uri uri) {
    if (uri == null) return false;
    final Uri validationUri = Uri.parse(Uri.decode(rsoClientFlowSession.getBaseAuthZRequestUri()
                                                                       .getQueryParameter("redirect_uri")));

    if (!validationUri.getScheme()
        .equals(uri.getScheme())) {
      return false;
    }
    if (!validationUri.getHost()
        .equals(uri.getHost())) {
      return false;
    }

    return true;
  }

  /**
   * Checks the same redirect_uri target, adding its path and the AuthN response's required keys. A
   * URI that fails here but passed the host check is treated as a failed response.
   */
  private boolean checkAuthNResponseRedirectSucceeded(
      @NonNull RSOClientFlowSession session,
      Uri uri) {
    if (uri == null) return false;
    final Uri validationUri = Uri.parse(Uri.decode(rsoClientFlowSession.getBaseAuthZRequestUri()
                                                                       .getQueryParameter("redirect_uri")));

    final Set<String> keys = new HashSet<>();
    for (AuthNResponseRedirectUri.QueryKey key : AuthNResponseRedirectUri.REQUIRE_QUERY_KEYS) {
      keys.add(key.name());
    }
    return UriUtils.validate(uri,
        validationUri.getScheme(),
        validationUri.getHost(),
        validationUri.getPath(),
        keys,
        null);
  }

  /**
   * True only for the exact, case-sensitive value "registered". A missing key, an empty value or
   * "Registered" all give false.
   */
  private boolean checkKeyStateIsRegistered(@NonNull Uri uri) {
    final String keyStateKey = AuthZRequestValidationRedirectUri.QueryKey.key_state.name();
    if (!uri.getQueryParameterNames().contains(keyStateKey)) {
      return false;
    }
    final String keyState = uri.getQueryParameter(keyStateKey);
    if (TextUtils.isEmpty(keyState)) {
      return false;
    }
    return "registered".equals(keyState);
  }

  /**
   * Ends the flow successfully only if the state returned on the redirect equals the state the
   * client put in its base URI. If either is missing or empty, or they differ, the flow ends with
   * ILLEGAL_ARGUMENT.
   */
  private void returnAuthZCodeToClient(
      @NonNull RSOClientFlowSession session,
      @NonNull Uri authNResponseRedirectUri) {
    Logger.d(TAG, LOG_PREFIX + "returnAuthZCodeToClient. : " + authNResponseRedirectUri);

    final String rikuponState = authNResponseRedirectUri.getQueryParameter(AuthNResponseRedirectUri.QueryKey.state.name());
    final String clientState = rsoClientFlowSession.getBaseAuthZRequestUri().getQueryParameter("state");
    if (TextUtils.isEmpty(rikuponState)
        || TextUtils.isEmpty(clientState)
        || !rikuponState.equals(clientState)) {
      String msg = "illegal state. From rikupon:" + rikuponState + " From client:" + clientState;
      Logger.w(TAG, LOG_PREFIX + msg);
      rsoClientFlowStateHolder.onFail(RIDSSO.Result.Error.Code.ILLEGAL_ARGUMENT, msg, rsoClientFlowSession);
      return;
    }

    final String code = authNResponseRedirectUri.getQueryParameter(AuthNResponseRedirectUri.QueryKey.code.name());
    // Passes the code, the session's PKCE verifier, the matched state and the redirect URI to the
    // owner. The holder forwards this only if the flow has not already completed.
    rsoClientFlowStateHolder.onSucceeded(code, session.getCodeVerifier(), rikuponState, rsoClientFlowSession, authNResponseRedirectUri);
  }

  /**
   * Removes an account whose login hint lookup failed with IllegalArgumentException, then starts
   * over with a new account. Whatever Boolean the removal reports, success leads to the
   * add-account step.
   */
  private void requestRemoveAccountWithRetry(
      @NonNull final RSOClientFlowSession session,
      @NonNull final Account target) {
    Logger.d(TAG, LOG_PREFIX + "[RequestRemoveAccountWithRetry] start target:" + target);

    if (rsoClientFlowStateHolder.isNotInProgress()) return;
    if (checkNotGrantedPermissionWithFinish()) return;

    accountRepository.requestRemoveAccount(target, new RSOAccountRepository.Callbacks<Boolean>() {

      @Override
      public void onSuccess(@NonNull Boolean isSuccess) {
        Logger.d(TAG, LOG_PREFIX + "[RequestRemoveAccountWithRetry] success target:" + target);
        session.setAccount(null);
        requestAddAccount(session);
      }

      @Override
      public void onFailure(@NonNull Throwable throwable) {
        Logger.d(TAG, LOG_PREFIX + "[RequestRemoveAccountWithRetry] failure target:" + target);

        Logger.w(TAG, throwable);
        int rikuponResultCode;
        if (throwable instanceof IOException) {
          rikuponResultCode = RIDSSO.Result.Error.Code.NETWORK_ERROR;
        } else if (throwable instanceof IllegalArgumentException) {
          rikuponResultCode = RIDSSO.Result.Error.Code.ILLEGAL_ARGUMENT;
        } else if (throwable instanceof OperationCanceledException) {
          rikuponResultCode = RIDSSO.Result.Error.Code.OPERATION_CANCELED;
        } else if (throwable instanceof AuthenticatorException) {
          rikuponResultCode = RIDSSO.Result.Error.Code.UNSUPPORTED_OPERATION;
        } else {
          rikuponResultCode = RIDSSO.Result.Error.Code.UNKNOWN;
        }
        rsoClientFlowStateHolder.onFail(
            rikuponResultCode,
            throwable.getMessage(),
            rsoClientFlowSession
        );
      }
    });
  }

  /**
   * Removes the session's account, then ends the flow with the given code and message. If the
   * removal itself fails, the removal's mapped error code is reported instead of the given one.
   */
  private void requestRemoveAccountWithError(
      @NonNull final Account target,
      final int errorCode,
      @NonNull final String errorMessage) {
    Logger.d(TAG, LOG_PREFIX + "[RequestRemoveAccountWithError] start target:" + target + " errorCode:" + errorCode + " errorMessage:" + errorMessage);

    // If the flow is no longer InProgress, no removal happens and the given error is never
    // reported.
    if (rsoClientFlowStateHolder.isNotInProgress()) return;
    if (checkNotGrantedPermissionWithFinish()) return;

    accountRepository.requestRemoveAccount(target, new RSOAccountRepository.Callbacks<Boolean>() {

      @Override
      public void onSuccess(@NonNull Boolean isSuccess) {
        Logger.d(TAG, LOG_PREFIX + "[RequestRemoveAccountWithError] success target:" + target);

        rsoClientFlowStateHolder.onFail(
            errorCode,
            errorMessage,
            rsoClientFlowSession
        );
      }

      @Override
      public void onFailure(@NonNull Throwable throwable) {
        Logger.d(TAG, LOG_PREFIX + "[RequestRemoveAccountWithError] failure target:" + target);

        Logger.w(TAG, throwable);
        int rikuponResultCode;
        if (throwable instanceof IOException) {
          rikuponResultCode = RIDSSO.Result.Error.Code.NETWORK_ERROR;
        } else if (throwable instanceof IllegalArgumentException) {
          rikuponResultCode = RIDSSO.Result.Error.Code.ILLEGAL_ARGUMENT;
        } else if (throwable instanceof OperationCanceledException) {
          rikuponResultCode = RIDSSO.Result.Error.Code.OPERATION_CANCELED;
        } else if (throwable instanceof AuthenticatorException) {
          rikuponResultCode = RIDSSO.Result.Error.Code.UNSUPPORTED_OPERATION;
        } else {
          rikuponResultCode = RIDSSO.Result.Error.Code.UNKNOWN;
        }
        rsoClientFlowStateHolder.onFail(
            rikuponResultCode,
            throwable.getMessage(),
            rsoClientFlowSession
        );
      }
    });
  }

  /**
   * Returns true after ending the flow with NOT_GRANTED_NEEDS_PERMISSION. Every caller returns at
   * once on true, so no account call runs without the permissions.
   */
  private boolean checkNotGrantedPermissionWithFinish() {
    if (!RSOPermissions.checkNeedsPermission(rsoClientFlowStateHolder.getActivity())) {
      rsoClientFlowStateHolder.onFail(RIDSSO.Result.Error.Code.NOT_GRANTED_NEEDS_PERMISSION, "Not granted needs permission.", rsoClientFlowSession);
      return true;
    }
    return false;
  }

  /**
   * Like the permission check, this returns true only after the failure has been reported and the
   * flow marked Completed.
   */
  private boolean checkNotSupportSdkVersionWithFinish() {
    if (!RIDSSO.isSupportToCurrentSdkVersion()) {
      rsoClientFlowStateHolder.onFail(RIDSSO.Result.Error.Code.NOT_SUPPORT_SDK_VERSION, "Not support sdk version.", rsoClientFlowSession);
      return true;
    }
    return false;
  }

  /**
   * The same as cancel(true): the owner receives OPERATION_CANCELED.
   */
  public void cancel() {
    cancel(true);
  }

  /**
   * With true, the owner gets an OPERATION_CANCELED failure, unless the flow has already
   * completed. With false, the state is set to Completed silently: the owner hears nothing, and
   * pending callbacks stop at their isNotInProgress guards.
   */
  public void cancel(boolean isRequestCancelResultCode) {
    if (isRequestCancelResultCode) {
      rsoClientFlowStateHolder.onFail(
          RIDSSO.Result.Error.Code.OPERATION_CANCELED,
          LOG_PREFIX + "canceled",
          rsoClientFlowSession);
    } else {
      rsoClientFlowStateHolder.cancel();
    }
  }

  /**
   * Returns true when the URL was consumed by the flow, and false to let the web view load it. It
   * checks, in order, for a new SSO login start, the validation redirect, and the AuthN redirect.
   */
  public boolean shouldOverrideUrlLoading(String urlString) {
    Logger.d(TAG, LOG_PREFIX + "shouldOverrideUrlLoading. URI:" + urlString);
    if (rsoClientFlowStateHolder.isNotInProgress()) return false;

    final Uri uri = Uri.parse(urlString);
    // A fresh SSO login URL while a flow is running restarts it. resetState moves InProgress back
    // to Idle so that start can move it forward again, with a new session built from this URI and
    // the previous client parameters and account.
    if (RIDSSO.checkSSOLoginStart(uri)) {
      Logger.d(TAG, LOG_PREFIX + "Hook! OIDCLogin");
      rsoClientFlowStateHolder.resetState();
      // OIDCLogin Start
      return start(uri, rsoClientFlowSession.getClientParam(), rsoClientFlowSession.getAccount());
    }

    // Checked before the AuthN hook. The validation redirect lives on the SSO front host, while
    // the AuthN hook matches any path on the client's redirect host.
    if (checkAuthZRequestValidationRedirectHook(rsoClientFlowSession, uri)) {
      // AuthZRequestRedirect
      if (checkKeyStateIsRegistered(uri)) {
        // AuthZ Request Success
        Logger.d(TAG, LOG_PREFIX + "Hook AuthZRequest succeeded!");

        // AuthZResponse (IdToken取得)
        requestIdToken(rsoClientFlowSession, uri);
      } else {
        // AuthZ Request Failed
        Logger.d(TAG, LOG_PREFIX + "Hook AuthZRequest failed!");
        String message = LOG_PREFIX + "Invalid key on AuthZRequestRedirect.";
        // A validation redirect whose key_state is not "registered" removes the current account
        // and ends the flow with INVALID_KEY_STATE.
        requestRemoveAccountWithError(rsoClientFlowSession.getAccount(), RIDSSO.Result.Error.Code.INVALID_KEY_STATE, message);
      }
      return true;
    }

    // The host matched but the path or required keys did not, so the response is treated as
    // invalid: the account is removed and INVALID_KEY_STATE is reported.
    if (checkAuthNResponseRedirectHook(rsoClientFlowSession, uri)) {
      // AuthNResponseRedirect
      if (checkAuthNResponseRedirectSucceeded(rsoClientFlowSession, uri)) {
        // AuthN Response Success
        Logger.d(TAG, LOG_PREFIX + "Hook AuthNResponse succeeded!");

        // 認可コードをclientに返す
        returnAuthZCodeToClient(rsoClientFlowSession, uri);
      } else {
        // AuthNResponse Failed
        Logger.d(TAG, LOG_PREFIX + "Hook AuthNResponse failed.");

        String message = LOG_PREFIX + "Invalid key on AuthNResponseRedirect.";
        requestRemoveAccountWithError(rsoClientFlowSession.getAccount(), RIDSSO.Result.Error.Code.INVALID_KEY_STATE, message);
      }
      return true;
    }
    Logger.d(TAG, LOG_PREFIX + "Not hook.");
    // Nothing matched, so the web view goes on loading the URL normally while the flow stays
    // InProgress.
    return false;
  }

  /**
   * Any web view load error while the flow is InProgress ends it with NETWORK_ERROR. The session
   * is passed as null, unlike the other failure paths.
   */
  public void onReceivedError(
      final int errorCode,
      final String description,
      final String failingUrl) {

    final String message = "ErrorCode:"
        + errorCode
        + " Desc:"
        + description
        + " FailingUYL:" +failingUrl;
    Logger.d(TAG, LOG_PREFIX + "onReceivedError. " + message);
    if (rsoClientFlowStateHolder.isNotInProgress()) return;

    rsoClientFlowStateHolder.onFail(
        RIDSSO.Result.Error.Code.NETWORK_ERROR,
        LOG_PREFIX + "From WebView. " + message,
        null);
  }

  /**
   * accountRepository and the two factories are package-visible, while the owner and listener are
   * private. The no-argument constructor leaves everything null, so all four required setters must
   * be called before build.
   */
  public static class Builder {

    RSOAccountRepository accountRepository;
    OIDCUriFactory oidcUriFactory;
    OIDCParamFactory oidcParamFactory;
    private RSOClientFlowOwner rsoClientFlowOwner;
    private RSOClientFlowEventListener rsoClientFlowEventListener;

    Builder(Context context) {
      this.setRSOAccountRepository(new RSOAccountRepository(context))
          .setOIDCParamFactory(new OIDCParamFactory())
          .setOIDCUriFactory(new OIDCUriFactory());
    }

    Builder() {
    }

    public Builder setRSOAccountRepository(RSOAccountRepository accountRepository) {
      this.accountRepository = accountRepository;
      return this;
    }

    public Builder setOIDCUriFactory(OIDCUriFactory oidcUriFactory) {
      this.oidcUriFactory = oidcUriFactory;
      return this;
    }

    public Builder setOIDCParamFactory(OIDCParamFactory oidcParamFactory) {
      this.oidcParamFactory = oidcParamFactory;
      return this;
    }

    public Builder setRsoClientFlowOwner(RSOClientFlowOwner rsoClientFlowOwner) {
      this.rsoClientFlowOwner = rsoClientFlowOwner;
      return this;
    }

    public Builder setRsoClientFlowEventListener(RSOClientFlowEventListener rsoClientFlowEventListener) {
      this.rsoClientFlowEventListener = rsoClientFlowEventListener;
      return this;
    }

    /**
     * Throws the unchecked BuildException when the repository, either factory or the owner is
     * null. The event listener is optional and may stay null.
     */
    public RSOClientFlow build() throws BuildException {
      if (accountRepository == null
          || oidcUriFactory == null
          || oidcParamFactory == null
          || rsoClientFlowOwner == null) {
        throw new BuildException(
            LOG_PREFIX
                + "illegal argument for build RSOClientFlow: must need accountRepository:"
                + accountRepository
                + " oidcUriFactory:"
                + oidcUriFactory
                + " Self-oidcParamFactory:"
                + oidcParamFactory
                + " rsoClientFlowStateHolder:"
                + rsoClientFlowOwner
        );
      }
      return new RSOClientFlow(
          accountRepository,
          oidcUriFactory,
          oidcParamFactory,
          rsoClientFlowOwner,
          rsoClientFlowEventListener);
    }
  }

  /**
   * Unchecked, so build callers are not forced to catch it.
   */
  public static class BuildException extends RuntimeException {

    public BuildException(String detailMessage) {
      super(detailMessage);
    }
  }

  /**
   * The host of the flow. It supplies the Activity used for permissions, network and account UI,
   * loads the request and response URLs, and receives the single final result.
   */
  public interface RSOClientFlowOwner {

    Activity getActivity();

    void startAuthZRequest(String uriString);

    void startAuthZResponse(String uriString);

    void onSucceeded(@NonNull String authZCode,
        @NonNull String codeVerifier,
        @NonNull String state,
        @Nullable RSOClientFlowSession rsoClientFlowSession,
        Uri callbackUri);

    void onFail(int resultCode,
        @Nullable String errorMessage,
        @Nullable RSOClientFlowSession rsoClientFlowSession);
  }

  /**
   * Idle until start, InProgress while steps run, and Completed once any outcome or a cancel is
   * recorded. No method moves the state out of Completed.
   */
  private enum RSOClientFlowState {
    Idle,
    InProgress,
    Completed
  }

  /**
   * Wraps the owner. The two outcome methods change state before forwarding; the other owner calls
   * are forwarded as they are.
   */
  private static class RSOClientFlowStateHolder implements RSOClientFlowOwner {

    private final RSOClientFlowOwner owner;
    @NonNull
    private RSOClientFlowState clientFlowState;

    RSOClientFlowStateHolder(RSOClientFlowOwner owner) {
      clientFlowState = RSOClientFlowState.Idle;
      this.owner = owner;
    }

    @Override
    public void onSucceeded(
        @NonNull String code,
        @NonNull String codeVerifier,
        @NonNull String state,
        @Nullable RSOClientFlowSession session,
        Uri clientCallbackUri) {
      // The check and set happen under the lock, but the owner is called outside it. So only the
      // first of onSucceeded or onFail reaches the owner, and the owner's code never runs while
      // the lock is held.
      synchronized (this) {
        if (clientFlowState == RSOClientFlowState.Completed) {
          return ;
        }
        clientFlowState = RSOClientFlowState.Completed;
      }
      owner.onSucceeded(code, codeVerifier, state, session, clientCallbackUri);
    }

    @Override
    public void onFail(
        int resultCode,
        @Nullable String errorMessage,
        @Nullable RSOClientFlowSession session) {
      synchronized (this) {
        if (clientFlowState == RSOClientFlowState.Completed) {
          return ;
        }
        clientFlowState = RSOClientFlowState.Completed;
      }
      owner.onFail(resultCode, errorMessage, session);
    }

    @Override
    public Activity getActivity() {
      return owner.getActivity();
    }

    @Override
    public void startAuthZRequest(String uriString) {
      owner.startAuthZRequest(uriString);
    }

    @Override
    public void startAuthZResponse(String uriString) {
      owner.startAuthZResponse(uriString);
    }

    /**
     * Reads the state without locking. Each step calls this as a cheap guard before doing more
     * work.
     */
    boolean isInProgress() {
      return clientFlowState == RSOClientFlowState.InProgress;
    }

    boolean isNotInProgress() {
      return !isInProgress();
    }

    /**
     * The only path from Idle to InProgress. Any other starting state, including Completed, makes
     * it return false.
     */
    boolean start() {
      synchronized (this) {
        if (clientFlowState != RSOClientFlowState.Idle) {
          return false;
        }
        clientFlowState = RSOClientFlowState.InProgress;
        return true;
      }
    }

    /**
     * Sets Completed without locking and without telling the owner. Any later onFail or
     * onSucceeded then returns without effect.
     */
    void cancel() {
      clientFlowState = RSOClientFlowState.Completed;
    }

    /**
     * Turns InProgress (or Idle) back into Idle, ready for start. A Completed flow stays
     * Completed, so a flow that has already ended cannot be restarted.
     */
    void resetState() {
      synchronized (this) {
        if (clientFlowState == RSOClientFlowState.Completed) {
          return;
        }
        clientFlowState = RSOClientFlowState.Idle;
      }
    }
  }

  /**
   * Marks the boundaries of the add-account step, which typically shows the authenticator's own
   * UI. Callers can use it, for example, to pause their own screen while that UI is open.
   */
  public interface RSOClientFlowEventListener {
    void onStartAddAccount();
    void onCompleteAddAccount();
  }
}
