/*
 * Implements the Android account authenticator that the account framework calls to add an account
 * of this type and to hand out tokens for it. addAccount and getAuthToken run the same gates in
 * order: reject an invalid caller package, check the needed permissions, hash the caller package's
 * certificate, then ask a remote availability endpoint before returning an add-account intent or a
 * token. Three token types are served: a login hint read from the account store, a public-key
 * thumbprint, and a signed ID token, each built from a key pair loaded fresh from the key
 * repository on every call. updateCredentials removes the account when an option flag asks for it,
 * and a debug config switch skips the certificate hashing and the remote check. The nested Result
 * type holds an error-code definition and a code-to-name mapping.
 */
package jp.co.prilelor.ridsso.account;

import android.Manifest;
import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.accounts.NetworkErrorException;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.IntDef;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresPermission;
import android.text.TextUtils;
import android.widget.Toast;

import java.io.IOException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.net.HttpURLConnection;
import java.security.InvalidKeyException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SignatureException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.interfaces.RSAPublicKey;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

import jp.co.prilelor.ridsso.R;
import jp.co.prilelor.ridsso.RIDSSO;
import jp.co.prilelor.ridsso.RSOClientParam;
import jp.co.prilelor.ridsso.RSOPermissions;
import jp.co.prilelor.ridsso.internal.Logger;
import jp.co.prilelor.ridsso.internal.jwx.JWKFactory;
import jp.co.prilelor.ridsso.internal.jwx.JWTFactory;
import jp.co.prilelor.ridsso.internal.key.RSOKeyPair;
import jp.co.prilelor.ridsso.internal.key.RSOKeyRepository;
import jp.co.prilelor.ridsso.internal.oidc.OIDCAvailabilityAppApi;
import jp.co.prilelor.ridsso.internal.oidc.OIDCAvailabilityAppApiRequest;
import jp.co.prilelor.ridsso.internal.oidc.OIDCUriFactory;
import jp.co.prilelor.ridsso.internal.oidc.OIDCWebApiRequest;
import jp.co.prilelor.ridsso.internal.oidc.OIDCWebApiResponse;
import jp.co.prilelor.ridsso.internal.preferences.RSOPreferencesRepository;
import jp.co.prilelor.ridsso.utils.AccountManagerUtils;
import jp.co.prilelor.ridsso.utils.FingerprintUtils;
import jp.co.prilelor.ridsso.utils.PackageManagerUtils;
import jp.co.prilelor.ridsso.view.addaccount.RSOAddAccountActivity;
import jp.co.prilelor.ridsso.view.fingerprint.RSOFingerprintActivity;

import org.json.JSONException;

