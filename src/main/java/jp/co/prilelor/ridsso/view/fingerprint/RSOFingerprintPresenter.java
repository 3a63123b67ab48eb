/*
 * Decides the outcome of the fingerprint screen and turns it into a signed ID token for the
 * account sign-in. onCreate compares a one-time token from the intent with one stored in
 * preferences, then checks the other extras and prepares the key store. onResume and onPause start
 * and cancel fingerprint listening. Each outcome ends in finishSuccess or finishError, which
 * record success or error and ask the view to close. The view's finish then calls finish here,
 * which sends that result to the AccountAuthenticatorResponse once. Calls that arrive after
 * onDestroy has cleared the view are dropped.
 */
package jp.co.prilelor.ridsso.view.fingerprint;

import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SignatureException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.Collections;

import jp.co.prilelor.ridsso.R;
import jp.co.prilelor.ridsso.account.RSOAccountAuthenticator;
import jp.co.prilelor.ridsso.internal.Logger;
import jp.co.prilelor.ridsso.internal.jwx.JWT;
import jp.co.prilelor.ridsso.internal.jwx.JWTFactory;
import jp.co.prilelor.ridsso.internal.key.RSOKeyPair;
import jp.co.prilelor.ridsso.internal.key.RSOKeyRepository;
import jp.co.prilelor.ridsso.internal.preferences.RSOPreferencesRepository;
import jp.co.prilelor.ridsso.utils.FingerprintUtils;

import org.json.JSONException;

@TargetApi(Build.VERSION_CODES.M)
class RSOFingerprintPresenter {

    private static final String TAG = RSOFingerprintPresenter.class.getSimpleName();
    private static final String LOG_PREFIX = "[Fingerprint] ";

    @NonNull
    private final RSOKeyRepository keyRepository;

    @NonNull
    private final RSOPreferencesRepository prefRepository;

    @NonNull
    private final JWTFactory jwtFactory;

    @NonNull
    private FingerprintManager fingerprint;

    private Account loginAccount;
    private String audience;
    private String nonce;
    private AccountAuthenticatorResponse response;

    /**
     * Worked out once from the intent and preferences, then carried across recreation through the
     * saved state. The stored token is removed on first read, so a recreated instance could not
     * match it again.
     */
    private boolean validateOneTimeToken;
    private RSOFingerprintView view;
    private CancellationSignal fingerprintCancelSignal;

    /**
     * Starts as a canceled error, so closing with no recorded outcome reports a cancel. finish
     * prefers success whenever it has been set.
     */
    @NonNull
    private RSOAccountAuthenticator.Result.Error error =
            new RSOAccountAuthenticator.Result.Error(
                    AccountManager.ERROR_CODE_CANCELED,
                    LOG_PREFIX + "canceled"
            );

    @Nullable
    private RSOAccountAuthenticator.Result.Success success;

    RSOFingerprintPresenter(@NonNull Context context) {
        this.fingerprint = (FingerprintManager) context.getSystemService(
                Context.FINGERPRINT_SERVICE
        );
        this.keyRepository = new RSOKeyRepository();
        this.prefRepository = new RSOPreferencesRepository(context.getApplicationContext());
        this.jwtFactory = new JWTFactory();
    }

