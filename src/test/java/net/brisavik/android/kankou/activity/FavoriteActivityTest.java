package net.brisavik.android.kankou.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import net.brisavik.android.kankou.R;
import net.brisavik.android.kankou.dao.EventBookmarkDao;
import net.brisavik.android.kankou.dao.PreferenceDao;
import net.brisavik.android.kankou.dao.SpotBookmarkDao;
import net.brisavik.android.kankou.model.EventDetail;
import net.brisavik.android.kankou.model.SpotDetail;
import net.brisavik.android.kankou.rest.DetailType;
import net.brisavik.android.kankou.ui.SlidingTabStrip;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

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
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        UiWait.until(() -> !new SpotBookmarkDao(app).isExists("0130000001"));
        UiWait.until(() -> row(list, "浅草寺") == null);
        assertFalse(new SpotBookmarkDao(app).isExists("0130000001"));
    }

    @Test
    public void eventTabOnTheMapOpensTheBookmarkedEvent() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        EventDetail event = new EventDetail();
        event.eventId = "E0001";
        event.eventName = "さっぽろ雪まつり";
        event.prefectureName = "北海道";
        event.largeAreaName = "札幌";
        event.period = "2月4日～2月11日";
        event.x = 508138000;
        event.y = 155421000;
        new EventBookmarkDao(app).insert(event);

        FavoriteActivity activity = Robolectric.buildActivity(FavoriteActivity_.class).setup().get();
        ((SlidingTabStrip) activity.findViewById(R.id.tabstrip)).onClickTab(FavoriteActivity.TAB_ID_EVENT);
        UiWait.until(() -> {
            Fragment events = activity.getSupportFragmentManager().findFragmentByTag(FavoriteActivity.TAG_EVENT);
            return events != null && events.getView() != null
                    && row(events.getView().findViewById(android.R.id.list), "さっぽろ雪まつり") != null;
        });

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menuitem_list_to_map));
        UiWait.until(() -> activity.getSupportFragmentManager().findFragmentByTag(FavoriteActivity.TAG_MAP) != null
                && activity.getSupportFragmentManager().findFragmentByTag(FavoriteActivity.TAG_MAP).getView() != null);
        Fragment map = activity.getSupportFragmentManager().findFragmentByTag(FavoriteActivity.TAG_MAP);
        final GoogleMap[] googleMap = new GoogleMap[1];
        ((SupportMapFragment) map.getChildFragmentManager().findFragmentById(R.id.map_fragment)).getMapAsync(m -> googleMap[0] = m);
        final ViewPager cards = map.getView().findViewById(R.id.viewpager);
        UiWait.until(() -> googleMap[0] != null && googleMap[0].getMarkers().size() == 1 && cards.getChildCount() == 1);

        cards.getChildAt(0).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(SpotEventDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("E0001", detail.getStringExtra("id"));
        assertEquals(DetailType.EVENT, detail.getSerializableExtra("detail_type"));
    }
}
