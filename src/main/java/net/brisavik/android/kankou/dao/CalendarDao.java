/*
 * Reads and writes the device calendar through the calendar content provider. insertEvent and
 * insertReminder add rows to the events and reminders tables, and getWritableCalendars lists the
 * calendars a caller can choose from. The public column-name constants let callers fill
 * ContentValues: an event row uses CALENDAR_ID, DTSTART, DTEND and TITLE. A reminder row needs
 * EVENT_ID, which can be taken from the URI that insertEvent returns.
 */
package net.brisavik.android.kankou.dao;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import java.util.LinkedHashMap;

/**
 * カレンダーアクセス用クラス.
 */
public final class CalendarDao {

    /**
     * Obtained once in the constructor and shared by every method.
     */
    private final ContentResolver mContentResolver;

    @SuppressWarnings("deprecation")
    private static final Uri CALENDAR_CONTENT_URI = Uri.parse("content://com.android.calendar/calendars");

    @SuppressWarnings("deprecation")
    private static final Uri EVENT_CONTENT_URI = Uri.parse("content://com.android.calendar/events");

    @SuppressWarnings("deprecation")
    private static final Uri REMINDER_CONTENT_URI = Uri.parse("content://com.android.calendar/reminders");

    private static final String CALENDAR_AUTHORITY = "com.android.calendar";

    private static final String _ID = "_id";

    public static final String CALENDAR_ID = "calendar_id";

    private static final String CALENDAR_DISPLAY_NAME = "calendar_displayName";

    private static final String CALENDAR_ACCESS_LEVEL = "calendar_access_level";

    private static final String NAME = "name";

    public static final String DTSTART = "dtstart";

    public static final String DTEND = "dtend";

    public static final String TITLE = "title";

    public static final String DESCRIPTION = "description";

    public static final String EVENT_LOCATION = "eventLocation";

    public static final String ALL_DAY = "allDay";

    public static final String HAS_ALARM = "hasAlarm";

    public static final String EVENT_TIMEZONE = "eventTimezone";

    public static final String EVENT_ID = "event_id";

    public static final String METHOD = "method";

    public static final String MINUTES = "minutes";

    /**
     * インスタンスを初期化します.
     *
     * @param context コンテキスト
     */
    public CalendarDao(Context context) {
        mContentResolver = context.getContentResolver();
    }

    /**
     * カレンダーイベントを挿入します.
     * @param values コンテントバリューズ
     * @return イベントURI
     */
    public Uri insertEvent(ContentValues values) {
        // Needs the calendar write permission. The returned URI ends in the new event's id, which
        // reminder rows refer to through EVENT_ID. The result can be null if the provider does not
        // insert the row.
        return mContentResolver.insert(EVENT_CONTENT_URI, values);
    }

    /**
     * カレンダーイベントにリマインダーを挿入します.
     * @param values コンテントバリューズ
     * @return リマインダURI
     */
    public Uri insertReminder(ContentValues values) {
        // Values should hold the EVENT_ID of an existing event, plus MINUTES and METHOD.
        return mContentResolver.insert(REMINDER_CONTENT_URI, values);
    }

    /**
     * 書き込み可能なカレンダー一覧を取得します.
     * @return Map(calendarId, calendarDisplayName)
     */
    public LinkedHashMap<Integer, String> getWritableCalendars() {
        // LinkedHashMap keeps the cursor's row order, so callers see the calendars in the order
        // the provider returned them.
        final LinkedHashMap<Integer, String> result = new LinkedHashMap<Integer, String>();
        // アクセスレベル 700 (オーナー) のカレンダーのみ対象
        final Cursor cursor = mContentResolver.query(CALENDAR_CONTENT_URI,
                new String[]{_ID, NAME, CALENDAR_DISPLAY_NAME}, CALENDAR_ACCESS_LEVEL + " = ?",
                new String[]{"700"}, null);
        // A null cursor, as ContentResolver returns when the provider is unavailable, yields an
        // empty map instead of an error.
        if (cursor == null) {
            return result;
        }
        try {
            // Column indices are resolved once before the loop rather than for every row.
            int idIndex = cursor.getColumnIndex(_ID);
            int nameIndex = cursor.getColumnIndex(NAME);
            int displayNameIndex = cursor.getColumnIndex(CALENDAR_DISPLAY_NAME);
            while (cursor.moveToNext()) {
                // Falls back to the NAME column when the display name is null or empty, so a map
                // value is null only when both columns are.
                String displayName = cursor.getString(displayNameIndex);
                if (TextUtils.isEmpty(displayName)) {
                    displayName = cursor.getString(nameIndex);
                }
                // Keys are calendar _id values, and a repeated id would overwrite the earlier
                // entry.
                result.put(cursor.getInt(idIndex), displayName);
            }
        } finally {
            // Closed in finally so the cursor is released even if a read throws.
            cursor.close();
        }
        return result;
    }

}
