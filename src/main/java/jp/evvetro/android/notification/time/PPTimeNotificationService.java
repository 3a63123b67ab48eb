/*
 * Turns a forwarded GCM message into a push notification. onHandleIntent queues the work on the
 * notification thread. There the extras must contain the notice id, title, message and url keys,
 * and the message type must be a plain message. The extras are then copied into NoticeData and
 * passed to NotificationDispatcher.showPushNotification with tag kind "time". The wake lock keyed
 * by this class is released at the end of each run, whether or not a notification was shown.
 */
package jp.evvetro.android.notification.time;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import jp.evvetro.android.notification.NoticeData;
import jp.evvetro.android.notification.NotificationDispatcher;
import jp.evvetro.android.obfuscated.util.Logger;
import jp.evvetro.android.obfuscated.util.WakeLocks;
import jp.evvetro.android.tasks.ThreadManager;

/**
 * 時間指定でのプッシュ通知を実行するIntentService。
 */
public final class PPTimeNotificationService extends IntentService {

    /**
     * Constructor.
     */
    public PPTimeNotificationService() {
        // This name is given to the IntentService worker thread.
        super(PPTimeNotificationService.class.getName());
    }

    /**
     * Checks only that the keys are present, so a key mapped to null still passes.
     * showPushNotification later rejects an empty title or message.
     */
    private boolean checkExtra(Bundle extras) {
        // メッセージに渡したい項目が入っているかのチェックを行う
        return (extras.containsKey("pp2_asns_notice_id") && extras.containsKey("title") && extras.containsKey("message")
                && extras.containsKey("url"));
    }

    private NoticeData createNotification(Bundle b) {
        final NoticeData result = new NoticeData();
        // A failure while copying is logged and the partly filled object is still returned;
        // showPushNotification then drops it if title or message is empty.
        try {
            result.setNoticeId(b.getString("pp2_asns_notice_id"));
            result.setTitle(b.getString("title"));
            result.setMessage(b.getString("message"));
            result.setUrl(b.getString("url"));

        } catch (Exception e) {
            e.getMessage();
            Logger.logError();
        }
        return result;
    }

    /** {@inheritDoc} */
    @Override
    protected final void onHandleIntent(final Intent intent) {
        // The real work runs on the notification thread, so onHandleIntent returns as soon as it
        // is queued.
        Runnable runnable = new Runnable() {

            @Override
            public void run() {
                Bundle extras = intent.getExtras();
                GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(getApplicationContext());
                // Only MESSAGE_TYPE_MESSAGE leads to a notification; any other GCM message type is
                // skipped.
                String messageType = gcm.getMessageType(intent);

                if (!extras.isEmpty() && checkExtra(extras)) {
                    // GCMタイプとパラメータが正しければ通知処理を実施
                    if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                        NoticeData data = createNotification(extras);

                        // Tag id and content id are null for notices handled here.
                        NotificationDispatcher.showPushNotification(getApplicationContext(), data, "time", null, null);
                    }
                }

                // Reached on every path through the run, including ones that showed nothing; the
                // lock is found by this class, with a null lock argument.
                WakeLocks.releaseWakeLock(PPTimeNotificationService.class, null);
            }
        };

        ThreadManager.getInstance().postToNotificationThread(runnable);
    }
}
