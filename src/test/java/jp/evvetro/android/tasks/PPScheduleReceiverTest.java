package jp.evvetro.android.tasks;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import jp.evvetro.android.obfuscated.settings.DeviceState;
import jp.evvetro.android.obfuscated.settings.IdStore;
import stubs.server.StandInServer;
import stubs.server.StandInSettings;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PPScheduleReceiverTest {

    private static ShadowAlarmManager.ScheduledAlarm batchAlarm(Context context) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if ("jp.pp.android.schedulemanager.update.time".equals(intent.getAction())) {
                return alarm;
            }
        }
        return null;
    }

    @Test
    public void timeSetSchedulesTheFeedbackDailyAndThreeHourBatches() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        long before = System.currentTimeMillis();

        new PPScheduleReceiver().onReceive(app, new Intent(Intent.ACTION_TIME_CHANGED));
        CountDownLatch done = new CountDownLatch(1);
        ThreadManager.getInstance().postToMainThread(done::countDown);
        assertTrue(done.await(30, TimeUnit.SECONDS));

        SharedPreferences batches = app.getSharedPreferences("pp_batch_pref", 0);
        for (String batch : new String[] {"batch.feedback", "batch.date", "batch.three.hour"}) {
            assertTrue(batch, batches.getLong(batch, 0) >= before);
        }
        ShadowAlarmManager.ScheduledAlarm next = batchAlarm(app);
        assertNotNull(next);
        assertTrue(next.triggerAtTime >= before + 60_000 && next.triggerAtTime <= System.currentTimeMillis() + 60_000);
    }

    @Test
    public void threeHourBatchTurnsBeaconsOffWhileBluetoothIsOffAndOnAgainWhenItReturns() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandInSettings.point(app, StandInServer.shared());
        IdStore.putCommonData(app, "app_auth_key", "IF-KNK-00001");
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        DeviceState.setBeaconEnabled(app, true);

        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        new ThreeHourBatchTask().run(app);
        assertFalse(DeviceState.isBeaconEnabled(app));

        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        new ThreeHourBatchTask().run(app);
        assertTrue(DeviceState.isBeaconEnabled(app));
    }
}
