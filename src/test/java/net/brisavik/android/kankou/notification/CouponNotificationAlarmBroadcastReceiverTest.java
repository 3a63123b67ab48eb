package net.brisavik.android.kankou.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.preference.PreferenceManager;

import net.brisavik.android.kankou.activity.TopActivity_;
import net.brisavik.android.kankou.dao.PPGeofenceNotificationDao;
import net.brisavik.android.kankou.dao.TimerNotificationPropertyDao;
import net.brisavik.android.kankou.util.CouponUtil;
import net.brisavik.android.kankou.util.SharedPreferencesUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CouponNotificationAlarmBroadcastReceiverTest {

    private Application mApp;
    private NotificationManager mNotificationManager;

    @Before
    public void prepare() {
        mApp = RuntimeEnvironment.getApplication();
        mNotificationManager = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private void geofenceRow(String start, String end) {
        ContentValues row = new ContentValues();
        row.put("geofence_area_id", "G0003");
        row.put("geofence_area_type", "pref_spot");
        row.put("time_period_start", start);
        row.put("time_period_end", end);
        row.put("notification_title", "嵐山のクーポン");
        row.put("notification_message", "貸し自転車が10%引き");
        new PPGeofenceNotificationDao(mApp).persist(row);
    }

    /** The alarm as AlarmManager delivers it to the registered receiver. */
    private void alarm(String geofenceType) {
        mApp.sendBroadcast(new Intent(mApp, CouponNotificationAlarmBroadcastReceiver.class)
                .putExtra(CouponNotificationAlarmBroadcastReceiver.NOTIFICATION_ID, 7)
                .putExtra(CouponNotificationAlarmBroadcastReceiver.GEOFENCE_ID, "G0003")
                .putExtra(CouponNotificationAlarmBroadcastReceiver.GEOFENCE_TYPE, geofenceType));
        // The broadcast is delivered on the main thread, and the receiver's work is synchronous.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int sentCount() {
        Cursor c = new PPGeofenceNotificationDao(mApp).queryByGeofenceAreaId("G0003");
        try {
            c.moveToFirst();
            return c.getInt(c.getColumnIndex("now_sent_count"));
        } finally {
            c.close();
        }
    }

    @Test
    public void postsTheGeofencesNotificationOpeningTopAndCountsIt() {
        // An open end: any time after midnight is inside the window.
        geofenceRow("00:00", null);
        alarm(null);

        Notification notification = shadowOf(mNotificationManager).getNotification(7);
        assertEquals("嵐山のクーポン", shadowOf(notification).getContentTitle().toString());
        assertEquals("貸し自転車が10%引き", shadowOf(notification).getContentText().toString());
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(TopActivity_.class.getName(), tap.getComponent().getClassName());
        assertEquals("G0003", tap.getStringExtra(CouponUtil.GEOFENCE_ID));

        assertEquals(1, sentCount());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(mApp)
                .contains(SharedPreferencesUtils.COUPON_LAST_IMMEDIATELY_PUSH_TIME));
    }

    @Test
    public void staysSilentOutsideTheTimeWindow() {
        // The window ended at midnight today.
        geofenceRow(null, "00:00");
        alarm(null);

        assertTrue(shadowOf(mNotificationManager).getAllNotifications().isEmpty());
        assertEquals(0, sentCount());
    }

    @Test
    public void aTimerNotificationMarksItsTypeComplete() {
        geofenceRow("00:00", null);
        TimerNotificationPropertyDao timers = new TimerNotificationPropertyDao(mApp);
        ContentValues timer = new ContentValues();
        timer.put("geofence_area_type", "pref_spot");
        timer.put("send_state", TimerNotificationPropertyDao.STATE_IDLE);
        timers.persist(timer);
        alarm("pref_spot");

        assertEquals(1, shadowOf(mNotificationManager).getAllNotifications().size());
        Cursor c = timers.queryByGeofenceAreaType("pref_spot");
        try {
            assertTrue(c.moveToFirst());
            assertEquals(TimerNotificationPropertyDao.STATE_COMPLETE, c.getString(c.getColumnIndex("send_state")));
        } finally {
            c.close();
        }
        // The time of the last immediate push is kept for immediate pushes only.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(mApp)
                .contains(SharedPreferencesUtils.COUPON_LAST_IMMEDIATELY_PUSH_TIME));
    }
}
