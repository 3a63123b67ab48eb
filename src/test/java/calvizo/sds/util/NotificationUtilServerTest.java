package calvizo.sds.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubs.server.StandInServer;
import stubs.server.StandInSettings;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NotificationUtilServerTest {

    @Test
    public void checkHandsTheCurrentNoticesAndNoUpgradeToTheListener() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandInSettings.point(app, StandInServer.shared());
        final Object[] got = new Object[2];
        NotificationUtil.clearCheckTimeStamp();

        assertTrue(NotificationUtil.check(app, new NotificationUtil.OnNotificationListener() {
            @Override
            public void onNotify(List<NotificationUtil.AppVersionInfo> versions, List<NotificationUtil.AppNotificationInfo> notices) {
                got[0] = versions;
                got[1] = notices;
            }
        }));
        for (int i = 0; i < 200 && got[0] == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        List<?> versions = (List<?>) got[0];
        List<?> notices = (List<?>) got[1];
        // The server's newest version is the app's own 1.0.0: no upgrade to offer.
        assertEquals(0, versions.size());
        // The data set's one notice covers versions 1.0.0 to 9.9.9 and the years up to 2099.
        assertEquals(1, notices.size());
        assertEquals(1, ((NotificationUtil.AppNotificationInfo) notices.get(0)).number);
    }
}
