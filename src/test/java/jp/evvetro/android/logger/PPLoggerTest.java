package jp.evvetro.android.logger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ToggleButton;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Date;
import java.util.List;

import jp.evvetro.android.logger.activity.PPLoggerOptinActivity;
import jp.evvetro.android.logger.activity.PPLoggerSettingActivity;
import jp.evvetro.android.logger.db.PPLoggerLocationDBUtil;
import jp.evvetro.android.logger.db.PPLoggerLoggingDBUtil;
import stubs.server.StandInServer;
import stubs.server.StandInSettings;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PPLoggerTest {

    private static ShadowAlarmManager.ScheduledAlarm loggerAlarm(Context context) {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if (PPLoggerReceiver.ACTION.equals(intent.getAction())) {
                return alarm;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T find(View view, Class<T> type) {
        if (view.getClass() == type) {
            return (T) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void startArmsTheTaskWithTheKeptIntervalAndStopCancelsIt() {
        Application app = RuntimeEnvironment.getApplication();
        PPLogger logger = PPLogger.getLogger(app);
        logger.setCfgInterval("location", 600);
        logger.setDataSources("location");

        logger.start();
        assertTrue(logger.getStartFlag());
        assertTrue(logger.getDataSource("location"));
        assertEquals(600_000L, loggerAlarm(app).interval);

        logger.stop();
        assertFalse(logger.getStartFlag());
        assertNull(loggerAlarm(app));
        assertEquals(600, PPLogger.getLogger(app).getCfgInterval("location"));
    }

    @Test
    public void optInIsAskedOnceAndOkEnablesTheLogger() {
        Application app = RuntimeEnvironment.getApplication();
        PPLogger logger = PPLogger.getLogger(app);
        logger.setOptin(true);

        logger.start();
        Intent asked = shadowOf(app).getNextStartedActivity();
        assertEquals(PPLoggerOptinActivity.class.getName(), asked.getComponent().getClassName());
        assertFalse(logger.getStartFlag());

        PPLoggerOptinActivity screen = Robolectric.buildActivity(PPLoggerOptinActivity.class, asked).setup().get();
        find(screen.getWindow().getDecorView(), Button.class).performClick();

        assertTrue(screen.isFinishing());
        assertTrue(logger.getStartFlag());
        assertNotNull(loggerAlarm(app));
        logger.start();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void settingScreenTogglesTheLogger() {
        Application app = RuntimeEnvironment.getApplication();
        PPLogger logger = PPLogger.getLogger(app);
        logger.start();

        logger.showSetting();
        Intent shown = shadowOf(app).getNextStartedActivity();
        assertEquals(PPLoggerSettingActivity.class.getName(), shown.getComponent().getClassName());
        PPLoggerSettingActivity screen = Robolectric.buildActivity(PPLoggerSettingActivity.class, shown).setup().get();
        ToggleButton toggle = find(screen.getWindow().getDecorView(), ToggleButton.class);
        assertTrue(toggle.isChecked());

        toggle.performClick();
        assertFalse(logger.getStartFlag());
        toggle.performClick();
        assertTrue(logger.getStartFlag());
    }

    @Test
    public void cooperationLocationIsRecordedAndUploadedByTheReceiver() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandInServer server = StandInServer.shared();
        StandInSettings.point(app, server);
        PPLogger logger = PPLogger.getLogger(app);
        assertFalse(logger.sendCooperationLocation(new Location("gps"), 2));
        logger.start();
        Location here = new Location("gps");
        here.setLatitude(35.0094);
        here.setLongitude(135.6668);

        assertTrue(logger.sendCooperationLocation(here, 2));
        assertEquals(1, PPLoggerLocationDBUtil.getLocationValueBeforeDate(app, System.currentTimeMillis() + 1).size());
        int before = server.sdkLogs().size();

        assertTrue(PPLoggerReceiver.collectAndSend(app));
        JsonObject upload = server.sdkLogs().get(before);
        assertEquals("logger", upload.get("_kind").getAsString());
        JsonObject sent = upload.getAsJsonArray("locations").get(0).getAsJsonObject();
        assertEquals(35.0094, sent.get("latitude").getAsDouble(), 1e-9);
        assertEquals("sdk_2", sent.get("provider").getAsString());
        assertTrue(PPLoggerLocationDBUtil.getLocationValueBeforeDate(app, System.currentTimeMillis() + 1).isEmpty());
    }

    @Test
    public void aRejectedDataSourceIsLoggedUnlessErrorLogsAreStopped() {
        Application app = RuntimeEnvironment.getApplication();
        PPLogger logger = PPLogger.getLogger(app);

        logger.setStopFlagOfErrorLog(true);
        logger.setDataSource("Not-A-Source", true);
        assertTrue(PPLoggerLoggingDBUtil.getAllLogBeforeDate(app, new Date(System.currentTimeMillis() + 1000)).isEmpty());

        logger.setStopFlagOfErrorLog(false);
        logger.setDataSource("Not-A-Source", true);
        List<android.util.Pair<Long, String>> logs = PPLoggerLoggingDBUtil.getAllLogBeforeDate(app, new Date(System.currentTimeMillis() + 1000));
        assertEquals(1, logs.size());
        assertTrue(logs.get(0).second.contains("PPLoggerSDKInputException"));
        assertFalse(logger.getDataSource("Not-A-Source"));
    }
}
