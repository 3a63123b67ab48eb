package net.brisavik.android.kankou.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import net.brisavik.android.kankou.R;
import net.brisavik.android.kankou.dao.RepoReferencedDao;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import calvizo.rid.auth.RidAuthLoginManager;
import stubs.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RRepoActivityTest {

    private Application mApp;
    private JsonObject mCopy;

    @Before
    public void logIn() {
        mApp = RyoteiScreens.logIn();
    }

    /** A copy of hanako's public report R0004 under the title; dropped after the test with its favourites. */
    private JsonObject copy(String title) {
        mCopy = RyoteiScreens.copy("R0004", title);
        return mCopy;
    }

    @After
    public void dropTheCopy() {
        JsonObject data = StandInServer.shared().data();
        synchronized (data) {
            data.getAsJsonArray("ryoteis").remove(mCopy);
            JsonArray favourites = data.getAsJsonArray("favorites");
            for (int i = favourites.size() - 1; i >= 0; i--) {
                if (mCopy.get("id").equals(favourites.get(i).getAsJsonObject().get("ryoteiId"))) {
                    favourites.remove(i);
                }
            }
        }
    }

    /** The report screen as the report ranking (Top's popular reports) opens the row titled title. */
    private ActivityController<RRepoActivity_> openFromTheRanking(String title) throws Exception {
        Intent rankingIntent = new Intent(mApp, RPlanRepoListActivity_.class)
                .putExtra("key_ryotei_type", 2).putExtra("key_sort_id", "3").putExtra("key_is_show_nick_name", true);
        RPlanRepoListActivity ranking = Robolectric.buildActivity(RPlanRepoListActivity_.class, rankingIntent).setup().get();
        ListView rows = ranking.findViewById(android.R.id.list);
        UiWait.until(() -> RPlanRepoListActivityTest.position(rows, title) >= 0);
        int position = RPlanRepoListActivityTest.position(rows, title);
        rows.performItemClick(rows.getAdapter().getView(position, null, rows), position, rows.getItemIdAtPosition(position));
        Intent repo = shadowOf(ranking).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(RRepoActivity_.class, repo).setup();
    }

    private static boolean favouriteOnServer(String member, String ryoteiId) {
        for (JsonElement f : StandInServer.shared().data().getAsJsonArray("favorites")) {
            JsonObject o = f.getAsJsonObject();
            if (member.equals(o.get("member").getAsString()) && ryoteiId.equals(o.get("ryoteiId").getAsString())) {
                return true;
            }
        }
        return false;
    }

    private static View heart(Activity activity) {
        View heart = activity.findViewById(R.id.addRepoFav);
        return heart != null && heart.getVisibility() == View.VISIBLE ? heart : null;
    }

    /** The report from the server, read only; the heart adds it to the member's favourites. */
    @Test
    public void showsTheReportAndFavouritesIt() throws Exception {
        JsonObject report = copy("箱根の湯 お気に入りにするレポ");
        String id = report.get("id").getAsString();
        RRepoActivity activity = openFromTheRanking("箱根の湯 お気に入りにするレポ").get();
        assertEquals(id, activity.getRyoteiId());

        UiWait.until(() -> RyoteiScreens.text(activity.findViewById(R.id.fragment_container), "箱根湯本で温泉と食べ歩き。") != null
                && heart(activity) != null);
        assertFalse(heart(activity).isSelected());
        heart(activity).performClick();
        UiWait.until(() -> favouriteOnServer("M0001", id));
        UiWait.until(() -> mApp.getString(R.string.add_favorite_repo_finished).equals(ShadowToast.getTextOfLatestToast()));
    }

    /** With a token the server refuses, the heart asks login; after it the favourite is sent. */
    @Test
    public void asksLoginOnAnAuthErrorAndFavouritesAfterIt() throws Exception {
        JsonObject report = copy("箱根の湯 ログイン後のお気に入り");
        String id = report.get("id").getAsString();
        RidAuthLoginManager.saveAccessToken(mApp, "rsel-unknown-token");
        ActivityController<RRepoActivity_> controller = openFromTheRanking("箱根の湯 ログイン後のお気に入り");
        RRepoActivity activity = controller.get();
        UiWait.until(() -> heart(activity) != null);

        heart(activity).performClick();
        UiWait.until(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(999, login.requestCode);
        assertFalse(favouriteOnServer("M0001", id));
        controller.pause();

        RidAuthLoginManager.saveAccessToken(mApp, StandInServer.shared().login("taro@example.com", "taro-pass"));
        shadowOf(activity).receiveResult(login.intent, Activity.RESULT_OK, new Intent());
        controller.resume();
        UiWait.until(() -> favouriteOnServer("M0001", id));
        assertTrue(favouriteOnServer("M0001", id));
        // The app's confirmation comes within the test, not in the next one's setup.
        UiWait.until(() -> mApp.getString(R.string.add_favorite_repo_finished).equals(ShadowToast.getTextOfLatestToast()));
    }

    /** "Used it" counts a reference on the server once and keeps it; the comment button opens the report's comments. */
    @Test
    public void countsAReferenceOnceAndOpensTheComments() throws Exception {
        JsonObject report = copy("箱根の湯 参考にするレポ");
        String id = report.get("id").getAsString();
        int references = report.get("referenceCnt").getAsInt();
        RRepoActivity activity = openFromTheRanking("箱根の湯 参考にするレポ").get();
        View reference = activity.findViewById(R.id.button_repo_reference);
        UiWait.until(reference::isEnabled);

        reference.performClick();
        UiWait.until(() -> !reference.isEnabled() && reference.isSelected());
        assertEquals(references + 1, report.get("referenceCnt").getAsInt());
        assertTrue(new RepoReferencedDao(mApp).isExists(id));

        activity.findViewById(R.id.button_repo_comment).performClick();
        Intent comments = shadowOf(activity).getNextStartedActivity();
        assertEquals(RCommentListActivity_.class.getName(), comments.getComponent().getClassName());
        assertEquals(id, comments.getStringExtra("key_ryotei_id"));
    }
}
