/*
 * Runs incoming GCM intents as queued background work. onHandleWork sorts each intent by its GCM
 * message type and logs send errors and server-side deletions in debug builds. For an ordinary
 * message it posts a notification with the "message" extra, but only when PusnaRsManager reports
 * that notifications are enabled and the app is registered. The notification manager fetched in
 * onCreate is shared by the posting and channel methods. On Android O and later, the builder is
 * bound to a channel that is looked up first and created only when it is absent.
 */
package calvizo.pusna.rs;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.app.JobIntentService;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import calvizo.core.util.ConfigUtil;

/**
 * Subclasses can override the protected hooks, such as createNotification or
 * getNotificationChannelId, to change the notification or the channel it is posted to.
 */
public class DefaultGcmIntentService extends JobIntentService {
    /**
     * A fixed ID means each new message replaces the previous notification instead of stacking
     * beside it.
     */
    public static final int NOTIFICATION_ID = 1;

    private NotificationManager notificationManager;

    @Override
    public void onCreate() {
        super.onCreate();

        // The manager is fetched once per service instance, and the methods below check it for
        // null rather than fetching it again.
        notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        // Any exception is caught below, so a malformed intent ends this work item without
        // crashing the service; it is logged only in debug builds.
        try {
            Bundle extras = intent.getExtras();
            GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
            String messageType = gcm.getMessageType(intent);

            if (extras != null && !extras.isEmpty()) {  // has effect of unparcelling Bundle
                /**
                 * Filter messages based on message type; any other message types
                 * are ignored.
                 **/
                if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
                    if (ConfigUtil.isDebug()) Log.w("R2PusnaRs", "Send error: " + extras.toString());
                } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
                    if (ConfigUtil.isDebug()) Log.w("R2PusnaRs", "Deleted messages on server: " + extras.toString());
                    // If it's a regular GCM message, do some work.
                } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                    if (ConfigUtil.isDebug()) Log.d("R2PusnaRs", "Received: " + extras.toString());

                    PusnaRsManager pusnaRsManager = PusnaRsManager.getInstance(this);
                    // Both checks must pass, so a message that arrives while unregistered or with
                    // notifications turned off is dropped without any notice.
                    if (pusnaRsManager.isNotificationEnabled() && pusnaRsManager.isRegistered()) {
                        // Post notification of received message.
                        sendNotification(extras.getString("message"));
                    }
                }
            }

        } catch (Exception e) {
            if (ConfigUtil.isDebug()) Log.w("R2PusnaRs", "Exception: ", e);
        }
    }

    protected Notification createNotification(String message) {
        PackageManager pm = getPackageManager();
        ApplicationInfo appInfo = getApplicationInfo();
        // Tapping the notification opens the app's launcher activity, and the title and small icon
        // come from the app's own label and icon.
        Intent launchIntent = pm.getLaunchIntentForPackage(appInfo.packageName);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
            .setSmallIcon(appInfo.icon)
            .setContentTitle(appInfo.loadLabel(pm))
            .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
            .setContentText(message);

        builder
            .setContentIntent(
                PendingIntent.getActivity(
                    this,
                    0,
                    launchIntent,
                    0))
            .setAutoCancel(true);

        // Notification channels exist only from API 26, so older versions build the notification
        // without one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            setChannelId(builder);
        }

        return builder.build();
    }

    protected void sendNotification(String message) {
        // If no manager could be obtained, the message is dropped and nothing is posted.
        if (notificationManager != null) {
            final Notification notification = createNotification(message);
            notificationManager.notify(NOTIFICATION_ID, notification);

            if (ConfigUtil.isDebug()) Log.d("R2PusnaRs", "Posted: " + message);
        }
    }

    @RequiresApi(Build.VERSION_CODES.O)
    protected NotificationChannel createNotificationChannel() {
        NotificationChannel notificationChannel = null;
        if (notificationManager != null) {
            // The channel name and description come from string resources, and the channel uses
            // default importance.
            notificationChannel = new NotificationChannel(getNotificationChannelId(), getResources().getString(R.string.default_notification_channel_name), NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setDescription(getResources().getString(R.string.default_notification_channel_description));
            notificationManager.createNotificationChannel(notificationChannel);
        }
        return notificationChannel;
    }

    @RequiresApi(Build.VERSION_CODES.O)
    protected NotificationChannel getNotificationChannel() {
        NotificationChannel ret;
        if (notificationManager != null) {
            ret = notificationManager.getNotificationChannel(getNotificationChannelId());
        } else {
            ret = null;
        }
        return ret;
    }

    @RequiresApi(Build.VERSION_CODES.O)
    protected NotificationCompat.Builder setChannelId(NotificationCompat.Builder builder) {
        // Looking up the channel first reuses an existing one; creation happens only when the
        // lookup returns null, and if that also yields null the builder is returned unchanged.
        NotificationChannel notificationChannel = getNotificationChannel();
        if (notificationChannel == null) {
            notificationChannel = createNotificationChannel();
        }
        if (notificationChannel != null) {
            builder.setChannelId(notificationChannel.getId());
        }
        return builder;
    }

    @RequiresApi(Build.VERSION_CODES.O)
    protected Notification.Builder setChannelId(Notification.Builder builder) {
        NotificationChannel notificationChannel = getNotificationChannel();
        if (notificationChannel == null) {
            notificationChannel = createNotificationChannel();
        }
        if (notificationChannel != null) {
            builder.setChannelId(notificationChannel.getId());
        }
        return builder;
    }

    protected NotificationManager getNotificationManager() {
        return notificationManager;
    }

    @NonNull
    @RequiresApi(Build.VERSION_CODES.O)
    protected String getNotificationChannelId() {
        // Lookup and creation share this ID, so both refer to the same channel, and overriding it
        // redirects every notification.
        return "default_notification_channel";
    }
}
