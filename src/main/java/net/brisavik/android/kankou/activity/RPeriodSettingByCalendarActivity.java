/*
 * Lets the user pick a travel period, a start date and an end date, on a vertically scrolling list
 * of month calendars, and returns it to the caller as KEY_START_DATE and KEY_END_DATE extras with
 * RESULT_OK. Intent extras are read first; once the views exist, holidays are loaded and, on
 * success or failure alike, showCalendar builds one list item per month, and each bound month
 * registers its day cells in mTvMap keyed by their date string. Taps (clickedCell), footer buttons
 * and a long-press drag (longClickedCell, then touch moves through getTapDate and calcMove) change
 * mStartDate and mEndDate, after which setUnselectedAll and setSelectedRange repaint the cells.
 * mYear, mMonth, mDate and mDay are a shared cursor that getCalendarList, createCalendar,
 * changeMonth and addheader overwrite in turn. In REPO (past) mode, dates after today cannot be
 * chosen.
 */
package net.brisavik.android.kankou.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.ColorInt;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.brisavik.android.kankou.R;
import net.brisavik.android.kankou.analytics.SiteCatalystPage;
import net.brisavik.android.kankou.analytics.SiteCatalystUtil;
import net.brisavik.android.kankou.task.GetHolidayTask;
import net.brisavik.android.kankou.util.DateUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

import calvizo.core.util.StringUtil;

@EActivity(R.layout.activity_r_period_setting_by_calendar)
public class RPeriodSettingByCalendarActivity extends AbstractBaseActivity {

    /**
     * Three footer layouts; showFooter makes exactly one of them visible: nothing chosen, start
     * chosen, or period complete.
     */
    @ViewById
    LinearLayout nonSelectedLayout;
    @ViewById
    LinearLayout startSelectedLayout;
    @ViewById
    LinearLayout completedSelectLayout;
    /**
     * Hidden by showFooter when no following day is allowed: past mode with the start on today, or
     * future mode with the start on mStrLastDate.
     */
    @ViewById
    Button overNight;
    @ViewById
    ListView list;
    @Bean
    GetHolidayTask mGetHolidayTask;
    /**
     * Its top plus Y_AXIS_BUFFER gives mMaxY, the lowest screen Y at which a cell is still
     * recorded for dragging.
     */
    @ViewById
    RelativeLayout rlButtons;

    @ViewById
    ProgressBar progress;

    /**
     * While true, the list's touch listener consumes events so the list does not scroll, and
     * single taps are ignored; a long press sets it and ACTION_UP clears it.
     */
    private boolean mIsStopScroll = false;
    /**
     * True between a long press and the following ACTION_UP; only then do the cell touch listeners
     * forward events to tapCell.
     */
    private boolean mIsDragging;
    /**
     * Vertical center, in screen coordinates, of the long-pressed cell; the cell touch listeners
     * pass it so the hit test uses it instead of the finger's Y.
     */
    private int mCurrentY;
    /**
     * Screen rectangles of the day cells on screen at the long press, keyed by date string;
     * getTapDate hit-tests against them.
     */
    private Map<String, Rect> mCellRectMap;
    /**
     * Date under the long press, the anchor from which moveLine measures the drag distance.
     */
    private String mTapStartDate;
    /**
     * Date currently under the finger, set by getTapDate, or null when no recorded cell was hit.
     */
    private String mTapEndDate;
    /**
     * Debounce flag: each click handler sets it and isClickedOff clears it DEFAULT_CLICK_INTERVAL
     * ms later, so a second click within 300 ms is dropped.
     */
    private boolean mIsClicked;
    /**
     * True once mCellRectMap is filled; move events are ignored until then.
     */
    private boolean mIsCreatedMap;
    /**
     * Every bound day cell keyed by its formatted date string; a LinkedHashMap keeps the order in
     * which a date was first put, and re-binding a recycled month replaces the TextView under the
     * same key.
     */
    private Map<String, CalendarCondition> mTvMap;
    /**
     * Selected period as formatted date strings, ordered with String.compareTo; null means not
     * chosen yet. Both are first taken from the intent.
     */
    private String mStartDate = null;
    private String mEndDate = null;

