package net.brisavik.android.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.HttpURLConnection;
import java.time.Duration;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import calvizo.rid.auth.RidAuthLoginManager;
import jp.co.prilelor.ridsso.RIDSSO;
import net.brisavik.android.auth.presentation.fragment.LoginFragment;
import net.brisavik.android.auth.presentation.fragment.WebViewFragment;
import net.brisavik.android.kankou.util.LoginHelper;
import stubs.server.StandInServer;
import stubs.server.StandInSettings;

@RunWith(RobolectricTestRunner.class)
public class JalanAuthActivityTest {

    private final List<String> events = new ArrayList<>();
    private StandInServer server;

    @Before
    public void setUp() {
        server = StandInServer.shared();
        String base = server.baseUrl();
        JalanAuth.initialize(JalanAuthConfig.newBuilder()
                .setBaseUrl(base.substring(0, base.length() - 1))
                .setClientId("kankou")
                .setFrontUrl(base)
                .setApiUrl(base)
                .setAppType("1")
                .setConsumerKey("consumer")
                .setSignatureKey("signature")
                .setAnalyticsCallback(new AnalyticsCallback() {
                    @Override
                    public void onLoginSuccess() {
                        events.add("success");
                    }

                    @Override
                    public void onLoginError(boolean isReservationLogin, String httpStatusCode, String errorCode) {
                        events.add("error");
                    }

                    @Override
                    public void onWebViewLinkClicked(int linkType) {
                        events.add("link " + linkType);
                    }
                })
                .build());
    }

    private JalanAuthActivity startLogin() {
        JalanAuthContext authContext = JalanAuthContext.newBuilder()
                .setAuthType(JalanAuthContext.AUTH_TYPE_FORCE).setVid("v1").build();
        Intent intent = JalanAuthActivity.newIntent(RuntimeEnvironment.getApplication(), authContext, 0);
        return Robolectric.buildActivity(JalanAuthActivity.class, intent).setup().get();
    }

