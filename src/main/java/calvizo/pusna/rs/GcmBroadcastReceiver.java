package calvizo.pusna.rs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.JobIntentService;

/**
 * Receives GCM messages (com.google.android.c2dm.intent.RECEIVE) and hands them to
 * {@link DefaultGcmIntentService}, which posts the notification.
 */
public class GcmBroadcastReceiver extends BroadcastReceiver {
    static final int JOB_ID = 0x70757368;

    @Override
    public void onReceive(Context context, Intent intent) {
        JobIntentService.enqueueWork(context, DefaultGcmIntentService.class, JOB_ID, intent);
    }
}
