/*
 * Form screen that adds an event, and an optional reminder, to one of the device's writable
 * calendars through CalendarDao. onCreate fills the fields from the Events extras of the launching
 * intent and wires date and time pickers. The pickers edit the working calendars startCalendar and
 * endCalendar, while startDatetime and endDatetime hold the last confirmed values that both the
 * button labels and entry() read. Each picker follows the user's scrolling live, restores its
 * calendar from the confirmed Date on dismiss, and on the positive button pulls the end up so it
 * is no earlier than the start. The register button calls entry(), which inserts the event and
 * then the reminder, and the screen closes only when every insert succeeds.
 */
package net.brisavik.android.kankou.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Reminders;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TimeZone;

import jp.co.velravik.rs1.androidlib.ApplicationUtils;
import jp.co.velravik.rs1.androidlib.commons.MapUtils;

import net.brisavik.android.kankou.JalanKankouApplication;
import net.brisavik.android.kankou.R;
import net.brisavik.android.kankou.dao.CalendarDao;
import net.brisavik.android.kankou.util.AlertDialogUtils;

public final class EventCalendarActivity extends AppCompatActivity {
    private static final String DATE_FORMAT = "yyyy/MM/dd (EEE)";
    private static final String TIME_FORMAT = "HH:mm";
    /**
     * Working copies in the Tokyo zone. The pickers write to these live, so while a dialog is open
     * they can hold values the user has not confirmed.
     */
    Calendar startCalendar;
    Calendar endCalendar;
    /**
     * Last confirmed start and end. The dismiss listeners reset the working calendars from these,
     * and entry() reads only these.
     */
    Date startDatetime;
    Date endDatetime;

    private CalendarDao mCalendarDao;

