package jp.co.prilelor.ridsso.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorDescription;
import android.accounts.AuthenticatorException;
import android.accounts.IAccountAuthenticator;
import android.accounts.IAccountAuthenticatorResponse;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.hardware.fingerprint.FingerprintManager;
import android.net.Uri;
import android.util.Base64;
import android.webkit.WebView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAccountManager;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.xmlpull.v1.XmlPullParser;

import java.nio.charset.StandardCharsets;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.security.interfaces.RSAPublicKey;

import jp.co.prilelor.ridsso.DeviceKeyStore;
import jp.co.prilelor.ridsso.RIDSSO;
import jp.co.prilelor.ridsso.RSOClientParam;
import jp.co.prilelor.ridsso.RSOConfig;
import jp.co.prilelor.ridsso.RSOPermissions;
import jp.co.prilelor.ridsso.internal.key.RSOKeyGeneratorAsyncTask;
import jp.co.prilelor.ridsso.internal.key.RSOKeyPair;
import jp.co.prilelor.ridsso.R;
import jp.co.prilelor.ridsso.view.addaccount.RSOAddAccountActivity;
import jp.co.prilelor.ridsso.view.clientflow.RSOClientFlow;
import jp.co.prilelor.ridsso.view.clientflow.RSOClientFlowSession;
import jp.co.prilelor.ridsso.view.fingerprint.RSOFingerprintActivity;
import stubs.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = RSOAccountAuthenticatorTest.AccountService.class)
public class RSOAccountAuthenticatorTest implements RSOClientFlow.RSOClientFlowOwner {

    /**
     * The device's account service as Android plays it, which Robolectric's AccountManager does not: requests go to the
     * bound authenticator, and an account type whose authenticator XML leaves customTokens unset gets its tokens from
     * the service's store (one the authenticator set, or one it answered before). Account visibility (API 26+) is accepted.
     */
    @Implements(AccountManager.class)
    public static class AccountService extends ShadowAccountManager {
        @Implementation
        protected boolean setAccountVisibility(Account account, String packageName, int visibility) {
            return true;
        }

        @Implementation
        protected AccountManagerFuture<Bundle> addAccount(String accountType, String authTokenType, String[] requiredFeatures,
                Bundle options, Activity activity, AccountManagerCallback<Bundle> callback, Handler handler) {
            Request request = new Request(activity, callback, null, null);
            try {
                system.addAccount(request, accountType, authTokenType, requiredFeatures, fromThisApp(options));
            } catch (RemoteException e) {
                throw new IllegalStateException(e);
            }
            return request;
        }

        @Implementation
        protected AccountManagerFuture<Bundle> updateCredentials(Account account, String authTokenType, Bundle options,
                Activity activity, AccountManagerCallback<Bundle> callback, Handler handler) {
            Request request = new Request(activity, callback, null, null);
            try {
                system.updateCredentials(request, account, authTokenType, fromThisApp(options));
            } catch (RemoteException e) {
                throw new IllegalStateException(e);
            }
            return request;
        }

        @Implementation
        protected AccountManagerFuture<Bundle> getAuthToken(Account account, String authTokenType, Bundle options,
                boolean notifyAuthFailure, AccountManagerCallback<Bundle> callback, Handler handler) {
            return getAuthToken(account, authTokenType, options, null, callback, handler);
        }

        @Implementation
        protected AccountManagerFuture<Bundle> getAuthToken(Account account, String authTokenType, Bundle options,
                Activity activity, AccountManagerCallback<Bundle> callback, Handler handler) {
            boolean cached = !customTokens();
            Request request = new Request(activity, callback, cached ? account : null, authTokenType);
            String stored = cached ? peekAuthToken(account, authTokenType) : null;
            try {
                if (stored != null) {
                    Bundle result = new Bundle();
                    result.putString(AccountManager.KEY_AUTHTOKEN, stored);
                    request.onResult(result);
                } else {
                    system.getAuthToken(request, account, authTokenType, fromThisApp(options));
                }
            } catch (RemoteException e) {
                throw new IllegalStateException(e);
            }
            return request;
        }

