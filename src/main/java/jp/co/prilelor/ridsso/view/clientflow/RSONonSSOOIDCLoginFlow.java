/*
 * Watches WebView URL loads to run an OIDC authorization-code login with PKCE outside SSO. When
 * the URL is an SSO login start or a member registration start that carries redirect_uri, it
 * stores that redirect URI and makes a new code verifier. It then has the owner load the URL with
 * code_challenge and code_challenge_method appended, and marks itself active. While active, a URL
 * with the redirect's scheme and host ends the flow. With both code and state present, the owner
 * gets onSucceeded with the verifier; otherwise it gets onFail. initLoginState runs a cookie check
 * once per instance.
 */
package jp.co.prilelor.ridsso.view.clientflow;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.webkit.CookieManager;

import jp.co.prilelor.ridsso.RIDSSO;
import jp.co.prilelor.ridsso.internal.Logger;
import jp.co.prilelor.ridsso.internal.oidc.OIDCParamFactory;
import jp.co.prilelor.ridsso.internal.oidc.OIDCUri;
import jp.co.prilelor.ridsso.internal.preferences.RSOPreferencesRepository;
import jp.co.prilelor.ridsso.utils.UriUtils;

@TargetApi(16)
public class RSONonSSOOIDCLoginFlow {
    private static final String TAG = "RSONonSSOOIDCLoginFlow";

    private final RSONonSSOOIDCLoginFlowOwner nonSSOOIDCLoginFlowOwner;
    /**
     * Makes both the code verifier and the challenge derived from it.
     */
    private OIDCParamFactory oidcParamFactory = new OIDCParamFactory();
    /**
     * Set when a start URL is rewritten and cleared on the first redirect match, so a later load
     * of the redirect URI is not handled again.
     */
    private boolean isActive = false;
    private Uri redirectUri;
    private String codeVerifier;

    /**
     * Makes initLoginState do the cookie check only on its first call.
     */
    private boolean isNotInitialized = true;

    public RSONonSSOOIDCLoginFlow(@NonNull RSONonSSOOIDCLoginFlowOwner nonSSOOIDCLoginFlowOwner) {
        this.nonSSOOIDCLoginFlowOwner = nonSSOOIDCLoginFlowOwner;
    }

    public void initLoginState() {
        if (isNotInitialized) {
            isNotInitialized = false;
            clearAllCookiesIfOtherClientLoggedIn(nonSSOOIDCLoginFlowOwner.getApplicationContext());
        }
    }

    /**
     * Returns true when this class handles the load. It checks login start, then member
     * registration, then the redirect, and the first match wins.
     */
    public boolean shouldOverrideUrlLoading(String url) {
        Logger.d(TAG, "shouldOverrideUrlLoading: " + url);
        Uri loadUri = Uri.parse(url);

        // A start URL without redirect_uri makes onOIDCLoginStarted return false, so the checks
        // below still run.
        if (RIDSSO.checkSSOLoginStart(loadUri) && onOIDCLoginStarted(loadUri)) {
            isActive = true;
            return true;
        }

        if (checkMemberRegistrationStart(loadUri) && onMemberRegistrationStarted(loadUri)) {
            isActive = true;
            return true;
        }

        if (isActive && matchRedirectUri(loadUri)) {
            isActive = false;

            String code = loadUri.getQueryParameter(OIDCUri.AuthNResponseRedirectUri.QueryKey.code.name());
            String state = loadUri.getQueryParameter(OIDCUri.AuthNResponseRedirectUri.QueryKey.state.name());

            if (!TextUtils.isEmpty(code) && !TextUtils.isEmpty(state)) {
                nonSSOOIDCLoginFlowOwner.onSucceeded(code, codeVerifier, state, loadUri);
            } else {
                nonSSOOIDCLoginFlowOwner.onFail(RIDSSO.Result.Error.Code.UNSUPPORTED_OPERATION, "not respond \"code\" or \"state\"");
            }
            // Returns true on success and on failure alike, so the WebView never loads the
            // redirect URI itself.
            return true;
        }
        return false;
    }

    private boolean matchRedirectUri(Uri loadUri) {
        return redirectUri != null
                && redirectUri.getScheme().equals(loadUri.getScheme())
                && redirectUri.getHost().equals(loadUri.getHost());
    }

