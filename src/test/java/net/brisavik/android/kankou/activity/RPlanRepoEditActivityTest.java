package net.brisavik.android.kankou.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import net.brisavik.android.kankou.R;
import net.brisavik.android.kankou.util.DateUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.server.StandInServer;

/** The plan editor, opened from the member's plan list as the list opens a row. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "w400dp-h2000dp")
public class RPlanRepoEditActivityTest {

    private Application mApp;

    private JsonObject mPlan;

    @Before
    public void logIn() {
        mApp = RyoteiScreens.logIn();
    }

    /** A copy of taro's two-day plan R0003 (two cassettes on the first day), open in the editor. */
    private RPlanRepoEditActivity openCopy(String title) throws Exception {
        mPlan = RyoteiScreens.copy("R0003", title);
        Intent edit = RyoteiScreens.editIntentFromList(1, title);
        RPlanRepoEditActivity activity = Robolectric.buildActivity(RPlanRepoEditActivity_.class, edit).setup().get();
        final RecyclerView days = activity.findViewById(R.id.recycler_view);
        UiWait.until(() -> RyoteiScreens.text(days, "札幌ラーメン横丁") != null && RyoteiScreens.text(days, title) != null);
        return activity;
    }

    private static View row(RPlanRepoEditActivity activity, String text, int id) {
        return RyoteiScreens.around(activity.findViewById(R.id.recycler_view), text, id);
    }

    @After
    public void takeTheCopiesOff() {
        RyoteiScreens.removeCopies();
    }

    @Test
    public void showsThePlanAndItsCassettesPerDay() throws Exception {
        RPlanRepoEditActivity activity = openCopy("札幌の計画 表示");

        List<String> shown = RyoteiScreens.texts(activity.findViewById(R.id.recycler_view));
        int day1 = shown.indexOf("1日目");
        int day2 = shown.indexOf("2日目");
        assertEquals("2027/02/05", shown.get(day1 + 1));
        assertEquals("2027/02/06", shown.get(day2 + 1));
        assertEquals(Arrays.asList("10:00〜12:00", "さっぽろ雪まつり"), shown.subList(day1 + 2, day1 + 4));
        assertTrue(shown.indexOf("札幌ラーメン横丁") > day1 && shown.indexOf("札幌ラーメン横丁") < day2);
        assertTrue(shown.contains("スポット2件"));
    }

    @Test
    public void headerTapOpensTheSummaryEditorOnThePlan() throws Exception {
        RPlanRepoEditActivity activity = openCopy("札幌の計画 概要");

        RyoteiScreens.tappable(activity.findViewById(R.id.recycler_view), "札幌の計画 概要").performClick();
        Intent summary = shadowOf(activity).getNextStartedActivity();
        assertEquals(RMyPlanRepoSummaryEditActivity_.class.getName(), summary.getComponent().getClassName());
        assertEquals(1, summary.getIntExtra("ryotei_type", 0));

        // The summary editor finds the plan by the row id and version it is given.
        RMyPlanRepoSummaryEditActivity edit = Robolectric.buildActivity(RMyPlanRepoSummaryEditActivity_.class, summary).setup().get();
        UiWait.until(() -> "札幌の計画 概要".equals(((EditText) edit.findViewById(R.id.plan_name)).getText().toString()));
    }

    private static View plusRow(RPlanRepoEditActivity activity, String date) {
        return RyoteiScreens.plusRow(activity.findViewById(R.id.recycler_view), date);
    }

    @Test
    public void plusOnADayOffersToAddSpotsForThatDay() throws Exception {
        RPlanRepoEditActivity activity = openCopy("札幌の計画 追加");

        plusRow(activity, "2027/02/06").findViewById(R.id.layout_cassette_add).performClick();
        RyoteiScreens.clickPopupItem("スポットから追加");
        Intent search = shadowOf(activity).getNextStartedActivity();
        assertEquals(RSpotSearchActivity_.class.getName(), search.getComponent().getClassName());
        assertEquals("20270206", search.getStringExtra("visit_date"));
        assertEquals("1", search.getStringExtra("ryotei_type"));
    }

    @Test
    public void plusOnADayOfAReportAddsThePickedPhotoAndTheServerGivesItBack() throws Exception {
        mPlan = RyoteiScreens.copy("R0002", "浅草 写真追加");
        ActivityController<RPlanRepoEditActivity_> editor = Robolectric.buildActivity(RPlanRepoEditActivity_.class,
                RyoteiScreens.editIntentFromList(2, "浅草 写真追加")).setup();
        final RecyclerView days = editor.get().findViewById(R.id.recycler_view);
        UiWait.until(() -> RyoteiScreens.text(days, "2026/10/03") != null);
        File picked = new File(mApp.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        RyoteiScreens.plusRow(days, "2026/10/03").findViewById(R.id.layout_cassette_add).performClick();
        RyoteiScreens.clickPopupItem("写真から追加");
        // The picker covers the editor, which comes back with the picked photo.
        Intent pick = shadowOf(editor.get()).getNextStartedActivityForResult().intent;
        editor.pause().stop();
        shadowOf(editor.get()).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        editor.restart().resume();
        UiWait.until(() -> photoOf(mPlan) != null);

        File sent = mApp.getCacheDir().listFiles((dir, name) -> name.startsWith("img") && name.endsWith(".jpeg"))[0];
        try (InputStream served = new URL(StandInServer.shared().baseUrl() + "img/" + photoOf(mPlan) + "_M.png").openStream()) {
            assertArrayEquals(Files.readAllBytes(sent.toPath()), served.readAllBytes());
        }
    }

    /** The image id of the plan's first photo cassette that has one. */
    private static String photoOf(JsonObject plan) {
        for (JsonElement c : plan.getAsJsonArray("cassettes")) {
            JsonArray images = c.getAsJsonObject().getAsJsonArray("images");
            if (c.getAsJsonObject().get("type").getAsInt() == 7 && images.size() > 0) {
                return images.get(0).getAsJsonObject().get("id").getAsString();
            }
        }
        return null;
    }

    @Test
    public void cassetteTapOpensTheCassetteEditor() throws Exception {
        RPlanRepoEditActivity activity = openCopy("札幌の計画 カセット");

        row(activity, "札幌ラーメン横丁", R.id.layout_cassette).performClick();
        Intent cassette = shadowOf(activity).getNextStartedActivity();
        assertEquals(RCassetteEditActivity_.class.getName(), cassette.getComponent().getClassName());
        assertEquals("mode_cassette_edit", cassette.getStringExtra("key_mode"));
        assertEquals("20270205", cassette.getStringExtra("key_repo_start_date"));
        assertTrue(cassette.getLongExtra("key_cassette_db_id", -1) > 0);
    }

    @Test
    public void draggingACassetteToTheNextDayMovesItThereOnTheServer() throws Exception {
        dragRamenToTheSecondDay(openCopy("札幌の計画 並べ替え"));
        UiWait.until(() -> "20270206".equals(RyoteiScreens.cassette(mPlan, "0010000002").get("visitDate").getAsString()));
        assertEquals("20270205", RyoteiScreens.cassette(mPlan, "e001000001").get("visitDate").getAsString());
    }

    /** Drags the ramen cassette onto the "+" row of 2027/02/06. */
    private static void dragRamenToTheSecondDay(RPlanRepoEditActivity activity) throws Exception {
        RecyclerView days = activity.findViewById(R.id.recycler_view);
        View target = plusRow(activity, "2027/02/06");
        float x = target.getLeft() + target.getWidth() / 2f;
        float y = target.getTop() + target.getHeight() / 2f;

        row(activity, "札幌ラーメン横丁", R.id.layout_cassette).performLongClick();
        for (int action : new int[] {MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            long now = SystemClock.uptimeMillis();
            days.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
            UiWait.until(() -> true);
        }
    }

    @Test
    public void draggingRightAfterAddingAMemoMovesTheCassetteOnTheServer() throws Exception {
        mPlan = RyoteiScreens.copy("R0003", "札幌の計画 追加して並べ替え");
        ActivityController<RPlanRepoEditActivity_> editor = Robolectric.buildActivity(RPlanRepoEditActivity_.class,
                RyoteiScreens.editIntentFromList(1, "札幌の計画 追加して並べ替え")).setup();
        RecyclerView days = editor.get().findViewById(R.id.recycler_view);
        UiWait.until(() -> RyoteiScreens.text(days, "札幌ラーメン横丁") != null);
        plusRow(editor.get(), "2027/02/06").findViewById(R.id.layout_cassette_add).performClick();
        RyoteiScreens.clickPopupItem("メモを追加");
        Intent memo = shadowOf(editor.get()).getNextStartedActivity();
        // The memo editor covers the plan editor, which stops until the memo is saved.
        editor.pause().stop();
        RCassetteEditActivity memoEditor = Robolectric.buildActivity(RCassetteEditActivity_.class, memo).setup().get();
        UiWait.until(() -> ((TextView) memoEditor.findViewById(R.id.startDateText)).getText().length() > 0);
        ((EditText) memoEditor.findViewById(R.id.memoEdit)).setText("時計台を見に行く");
        memoEditor.findViewById(R.id.finishButton).performClick();
        UiWait.until(memoEditor::isFinishing);
        editor.start().resume();
        UiWait.until(() -> RyoteiScreens.text(days, "時計台を見に行く") != null && RyoteiScreens.text(days, "札幌ラーメン横丁") != null);

        dragRamenToTheSecondDay(editor.get());
        UiWait.until(() -> "20270206".equals(RyoteiScreens.cassette(mPlan, "0010000002").get("visitDate").getAsString()));
    }

    @Test
    public void deletingACassetteTakesItOffTheList() throws Exception {
        RPlanRepoEditActivity activity = openCopy("札幌の計画 カセット削除");
        RecyclerView days = activity.findViewById(R.id.recycler_view);

        row(activity, "札幌ラーメン横丁", R.id.cassette_menu_button).performClick();
        RyoteiScreens.clickPopupItem("削除");
        UiWait.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();

        UiWait.until(() -> RyoteiScreens.cassette(mPlan, "0010000002") == null);
        UiWait.until(() -> RyoteiScreens.text(days, "札幌ラーメン横丁") == null && RyoteiScreens.text(days, "さっぽろ雪まつり") != null);
    }

    /** The list's "new plan": the editor asks for the summary first, then opens the plan the server made. */
    @Test
    public void aNewPlanOpensInTheEditorAndShowsInItsList() throws Exception {
        Intent intent = new Intent(mApp, RPlanRepoEditActivity_.class).putExtra(RPlanRepoEditActivity_.M_RYOTEI_TYPE_EXTRA, 1)
                .putExtra(RPlanRepoEditActivity_.M_USE_AUTH_TOKEN_EXTRA, true).putExtra(RPlanRepoEditActivity_.M_IS_EDITABLE_EXTRA, true);
        ActivityController<RPlanRepoEditActivity_> editor = Robolectric.buildActivity(RPlanRepoEditActivity_.class, intent).setup();
        Intent summary = shadowOf(editor.get()).getNextStartedActivityForResult().intent;
        RMyPlanRepoSummaryEditActivity create = Robolectric.buildActivity(RMyPlanRepoSummaryEditActivity_.class, summary).setup().get();
        ((EditText) create.findViewById(R.id.plan_name)).setText("新しい計画 一泊");
        create.findViewById(R.id.btn_finish).performClick();
        UiWait.until(create::isFinishing);

        RyoteiScreens.removeLater(shadowOf(create).getResultIntent().getStringExtra(RMyPlanRepoSummaryEditActivity.INTENT_RESULT_KEY_RYOTEI_ID));
        editor.pause();
        shadowOf(editor.get()).receiveResult(summary, shadowOf(create).getResultCode(), shadowOf(create).getResultIntent());
        editor.resume();
        RecyclerView days = editor.get().findViewById(R.id.recycler_view);
        UiWait.until(() -> RyoteiScreens.text(days, "新しい計画 一泊") != null);
        assertTrue(RyoteiScreens.editIntentFromList(1, "新しい計画 一泊") != null);
    }

    /** A stored period handed to the period calendar and back: a later end is kept and saved. */
    @Test
    public void theSummaryMovesAStoredPeriodToALaterEnd() throws Exception {
        Calendar day = Calendar.getInstance();
        mPlan = RyoteiScreens.copy("R0003", "札幌の計画 期間");
        day.add(Calendar.DATE, 1);
        mPlan.addProperty("start", String.format("%tY%<tm%<td", day));
        day.add(Calendar.DATE, 1);
        mPlan.addProperty("end", String.format("%tY%<tm%<td", day));
        RPlanRepoEditActivity editor = Robolectric.buildActivity(RPlanRepoEditActivity_.class,
                RyoteiScreens.editIntentFromList(1, "札幌の計画 期間")).setup().get();
        RecyclerView days = editor.findViewById(R.id.recycler_view);
        UiWait.until(() -> RyoteiScreens.text(days, "札幌の計画 期間") != null);
        RyoteiScreens.tappable(days, "札幌の計画 期間").performClick();
        Intent summaryIntent = shadowOf(editor).getNextStartedActivity();
        RMyPlanRepoSummaryEditActivity summary = Robolectric.buildActivity(RMyPlanRepoSummaryEditActivity_.class, summaryIntent).setup().get();
        UiWait.until(() -> "札幌の計画 期間".equals(((EditText) summary.findViewById(R.id.plan_name)).getText().toString()));

        summary.findViewById(R.id.layout_calendar_area).performClick();
        Intent period = shadowOf(summary).getNextStartedActivityForResult().intent;
        RPeriodSettingByCalendarActivity calendar = Robolectric.buildActivity(RPeriodSettingByCalendarActivity_.class, period).setup().get();
        day.add(Calendar.DATE, 2);
        UiWait.until(() -> calendar.findViewById(android.R.id.list).findViewWithTag(DateUtil.getString(mApp, day)) != null);
        calendar.findViewById(android.R.id.list).findViewWithTag(DateUtil.getString(mApp, day)).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        calendar.findViewById(R.id.decided).performClick();
        shadowOf(summary).receiveResult(period, shadowOf(calendar).getResultCode(), shadowOf(calendar).getResultIntent());
        summary.findViewById(R.id.btn_finish).performClick();
        UiWait.until(summary::isFinishing);

        assertEquals(String.format("%tY%<tm%<td", day), mPlan.get("end").getAsString());
    }

    @Test
    public void deletingThePlanRemovesItAndTellsTheList() throws Exception {
        RPlanRepoEditActivity activity = openCopy("札幌の計画 削除");
        String id = activity.getRyoteiId();

        RyoteiScreens.text(activity.findViewById(R.id.recycler_view), "この旅行計画を削除").performClick();
        UiWait.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        UiWait.until(activity::isFinishing);

        assertTrue(!RyoteiScreens.onServer(id));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra(RPlanRepoEditActivity.INTENT_KEY_PLAN_REPO_DELETE_FLG, false));
    }
}
