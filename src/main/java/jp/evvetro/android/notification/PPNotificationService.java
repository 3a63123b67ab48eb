/*
 * Handles a tap on a shown notification, whose pending intent from NotificationDispatcher starts
 * this service with the notice id, URL, title and message. It opens the URL unless the app
 * customizes notification opening. It then broadcasts OPEN_NOTIFICATION, queues a click event on
 * the log thread and stops itself after each start.
 */
package jp.evvetro.android.notification;

import android.app.Service;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.text.TextUtils;

import jp.evvetro.android.obfuscated.error.ExceptionMapper;
import jp.evvetro.android.obfuscated.events.EventDispatcher;
import jp.evvetro.android.obfuscated.util.Logger;
import jp.evvetro.android.obfuscated.util.MetaDataConfig;
import jp.evvetro.android.tasks.ThreadManager;

/**
 * URLオープン処理を行うService。
 */
public final class PPNotificationService extends Service {
    /** {@inheritDoc} */
    @Override
    public IBinder onBind(final Intent intent) {
        // Binding is not supported; the service is only started.
        return null;
    }

    /** {@inheritDoc} */
    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        // A restart can deliver a null intent; there is then nothing to open, so the service just
        // stops.
        if (intent == null) {
            stopSelf();
            return START_NOT_STICKY;
        }
        final String url = intent.getStringExtra("notification_url");
        // -1 marks a missing receiver id and is passed on as the text "-1".
        final long receiver = intent.getLongExtra("notification_receiver", -1L);
        final String title = intent.getStringExtra("notification_title");
        final String message = intent.getStringExtra("notification_message");

        // インテントをアプリに渡す
        if (!MetaDataConfig.isCustomOpenNotification(getApplicationContext())) {
            if (!TextUtils.isEmpty(url)) {
                // URLがある場合のみ遷移処理をする
                transitionUriIntent(url);
            }
        }

        // Sent after any URL has been opened, with no dates or extra data, whether or not a URL
        // was present.
        NotificationDispatcher.broadcastNotificationAction(this, "OPEN_NOTIFICATION", String.valueOf(receiver), title, message, url, null, null, null);

        Runnable runnable = new Runnable() {

            @Override
            public void run() {
                EventDispatcher.localClickEvent(getApplicationContext(), String.valueOf(receiver), title, message);
            }
        };
        // The click event is recorded off this thread; the captured final values stay usable after
        // onStartCommand returns.
        ThreadManager.getInstance().postToLogThread(runnable);

        // The service stops after each start, while the queued click event still runs on the log
        // thread.
        stopSelf();
        return START_STICKY_COMPATIBILITY;
    }

    private void transitionUriIntent(String uri) {
        // A URI that no installed activity can handle throws ActivityNotFoundException, which is
        // logged and reported instead of crashing the service. FLAG_ACTIVITY_NEW_TASK is needed
        // because the activity is started from a service, not from an activity.
        try {
            // 起動するアクティビティをURIから生成
            // (URIに応じたアクティビティを起動させる)
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
            // 新しいタスクとしてアクティビティを始動させる
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // アクティビティ始動
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.logError();
            EventDispatcher.reportErrorAsync(getApplicationContext(), ExceptionMapper.wrap(e));
        }
    }
}
