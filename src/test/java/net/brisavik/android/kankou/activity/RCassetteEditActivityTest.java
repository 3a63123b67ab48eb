package net.brisavik.android.kankou.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.brisavik.android.kankou.R;
import net.brisavik.android.kankou.model.SpotEventId;
import net.brisavik.android.kankou.util.SharedPreferencesUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import calvizo.rid.auth.RidAuthLoginManager;

/** The cassette editor, opened by a tap on a cassette of the plan editor. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "w400dp-h2000dp")
public class RCassetteEditActivityTest {

    @Before
    public void logIn() {
        RyoteiScreens.logIn();
    }

    @After
    public void takeTheCopiesOff() {
        RyoteiScreens.removeCopies();
    }

    /** The cassette editor on the ramen cassette of the plan titled title, as the plan editor opens it. */
    private static RCassetteEditActivity ramenOf(String title) throws Exception {
        Intent edit = RyoteiScreens.editIntentFromList(1, title);
        RPlanRepoEditActivity editor = Robolectric.buildActivity(RPlanRepoEditActivity_.class, edit).setup().get();
        final RecyclerView days = editor.findViewById(R.id.recycler_view);
        UiWait.until(() -> RyoteiScreens.text(days, "札幌ラーメン横丁") != null);
        RyoteiScreens.around(days, "札幌ラーメン横丁", R.id.layout_cassette).performClick();
        Intent cassette = shadowOf(editor).getNextStartedActivity();

        RCassetteEditActivity activity = Robolectric.buildActivity(RCassetteEditActivity_.class, cassette).setup().get();
        final TextView start = activity.findViewById(R.id.startDateText);
        UiWait.until(() -> start.getText().toString().endsWith("12:30"));
        return activity;
    }

    @Test
    public void savesTheMemoPrivacyAndVisitTimeToTheServer() throws Exception {
        JsonObject plan = RyoteiScreens.copy("R0003", "札幌の計画 メモ");
        RCassetteEditActivity activity = ramenOf("札幌の計画 メモ");
        final TextView start = activity.findViewById(R.id.startDateText);
        ((EditText) activity.findViewById(R.id.memoEdit)).setText("味噌ラーメンがおいしい");
        ((ToggleButton) activity.findViewById(R.id.privacyToggle)).setChecked(true);
        activity.findViewById(R.id.startEndDateLayout).performClick();
        UiWait.until(() -> activity.getSupportFragmentManager().findFragmentByTag("RCassetteEditFragment_") != null);
        View picker = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("RCassetteEditFragment_")).getDialog().getWindow().getDecorView();
        // Entries: "--:--", then every quarter hour from 00:00.
        ((NumberPicker) picker.findViewById(R.id.fromTimePicker)).setValue(1 + 13 * 4);
        ((NumberPicker) picker.findViewById(R.id.toTimePicker)).setValue(1 + 14 * 4);
        picker.findViewById(R.id.okButton).performClick();
        UiWait.until(() -> start.getText().toString().endsWith("13:00"));
        activity.findViewById(R.id.finishButton).performClick();
        UiWait.until(activity::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        JsonObject saved = RyoteiScreens.cassette(plan, "0010000002");
        assertEquals("味噌ラーメンがおいしい", saved.get("comment").getAsString());
        assertEquals("1", saved.get("open").getAsString());
        assertEquals("202702051300", saved.get("start").getAsString());
        assertEquals("202702051400", saved.get("end").getAsString());
        assertEquals("20270205", saved.get("visitDate").getAsString());
    }

    @Test
    public void addsAMemoToTheDayOfThePlus() throws Exception {
        JsonObject plan = RyoteiScreens.copy("R0003", "札幌の計画 メモ追加");
        RPlanRepoEditActivity editor = Robolectric.buildActivity(RPlanRepoEditActivity_.class,
                RyoteiScreens.editIntentFromList(1, "札幌の計画 メモ追加")).setup().get();
        final RecyclerView days = editor.findViewById(R.id.recycler_view);
        UiWait.until(() -> RyoteiScreens.text(days, "2027/02/06") != null);
        RyoteiScreens.plusRow(days, "2027/02/06").findViewById(R.id.layout_cassette_add).performClick();
        RyoteiScreens.clickPopupItem("メモを追加");
        Intent memo = shadowOf(editor).getNextStartedActivity();

        RCassetteEditActivity activity = Robolectric.buildActivity(RCassetteEditActivity_.class, memo).setup().get();
        final TextView start = activity.findViewById(R.id.startDateText);
        UiWait.until(() -> start.getText().toString().startsWith("2027/02/06"));
        ((EditText) activity.findViewById(R.id.memoEdit)).setText("時計台を見に行く");
        activity.findViewById(R.id.finishButton).performClick();
        UiWait.until(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());

        // The plan, opened again, shows the memo on its day.
        RPlanRepoEditActivity again = Robolectric.buildActivity(RPlanRepoEditActivity_.class,
                RyoteiScreens.editIntentFromList(1, "札幌の計画 メモ追加")).setup().get();
        final RecyclerView daysAgain = again.findViewById(R.id.recycler_view);
        UiWait.until(() -> RyoteiScreens.text(daysAgain, "時計台を見に行く") != null);
        List<String> shown = RyoteiScreens.texts(daysAgain);
        assertTrue(shown.indexOf("時計台を見に行く") > shown.indexOf("2027/02/06"));
        assertEquals(3, plan.getAsJsonArray("cassettes").size());
    }

    /** A memo added to a day before a day with cassettes moves those cassettes back by one. */
    @Test
    public void aMemoAddedBeforeALaterDayMovesItsCassettesBack() throws Exception {
        JsonObject plan = RyoteiScreens.copy("R0003", "札幌の計画 メモ割込み");
        JsonObject ramen = RyoteiScreens.cassette(plan, "0010000002");
        ramen.addProperty("visitDate", "20270206");
        RPlanRepoEditActivity editor = Robolectric.buildActivity(RPlanRepoEditActivity_.class,
                RyoteiScreens.editIntentFromList(1, "札幌の計画 メモ割込み")).setup().get();
        final RecyclerView days = editor.findViewById(R.id.recycler_view);
        UiWait.until(() -> RyoteiScreens.text(days, "札幌ラーメン横丁") != null);
        RyoteiScreens.plusRow(days, "2027/02/05").findViewById(R.id.layout_cassette_add).performClick();
        RyoteiScreens.clickPopupItem("メモを追加");

        RCassetteEditActivity activity = Robolectric.buildActivity(RCassetteEditActivity_.class,
                shadowOf(editor).getNextStartedActivity()).setup().get();
        final TextView start = activity.findViewById(R.id.startDateText);
        UiWait.until(() -> start.getText().toString().startsWith("2027/02/05"));
        ((EditText) activity.findViewById(R.id.memoEdit)).setText("雪像を見る");
        activity.findViewById(R.id.finishButton).performClick();
        UiWait.until(activity::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The memo takes the end of its day, after the day's cassette, not its place.
        assertEquals(1, RyoteiScreens.cassette(plan, "e001000001").get("order").getAsInt());
        assertEquals(3, ramen.get("order").getAsInt());
    }

    @Test
    public void aRefusedTokenAsksForLoginAndACancelledLoginClosesTheEditor() throws Exception {
        RyoteiScreens.copy("R0003", "札幌の計画 ログイン");
        RCassetteEditActivity activity = ramenOf("札幌の計画 ログイン");
        RidAuthLoginManager.saveAccessToken(activity, "token-the-server-never-issued");

        ((EditText) activity.findViewById(R.id.memoEdit)).setText("替え玉");
        activity.findViewById(R.id.finishButton).performClick();
        final ShadowActivity.IntentForResult[] login = new ShadowActivity.IntentForResult[1];
        UiWait.until(() -> {
            // The screens started for a result so far, the cassette editor among them.
            for (ShadowActivity.IntentForResult i; (i = shadowOf(activity).getNextStartedActivityForResult()) != null; ) {
                login[0] = i.requestCode == AbstractBaseActivity.REQUEST_LOGIN ? i : login[0];
            }
            return login[0] != null;
        });
        shadowOf(activity).receiveResult(login[0].intent, Activity.RESULT_CANCELED, null);

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra(RCassetteEditActivity.INTENT_IS_LOGIN_CANCEL, false));
    }

    @Test
    public void changesTheSpotToTheOnePickedInTheSpotSearch() throws Exception {
        JsonObject plan = RyoteiScreens.copy("R0003", "札幌の計画 スポット変更");
        RCassetteEditActivity activity = ramenOf("札幌の計画 スポット変更");

        activity.findViewById(R.id.changeButton).performClick();
        Intent search = shadowOf(activity).getNextStartedActivity();
        assertEquals(RSpotSearchActivity_.class.getName(), search.getComponent().getClassName());
        assertTrue(search.getBooleanExtra("is_single_choice_mode", false));
        // The spot search in single choice mode keeps the pick for the caller and returns OK.
        SharedPreferencesUtils.saveSelectedSpotEventIdList(activity, new ArrayList<>(Arrays.asList(new SpotEventId(0, "0010000001"))));
        SharedPreferencesUtils.saveSelectedName(activity, "函館山夜景");
        SharedPreferencesUtils.saveSelectedImageUrl(activity, null);
        shadowOf(activity).receiveResult(search, Activity.RESULT_OK, new Intent());
        assertEquals("函館山夜景", ((TextView) activity.findViewById(R.id.spotNameText)).getText().toString());
        activity.findViewById(R.id.finishButton).performClick();
        UiWait.until(activity::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        JsonObject changed = RyoteiScreens.cassette(plan, "0010000001");
        assertEquals("20270205", changed.get("visitDate").getAsString());
        assertEquals(1, changed.get("type").getAsInt());
    }

    /** Text past the 400-character limit is refused, and the memo the cassette already had stays. */
    @Test
    public void textPastTheLimitKeepsTheStoredMemo() throws Exception {
        JsonObject plan = RyoteiScreens.copy("R0003", "札幌の計画 メモ上限");
        RyoteiScreens.cassette(plan, "0010000002").addProperty("comment", "替え玉がおすすめ");
        EditText memo = ramenOf("札幌の計画 メモ上限").findViewById(R.id.memoEdit);
        assertEquals("替え玉がおすすめ", memo.getText().toString());

        memo.setText("替え玉がおすすめ" + new String(new char[400]).replace('\0', 'あ'));
        assertEquals("替え玉がおすすめ", memo.getText().toString());
    }
}
