package net.brisavik.android.kankou.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;

import net.brisavik.android.kankou.R;
import net.brisavik.android.kankou.provider.RyoteiContract;
import net.brisavik.android.kankou.util.SharedPreferencesUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import calvizo.rid.auth.RidAuthLoginManager;
import stubs.server.StandInServer;
import stubs.server.StandInSettings;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RPlanRepoListActivityTest {

    private Application mApp;

    @Before
    public void pointAtTheServer() {
        mApp = RuntimeEnvironment.getApplication();
        StandInSettings.point(mApp, StandInServer.shared());
    }

    private Intent list(int type, boolean token) {
        return new Intent(mApp, RPlanRepoListActivity_.class)
                .putExtra(RPlanRepoListActivity.INTENT_KEY_RYOTEI_TYPE, type)
                .putExtra(RPlanRepoListActivity.INTENT_KEY_USE_AUTH_TOKEN, token)
                .putExtra(RPlanRepoListActivity.INTENT_KEY_IS_SELECT_MODE, false);
    }

    @Test
    public void listsTheMembersPlansAndOpensOneInTheEditor() throws Exception {
        RidAuthLoginManager.saveAccessToken(mApp, StandInServer.shared().login("taro@example.com", "taro-pass"));
        SharedPreferencesUtils.saveHasLogin(mApp, true);
        RPlanRepoListActivity activity = Robolectric.buildActivity(RPlanRepoListActivity_.class, list(1, true)).setup().get();
        final ListView plans = activity.findViewById(android.R.id.list);
        // Other tests' copies of the plan (newer) may push it below the rows on screen.
        UiWait.until(() -> position(plans, "冬の札幌 雪まつりプラン") >= 0);

        int position = position(plans, "冬の札幌 雪まつりプラン");
        plans.performItemClick(plans.getAdapter().getView(position, null, plans), position, plans.getItemIdAtPosition(position));
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(RPlanRepoEditActivity_.class.getName(), edit.getComponent().getClassName());
        assertEquals("R0003", edit.getStringExtra("key_ryotei_id"));
    }

    @Test
    public void showsTheLoginTutorialWhenLoggedOut() throws Exception {
        RidAuthLoginManager.saveAccessToken(mApp, null);
        final RPlanRepoListActivity activity = Robolectric.buildActivity(RPlanRepoListActivity_.class, list(2, true)).setup().get();
        UiWait.until(() -> activity.findViewById(R.id.tutorialLayout).getVisibility() == View.VISIBLE);
        activity.findViewById(R.id.tutorialButton).performClick();
        UiWait.until(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        assertEquals("ログイン", ((TextView) activity.findViewById(R.id.tutorialButton)).getText().toString());
    }

    /** My reports: only the member's own reports from the server. */
    @Test
    public void listsTheMembersReports() throws Exception {
        RyoteiScreens.logIn();
        Intent intent = list(2, true).putExtra(RPlanRepoListActivity.INTENT_KEY_IS_SHOW_NICK_NAME, false);
        RPlanRepoListActivity activity = Robolectric.buildActivity(RPlanRepoListActivity_.class, intent).setup().get();
        final ListView reports = activity.findViewById(android.R.id.list);
        UiWait.until(() -> position(reports, "浅草と上野 下町めぐり") >= 0);
        assertEquals(mApp.getString(R.string.my_repo_list_title), activity.getSupportActionBar().getTitle().toString());
        assertEquals(-1, position(reports, "紅葉の京都 東山さんぽ"));
    }

    /** The list position of the plan or report titled title (shown or scrolled away), or -1. */
    static int position(ListView rows, String title) {
        for (int i = 0; rows.getAdapter() != null && i < rows.getAdapter().getCount(); i++) {
            Object row = rows.getAdapter().getItem(i);
            if (row instanceof Cursor && title.equals(RyoteiContract.RyoteiSearch.Ryotei.loadFromCursor((Cursor) row).title)) {
                return i;
            }
        }
        return -1;
    }

    /** Top's report ranking: public reports by favourites, with nicknames; a tap opens the read-only report. */
    @Test
    public void rankingListsPublicReportsAndOpensTheReport() throws Exception {
        RidAuthLoginManager.saveAccessToken(mApp, null);
        Intent intent = new Intent(mApp, RPlanRepoListActivity_.class).putExtra("key_ryotei_type", 2)
                .putExtra("key_sort_id", "3").putExtra("key_is_show_nick_name", true);
        RPlanRepoListActivity activity = Robolectric.buildActivity(RPlanRepoListActivity_.class, intent).setup().get();
        final ListView reports = activity.findViewById(android.R.id.list);
        UiWait.until(() -> position(reports, "紅葉の京都 東山さんぽ") >= 0 && position(reports, "浅草と上野 下町めぐり") >= 0);
        int kyoto = position(reports, "紅葉の京都 東山さんぽ");
        assertTrue(kyoto < position(reports, "浅草と上野 下町めぐり"));
        View row = reports.getAdapter().getView(kyoto, null, reports);
        assertEquals("はなこ", ((TextView) row.findViewById(R.id.nickName)).getText().toString());

        reports.performItemClick(row, kyoto, reports.getItemIdAtPosition(kyoto));
        Intent repo = shadowOf(activity).getNextStartedActivity();
        assertEquals(RRepoActivity_.class.getName(), repo.getComponent().getClassName());
        assertEquals("R0001", repo.getStringExtra("key_ryotei_id"));
        assertNotNull(repo.getStringExtra("key_version"));
    }

    /** The new-plan button opens the editor for a new plan: no id, editable, with the token. */
    @Test
    public void newCreateButtonOpensTheEditorForANewPlan() throws Exception {
        RyoteiScreens.logIn();
        RPlanRepoListActivity activity = Robolectric.buildActivity(RPlanRepoListActivity_.class, list(1, true)).setup().get();
        final ListView plans = activity.findViewById(android.R.id.list);
        UiWait.until(() -> position(plans, "冬の札幌 雪まつりプラン") >= 0
                && activity.findViewById(R.id.newCreateButtonLayout).getVisibility() == View.VISIBLE);
        activity.findViewById(R.id.newCreateButton).performClick();
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(RPlanRepoEditActivity_.class.getName(), edit.getComponent().getClassName());
        assertEquals(1, edit.getIntExtra("ryotei_type", -1));
        assertTrue(edit.getBooleanExtra("key_is_editable", false));
        assertTrue(edit.getBooleanExtra("key_use_auth_token", false));
        assertNull(edit.getStringExtra("key_ryotei_id"));
    }

    /** A long press asks to delete the plan; on OK it is deleted on the server and leaves the list. */
    @Test
    public void longPressDeletesThePlanAfterConfirming() throws Exception {
        RyoteiScreens.logIn();
        String id = RyoteiScreens.copy("R0003", "削除する計画").get("id").getAsString();
        RPlanRepoListActivity activity = Robolectric.buildActivity(RPlanRepoListActivity_.class, list(1, true)).setup().get();
        final ListView plans = activity.findViewById(android.R.id.list);
        UiWait.until(() -> position(plans, "削除する計画") >= 0);

        int position = position(plans, "削除する計画");
        plans.getOnItemLongClickListener().onItemLongClick(plans, plans.getAdapter().getView(position, null, plans),
                position, plans.getItemIdAtPosition(position));
        UiWait.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(mApp.getString(R.string.plan_repo_delete_dialog_message, "削除する計画"),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        UiWait.until(() -> !RyoteiScreens.onServer(id) && position(plans, "削除する計画") < 0);
    }

    /** The search results' report tab shows the member's favourite report count; tapping it opens them. */
    @Test
    public void theReportTabsFavouriteBubbleOpensTheFavouriteReports() throws Exception {
        RyoteiScreens.logIn();
        Intent area = new Intent(mApp, SpotEventListActivity_.class).putExtra("prefecture_code", "13")
                .putExtra("large_area_code", "136200").putExtra("title", "東京23区内");
        SpotEventListActivity activity = Robolectric.buildActivity(SpotEventListActivity_.class, area).setup().get();
        activity.mSwitchFragmentHelper.selectTab(SpotEventListActivity.TAB_ID_REPO);
        UiWait.until(() -> {
            TextView count = activity.findViewById(R.id.favorite_repo_count);
            return count != null && count.getVisibility() == View.VISIBLE && count.getText().length() > 0;
        });
        int favourites = 0;
        for (JsonElement f : StandInServer.shared().data().getAsJsonArray("favorites")) {
            favourites += "M0001".equals(f.getAsJsonObject().get("member").getAsString())
                    && RyoteiScreens.onServer(f.getAsJsonObject().get("ryoteiId").getAsString()) ? 1 : 0;
        }
        assertEquals(String.valueOf(favourites), ((TextView) activity.findViewById(R.id.favorite_repo_count)).getText().toString());

        activity.findViewById(R.id.floating_favorite_repo_layout).performClick();
        Intent favouriteReports = shadowOf(activity).getNextStartedActivity();
        assertEquals(RMyFavoriteRepoListActivity_.class.getName(), favouriteReports.getComponent().getClassName());
        assertFalse(favouriteReports.getBooleanExtra("key_is_show_summary", true));
    }
}
