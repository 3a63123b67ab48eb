package net.brisavik.android.kankou.sds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.Cursor;
import android.os.Looper;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import calvizo.sds.util.NotificationUtil;
import stubs.server.StandInServer;
import stubs.server.StandInSettings;

@RunWith(RobolectricTestRunner.class)
public class SdsNotificationHandlerServerTest {

    @Test
    public void noticesAreStoredOnceAndTheScreenIsTold() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandInSettings.point(app, StandInServer.shared());
        final boolean[] told = new boolean[1];
        SdsNotificationHandler.OnNotificationListener screen = new SdsNotificationHandler.OnNotificationListener() {
            @Override
            public void onNotify(List<NotificationUtil.AppVersionInfo> versions, List<NotificationUtil.AppNotificationInfo> notices) {
                told[0] = true;
            }

            @Override
            public void onNotifyTimeout() {
            }
        };

        for (int round = 0; round < 2; round++) {
            told[0] = false;
            NotificationUtil.clearCheckTimeStamp();
            assertTrue(SdsNotificationHandler.getInstance().check(app, screen));
            for (int i = 0; i < 250 && !told[0]; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertTrue(told[0]);
        }

        Cursor c = app.getContentResolver().query(SdsNotificationHandler.NOTIFICATION_URI,
                new String[] { "notification_no", "title", "content", "already_read" }, null, null, null);
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals(1, c.getInt(0));
        assertEquals("お知らせ", c.getString(1));
        assertEquals("0", c.getString(3));
        c.close();
    }
}
