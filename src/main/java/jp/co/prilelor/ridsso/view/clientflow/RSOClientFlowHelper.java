/*
 * Holds at most one RSOClientFlow at a time for an owner that hosts a WebView. The caller stores a
 * login start URL, and optionally a chosen account with its login hint, then calls
 * startClientFlow. That call builds a flow whose owner wrapper clears the flow reference and the
 * chosen account before forwarding success or failure. The add-account flag is set by the flow's
 * event listener and kept across activity recreation through saveState and restoreState. If the
 * flag is still set when a flow is next started, the add-account result is treated as lost and
 * reported as a failure.
 */
package jp.co.prilelor.ridsso.view.clientflow;

import android.accounts.Account;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import jp.co.prilelor.ridsso.RIDSSO;
import jp.co.prilelor.ridsso.RSOClientParam;
import jp.co.prilelor.ridsso.internal.Logger;

@TargetApi(21)
public class RSOClientFlowHelper {
    /**
     * Bundle key shared by saveState and restoreState.
     */
    private static final String KEY_STATE_ACTIVE_ADD_ACCOUNT = "activeAddAccount";
    private static final String TAG = "RSOClientFlowHelper";
    private final RSOClientParam ssoClientParam;
    /**
     * Start URL held between keepSsoLoginStartUrlString and the startClientFlow overload that
     * takes no URL; it is cleared once a flow has started.
     */
    private String ssoLoginStartUrlString;
    private Account currentAccount;
    private String currentAccountLoginHint;
    private RSOClientFlow rsoClientFlow;
    /**
     * True between onStartAddAccount and onCompleteAddAccount; it is restored from a Bundle, so it
     * can be true while no flow exists.
     */
    private boolean isActiveAddAccount = false;

    public RSOClientFlowHelper(RSOClientParam ssoClientParam) {
        this.ssoClientParam = ssoClientParam;
    }

    /**
     * Passes false to the flow's cancel and drops the reference so isActive turns false; the
     * chosen account and stored URL are left as they are.
     */
    public void cancel() {
        if (!isActive()) {
            return;
        }

        rsoClientFlow.cancel(false);
        rsoClientFlow = null;
    }

    public boolean isActive() {
        return rsoClientFlow != null;
    }

    public boolean hasChosenAccount() {
        return currentAccount != null;
    }

    /**
     * Returns false when no flow exists, so the WebView loads the URL itself.
     */
    public boolean shouldOverrideUrlLoading(String url) {
        return rsoClientFlow != null && rsoClientFlow.shouldOverrideUrlLoading(url);
    }

    public void onReceivedError(int errorCode, String description, String failingUrl) {
        if (rsoClientFlow != null) {
            rsoClientFlow.onReceivedError(errorCode, description, failingUrl);
        }
    }

    public RSOClientParam getSsoClientParam() {
        return ssoClientParam;
    }

    public void keepSsoLoginStartUrlString(String ssoLoginStartUrlString) {
        this.ssoLoginStartUrlString = ssoLoginStartUrlString;
    }

    private void removeSsoLoginStartUrlString() {
        this.ssoLoginStartUrlString = null;
    }

    public void keepChosenAccount(Account currentAccount, String currentAccountLoginHint) {
        this.currentAccount = currentAccount;
        this.currentAccountLoginHint = currentAccountLoginHint;
    }

    private void removeChosenAccount() {
        this.currentAccount = null;
        this.currentAccountLoginHint = null;
    }

    /**
     * Forgets the chosen account when the URL names a different user, so the flow then starts with
     * a null account.
     */
    private void checkChosenAccountUsable(String ssoLoginUrlString, String chosenLoginHint) {
        if (unmatchedLoginHint(ssoLoginUrlString, chosenLoginHint)) {
            removeChosenAccount();
        }
    }

    /**
     * Returns true only when a hint was chosen, the URL has a login_hint parameter, and the two
     * differ. Example: URL "...?login_hint=a" with chosen "b" gives true; a URL without login_hint
     * gives false and the account is kept.
     */
    private static boolean unmatchedLoginHint(String ssoLoginUrlString, String chosenLoginHint) {
        Uri loginUri = Uri.parse(ssoLoginUrlString);
        Logger.d(TAG, "[unmatchedLoginHint]ssoLoginUrlString=" + ssoLoginUrlString);
        Logger.d(TAG, "[unmatchedLoginHint]actual=" + loginUri.getQueryParameter("login_hint") + " check=" + chosenLoginHint);
        if (chosenLoginHint == null) {
            Logger.d(TAG, "[unmatchedLoginHint]not chosen account");
            return false;
        }
        if (!loginUri.getQueryParameterNames().contains("login_hint")) {
            Logger.d(TAG, "[unmatchedLoginHint]not contains login_hint");
            return false;
        }
        if (TextUtils.equals(loginUri.getQueryParameter("login_hint"), chosenLoginHint)) {
            Logger.d(TAG, "[unmatchedLoginHint]matched login_hint");
            return false;
        }
        Logger.d(TAG, "[unmatchedLoginHint]unmatched login_hint");
        return true;
    }