    private boolean onOIDCLoginStarted(Uri loadUri) {
        if (TextUtils.isEmpty(loadUri.getQueryParameter(OIDCUri.AuthZRequestUri.QueryKey.redirect_uri.name()))) {
            return false;
        }

        redirectUri = Uri.parse(loadUri.getQueryParameter(OIDCUri.AuthZRequestUri.QueryKey.redirect_uri.name()));
        // A new verifier for each start replaces the previous one; the challenge added next comes
        // from it, and the same verifier is later given to onSucceeded.
        codeVerifier = oidcParamFactory.factoryCodeVerifier();
        String oidcLoginUrlString = addCodeChallenge(loadUri);
        Logger.d(TAG, "start nonSSO OIDCLogin: " + oidcLoginUrlString);
        nonSSOOIDCLoginFlowOwner.loadUrl(oidcLoginUrlString);
        return true;
    }

    /**
     * Same steps as onOIDCLoginStarted, with different log text.
     */
    private boolean onMemberRegistrationStarted(Uri loadUri) {
        if (TextUtils.isEmpty(loadUri.getQueryParameter(OIDCUri.AuthZRequestUri.QueryKey.redirect_uri.name()))) {
            return false;
        }

        redirectUri = Uri.parse(loadUri.getQueryParameter(OIDCUri.AuthZRequestUri.QueryKey.redirect_uri.name()));
        codeVerifier = oidcParamFactory.factoryCodeVerifier();
        String startMemberRegistrationUrlString = addCodeChallenge(loadUri);
        Logger.d(TAG, "start member registration: " + startMemberRegistrationUrlString);
        nonSSOOIDCLoginFlowOwner.loadUrl(startMemberRegistrationUrlString);
        return true;
    }

    private String addCodeChallenge(Uri loadUrl) {
        Uri.Builder builder = loadUrl.buildUpon();
        builder.appendQueryParameter("code_challenge", oidcParamFactory.factoryCodeChallenge(codeVerifier));
        builder.appendQueryParameter("code_challenge_method", oidcParamFactory.getCodeChallengeMethod());
        return builder.build().toString();
    }

    private static boolean checkMemberRegistrationStart(Uri loadUri) {
        // Expected URL: the configured SSO front URI with its path set to "/member/memRegist/".
        // Its scheme, host and path are passed to UriUtils.validate.
        Uri deviceSettingsUri = RIDSSO.getConfig().getSSOFrontUri().buildUpon()
                .path("/member/memRegist/")
                .build();
        return UriUtils.validate(loadUri, deviceSettingsUri.getScheme(), deviceSettingsUri.getHost(), deviceSettingsUri.getPath(), null, null);
    }

    private void clearAllCookiesIfOtherClientLoggedIn(Context context) {
        RSOPreferencesRepository preferencesRepository = new RSOPreferencesRepository(context);

        Logger.d(TAG, "last addAccount client check: " + "this=" + RIDSSO.getConfig().getClientId() + " / last client=" + preferencesRepository.getLastAddAccountClientApp());

        // With no recorded client, nothing is removed and the record stays.
        if (TextUtils.isEmpty(preferencesRepository.getLastAddAccountClientApp())) {
            return;
        }

        // Cookies are removed only when the recorded client differs from this client id, and the
        // record is removed in both cases.
        if (!TextUtils.equals(RIDSSO.getConfig().getClientId(), preferencesRepository.getLastAddAccountClientApp())) {
            Logger.d(TAG, "last addAccount client check: remove cookies");
            removeAllCookies();
        }
        preferencesRepository.removeLastAddAccountClientApp();
    }

    private void removeAllCookies() {
        CookieManager cookieManager = CookieManager.getInstance();
        // API 21 and later use removeAllCookies with no callback; older versions use
        // removeAllCookie. flush then writes the cookie store to storage.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.removeAllCookies(null);
        } else {
            cookieManager.removeAllCookie();
        }
        cookieManager.flush();
    }

    //////////////////////////// call back interface

    public interface RSONonSSOOIDCLoginFlowOwner {
        void onSucceeded(@NonNull String code,
                         @NonNull String codeVerifier,
                         @NonNull String state,
                         @NonNull Uri loadUri);

        void onFail(int errorCode,
                    @Nullable String message);

        /**
         * Receives the start URL with the challenge parameters appended.
         */
        void loadUrl(@NonNull String url);

        /**
         * Used to open the preferences repository for the cookie check.
         */
        Context getApplicationContext();
    }
}
