package jp.evvetro.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import jp.evvetro.android.obfuscated.events.ClickEvent;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PPSettingsManagerTest {

    @Test
    public void customIdGoesIntoTheEventLogsAndIsLimitedTo160Characters() {
        Application app = RuntimeEnvironment.getApplication();
        PPSettingsManager.setCustomId(app, "0123456789abcdef");

        assertEquals("0123456789abcdef", PPSettingsManager.getCustomId(app));
        Uri log = Uri.parse(new ClickEvent(app, "tap").getUrl());
        assertEquals("0123456789abcdef", log.getQueryParameter("custom_id"));
        assertEquals("CLICK", log.getQueryParameter("type"));

        char[] tooLong = new char[161];
        java.util.Arrays.fill(tooLong, 'a');
        try {
            PPSettingsManager.setCustomId(app, new String(tooLong));
            fail();
        } catch (IllegalArgumentException expected) {
            assertEquals("0123456789abcdef", PPSettingsManager.getCustomId(app));
        }
        try {
            PPSettingsManager.setCustomId(null, "x");
            fail();
        } catch (IllegalArgumentException expected) {
            assertTrue(expected.getMessage().contains("Context"));
        }
    }

    @Test
    public void userDataIsReadBackByKeyAndAsAWhole() {
        Application app = RuntimeEnvironment.getApplication();
        PPSettingsManager.setUserDataWithKey(app, "age", "30");
        PPSettingsManager.setUserDataWithKey(app, "area", "tokyo");
        PPSettingsManager.setUserDataWithKey(app, "area", null);

        assertEquals("30", PPSettingsManager.getUserDataWithKey(app, "age"));
        assertEquals(1, PPSettingsManager.getUserDataHash(app).size());
        assertEquals("30", PPSettingsManager.getUserDataHash(app).get("age"));
    }
}