    public void startClientFlow(Context context, RSOClientFlow.RSOClientFlowOwner clientFlowOwner) {
        // The URL must have been stored by keepSsoLoginStartUrlString; null or empty throws
        // IllegalStateException.
        if (TextUtils.isEmpty(ssoLoginStartUrlString)) {
            throw new IllegalStateException(); //not optional
        }

        startClientFlow(context, ssoLoginStartUrlString, clientFlowOwner);
    }

    public void startClientFlow(Context context, String ssoLoginUrlString, RSOClientFlow.RSOClientFlowOwner clientFlowOwner) {
        // A start while a flow is running is ignored, and the given URL and owner are dropped.
        if (isActive()) {
            return;
        }

        // Runs before currentAccount is read on the next line, so a mismatched account is already
        // cleared when it is passed on.
        checkChosenAccountUsable(ssoLoginUrlString, currentAccountLoginHint);
        startClientFlow(ssoClientParam, currentAccount, ssoLoginUrlString, context, clientFlowOwner);
    }

    private void startClientFlow(RSOClientParam ssoClientParam, Account loginAccount, String ssoLoginUrlString, Context context, final RSOClientFlow.RSOClientFlowOwner clientFlowOwner) {
        // The flag is still set, so add account began but its completion never reached this
        // instance, for example after the state was restored. The flag, flow and account are
        // reset, the failure is reported and no flow starts.
        if (isActiveAddAccount) {
            Logger.d(TAG, "startClientFlowdestroyed in add account.");
            isActiveAddAccount = false;
            rsoClientFlow = null;
            removeChosenAccount();
            clientFlowOwner.onFail(
                    RIDSSO.Result.Error.Code.CANT_RECEIVE_ADD_ACCOUNT_RESULT,
                    "cant receive add account result. (maybe destroyed activity)",
                    null);

            return;
        }

        Logger.d(TAG, "startClientFlowSSOClientParam=" + ssoClientParam);
        Logger.d(TAG, "startClientFlowloginAccount=" + loginAccount);
        Logger.d(TAG, "startClientFlowssoLoginUrlString=" + ssoLoginUrlString);
        // The wrapper clears this helper's state before calling the real owner, so isActive is
        // already false inside the owner's callbacks and a new flow can be started from them.
        rsoClientFlow = RSOClientFlow.builder(context)
                .setRsoClientFlowOwner(new RSOClientFlow.RSOClientFlowOwner() {
                    @Override
                    public void onSucceeded(@NonNull String code,
                                            @NonNull String codeVerifier,
                                            @NonNull String state,
                                            @Nullable RSOClientFlowSession session,
                                            final Uri uri) {
                        rsoClientFlow = null;
                        removeChosenAccount();
                        clientFlowOwner.onSucceeded(code, codeVerifier, state, session, uri);
                    }

                    @Override
                    public void onFail(int errorCode,
                                       @Nullable String message,
                                       @Nullable RSOClientFlowSession session) {
                        rsoClientFlow = null;
                        removeChosenAccount();
                        clientFlowOwner.onFail(errorCode, message, session);
                    }

                    @Override
                    public Activity getActivity() {
                        return clientFlowOwner.getActivity();
                    }

                    @Override
                    public void startAuthZRequest(String ssoLoginUrlString) {
                        clientFlowOwner.startAuthZRequest(ssoLoginUrlString);
                    }

                    @Override
                    public void startAuthZResponse(String responseUrlString) {
                        clientFlowOwner.startAuthZResponse(responseUrlString);
                    }

                })
                .setRsoClientFlowEventListener(new RSOClientFlow.RSOClientFlowEventListener() {
                    @Override
                    public void onStartAddAccount() {
                        isActiveAddAccount = true;
                    }

                    @Override
                    public void onCompleteAddAccount() {
                        isActiveAddAccount = false;
                    }
                })
                .build();

        // The stored start URL is removed only after start, so the no-URL overload needs a fresh
        // keepSsoLoginStartUrlString before each use.
        rsoClientFlow.start(Uri.parse(ssoLoginUrlString), ssoClientParam, loginAccount);
        removeSsoLoginStartUrlString();
    }

    /**
     * Only the add-account flag goes into the Bundle; the flow, account, hint and URL are not
     * saved.
     */
    public void saveState(Bundle outState) {
        outState.putBoolean(KEY_STATE_ACTIVE_ADD_ACCOUNT, isActiveAddAccount);
    }

    public void restoreState(Bundle savedInstanceState) {
        isActiveAddAccount = savedInstanceState.getBoolean(KEY_STATE_ACTIVE_ADD_ACCOUNT, false);
    }
}
