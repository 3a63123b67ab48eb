package jp.evvetro.android.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import jp.evvetro.android.PPSDKManager;
import jp.evvetro.android.PPSettingsManager;
import jp.evvetro.android.notification.time.PPTimeNotificationReceiver;
import jp.evvetro.android.notification.time.PPTimeNotificationService;
import jp.evvetro.android.obfuscated.gcm.GcmReceiverConfig;
import jp.evvetro.android.obfuscated.cache.RecordStore;
import jp.evvetro.android.obfuscated.model.Record;
import jp.evvetro.android.obfuscated.settings.IdStore;
import jp.evvetro.android.tasks.ThreadManager;
import stubs.server.StandInServer;
import stubs.server.StandInSettings;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PushNotificationTest {

    /** The app's own receiver for the messages of its sender. */
    public static final class AppReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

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

    private static boolean sentTo(Application app, Class<?> receiver, String action) {
        for (Intent sent : new ArrayList<>(shadowOf(app).getBroadcastIntents())) {
            if (sent.getComponent() != null && receiver.getName().equals(sent.getComponent().getClassName()) && action.equals(sent.getAction())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void senderIsRegisteredItsMessagesForwardedAndUnregistered() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        HashMap<String, Class<? extends BroadcastReceiver>> senders = new HashMap<>();
        senders.put("app-sender", AppReceiver.class);

        PPSDKManager.registerSenderIdOfGCM(app, senders);
        assertTrue(waitFor(() -> IdStore.getGcmRegistrationId(app) != null));
        assertTrue(waitFor(() -> sentTo(app, AppReceiver.class, "com.google.android.c2dm.intent.REGISTRATION")));
        assertEquals(AppReceiver.class, GcmReceiverConfig.loadReceivers(app).get("app-sender"));

        new PPTimeNotificationReceiver().onReceive(app, new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("from", "app-sender").putExtra("message", "hello"));
        assertTrue(waitFor(() -> sentTo(app, AppReceiver.class, "com.google.android.c2dm.intent.RECEIVE")));

        PPSDKManager.unregisterSenderIdOfGCM(app, Collections.singletonList("app-sender"));
        assertTrue(waitFor(() -> GcmReceiverConfig.loadReceivers(app) == null));
    }

    @Test
    public void pushIsShownAndItsTapOpensTheNoticeAndLogsTheClick() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandInServer server = StandInServer.shared();
        StandInSettings.point(app, server);
        PPSettingsManager.setSendLogClick(app, 0);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("pp2_asns_notice_id", "42")
                .putExtra("title", "浅草へようこそ").putExtra("message", "近くにクーポンがあります。").putExtra("url", "https://notice.example/42");
        Robolectric.buildIntentService(PPTimeNotificationService.class, push).create().handleIntent();
        assertTrue(waitFor(() -> !shadowOf(manager).getAllNotifications().isEmpty()));

        Notification shown = shadowOf(manager).getNotification(42 + 777777);
        assertNotNull(shown);
        assertEquals("浅草へようこそ", shadowOf(shown).getContentTitle().toString());
        assertTrue(shown.getSmallIcon() != null);
        // The impression is still being sent on the notification thread; the send-log store closes
        // its one shared handle after each call, so a click stored meanwhile can be lost. Tap after it.
        CountDownLatch impressionSent = new CountDownLatch(1);
        ThreadManager.getInstance().postToNotificationThread(impressionSent::countDown);
        assertTrue(impressionSent.await(30, TimeUnit.SECONDS));
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(PPNotificationService.class.getName(), tap.getComponent().getClassName());

        Robolectric.buildService(PPNotificationService.class, tap).create().startCommand(0, 1);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals("https://notice.example/42", opened.getDataString());
        assertTrue(waitFor(() -> {
            for (Intent sent : new ArrayList<>(shadowOf(app).getBroadcastIntents())) {
                if ("OPEN_NOTIFICATION".equals(sent.getStringExtra("notification_action_type"))) {
                    return "42".equals(sent.getStringExtra("notification_id"));
                }
            }
            return false;
        }));
        // The click is logged on the log thread: sent to the server, or kept to be sent later.
        CountDownLatch logged = new CountDownLatch(1);
        ThreadManager.getInstance().postToLogThread(logged::countDown);
        assertTrue(logged.await(30, TimeUnit.SECONDS));
        assertTrue(waitFor(() -> {
            for (JsonObject log : new ArrayList<>(server.sdkLogs())) {
                if (log.has("mid") && "CLICK".equals(log.get("type").getAsString()) && "42".equals(log.get("mid").getAsString())) {
                    return "local".equals(log.get("middleware").getAsString());
                }
            }
            List<Record> kept = RecordStore.loadAll(app);
            for (Record record : kept == null ? new ArrayList<Record>() : kept) {
                if ("CLICK".equals(record.sendLogType) && record.sendLog.contains("mid=42")) {
                    return record.sendLog.contains("middleware=local");
                }
            }
            return false;
        }));
        assertFalse(shadowOf(app).getBroadcastIntents().isEmpty());
    }

    @Test
    public void aRestartWithoutAnIntentStopsTheService() {
        // The system restarts a sticky service after its process died with a null intent.
        PPNotificationService restarted = Robolectric.buildService(PPNotificationService.class).create().get();
        assertEquals(Service.START_NOT_STICKY, restarted.onStartCommand(null, 0, 2));
        assertTrue(shadowOf(restarted).isStoppedBySelf());
    }
}
