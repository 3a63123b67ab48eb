package calvizo.pusna.rs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DefaultGcmIntentServiceTest {

    @Test
    public void aReceivedMessageIsQueuedAndPostedAsTheAppsNotification() {
        Application app = RuntimeEnvironment.getApplication();
        // the device finished its Pusna-RS registration (state 2)
        app.getSharedPreferences("pusna_rs", Context.MODE_PRIVATE).edit().putInt("state", 2).commit();
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", "新しいイベントがあります");

        new GcmBroadcastReceiver().onReceive(app, message);
        JobScheduler scheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        assertEquals(DefaultGcmIntentService.class.getName(),
                scheduler.getAllPendingJobs().get(0).getService().getClassName());

        DefaultGcmIntentService service = Robolectric.setupService(DefaultGcmIntentService.class);
        service.onHandleWork(message);

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification posted = shadowOf(nm).getNotification(DefaultGcmIntentService.NOTIFICATION_ID);
        assertEquals("新しいイベントがあります", shadowOf(posted).getContentText());
        assertEquals("default_notification_channel", posted.getChannelId());
        assertTrue(shadowOf(posted.contentIntent).isActivityIntent());
    }
}
