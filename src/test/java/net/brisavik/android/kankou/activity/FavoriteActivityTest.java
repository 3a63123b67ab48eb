package net.brisavik.android.kankou.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import net.brisavik.android.kankou.R;
import net.brisavik.android.kankou.TestHost;
import net.brisavik.android.kankou.dao.PreferenceDao;
import net.brisavik.android.kankou.dao.SpotBookmarkDao;
import net.brisavik.android.kankou.model.SpotDetail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FavoriteActivityTest {

    private static View row(ListView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.name);
            if (text != null && name.equals(text.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void listsTheBookmarkedSpotOpensItAndRemovesIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TestHost.prepare(app);
        SpotDetail spot = new SpotDetail();
        spot.spotId = "0130000001";
        spot.spotName = "浅草寺";
        spot.exLrgGenre = "01";
        spot.prefectureName = "東京都";
        spot.largeAreaName = "浅草・上野";
        spot.rating = 4.5f;
        new SpotBookmarkDao(app).insert(spot);
        // The spot tab opens first, as the last search's genre.
        PreferenceDao.putGenre(app, "01");

        FavoriteActivity activity = Robolectric.buildActivity(FavoriteActivity_.class).setup().get();
        final ListView list = activity.findViewById(android.R.id.list);
        UiWait.until(() -> row(list, "浅草寺") != null);

        row(list, "浅草寺").performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(SpotEventDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("0130000001", detail.getStringExtra("id"));

        View row = row(list, "浅草寺");
        int position = list.getPositionForView(row);
        list.getOnItemLongClickListener().onItemLongClick(list, row, position, list.getItemIdAtPosition(position));
        UiWait.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        UiWait.until(() -> !new SpotBookmarkDao(app).isExists("0130000001"));
        UiWait.until(() -> row(list, "浅草寺") == null);
        assertFalse(new SpotBookmarkDao(app).isExists("0130000001"));
    }
}
