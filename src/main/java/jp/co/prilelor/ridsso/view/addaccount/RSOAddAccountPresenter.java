/*
 * Runs the account-adding screen of an account authenticator as a presenter for an
 * RSOAddAccountView, driving a self-issued OpenID Connect login inside a web view. onCreate checks
 * the one-time token, the parameters and the permissions, then startSSOLogin makes a session,
 * generates a key pair off the main thread and builds the authorization request URL. Redirects
 * caught in shouldOverrideUrlLoading either answer the SSO front with a self-signed ID token or
 * carry the authorization code into the token and cert-keys API calls. The returned ID token is
 * verified and an account is added. Each outcome is stored in success or error and handed once to
 * the AccountAuthenticatorResponse by finish().
 */
package jp.co.prilelor.ridsso.view.addaccount;

import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.MenuItem;

import java.io.FileNotFoundException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import jp.co.prilelor.ridsso.RIDSSO;
import jp.co.prilelor.ridsso.RSOClientParam;
import jp.co.prilelor.ridsso.RSOPermissions;
import jp.co.prilelor.ridsso.account.RSOAccountAuthenticator;
import jp.co.prilelor.ridsso.account.RSOAccountRepositoryForAuthenticator;
import jp.co.prilelor.ridsso.internal.Logger;
import jp.co.prilelor.ridsso.internal.jwx.JWK;
import jp.co.prilelor.ridsso.internal.jwx.JWKFactory;
import jp.co.prilelor.ridsso.internal.jwx.JWT;
import jp.co.prilelor.ridsso.internal.jwx.JWTFactory;
import jp.co.prilelor.ridsso.internal.jwx.JWTValidator;
import jp.co.prilelor.ridsso.internal.key.RSOKeyGeneratorAsyncTask;
import jp.co.prilelor.ridsso.internal.key.RSOKeyPair;
import jp.co.prilelor.ridsso.internal.oidc.OIDCAccessTokenApi;
import jp.co.prilelor.ridsso.internal.oidc.OIDCAccessTokenApiRequest;
import jp.co.prilelor.ridsso.internal.oidc.OIDCAccessTokenApiRequestAsyncTask;
import jp.co.prilelor.ridsso.internal.oidc.OIDCCertKeysApi;
import jp.co.prilelor.ridsso.internal.oidc.OIDCCertKeysApiRequest;
import jp.co.prilelor.ridsso.internal.oidc.OIDCCertKeysApiRequestAsyncTask;
import jp.co.prilelor.ridsso.internal.oidc.OIDCParamFactory;
import jp.co.prilelor.ridsso.internal.oidc.OIDCUri;
import jp.co.prilelor.ridsso.internal.oidc.OIDCUriFactory;
import jp.co.prilelor.ridsso.internal.oidc.OIDCWebApiRequest;
import jp.co.prilelor.ridsso.internal.oidc.OIDCWebApiResponse;
import jp.co.prilelor.ridsso.internal.preferences.RSOPreferencesRepository;
import jp.co.prilelor.ridsso.utils.NetworkUtils;
import jp.co.prilelor.ridsso.utils.UriUtils;

import org.json.JSONException;