    private Spinner calendar;
    private Button start_date;
    private Button start_time;
    private Button end_date;
    private Button end_time;
    private CheckBox allday;
    private EditText location;
    private EditText description;
    private Spinner alert;
    /**
     * Maps calendar id to display name. Its iteration order fills the spinner, and entry() walks
     * the map in that same order to turn the selected position back into an id.
     */
    private LinkedHashMap<Integer, String> nativeCalendarMap;
    private EditText title;
    /**
     * Reminder minutes, indexed by the position in the alert spinner; entry() treats 0 or less as
     * no reminder.
     */
    private int[] alertValues;
    private Button register;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.event_calendar);

        // set support action bar
        final Toolbar toolbar
                = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        final ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setHomeButtonEnabled(true);
        ab.setTitle(getResources().getString(R.string.title_calendar));

        final Intent intent = getIntent();

        mCalendarDao = new CalendarDao(getApplicationContext());

        // When no writable calendar comes back, the spinner and the register button are disabled,
        // so entry() cannot run with nothing to choose from.
        nativeCalendarMap = mCalendarDao.getWritableCalendars();
        alertValues = getResources().getIntArray(R.array.alert_values);

        calendar = (Spinner)findViewById(R.id.calendar);
        register = (Button) findViewById(R.id.ok);
        if (MapUtils.isEmpty(nativeCalendarMap)) {
            // カレンダー登録不可
            calendar.setEnabled(false);
            register.setEnabled(false);
        } else {
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
            // ドロップダウンのレイアウトを設定
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            // Adds the names in map order, so spinner position n is the n-th map entry.
            for (Map.Entry<Integer, String> entrySet : nativeCalendarMap.entrySet()) {
                adapter.add(entrySet.getValue());
            }
            calendar.setAdapter(adapter);
        }
        title = (EditText) findViewById(R.id.title);
        // Title, location and description come from intent extras keyed by the Events column
        // names; a missing extra leaves the field empty.
        title.setText(intent.getStringExtra(Events.TITLE));
        // The optional "period_more" text and its caution label are shown only when the extra is
        // present.
        final String periodMore = intent.getStringExtra("period_more");
        if (periodMore != null) {
            findViewById(R.id.more_info_caution).setVisibility(View.VISIBLE);
            final TextView more = (TextView)findViewById(R.id.more_info);
            more.setText(periodMore);
            more.setVisibility(View.VISIBLE);
        }
        start_date = (Button) findViewById(R.id.start_date);
        start_time = (Button) findViewById(R.id.start_time);
        end_date = (Button) findViewById(R.id.end_date);
        end_time = (Button) findViewById(R.id.end_time);

        // fill is the current time, used when the intent has no DTSTART or DTEND, so a bare launch
        // starts and ends at the current minute.
        Calendar t = Calendar.getInstance(TimeZone.getTimeZone("Asia/Tokyo"));
        long fill = t.getTimeInMillis();

        t.setTimeInMillis(intent.getLongExtra(Events.DTSTART, fill));
        // Clearing seconds and milliseconds turns 10:15:42.300 into 10:15:00.000, which matches
        // the minute precision of the pickers and labels.
        t.set(Calendar.SECOND, 0); // クリア秒
        t.set(Calendar.MILLISECOND, 0); // クリアミリ秒
        // Clones are stored because t is reused for the end time below; without them both fields
        // would share one mutable object.
        startCalendar = (Calendar) t.clone();
        startDatetime = startCalendar.getTime();
        setStartDateLabels();

        t.setTimeInMillis(intent.getLongExtra(Events.DTEND, fill));
        t.set(Calendar.SECOND, 0); // クリア秒
        t.set(Calendar.MILLISECOND, 0); // クリアミリ秒
        endCalendar = (Calendar) t.clone();
        endDatetime = endCalendar.getTime();
        setEndDateLabels();

        allday = (CheckBox) findViewById(R.id.allday);

        location = (EditText) findViewById(R.id.location);
        location.setText(intent.getStringExtra(Events.EVENT_LOCATION));

        description = (EditText) findViewById(R.id.description);
        description.setText(intent.getStringExtra(Events.DESCRIPTION));

        alert = (Spinner) findViewById(R.id.alert);
        // 通知設定のデフォルト選択
        alert.setSelection(2);

        start_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The anonymous subclass overrides onDateChanged so startCalendar follows each
                // scroll of the picker, and the positive handler can read the chosen date from
                // startCalendar.
                DatePickerDialog pickerDialog = new DatePickerDialog(EventCalendarActivity.this,
                        new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                        startCalendar.set(year, month, day);
                    }
                }, startCalendar.get(Calendar.YEAR), startCalendar.get(Calendar.MONTH), startCalendar.get(Calendar.DAY_OF_MONTH)) {

                    @Override
                    public void onDateChanged(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
                        super.onDateChanged(datePicker, year, monthOfYear, dayOfMonth);
                        startCalendar.set(year, monthOfYear, dayOfMonth);
                    }
                };
                // This also runs after the positive button. By then startDatetime has been
                // updated, so the reset only undoes unconfirmed changes.
                pickerDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // A date not confirmed with the positive button is dropped.
                        startCalendar.setTime(startDatetime);
                    }
                });
                // Setting BUTTON_POSITIVE puts this handler in place of the dialog's own positive
                // handler.
                pickerDialog.setButton(DialogInterface.BUTTON_POSITIVE, "設定する", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // If the new start is later than the end, the end becomes a copy of the
                        // start. For example, a start moved to 10:00 while the end is 09:00 on the
                        // same day gives an end of 10:00, and its labels refresh before the
                        // start's.
                        if (startCalendar.after(endCalendar)) {
                            endCalendar = (Calendar) startCalendar.clone();
                            endDatetime = endCalendar.getTime();
                            setEndDateLabels();
                        }
                        startDatetime = startCalendar.getTime();
                        setStartDateLabels();
                    }
                });
                pickerDialog.show();
            }
        });

        start_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The final true selects a 24-hour picker, matching the HH:mm labels.
                TimePickerDialog pickerDialog = new TimePickerDialog(EventCalendarActivity.this,
                        new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        startCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                        startCalendar.set(Calendar.MINUTE, minute);
                    }
                }, startCalendar.get(Calendar.HOUR_OF_DAY), startCalendar.get(Calendar.MINUTE), true) {
                    @Override
                    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                        super.onTimeChanged(view, hourOfDay, minute);
                        startCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                        startCalendar.set(Calendar.MINUTE, minute);
                    }
                };
                pickerDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // A time not confirmed with the positive button is dropped.
                        startCalendar.setTime(startDatetime);
                    }
                });
                pickerDialog.setButton(DialogInterface.BUTTON_POSITIVE, "設定する", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Same start-after-end correction as for the start date, with time changes
                        // included.
                        if (startCalendar.after(endCalendar)) {
                            endCalendar = (Calendar) startCalendar.clone();
                            endDatetime = endCalendar.getTime();
                            setEndDateLabels();
                        }
                        startDatetime = startCalendar.getTime();
                        setStartDateLabels();
                    }
                });
                pickerDialog.show();
            }
        });

        end_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The end pickers mirror the start pickers but update endCalendar and endDatetime.
                DatePickerDialog pickerDialog = new DatePickerDialog(EventCalendarActivity.this,
                        new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                        endCalendar.set(year, month, day);
                    }
                }, endCalendar.get(Calendar.YEAR), endCalendar.get(Calendar.MONTH), endCalendar.get(Calendar.DAY_OF_MONTH)) {
                    @Override
                    public void onDateChanged(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
                        super.onDateChanged(datePicker, year, monthOfYear, dayOfMonth);
                        endCalendar.set(year, monthOfYear, dayOfMonth);
                    }
                };
                pickerDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // A date not confirmed with the positive button is dropped.
                        endCalendar.setTime(endDatetime);
                    }
                });
                pickerDialog.setButton(DialogInterface.BUTTON_POSITIVE, "設定する", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // For the end, an earlier value snaps back to the start instead of moving
                        // the start. For example, an end chosen a day before the start becomes a
                        // copy of the start.
                        if (startCalendar.after(endCalendar)) {
                            endCalendar = (Calendar) startCalendar.clone();
                        }
                        endDatetime = endCalendar.getTime();
                        setEndDateLabels();
                    }
                });
                pickerDialog.show();
            }
        });

        end_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TimePickerDialog pickerDialog = new TimePickerDialog(EventCalendarActivity.this,
                        new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker datePicker, int hourOfDay, int minute) {
                        endCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                        endCalendar.set(Calendar.MINUTE, minute);
                    }
                }, endCalendar.get(Calendar.HOUR_OF_DAY), endCalendar.get(Calendar.MINUTE), true) {
                    @Override
                    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                        super.onTimeChanged(view, hourOfDay, minute);
                        endCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                        endCalendar.set(Calendar.MINUTE, minute);
                    }
                };
                pickerDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // A time not confirmed with the positive button is dropped.
                        endCalendar.setTime(endDatetime);
                    }
                });
                pickerDialog.setButton(DialogInterface.BUTTON_POSITIVE, "設定する", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Same snap-back as for the end date.
                        if (startCalendar.after(endCalendar)) {
                            endCalendar = (Calendar) startCalendar.clone();
                        }
                        endDatetime = endCalendar.getTime();
                        setEndDateLabels();
                    }
                });
                pickerDialog.show();
            }
        });

        allday.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Hiding the time buttons only changes the display; the stored times stay, and
                // entry() replaces them with 12:00 when all-day is checked.
                if (isChecked) {
                    // 終日の場合、時刻入力は非表示
                    start_time.setVisibility(View.GONE);
                    end_time.setVisibility(View.GONE);
                } else {
                    start_time.setVisibility(View.VISIBLE);
                    end_time.setVisibility(View.VISIBLE);
                }
            }
        });

        View.OnClickListener entryButtonOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The page view is tracked before entry() runs, so failed attempts are counted
                // too. The screen closes only on success, so the user can try again after an error
                // dialog.
                JalanKankouApplication.trackPageView("/calendar/registry");
                if (entry()) {
                    finish();
                }
            }
        };

        register.setOnClickListener(entryButtonOnClickListener);

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JalanKankouApplication.trackPageView("/calendar/cancel");
                finish();
            }
        });
    }

    /**
     * SimpleDateFormat uses the device's default locale, with the Tokyo zone of the
     * calendars. A new instance is created on each call.
     */
    void setStartDateLabels() {
        start_date.setText(tokyoFormat(DATE_FORMAT).format(startDatetime));
        start_time.setText(tokyoFormat(TIME_FORMAT).format(startDatetime));
    }
    /**
     * Runs every time endDatetime is assigned, so the end labels always show the confirmed value
     * and never the picker's working value.
     */
    void setEndDateLabels() {
        end_date.setText(tokyoFormat(DATE_FORMAT).format(endDatetime));
        end_time.setText(tokyoFormat(TIME_FORMAT).format(endDatetime));
    }

    /**
     * A new instance set to the Tokyo zone, so labels show Tokyo wall time; for example, an
     * instant at 01:30 UTC formats as 10:30 with TIME_FORMAT.
     */
    private static SimpleDateFormat tokyoFormat(String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        format.setTimeZone(TimeZone.getTimeZone("Asia/Tokyo"));
        return format;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The toast appears on every resume while no writable calendar is available.
        if (MapUtils.isEmpty(nativeCalendarMap)) {
            // カレンダー登録不可
            ApplicationUtils.showToast(getApplicationContext(), "ご利用の端末では、観光情報をカレンダーに登録できません");
        }
        JalanKankouApplication.trackPageView("/calendar");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // Both the platform home id and the app's own home id close the screen; the method returns
        // true for every item.
        if (itemId == android.R.id.home
                || itemId == R.id.home) {
            finish();
        }
        return true;
    }

    /**
     * Ids passed to showDialog from entry() and handled by onCreateDialog.
     */
    private static final int DLG_ERROR_CALENDER_REGISTER_AVAILABLE = 1;
    private static final int DLG_ERROR_CALENDER_NOTIFICATION_AVAILABLE = 2;

    @Override
    protected Dialog onCreateDialog(final int id) {
        // Each known id builds an alert whose OK button calls removeDialog, so the dialog is built
        // again the next time it is shown; any other id throws IllegalArgumentException.
        AlertDialog.Builder builder = AlertDialogUtils.getThemeDialog(this);
        switch (id) {
        case DLG_ERROR_CALENDER_REGISTER_AVAILABLE:
            builder.setMessage("イベントの登録ができません。")
            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    removeDialog(id);
                }
            });
            return builder.create();
        case DLG_ERROR_CALENDER_NOTIFICATION_AVAILABLE:
            builder.setMessage("通知設定の登録ができませんでした。")
            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    removeDialog(id);
                }
            });
            return builder.create();
        default:
            break;
        }
        throw new IllegalArgumentException();
    }

    boolean entry() {
        // カレンダーID
        int calendarId = 0;
        // The spinner position is turned into a calendar id by walking nativeCalendarMap in the
        // same order used to fill the adapter.
        final int index = calendar.getSelectedItemPosition();

        int i = 0;
        // If no entry matches the position, for example position -1 when nothing is selected,
        // calendarId stays 0.
        for (Map.Entry<Integer, String> entry : nativeCalendarMap.entrySet()) {
            if (i == index) {
                calendarId = entry.getKey();
                break;
            }
            i++;
        }
        // The alert spinner position indexes alertValues directly, so its entries must line up
        // with that array.
        final int alertMinutes = alertValues[alert.getSelectedItemPosition()];

        ContentValues values = new ContentValues();
        values.put(Events.CALENDAR_ID, calendarId);
        final String titleStr = title.getText().toString();
        // Empty fields are left out of the values entirely rather than stored as empty strings.
        if (!TextUtils.isEmpty(titleStr)) values.put(Events.TITLE, titleStr);
        final String locationStr = location.getText().toString();
        if (!TextUtils.isEmpty(locationStr)) values.put(Events.EVENT_LOCATION, locationStr);
        final String descriptionStr = description.getText().toString();
        if (!TextUtils.isEmpty(descriptionStr)) values.put(Events.DESCRIPTION, descriptionStr);

        // Works in the Tokyo zone so the all-day changes apply to Tokyo wall time. For example, a
        // start on day D at 09:30 becomes D at 12:00.
        Calendar t = Calendar.getInstance(TimeZone.getTimeZone("Asia/Tokyo"));
        t.setTime(startDatetime);
        if (allday.isChecked()) {
            t.set(Calendar.HOUR_OF_DAY, 12);
            t.set(Calendar.MINUTE, 0);
        }
        values.put(Events.DTSTART, t.getTimeInMillis());
        t.setTime(endDatetime);
        if (allday.isChecked()) {
            // 終了時刻は翌日にずらすとともに、時刻を一律12時00分00秒に統一する
            t.add(Calendar.DATE, 1);
            t.set(Calendar.HOUR_OF_DAY, 12);
            t.set(Calendar.MINUTE, 0);
        }
        values.put(Events.DTEND, t.getTimeInMillis());
        // The zone id always comes from t, which is the Tokyo calendar built above.
        values.put(Events.EVENT_TIMEZONE, t.getTimeZone().getID());
        if (allday.isChecked()) {
            values.put(Events.ALL_DAY, 1);
        }
        // A reminder row is written only for a positive minute value, and HAS_ALARM is set to
        // match.
        boolean hasAlarm = alertMinutes > 0;
        if (hasAlarm) {
            values.put(Events.HAS_ALARM, 1);
        }
        // A null uri means the event insert failed; the error dialog is shown and the screen stays
        // open.
        Uri uri = mCalendarDao.insertEvent(values);

        if (uri == null) {
            showDialog(DLG_ERROR_CALENDER_REGISTER_AVAILABLE);
            return false;
        }
        if (hasAlarm) {
            ContentValues reminderValues = new ContentValues();
            // The new event's id is the last path segment of the returned uri; Long.parseLong
            // throws NumberFormatException if that segment is not a number.
            reminderValues.put(Reminders.EVENT_ID, Long.parseLong(uri.getLastPathSegment()));
            reminderValues.put(Reminders.MINUTES, alertMinutes);
            reminderValues.put(Reminders.METHOD, Reminders.METHOD_ALERT);

            // If the reminder insert fails, the event inserted above stays in the calendar, and
            // the method returns false with the notification error dialog.
            uri = mCalendarDao.insertReminder(reminderValues);
            if (uri == null) {
                showDialog(DLG_ERROR_CALENDER_NOTIFICATION_AVAILABLE);
                return false;
            }
        }

        // Reached only when the event, and the reminder if one was requested, were both inserted.
        ApplicationUtils.showToast(getApplicationContext(), "イベントを登録しました。");
        return true;
    }
}
