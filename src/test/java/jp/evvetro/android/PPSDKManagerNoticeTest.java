package jp.evvetro.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubs.server.StandInServer;
import stubs.server.StandInSettings;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PPSDKManagerNoticeTest {

    private static boolean waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 3000; i++) {
            if (done.call()) {
                return true;
            }
            Thread.sleep(10);
            try {
                shadowOf(Looper.getMainLooper()).idle();
            } catch (IllegalStateException finishedTwice) {
                // Robolectric finishes an ordered broadcast sent from a background thread once more on
                // the main looper; the broadcast itself was delivered.
                if (!"Broadcast already finished".equals(finishedTwice.getMessage())) {
                    throw finishedTwice;
                }
            }
        }
        return false;
    }

    /** Starts the SDK against the stand-in server, whose notices may be shown at any hour and again at once. */
    private static Application startedSdk() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandInServer server = StandInServer.shared();
        StandInSettings.point(app, server);
        JsonObject frequency = server.data().getAsJsonObject("evvetro").getAsJsonObject("appFrequency");
        frequency.addProperty("ng_start_time", "00:00");
        frequency.addProperty("ng_end_time", "00:00");
        frequency.addProperty("push_interval_time", 0);
        frequency.addProperty("user_push_interval_time", 0);
        final Integer[] result = new Integer[1];
        PPSDKManager.serviceStartWithAppId(app, "IF-KNK-00001", new PPSDKManagerListener() {
            @Override
            public void onSuccessServiceStart() {
                result[0] = 0;
            }

            @Override
            public void onFailureServiceStart(int errorCode) {
                result[0] = errorCode;
            }
        });
        assertTrue(waitFor(() -> result[0] != null && PPSDKManager.isServiceStarted(app)));
        assertEquals(Integer.valueOf(0), result[0]);
        return app;
    }

    private static Notification shown(Context context, int noticeId) {
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(noticeId + 777777);
    }

    @Test
    public void tagNoticeIsFetchedAndShown() throws Exception {
        Application app = startedSdk();
        final Integer[] failure = new Integer[1];
        PPNotificationListener listener = new PPNotificationListener() {
            @Override
            public void onFailureNotice(int errorCode) {
                failure[0] = errorCode;
            }

            @Override
            public void didReceiveExtraDataNotifications(List<PPNotification> notifications) {
            }
        };

        PPSDKManager.sendTagNotification(app, new PPiBeaconTag("1", "浅草", "i"), listener);
        assertTrue(waitFor(() -> shown(app, 1) != null));

        assertEquals("浅草へようこそ", shadowOf(shown(app, 1)).getContentTitle().toString());
        assertEquals("近くにクーポンがあります。", shadowOf(shown(app, 1)).getContentText().toString());
        assertEquals(null, failure[0]);
    }

    @Test
    public void wifiNoticeIsShownForAKnownAccessPointAndRefusedForABadOne() throws Exception {
        Application app = startedSdk();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
        PPSDKManager.startWifiDetection(app);
        assertTrue(waitFor(() -> PPSDKManager.isWifiStarted(app)));
        final Integer[] failure = new Integer[1];
        PPSDKManagerListener listener = new PPSDKManagerListener() {
            @Override
            public void onSuccessServiceStart() {
            }

            @Override
            public void onFailureServiceStart(int errorCode) {
                failure[0] = errorCode;
            }
        };

        PPSDKManager.callNotificationForWifi(app, "00:11:22:33:44:55", listener);
        assertTrue(waitFor(() -> shown(app, 1) != null));
        assertNotNull(shown(app, 1));

        PPSDKManager.callNotificationForWifi(app, "not a bssid", listener);
        assertTrue(waitFor(() -> failure[0] != null));
        assertEquals(Integer.valueOf(1005), failure[0]);
    }

    @Test
    public void userAppClickIsLoggedOnlyWhileTheSdkRuns() throws Exception {
        final Integer[] failure = new Integer[1];
        PPSDKClickUserAppNotificationListener listener = errorCode -> failure[0] = errorCode;
        PPSDKManager.didClickUserAppNotification(RuntimeEnvironment.getApplication(), "12345", listener);
        assertTrue(waitFor(() -> failure[0] != null));
        assertEquals(Integer.valueOf(1007), failure[0]);

        Application app = startedSdk();
        PPSettingsManager.setSendLogClick(app, 0);
        failure[0] = null;
        PPSDKManager.didClickUserAppNotification(app, "not a number", listener);
        assertTrue(waitFor(() -> failure[0] != null));
        assertEquals(Integer.valueOf(1001), failure[0]);

        PPSDKManager.didClickUserAppNotification(app, "12345", listener);
        assertTrue(waitFor(() -> new ArrayList<>(StandInServer.shared().sdkLogs()).stream().anyMatch(log -> log.has("type")
                && "CLICK".equals(log.get("type").getAsString()) && log.has("extra") && "12345".equals(log.get("extra").getAsString()))));
    }
}
