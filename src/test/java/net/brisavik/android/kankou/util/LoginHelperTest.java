package net.brisavik.android.kankou.util;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import jp.co.prilelor.ridsso.RIDSSO;
import net.brisavik.android.auth.JalanAuth;
import net.brisavik.android.auth.JalanAuthActivity;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LoginHelperTest {

    @Test
    public void initializesTheLoginLibrariesAndMakesTheLoginScreensIntent() {
        Application app = RuntimeEnvironment.getApplication();
        LoginHelper helper = new LoginHelper();
        helper.initializeAuthLibrary(app);
        assertEquals("kankou-android", JalanAuth.INSTANCE.getConfig().getClientId());
        assertEquals("kankou-android", RIDSSO.getConfig().getClientId());
        assertEquals("https://www.travel.example", JalanAuth.INSTANCE.getConfig().getBaseUrl());

        Intent intent = helper.createIntent(app);
        assertEquals(JalanAuthActivity.class.getName(), intent.getComponent().getClassName());
    }
}
