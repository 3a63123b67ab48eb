package net.brisavik.android.kankou.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CalendarContract.Events;

import net.brisavik.android.kankou.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EventCalendarActivityTest {

    /** The device's calendar provider: one table per path, in memory. */
    public static class CalendarProvider extends ContentProvider {
        final SQLiteDatabase mDb = SQLiteDatabase.create(null);

        @Override
        public boolean onCreate() {
            mDb.execSQL("CREATE TABLE calendars (_id INTEGER PRIMARY KEY, name TEXT, calendar_displayName TEXT, calendar_access_level INTEGER)");
            mDb.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY, calendar_id INTEGER, title TEXT, eventLocation TEXT, description TEXT,"
                    + " dtstart INTEGER, dtend INTEGER, eventTimezone TEXT, allDay INTEGER, hasAlarm INTEGER)");
            mDb.execSQL("CREATE TABLE reminders (_id INTEGER PRIMARY KEY, event_id INTEGER, minutes INTEGER, method INTEGER)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return mDb.query(uri.getLastPathSegment(), projection, selection, args, null, null, order);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return ContentUris.withAppendedId(uri, mDb.insert(uri.getLastPathSegment(), null, values));
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private CalendarProvider calendars(int accessLevel) {
        CalendarProvider provider = Robolectric.setupContentProvider(CalendarProvider.class, "com.android.calendar");
        ContentValues values = new ContentValues();
        values.put("name", "taro@example.com");
        values.put("calendar_displayName", "たろう");
        values.put("calendar_access_level", accessLevel);
        provider.mDb.insert("calendars", null, values);
        return provider;
    }

    private Intent event() {
        return new Intent(RuntimeEnvironment.getApplication(), EventCalendarActivity.class)
                .putExtra(Events.TITLE, "雪まつり")
                .putExtra(Events.DTSTART, 1770000000000L)
                .putExtra(Events.DTEND, 1770003600000L)
                .putExtra(Events.EVENT_LOCATION, "大通公園");
    }

    @Test
    public void writesTheEventAndItsReminderToTheChosenCalendar() {
        CalendarProvider provider = calendars(700);
        EventCalendarActivity activity = Robolectric.buildActivity(EventCalendarActivity.class, event()).setup().get();
        activity.findViewById(R.id.ok).performClick();

        Cursor event = provider.mDb.rawQuery("SELECT _id, calendar_id, title, eventLocation, hasAlarm FROM events", null);
        assertTrue(event.moveToFirst());
        assertEquals(1, event.getInt(1));
        assertEquals("雪まつり", event.getString(2));
        assertEquals("大通公園", event.getString(3));
        Cursor reminder = provider.mDb.rawQuery("SELECT minutes FROM reminders WHERE event_id = ?", new String[] {event.getString(0)});
        // The third alert choice is selected at first: 15 minutes before.
        assertTrue(reminder.moveToFirst());
        assertEquals(15, reminder.getInt(0));
        event.close();
        reminder.close();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void refusesWhenNoCalendarCanBeWritten() {
        calendars(200);
        EventCalendarActivity activity = Robolectric.buildActivity(EventCalendarActivity.class, event()).setup().get();
        assertFalse(activity.findViewById(R.id.ok).isEnabled());
        assertFalse(activity.findViewById(R.id.calendar).isEnabled());
    }
}
