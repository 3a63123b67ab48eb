/*
 * Shows a coupon reminder notification when an alarm broadcast arrives, unless the geofence's
 * stored time window rules out the current time. onReceive copies the notification ID, geofence ID
 * and geofence type from the intent into fields. It then calls isAvailableTimePeriod,
 * createNotification and updateNotificationDB in that order, and all three read those fields.
 * createNotification also stores the row's sent count, which updateNotificationDB writes back plus
 * one, so those two calls must keep their order. Both readers query the same geofence row by ID
 * and use only the first row returned.
 */
package net.brisavik.android.kankou.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import java.util.Calendar;

import net.brisavik.android.kankou.R;
import net.brisavik.android.kankou.activity.TopActivity_;
import net.brisavik.android.kankou.analytics.AnalyticsUtils;
import net.brisavik.android.kankou.analytics.Page;
import net.brisavik.android.kankou.dao.PPGeofenceNotificationDao;
import net.brisavik.android.kankou.dao.TimerNotificationPropertyDao;
import net.brisavik.android.kankou.util.CalendarUtils;
import net.brisavik.android.kankou.util.CommonUtils;
import net.brisavik.android.kankou.util.CouponUtil;
import net.brisavik.android.kankou.util.SharedPreferencesUtils;

/**
 * クーポンリマインダー用のBroadcastReceiver
 */
public final class CouponNotificationAlarmBroadcastReceiver extends BroadcastReceiver {
    /**
     * Intent extra keys; the code that schedules the alarm must put its values under these same
     * keys for onReceive to read them.
     */
    public static final String NOTIFICATION_ID = "notification_id";
    public static final String GEOFENCE_ID = "geofence_id";
    public static final String GEOFENCE_TYPE = "geofence_type";

    private Context mContext;
    private PPGeofenceNotificationDao mPpGeofenceNotificationDao;
    private TimerNotificationPropertyDao mTimerNotificationPropertyDao;

    private int mNotificationId;
    private String mGeofenceId;
    private String mGeofenceType;
    /**
     * Filled from now_sent_count by createNotification; if no row is found it keeps its current
     * value, which is 0 on a new instance.
     */
    private int mSentCount;

    @Override
    public void onReceive(Context context, Intent intent) {
        this.mContext = context;
        mPpGeofenceNotificationDao = new PPGeofenceNotificationDao(context);
        mTimerNotificationPropertyDao = new TimerNotificationPropertyDao(context);

        // A missing extra gives 0, so alarms sent without an ID all post under notification ID 0
        // and replace each other.
        mNotificationId = intent.getIntExtra(NOTIFICATION_ID, 0);// 通知ID
        mGeofenceId = intent.getStringExtra(GEOFENCE_ID);
        mGeofenceType = intent.getStringExtra(GEOFENCE_TYPE);
        // 通知時間外のものは通知しない
        if (!isAvailableTimePeriod()) {
            // Outside the window nothing is posted, and neither the sent count nor the send state
            // changes.
            return;
        }

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = createNotification();
        notificationManager.notify(mNotificationId, notification);
        // 送信済み回数の更新
        updateNotificationDB();

        // トラッキング
        AnalyticsUtils analyticsUtils = AnalyticsUtils.getInstance(null);
        // When getInstance returns null, only tracking is skipped; the notification and the DB
        // update have already happened.
        if (analyticsUtils != null) {
            analyticsUtils.trackCouponInfoOverridesedPageView(Page.PUSH_SETTING_SET, null, mGeofenceId);
        }
    }

