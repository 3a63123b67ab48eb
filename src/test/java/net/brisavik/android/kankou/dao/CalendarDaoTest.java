package net.brisavik.android.kankou.dao;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

@RunWith(RobolectricTestRunner.class)
public class CalendarDaoTest {

    @Test
    public void eventAndItsReminderGoToTheCalendarProvider() {
        Context app = RuntimeEnvironment.getApplication();
        CalendarDao dao = new CalendarDao(app);
        ContentValues event = new ContentValues();
        event.put(CalendarDao.CALENDAR_ID, 1);
        event.put(CalendarDao.TITLE, "隅田川花火大会");
        event.put(CalendarDao.DTSTART, 1785000000000L);
        event.put(CalendarDao.DTEND, 1785007200000L);
        event.put(CalendarDao.EVENT_TIMEZONE, "Asia/Tokyo");

        Uri eventUri = dao.insertEvent(event);
        ContentValues reminder = new ContentValues();
        reminder.put(CalendarDao.EVENT_ID, ContentUris.parseId(eventUri));
        reminder.put(CalendarDao.MINUTES, 60);
        dao.insertReminder(reminder);

        // No calendar app under Robolectric: its resolver records what reaches the provider.
        List<ShadowContentResolver.InsertStatement> inserts = shadowOf(app.getContentResolver()).getInsertStatements();
        assertEquals(2, inserts.size());
        assertEquals("content://com.android.calendar/events", inserts.get(0).getUri().toString());
        assertEquals("隅田川花火大会", inserts.get(0).getContentValues().getAsString("title"));
        assertEquals("content://com.android.calendar/reminders", inserts.get(1).getUri().toString());
        assertEquals(Long.valueOf(ContentUris.parseId(eventUri)), inserts.get(1).getContentValues().getAsLong("event_id"));
    }
}
