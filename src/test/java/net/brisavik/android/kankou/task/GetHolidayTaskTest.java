package net.brisavik.android.kankou.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import java.util.Calendar;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GetHolidayTaskTest {

    @Test
    public void holidaysOfTheYearAroundTodayWithSubstituteAndInBetweenDays() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Calendar today = Calendar.getInstance();
        today.set(2026, Calendar.JUNE, 1);
        final HashMap<String, String>[] got = new HashMap[1];

        GetHolidayTask_.getInstance_(app).loadBackground(app, today, new GetHolidayTask.OnGetHolidayListener() {
            @Override
            public void onGetHolidaySuccess(HashMap<String, String> map) {
                got[0] = map;
            }

            @Override
            public void onGetHolidayFailed() {
            }
        });
        for (int i = 0; i < 250 && got[0] == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals("成人の日", got[0].get("2026-01-12"));
        assertEquals("春分の日", got[0].get("2026-03-20"));
        // Constitution Day falls on a Sunday: the first free weekday after the run is off.
        assertEquals("振替休日", got[0].get("2026-05-06"));
        // Between Respect for the Aged Day (21st) and the equinox (23rd).
        assertEquals("国民の休日", got[0].get("2026-09-22"));
        assertEquals("元日", got[0].get("2027-01-01"));
        assertFalse(got[0].containsKey("2026-05-07"));
    }
}
