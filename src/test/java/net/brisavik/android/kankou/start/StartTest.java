package net.brisavik.android.kankou.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherOpensSplashThenTopWithTheServersPickup() throws Exception {
        StartDriver driver = new StartDriver();
        assertEquals("SplashActivity", driver.launch().getClass().getSimpleName());
        assertEquals("TopActivity_", driver.waitFor("TopActivity_", 20000).getClass().getSimpleName());
        assertEquals("TutorialActivity", driver.waitFor("TutorialActivity", 5000).getClass().getSimpleName());
        driver.tap("tutorial_start");
        assertEquals("TopActivity_", driver.waitFor("TopActivity_", 5000).getClass().getSimpleName());
        driver.run(3000);
        String pickup = null;
        for (StandInServer.Req r : driver.server.requests) {
            pickup = r.path.contains("/kankou/top_") ? r.path : pickup;
        }
        assertTrue("Top asked the server for its pickup", pickup != null);
        // the pickup pager turns by itself: some of the month's keywords that the server gave are shown
        String reply = new String(new URL(driver.server.baseUrl() + pickup.substring(1)).openStream().readAllBytes(), StandardCharsets.UTF_8);
        Matcher word = Pattern.compile("<Word>([^<]*)</Word>").matcher(reply);
        boolean shown = false;
        while (word.find()) {
            shown |= driver.texts().contains(word.group(1));
        }
        assertTrue(reply + " " + driver.texts(), shown);
    }
}
