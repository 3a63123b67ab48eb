package net.brisavik.android.kankou.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

import net.brisavik.android.kankou.R;
import net.brisavik.android.kankou.adapter.HotelListSelectViewPagerAdapter;
import net.brisavik.android.kankou.adapter.RSpotEventListSelectViewPagerAdapter;
import net.brisavik.android.kankou.fragment.RSpotEventListSelectMapFragment;
import net.brisavik.android.kankou.model.SpotEventId;
import net.brisavik.android.kankou.ui.SlidingTabStrip;
import net.brisavik.android.kankou.util.SharedPreferencesUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubs.server.StandInServer;
import stubs.server.StandInSettings;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RSpotEventListSelectActivityTest {

    private Application mApp;

    @Before
    public void pointAtTheServer() {
        mApp = RuntimeEnvironment.getApplication();
        StandInSettings.point(mApp, StandInServer.shared());
    }

    /** An area search in single-choice mode: the spots of the area are listed, one is checked and handed back. */
    @Test
    public void listsTheAreaAndReturnsTheCheckedSpot() throws Exception {
        SharedPreferencesUtils.saveSelectedSpotEventIdList(mApp, new ArrayList<SpotEventId>());
        Intent intent = new Intent(mApp, RSpotEventListSelectActivity_.class)
                .putExtra("ryotei_id", "R0001").putExtra("ryotei_type", "2")
                .putExtra("prefecture_code", "13").putExtra("large_area_code", "136200")
                .putExtra("title", "上野・浅草").putExtra("destination", "東京 > 上野・浅草")
                .putExtra("is_single_choice_mode", true);
        RSpotEventListSelectActivity activity = Robolectric.buildActivity(RSpotEventListSelectActivity_.class, intent).setup().get();
        assertEquals(5, activity.getSwitchFragmentHelper().getCount());
        assertEquals("上野・浅草", activity.getTitle().toString());

        UiWait.until(() -> {
            ListView list = activity.findViewById(android.R.id.list);
            return list != null && list.getAdapter() != null && list.getAdapter().getCount() > 1
                    && list.getAdapter().getItem(0) instanceof Cursor;
        });
        ListView list = activity.findViewById(android.R.id.list);
        Cursor first = (Cursor) list.getAdapter().getItem(0);
        String spotId = first.getString(1);
        assertTrue(spotId.startsWith("0130"));
        assertTrue(!activity.findViewById(R.id.addSpotButton).isEnabled());

        list.getAdapter().getView(0, null, list).findViewById(R.id.cb_selected).performClick();
        assertTrue(activity.isSpotEventSelected(RSpotEventListSelectActivity.TAB_ID_SPOT, spotId));

        // The hotel tab lists the hotels of the same area.
        activity.getSwitchFragmentHelper().selectTab(RSpotEventListSelectActivity.TAB_ID_HOTEL);
        UiWait.until(() -> {
            ListView hotels = activity.findViewById(android.R.id.list);
            return hotels != list && hotels.getAdapter() != null && hotels.getAdapter().getItem(0) instanceof Cursor;
        });
        ListView hotels = activity.findViewById(android.R.id.list);
        Cursor hotel = (Cursor) hotels.getAdapter().getItem(0);
        assertEquals("300001", hotel.getString(hotel.getColumnIndex("hotelId")));
        // The hotel's rating is kept with it and shown in its row.
        TextView rating = hotels.getAdapter().getView(0, null, hotels).findViewById(R.id.rating);
        assertEquals("4.3", rating.getText().toString());

        activity.findViewById(R.id.addSpotButton).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        ArrayList<SpotEventId> selected = SharedPreferencesUtils.getSelectedSpotEventIdList(mApp);
        assertEquals(1, selected.size());
        assertEquals(new SpotEventId(SpotEventId.SPOT_EVENT_TYPE_SPOT, spotId), selected.get(0));
    }

    /** The map pager's page that shows the given name. */
    private static View page(ViewPager pager, String name) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            TextView text = pager.getChildAt(i).findViewById(R.id.name);
            if (text != null && name.equals(text.getText().toString())) {
                return pager.getChildAt(i);
            }
        }
        return null;
    }


    /** A drag of the map searches around its new centre, and the pager shows what it found. */
    @Test
    public void aDragOfTheMapSearchesAroundItsCentre() throws Exception {
        RSpotEventListSelectActivity activity = onTheMap();
        AtomicReference<GoogleMap> map = new AtomicReference<>();
        UiWait.until(() -> {
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                Fragment m = f instanceof RSpotEventListSelectMapFragment && f.getView() != null
                        ? f.getChildFragmentManager().findFragmentById(R.id.map_fragment) : null;
                if (m instanceof SupportMapFragment && map.get() == null) {
                    ((SupportMapFragment) m).getMapAsync(map::set);
                }
            }
            ViewPager pager = activity.findViewById(R.id.viewpager);
            return map.get() != null && pager != null && pager.getChildCount() > 0;
        });

        map.get().moveCamera(CameraUpdateFactory.newLatLng(new LatLng(35.70, 139.78)));
        shadowOf(Looper.getMainLooper()).idle();
        map.get().moveCamera(CameraUpdateFactory.newLatLng(new LatLng(35.7148, 139.7967)));
        UiWait.until(() -> "指定地付近".equals(activity.getTitle().toString())
                && StandInServer.shared().requests.stream().anyMatch(r -> r.p("x") != null)
                && ((ViewPager) activity.findViewById(R.id.viewpager)).getChildCount() > 0);
    }
    /** Picked on the map, a spot opens its detail and a hotel is chosen with its own name and picture. */
    @Test
    public void picksFromTheMapWithNameAndPicture() throws Exception {
        SharedPreferencesUtils.saveSelectedSpotEventIdList(mApp, new ArrayList<SpotEventId>());
        RSpotEventListSelectActivity activity = onTheMap();

        UiWait.until(() -> activity.findViewById(R.id.viewpager) != null);
        ViewPager pager = activity.findViewById(R.id.viewpager);
        UiWait.until(() -> pager.getAdapter() != null && pager.getAdapter().getCount() > 0);
        Cursor spot = ((RSpotEventListSelectViewPagerAdapter) pager.getAdapter()).getItemAtPosition(0);
        String spotName = spot.getString(4);
        String spotPicture = spot.getString(11);
        assertTrue(spotPicture.startsWith("http"));
        UiWait.until(() -> page(pager, spotName) != null);
        page(pager, spotName).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(SpotEventDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(spotName, detail.getStringExtra("key_spot_name"));
        assertEquals(spotPicture, detail.getStringExtra("picture"));

        // In map mode a tab tap keeps the map and swaps its pages.
        ((SlidingTabStrip) activity.findViewById(R.id.tabstrip)).onClickTab(RSpotEventListSelectActivity.TAB_ID_HOTEL);
        UiWait.until(() -> pager.getAdapter() instanceof HotelListSelectViewPagerAdapter && pager.getAdapter().getCount() > 0);
        Cursor hotel = ((HotelListSelectViewPagerAdapter) pager.getAdapter()).getItemAtPosition(0);
        String hotelName = hotel.getString(hotel.getColumnIndex("hotelName"));
        String hotelPicture = hotel.getString(hotel.getColumnIndex("pictureUrl1"));
        UiWait.until(() -> page(pager, hotelName) != null);
        page(pager, hotelName).findViewById(R.id.cb_selected).performClick();
        activity.findViewById(R.id.addSpotButton).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(hotelName, SharedPreferencesUtils.getSelectedName(mApp));
        assertEquals(hotelPicture, SharedPreferencesUtils.getSelectedImageUrl(mApp));
    }

    /** The area's spots, single choice, switched to the map. */
    private RSpotEventListSelectActivity onTheMap() {
        Intent intent = new Intent(mApp, RSpotEventListSelectActivity_.class)
                .putExtra("ryotei_id", "R0001").putExtra("ryotei_type", "2")
                .putExtra("prefecture_code", "13").putExtra("large_area_code", "136200")
                .putExtra("title", "上野・浅草").putExtra("is_single_choice_mode", true);
        RSpotEventListSelectActivity activity = Robolectric.buildActivity(RSpotEventListSelectActivity_.class, intent).setup().get();
        shadowOf(activity).clickMenuItem(R.id.menuitem_list_to_map);
        return activity;
    }
}
