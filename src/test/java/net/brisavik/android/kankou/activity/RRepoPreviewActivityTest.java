package net.brisavik.android.kankou.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import net.brisavik.android.auth.JalanAuthActivity;
import net.brisavik.android.kankou.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import calvizo.rid.auth.RidAuthLoginManager;
import stubs.server.StandInServer;

/** The report preview, opened from the report editor, where the member publishes the report. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "w400dp-h2000dp")
public class RRepoPreviewActivityTest {

    @Before
    public void logIn() {
        RyoteiScreens.logIn();
    }

    /** A private copy of taro's report R0002 with the given description and a third cassette with a memo. */
    private static JsonObject privateReport(String title, String description) {
        JsonObject report = RyoteiScreens.copy("R0002", title);
        report.addProperty("publication", "0");
        report.addProperty("description", description);
        JsonArray cassettes = report.getAsJsonArray("cassettes");
        JsonObject third = cassettes.get(1).getAsJsonObject().deepCopy();
        third.addProperty("id", title + "3");
        third.addProperty("order", 3);
        cassettes.add(third);
        return report;
    }

    /** The preview as the report editor's preview button starts it. */
    private static RRepoPreviewActivity preview(String title) throws Exception {
        RPlanRepoEditActivity editor = Robolectric.buildActivity(RPlanRepoEditActivity_.class,
                RyoteiScreens.editIntentFromList(2, title)).setup().get();
        UiWait.until(() -> editor.findViewById(R.id.layout_preview_repo).isShown());
        editor.findViewById(R.id.button_preview_repo).performClick();
        Intent intent = shadowOf(editor).getNextStartedActivity();
        assertEquals(RRepoPreviewActivity_.class.getName(), intent.getComponent().getClassName());
        RRepoPreviewActivity preview = Robolectric.buildActivity(RRepoPreviewActivity_.class, intent).setup().get();
        final RecyclerView days = preview.findViewById(R.id.recycler_view);
        UiWait.until(() -> RyoteiScreens.text(days, "上野恩賜公園") != null && preview.findViewById(R.id.layout_publish_repo).isShown());
        return preview;
    }

    @After
    public void takeTheCopiesOff() {
        RyoteiScreens.removeCopies();
    }

    @Test
    public void publishesTheReport() throws Exception {
        JsonObject report = privateReport("下町めぐり 公開", "浅草寺の雷門で記念撮影をしてから仲見世で食べ歩き、午後は上野公園の美術館をゆっくりめぐった日帰りの旅でした。");
        RRepoPreviewActivity activity = preview("下町めぐり 公開");

        activity.findViewById(R.id.button_publish_repo).performClick();
        UiWait.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.layout_publish_repo) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.layout_publish_repo).performClick();
        UiWait.until(() -> "2".equals(report.get("publication").getAsString()) && ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        UiWait.until(activity::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void refusesToPublishAShortDescription() throws Exception {
        JsonObject report = privateReport("下町めぐり 短い", "浅草と上野をめぐった。");
        RRepoPreviewActivity activity = preview("下町めぐり 短い");

        activity.findViewById(R.id.button_publish_repo).performClick();
        UiWait.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

        assertEquals(activity.getString(R.string.error_publish_repo_description),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals("0", report.get("publication").getAsString());
    }

    /** A public report: with a token the server refuses, unpublishing asks login, and after it the report is unpublished. */
    @Test
    public void unpublishesTheReportAfterTheLoginARefusedTokenAsks() throws Exception {
        JsonObject report = privateReport("下町めぐり 非公開に", "浅草と上野をめぐった。");
        report.addProperty("publication", "2");
        RPlanRepoEditActivity editor = Robolectric.buildActivity(RPlanRepoEditActivity_.class,
                RyoteiScreens.editIntentFromList(2, "下町めぐり 非公開に")).setup().get();
        final RecyclerView editorDays = editor.findViewById(R.id.recycler_view);
        UiWait.until(() -> RyoteiScreens.text(editorDays, "上野恩賜公園") != null && editor.findViewById(R.id.layout_preview_repo).isShown());
        editor.findViewById(R.id.button_preview_repo).performClick();
        RRepoPreviewActivity activity = Robolectric.buildActivity(RRepoPreviewActivity_.class,
                shadowOf(editor).getNextStartedActivity()).setup().get();
        // Both screens' cassettes are in before the token is swapped, so no fetch of theirs takes the refused token.
        final RecyclerView days = activity.findViewById(R.id.recycler_view);
        UiWait.until(() -> RyoteiScreens.text(days, "上野恩賜公園") != null && activity.findViewById(R.id.layout_unpublish_repo).isShown());
        RidAuthLoginManager.saveAccessToken(activity, "token-the-server-never-issued");

        activity.findViewById(R.id.button_unpublish_repo).performClick();
        final ShadowActivity.IntentForResult[] login = new ShadowActivity.IntentForResult[1];
        UiWait.until(() -> {
            // The screens started for a result so far, the editor and the preview among them.
            for (ShadowActivity.IntentForResult i; (i = shadowOf(activity).getNextStartedActivityForResult()) != null; ) {
                login[0] = JalanAuthActivity.class.getName().equals(i.intent.getComponent().getClassName()) ? i : login[0];
            }
            return login[0] != null;
        });
        assertEquals("2", report.get("publication").getAsString());
        RidAuthLoginManager.saveAccessToken(activity, StandInServer.shared().login("taro@example.com", "taro-pass"));
        shadowOf(activity).receiveResult(login[0].intent, Activity.RESULT_OK, new Intent());

        UiWait.until(() -> "0".equals(report.get("publication").getAsString()));
    }
}