/**
 * Every entry point builds its answer in a new Bundle: errors go in as KEY_ERROR_CODE plus
 * KEY_ERROR_MESSAGE, success as KEY_INTENT or as account type, name and KEY_AUTHTOKEN. Some paths
 * instead deliver the outcome through the AccountAuthenticatorResponse and return null.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class RSOAccountAuthenticator extends AbstractAccountAuthenticator {
    /**
     * Prefix for log lines and error messages; each method appends its own bracketed tag after it,
     * for example "[GetAuthToken] ".
     */
    private static final String LOG_PREFIX = "[Authenticator] ";
    /**
     * The only authTokenType values getAuthToken accepts; anything else is rejected by
     * isAuthTokenTypeEnabled with ERROR_CODE_BAD_REQUEST before any permission or network work.
     */
    static final String AUTH_TOKEN_TYPE_LOGIN_HINT = "authTokenType_loginHint";
    static final String AUTH_TOKEN_TYPE_THUMBPRINT = "authTokenType_thumbprint";
    static final String AUTH_TOKEN_TYPE_ID_TOKEN = "authTokenType_idToken";
    /**
     * Boolean key in updateCredentials options; when true the account is removed, and a missing
     * key counts as false.
     */
    public static final String OPTIONS_REMOVE_ACCOUNT = "remove_account";
    /**
     * Option keys read by getResultForRequestIdToken: audience and nonce must both be non-empty,
     * and amrValues is optional and only selects the fingerprint route.
     */
    public static final String ID_TOKEN_OPTION_AUDIENCE = "audience";
    public static final String ID_TOKEN_OPTION_NONCE = "nonce";
    public static final String ID_TOKEN_OPTION_AMR_VALUES = "amrValues";
    private static final String TAG = RSOAccountAuthenticator.class.getSimpleName();

    /**
     * Bound to the main looper in the constructor so toasts can be posted from whatever thread the
     * account framework calls these methods on.
     */
    @NonNull
    private Handler handler;

    private Context context;

    /**
     * Package-private, so only code in this package creates the authenticator; the context is kept
     * for permission checks, repositories, intents and toasts.
     */
    RSOAccountAuthenticator(Context context) {
        super(context);
        this.context = context;
        handler = new Handler(context.getMainLooper());
    }

    @Override
    public Bundle editProperties(final AccountAuthenticatorResponse response, final String accountType) {
        // No property editing is offered; every call returns null.
        return null;
    }

    @Override
    public Bundle addAccount(final AccountAuthenticatorResponse response, final String accountType, String authTokenType, String[] requiredFeatures, Bundle options)
            throws NetworkErrorException {
        // Returns the filled result synchronously, because requestAvailabilityAppApi runs the
        // request and calls one of the callbacks below on this thread before the method reaches
        // its final return.
        Logger.d(TAG, LOG_PREFIX + "[AddAccount] " + "start");
        final Bundle result = new Bundle();
        // The caller's package name is taken from options, so options must be non-null here or
        // getString on it throws.
        String callerPackage = options.getString(AccountManager.KEY_ANDROID_PACKAGE_NAME);
        // The caller-package check comes before the permission check and is the only failure here
        // that also shows a toast, posted through the main-looper handler.
        if (AccountManagerUtils.isInvalidAuthenticatorCallerPackage(callerPackage)) {
            postShowToast(context.getText(R.string.ridsso_message_illegal_add_account_flow));
            final String errorMessage = LOG_PREFIX + "[AddAccount] " + "unsupported operation.";
            setErrorResult(result, AccountManager.ERROR_CODE_UNSUPPORTED_OPERATION, errorMessage);
            return result;
        }

        if (!RSOPermissions.checkNeedsPermissionForAuthenticator(context)) {
            final String errorMessage = LOG_PREFIX + "[AddAccount] " + "not granted needs permission to authenticator.";
            setErrorResult(result, AccountManager.ERROR_CODE_UNSUPPORTED_OPERATION, errorMessage);
            return result;
        }

        // Converted before the debug branch because both the debug shortcut and the normal success
        // path pass the same client params and base URI string into the intent.
        final RSOClientParam ssoClientParam = RSOClientParam.convertBundleToParam(options);
        final String baseAuthZRequestUriString = options.getString("baseAuthZRequestUriString");
        // Debug shortcut: skips the empty-package check, the certificate hash and the remote call,
        // but still creates and stores a nonce so the activity is started the same way as on the
        // normal path.
        if (RIDSSO.getConfig().getConfigDebug().isSkipRequestAvailableAppApi()) {
            String nonce = RIDSSO.factoryNonce();
            new RSOPreferencesRepository(context).setOneTimeToken(nonce);
            Intent intent = RSOAddAccountActivity.createIntent(context, ssoClientParam, baseAuthZRequestUriString, nonce, response);
            result.putParcelable(AccountManager.KEY_INTENT, intent);
            return result;
        }

        // An empty caller package cannot be hashed, so the call is reported as
        // ERROR_CODE_UNSUPPORTED_OPERATION rather than sent to the remote check.
        if (TextUtils.isEmpty(callerPackage)) {
            final String errorMessage = LOG_PREFIX + "[AddAccount] " + "can not calculate to certificate fingerprint. caller package:" + callerPackage;
            setErrorResult(result, AccountManager.ERROR_CODE_UNSUPPORTED_OPERATION, errorMessage);
            return result;
        }
        final String certificateHash = PackageManagerUtils.getCertificateHash(context, callerPackage);
        if (TextUtils.isEmpty(certificateHash)) {
            final String errorMessage = LOG_PREFIX + "[AddAccount] " + "can not calculate to certificate fingerprint. caller package:" + callerPackage;
            setErrorResult(result, AccountManager.ERROR_CODE_UNSUPPORTED_OPERATION, errorMessage);
            return result;
        }

        // Tells the framework the request is still being worked on before the blocking network
        // call starts.
        response.onRequestContinued();
        requestAvailabilityAppApi(certificateHash, new OIDCWebApiRequest.Callbacks<OIDCAvailabilityAppApi.Response.Success, OIDCAvailabilityAppApi.Response.Error>(){
            private static final String INNER_LOG_PREFIX = LOG_PREFIX + "[CheckAvailabilityAppApi] ";

            @Override
            public void onSuccess(@NonNull final OIDCAvailabilityAppApi.Response.Success success) {
                Logger.d(TAG, INNER_LOG_PREFIX + "on response. asIdP:" + success.asIdP + " asRP:" + success.asRP + " target:" + callerPackage);

                // A success response can still say SSO is not allowed for this caller; that case
                // is reported through response.onError with ERROR_CODE_REMOTE_EXCEPTION.
                if (!OIDCAvailabilityAppApi.isSSOAvailableResponse(success)) {
                    response.onError(AccountManager.ERROR_CODE_REMOTE_EXCEPTION, INNER_LOG_PREFIX + "sso not available.");
                    return;
                }

                // A fresh nonce is saved as the one-time token before the intent is built, and the
                // same value is passed into the intent, so the stored token and the one carried to
                // the activity match.
                String nonce = RIDSSO.factoryNonce();
                new RSOPreferencesRepository(context).setOneTimeToken(nonce);
                final Intent intent = RSOAddAccountActivity.createIntent(context, ssoClientParam, baseAuthZRequestUriString, nonce, response);
                result.putParcelable(AccountManager.KEY_INTENT, intent);
            }

            @Override
            public void onError(@NonNull final OIDCAvailabilityAppApi.Response.Error errorResponse) {
                int statusCode = errorResponse.httpResponse.statusCode;
                String errorMessage = "HTTP status code:" + statusCode + "body:" + errorResponse.httpResponse.body + " target:" + callerPackage;
                Logger.d(TAG, INNER_LOG_PREFIX + "error " + errorMessage);
                // Server-side statuses map to REMOTE_EXCEPTION, all others to
                // UNSUPPORTED_OPERATION: 503 is at least HTTP_INTERNAL_ERROR (500) and gives
                // REMOTE_EXCEPTION, while 404 gives UNSUPPORTED_OPERATION.
                if (statusCode >= HttpURLConnection.HTTP_INTERNAL_ERROR) {
                    setErrorResult(result, AccountManager.ERROR_CODE_REMOTE_EXCEPTION, INNER_LOG_PREFIX + errorMessage);
                } else {
                    setErrorResult(result, AccountManager.ERROR_CODE_UNSUPPORTED_OPERATION, INNER_LOG_PREFIX + errorMessage);
                }
            }

            @Override
            public void onFailure(@NonNull final OIDCWebApiResponse.Failure failureResponse) {
                Logger.d(TAG, INNER_LOG_PREFIX + "failure");
                // A transport failure carries a throwable instead of an HTTP status; it is logged
                // and its message becomes the error message.
                final Throwable throwable = failureResponse.httpResponse.throwable;
                Logger.w(TAG, throwable);
                setErrorResult(result, AccountManager.ERROR_CODE_UNSUPPORTED_OPERATION, INNER_LOG_PREFIX + throwable.getMessage());
            }
        });
        return result;
    }

    /**
     *
     * @param response to return the result of the operation
     * @param account the account to confirm
     * @param options a bundle from the account manager
     */
    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) throws NetworkErrorException {
        // No credential confirmation is done; every call returns null.
        return null;
    }

    /**
     * @param response to return the result of the operation
     * @param account the account whose credentials are to be updated
     * @param authTokenType the account type for which the authtoken is to be updated
     * @param options a bundle from the account manager
     */
    @RequiresPermission(Manifest.permission.MANAGE_ACCOUNTS)
    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options)
            throws NetworkErrorException {
        // Always returns null; with the remove flag set, the outcome is delivered only through
        // response, and with null options or the flag unset nothing but the log line happens.
        Logger.d(TAG, LOG_PREFIX + "[updateCredentials] " + "start");
        if (options != null) {
            boolean isRemove = options.getBoolean(OPTIONS_REMOVE_ACCOUNT, false);
            if (isRemove) {
                // A new repository is created per call, and removal runs through its callback
                // interface.
                final RSOAccountRepositoryForAuthenticator accountRepository = new RSOAccountRepositoryForAuthenticator(context);
                accountRepository.requestRemoveAccount(account, new RSOAccountRepository.Callbacks<Boolean>() {
                    @Override
                    public void onSuccess(@NonNull Boolean value) {
                        // An empty Bundle is passed as the success result of the removal.
                        response.onResult(new Bundle());
                    }

                    @Override
                    public void onFailure(@NonNull Throwable throwable) {
                        // Any removal failure is reported as ERROR_CODE_REMOTE_EXCEPTION with the
                        // throwable's message.
                        response.onError(AccountManager.ERROR_CODE_REMOTE_EXCEPTION, LOG_PREFIX + "[updateCredentials] " + throwable.getMessage());
                    }
                });
            }
        }
        return null;
    }

    @Override
    public String getAuthTokenLabel(String authTokenType) {
        return null;
    }

    /**
     * @param response a hook returns the result
     * @param account the account to fetch
     * @param authTokenType the account type for which the authtoken is to be retrieved
     * @param options a bundle from the account manager
     * @throws NetworkErrorException
     */
    @Override
    public Bundle getAuthToken(final AccountAuthenticatorResponse response, final Account account, final String authTokenType, final Bundle options)
            throws NetworkErrorException {

        // Gate order here is caller package, token type, permission, then the debug shortcut or
        // the certificate hash and remote check; the normal path returns null because the token
        // bundle or error is sent through response before that return.
        Logger.d(TAG, LOG_PREFIX + "[GetAuthToken] " + "start" + " AuthTokenType:" + authTokenType + " Account:" + account);

        final Bundle result = new Bundle();

        // Same caller-package check as addAccount, so options must be non-null here too.
        String callerPackage = options.getString(AccountManager.KEY_ANDROID_PACKAGE_NAME);
        if (AccountManagerUtils.isInvalidAuthenticatorCallerPackage(callerPackage)) {
            postShowToast(context.getText(R.string.ridsso_message_illegal_add_account_flow));
            final String errorMessage = LOG_PREFIX + "[GetAuthToken] " + "unsupported operation.";
            setErrorResult(result, AccountManager.ERROR_CODE_UNSUPPORTED_OPERATION, errorMessage);
            return result;
        }

        // Checked before permissions so an unknown type gets ERROR_CODE_BAD_REQUEST, and
        // getResultFromAuthTokenType is only reached with one of the three known types.
        if (!isAuthTokenTypeEnabled(authTokenType)) {
            final String errorMessage = LOG_PREFIX + "[GetAuthToken] " + "invalid authTokenType.";
            setErrorResult(result, AccountManager.ERROR_CODE_BAD_REQUEST, errorMessage);
            return result;
        }

        if (!RSOPermissions.checkNeedsPermissionForAuthenticator(context)) {
            final String errorMessage = LOG_PREFIX + "[GetAuthToken] " + "not granted needs permission.";
            setErrorResult(result, AccountManager.ERROR_CODE_UNSUPPORTED_OPERATION, errorMessage);
            return result;
        }

        // Debug shortcut: the token bundle is returned directly, without onRequestContinued and
        // without the certificate hash or remote call.
        if (RIDSSO.getConfig().getConfigDebug().isSkipRequestAvailableAppApi()) {
            return getResultFromAuthTokenType(response, authTokenType, account, options);
        }

        if (TextUtils.isEmpty(callerPackage)) {
            final String errorMessage = LOG_PREFIX + "[GetAuthToken] " + "can not calculate to certificate fingerprint. caller package:" + callerPackage;
            setErrorResult(result, AccountManager.ERROR_CODE_UNSUPPORTED_OPERATION, errorMessage);
            return result;
        }
        final String certificateHash = PackageManagerUtils.getCertificateHash(context, callerPackage);
        if (TextUtils.isEmpty(certificateHash)) {
            final String errorMessage = LOG_PREFIX + "[GetAuthToken] " + "can not calculate to certificate fingerprint. caller package:" + callerPackage;
            setErrorResult(result, AccountManager.ERROR_CODE_UNSUPPORTED_OPERATION, errorMessage);
            return result;
        }

        // The remote check runs synchronously inside requestAvailabilityAppApi, so the callbacks
        // below fire on this thread before the method returns null.
        response.onRequestContinued();
        requestAvailabilityAppApi(certificateHash, new OIDCWebApiRequest.Callbacks<OIDCAvailabilityAppApi.Response.Success, OIDCAvailabilityAppApi.Response.Error>(){
            private static final String INNER_LOG_PREFIX = LOG_PREFIX + "[CheckAvailabilityAppApi] ";

            @Override
            public void onSuccess(@NonNull final OIDCAvailabilityAppApi.Response.Success success) {
                Logger.d(TAG, INNER_LOG_PREFIX + "success. asIdP:" + success.asIdP + " asRP:" + success.asRP + " target:" + callerPackage);
                // The bundle handed to onResult may itself hold KEY_ERROR_CODE if the token
                // builder failed, for example when the key pair is missing.
                response.onResult(getResultFromAuthTokenType(response, authTokenType, account, options));
            }

            @Override
            public void onError(@NonNull final OIDCAvailabilityAppApi.Response.Error errorResponse) {
                int statusCode = errorResponse.httpResponse.statusCode;
                String errorMessage = "HTTP status code:" + statusCode + "body:" + errorResponse.httpResponse.body + " target:" + callerPackage;
                Logger.d(TAG, INNER_LOG_PREFIX + "error " + errorMessage);
                // Same 500-and-above split as in addAccount, but the error goes out through
                // response.onError instead of into a returned bundle.
                if (statusCode >= HttpURLConnection.HTTP_INTERNAL_ERROR) {
                    response.onError(AccountManager.ERROR_CODE_REMOTE_EXCEPTION, INNER_LOG_PREFIX + errorMessage);
                } else {
                    response.onError(AccountManager.ERROR_CODE_UNSUPPORTED_OPERATION, INNER_LOG_PREFIX + errorMessage);
                }
            }

            @Override
            public void onFailure(@NonNull final OIDCWebApiResponse.Failure failureResponse) {
                Logger.d(TAG, INNER_LOG_PREFIX + "failure");
                final Throwable throwable = failureResponse.httpResponse.throwable;
                Logger.w(TAG, throwable);
                // Transport failures always map to ERROR_CODE_UNSUPPORTED_OPERATION, using the
                // throwable's message.
                response.onError(AccountManager.ERROR_CODE_UNSUPPORTED_OPERATION, INNER_LOG_PREFIX + throwable.getMessage());
            }
        });
        return null;
    }

    /**
     * @param account the account to check for features
     * @param features an array of the features to check
     * @throws NetworkErrorException
     */
    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse response,
                              Account account, String[] features) throws NetworkErrorException {
        return null;
    }

    /**
     * Dispatches on exact string match; only the ID token builder needs the response and options,
     * because it may return an intent that later answers through that response.
     */
    @NonNull
    private Bundle getResultFromAuthTokenType(@NonNull AccountAuthenticatorResponse response, @NonNull String authTokenType, @NonNull Account account, final Bundle options) {
        if (AUTH_TOKEN_TYPE_LOGIN_HINT.equals(authTokenType)) {
            return getResultForRequestLoginHint(account);
        } else if (AUTH_TOKEN_TYPE_THUMBPRINT.equals(authTokenType)) {
            return getResultForRequestThumbprint(account);
        } else if (AUTH_TOKEN_TYPE_ID_TOKEN.equals(authTokenType)) {
            return getResultForRequestIdToken(response, account, options);
        } else {
            return getResultForUnknownAuthTokenType();
        }
    }

    /**
     * Exact, case-sensitive match against the three constants, each used as the equals receiver,
     * so a null type gives false; "authTokenType_IdToken", for example, is rejected.
     */
    private boolean isAuthTokenTypeEnabled(@NonNull String authTokenType) {
        return AUTH_TOKEN_TYPE_LOGIN_HINT.equals(authTokenType)
                || AUTH_TOKEN_TYPE_THUMBPRINT.equals(authTokenType)
                || AUTH_TOKEN_TYPE_ID_TOKEN.equals(authTokenType);
    }

    @NonNull
    private Bundle getResultForRequestLoginHint(@NonNull Account account) {
        final Bundle result = new Bundle();

        // Repeats the permission check because the debug shortcut and the remote-check path both
        // reach this builder.
        if (!RSOPermissions.checkNeedsPermissionForAuthenticator(context)) {
            final String errorMessage = LOG_PREFIX + "[GetAuthToken] " + "not granted needs permission.";
            setErrorResult(result, AccountManager.ERROR_CODE_UNSUPPORTED_OPERATION, errorMessage);
            return result;
        }

        final RSOKeyPair keyPair;
        try {
            RSOKeyRepository keyRepository = new RSOKeyRepository();
            // The repository must be initialized before getKeyPair; any key store or loading
            // failure becomes ERROR_CODE_UNSUPPORTED_OPERATION with the exception message.
            keyRepository.initialize();
            keyPair = keyRepository.getKeyPair();
        } catch (IllegalStateException | KeyStoreException | CertificateException | IOException | NoSuchAlgorithmException | UnrecoverableKeyException e) {
            setErrorResult(result, AccountManager.ERROR_CODE_UNSUPPORTED_OPERATION, LOG_PREFIX + "[GetAuthToken] " + e.getMessage());
            return result;
        }
        // A key store that loads but holds no key pair is reported as ERROR_CODE_BAD_ARGUMENTS,
        // not UNSUPPORTED_OPERATION.
        if (keyPair == null) {
            final String errorMessage = LOG_PREFIX + "[GetAuthToken] " + "Missing key.";
            setErrorResult(result, AccountManager.ERROR_CODE_BAD_ARGUMENTS, errorMessage);
            return result;
        }

        final RSOAccountRepositoryForAuthenticator accountRepository = new RSOAccountRepositoryForAuthenticator(context);
        final String encodedEncryptedLoginHint;
        try {
            // The private key is passed to the repository, and cipher-style exceptions from that
            // call are reported as a failure to decrypt the login hint.
            encodedEncryptedLoginHint = accountRepository.getLoginHint(account, keyPair.getPrivateKey());
        } catch (IllegalArgumentException | IllegalBlockSizeException | InvalidKeyException | BadPaddingException e) {
            final String errorMessage = LOG_PREFIX + "[GetAuthToken] " + "Can not decrypt login_hint. cause, " + e.getMessage();
            setErrorResult(result, AccountManager.ERROR_CODE_BAD_ARGUMENTS, errorMessage);
            return result;
        }
        // A null or empty hint is an error too, so a success bundle never carries an empty token.
        if (TextUtils.isEmpty(encodedEncryptedLoginHint)) {
            final String errorMessage = LOG_PREFIX + "[GetAuthToken] " + "Empty login_hint.";
            setErrorResult(result, AccountManager.ERROR_CODE_BAD_ARGUMENTS, errorMessage);
            return result;
        }

        // Success bundle: account type and name echo the requested account, and the hint is the
        // auth token.
        result.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
        result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
        result.putString(AccountManager.KEY_AUTHTOKEN, encodedEncryptedLoginHint);
        return result;
    }

    @NonNull
    private Bundle getResultForRequestThumbprint(@NonNull Account account) {
        final Bundle result = new Bundle();

        final RSOKeyPair keyPair;
        try {
            RSOKeyRepository keyRepository = new RSOKeyRepository();
            keyRepository.initialize();
            keyPair = keyRepository.getKeyPair();
        } catch (IllegalStateException | KeyStoreException | CertificateException | IOException | NoSuchAlgorithmException | UnrecoverableKeyException e) {
            setErrorResult(result, AccountManager.ERROR_CODE_UNSUPPORTED_OPERATION, LOG_PREFIX + "[GetAuthToken] " + e.getMessage());
            return result;
        }
        if (keyPair == null) {
            final String errorMessage = LOG_PREFIX + "[GetAuthToken] " + "Missing key.";
            setErrorResult(result, AccountManager.ERROR_CODE_BAD_ARGUMENTS, errorMessage);
            return result;
        }

        final RSAPublicKey publicKey = keyPair.getPublicKey();

        final String thumbPrint;
        final JWKFactory factory = new JWKFactory();
        try {
            // The thumbprint is computed from the RSA public key; a JSONException while building
            // it is logged and reported as ERROR_CODE_BAD_ARGUMENTS.
            thumbPrint = factory.factoryThumbprint(publicKey);
        } catch (JSONException e) {
            Logger.e(TAG, LOG_PREFIX + "[GetAuthToken] " + e.getMessage(), e);
            final String errorMessage = LOG_PREFIX + "[GetAuthToken] " + "Can not generate thumbprint.";
            setErrorResult(result, AccountManager.ERROR_CODE_BAD_ARGUMENTS, errorMessage);
            return result;
        }

        result.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
        result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
        result.putString(AccountManager.KEY_AUTHTOKEN, thumbPrint);
        return result;
    }

    @NonNull
    private Bundle getResultForRequestIdToken(@NonNull AccountAuthenticatorResponse response, @NonNull Account account, @NonNull Bundle option) {
        final Bundle result = new Bundle();

        String amrValues = option.getString(ID_TOKEN_OPTION_AMR_VALUES);

        String audience = option.getString(ID_TOKEN_OPTION_AUDIENCE);
        String nonce = option.getString(ID_TOKEN_OPTION_NONCE);
        // Audience and nonce are checked before the key store is opened, so a call with missing
        // arguments fails without touching keys.
        if (TextUtils.isEmpty(audience) || TextUtils.isEmpty(nonce)) {
            setErrorResult(result, AccountManager.ERROR_CODE_BAD_ARGUMENTS, LOG_PREFIX + "[GetAuthToken] " + "\"aud\" or \"nonce\" is null.");
            return result;
        }

        final RSOKeyPair keyPair;
        try {
            RSOKeyRepository keyRepository = new RSOKeyRepository();
            keyRepository.initialize();
            keyPair = keyRepository.getKeyPair();
        } catch (IllegalStateException | KeyStoreException | CertificateException | IOException | NoSuchAlgorithmException | UnrecoverableKeyException e) {
            setErrorResult(result, AccountManager.ERROR_CODE_UNSUPPORTED_OPERATION, LOG_PREFIX + "[GetAuthToken] " + e.getMessage());
            return result;
        }
        if (keyPair == null) {
            final String errorMessage = LOG_PREFIX + "[GetAuthToken] " + "Missing key.";
            setErrorResult(result, AccountManager.ERROR_CODE_BAD_ARGUMENTS, errorMessage);
            return result;
        }

        // The fingerprint route returns KEY_INTENT instead of a token; the caller's nonce is
        // stored as the one-time token and passed to the activity in two argument positions.
        if (!TextUtils.isEmpty(amrValues) && isAvailableFingerprintAuthenticate(amrValues)) {
            new RSOPreferencesRepository(context).setOneTimeToken(nonce);
            final Intent intent = RSOFingerprintActivity.createIntent(context, account, audience, nonce, nonce, response);
            result.putParcelable(AccountManager.KEY_INTENT, intent);
            return result;
        }

        final String idToken;
        final JWTFactory factory = new JWTFactory();
        try {
            // The header and a payload built from the public key, a null argument, the audience, a
            // fixed issuer string and the nonce are signed with the private key, then serialized
            // by toIdToken.
            idToken = factory.factory(factory.factoryHeader(),
                    factory.factoryPayLoad(keyPair.getPublicKey(), null, audience, "https://self-issued.me", nonce),
                    keyPair.getPrivateKey()).toIdToken();
        } catch (JSONException | IllegalArgumentException | NoSuchAlgorithmException | SignatureException | InvalidKeyException e) {
            // Any JSON, argument, algorithm, signature or key error while building the token
            // becomes ERROR_CODE_BAD_ARGUMENTS with a fixed message.
            Logger.e(TAG, LOG_PREFIX + "[GetAuthToken] " + e.getMessage(), e);
            setErrorResult(result, AccountManager.ERROR_CODE_BAD_ARGUMENTS, LOG_PREFIX +  "[GetAuthToken] " + "Can not generate IdToken.");
            return result;
        }

        result.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
        result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
        result.putString(AccountManager.KEY_AUTHTOKEN, idToken);
        return result;
    }

    private boolean isAvailableFingerprintAuthenticate(String amrValues) {
        // True only when amrValues contains the fixed marker substring and the device reports
        // fingerprint auth as available; the device check is skipped when the marker is absent.
        return !TextUtils.isEmpty(amrValues) && amrValues.contains("urn:recruit:amr:touchid")
                && FingerprintUtils.isAvailableFingerprintAuthenticate(context);
    }

    @NonNull
    private Bundle getResultForUnknownAuthTokenType() {
        final Bundle result = new Bundle();
        setErrorResult(result, AccountManager.ERROR_CODE_UNSUPPORTED_OPERATION, "unknown authTokenType.");
        return result;
    }

    /**
     * Runs the availability request synchronously on the calling thread, with the caller's
     * certificate hash as the only parameter and timeouts taken from the global config.
     */
    private void requestAvailabilityAppApi(@NonNull String onceHashCertificate, @NonNull OIDCWebApiRequest.Callbacks<OIDCAvailabilityAppApi.Response.Success, OIDCAvailabilityAppApi.Response.Error> callbacks) {
        final String endPoint = new OIDCUriFactory().factoryAvailabilityAppApiUri().toString();

        final OIDCWebApiRequest.DefaultRequestHeader header = new OIDCWebApiRequest.DefaultRequestHeader();
        final OIDCAvailabilityAppApi.Request.Param param = OIDCAvailabilityAppApi.Request.Param.builder()
                .setCertificateFingerprint(onceHashCertificate)
                .build();
        final OIDCWebApiResponse response = new OIDCAvailabilityAppApiRequest(endPoint)
                .setParam(param)
                .setHeader(header)
                .setConnectTimeOutMillis(RIDSSO.getConfig().getConnectTimeOutMillis())
                .setReadTimeOutMillis(RIDSSO.getConfig().getReadTimeOutMillis())
                .request();
        // Failure is tested first; if the response matches none of the three types, no callback is
        // invoked.
        if (response instanceof OIDCWebApiResponse.Failure) {
            callbacks.onFailure((OIDCWebApiResponse.Failure) response);
        } else if (response instanceof OIDCAvailabilityAppApi.Response.Error) {
            callbacks.onError((OIDCAvailabilityAppApi.Response.Error) response);
        } else if (response instanceof OIDCAvailabilityAppApi.Response.Success) {
            callbacks.onSuccess((OIDCAvailabilityAppApi.Response.Success) response);
        }
    }

    /**
     * Writes both error keys into the given bundle; callers return that bundle at once, and a
     * later call on the same bundle would overwrite both values.
     */
    private void setErrorResult(@NonNull Bundle result, @Result.Error.Code.Define int code, @NonNull String message) {
        result.putInt(AccountManager.KEY_ERROR_CODE, code);
        result.putString(AccountManager.KEY_ERROR_MESSAGE, message);
    }

    /**
     * Toasts are posted to the main looper via handler rather than shown directly from the calling
     * thread.
     */
    private void postShowToast(@NonNull final CharSequence msg) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Plain value holders: Error pairs a code with a message, and Success wraps a result bundle.
     */
    public static class Result {
        public static class Error {
            public final int code;

            @NonNull
            public final String message;

            public Error(int code, @NonNull String message) {
                this.code = code;
                this.message = message;
            }

            public static class Code {
                /**
                 * Lint-only constraint with source retention: parameters annotated with Define
                 * should be one of these eight AccountManager error codes.
                 */
                @IntDef({
                        AccountManager.ERROR_CODE_REMOTE_EXCEPTION,
                        AccountManager.ERROR_CODE_NETWORK_ERROR,
                        AccountManager.ERROR_CODE_CANCELED,
                        AccountManager.ERROR_CODE_INVALID_RESPONSE,
                        AccountManager.ERROR_CODE_UNSUPPORTED_OPERATION,
                        AccountManager.ERROR_CODE_BAD_ARGUMENTS,
                        AccountManager.ERROR_CODE_BAD_REQUEST,
                        AccountManager.ERROR_CODE_BAD_AUTHENTICATION,
                })
                @Retention(RetentionPolicy.SOURCE)
                public @interface Define {
                }

                @NonNull
                public static String toStringFromCode(@Result.Error.Code.Define int code) {
                    String codeStr;
                    switch (code) {
                        case AccountManager.ERROR_CODE_NETWORK_ERROR:
                            codeStr = "AccountManager.ERROR_CODE_NETWORK_ERROR";
                            break;
                        case AccountManager.ERROR_CODE_CANCELED:
                            codeStr = "AccountManager.ERROR_CODE_CANCELED";
                            break;
                        case AccountManager.ERROR_CODE_INVALID_RESPONSE:
                            codeStr = "AccountManager.ERROR_CODE_INVALID_RESPONSE";
                            break;
                        case AccountManager.ERROR_CODE_REMOTE_EXCEPTION:
                            codeStr = "AccountManager.ERROR_CODE_REMOTE_EXCEPTION";
                            break;
                        case AccountManager.ERROR_CODE_UNSUPPORTED_OPERATION:
                            codeStr = "AccountManager.ERROR_CODE_UNSUPPORTED_OPERATION";
                            break;
                        case AccountManager.ERROR_CODE_BAD_ARGUMENTS:
                            codeStr = "AccountManager.ERROR_CODE_BAD_ARGUMENTS";
                            break;
                        case AccountManager.ERROR_CODE_BAD_REQUEST:
                            codeStr = "AccountManager.ERROR_CODE_BAD_REQUEST";
                            break;
                        case AccountManager.ERROR_CODE_BAD_AUTHENTICATION:
                            codeStr = "AccountManager.ERROR_CODE_BAD_AUTHENTICATION";
                            break;
                        default:
                            codeStr = "";
                    }
                    return codeStr;
                }
            }
        }

        /**
         * Holds the result bundle of a successful operation; the field is final and marked
         * non-null.
         */
        public static class Success {
            @NonNull
            public final Bundle result;

            public Success(@NonNull Bundle result) {
                this.result = result;
            }
        }
    }
}