    void onCreate(@NonNull RSOFingerprintView view, @Nullable Bundle savedInstanceState) {
        this.view = view;

        Intent intent = this.view.getActivity().getIntent();
        Account account = intent.getParcelableExtra(RSOFingerprintView.EXTRA_LOGIN_ACCOUNT);
        String audience = intent.getStringExtra(RSOFingerprintView.EXTRA_AUDIENCE);
        String nonce = intent.getStringExtra(RSOFingerprintView.EXTRA_NONCE);
        String intentToken = intent.getStringExtra(RSOFingerprintView.EXTRA_ONE_TIME_TOKEN);
        AccountAuthenticatorResponse response = intent
                .getParcelableExtra(RSOFingerprintView.EXTRA_AUTHENTICATOR_RESPONSE);

        // The stored token is read and removed on every onCreate, so each stored token can be
        // matched by only one launch.
        String prefToken = this.prefRepository.getOneTimeToken();
        this.prefRepository.removeOneTimeToken();

        boolean isRestore = (savedInstanceState != null);
        if (isRestore) {
            validateOneTimeToken = savedInstanceState
                    .getBoolean(RSOFingerprintView.INSTANCE_STATE_VALIDATE_ONE_TIME_TOKEN, false);
        } else {
            // True only when both tokens are non-empty and equal; for example "abc" and "abc" give
            // true, while "abc" and "" give false.
            validateOneTimeToken = !TextUtils.isEmpty(intentToken)
                    && !TextUtils.isEmpty(prefToken)
                    && prefToken.equals(intentToken);
        }

        Logger.d(TAG, LOG_PREFIX + "validateOneTimeToken:" + validateOneTimeToken);

        // Kept before the checks so that a failed check can still report its error through finish.
        this.response = response;
        if (!validateOneTimeToken) {
            finishError(AccountManager.ERROR_CODE_CANCELED, "WTF.");
            return;
        }

        if (account == null ||
                TextUtils.isEmpty(audience) ||
                TextUtils.isEmpty(nonce) ||
                response == null) {
            finishError(AccountManager.ERROR_CODE_BAD_ARGUMENTS, "Must set needs parameter");
            return;
        }

        this.loginAccount = account;
        this.audience = audience;
        this.nonce = nonce;
        this.response = response;
        // Tells the account manager that this activity is continuing the request.
        this.response.onRequestContinued();

        this.view.createView();

        try {
            keyRepository.initialize();
        } catch (KeyStoreException | CertificateException | IOException | NoSuchAlgorithmException e) {
            // A key store that cannot be opened closes the screen with an unsupported-operation
            // error.
            finishError(AccountManager.ERROR_CODE_UNSUPPORTED_OPERATION, e.getMessage());
        }
    }

    void onSaveInstanceState(Bundle outBundle) {
        outBundle.putBoolean(RSOFingerprintView.INSTANCE_STATE_VALIDATE_ONE_TIME_TOKEN, validateOneTimeToken);
    }

    void onResume() {
        startListeningFingerprint();
    }

    void onPause() {
        stopListeningFingerprint();
    }

    void onDestroy() {
        this.view = null;
    }

    void onBackPressed() {
        // Back and the cancel button both end through finishSuccess with a token built from a null
        // amr. If no token can be built, that becomes an unsupported-operation error.
        finishSuccess(createIdToken(null));
    }

    void onClickCancelButton() {
        finishSuccess(createIdToken(null));
    }

    /**
     * A null response means nothing was set or the result was already sent. Clearing it at the end
     * makes later calls do nothing.
     */
    void finish() {
        if (response == null) {
            return;
        }

        if (success != null) {
            response.onResult(success.result);
        } else {
            response.onError(error.code, error.message);
        }
        response = null;
    }

    /**
     * A missing key or key store failure ends in an error. If the device cannot do fingerprint
     * authentication, the result is a token with a null amr instead of an error.
     */
    private void startListeningFingerprint() {
        Logger.d(TAG, "startListeningFingerprint.");
        if (isViewNull()) {
            return;
        }

        try {
            boolean existKey = keyRepository.existKey();
            if (!existKey) {
                Logger.d(TAG, LOG_PREFIX + "Not available create IdToken. Cause, not exist key.");

                finishError(
                        AccountManager.ERROR_CODE_UNSUPPORTED_OPERATION,
                        "Not available create IdToken. Cause, not exist key."
                );
                return;
            }
        } catch (IllegalStateException | KeyStoreException e) {
            Logger.e(TAG, LOG_PREFIX + e.getMessage(), e);
            finishError(AccountManager.ERROR_CODE_UNSUPPORTED_OPERATION, e.getMessage());
            return;
        }

        boolean isAvailable = FingerprintUtils.isAvailableFingerprintAuthenticate(
                this.view.getApplicationContextFromView()
        );
        if (!isAvailable) {
            Logger.d(TAG, LOG_PREFIX + "Not available create IdToken. Cause, not available fingerprint authentication.");
            finishSuccess(createIdToken(null));
            return;
        }

        // A new CancellationSignal is made for each start, because once cancelled it stays
        // cancelled.
        fingerprintCancelSignal = new CancellationSignal();
        // Called with no CryptoObject, flags 0 and a null Handler, so the callbacks arrive on the
        // main thread.
        fingerprint.authenticate(null, fingerprintCancelSignal, 0, createFingerprintCallback(), null);
    }

    private void stopListeningFingerprint() {
        Logger.d(TAG, LOG_PREFIX + "stopListeningFingerprint");
        if (fingerprintCancelSignal == null) {
            return;
        }

        fingerprintCancelSignal.cancel();
        fingerprintCancelSignal = null;
    }