    /**
     * 通知時間内かどうかの判定
     * @return 通知時間内の場合はtrue
     */
    private boolean isAvailableTimePeriod() {
        String timePeriodStart = null;
        String timePeriodEnd = null;

        // If no row exists, both strings stay null, both checks below are skipped, and the method
        // returns true.
        Cursor cursor = mPpGeofenceNotificationDao.queryByGeofenceAreaId(mGeofenceId);
        if (cursor!=null && cursor.moveToNext()) {
            timePeriodStart = cursor.getString(cursor.getColumnIndex("time_period_start"));
            timePeriodEnd = cursor.getString(cursor.getColumnIndex("time_period_end"));
        }
        if (cursor != null) cursor.close();

        if (!TextUtils.isEmpty(timePeriodStart)) {
            // 時刻フォーマットに不正な文字列が渡ってきた場合は、通知しない。
            if (CommonUtils.getDigitalHour(timePeriodStart) == -1 || CommonUtils.getDigitalMinute(timePeriodStart) == -1) return false;

            // 現在時刻よりもあとの時刻なら表示しない
            Calendar startCalendar = CalendarUtils.getCalendar();
            startCalendar.set(Calendar.HOUR_OF_DAY, CommonUtils.getDigitalHour(timePeriodStart));
            startCalendar.set(Calendar.MINUTE, CommonUtils.getDigitalMinute(timePeriodStart));
            // Each bound is today's date at the stored hour and minute, keeping the current
            // seconds. Example: start 9:00, end 18:00; at 12:30 the start is not after now and the
            // end is not before now, so the result is true; at 8:59 this line returns false, and
            // at 18:01 the end check does.
            if (startCalendar.after(CalendarUtils.getCalendar())) return false;
        }

        // An end time whose hour or minute parses to -1 blocks the notification, the same as a bad
        // start time.
        if (!TextUtils.isEmpty(timePeriodEnd)) {
            // 時刻フォーマットに不正な文字列が渡ってきた場合は、通知しない。
            if (CommonUtils.getDigitalHour(timePeriodEnd) == -1 || CommonUtils.getDigitalMinute(timePeriodEnd) == -1) return false;

            // 現在時刻よりも過去の時刻なら表示しない
            Calendar endCalendar = CalendarUtils.getCalendar();
            endCalendar.set(Calendar.HOUR_OF_DAY, CommonUtils.getDigitalHour(timePeriodEnd));
            endCalendar.set(Calendar.MINUTE, CommonUtils.getDigitalMinute(timePeriodEnd));
            if (endCalendar.before(CalendarUtils.getCalendar())) return false;
        }

        return true;
    }

    /**
     * 通知設定からNotificationを組み立てる処理
     * @return 組み立てたNotification
     */
    private Notification createNotification(){
        // These empty defaults remain when no row is found, giving a notification with a blank
        // title and text.
        String notificationTitle = "";
        String notificationMessage = "";

        // データベースから情報を取得
        Cursor c = mPpGeofenceNotificationDao.queryByGeofenceAreaId(mGeofenceId);
        if (c != null) {
            if (c.moveToNext()) {
                notificationTitle = c.getString(c.getColumnIndex("notification_title"));
                notificationMessage = c.getString(c.getColumnIndex("notification_message"));
                mSentCount = c.getInt(c.getColumnIndex("now_sent_count"));
            }
        }

        if (c != null) c.close();

        Intent topActivityIntent = new Intent(mContext, TopActivity_.class);
        topActivityIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        topActivityIntent.putExtra(CouponUtil.GEOFENCE_ID, mGeofenceId);

        // ジオフェンスIDごとにユニークなIntentを指定する
        int intentId = CouponUtil.createIntentIdFromGeofenceId(mGeofenceId);

        // The request code comes from the geofence ID, so geofences with different codes get
        // separate PendingIntents, while FLAG_UPDATE_CURRENT refreshes the extras of an existing
        // one with the same code.
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, intentId,
                topActivityIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Before O the channel ID is an empty string, which NotificationCompat does not use on
        // those versions.
        NotificationCompat.Builder builder = new NotificationCompat
                .Builder(mContext, NotificationChannelUtils.getDefaultChannelId(mContext));
        builder.setSmallIcon(R.drawable.ic_launcher) // 小アイコン
                .setTicker(notificationTitle) // ステータスバーに表示するメッセージ
                .setContentTitle(notificationTitle) // Notificationの表示領域の1行目
                .setContentText(notificationMessage)   // Notificationの表示領域の2行目
                .setWhen(System.currentTimeMillis()) // Notificationが作成された時点の時間
                .setAutoCancel(true) // ステータスバーをタップすると通知を消す
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE) // 音とバイブレーションを既定値に設定
                .setContentIntent(pendingIntent); // Notificationが選択された時に起動されるActivity

        return builder.build();
    }

    /**
     * 送信回数の更新・タイマー型判定・一斉送信時間の更新を行う
     */
    private void updateNotificationDB() {
        // 送信回数をインクリメント
        mPpGeofenceNotificationDao.updateSentCount(mGeofenceId, mSentCount + 1);
        // Alarms carrying a geofence type update the timer property rows for that type; alarms
        // without one are treated as immediate pushes and only record the push time.
        if (!TextUtils.isEmpty(mGeofenceType)) {
            // 送信済みのタイマー型のものを削除する
            mTimerNotificationPropertyDao.removeByGeofenceTypeAndSendState(mGeofenceType, "complete");
            // 送信済みに更新する
            mTimerNotificationPropertyDao.updateSendState(mGeofenceType, "complete");
        } else {
            // 即時PUSHのクーポンの最終送信時間を記録する
            SharedPreferencesUtils.saveCouponLastImmediatelyPushTime(mContext);
        }
    }
}
