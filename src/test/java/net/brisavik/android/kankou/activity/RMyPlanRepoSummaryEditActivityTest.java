package net.brisavik.android.kankou.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import net.brisavik.android.kankou.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import calvizo.rid.auth.RidAuthLoginManager;
import stubs.server.StandInServer;
import stubs.server.StandInSettings;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RMyPlanRepoSummaryEditActivityTest {

    @Test
    public void refusesAnEmptyTitleThenRegistersTheNewPlan() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandInSettings.point(app, StandInServer.shared());
        RidAuthLoginManager.saveAccessToken(app, StandInServer.shared().login("taro@example.com", "taro-pass"));

        Intent intent = new Intent(app, RMyPlanRepoSummaryEditActivity_.class).putExtra(RMyPlanRepoSummaryEditActivity.INTENT_KEY_RYOTEI_TYPE, 1);
        final RMyPlanRepoSummaryEditActivity activity = Robolectric.buildActivity(RMyPlanRepoSummaryEditActivity_.class, intent).setup().get();

        activity.findViewById(R.id.btn_finish).performClick();
        UiWait.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("タイトルを入力してください", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        ((EditText) activity.findViewById(R.id.plan_name)).setText("週末の箱根");
        activity.findViewById(R.id.btn_finish).performClick();
        UiWait.until(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The result carries the id the server gave the plan.
        String ryoteiId = shadowOf(activity).getResultIntent().getStringExtra(RMyPlanRepoSummaryEditActivity.INTENT_RESULT_KEY_RYOTEI_ID);
        JsonObject plan = null;
        for (JsonElement e : StandInServer.shared().data().getAsJsonArray("ryoteis")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(ryoteiId)) {
                plan = e.getAsJsonObject();
            }
        }
        assertEquals("週末の箱根", plan.get("title").getAsString());
        assertEquals("1", plan.get("type").getAsString());
        // Off the server again, so that it is not the member's newest plan in other tests.
        StandInServer.shared().data().getAsJsonArray("ryoteis").remove(plan);
    }
}