    /**
     * Period as it was at the long press; moveLine offsets these rather than the current values,
     * so repeated move events do not accumulate.
     */
    private String mStrOrgStartDate;
    private String mStrOrgEndDate;
    private Map<String, String> mHolidayMap;
    /**
     * Upper bound checked by moveLine and, in future mode, by the overnight button's visibility;
     * built in getCalendarList.
     */
    private String mStrLastDate;
    /**
     * Calendars for the anchor date and the date under the finger; only their difference in days
     * is used.
     */
    private Calendar mStartCal;
    private Calendar mEndCal;
    private int mMaxY;
    /**
     * One of MOVE_START, MOVE_END, MOVE_LINE, or 0 when an unselected cell was long-pressed;
     * calcMove treats 0 like MOVE_LINE.
     */
    private int mMoveMode;
    private String mRyoteiId = null;
    private String mRyoteiType = null;
    /**
     * Cursor for the month being built: year, 1-based month, day of month, and weekday index with
     * Sunday as 0, which is the column in DAYS.
     */
    private int mYear;
    private int mMonth;
    private int mDate;
    private int mDay;
    CalendarAdapter mAdapter;
    private String mStrToday;
    private String mStrYesterday;
    private String mStrTomorrow;
    private String mCallingActivity;
    private static final int MOVE_START = 1;
    private static final int MOVE_END = 2;
    private static final int MOVE_LINE = 3;
    private static final long DEFAULT_CLICK_INTERVAL = 300;
    private static final int FOOTER_INITIAL = 1;
    private static final int FOOTER_CONTINUE = 2;
    private static final int FOOTER_COMPLTED = 3;
    /**
     * 86,400,000 ms, which fits in an int.
     */
    private static final int DAY_MILLISECONDS = 1000 * 60 * 60 * 24;
    /**
     * Pixels below the top of rlButtons still counted as a visible cell row when the drag map is
     * built.
     */
    private static final int Y_AXIS_BUFFER = 300;
    private static final int WEEK_DAY_COUNT = 7;
    /**
     * Column views of one week row, Sunday first, matching the weekday index held in mDay.
     */
    private static int[] DAYS = {R.id.d1, R.id.d2, R.id.d3, R.id.d4, R.id.d5, R.id.d6, R.id.d7};
    /**
     * Years before the current one where the list starts, and years added to its end; see
     * getCalendarList.
     */
    private static final int START_BUFFER = 10;
    private static final int END_BUFFER = 10;