/**
 * Holds the whole add-account flow state: the view, the current session, the generated key pair
 * and the single pending result. Nearly every step first checks isViewNull(), so work that
 * completes after onDestroy stops quietly and records no result.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
class RSOAddAccountPresenter {

    /**
     * Log tag used by every Logger call in this class.
     */
    private static final String TAG = "RSOAddAccountPresenter";

    /**
     * Prepended to most log lines and error messages so they can be told apart from the calling
     * app's own output.
     */
    private static final String LOG_PREFIX = "[AuthenticatorApp] ";

    @NonNull
    private final RSOAccountRepositoryForAuthenticator accountRepository;

    @NonNull
    private final RSOPreferencesRepository prefRepository;

    @NonNull
    private final OIDCUriFactory oidcUriFactory;

    @NonNull
    private final OIDCParamFactory oidcParamFactory;

    @NonNull
    private final JWKFactory jwkFactory;

    @NonNull
    private final JWTFactory jwtFactory;

    @NonNull
    private final JWTValidator jwtValidator;

    /**
     * Receives the result in finish()
     */
    private AccountAuthenticatorResponse authenticatorResponse;

    /**
     * Set only by finishSuccess. When it is non-null, finish() reports it and ignores error.
     */
    private RSOAccountAuthenticator.Result.Success success;

    /**
     * Starts out as a cancel result, so a finish() with no recorded outcome reports
     * ERROR_CODE_CANCELED. Each finishError overload replaces it, but only while the view is still
     * attached.
     */
    @NonNull
    private RSOAccountAuthenticator.Result.Error error = new RSOAccountAuthenticator.Result.Error(AccountManager.ERROR_CODE_CANCELED, LOG_PREFIX + "canceled");

    /**
     * Cleared in onDestroy. isViewNull() tests it so that async callbacks arriving afterwards do
     * no more work.
     */
    private RSOAddAccountView view;

    /**
     * Created anew by each startSSOLogin. It holds the client parameters, the base authorization
     * URI and the code verifier, state and nonce that later steps check against.
     */
    private RSOAddAccountSession session;

    /**
     * Assigned in the key generation callbacks before any request that needs it.
     * createAuthZResponseUriParam signs with its private key and addAccountExplicitly passes its
     * public key to the repository.
     */
    private RSOKeyPair keyPair;

    /**
     * True only when the intent's one-time token matched the stored one on first creation. It is
     * saved to the instance state so a recreated activity keeps the result after the stored token
     * has been removed.
     */
    private boolean validateOneTimeToken;

    RSOAddAccountPresenter(@NonNull RSOAccountRepositoryForAuthenticator accountRepository,
                           @NonNull RSOPreferencesRepository prefRepository,
                           @NonNull OIDCUriFactory oidcUriFactory,
                           @NonNull OIDCParamFactory oidcParamFactory,
                           @NonNull JWKFactory jwkFactory,
                           @NonNull JWTFactory jwtFactory,
                           @NonNull JWTValidator jwtValidator) {
        this.accountRepository = accountRepository;
        this.prefRepository = prefRepository;
        this.jwkFactory = jwkFactory;
        this.jwtFactory = jwtFactory;
        this.jwtValidator = jwtValidator;
        this.oidcUriFactory = oidcUriFactory;
        this.oidcParamFactory = oidcParamFactory;
    }

    /**
     * Builds the default collaborators. The two repositories get the application context, so they
     * do not hold a reference to the activity.
     */
    RSOAddAccountPresenter(@NonNull Context context) {
        this(new RSOAccountRepositoryForAuthenticator(context.getApplicationContext()),
                new RSOPreferencesRepository(context.getApplicationContext()),
                new OIDCUriFactory(),
                new OIDCParamFactory(),
                new JWKFactory(),
                new JWTFactory(),
                new JWTValidator());
    }

    /**
     * Entry point for the screen. It sets the view first, so that every early finishError below
     * can record its error and destroy the view. Each check that fails ends the flow with a
     * specific AccountManager error code. Only when all checks pass does it tell the authenticator
     * response the request is continuing, create the view and start the login.
     */
    void onCreate(@NonNull RSOAddAccountView view, @Nullable Bundle savedInstanceState) {
        this.view = view;

        // Permissions are checked before anything is read from the intent, so a missing permission
        // ends with ERROR_CODE_UNSUPPORTED_OPERATION.
        if (checkNotGrantedPermissionWithFinish()) {
            return;
        }

        Intent intent = view.getActivity().getIntent();

        // The client parameters, the one-time token, the authenticator response and the base
        // authorization URI all come from the launching intent's extras. Any of them may be
        // absent.
        RSOClientParam ssoClientParam = intent.getParcelableExtra("ssoClientParam");
        final String oneTimeToken = intent.getStringExtra("oneTimeToken");
        AccountAuthenticatorResponse response = intent.getParcelableExtra("authenticatorResponse");

        String baseAuthZRequestUriString = intent.getStringExtra("baseAuthZRequestUriString");
        // The stored token is read before the removal below. Because of that, each one-time token
        // can pass this check on a first creation only once.
        final String existOneTimeToken = prefRepository.getOneTimeToken();

        // onetime Token is clear
        prefRepository.removeOneTimeToken();

        /*
         * ワンタイムトークン検証
         * 既にSSO画面が表示されている状態で、再度SSO表示をする場合は同一トークンなのでワンタイムフラグは有効のままとする
         */
        if (savedInstanceState == null) {
            // Both tokens must be non-empty and equal. For example, intent "abc" with stored "abc"
            // gives true, while intent "abc" with nothing stored gives false. An empty stored
            // value never validates, even if the intent token is also empty.
            validateOneTimeToken = !TextUtils.isEmpty(oneTimeToken) &&
                    !TextUtils.isEmpty(existOneTimeToken) &&
                    existOneTimeToken.equals(oneTimeToken);

        } else {
            // On recreation the stored token was already removed by the earlier onCreate, so the
            // saved flag is used instead. If the bundle lacks the key, it defaults to false.
            validateOneTimeToken = savedInstanceState.getBoolean("validateOneTimeToken", false);
        }

        // Logs only the boolean result, not the token values.
        Logger.d(TAG, LOG_PREFIX + "validateOneTimeToken:" + validateOneTimeToken);

        // For this early exit before authenticatorResponse is set, finish() has no
        // response to deliver to.
        if (!validateOneTimeToken) {
            // not from RSOAccountAuthenticator
            finishError(AccountManager.ERROR_CODE_CANCELED, "WTF.");
            // Leaves authenticatorResponse null here, so the cancel error is recorded but finish()
            // will deliver nothing.
            return;
        }

        // From this point finish() can report errors to the caller. Because of that, the parameter
        // checks below reach the authenticator's response.
        authenticatorResponse = response;

        if (ssoClientParam == null) {
            finishError(AccountManager.ERROR_CODE_BAD_ARGUMENTS, LOG_PREFIX + "must set login parameter.");
            return;
        }

        // Both the base authorization URI and the client's self-issued redirect endpoint are
        // needed. The endpoint is matched later in checkAuthNResponseRedirectHook and sent as the
        // token API redirect_uri.
        if (TextUtils.isEmpty(baseAuthZRequestUriString) ||
                TextUtils.isEmpty(ssoClientParam.getSelfIssuedIdPRedirectUriEndpoint())) {
            finishError(AccountManager.ERROR_CODE_BAD_ARGUMENTS, LOG_PREFIX + "illegal login parameter.");
            Logger.d(TAG, LOG_PREFIX + "illegal sso login parameter." +
                    " baseAuthZRequestUriString:" + baseAuthZRequestUriString +
                    " Self-issued Redirect URI:" + ssoClientParam.getSelfIssuedIdPRedirectUriEndpoint());
            return;
        }

        // A null response can still get here, because of the assignment above. Rejecting it now
        // means onRequestContinued below is never called on null.
        if (response == null) {
            finishError(AccountManager.ERROR_CODE_BAD_ARGUMENTS, LOG_PREFIX + "authenticatorResponse is null.");
            return;
        }

        authenticatorResponse = response;
        // callback while. callback to this activity from accountAuthenticator.
        authenticatorResponse.onRequestContinued();

        this.view.createView();

        // The base URI string is also kept in the session. Its client_id query value is reused for
        // the token API, for ID token payload checks and in finishSuccess.
        startSSOLogin(ssoClientParam, baseAuthZRequestUriString);
    }

    /**
     * Saves the flag that onCreate restores when savedInstanceState is non-null.
     */
    void onSaveInstanceState(Bundle outState) {
        outState.putBoolean("validateOneTimeToken", validateOneTimeToken);
    }

    /**
     * After this, every isViewNull() check fails. Pending key generation or network callbacks then
     * return without calling the view or recording a result.
     */
    void onDestroy() {
        view = null;
    }

    /**
     * A back press ends the flow with the same cancel code as the error field's default.
     */
    void onBackPressed() {
        finishError(AccountManager.ERROR_CODE_CANCELED, LOG_PREFIX + "canceled");
    }

    /**
     * Only the toolbar home item is handled, and it cancels the flow. Other items return false so
     * the caller can process them.
     */
    boolean onOptionsItemSelected(MenuItem item) {
        if (android.R.id.home == item.getItemId()) {
            finishError(AccountManager.ERROR_CODE_CANCELED, LOG_PREFIX + "canceled");
            return true;
        }
        return false;
    }

    /**
     * Delivers the stored outcome to the authenticator response at most once, because the response
     * is cleared afterwards. A recorded success wins over the error. When nothing was recorded,
     * the default cancel error is sent. If onCreate exited before storing a response, nothing is
     * sent.
     */
    void finish() {
        if (authenticatorResponse == null) {
            return;
        }

        if (success != null) {
            authenticatorResponse.onResult(success.result);
        } else {
            authenticatorResponse.onError(error.code, error.message);
        }
        // the result is returned only once
        authenticatorResponse = null;
    }

    /**
     * Sorts each URL the web view is about to load into one of three hooks, checked in this order:
     * a new SSO login start, the SSO front's authorization request validation redirect, or the
     * authentication response sent to the client's self-issued redirect endpoint. A true return
     * means the presenter took over the navigation. False lets the caller load the URL as usual.
     */
    boolean shouldOverrideUrlLoading(String uri) {
        Logger.d(TAG, LOG_PREFIX + "shouldOverrideUrlLoading. URI:" + uri);

        final Uri actualUri = Uri.parse(uri);

        if (RIDSSO.checkSSOLoginStart(Uri.parse(uri))) {
            Logger.d(TAG, LOG_PREFIX + "Hook! OIDCLogin");
            // Starts a fresh session with the current client parameters, using the hooked URI as
            // the new base authorization URI. Code verifier, state and nonce are therefore
            // generated again.
            startSSOLogin(session.getClientParam(), uri);

            return true;

        } else if (checkAuthZRequestValidationRedirectHook(session, actualUri)) {
            Logger.d(TAG, LOG_PREFIX + "Hook! AuthZRequest");
            // A key_state of update_required means the SSO front wants a new key, so the key pair
            // is regenerated before the signed response is built.
            if (checkKeyStateIsUpdateRequired(actualUri)) {
                responseAuthZWithKeyRefresh(actualUri);
            } else {
                responseAuthZ(actualUri);
            }
            return true;

        } else if (checkAuthNResponseRedirectHook(session, actualUri)) {
            Logger.d(TAG, LOG_PREFIX + "Hook! AuthNResponse");

            // This is stricter than the hook check: path and required query keys must also match.
            // A URI with the right scheme and host but a wrong path ends here with
            // ERROR_CODE_BAD_AUTHENTICATION.
            if (!checkAuthNResponseRedirectSucceeded(session, actualUri)) {
                finishError(AccountManager.ERROR_CODE_BAD_AUTHENTICATION, LOG_PREFIX + "not respond \"code\" or \"state\"");
                return true;
            }
            // The code is exchanged for tokens only when the returned state equals the state
            // stored when the authorization request was built.
            if (checkState(session, actualUri)) {
                requestAccessTokenApi(session, actualUri);
            } else {
                Logger.d(TAG, LOG_PREFIX + "not same \"state\"");
                finishError(AccountManager.ERROR_CODE_BAD_AUTHENTICATION, LOG_PREFIX + "not same \"state\"");
            }
            return true;

        } else {
            Logger.d(TAG, LOG_PREFIX + "Not hook.");
            return false;
        }
    }

    //----------------------------------------------------------------------------------------------

    /**
     * Regenerates the key, then responds to the AuthZ request.
     * @param uri .
     */
    private void responseAuthZWithKeyRefresh(final Uri uri) {
        // Called when the SSO front reports key_state=update_required. It regenerates the key pair
        // in recovery mode, stores it, and only then builds the authorization response, so signing
        // uses the new private key. If generation fails, the flow ends with
        // ERROR_CODE_UNSUPPORTED_OPERATION and the throwable's message.
        final String logPrefix = LOG_PREFIX + "[PrepareKey][AuthZRes key recover] ";

        prepareKey(new RSOKeyGeneratorAsyncTask.Callbacks() {
            @Override
            public void onSuccess(@NonNull RSOKeyPair keyPair) {
                Logger.d(TAG, logPrefix + "success");
                RSOAddAccountPresenter.this.keyPair = keyPair;

                // after prepare the key, responseAuthZ.
                responseAuthZ(uri);
            }

            @Override
            public void onError(@NonNull Throwable throwable) {
                Logger.d(TAG, logPrefix + "error");
                finishError(AccountManager.ERROR_CODE_UNSUPPORTED_OPERATION, logPrefix + throwable.getMessage());
            }
        }, true);
    }

    /**
     * 認可リクエストのリダイレクトフックの時のuriか否か
     *
     * @param session session
     * @param uri     uri
     * @return true:フックされた時
     */
    private boolean checkAuthZRequestValidationRedirectHook(@NonNull RSOAddAccountSession session, Uri uri) {
        if (uri == null) {
            return false;
        }

        // Builds the expected redirect from the configured SSO front URI by replacing its path
        // with the configured authorization response path. The scheme and host come from the front
        // URI, so a redirect from another host is not hooked.
        Uri authZRequestValidationRedirectUri = RIDSSO
                .getConfig()
                .getSSOFrontUri()
                .buildUpon()
                .path(RIDSSO.getConfig().getConfigDebug().getAuthZResponseUriPath())
                .build();


        // Collects the names of every required query key, so validation requires each of them to
        // be present in the URI.
        Set<String> requireQueries = new HashSet<>();
        for (OIDCUri.AuthZRequestValidationRedirectUri.QueryKey queryKey : OIDCUri.AuthZRequestValidationRedirectUri.REQUIRE_QUERY_KEYS) {
            requireQueries.add(queryKey.name());
        }

        return UriUtils.validate(
                uri,
                authZRequestValidationRedirectUri.getScheme(),
                authZRequestValidationRedirectUri.getHost(),
                authZRequestValidationRedirectUri.getPath(),
                requireQueries,
                null
        );
    }

    /**
     * 認証応答のリダイレクトフックの時のuriか否か
     *
     * @param session session
     * @param uri     uri
     * @return true:フックされた場合
     */
    private boolean checkAuthNResponseRedirectHook(@NonNull RSOAddAccountSession session, Uri uri) {
        if (uri == null) {
            return false;
        }

        // Only scheme and host are compared with the client's self-issued redirect endpoint. Path
        // and queries are checked afterwards by checkAuthNResponseRedirectSucceeded.
        Uri selfIssuedRedirectUri = Uri.parse(session.getClientParam().getSelfIssuedIdPRedirectUriEndpoint());

        if (!selfIssuedRedirectUri.getScheme().equals(uri.getScheme())) {
            return false;
        }
        if (!selfIssuedRedirectUri.getHost().equals(uri.getHost())) {
            return false;
        }

        return true;
    }

    /**
     * 認証応答のクエリのバリデート
     *
     * @param session session
     * @param uri     uri
     * @return true:バリデーション成功
     */
    private boolean checkAuthNResponseRedirectSucceeded(@NonNull RSOAddAccountSession session, Uri uri) {
        if (uri == null) {
            return false;
        }

        // Despite its name, this variable holds the client's self-issued redirect endpoint, not
        // the SSO front URI. Scheme, host, path and the required response query keys are validated
        // against it.
        Uri ssoFrontUri = Uri.parse(session.getClientParam().getSelfIssuedIdPRedirectUriEndpoint());

        Set<String> requireQueries = new HashSet<>();
        for (OIDCUri.AuthNResponseRedirectUri.QueryKey queryKey : OIDCUri.AuthNResponseRedirectUri.REQUIRE_QUERY_KEYS) {
            requireQueries.add(queryKey.name());
        }

        return UriUtils.validate(
                uri,
                ssoFrontUri.getScheme(),
                ssoFrontUri.getHost(),
                ssoFrontUri.getPath(),
                requireQueries,
                null
        );
    }

    /**
     * クエリの一時ランダム文字列が等しいか検証する
     */
    private boolean checkState(@NonNull RSOAddAccountSession session, @NonNull Uri uri) {
        // A session without a stored state, for example before requestAuthZ has run, never passes.
        if (TextUtils.isEmpty(session.getState())) {
            return false;
        }

        final String state = uri.getQueryParameter(OIDCUri.AuthNResponseRedirectUri.QueryKey.state.name());
        // TextUtils.equals treats a missing state query as null. It therefore fails against the
        // non-empty session state and never throws.
        if (TextUtils.equals(session.getState(), state)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Only toggles the progress indicator, and does nothing once the view is gone.
     */
    void onPageStarted(String url) {
        Logger.d(TAG, LOG_PREFIX + "onPageStarted. URL:" + url);

        if (isViewNull()) {
            return;
        }

        view.showProgress();
    }

    /**
     * Hides the progress indicator on each page finish. Loads that overlap may hide it early.
     */
    void onPageFinished(String url) {
        Logger.d(TAG, LOG_PREFIX + "onPageFinished. URL:" + url);

        if (isViewNull()) {
            return;
        }

        view.hideProgress();
    }

    /**
     * Any web view load error ends the flow with ERROR_CODE_NETWORK_ERROR, provided the view is
     * still attached. The message combines the code, description and failing URL.
     */
    void onReceivedError(int errorCode, String description, String failingUrl) {
        final String errorMessage = "ErrorCode:" + errorCode + " Desc:" + description + " FailingUYL:" + failingUrl;
        Logger.d(TAG, LOG_PREFIX + "onReceivedError. " + errorMessage);

        if (isViewNull()) {
            return;
        }

        finishError(AccountManager.ERROR_CODE_NETWORK_ERROR, LOG_PREFIX + "From WebView. " + errorMessage);
    }

    /**
     * URIからOIDCの必要事項を取り出し、セッションを作成後SSOログインの起動処理を走らせる
     */
    private void startSSOLogin(
            @NonNull RSOClientParam ssoClientParam,
            @NonNull String baseAuthZRequestUriString) {
        // Sets up a new session and starts key generation. The authorization request is sent from
        // the success callback, so it always uses a freshly generated key pair. The permission
        // check runs again here because this method is also reached from shouldOverrideUrlLoading,
        // well after onCreate.
        Logger.d(TAG, LOG_PREFIX + "startSSOLogin.");

        if (isViewNull()) {
            return;
        }

        if (checkNotGrantedPermissionWithFinish()) {
            return;
        }

        // Replaces any earlier session, so values from an earlier login attempt can no longer
        // match a response.
        session = new RSOAddAccountSession(ssoClientParam);
        session.setBaseAuthZRequestUri(Uri.parse(baseAuthZRequestUriString));

        final String logPrefix = LOG_PREFIX + "[PrepareKey][startSSO] ";

        prepareKey(new RSOKeyGeneratorAsyncTask.Callbacks() {
            @Override
            public void onSuccess(@NonNull RSOKeyPair keyPair) {
                Logger.d(TAG, logPrefix + "success");
                RSOAddAccountPresenter.this.keyPair = keyPair;
                requestAuthZ(session, keyPair);
            }

            @Override
            public void onError(@NonNull Throwable throwable) {
                Logger.d(TAG, logPrefix + "error");
                finishError(AccountManager.ERROR_CODE_UNSUPPORTED_OPERATION, logPrefix + throwable.getMessage());
            }
        }, false);
    }

    /**
     * Shows progress and runs the key generator on the thread pool executor, so generation does
     * not block the UI thread. isRecovery is false for a normal login start and true when the
     * server asked for a key update. Results come back through the given callbacks. With no view,
     * nothing runs and no callback ever fires.
     */
    private void prepareKey(RSOKeyGeneratorAsyncTask.Callbacks callbacks, boolean isRecovery) {
        Logger.d(TAG, LOG_PREFIX + "[PrepareKey] start");

        if (isViewNull()) {
            return;
        }

        view.showProgress();

        RSOKeyGeneratorAsyncTask keyGeneratorAsyncTask = new RSOKeyGeneratorAsyncTask(
                view.getApplicationContextFromView(),
                callbacks,
                isRecovery
        );

        keyGeneratorAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * SSO web-front に認可リクエストをする
     */
    private void requestAuthZ(
            @NonNull RSOAddAccountSession session,
            @NonNull RSOKeyPair keyPair) {

        // Builds the authorization request URL from the session's base URI and sends the view to
        // it. PKCE code challenge and method, the public key thumbprint, nonce, state and the
        // configured client id are added as the query keys required for the authenticator app.
        String logPrefix = LOG_PREFIX + "[RequestAuthZ] ";
        Logger.d(TAG, logPrefix + "start");

        if (isViewNull()) {
            return;
        }

        if (!NetworkUtils.available(view.getApplicationContextFromView())) {
            finishError(AccountManager.ERROR_CODE_NETWORK_ERROR, logPrefix + "Not available network.");
            return;
        }

        // OIDCパラメータの生成
        final String codeVerifier = oidcParamFactory.factoryCodeVerifier();
        final String state = oidcParamFactory.factoryState();
        final String nonce = oidcParamFactory.factoryNonce();

        // 認可リクエストURLの生成
        final Uri baseUri = session.getBaseAuthZRequestUri();
        final Uri authZRequestUri;
        try {
            // Only the challenge derived from the verifier goes into the URL. The verifier itself
            // stays in the session until the token API call.
            final String codeChallenge = oidcParamFactory.factoryCodeChallenge(codeVerifier);
            final String codeChallengeMethod = oidcParamFactory.getCodeChallengeMethod();

            // The thumbprint of the freshly generated public key is sent in the request.
            final String keyThumbprint = jwkFactory.factoryThumbprint(keyPair.getPublicKey());

            final String selfIssuedIdPRedirectUriEndpoint = session.getClientParam().getSelfIssuedIdPRedirectUriEndpoint();
            final String clientId = RIDSSO.getConfig().getClientId();

            authZRequestUri = oidcUriFactory.factoryAuthZRequestUrlFromBaseUri(
                    baseUri,
                    selfIssuedIdPRedirectUriEndpoint,
                    codeChallenge,
                    codeChallengeMethod,
                    keyThumbprint,
                    nonce,
                    state,
                    clientId,
                    OIDCUri.AuthZRequestUri.REQUIRE_QUERY_KEYS_FOR_AUTHENTICATOR_APP);

        } catch (JSONException jsonException) {
            // JSONException is the only failure caught while building the URI. It ends the flow
            // with ERROR_CODE_BAD_ARGUMENTS.
            Logger.e(TAG, logPrefix + jsonException.getMessage(), jsonException);
            finishError(AccountManager.ERROR_CODE_BAD_ARGUMENTS, logPrefix + "build AuthZ uri failed from baseUri. " + jsonException.getMessage());
            return;
        }

        // セッションにパラメータをセットしてから認可リクエストする
        session.setCodeVerifier(codeVerifier);
        // State and nonce are read back from the built URI, not taken from the local values, so
        // the session holds exactly what was sent.
        session.setState(authZRequestUri.getQueryParameter(OIDCUri.AuthZRequestUri.QueryKey.state.name()));
        session.setNonce(authZRequestUri.getQueryParameter(OIDCUri.AuthZRequestUri.QueryKey.nonce.name()));

        view.startAuthZRequest(authZRequestUri.toString());
    }

    /**
     * SSO web-front へ認証応答をする
     *
     */
    private void responseAuthZ(@NonNull Uri uri) {

        // Answers the SSO front's validation redirect. It builds a signed self-issued ID token
        // plus the echoed state, then sends the view to the front's authorization response path.
        // If the token cannot be created, the flow ends with ERROR_CODE_UNSUPPORTED_OPERATION. A
        // URI build failure ends it with ERROR_CODE_BAD_ARGUMENTS.
        String logPrefix = LOG_PREFIX + "[ResponseAuthZ] ";
        Logger.d(TAG, logPrefix + "start");

        if (isViewNull()) {
            return;
        }

        if (!NetworkUtils.available(view.getApplicationContextFromView())) {
            finishError(AccountManager.ERROR_CODE_NETWORK_ERROR, logPrefix + "Not available network.");
            return;
        }

        final Map<OIDCUri.AuthZResponseUri.QueryKey, String> params;
        try {
            params = createAuthZResponseUriParam(uri);
        } catch (JSONException | IllegalArgumentException | NoSuchAlgorithmException | SignatureException | InvalidKeyException e) {
            Logger.e(TAG, logPrefix + e.getMessage(), e);
            finishError(AccountManager.ERROR_CODE_UNSUPPORTED_OPERATION, logPrefix + "can not create IdToken.");
            return;
        }

        // The target URI is the configured SSO front URI with its basic authentication user and
        // the configured authorization response path, without query parameters. The parameters are
        // added by the next factory call.
        Uri ssoFrontUri = oidcUriFactory.factorySSOFrontUriWithoutParam(
                RIDSSO.getConfig().getSSOFrontUri(),
                RIDSSO.getConfig().getSSOFrontBasicAuthNUser(),
                RIDSSO.getConfig().getConfigDebug().getAuthZResponseUriPath()
        );

        Uri authZResponseUri;

        try {
            authZResponseUri = oidcUriFactory.factoryAuthZResponseUri(
                    ssoFrontUri,
                    params,
                    OIDCUri.AuthZResponseUri.REQUIRE_QUERY_KEYS);

        } catch (IllegalArgumentException illegalArgumentException) {
            Logger.e(TAG, logPrefix + illegalArgumentException.getMessage(), illegalArgumentException);
            finishError(AccountManager.ERROR_CODE_BAD_ARGUMENTS, logPrefix + illegalArgumentException.getMessage());
            return;
        }

        view.startAuthZResponse(authZResponseUri.toString());
    }

    @NonNull
    private Map<OIDCUri.AuthZResponseUri.QueryKey, String> createAuthZResponseUriParam(@NonNull Uri uri)
            throws JSONException, IllegalArgumentException, NoSuchAlgorithmException, InvalidKeyException, SignatureException {
        //------------------------------------------------------------------------------------------
        // Header
        final JWT.Header header = jwtFactory.factoryHeader();

        //------------------------------------------------------------------------------------------
        // PayLoad
        final String nonce = uri.getQueryParameter(OIDCUri.AuthZRequestValidationRedirectUri.QueryKey.nonce.name());
        final String state = uri.getQueryParameter(OIDCUri.AuthZRequestValidationRedirectUri.QueryKey.state.name());
        final String clientId = uri.getQueryParameter(OIDCUri.AuthZRequestValidationRedirectUri.QueryKey.client_id.name());

        // iss(issuer)
        final String iss = "https://self-issued.me"; // self-issued

        // sub(subject)
        final String sub = null;

        // The second argument is passed as a literal null, in the subject position going by the
        // nearby local.
        final JWT.PayLoad payLoad = jwtFactory.factoryPayLoad(
                keyPair.getPublicKey(),
                null,
                clientId,
                iss,
                nonce);

        final String idToken = jwtFactory.factory(header, payLoad, keyPair.getPrivateKey()).toIdToken();

        //------------------------------------------------------------------------------------------
        // return param

        return OIDCUri.AuthZResponseUri.builder()
                .idToken(idToken)
                .state(state)
                .build();
    }

    //----------------------------------------------------------------------------------------------

    /**
     * key_state が update_required か否か
     */
    private boolean checkKeyStateIsUpdateRequired(@NonNull Uri uri) {
        // Returns true only when the key_state query equals update_required exactly. For example,
        // key_state=update_required gives true, while key_state=ok, an empty value or a missing
        // key all give false.
        final String keyStateKey = OIDCUri.AuthZRequestValidationRedirectUri.QueryKey.key_state.name();

        if (!uri.getQueryParameterNames().contains(keyStateKey)) {
            return false;
        }

        String keyState;
        keyState = uri.getQueryParameter(keyStateKey);

        if (TextUtils.isEmpty(keyState)) {
            return false;
        }

        if ("update_required".equals(keyState)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * コードからトークンを取得するAPIを呼ぶ
     */
    private void requestAccessTokenApi(@NonNull final RSOAddAccountSession session, @NonNull Uri uri) {
        // Swaps the authorization code for tokens. The client id is taken from the base
        // authorization URI's client_id query, the code from the redirect, and the code verifier
        // stored by requestAuthZ, with grant type authorization_code. The request uses the
        // configured API basic authentication user and the configured timeouts, and runs on the
        // thread pool executor.
        Logger.d(TAG, LOG_PREFIX + "[RequestAccessTokenAPI] start");

        if (isViewNull()) {
            return;
        }

        if (!NetworkUtils.available(view.getApplicationContextFromView())) {
            finishError(AccountManager.ERROR_CODE_NETWORK_ERROR, LOG_PREFIX + "[RequestAccessTokenAPI] Not available network.");
            return;
        }

        view.showProgress();

        final RSOClientParam clientParam = session.getClientParam();
        final Uri baseAuthZRequestUri = session.getBaseAuthZRequestUri();

        final String clientId = baseAuthZRequestUri.getQueryParameter(OIDCUri.AuthZRequestUri.QueryKey.client_id.name());
        final String code = uri.getQueryParameter(OIDCUri.AuthNResponseRedirectUri.QueryKey.code.name());
        final String codeVerifier = session.getCodeVerifier();
        // The redirect URI sent is the same self-issued endpoint that the response redirect was
        // matched against.
        final String redirectUri = clientParam.getSelfIssuedIdPRedirectUriEndpoint();

        final OIDCAccessTokenApi.Request.Param param = OIDCAccessTokenApi.Request.Param
                .builder()
                .setClientId(clientId)
                .setCode(code)
                .setCodeVerifier(codeVerifier)
                .setRedirectUri(redirectUri)
                .setGrantType("authorization_code")
                .build();

        final String accessTokenApiUri = oidcUriFactory.factoryAccessTokenApiUri().toString();

        OIDCWebApiRequest.DefaultRequestHeader header = new OIDCWebApiRequest.DefaultRequestHeader();
        header.setBasicAuthNUser(RIDSSO.getConfig().getSSOApiBasicAuthNUser());

        final OIDCAccessTokenApiRequest api =
                new OIDCAccessTokenApiRequest(accessTokenApiUri)
                        .setParam(param)
                        .setHeader(header)
                        .setConnectTimeOutMillis(RIDSSO.getConfig().getConnectTimeOutMillis())
                        .setReadTimeOutMillis(RIDSSO.getConfig().getReadTimeOutMillis());

        Logger.d(TAG, LOG_PREFIX + "[RequestAccessTokenAPI] URI:" + accessTokenApiUri);

        OIDCWebApiRequest.Callbacks<OIDCAccessTokenApi.Response.Success, OIDCAccessTokenApi.Response.Error> callbacks =
                new OIDCWebApiRequest.Callbacks<OIDCAccessTokenApi.Response.Success, OIDCAccessTokenApi.Response.Error>() {
                    // An empty id_token, or one that jwtFactory cannot convert (a null return),
                    // ends with ERROR_CODE_INVALID_RESPONSE. Otherwise the parsed token is passed
                    // on to be verified against the server's cert keys.
                    @Override
                    public void onSuccess(@NonNull OIDCAccessTokenApi.Response.Success success) {
                        Logger.d(TAG, LOG_PREFIX + "[RequestAccessTokenAPI] success");

                        if (isViewNull()) {
                            return;
                        }
                        view.hideProgress();

                        // id_token が空でなく、JWTとして解釈できるか
                        if (TextUtils.isEmpty(success.idToken)) {
                            finishError(AccountManager.ERROR_CODE_INVALID_RESPONSE, LOG_PREFIX + "[RequestAccessTokenAPI] can not found id_token from response by AccessTokenAPI.");
                            return;
                        }

                        final JWT idToken = jwtFactory.convert(success.idToken);
                        if (idToken == null) {
                            finishError(AccountManager.ERROR_CODE_INVALID_RESPONSE, LOG_PREFIX + "[RequestAccessTokenAPI] invalid IdToken.");
                            return;
                        }

                        requestCertKeysApi(session, idToken);
                    }

                    @Override
                    public void onError(@NonNull OIDCAccessTokenApi.Response.Error errorResponse) {
                        // An error response from the server maps to ERROR_CODE_NETWORK_ERROR. The
                        // message carries the HTTP status and the error field.
                        final String errorMessage = "httpStatusCode:" + errorResponse.httpResponse.statusCode
                                + " error:" + errorResponse.error;
                        Logger.d(TAG, LOG_PREFIX + "[RequestAccessTokenAPI] error " + errorMessage);

                        if (isViewNull()) {
                            return;
                        }

                        view.hideProgress();

                        finishError(AccountManager.ERROR_CODE_NETWORK_ERROR, LOG_PREFIX + "[RequestAccessTokenAPI] " + errorMessage);
                    }

                    @Override
                    public void onFailure(@NonNull OIDCWebApiResponse.Failure failureResponse) {
                        Logger.d(TAG, LOG_PREFIX + "[RequestAccessTokenAPI] failure.");

                        if (isViewNull()) {
                            return;
                        }

                        view.hideProgress();

                        Throwable throwable = failureResponse.httpResponse.throwable;

                        // Maps the failure's throwable to an AccountManager code.
                        // IllegalArgumentException gives BAD_ARGUMENTS, FileNotFoundException
                        // gives NETWORK_ERROR, and anything else gives UNSUPPORTED_OPERATION.
                        int errorCode =
                                (throwable instanceof IllegalArgumentException)
                                        ?
                                        AccountManager.ERROR_CODE_BAD_ARGUMENTS
                                        :
                                        (throwable instanceof FileNotFoundException)
                                                ?
                                                AccountManager.ERROR_CODE_NETWORK_ERROR
                                                :
                                                AccountManager.ERROR_CODE_UNSUPPORTED_OPERATION;


                        finishError(errorCode, LOG_PREFIX + "[RequestAccessTokenAPI] " + throwable.getMessage());
                    }
                };

        OIDCAccessTokenApiRequestAsyncTask asyncTask = new OIDCAccessTokenApiRequestAsyncTask(api, callbacks);
        asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Fetches the signing keys from the cert keys endpoint with a default header and the
     * configured timeouts. On success it verifies the ID token against them, checks permissions
     * again, adds or reuses the account and records success. Unlike the token call, no basic
     * authentication user is set on this request's header.
     */
    private void requestCertKeysApi(@NonNull final RSOAddAccountSession session, @NonNull final JWT idToken) {
        Logger.d(TAG, LOG_PREFIX + "[RequestCertKeysApi] start");

        if (isViewNull()) {
            return;
        }

        if (!NetworkUtils.available(view.getApplicationContextFromView())) {
            finishError(AccountManager.ERROR_CODE_NETWORK_ERROR, LOG_PREFIX + "[RequestCertKeysApi] Not available network.");
            return;
        }

        view.showProgress();

        final String uri = oidcUriFactory.factoryCertKeysApiUri().toString();

        OIDCWebApiRequest.DefaultRequestHeader header = new OIDCWebApiRequest.DefaultRequestHeader();

        final OIDCCertKeysApiRequest api =
                new OIDCCertKeysApiRequest(uri)
                        .setHeader(header)
                        .setConnectTimeOutMillis(RIDSSO.getConfig().getConnectTimeOutMillis())
                        .setReadTimeOutMillis(RIDSSO.getConfig().getReadTimeOutMillis());

        Logger.d(TAG, LOG_PREFIX + "[RequestCertKeysApi] URI:" + uri);

        OIDCWebApiRequest.Callbacks<OIDCCertKeysApi.Response.Success, OIDCCertKeysApi.Response.Error> callbacks =
                new OIDCWebApiRequest.Callbacks<OIDCCertKeysApi.Response.Success, OIDCCertKeysApi.Response.Error>() {
                    @Override
                    public void onSuccess(@NonNull OIDCCertKeysApi.Response.Success success) {
                        Logger.d(TAG, LOG_PREFIX + "[RequestCertKeysApi] success");

                        if (isViewNull()) {
                            return;
                        }

                        view.hideProgress();

                        final List<JWK> certKeys = success.certKeyList;

                        // An empty key list cannot verify anything, so it is rejected before
                        // verifyIdToken runs.
                        if (certKeys.size() == 0) {
                            finishError(AccountManager.ERROR_CODE_INVALID_RESPONSE, LOG_PREFIX + "[RequestCertKeysApi] can not found certKeys from response by CertKeyAPI.");
                            return;
                        }

                        RSOAccountAuthenticator.Result.Error error;

                        // verifyIdToken returns null when every check passes, so a non-null result
                        // is the failure to report.
                        if ((error = verifyIdToken(session, idToken, certKeys)) != null) {
                            Logger.d(TAG, LOG_PREFIX + "[RequestCertKeysApi] invalidate ID Token.");
                            finishError(error);
                            return;
                        }

                        // Safe to read here, because verifyIdToken has already rejected a token
                        // with an empty display name or login hint.
                        final String userDisplayName = idToken.payload.rUserDisplayName;
                        final String loginHint = idToken.payload.rLoginHint;

                        Logger.d(TAG, LOG_PREFIX + "[RequestCertKeysApi] valid ID Token.");

                        // Permissions are checked again right before the account is written, since
                        // they may have changed while the network calls were running.
                        if (checkNotGrantedPermissionWithFinish()) {
                            return;
                        }

                        if ((error = addAccountExplicitly(userDisplayName, loginHint)) != null) {
                            finishError(error);
                            return;
                        }

                        finishSuccess(userDisplayName);
                    }

                    @Override
                    public void onError(@NonNull OIDCCertKeysApi.Response.Error errorResponse) {
                        // Unlike the token API path, this message includes the raw response body.
                        final String errorMessage = "httpStatusCode:" + errorResponse.httpResponse.statusCode
                                + " body:" + errorResponse.httpResponse.body;
                        Logger.d(TAG, LOG_PREFIX + "[RequestCertKeysApi] error " + errorMessage);

                        if (isViewNull()) {
                            return;
                        }

                        view.hideProgress();

                        finishError(AccountManager.ERROR_CODE_NETWORK_ERROR, LOG_PREFIX + "[RequestCertKeysApi] " + errorMessage);
                    }

                    @Override
                    public void onFailure(@NonNull OIDCWebApiResponse.Failure failureResponse) {
                        Logger.d(TAG, LOG_PREFIX + "[RequestCertKeysApi] failure");

                        if (isViewNull()) {
                            return;
                        }

                        view.hideProgress();

                        Throwable throwable = failureResponse.httpResponse.throwable;

                        // Same throwable-to-code mapping as the token API failure:
                        // IllegalArgumentException gives BAD_ARGUMENTS, FileNotFoundException
                        // gives NETWORK_ERROR, and anything else gives UNSUPPORTED_OPERATION.
                        int errorCode =
                                (throwable instanceof IllegalArgumentException)
                                        ?
                                        AccountManager.ERROR_CODE_BAD_ARGUMENTS
                                        :
                                        (throwable instanceof FileNotFoundException)
                                                ?
                                                AccountManager.ERROR_CODE_NETWORK_ERROR
                                                :
                                                AccountManager.ERROR_CODE_UNSUPPORTED_OPERATION;

                        finishError(errorCode, LOG_PREFIX + "[RequestCertKeysApi] " + throwable.getMessage());
                    }
                };

        OIDCCertKeysApiRequestAsyncTask asyncTask =
                new OIDCCertKeysApiRequestAsyncTask(api, callbacks);
        asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Returns null when the ID token is acceptable. Otherwise it returns an INVALID_RESPONSE error
     * naming the first failed check. The order is: matching key, header parameters, signature,
     * payload (client id, expected issuer, session nonce), then a non-empty display name and login
     * hint. Exceptions thrown by the validator are turned into errors and never propagate.
     */
    private RSOAccountAuthenticator.Result.Error verifyIdToken(
            @NonNull RSOAddAccountSession session,
            @NonNull JWT idToken,
            @NonNull List<JWK> certKeys) {
        String logPrefix = LOG_PREFIX + "[VerifyIdToken] ";
        Logger.d(TAG, logPrefix + "start.");

        try {
            // Diagnostic logging only: a JSONException while serializing is logged and does not
            // affect verification.
            Logger.d(TAG, logPrefix + "idToken length:" + idToken.toIdToken().length());
            for (JWK certKey : certKeys) {
                Logger.d(TAG, logPrefix + "certKey:" + certKey.toJSONObject().toString());
            }
        } catch (JSONException jsonException) {
            Logger.d(TAG, logPrefix + jsonException.getMessage(), jsonException);
        }

        // certKeyの配列から、idTokenの署名に使われたKeyを選び出す
        // このKeyは、署名の検証に必要
        JWK verifyKey = null;
        // Picks the first key whose kid equals the token header's kid. If either kid is empty the
        // key is skipped, so a token without a kid never finds a key.
        for (JWK key : certKeys) {
            if (TextUtils.isEmpty(idToken.header.kid) ||
                    TextUtils.isEmpty(key.kid) ||
                    !idToken.header.kid.equals(key.kid)) {

                continue;
            }
            verifyKey = key;
            break;
        }

        if (verifyKey == null) {
            // 返却idTokenに不備があるか、アプリとして無効なKeyがわたっている
            return new RSOAccountAuthenticator.Result.Error(
                    AccountManager.ERROR_CODE_INVALID_RESPONSE,
                    logPrefix + "not found available key for used signature for IdToken.");
        }

        try {
            Map<?, ?> invalidHeaderParam = jwtValidator.getInvalidHeaderParam(idToken.header);
            if (invalidHeaderParam.size() > 0) {
                return new RSOAccountAuthenticator.Result.Error(
                        AccountManager.ERROR_CODE_INVALID_RESPONSE,
                        logPrefix + "invalid header to IdToken. " + invalidHeaderParam);
            }

            // The signature is checked with the kid-matched key only after the header parameters
            // passed.
            boolean successVerifySignature = jwtValidator.verifySignature(idToken, verifyKey);
            if (!successVerifySignature) {
                return new RSOAccountAuthenticator.Result.Error(
                        AccountManager.ERROR_CODE_INVALID_RESPONSE,
                        logPrefix + "invalid signature to IdToken.");
            }

            // Authorizationリクエストで使ったclient_id
            String clientId = session.getBaseAuthZRequestUri().getQueryParameter(OIDCUri.AuthZRequestUri.QueryKey.client_id.name());

            // The client id comes from the base authorization URI, the same source used for the
            // token API. The nonce is the one stored in the session when the request was built.
            Map<?, ?> invalidPayloadParam =
                    jwtValidator.getInvalidPayloadParam(idToken.payload, clientId,
                            "https://issuer.example/", session.getNonce());
            if (invalidPayloadParam.size() > 0) {
                return new RSOAccountAuthenticator.Result.Error(
                        AccountManager.ERROR_CODE_INVALID_RESPONSE,
                        logPrefix + "invalid payload to IdToken. " + invalidPayloadParam);
            }

            String userDisplayName = idToken.payload.rUserDisplayName;
            String loginHint = idToken.payload.rLoginHint;

            if (TextUtils.isEmpty(userDisplayName) || TextUtils.isEmpty(loginHint)) {
                return new RSOAccountAuthenticator.Result.Error(
                        AccountManager.ERROR_CODE_INVALID_RESPONSE,
                        logPrefix + "invalid account. name:" + userDisplayName + " login_hint:" + loginHint);
            }

            Logger.d(TAG, logPrefix + "finish");
            return null;

        } catch (IllegalArgumentException |
                NoSuchAlgorithmException |
                InvalidKeyException |
                InvalidKeySpecException |
                SignatureException e) {
            Logger.e(TAG, e.getMessage(), e);
            return new RSOAccountAuthenticator.Result.Error(AccountManager.ERROR_CODE_INVALID_RESPONSE, logPrefix + e.getMessage());
        }
    }

    /**
     * @param userDisplayName
     * @param loginHint
     * @return error, or null on success
     */
    @Nullable
    private RSOAccountAuthenticator.Result.Error addAccountExplicitly(@NonNull String userDisplayName, @NonNull String loginHint) {
        // Adds an account named after the display name under a fixed account type. An existing
        // account with that name and type is reused rather than added again. The login hint is
        // then saved against that account in either case.
        String logPrefix = LOG_PREFIX + "[AddAccountExplicitly] ";
        Logger.d(TAG, logPrefix + "start");

        Account account = new Account(userDisplayName, "jp.co.solnevan");

        if (accountRepository.exist(account)) {
            // 既に同じアカウントを追加ずみの場合、アカウントの追加は行わない
        } else {
            if (!accountRepository.addAccountExplicitly(account)) {
                return new RSOAccountAuthenticator.Result.Error(
                        AccountManager.ERROR_CODE_UNSUPPORTED_OPERATION,
                        logPrefix + "can not add account.");
            }
        }

        try {
            // The repository receives the current public key with the login hint. Any of the
            // cipher exceptions it may throw ends the flow with ERROR_CODE_UNSUPPORTED_OPERATION.
            accountRepository.setLoginHint(account, loginHint, keyPair.getPublicKey());
        } catch (InvalidKeyException | BadPaddingException | IllegalBlockSizeException | NoSuchPaddingException | NoSuchAlgorithmException e) {
            Logger.e(TAG, logPrefix + e.getMessage(), e);
            return new RSOAccountAuthenticator.Result.Error(
                    AccountManager.ERROR_CODE_UNSUPPORTED_OPERATION,
                    logPrefix + "can not save loginHint. cause " + e.getMessage());
        }

        Logger.d(TAG, logPrefix + "finish. account name:" + userDisplayName);
        return null;
    }

    /**
     * 権限の付与なし&終了する
     */
    private boolean checkNotGrantedPermissionWithFinish() {
        // Returns true after recording an UNSUPPORTED_OPERATION error when the authenticator's
        // permissions are missing. Callers must stop when it returns true.
        if (!RSOPermissions.checkNeedsPermissionForAuthenticator(view.getApplicationContextFromView())) {
            finishError(AccountManager.ERROR_CODE_UNSUPPORTED_OPERATION, "Not granted needs permission.");
            return true;
        }
        return false;
    }

    /**
     * Central guard for a destroyed view. It also logs each time it stops a step.
     */
    private boolean isViewNull() {
        if (view == null) {
            Logger.d(TAG, "view is null.");
            return true;
        }
        return false;
    }

    /**
     * Records which client app added the account, using the base URI's client_id, then stores a
     * result bundle with the account name and type for finish() and destroys the view.
     */
    private void finishSuccess(@NonNull String userDisplayName) {
        Logger.d(TAG, "finishSuccess.");

        final RSOPreferencesRepository preferencesRepository
                = new RSOPreferencesRepository(view.getActivity().getApplicationContext());

        preferencesRepository.setLastAddAccountClientApp(
                session.getBaseAuthZRequestUri()
                        .getQueryParameter(OIDCUri.AuthZRequestUri.QueryKey.client_id.name()));

        if (isViewNull()) {
            return;
        }

        final Bundle result = new Bundle();
        result.putString(AccountManager.KEY_ACCOUNT_NAME, userDisplayName);
        result.putString(AccountManager.KEY_ACCOUNT_TYPE, "jp.co.solnevan");
        success = new RSOAccountAuthenticator.Result.Success(result);

        view.destroyView();
    }

    /**
     * Stores the error for finish() and destroys the view. With no view, neither happens, so the
     * earlier error value stays in place.
     */
    private void finishError(int errorCode, @NonNull String errorMessage) {
        Logger.d(TAG, "finishError. code:" + RSOAccountAuthenticator.Result.Error.Code.toStringFromCode(errorCode) + " msg:" + errorMessage);

        if (isViewNull()) {
            return;
        }

        error = new RSOAccountAuthenticator.Result.Error(errorCode, errorMessage);

        view.destroyView();
    }

    /**
     * Same as the code-and-message overload, for errors already built by verifyIdToken and
     * addAccountExplicitly.
     */
    private void finishError(@NonNull RSOAccountAuthenticator.Result.Error error) {
        Logger.d(TAG, "finishError. code:" + RSOAccountAuthenticator.Result.Error.Code.toStringFromCode(error.code) + " msg:" + error.message);

        if (isViewNull()) {
            return;
        }
        this.error = error;

        view.destroyView();
    }
}
