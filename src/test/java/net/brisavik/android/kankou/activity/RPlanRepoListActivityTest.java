package net.brisavik.android.kankou.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import net.brisavik.android.kankou.R;
import net.brisavik.android.kankou.TestHost;
import net.brisavik.android.kankou.util.SharedPreferencesUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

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
        TestHost.prepare(mApp);
        StandInSettings.point(mApp, StandInServer.shared());
    }

    private static View row(ListView list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.titleText);
            if (text != null && title.equals(text.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        return null;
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
        UiWait.until(() -> row(plans, "冬の札幌 雪まつりプラン") != null);

        View row = row(plans, "冬の札幌 雪まつりプラン");
        int position = plans.getPositionForView(row);
        plans.performItemClick(row, position, plans.getItemIdAtPosition(position));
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
}
