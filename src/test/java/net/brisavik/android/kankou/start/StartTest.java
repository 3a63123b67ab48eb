package net.brisavik.android.kankou.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
        boolean asked = false;
        for (StandInServer.Req r : driver.server.requests) {
            asked |= r.path.contains("/kankou/top_");
        }
        assertTrue("Top asked the server for its pickup", asked);
        assertTrue(driver.texts().toString(), driver.texts().contains("夜景"));
    }
}