        private static Bundle fromThisApp(Bundle options) {
            Bundle sent = options == null ? new Bundle() : new Bundle(options);
            sent.putString(AccountManager.KEY_ANDROID_PACKAGE_NAME, RuntimeEnvironment.getApplication().getPackageName());
            return sent;
        }

        /** customTokens of the authenticator XML that the manifest declares, read as the system reads it. */
        private static boolean customTokens() {
            Application app = RuntimeEnvironment.getApplication();
            try {
                XmlResourceParser xml = app.getPackageManager().getServiceInfo(new ComponentName(app, RSOAccountAuthenticatorService.class),
                        PackageManager.GET_META_DATA).loadXmlMetaData(app.getPackageManager(), AccountManager.AUTHENTICATOR_META_DATA_NAME);
                while (xml.next() != XmlPullParser.START_TAG) {
                }
                TypedArray values = app.getResources().obtainAttributes(xml, new int[]{android.R.attr.customTokens});
                boolean customTokens = values.getBoolean(0, false);
                values.recycle();
                return customTokens;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The authenticator the system has bound, which the AccountManager shadow asks. */
    static IAccountAuthenticator system;

    /** What the authenticator answered through its response object, as AccountManager receives it. */
    static class Answer extends IAccountAuthenticatorResponse.Stub {
        Bundle result;
        int errorCode;

        @Override
        public void onResult(Bundle value) {
            result = value;
        }

        @Override
        public void onRequestContinued() {
        }

        @Override
        public void onError(int code, String message) {
            errorCode = code;
        }
    }

    /**
     * One request as AccountManager follows it: a screen that the authenticator answers with is started from the
     * caller's activity; a token of a cached type is stored; the callback runs on the main thread.
     */
    static final class Request extends Answer implements AccountManagerFuture<Bundle> {
        private final Activity activity;
        private final AccountManagerCallback<Bundle> callback;
        private final Account cachedFor;
        private final String authTokenType;

        Request(Activity activity, AccountManagerCallback<Bundle> callback, Account cachedFor, String authTokenType) {
            this.activity = activity;
            this.callback = callback;
            this.cachedFor = cachedFor;
            this.authTokenType = authTokenType;
        }

        @Override
        public void onResult(Bundle value) {
            Intent screen = value.getParcelable(AccountManager.KEY_INTENT);
            if (screen != null && activity != null) {
                activity.startActivity(screen);
                return;
            }
            if (cachedFor != null && value.getString(AccountManager.KEY_AUTHTOKEN) != null) {
                AccountManager.get(RuntimeEnvironment.getApplication())
                        .setAuthToken(cachedFor, authTokenType, value.getString(AccountManager.KEY_AUTHTOKEN));
            }
            super.onResult(value);
            new Handler(Looper.getMainLooper()).post(() -> callback.run(this));
        }

        @Override
        public void onError(int code, String message) {
            super.onError(code, message);
            new Handler(Looper.getMainLooper()).post(() -> callback.run(this));
        }

        @Override
        public boolean cancel(boolean mayInterruptIfRunning) {
            return false;
        }

        @Override
        public boolean isCancelled() {
            return errorCode == AccountManager.ERROR_CODE_CANCELED;
        }

        @Override
        public boolean isDone() {
            return result != null || errorCode != 0;
        }

        @Override
        public Bundle getResult() throws OperationCanceledException, AuthenticatorException {
            if (isCancelled()) {
                throw new OperationCanceledException();
            }
            if (result == null) {
                throw new AuthenticatorException("error " + errorCode);
            }
            return result;
        }

        @Override
        public Bundle getResult(long timeout, TimeUnit unit) throws OperationCanceledException, AuthenticatorException {
            return getResult();
        }
    }

    private static final String TARO = "login_id=taro%40example.com&password=taro-pass";
    private static final String HANAKO = "login_id=hanako%40example.com&password=hanako-pass";

    private Application app;
    private IAccountAuthenticator authenticator;
    // as the client flow's owner, another app: its activity, the pages it is asked to open, the screens started, the outcome
    private Activity host;
    private final List<String> shown = new ArrayList<>();
    private int screens;
    private Object outcome;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        String base = StandInServer.shared().baseUrl();
        RIDSSO.initialize(RSOConfig.builder().setClientId("kankou").setSSOFrontUri(base).setSSOApiUri(base)
                .setSSOCertKeysApiDomainUri(base).build());
        shadowOf(app).grantPermissions(RSOPermissions.NEEDS_PERMISSION);
        shadowOf(app).grantPermissions("android.permission.ACCOUNT_MANAGER");
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature("30820100a003020102")};
        DeviceKeyStore.install();
        RSOAccountAuthenticatorService service = Robolectric.buildService(RSOAccountAuthenticatorService.class).create().get();
        authenticator = IAccountAuthenticator.Stub.asInterface(service.onBind(new Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT)));
        system = authenticator;
    }

