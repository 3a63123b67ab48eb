/*
 * Runs the fingerprint step of an account sign-in and passes every lifecycle event to an
 * RSOFingerprintPresenter, which reads the launch extras, drives the fingerprint sensor and
 * decides the result. The presenter calls back through the RSOFingerprintView methods to build the
 * screen, show success or error text and close the screen. Closing always goes through finish,
 * which first lets the presenter send its stored result to the AccountAuthenticatorResponse.
 * Callers build the launch intent with createIntent so that the presenter finds the extras it
 * checks for.
 */
package jp.co.prilelor.ridsso.view.fingerprint;

import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import jp.co.prilelor.ridsso.R;
import jp.co.prilelor.ridsso.internal.Logger;

@TargetApi(Build.VERSION_CODES.M)
@SuppressLint("Registered")
public class RSOFingerprintActivity extends AppCompatActivity implements RSOFingerprintView {

    private static final String TAG = RSOFingerprintActivity.class.getSimpleName();

    @NonNull
    public static Intent createIntent(@NonNull Context context, @NonNull Account account,
                                      @NonNull String audience, @NonNull String nonce,
                                      @NonNull String oneTimeToken,
                                      @NonNull AccountAuthenticatorResponse response) {
        return new Intent(context, RSOFingerprintActivity.class)
                .putExtra(EXTRA_LOGIN_ACCOUNT, account)
                .putExtra(EXTRA_AUDIENCE, audience)
                .putExtra(EXTRA_NONCE, nonce)
                .putExtra(EXTRA_ONE_TIME_TOKEN, oneTimeToken)
                .putExtra(EXTRA_AUTHENTICATOR_RESPONSE, response);
    }

    /**
     * Set in createView. While it is null, because createView has not run or the layout lacks the
     * view, the show methods do nothing and their callbacks are never posted.
     */
    TextView hintText;

    RSOFingerprintPresenter presenter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        Logger.d(TAG, "call onCreate.");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ridsso_activity_fingerprint);

        // A new presenter is made on every onCreate, so after recreation only the
        // validateOneTimeToken flag from the saved Bundle carries over.
        presenter = new RSOFingerprintPresenter(getApplicationContext());
        // May call createView, or destroyView, which finishes this activity while it is still
        // being created.
        presenter.onCreate(this, savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        presenter.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        Logger.d(TAG, "call onStart.");
        super.onStart();
    }

    @Override
    protected void onResume() {
        Logger.d(TAG, "call onResume.");
        super.onResume();
        // Starting here and stopping in onPause means the sensor is only listened to while the
        // screen is in front.
        presenter.onResume();
    }

    @Override
    protected void onPause() {
        Logger.d(TAG, "call onPause.");
        super.onPause();
        presenter.onPause();
    }

    @Override
    protected void onStop() {
        Logger.d(TAG, "call onStop.");
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        Logger.d(TAG, "call onDestroy.");
        super.onDestroy();
        // The presenter drops its view reference, so delayed callbacks that are still pending
        // become no-ops.
        presenter.onDestroy();
    }

    @Override
    public void onBackPressed() {
        Logger.d(TAG, "call onBackPressed.");
        // Called before super so that the presenter records its result before super.onBackPressed
        // finishes the activity and finish delivers it.
        presenter.onBackPressed();
        super.onBackPressed();
    }

    @Override
    public void finish() {
        Logger.d(TAG, "call finish.");
        // Sends the stored result before the activity closes. The presenter clears its response
        // afterwards, so repeated finish calls send nothing more.
        presenter.finish();
        super.finish();
    }

    @NonNull
    @Override
    public Context getApplicationContextFromView() {
        return getApplicationContext();
    }

    @Override
    public void createView() {
        setTitle(R.string.ridsso_fingerprint_actionbar_title);

        hintText = (TextView) findViewById(R.id.ridsso_fingerprint_hint_text);
        final Button cancelButton = (Button) findViewById(R.id.ridsso_fingerprint_cancel_button);
        if (cancelButton != null) {
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    presenter.onClickCancelButton();
                }
            });
        }
    }

    @Override
    public void destroyView() {
        // Closing through finish makes every result from the presenter reach the response the same
        // way.
        finish();
    }

    @Override
    public void showFingerprintSuccess(@NonNull CharSequence text, @NonNull final Runnable callback) {
        if (hintText != null) {
            hintText.setText(text);
            // Context.getColor(int) exists only from API 23, which matches the TargetApi on this
            // class.
            hintText.setTextColor(getColor(R.color.ridsso_fingerprint_authenticate_success_text));
            // Posting on the view runs the callback on the UI thread after RESPONSE_DELAY_MILLIS,
            // so the success text stays visible before the screen closes.
            hintText.postDelayed(callback, RESPONSE_DELAY_MILLIS);
        }
    }

    @Override
    public void showFingerprintError(@NonNull CharSequence text, @Nullable Runnable callback) {
        if (hintText != null) {
            hintText.setText(text);
            hintText.setTextColor(getColor(R.color.ridsso_fingerprint_authenticate_error_text));
            // Help and not-recognised messages pass null, so the text changes and listening goes
            // on.
            if (callback != null) {
                hintText.postDelayed(callback, RESPONSE_DELAY_MILLIS);
            }
        }
    }

    @NonNull
    @Override
    public Activity getActivity() {
        return this;
    }
}
