package calvizo.sds.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import calvizo.MetaData;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NotificationUtilTest {

    @Test
    public void checksAreThrottledAndAFailureReachesTheMainThreadAndLiftsTheThrottle() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MetaData.put(app, "R2_SDS_SERVER_URL", MetaData.unreachableUrl("sds-api"));
        NotificationUtil.clearCheckTimeStamp();
        final Thread[] failedOn = new Thread[1];
        NotificationUtil.OnErrorListener errors = new NotificationUtil.OnErrorListener() {
            @Override
            public void onNotifyFailed(Exception e) {
            }

            @Override
            public void onNotResponding(Exception e) {
                failedOn[0] = Thread.currentThread();
            }
        };
        NotificationUtil.OnNotificationListener notices = (versions, notifications) -> {
            throw new AssertionError("no server answered");
        };

        assertTrue(NotificationUtil.check(app, notices, errors));
        assertFalse(NotificationUtil.check(app, notices, errors));
        for (int i = 0; i < 300 && failedOn[0] == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertNotNull(failedOn[0]);
        assertSame(Looper.getMainLooper().getThread(), failedOn[0]);
        assertTrue(NotificationUtil.check(app, notices, errors));
    }
}
