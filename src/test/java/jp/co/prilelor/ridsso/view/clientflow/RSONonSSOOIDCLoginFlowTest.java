package jp.co.prilelor.ridsso.view.clientflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import jp.co.prilelor.ridsso.RIDSSO;
import jp.co.prilelor.ridsso.RSOConfig;
import jp.co.prilelor.ridsso.internal.oidc.OIDCParamFactory;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RSONonSSOOIDCLoginFlowTest implements RSONonSSOOIDCLoginFlow.RSONonSSOOIDCLoginFlowOwner {

    private String loaded;
    private String code;
    private String verifier;
    private int failCode;

    @Before
    public void setUp() {
        RIDSSO.initialize(RSOConfig.builder().setClientId("client").setSSOFrontUri("https://front.test/").build());
    }

    @Test
    public void addsPkceToTheLoginUrlAndYieldsCodeAndVerifierOnTheRedirect() {
        RSONonSSOOIDCLoginFlow flow = new RSONonSSOOIDCLoginFlow(this);
        assertFalse(flow.shouldOverrideUrlLoading("https://app.test/ji/pc/jiw1011.do?code=c&state=s"));
        assertTrue(flow.shouldOverrideUrlLoading(
                "https://front.test/member/OIDCLogin/?client_id=client&redirect_uri=https%3A%2F%2Fapp.test%2Fji%2Fpc%2Fjiw1011.do&state=s"));
        Uri start = Uri.parse(loaded);
        assertEquals("client", start.getQueryParameter("client_id"));
        assertEquals("S256", start.getQueryParameter("code_challenge_method"));
        String challenge = start.getQueryParameter("code_challenge");

        assertTrue(flow.shouldOverrideUrlLoading("https://app.test/ji/pc/jiw1011.do?code=the-code&state=s"));
        assertEquals("the-code", code);
        assertEquals(challenge, new OIDCParamFactory().factoryCodeChallenge(verifier));
        // RFC 7636: a verifier of 43 to 128 characters
        assertTrue(verifier.length() >= 43 && verifier.length() <= 128);
    }

    @Test
    public void aRedirectWithoutCodeFailsWith105() {
        RSONonSSOOIDCLoginFlow flow = new RSONonSSOOIDCLoginFlow(this);
        assertTrue(flow.shouldOverrideUrlLoading(
                "https://front.test/member/memRegist/?redirect_uri=https%3A%2F%2Fapp.test%2Fback"));
        assertTrue(flow.shouldOverrideUrlLoading("https://app.test/back?error=access_denied"));
        assertEquals(105, failCode);
        assertNull(code);
    }

    @Override
    public void onSucceeded(String code, String codeVerifier, String state, Uri loadUri) {
        this.code = code;
        this.verifier = codeVerifier;
    }

    @Override
    public void onFail(int errorCode, String message) {
        failCode = errorCode;
    }

    @Override
    public void loadUrl(String url) {
        loaded = url;
    }

    @Override
    public Context getApplicationContext() {
        return RuntimeEnvironment.getApplication();
    }
}
