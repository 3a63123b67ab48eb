package jp.evvetro.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import jp.evvetro.android.obfuscated.hash.HashUtil;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PPSDKManagerConversionTest {

    @Test
    public void conversionUrlIsOpenedAndConfirmedByTheTokenOfTheAppOpenUrl() {
        Application app = RuntimeEnvironment.getApplication();

        Uri url = Uri.parse(PPSDKManager.getConversionUrlWithCallbackUrl(app, "kankou://top"));
        assertEquals("ads.vendor.example", url.getHost());
        assertEquals("200", url.getQueryParameter("v"));
        assertNotNull(url.getQueryParameter("content"));

        assertTrue(PPSDKManager.openConversionUrlWithCallbackUrl(app, "kankou://top"));
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("/conversion/redirect", opened.getData().getPath());
        String token = app.getSharedPreferences("pp_ad_manager.cfg", Context.MODE_PRIVATE).getString("pp_latest_token_for_conversion", null);

        assertFalse(PPSDKManager.validateConversionWithApplicationOpenUrl(app, new Intent(Intent.ACTION_VIEW, Uri.parse("kankou://top?t=wrong"))));
        assertTrue(PPSDKManager.validateConversionWithApplicationOpenUrl(app,
                new Intent(Intent.ACTION_VIEW, Uri.parse("kankou://top?t=" + HashUtil.md5(token)))));

        assertTrue(PPSDKManager.openConversionUrlWithCallbackUrl(app, "kankou://top"));
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(1, app.getSharedPreferences("pp_ad_manager.cfg", Context.MODE_PRIVATE).getInt("pp_count_send_conversion", 0));
    }
}