    private Bundle caller(String packageName) {
        Bundle options = new Bundle();
        options.putString(AccountManager.KEY_ANDROID_PACKAGE_NAME, packageName);
        return options;
    }

    private RSOKeyPair deviceKey() throws InterruptedException {
        final RSOKeyPair[] key = new RSOKeyPair[1];
        new RSOKeyGeneratorAsyncTask(app, new RSOKeyGeneratorAsyncTask.Callbacks() {
            @Override
            public void onSuccess(RSOKeyPair keyPair) {
                key[0] = keyPair;
            }

            @Override
            public void onError(Throwable throwable) {
                throw new AssertionError(throwable);
            }
        }, false).execute();
        for (int i = 0; i < 500 && key[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return key[0];
    }

    private static String b64url(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }

    @Test
    public void addAccountAnswersTheAddAccountScreenForAnAvailableCallerOnly() throws Exception {
        Answer answer = new Answer();
        authenticator.addAccount(answer, RSOAccountProperties.ACCOUNT_TYPE, null, null, caller(app.getPackageName()));
        Intent intent = answer.result.getParcelable(AccountManager.KEY_INTENT);
        assertEquals(RSOAddAccountActivity.class.getName(), intent.getComponent().getClassName());

        Answer refused = new Answer();
        authenticator.addAccount(refused, RSOAccountProperties.ACCOUNT_TYPE, null, null, caller("com.android.settings"));
        assertEquals(AccountManager.ERROR_CODE_UNSUPPORTED_OPERATION, refused.result.getInt(AccountManager.KEY_ERROR_CODE));
    }

    @Test
    public void authTokensAreTheLoginHintTheKeyThumbprintAndASelfIssuedIdToken() throws Exception {
        RSOKeyPair key = deviceKey();
        Account account = new Account("taro@example.com", RSOAccountProperties.ACCOUNT_TYPE);
        RSOAccountRepositoryForAuthenticator accounts = new RSOAccountRepositoryForAuthenticator(app);
        AccountManager.get(app).addAccountExplicitly(account, null, null);
        accounts.setLoginHint(account, "hint-of-taro", key.getPublicKey());

        Answer hint = new Answer();
        authenticator.getAuthToken(hint, account, "authTokenType_loginHint", caller(app.getPackageName()));
        assertEquals("hint-of-taro", hint.result.getString(AccountManager.KEY_AUTHTOKEN));

        RSAPublicKey pub = key.getPublicKey();
        // RFC 7638 members in order, the integers as BigInteger.toByteArray() gives them (sign byte kept)
        String jwk = "{\"e\":\"" + b64url(pub.getPublicExponent().toByteArray()) + "\",\"kty\":\"RSA\",\"n\":\"" + b64url(pub.getModulus().toByteArray()) + "\"}";
        Answer thumbprint = new Answer();
        authenticator.getAuthToken(thumbprint, account, "authTokenType_thumbprint", caller(app.getPackageName()));
        assertEquals(b64url(MessageDigest.getInstance("SHA-256").digest(jwk.getBytes(StandardCharsets.UTF_8))),
                thumbprint.result.getString(AccountManager.KEY_AUTHTOKEN));

        Bundle options = caller(app.getPackageName());
        options.putString(RSOAccountAuthenticator.ID_TOKEN_OPTION_AUDIENCE, "client-a");
        options.putString(RSOAccountAuthenticator.ID_TOKEN_OPTION_NONCE, "n-1");
        Answer idToken = new Answer();
        authenticator.getAuthToken(idToken, account, "authTokenType_idToken", options);
        String[] parts = idToken.result.getString(AccountManager.KEY_AUTHTOKEN).split("\\.");
        java.security.Signature rs256 = java.security.Signature.getInstance("SHA256withRSA");
        rs256.initVerify(pub);
        rs256.update((parts[0] + "." + parts[1]).getBytes(StandardCharsets.US_ASCII));
        assertTrue(rs256.verify(Base64.decode(parts[2], Base64.URL_SAFE)));
        JSONObject claims = new JSONObject(new String(Base64.decode(parts[1], Base64.URL_SAFE), StandardCharsets.UTF_8));
        assertEquals("https://self-issued.me", claims.getString("iss"));
        assertEquals("client-a", claims.getString("aud"));
        assertEquals("n-1", claims.getString("nonce"));

        Answer unknown = new Answer();
        authenticator.getAuthToken(unknown, account, "authTokenType_other", caller(app.getPackageName()));
        assertEquals(AccountManager.ERROR_CODE_BAD_REQUEST, unknown.result.getInt(AccountManager.KEY_ERROR_CODE));
    }

    private static JSONObject claims(String idToken) throws Exception {
        return new JSONObject(new String(Base64.decode(idToken.split("\\.")[1], Base64.URL_SAFE), StandardCharsets.UTF_8));
    }

    @Test
    public void idTokenAfterAFingerprintMatchCarriesTheTouchIdAmr() throws Exception {
        deviceKey();
        shadowOf(app).grantPermissions("android.permission.USE_FINGERPRINT");
        ShadowFingerprintManager sensor = Shadow.extract(app.getSystemService(FingerprintManager.class));
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);
        Account account = new Account("taro@example.com", RSOAccountProperties.ACCOUNT_TYPE);
        Bundle options = caller(app.getPackageName());
        options.putString(RSOAccountAuthenticator.ID_TOKEN_OPTION_AUDIENCE, "client-a");
        options.putString(RSOAccountAuthenticator.ID_TOKEN_OPTION_NONCE, "n-2");
        options.putString(RSOAccountAuthenticator.ID_TOKEN_OPTION_AMR_VALUES, "urn:recruit:amr:touchid");

        Answer answer = new Answer();
        authenticator.getAuthToken(answer, account, "authTokenType_idToken", options);
        Intent intent = answer.result.getParcelable(AccountManager.KEY_INTENT);
        answer.result = null;
        RSOFingerprintActivity screen = Robolectric.buildActivity(RSOFingerprintActivity.class, intent).setup().get();
        sensor.authenticationSucceeds();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(screen.isFinishing());
        JSONObject matched = claims(answer.result.getString(AccountManager.KEY_AUTHTOKEN));
        assertEquals("n-2", matched.getString("nonce"));
        assertTrue(matched.getJSONArray("amr").toString().contains("urn:recruit:amr:touchid"));

        // cancelled: a token still comes back, without the fingerprint amr
        answer.result = null;
        authenticator.getAuthToken(answer, account, "authTokenType_idToken", options);
        intent = answer.result.getParcelable(AccountManager.KEY_INTENT);
        answer.result = null;
        screen = Robolectric.buildActivity(RSOFingerprintActivity.class, intent).setup().get();
        screen.findViewById(R.id.ridsso_fingerprint_cancel_button).performClick();
        assertFalse(claims(answer.result.getString(AccountManager.KEY_AUTHTOKEN)).toString().contains("touchid"));
    }

    /** The add-account screen as AccountManager starts it, with the WebView's part played here; the added account. */
    private Account addAccountThroughTheScreen() throws Exception {
        Bundle options = RSOClientParam.convertParamToBundle(RSOClientParam.builder()
                .setSelfIssuedIdPRedirectUriEndpoint("https://app.test/sso/callback").build());
        options.putAll(caller(app.getPackageName()));
        options.putString("baseAuthZRequestUriString", StandInServer.shared().baseUrl()
                + "member/OIDCLogin/?client_id=kankou&response_type=code&scope=openid");
        Answer answer = new Answer();
        authenticator.addAccount(answer, RSOAccountProperties.ACCOUNT_TYPE, null, null, options);
        Intent intent = answer.result.getParcelable(AccountManager.KEY_INTENT);
        answer.result = null;
        logIn(intent, TARO);
        assertEquals(0, answer.errorCode);
        return new Account(answer.result.getString(AccountManager.KEY_ACCOUNT_NAME), RSOAccountProperties.ACCOUNT_TYPE);
    }

    /** Logs in on the add-account screen that the intent starts, the WebView's part played here, until the screen closes. */
    private void logIn(Intent intent, String credentials) throws Exception {
        RSOAddAccountActivity screen = Robolectric.buildActivity(RSOAddAccountActivity.class, intent).setup().get();
        WebView webView = screen.findViewById(R.id.ridsso_add_account_webview);
        String authZ = null;
        for (int i = 0; i < 500 && authZ == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            authZ = shadowOf(webView).getLastLoadedUrl();
            Thread.sleep(10);
        }
        Uri request = Uri.parse(authZ);
        assertNotNull(request.getQueryParameter("thumbprint"));
        assertEquals("S256", request.getQueryParameter("code_challenge_method"));

        // the WebView's part: load each page the screen asks for and offer it every redirect
        String page = authZ + "&" + credentials;
        for (int hop = 0; hop < 5 && !screen.isFinishing(); hop++) {
            HttpURLConnection c = (HttpURLConnection) new URL(page).openConnection();
            c.setInstanceFollowRedirects(false);
            String location = c.getHeaderField("Location");
            assertNotNull(location);
            if (!shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, location)) {
                page = location;
                continue;
            }
            for (int i = 0; i < 500 && !screen.isFinishing() && authZ.equals(shadowOf(webView).getLastLoadedUrl()); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            authZ = page = shadowOf(webView).getLastLoadedUrl();
        }
    }

    @Test
    public void addAccountScreenLogsInWithTheDeviceKeyAndAddsTheAccount() throws Exception {
        Account added = addAccountThroughTheScreen();
        assertEquals(1, AccountManager.get(app).getAccountsByType(RSOAccountProperties.ACCOUNT_TYPE).length);

        Answer hint = new Answer();
        authenticator.getAuthToken(hint, added, "authTokenType_loginHint", caller(app.getPackageName()));
        assertEquals("taro@example.com", hint.result.getString(AccountManager.KEY_AUTHTOKEN));
    }

    @Override
    public Activity getActivity() {
        return host;
    }

    @Override
    public void startAuthZRequest(String uriString) {
        shown.add(uriString);
    }

    @Override
    public void startAuthZResponse(String uriString) {
        shown.add(uriString);
    }

    @Override
    public void onSucceeded(String authZCode, String codeVerifier, String state, RSOClientFlowSession session, Uri callbackUri) {
        outcome = new String[]{authZCode, codeVerifier, state};
    }

    @Override
    public void onFail(int resultCode, String errorMessage, RSOClientFlowSession session) {
        outcome = resultCode + " " + errorMessage;
    }

    /**
     * Runs another app's client flow for its request with the query added, its WebView's part played here: each page it
     * opens is loaded with the credentials and its redirect offered back; each add-account screen logs in with them, or
     * is closed without credentials. The outcome.
     */
    private Object clientFlow(String query, Account account, String credentials) throws Exception {
        shown.clear();
        screens = 0;
        outcome = null;
        RSOClientFlow flow = RSOClientFlow.builder(host).setRsoClientFlowOwner(this).build();
        assertTrue(flow.start(Uri.parse(StandInServer.shared().baseUrl() + "member/OIDCLogin/?client_id=other&response_type=code"
                + "&scope=openid&redirect_uri=" + Uri.encode("https://other.test/cb") + query),
                RSOClientParam.builder().setSelfIssuedIdPRedirectUriEndpoint("https://other.test/cb").build(), account));
        // a second start while the flow runs is refused, and leaves the running request as it was
        assertFalse(flow.start(Uri.parse(StandInServer.shared().baseUrl() + "member/OIDCLogin/?client_id=other&state=again"),
                RSOClientParam.builder().build(), null));
        for (int i = 0, loaded = 0; i < 2000 && outcome == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent screen = shadowOf(host).getNextStartedActivity();
            if (screen != null) {
                screens++;
                if (credentials == null) {
                    shadowOf(Robolectric.buildActivity(RSOAddAccountActivity.class, screen).setup().get()).clickMenuItem(android.R.id.home);
                } else {
                    logIn(screen, credentials);
                }
            } else if (shown.size() > loaded) {
                HttpURLConnection c = (HttpURLConnection) new URL(shown.get(loaded++) + "&" + credentials).openConnection();
                c.setInstanceFollowRedirects(false);
                assertTrue(flow.shouldOverrideUrlLoading(c.getHeaderField("Location")));
            } else {
                Thread.sleep(10);
            }
        }
        return outcome;
    }

    @Test
    public void clientFlowAddsTheAccountOrUsesTheChosenOneWithTheAuthenticatorsOwnTokens() throws Exception {
        shadowOf(AccountManager.get(app)).addAuthenticator(
                new AuthenticatorDescription(RSOAccountProperties.ACCOUNT_TYPE, app.getPackageName(), 0, 0, 0, 0));
        host = Robolectric.buildActivity(Activity.class).setup().get();

        // no account: hanako logs in on the add-account screen, and the login server gets her login hint, decrypted
        assertTrue(clientFlow("&state=cs1&nonce=cn1", null, HANAKO) instanceof String[]);
        assertEquals(1, screens);
        assertEquals("hanako@example.com", Uri.parse(shown.get(0)).getQueryParameter("login_hint"));

        // the stored account chosen: no second screen, and the server takes a fresh id_token (this request's nonce)
        Account hanako = AccountManager.get(app).getAccountsByType(RSOAccountProperties.ACCOUNT_TYPE)[0];
        Object answered = clientFlow("&login_hint=hanako%40example.com&state=cs2&nonce=cn2", hanako, HANAKO);
        assertEquals(0, screens);
        String[] code = (String[]) answered;
        assertEquals("cs2", code[2]);
        // the other app redeems the code with its verifier
        HttpURLConnection token = (HttpURLConnection) new URL(StandInServer.shared().baseUrl()
                + "api/gate/oidc/androidOIDCAccessTokenReq/").openConnection();
        token.setDoOutput(true);
        token.getOutputStream().write(("grant_type=authorization_code&client_id=other&code=" + code[0] + "&code_verifier=" + code[1]
                + "&redirect_uri=" + Uri.encode("https://other.test/cb")).getBytes(StandardCharsets.UTF_8));
        assertEquals(200, token.getResponseCode());

        // the add-account screen closed
        assertTrue(((String) clientFlow("&state=cs3&nonce=cn3", null, null)).startsWith("100 "));
    }

    @Test
    public void updateCredentialsWithRemoveAccountRemovesIt() throws Exception {
        Account account = new Account("hanako@example.com", RSOAccountProperties.ACCOUNT_TYPE);
        AccountManager.get(app).addAccountExplicitly(account, null, null);
        Bundle options = new Bundle();
        options.putBoolean(RSOAccountAuthenticator.OPTIONS_REMOVE_ACCOUNT, true);
        Answer answer = new Answer();
        authenticator.updateCredentials(answer, account, "", options);
        for (int i = 0; i < 100 && answer.result == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(answer.result);
        assertEquals(0, AccountManager.get(app).getAccountsByType(RSOAccountProperties.ACCOUNT_TYPE).length);
    }

    @Test
    public void updateCredentialsWithRemoveAccountAnswersAnErrorWhenTheAccountIsGone() throws Exception {
        Bundle options = new Bundle();
        options.putBoolean(RSOAccountAuthenticator.OPTIONS_REMOVE_ACCOUNT, true);
        Answer answer = new Answer();
        authenticator.updateCredentials(answer, new Account("gone@example.com", RSOAccountProperties.ACCOUNT_TYPE), "", options);
        for (int i = 0; i < 100 && answer.result == null && answer.errorCode == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(AccountManager.ERROR_CODE_REMOTE_EXCEPTION, answer.errorCode);
    }
}
