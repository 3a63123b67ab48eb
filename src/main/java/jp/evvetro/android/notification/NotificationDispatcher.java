/*
 * Turns received notice data into a status-bar notification and tells the app about notification
 * events by a broadcast that stays inside its own package. showPushNotification checks its input
 * on the caller's thread and then queues the rest on the notification thread. That queued work
 * validates and parses the notice id, may append a test log to preferences, and builds and posts
 * the notification unless custom display is configured. It then calls broadcastNotificationAction
 * with PUSH_NOTIFICATION and records either an impression or a push event. PPNotificationService
 * also calls broadcastNotificationAction, with OPEN_NOTIFICATION, so both events reach app
 * receivers under one intent action with the same extra keys.
 */
package jp.evvetro.android.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import jp.evvetro.android.obfuscated.events.EventDispatcher;
import jp.evvetro.android.obfuscated.error.ExceptionMapper;
import jp.evvetro.android.obfuscated.settings.PrefsStore;
import jp.evvetro.android.obfuscated.settings.SettingsStore;
import jp.evvetro.android.obfuscated.util.Logger;
import jp.evvetro.android.obfuscated.util.MetaDataConfig;
import jp.evvetro.android.obfuscated.util.PhoneNumberChecker;
import jp.evvetro.android.tasks.ThreadManager;

/**
 * プッシュ通知を実行するクラス。
 */
public final class NotificationDispatcher {

    /**
     * 通知のブロードキャストを送信する。
     *
     * @param context Context
     * @param action 実行するアクションタイプ
     * @param noticeId ID
     * @param title タイトル
     * @param message メッセージ
     * @param url URL
     * @param startDate 開始日付
     * @param endDate 終了日付
     * @param extraData 任意のデータ
     */
    public static void broadcastNotificationAction(Context context, String action, String noticeId, String title, String message, String url,
            String startDate, String endDate, String extraData) {

        // A null context makes the call a silent no-op, and nothing is sent.
        if (context == null) {
            return;
        }

        Intent broadcastIntent = new Intent("jp.evvetro.android.notification.PP_NOTIFICATION_ACTION");
        // Limits delivery to receivers in this app's own package, so only this app gets the
        // notification content.
        broadcastIntent.setPackage(context.getPackageName());

        broadcastIntent.putExtra("notification_action_type", action);
        // String.valueOf on a null id stores the text "null" rather than leaving the extra out.
        broadcastIntent.putExtra("notification_id", String.valueOf(noticeId));
        broadcastIntent.putExtra("notification_title", title);
        broadcastIntent.putExtra("notification_message", message);
        broadcastIntent.putExtra("notification_url", url);

        // The three optional values are added only when non-null, so a receiver can use hasExtra
        // to tell a missing value from a present one. The open-notification path passes null for
        // all three.
        if (startDate != null) {
            broadcastIntent.putExtra("notification_start_date", startDate);
        }
        if (endDate != null) {
            broadcastIntent.putExtra("notification_end_date", endDate);
        }
        if (extraData != null) {
            broadcastIntent.putExtra("notification_extra_data", extraData);
        }

        Logger.logDebug();

        context.sendBroadcast(broadcastIntent);
    }