    // intentから渡ってくるパラメータのキー
    public static final String KEY_CALLING_ACTIVITY = "key_calling_activity"; // 呼び出し元（未来:plan/過去:repo）
    public static final String KEY_START_DATE = "key_start_date"; // 開始日
    public static final String KEY_END_DATE = "key_end_date"; // 終了日
    public static final String KEY_RYOTEI_ID = "key_ryotei_id"; // 旅程ID
    public static final String KEY_RYOTEI_TYPE = "key_ryotei_type"; // 旅程種別
    // 　呼び出し元の値
    public static final String REPO = "repo"; // 過去
    public static final String PLAN = "plan"; // 未来

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fills mCallingActivity and the incoming period, which the calendar setup and the footer
        // buttons read later.
        getIntentParams();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reports this page to analytics with the itinerary type and ID taken from the intent.
        SiteCatalystUtil.trackStateRyoteiPage(getApplicationContext(), SiteCatalystPage.R_PERIOD_SETTING_BY_CALENDAR,
            mRyoteiType, mRyoteiId);
    }

    @AfterViews
    void initAfterViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle(R.string.label_start_date_select);

        findViews();

        // The spinner stays up until the holiday request finishes, whatever its outcome.
        progress.setVisibility(View.VISIBLE);
        progress.invalidate();

        // Todayの年月日取得
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        // These three strings are looked up as mTvMap keys by the today, yesterday and tomorrow
        // buttons, so they have to match the cell tag format.
        mStrToday = DateUtil.getString(getApplicationContext(), today);
        // Yesterday
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        mStrYesterday = DateUtil.getString(getApplicationContext(), yesterday);
        // Tomorrow
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        mStrTomorrow = DateUtil.getString(getApplicationContext(), tomorrow);
        // Both outcomes build the calendar; on failure mHolidayMap stays null and only Sundays get
        // the holiday text color.
        mGetHolidayTask.loadBackground(getApplicationContext(), today, new GetHolidayTask.OnGetHolidayListener() {
            @Override
            public void onGetHolidaySuccess(HashMap<String, String> map) {
                mHolidayMap = map;
                showCalendar();
                progress.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onGetHolidayFailed() {
                showCalendar();
                progress.setVisibility(View.INVISIBLE);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Up navigation finishes without setResult, so the caller sees Activity's default
        // RESULT_CANCELED.
        if (id == android.R.id.home || id == R.id.home) {
            finish();
        }
        return true;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Recomputed on focus changes, since the button bar's position is only known after layout.
        mMaxY = rlButtons.getTop() + Y_AXIS_BUFFER;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 親クラスのon_key_Downをコール
        super.onKeyDown(keyCode, event);

        // 戻るボタンの処理
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            setResult(Activity.RESULT_CANCELED);
            finish();
            return false;
        }

        return super.onKeyDown(keyCode, event);
    }


    /**
     * Returns the first day of each month to show, at midnight, and sets mStrLastDate. Trace with
     * today in month M of year Y: the list starts at month M of Y-10; endDateInt is Y in past mode
     * or Y+10 in future mode. The do-while stops on reaching month M of endDateInt without adding
     * it, so past mode gets 120 months plus the appended month M of Y (121 items), and future mode
     * 240 months ending with month M-1 of Y+10. In both, index 120 is the current month.
     */
    private List<Calendar> getCalendarList() {
        List<Calendar> calendarList = new ArrayList<Calendar>();
        Calendar calBegin = Calendar.getInstance();
        // Same month START_BUFFER years back; the day is snapped to the 1st and the time to
        // midnight below.
        calBegin.set(calBegin.get(Calendar.YEAR) - START_BUFFER, calBegin.get(Calendar.MONTH), calBegin.get(Calendar.DAY_OF_MONTH));
        calBegin.set(Calendar.DAY_OF_MONTH, 1);
        calBegin.set(Calendar.HOUR_OF_DAY, 0);
        calBegin.set(Calendar.MINUTE, 0);
        calBegin.set(Calendar.SECOND, 0);
        calBegin.set(Calendar.MILLISECOND, 0);
        mYear = calBegin.get(Calendar.YEAR);
        mMonth = calBegin.get(Calendar.MONTH) + 1;
        mDate = calBegin.get(Calendar.DAY_OF_MONTH);
        mDay = calBegin.get(Calendar.DAY_OF_WEEK) - 1;
        int endDateInt = mYear + END_BUFFER;
        if (TextUtils.equals(mCallingActivity, PLAN)) {
            endDateInt = endDateInt + END_BUFFER;
        }
        int intSelectMonth = mMonth;

        Calendar tmpCal;
        // mYear and mMonth track the month after the one just added, so the loop condition tests
        // the next month.
        do {
            tmpCal = (Calendar) calBegin.clone();
            calendarList.add(tmpCal);
            calBegin.add(Calendar.MONTH, 1);
            mYear = calBegin.get(Calendar.YEAR);
            mMonth = calBegin.get(Calendar.MONTH) + 1;
        } while (mYear != endDateInt || mMonth != intSelectMonth);
        // Past mode appends the current month as the last item.
        if (TextUtils.equals(mCallingActivity, REPO)) {
            tmpCal = (Calendar) calBegin.clone();
            calendarList.add(tmpCal);
            calBegin.add(Calendar.MONTH, 1);
        }
        // The day part is Calendar.getMaximum(DAY_OF_MONTH), the largest value for any month (31
        // for the Gregorian calendar), not the length of a specific month.
        mStrLastDate = String.format(getString(R.string.format_yyyy_mm_dd), endDateInt, intSelectMonth, tmpCal.getMaximum(Calendar.DAY_OF_MONTH));
        return calendarList;
    }

    /**
     * Called from the holiday callback; mTvMap is created before the adapter binds any month,
     * since createCalendar puts cells into it.
     */
    private void showCalendar() {
        mTvMap = new LinkedHashMap<String, CalendarCondition>();
        mAdapter = new CalendarAdapter(this, getCalendarList());
        list.setAdapter(mAdapter);
        // Index 120 is the current month in both modes (see getCalendarList).
        list.setSelection(120);
        // Only the initial and complete footers are set here; a start without an end leaves the
        // footer as laid out.
        changeFooter();
    }

    /**
     * Builds one month into the given layout: a header, then week rows until the month changes.
     * The cursor is loaded from the item's 1st day via changeMonth before addheader reads it.
     * Example: a month whose 1st is a Wednesday has mDay 3, so the first row fills d4 to d7; after
     * each Saturday the next day has mDay 0 and the next row starts at d1. Columns outside the
     * month keep their inflated defaults and get no tag.
     */
    private LinearLayout createCalendar(Calendar calendar, LinearLayout viweLayout) {
        Calendar workCal = (Calendar) calendar.clone();

        changeMonth(workCal);
        int intSelectMonth = mMonth;
        addheader(viweLayout);

        do {
            View calendarDataLayout = getLayoutInflater().inflate(R.layout.inflate_week, null);
            calendarDataLayout.setOnClickListener(null);
            // 1日が何日かからループ
            for (int i = mDay; i < WEEK_DAY_COUNT; i++) {
                // セル用の日付タグ作成
                String dateCells = String.format(getString(R.string.format_yyyy_mm_dd), mYear, mMonth, mDate);
                // The tag is formatted before workCal advances, so it names the day being drawn in
                // this column.
                TextView tv = (TextView) calendarDataLayout.findViewById(DAYS[i]);
                setDateCellListener(tv);
                setdateCellsColor(tv, dateCells, workCal);

                // 明日の日付を設定する処理
                workCal.add(Calendar.DATE, 1);
                changeMonth(workCal);
                // Leaving the month ends this row early, and the outer loop then stops too.
                if (intSelectMonth != mMonth) {
                    break;
                }
            }
            viweLayout.addView(calendarDataLayout);
        } while (mMonth == intSelectMonth);
        // Repaints the chosen period on the freshly bound cells, since a recycled month comes back
        // with base colors only.
        setSelectedRange();
        return viweLayout;
    }

    /**
     * Each cell gets three listeners: a long press starts a drag, the touch listener forwards
     * events during a drag, and a click selects a date. The touch listener returns false so click
     * and long-press detection still run.
     */
    private void setDateCellListener(TextView tv) {
        tv.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                longClickedCell(v);
                return true;
            }
        });

        tv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (mIsDragging) {
                    // Passes mCurrentY, so the hit test uses the long-pressed row's center instead
                    // of the finger's height.
                    tapCell(v, event, mCurrentY);
                }
                return false;
            }
        });

        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tapCell(v);
            }
        });
    }

    /**
     * Handles drag events. On a move, the date under the point is found, the period recalculated
     * and every cell repainted; a point outside every recorded cell changes nothing. On up, all
     * drag state is cleared and scrolling is re-enabled.
     */
    private void tapCell(View v, MotionEvent event, int currentY) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                if (!mIsCreatedMap) {
                    return;
                }
                int x = (int) event.getRawX();
                // A currentY of 0 means the event's own raw Y is used, which is what the list
                // listener passes.
                int y = currentY != 0 ? currentY : (int) event.getRawY();
                if (!getTapDate(x, y)) {
                    return;
                } else {
                    calcMove();
                }
                setUnselectedAll();
                setSelectedRange();
                break;
            case MotionEvent.ACTION_UP:
                mIsStopScroll = false;
                mIsCreatedMap = false;
                mIsDragging = false;
                setUnselectedAll();
                setSelectedRange();
                break;
            default:
                break;
        }
    }

    // セルクリック
    private void tapCell(View view) {
        String target = view.getTag().toString();
        // 過去の場合、今日以前のみ
        if (TextUtils.equals(mCallingActivity, REPO)) {
            if (target.compareTo(mStrToday) > 0) {
                return;
            }
        }
        // Taps are ignored while a long-press drag locks scrolling.
        if (mIsStopScroll) {
            return;
        }
        // Debounce; released by isClickedOff after DEFAULT_CLICK_INTERVAL.
        if (mIsClicked) {
            return;
        }
        mIsClicked = true;
        mIsDragging = false;
        clickedCell(view, target);
        isClickedOff(DEFAULT_CLICK_INTERVAL);
    }

    /**
     * Starts a drag: remembers the current period, chooses what the drag moves (the start cell,
     * the end cell, a cell inside the period for the whole line, otherwise mode 0) and records the
     * screen rectangle of each day cell currently between the screen top and mMaxY.
     */
    private void longClickedCell(View view) {
        mAdapter.notifyDataSetChanged();
        mIsStopScroll = true;
        mStrOrgStartDate = mStartDate;
        mStrOrgEndDate = mEndDate;
        mTapStartDate = view.getTag().toString();
        mMoveMode = 0;
        if (mTapStartDate.equals(mStartDate)) {
            mMoveMode = MOVE_START;
        } else if ((mEndDate != null) && mTapStartDate.equals(mEndDate)) {
            mMoveMode = MOVE_END;
        } else if (mTvMap.get(mTapStartDate).isSelected) {
            mMoveMode = MOVE_LINE;
        }

        String[] startYmd = mTapStartDate.split("-");
        mStartCal = Calendar.getInstance();
        // This Calendar keeps the current time of day; diffDays rounds, so that does not change
        // the day count.
        mStartCal.set(Integer.parseInt(startYmd[0]), Integer.parseInt(startYmd[1]) - 1, Integer.parseInt(startYmd[2]));
        mCellRectMap = new HashMap<String, Rect>();
        for (Map.Entry<String, CalendarCondition> entry : mTvMap.entrySet()) {
            Rect rect = new Rect();
            entry.getValue().tvDate.getGlobalVisibleRect(rect);
            // Cells scrolled above the screen top or below the button area are left out, so
            // getTapDate cannot hit them.
            if ((rect.top > 0) && (rect.top < mMaxY)) {
                mCellRectMap.put(entry.getKey(), rect);
                if (mTapStartDate.equals(entry.getKey())) {
                    // Example: a cell with top 400 and bottom 520 gives mCurrentY 460.
                    mCurrentY = rect.top + ((rect.bottom - rect.top) / 2);
                }
            }
        }
        mIsCreatedMap = true;
        mIsDragging = true;
        setSelectedRange();
    }


    /**
     * Sets the cell's text, colors and date tag, and registers it in mTvMap as unselected with its
     * base colors, which setUnselectedAll restores later. Today's cell gets the light green
     * background here, and in past mode later days get the disabled text color.
     */
    private void setdateCellsColor(TextView tv, String dateCells, Calendar calendar) {
        int textColor = getDayColor(calendar, dateCells);
        int bgColor = getDayBackgroundColor(calendar, dateCells);
        if (dateCells.equals(mStrToday)) {
            bgColor = ContextCompat.getColor(this, R.color.kankouLightGreen);
        }
        if (TextUtils.equals(mCallingActivity, REPO)) {
            if (dateCells.compareTo(mStrToday) > 0) {
                textColor = ContextCompat.getColor(this, R.color.kankouDisableText);
            }
        }
        tv.setText(String.valueOf(mDate));
        tv.setTextColor(textColor);
        tv.setBackgroundColor(bgColor);
        tv.setTag(dateCells);
        mTvMap.put(dateCells, new CalendarCondition(tv, false, textColor, bgColor));
    }

    /**
     * Applies a tap to the period. The first tap sets the start. With only a start, an earlier
     * date replaces it and any other date, the start itself included, becomes the end. With both
     * set, an earlier date moves the start and any other date moves the end, so tapping inside the
     * period shortens it. Example: period 10th to 20th; tapping the 15th gives 10th to 15th,
     * tapping the 5th gives 5th to 20th.
     */
    private void clickedCell(View view, String target) {
        setUnselectedAll();
        // The tapped cell gets the start drawable at once; setSelectedRange below repaints it
        // according to its actual role.
        view.setBackgroundResource(R.drawable.btn_departure_date_start);
        if (mStartDate == null) {
            mStartDate = target;
            showFooter(FOOTER_CONTINUE);
        } else if (mEndDate == null) {
            if (target.compareTo(mStartDate) < 0) {
                mStartDate = target;
                showFooter(FOOTER_CONTINUE);
            } else {
                mEndDate = target;
                showFooter(FOOTER_COMPLTED);
            }
        } else {
            showFooter(FOOTER_COMPLTED);
            if (target.compareTo(mStartDate) < 0) {
                mStartDate = target;
            } else {
                mEndDate = target;
            }
        }
        setSelectedRange();
    }

    private void changeFooter() {
        if (mStartDate == null) {
            showFooter(FOOTER_INITIAL);
        } else if (mEndDate != null) {
            showFooter(FOOTER_COMPLTED);
        }
    }

    /**
     * 移動先計算
     */
    private void calcMove() {
        // 過去の場合、今日以降不可
        if (TextUtils.equals(mCallingActivity, REPO)) {
            if (mTapEndDate.compareTo(mStrToday) > 0) {
                return;
            }
        }
        // 開始日or終了日のみ移動
        if (mMoveMode == MOVE_START) {
            // The start follows the finger; if it passes the end it is clamped to the end and the
            // mode flips to MOVE_END with a fresh origin, so further dragging moves the end.
            mStartDate = mTapEndDate;
            if (mEndDate != null) {
                // 開始日が終了日を超えた
                if (mStartDate.compareTo(mEndDate) > 0) {
                    mStartDate = "" + mEndDate;
                    mMoveMode = MOVE_END;
                    mStrOrgStartDate = mStartDate;
                    mStrOrgEndDate = mEndDate;
                }
            }
        } else if (mMoveMode == MOVE_END) {
            // Mirror of the start case: an end dragged before the start is clamped to it and the
            // mode flips to MOVE_START.
            mEndDate = mTapEndDate;
            // 終了日が開始日より前になった
            if (mEndDate.compareTo(mStartDate) < 0) {
                mEndDate = "" + mStartDate;
                mMoveMode = MOVE_START;
                mStrOrgStartDate = mStartDate;
                mStrOrgEndDate = mEndDate;
            }
        } else {
            // Mode 0 and MOVE_LINE both shift the whole period, but only when a start and an end
            // existed at the long press.
            if (mStrOrgStartDate != null && mStrOrgEndDate != null) {
                moveLine();
            }
        }
    }

    /**
     * タップ座標からセルの日付取得
     *
     * @param x 　x座標
     * @param y 　y座標
     * @return true:取得できた false:取得できなかった
     */
    private boolean getTapDate(int x, int y) {
        // Linear scan; edges are inclusive, so a point on a shared edge matches whichever entry
        // the HashMap yields first.
        mTapEndDate = null;
        for (Map.Entry<String, Rect> entry : mCellRectMap.entrySet()) {
            Rect rect = entry.getValue();
            if (x >= rect.left && x <= rect.right && y >= rect.top && y <= rect.bottom) {
                mTapEndDate = entry.getKey();
                break;
            }
        }
        return mTapEndDate != null;
    }

    /**
     * Shifts the whole period by the number of days between the long-pressed date and the date
     * under the finger, each time starting from the originals saved at the long press. Example:
     * long press on the 10th, finger on the 13th gives diff 3, and both original dates are passed
     * to getTomorrowString with 3; dragging back to the 10th gives 0 and restores them.
     */
    private void moveLine() {
        String[] startYmd = mTapEndDate.split("-");
        mEndCal = Calendar.getInstance();
        mEndCal.set(Integer.parseInt(startYmd[0]), Integer.parseInt(startYmd[1]) - 1, Integer.parseInt(startYmd[2]));
        // Negative when the finger is on an earlier date than the anchor.
        int diff = diffDays(mStartCal.getTime(), mEndCal.getTime());
        // 開始日の計算
        String moveStartDate = DateUtil.getTomorrowString(getApplicationContext(), mStrOrgStartDate, diff);
        // 過去の場合、開始日は今日以降移動不可
        if (TextUtils.equals(mCallingActivity, REPO)) {
            // In the past calendar, the shifted start is checked against today here and the
            // shifted end below.
            if (moveStartDate.compareTo(mStrToday) > 0) {
                return;
            }
        }
        if (mEndDate != null) {
            // 終了日の計算
            String moveEndDate = DateUtil.getTomorrowString(getApplicationContext(), mStrOrgEndDate, diff);
            // 終了日が設定月を超える場合移動不可
            if (moveEndDate.compareTo(mStrLastDate) > 0
                || (TextUtils.equals(mCallingActivity, REPO) && moveEndDate.compareTo(mStrToday) > 0)) {
                return;
            }
            // Start and end are assigned together only after both checks pass, so a rejected move
            // leaves the period unchanged.
            mEndDate = moveEndDate;
            mStartDate = moveStartDate;
        } else {
            mStartDate = moveStartDate;
        }
    }

    /**
     * Registers listeners on the list and on the three footers.
     */
    private void findViews() {
        list.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (mIsCreatedMap) {
                    // Passing 0 makes tapCell use the event's raw Y.
                    tapCell(v, event, 0);
                }
                // Returning true while a drag is active consumes the event, so the list does not
                // scroll under the finger.
                return mIsStopScroll;
            }
        });
        findViewsFooterInit();
        findViewsFooterContinue();
        findViewsFooterComplete();
    }

    /**
     * Sets up the quick-pick buttons: future mode gets tomorrow on the right and today on the
     * left, past mode gets yesterday on the left and today on the right; any other calling value
     * sets up neither. Each sets only the start and moves to the continue footer.
     */
    private void findViewsFooterInit() {
        if (!TextUtils.isEmpty(mCallingActivity) && TextUtils.equals(mCallingActivity, PLAN)) {
            Button tomorrowButton = (Button) findViewById(R.id.select_right);
            tomorrowButton.setText(getResources().getString(R.string.label_tomorrow));
            tomorrowButton.setVisibility(View.VISIBLE);
            tomorrowButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mIsClicked) {
                        return;
                    }
                    mIsClicked = true;
                    setUnselectedAll();
                    TextView tvDate = mTvMap.get(mStrTomorrow).tvDate;
                    mStartDate = mStrTomorrow;
                    tvDate.setBackgroundResource(R.drawable.btn_departure_date_start);
                    tvDate.setTextColor(ContextCompat.getColor(RPeriodSettingByCalendarActivity.this,
                        R.color.kankouBeige));
                    // Marking the cell selected lets the next setUnselectedAll restore its base
                    // colors.
                    mTvMap.get(mStrTomorrow).isSelected = true;
                    showFooter(FOOTER_CONTINUE);
                    isClickedOff(DEFAULT_CLICK_INTERVAL);
                }
            });
            todayButtonInit(R.id.select_left);
        } else if (!TextUtils.isEmpty(mCallingActivity) && TextUtils.equals(mCallingActivity, REPO)) {
            Button yesterdayButton = (Button) findViewById(R.id.select_left);
            yesterdayButton.setText(getResources().getString(R.string.label_yesterday));
            yesterdayButton.setVisibility(View.VISIBLE);
            yesterdayButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mIsClicked) {
                        return;
                    }
                    mIsClicked = true;
                    setUnselectedAll();
                    mStartDate = mStrYesterday;
                    // If yesterday's month has not been bound, the start is still set but no cell
                    // is painted.
                    CalendarCondition cc = mTvMap.get(mStrYesterday);
                    if (cc != null) {
                        cc.tvDate.setBackgroundResource(R.drawable.btn_departure_date_start);
                        cc.tvDate.setTextColor(ContextCompat.getColor(RPeriodSettingByCalendarActivity.this,
                            R.color.kankouBeige));
                        cc.isSelected = true;
                    }
                    showFooter(FOOTER_CONTINUE);
                    isClickedOff(DEFAULT_CLICK_INTERVAL);
                }
            });
            todayButtonInit(R.id.select_right);
        }
    }

    private void todayButtonInit(int resId) {
        Button todayButton = (Button) findViewById(resId);
        todayButton.setText(getResources().getString(R.string.label_today));
        todayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mIsClicked) {
                    return;
                }
                mIsClicked = true;
                setUnselectedAll();
                TextView tvDate = mTvMap.get(mStrToday).tvDate;
                mStartDate = mStrToday;
                tvDate.setBackgroundResource(R.drawable.btn_departure_date_start);
                tvDate.setTextColor(ContextCompat.getColor(RPeriodSettingByCalendarActivity.this, R.color.kankouBeige));
                mTvMap.get(mStartDate).isSelected = true;
                showFooter(FOOTER_CONTINUE);
                isClickedOff(DEFAULT_CLICK_INTERVAL);
            }
        });
    }

    /**
     * Clearing resets the period so the next tap sets a new start.
     */
    private void findViewsFooterComplete() {
        Button btClear = (Button) findViewById(R.id.clear);
        btClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mIsClicked) {
                    return;
                }
                mIsClicked = true;
                mStartDate = null;
                mEndDate = null;
                setUnselectedAll();
                showFooter(FOOTER_INITIAL);
                isClickedOff(DEFAULT_CLICK_INTERVAL);
            }
        });

        Button btDecided = (Button) findViewById(R.id.decided);
        btDecided.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mIsClicked) {
                    return;
                }
                mIsClicked = true;
                // The end may equal the start when the day-trip button was used.
                Intent intent = new Intent();
                intent.putExtra(KEY_START_DATE, mStartDate);
                intent.putExtra(KEY_END_DATE, mEndDate);
                setResult(Activity.RESULT_OK, intent);
                finish();
                isClickedOff(DEFAULT_CLICK_INTERVAL);
            }
        });
    }

    /**
     * Both buttons complete the period from the chosen start: the day trip ends on the start
     * itself, overnight on the date getTomorrowString returns for the start and 1.
     */
    private void findViewsFooterContinue() {
        Button btDayTrip = (Button) findViewById(R.id.day_trip);
        btDayTrip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mIsClicked) {
                    return;
                }
                mIsClicked = true;
                mEndDate = mStartDate;
                setSelectedRange();
                showFooter(FOOTER_COMPLTED);
                isClickedOff(DEFAULT_CLICK_INTERVAL);
            }
        });
        overNight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mIsClicked) {
                    return;
                }
                mIsClicked = true;
                mEndDate = DateUtil.getTomorrowString(getApplicationContext(), mStartDate, 1);
                setSelectedRange();
                showFooter(FOOTER_COMPLTED);
                isClickedOff(DEFAULT_CLICK_INTERVAL);
            }
        });
    }

    /**
     * intentによる各種パラメータ取得
     */
    private void getIntentParams() {
        Intent intent = getIntent();

        // 呼び出し元Activityの取得
        mCallingActivity = StringUtil.defaultString(intent.getStringExtra(KEY_CALLING_ACTIVITY), REPO);
        // 開始日
        mStartDate = intent.getStringExtra(KEY_START_DATE);
        // 終了日
        mEndDate = intent.getStringExtra(KEY_END_DATE);
        // 旅程ID
        mRyoteiId = intent.getStringExtra(KEY_RYOTEI_ID);
        // 旅程種別
        mRyoteiType = intent.getStringExtra(KEY_RYOTEI_TYPE);
    }


    /**
     * Holidays and Sundays get pink text; a holiday matches only when mHolidayMap uses the cell's
     * date string as its key.
     */
    private int getDayColor(Calendar cal, String calsTag) {
        if (mHolidayMap != null && mHolidayMap.containsKey(calsTag)) {
            return ContextCompat.getColor(this, R.color.kankouLightPink);
        }
        if (cal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
            return ContextCompat.getColor(this, R.color.kankouLightPink);
        }
        return ContextCompat.getColor(this, R.color.kankouGrayText);
    }

    @ColorInt
    private int getDayBackgroundColor(Calendar cal, String calsTag) {
        int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
        if (dayOfWeek == Calendar.SUNDAY) {
            return ContextCompat.getColor(this, R.color.kankouBackGroundGray);
        }

        if (dayOfWeek == Calendar.SATURDAY) {
            return ContextCompat.getColor(this, R.color.kankouBackGroundGray);
        }

        return Color.WHITE;
    }

    /**
     * Switches the footer and the title for the three stages. The continue stage compares
     * mStartDate, so a start has to be set before it is shown.
     */
    private void showFooter(int flg) {
        if (flg == FOOTER_INITIAL) {
            nonSelectedLayout.setVisibility(View.VISIBLE);
            startSelectedLayout.setVisibility(View.INVISIBLE);
            completedSelectLayout.setVisibility(View.INVISIBLE);
            getSupportActionBar().setTitle(R.string.label_start_date_select);
        } else if (flg == FOOTER_CONTINUE) {
            nonSelectedLayout.setVisibility(View.INVISIBLE);
            startSelectedLayout.setVisibility(View.VISIBLE);
            // Overnight is hidden when no next day may be chosen: the start is today in past mode,
            // or equals mStrLastDate in future mode.
            if ((TextUtils.equals(mCallingActivity, REPO) && mStartDate.compareTo(mStrToday) == 0) ||
                (TextUtils.equals(mCallingActivity, PLAN) && mStartDate.compareTo(mStrLastDate) == 0)) {
                overNight.setVisibility(View.GONE);
            } else {
                overNight.setVisibility(View.VISIBLE);
            }
            completedSelectLayout.setVisibility(View.INVISIBLE);
            getSupportActionBar().setTitle(R.string.label_end_date_select);
        } else {
            nonSelectedLayout.setVisibility(View.INVISIBLE);
            startSelectedLayout.setVisibility(View.INVISIBLE);
            completedSelectLayout.setVisibility(View.VISIBLE);
            getSupportActionBar().setTitle(R.string.label_travel_period_selected);
        }
    }

    /**
     * Reads mYear and mMonth, so changeMonth has to have run for the month first.
     */
    private void addheader(LinearLayout view) {
        View calendarHeader;
        calendarHeader = getLayoutInflater().inflate(R.layout.inflate_calendar_header, null);
        TextView title = (TextView) calendarHeader.findViewById(R.id.ym);
        title.setText(DateUtil.getCalendarHeadYM(getApplicationContext(), mYear, mMonth));
        view.addView(calendarHeader);
    }

    /**
     * Loads the cursor from a Calendar; mDay is 0 for Sunday up to 6 for Saturday.
     */
    private void changeMonth(Calendar calendar) {
        mYear = calendar.get(Calendar.YEAR);
        mMonth = calendar.get(Calendar.MONTH) + 1;
        mDate = calendar.get(Calendar.DAY_OF_MONTH);
        mDay = calendar.get(Calendar.DAY_OF_WEEK) - 1;
    }

    /**
     * Resets only the cells flagged isSelected, so every painting path sets that flag to be undone
     * here.
     */
    private void setUnselectedAll() {
        if (mTvMap == null || mTvMap.isEmpty() || mTvMap.entrySet() == null) {
            return;
        }
        for (Map.Entry<String, CalendarCondition> entry : mTvMap.entrySet()) {
            if (entry.getValue().isSelected) {
                entry.getValue().isSelected = false;
                TextView tv = entry.getValue().tvDate;
                // The selection drawable is removed before the stored base colors are applied.
                tv.setBackgroundDrawable(null);
                tv.setBackgroundColor(Color.WHITE);
                tv.setTextColor(entry.getValue().textColor);
                tv.setBackgroundColor(entry.getValue().backgroundColor);
            }
        }
    }

    /**
     * Paints the period without clearing first: the start with the start drawable, the end with
     * the end drawable, and days strictly between with the middle drawable. Does nothing before a
     * start exists.
     */
    private void setSelectedRange() {
        if (mTvMap == null || mTvMap.isEmpty() || mTvMap.entrySet() == null || mStartDate == null) {
            return;
        }
        for (Map.Entry<String, CalendarCondition> entry : mTvMap.entrySet()) {
            int result = entry.getKey().compareTo(mStartDate);
            if (result != 0) {
                if (entry.getKey().equals(mEndDate)) {
                    entry.getValue().isSelected = true;
                    entry.getValue().tvDate.setBackgroundResource(R.drawable.btn_departure_date_end);
                    entry.getValue().tvDate.setTextColor(ContextCompat.getColor(this, R.color.kankouBeige));
                } else if (!TextUtils.isEmpty(mEndDate) && entry.getKey().compareTo(mEndDate) < 0 && result > 0) {
                    setInterDateCell(entry.getValue());
                }
            } else {
                if (!setOutboundCell(entry.getValue())) {
                    // Only an early exit: with no end, or an end equal to the start, no other cell
                    // can match either branch.
                    break;
                }
            }
        }
    }

    /**
     * Returns whether other cells may still need painting; a one-day period gets the single-day
     * drawable instead.
     */
    private boolean setOutboundCell(CalendarCondition cc) {
        cc.isSelected = true;
        cc.tvDate.setBackgroundResource(R.drawable.btn_departure_date_start);
        cc.tvDate.setTextColor(ContextCompat.getColor(this, R.color.kankouBeige));
        if (mEndDate == null) {
            return false;
        }
        if (mStartDate.equals(mEndDate)) {
            cc.tvDate.setBackgroundResource(R.drawable.btn_departure_date);
            return false;
        }
        return true;
    }

    private void setInterDateCell(CalendarCondition cc) {
        cc.isSelected = true;
        cc.tvDate.setBackgroundResource(R.drawable.btn_departure_date_middle);
        cc.tvDate.setTextColor(ContextCompat.getColor(this, R.color.kankouBeige));
    }

    /**
     * new Handler() binds to the calling thread's looper; the click handlers run on the UI thread,
     * so the flag is cleared there.
     */
    private void isClickedOff(long mills) {
        final Handler handler = new Handler();
        final Runnable r = new Runnable() {
            public void run() {
                mIsClicked = false;
            }
        };
        handler.postDelayed(r, mills);
    }

    /**
     * 日付の差を取得
     *
     * @param dateBefore 日付1
     * @param dateAfter  日付2
     * @return 差の日数
     */
    private int diffDays(Date dateBefore, Date dateAfter) {
        // Both Calendars come from getInstance with only their date fields set, so they share the
        // current time of day. The difference is rounded to the nearest whole number of days,
        // for negative offsets too.
        long diff = dateAfter.getTime() - dateBefore.getTime();
        // Example: across a daylight-saving change a three-day span is 71 hours, about 2.96 days,
        // which rounds to 3.
        return (int) Math.round((double) diff / DAY_MILLISECONDS);
    }

    /**
     * Per-cell state kept in mTvMap: the view, the selection flag, and the base colors restored on
     * unselect.
     */
    private class CalendarCondition {
        public TextView tvDate; // 日付のテキストビュー
        public boolean isSelected; // 期間選択済みか否か
        public int textColor; // 日付の文字色
        public int backgroundColor; // 日付セルの背景色

        public CalendarCondition(TextView tv, boolean selection, int textColor, int backgroundColor) {
            this.tvDate = tv;
            this.isSelected = selection;
            this.textColor = textColor;
            this.backgroundColor = backgroundColor;
        }
    }

    /**
     * One item per month; the resource id is 0 because getView builds its own layouts.
     */
    private class CalendarAdapter extends ArrayAdapter<Calendar> {
        private Context mContext;
        public CalendarAdapter(Context con, List<Calendar> list) {
            super(con, 0, list);
            mContext = con;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LinearLayout view;
            // 対象のリストをGet
            Calendar calendar = getItem(position);

            // 使い回しできるViewの設定
            if (convertView == null) {
                view = new LinearLayout(mContext);
                view.setOrientation(LinearLayout.VERTICAL);
            } else {
                // A recycled LinearLayout is emptied and refilled, so its cells are re-registered
                // under the same date keys.
                if (convertView instanceof LinearLayout) {
                    view = ((LinearLayout) convertView);
                } else {
                    view = new LinearLayout(mContext);
                }
                view.removeAllViews();
            }
            // カレンダーオブジェクト
            return createCalendar(calendar, view);
        }
    }

}