    /** The page the WebView would show: the front's answer to the login form, a redirect back to the app. */
    private static String submitLoginForm(String loginUrl, String loginId, String password) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(loginUrl + "&login_id=" + loginId + "&password=" + password).openConnection();
        c.setInstanceFollowRedirects(false);
        assertEquals(302, c.getResponseCode());
        return c.getHeaderField("Location");
    }

    private static void idleUntilFinished(Activity activity) throws InterruptedException {
        for (int i = 0; i < 500 && !activity.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void initializeConfiguresTheSsoLibrary() {
        assertEquals("kankou", RIDSSO.getConfig().getClientId());
        assertEquals(Uri.parse(server.baseUrl()), RIDSSO.getConfig().getSSOFrontUri());
        assertEquals(Uri.parse(server.baseUrl()), RIDSSO.getConfig().getSSOApiUri());
    }

    @Test
    public void tokenAndCapIdStores() {
        Application app = RuntimeEnvironment.getApplication();
        RidAuthLoginManager.saveAccessToken(app, "token-1");
        assertEquals("token-1", JalanAuth.getAccessToken(app));
        assertTrue(JalanAuth.isAccessTokenAvailable(app));
        JalanAuth.removeAccessToken(app);
        assertFalse(JalanAuth.isAccessTokenAvailable(app));

        JalanAuth.saveCapId(app, "M1");
        JalanAuth.saveLastLogInCapId(app, "M1");
        JalanAuth.removeCapId(app);
        assertEquals(null, JalanAuth.getCapId(app));
        assertEquals("M1", JalanAuth.getLastLogInCapId(app));
    }

    @Test
    public void logsInWithPkceAndAnswersTheMembersMailAddress() throws Exception {
        // the app's own login config as its start made it, then pointed at the server
        new LoginHelper().initializeAuthLibrary(RuntimeEnvironment.getApplication());
        StandInSettings.point(RuntimeEnvironment.getApplication(), server);
        JalanAuthActivity activity = startLogin();
        WebView webView = activity.findViewById(R.id.web_view);
        String loginUrl = shadowOf(webView).getLastLoadedUrl();
        Uri login = Uri.parse(loginUrl);
        assertTrue(loginUrl, loginUrl.startsWith(server.baseUrl() + "member/OIDCLogin/?"));
        assertEquals("S256", login.getQueryParameter("code_challenge_method"));
        assertEquals("login", login.getQueryParameter("prompt"));

        String redirect = submitLoginForm(loginUrl, "taro@example.com", "taro-pass");
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, redirect));
        idleUntilFinished(activity);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals("taro", result.getStringExtra(JalanAuthActivity.EXTRA_KEY_EMAIL_ID));
        assertEquals("example.com", result.getStringExtra(JalanAuthActivity.EXTRA_KEY_EMAIL_DOMAIN));
        assertTrue(JalanAuth.isAccessTokenAvailable(activity));
        assertEquals("M0001", JalanAuth.getCapId(activity));
        assertEquals("M0001", JalanAuth.getLastLogInCapId(activity));
    }

    @Test
    public void aRejectedCodeShowsTheLoginErrorAndOkEndsTheScreen() throws Exception {
        JalanAuthActivity activity = startLogin();
        WebView webView = activity.findViewById(R.id.web_view);
        String redirect = submitLoginForm(shadowOf(webView).getLastLoadedUrl(), "taro@example.com", "taro-pass");
        // the code is spent once by a first exchange, so the screen's exchange is refused
        String spent = Uri.parse(redirect).getQueryParameter("code");
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "ji/api/jia4002.do?oauth_consumer_key=x&oauth_signature=x&code=" + spent).openConnection();
        c.getResponseCode();

        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, redirect);
        android.support.v4.app.DialogFragment dialog = null;
        for (int i = 0; i < 500 && dialog == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            dialog = (android.support.v4.app.DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog_tag");
            Thread.sleep(10);
        }
        assertNotNull(dialog);
        android.support.v7.app.AlertDialog alert = (android.support.v7.app.AlertDialog) dialog.getDialog();
        assertEquals("ログインに失敗しました。\n会員ID・パスワードを確認の上\n再度お試しください。",
                ((android.widget.TextView) alert.findViewById(android.R.id.message)).getText().toString());
        alert.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void backWithoutHistoryCancels() {
        JalanAuthActivity activity = startLogin();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void pageViewerLoadsItsUrlShowsProgressAndGoesBackToLogin() {
        JalanAuthActivity activity = startLogin();
        String page = server.baseUrl() + "jalan/doc/howto/";
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, WebViewFragment.Companion.newInstance(page))
                .addToBackStack(null)
                .commit();
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView();
        WebView webView = root.findViewById(R.id.web_view);
        assertEquals(page, shadowOf(webView).getLastLoadedUrl());

        View progress = ((ViewGroup) root).getChildAt(1);
        shadowOf(webView).getWebViewClient().onPageStarted(webView, page, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(View.VISIBLE, progress.getVisibility());
        shadowOf(webView).getWebViewClient().onPageFinished(webView, page);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(View.GONE, progress.getVisibility());

        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof LoginFragment);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void linksOpenInTheBrowserAndAreReported() {
        JalanAuthActivity activity = startLogin();
        WebView webView = activity.findViewById(R.id.web_view);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://www.brisavik.net/ji/pc/jit1001.do?fn=fn_chgPass"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(events.contains("link 1"));
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("v1", browser.getData().getQueryParameter("sc_vid"));
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://front.test/member/other/"));

        // registration opens the site's member registration in the browser
        assertTrue(client.shouldOverrideUrlLoading(webView, server.baseUrl() + "member/memRegist/?client_id=kankou"));
        shadowOf(Looper.getMainLooper()).idle();
        Uri register = shadowOf(activity).getNextStartedActivity().getData();
        assertTrue(register.toString().startsWith(server.baseUrl() + "ji/pc/jit1001.do?fn=fn_memRegist"));
        assertEquals("v1", register.getQueryParameter("sc_vid"));
    }
}