    private FingerprintManager.AuthenticationCallback createFingerprintCallback() {
        return new FingerprintManager.AuthenticationCallback() {

            @Override
            public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                if (isViewNull()) {
                    return;
                }

                CharSequence text = view.getApplicationContextFromView()
                        .getString(R.string.ridsso_fingerprint_authenticate_success);
                view.showFingerprintSuccess(
                        text,
                        new Runnable() {
                            @Override
                            public void run() {
                                if (isViewNull()) {
                                    return;
                                }
                                // The view is checked again because the activity may be destroyed
                                // during the display delay. Only this path puts an amr value into
                                // the token.
                                finishSuccess(createIdToken("urn:recruit:amr:touchid"));
                            }
                        }
                );
            }

            @Override
            public void onAuthenticationError(int errMsgId, CharSequence errString) {
                if (isViewNull()) {
                    return;
                }
                // A cancel from onPause is not a result. onResume starts listening again.
                if (errMsgId == FingerprintManager.FINGERPRINT_ERROR_CANCELED) {
                    return;
                }

                // After the error text has shown, the screen ends with a token built from a null
                // amr, the same as cancel.
                view.showFingerprintError(
                        errString,
                        new Runnable() {
                            @Override
                            public void run() {
                                if (isViewNull()) {
                                    return;
                                }
                                finishSuccess(createIdToken(null));
                            }
                        }
                );
            }

            @Override
            public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
                if (isViewNull()) {
                    return;
                }

                // Guidance text only; listening continues.
                view.showFingerprintError(helpString, null);
            }

            @Override
            public void onAuthenticationFailed() {
                if (isViewNull()) {
                    return;
                }

                CharSequence text = view.getApplicationContextFromView()
                        .getString(R.string.ridsso_fingerprint_authenticate_error);
                // A finger that is not recognised shows error text without ending, so the user can
                // try again.
                view.showFingerprintError(text, null);
            }
        };
    }

    @Nullable
    private String createIdToken(@Nullable String amr) {
        RSOKeyPair keyPair;
        try {
            keyPair = keyRepository.getKeyPair();
        } catch (IllegalStateException |
                UnrecoverableKeyException |
                NoSuchAlgorithmException |
                KeyStoreException e) {
            Logger.e(TAG, LOG_PREFIX + e.getMessage(), e);
            return null;
        }
        if (keyPair == null) {
            return null;
        }

        try {
            JWT.Header header = jwtFactory.factoryHeader();
            JWT.PayLoad payLoad = jwtFactory.factoryPayLoad(
                    keyPair.getPublicKey(),
                    Collections.singletonList(amr),
                    audience,
                    "https://self-issued.me",
                    nonce);
            return jwtFactory.factory(header, payLoad, keyPair.getPrivateKey()).toIdToken();
        } catch (JSONException |
                IllegalArgumentException |
                NoSuchAlgorithmException |
                SignatureException |
                InvalidKeyException e) {
            Logger.e(TAG, LOG_PREFIX + e.getMessage(), e);
            return null;
        }
    }

    private boolean isViewNull() {
        if (view == null) {
            Logger.d(TAG, LOG_PREFIX + "view is null.");
            return true;
        }
        return false;
    }

    private void finishSuccess(@Nullable String idToken) {
        Logger.d(TAG, "[Fingerprint] finishSuccess.");

        if (isViewNull()) {
            return;
        }

        // Covers every null return from createIdToken as well as an empty string.
        if (TextUtils.isEmpty(idToken)) {
            finishError(AccountManager.ERROR_CODE_UNSUPPORTED_OPERATION, "Can not create ID Token.");
            return;
        }

        // The Bundle holds the fixed account type, the login account name and the token as
        // KEY_AUTHTOKEN. finish passes it to response.onResult.
        Bundle bundle = new Bundle();
        bundle.putString(AccountManager.KEY_ACCOUNT_TYPE, "jp.co.solnevan");
        bundle.putString(AccountManager.KEY_ACCOUNT_NAME, loginAccount.name);
        bundle.putString(AccountManager.KEY_AUTHTOKEN, idToken);
        success = new RSOAccountAuthenticator.Result.Success(bundle);
        view.destroyView();
    }

    /**
     * Does nothing once the view is gone, so error keeps its earlier value. Otherwise it replaces
     * error and closes the screen.
     */
    private void finishError(int code, @NonNull String message) {
        Logger.d(TAG, "[Fingerprint] finishError.");

        if (isViewNull()) {
            return;
        }

        // For example, code BAD_ARGUMENTS with "Must set needs parameter" is stored as
        // "[Fingerprint] Must set needs parameter".
        error = new RSOAccountAuthenticator.Result.Error(code, LOG_PREFIX + message);
        view.destroyView();
    }
}
