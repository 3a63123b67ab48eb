/*
 * Contract between RSOFingerprintPresenter and the activity that shows it, plus the intent extra
 * keys, saved-state key and result delay that both sides use.
 */
package jp.co.prilelor.ridsso.view.fingerprint;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

@TargetApi(Build.VERSION_CODES.M)
interface RSOFingerprintView {

    /**
     * Written by createIntent and read in the presenter's onCreate, so a key must change on both
     * sides together.
     */
    String EXTRA_LOGIN_ACCOUNT = "loginAccount";
    String EXTRA_AUDIENCE = "audience";
    String EXTRA_NONCE = "nonce";
    String EXTRA_ONE_TIME_TOKEN = "oneTimeToken";
    String EXTRA_AUTHENTICATOR_RESPONSE = "authenticatorResponse";

    /**
     * Holds the validation flag so a recreated screen skips the one-time token comparison.
     */
    String INSTANCE_STATE_VALIDATE_ONE_TIME_TOKEN = "validateOneTimeToken";

    /**
     * Delay before a success or error callback runs: 1500 ms, which is 1.5 seconds.
     */
    long RESPONSE_DELAY_MILLIS = 1500L;

    @NonNull
    Context getApplicationContextFromView();

    void createView();

    /**
     * Closes the screen; the result reaches the response while the activity finishes.
     */
    void destroyView();

    void showFingerprintSuccess(@NonNull CharSequence text, @NonNull Runnable callback);

    void showFingerprintError(@NonNull CharSequence text, @Nullable Runnable callback);

    @NonNull
    Activity getActivity();
}
