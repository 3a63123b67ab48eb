package net.brisavik.android.kankou.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import java.time.Duration;
import java.util.Calendar;

import net.brisavik.android.kankou.R;
import net.brisavik.android.kankou.util.DateUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RPeriodSettingByCalendarActivityTest {

    private static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Each button ignores taps for a short while after one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void returnsAnOvernightTripFromTomorrow() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, RPeriodSettingByCalendarActivity_.class)
                .putExtra(RPeriodSettingByCalendarActivity.KEY_CALLING_ACTIVITY, RPeriodSettingByCalendarActivity.PLAN);
        RPeriodSettingByCalendarActivity activity = Robolectric.buildActivity(RPeriodSettingByCalendarActivity_.class, intent).setup().get();
        // The months show once the holidays are worked out.
        final ListView months = activity.findViewById(android.R.id.list);
        UiWait.until(() -> months.getChildCount() > 0);

        tap(activity, R.id.select_right);
        tap(activity, R.id.overNight);
        tap(activity, R.id.decided);

        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, 1);
        String tomorrow = DateUtil.getString(app, day);
        day.add(Calendar.DATE, 1);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(tomorrow, shadowOf(activity).getResultIntent().getStringExtra(RPeriodSettingByCalendarActivity.KEY_START_DATE));
        assertEquals(DateUtil.getString(app, day), shadowOf(activity).getResultIntent().getStringExtra(RPeriodSettingByCalendarActivity.KEY_END_DATE));
    }
}
