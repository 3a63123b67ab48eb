package net.brisavik.android.kankou.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;

import java.util.concurrent.Callable;

import jp.evvetro.android.PPSDKManager;

import net.brisavik.android.kankou.R;
import net.brisavik.android.kankou.TestHost;
import net.brisavik.android.kankou.util.SharedPreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubs.server.StandInServer;

/**
 * The settings' notification toggle starts the evvetro SDK, whose background work outlives a test:
 * this test runs in a JVM of its own (pom-app.xml).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SettingsNotificationToggleTest {

    private static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 1500 && !done.call(); i++) {
            Thread.sleep(20);
            try {
                shadowOf(Looper.getMainLooper()).idle();
            } catch (IllegalStateException finishedTwice) {
                // Robolectric finishes an ordered broadcast the SDK sends from a background thread
                // once more on the main looper; the broadcast itself was delivered.
                if (!"Broadcast already finished".equals(finishedTwice.getMessage())) {
                    throw finishedTwice;
                }
            }
        }
    }

    @Test
    public void theToggleStartsAndStopsTheLocationService() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandInServer server = TestHost.onServer();
        MyPageActivity activity = Robolectric.buildActivity(MyPageActivity_.class).setup().get();
        View toggle = MyPageActivityTest.openSettings(activity).findViewById(R.id.toggle_button_receive_notifications);

        toggle.performClick();
        waitFor(() -> PPSDKManager.isServiceStarted(app));
        assertTrue(PPSDKManager.isServiceStarted(app));
        assertTrue(SharedPreferencesUtils.isPpsdkLocation(app));
        // The SDK's token for the app key, from the stand-in server.
        assertTrue(server.requests.stream().anyMatch(r -> "/api/gettoken/".equals(r.path)));

        toggle.performClick();
        waitFor(() -> !PPSDKManager.isServiceStarted(app));
        assertFalse(PPSDKManager.isServiceStarted(app));
        assertFalse(SharedPreferencesUtils.isPpsdkLocation(app));
    }
}