    /**
     * プッシュ通知を表示する。
     *
     * @param context Context
     * @param data 通知データ
     * @param tagKind タグの種類
     * @param tagId タグID
     * @param contentId コンテンツID
     */
    public static void showPushNotification(final Context context, final NoticeData data, final String tagKind, final String tagId,
            final String contentId) {
        // 内容が無い場合は通知しない
        if (context == null || data == null || TextUtils.isEmpty(data.getTitle()) || TextUtils.isEmpty(data.getMessage())) {
            // Title and message must both be non-empty; otherwise nothing is queued, logged or
            // reported.
            return;
        }

        // Everything below runs later on the notification thread, so the caller returns at once
        // and does not see any failure inside.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // IDが不正な場合は取り扱わない
                if (!PhoneNumberChecker.isValidPhoneNumber(data.getNoticeId())) {
                    // The notice id must pass PhoneNumberChecker before it is used; an id that
                    // fails is dropped without any report.
                    return;
                }
                long receiverId;
                try {
                    // The id becomes a long so it can serve as the request code and notification
                    // id. A parse failure is reported asynchronously and stops the work.
                    receiverId = Long.parseLong(data.getNoticeId());

                } catch (NumberFormatException e) {
                    EventDispatcher.reportErrorAsync(context, ExceptionMapper.wrap(e));
                    return;
                }

                // In develop mode each notice is appended as one line to a preference string, for
                // example "noticeId:12 message:Hi url:null" when the url is null.
                if (MetaDataConfig.isSdkDevelop(context)) {
                    // テスト用に通知履歴を保存する
                    StringBuilder notifyLog = new StringBuilder();
                    notifyLog.append("noticeId:").append(data.getNoticeId());
                    notifyLog.append(" message:").append(data.getMessage());
                    notifyLog.append(" url:").append(data.getUrl());
                    notifyLog.append("\n");

                    String log = PrefsStore.getString(context, "dummy_pref_data", "dummy_notify_log");
                    // A missing stored log is treated as empty, so the first entry does not start
                    // with "null".
                    if (log == null) {
                        log = "";
                    }
                    log += notifyLog.toString();
                    PrefsStore.putString(context, "dummy_pref_data", "dummy_notify_log", log);
                }

                // カストマイズ通知がオン（=通知表示カスタマイズ）の場合に表示処理は行わない
                if (!MetaDataConfig.isCustomPushNotification(context)) {
                    // 通知押下時のインテント（サービスを開始する）
                    Intent intent = new Intent(context.getApplicationContext(), PPNotificationService.class);
                    // PPNotificationService reads these extras back when the notification is
                    // tapped.
                    intent.putExtra("notification_receiver", receiverId);
                    intent.putExtra("notification_url", data.getUrl());
                    intent.putExtra("notification_title", data.getTitle());
                    intent.putExtra("notification_message", data.getMessage());

                    // The cast keeps only the low 32 bits of the id; an id of 12 gives request
                    // code 12. Distinct request codes keep the pending intents of different
                    // notices from replacing each other.
                    int reqCode = (int) receiverId;

                    // FLAG_ONE_SHOT lets the pending intent fire only once, and FLAG_IMMUTABLE
                    // stops its extras from being changed by whoever sends it.
                    PendingIntent pendingIntent = PendingIntent.getService(context, reqCode, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
                    NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
                    builder.setTicker(data.getTitle()); // タイトル
                    String title = data.getTitle();
                    // Develop mode prefixes only the visible title; the ticker and the broadcast
                    // still carry the plain title.
                    if (MetaDataConfig.isSdkDevelop(context)) {
                        title = "(PP2)" + data.getTitle();
                    }
                    builder.setContentTitle(title); // タイトル
                    builder.setContentText(data.getMessage()); // 内容

                    // Sound and vibration defaults are set only on API 17 and above.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        // 音と 振動有り
                        builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
                    }

                    builder.setContentIntent(pendingIntent);
                    builder.setSmallIcon(SettingsStore.getNotificationSmallIcon(context));
                    // The large icon is decoded from the resource id in the settings store each
                    // time a notification is built.
                    Bitmap largeBmp = BitmapFactory.decodeResource(context.getResources(), SettingsStore.getNotificationLargeIcon(context));
                    builder.setLargeIcon(largeBmp);
                    builder.setAutoCancel(true); // 通知タップで消す
                    Notification notify = builder.build();

                    NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    // Example: notice id 12 gives notification id 777789, so a later notice with
                    // the same id replaces the shown notification instead of adding a second one.
                    int manageId = reqCode + 777777; // noticeIdに777777を足した値
                    manager.notify(manageId, notify);
                }

                // Sent even when custom display skipped the notification, so the app can show its
                // own. The id sent is the text of the parsed number, not the raw string.
                broadcastNotificationAction(context, "PUSH_NOTIFICATION", String.valueOf(receiverId), data.getTitle(), data.getMessage(), data.getUrl(), data.getStartDate(),
                        data.getEndDate(), data.getExtraData());

                // A notice flagged as background-disabled is recorded as an impression and any
                // other as a push event, both with source "local".
                if (data.isBackgroundDisabled()) {
                    EventDispatcher.impEvent(context, String.valueOf(data.getNoticeId()), data.getTitle(), data.getMessage(), "local", tagKind, tagId, contentId);
                } else {
                    EventDispatcher.sendPushEvent(context, String.valueOf(data.getNoticeId()), data.getTitle(), data.getMessage(), "local", tagKind, tagId, contentId);
                }
            }
        };

        ThreadManager.getInstance().postToNotificationThread(runnable);
    }

}
