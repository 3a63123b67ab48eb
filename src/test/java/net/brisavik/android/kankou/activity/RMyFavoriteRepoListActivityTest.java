package net.brisavik.android.kankou.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import net.brisavik.android.kankou.R;
import net.brisavik.android.kankou.util.SharedPreferencesUtils;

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
public class RMyFavoriteRepoListActivityTest {

    private static View row(ListView list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.titleText);
            if (text != null && text.getText().toString().startsWith(title)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void listsTheMembersFavouriteReportsAndOpensOne() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandInSettings.point(app, StandInServer.shared());
        RidAuthLoginManager.saveAccessToken(app, StandInServer.shared().login("taro@example.com", "taro-pass"));
        SharedPreferencesUtils.saveHasLogin(app, true);

        RMyFavoriteRepoListActivity activity = Robolectric.buildActivity(RMyFavoriteRepoListActivity_.class).setup().get();
        final ListView list = activity.findViewById(android.R.id.list);
        UiWait.until(() -> row(list, "紅葉の京都 東山さんぽ") != null);

        View row = row(list, "紅葉の京都 東山さんぽ");
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        Intent repo = shadowOf(activity).getNextStartedActivity();
        assertEquals(RRepoActivity_.class.getName(), repo.getComponent().getClassName());
        assertEquals("R0001", repo.getStringExtra(RRepoActivity.INTENT_KEY_RYOTEI_ID));
    }
}
