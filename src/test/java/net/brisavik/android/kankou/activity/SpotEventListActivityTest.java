package net.brisavik.android.kankou.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import net.brisavik.android.kankou.R;
import net.brisavik.android.kankou.TestHost;
import net.brisavik.android.kankou.dao.EventBookmarkDao;
import net.brisavik.android.kankou.dao.SpotBookmarkDao;
import net.brisavik.android.kankou.fragment.SpotEventMapFragment;
import net.brisavik.android.kankou.model.SpotDetail;
import net.brisavik.android.kankou.rest.DetailType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.StandInServer;

/** The search results (J8), their event date (J9), map (J10), row stars (J11) and row taps (J12). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SpotEventListActivityTest {

    private Application mApp;
    private StandInServer mServer;

    @Before
    public void pointAtTheServer() {
        mApp = RuntimeEnvironment.getApplication();
        mServer = TestHost.onServer();
    }

    private SpotEventListActivity start(Intent intent) {
        return Robolectric.buildActivity(SpotEventListActivity_.class, intent.setClass(mApp, SpotEventListActivity_.class))
                .setup().get();
    }

    /** The area search the destination screen starts: 東京23区内. */
    private SpotEventListActivity startAsakusa(String genre) {
        return start(new Intent().putExtra("prefecture_code", "13").putExtra("large_area_code", "136200")
                .putExtra("title", "東京23区内").putExtra("genre", genre));
    }

    /** The view of the tab shown now. */
    private static View shown(SpotEventListActivity activity) {
        String tag = activity.mSwitchFragmentHelper.getSelectedFragmentHelper().getFragmentTag();
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(tag);
        return fragment == null ? null : fragment.getView();
    }

    /** The list of the tab shown now, laid out so that its rows can be tapped. */
    private static ListView list(SpotEventListActivity activity) {
        View shown = shown(activity);
        ListView list = shown == null ? null : shown.findViewById(android.R.id.list);
        if (list != null) {
            list.measure(1080, 10000);
            list.layout(0, 0, 1080, 10000);
        }
        return list;
    }

    private static View row(SpotEventListActivity activity, String name) {
        ListView list = list(activity);
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.name);
            if (text != null && name.equals(text.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static String header(SpotEventListActivity activity) {
        ListView list = list(activity);
        return list == null || list.getChildCount() == 0 ? "" : String.valueOf(((TextView) list.getChildAt(0)).getText());
    }

    private static String shownText(SpotEventListActivity activity, int id) {
        View view = shown(activity) == null ? null : shown(activity).findViewById(id);
        return view != null && view.getVisibility() == View.VISIBLE && view.isShown() ? ((TextView) view).getText().toString() : null;
    }

    private boolean asked(String param, String value) {
        synchronized (mServer.requests) {
            for (StandInServer.Req r : mServer.requests) {
                if ("/rs/rsp0100/Rst0131Action.do".equals(r.path) && value.equals(r.p(param))) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void topsKeywordSearchShowsTheServersSpotsAndTheEventTabItsEvents() throws Exception {
        // Top hands on the keyword only; with no genre ever chosen the spot tab opens first.
        SpotEventListActivity activity = start(new Intent().putExtra("keyword", "東京"));
        UiWait.until(() -> row(activity, "浅草寺") != null && row(activity, "上野恩賜公園") != null);
        assertEquals("東京", activity.getTitle().toString());
        assertTrue(header(activity), header(activity).endsWith("2 件"));
        assertTrue(asked("ex_lrg_genre", "01"));

        activity.mTabStrip.onClickTab(SpotEventListActivity.TAB_ID_EVENT);
        UiWait.until(() -> row(activity, "隅田川花火大会") != null);
        assertTrue(asked("odk_type", "2"));
        assertTrue(header(activity), header(activity).endsWith("1 件"));
    }

    @Test
    public void anAreaWithNoResultsShowsTheEmptyTextAndAFailedSearchTheError() throws Exception {
        SpotEventListActivity activity = start(new Intent().putExtra("large_area_code", "261400")
                .putExtra("title", "京都市").putExtra("genre", "other"));
        UiWait.until(() -> shownText(activity, R.id.list_empty_text) != null);
        assertEquals("該当する観光スポットがありません。", shownText(activity, R.id.list_empty_text));

        PreferenceManager.getDefaultSharedPreferences(mApp).edit()
                .putString("jp.co.velravik.rs1.jws.base_url", mServer.baseUrl() + "down/").commit();
        SpotEventListActivity failed = startAsakusa("see");
        UiWait.until(() -> shownText(failed, R.id.list_error_text) != null);
        assertEquals("データを取得できませんでした。", shownText(failed, R.id.list_error_text));
    }

    @Test
    public void theEventDateFilterSearchesThatDayAndReleaseDropsIt() throws Exception {
        SpotEventListActivity activity = startAsakusa("event");
        UiWait.until(() -> row(activity, "隅田川花火大会") != null);
        TextView label = activity.findViewById(R.id.eventdate);
        assertEquals("日付未定", label.getText().toString());

        activity.findViewById(R.id.date_sorter).performClick();
        UiWait.until(() -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(2027, 6, 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        UiWait.until(() -> shownText(activity, R.id.list_empty_text) != null);
        assertTrue(asked("eventdate", "20270701"));
        assertTrue(label.getText().toString(), label.getText().toString().startsWith("2027/7/1 "));

        activity.findViewById(R.id.date_sorter).performClick();
        UiWait.until(() -> ShadowDialog.getLatestDialog() != picker);
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        UiWait.until(() -> row(activity, "隅田川花火大会") != null);
        assertEquals("日付未定", label.getText().toString());
    }

    @Test
    public void theMapShowsTheResultsAndMovingItSearchesAroundTheNewCentre() throws Exception {
        SpotEventListActivity activity = startAsakusa("see");
        UiWait.until(() -> row(activity, "浅草寺") != null);
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menuitem_list_to_map));
        AtomicReference<GoogleMap> map = new AtomicReference<>();
        UiWait.until(() -> {
            Fragment f = activity.getSupportFragmentManager().findFragmentByTag("tag_map");
            Fragment m = f instanceof SpotEventMapFragment && f.getView() != null
                    ? f.getChildFragmentManager().findFragmentById(R.id.map_fragment) : null;
            if (m instanceof SupportMapFragment && map.get() == null) {
                ((SupportMapFragment) m).getMapAsync(map::set);
            }
            return map.get() != null && latitudes(map.get()).size() == 2;
        });

        // 浅草寺 and 上野恩賜公園, in Tokyo.
        assertTrue(latitudes(map.get()).toString(), latitudes(map.get()).stream().allMatch(lat -> lat > 35.6 && lat < 35.8));

        // The user drags the map to Kyoto (a drag reports the camera on its way, then where it
        // stops): the spot tab searches around the new centre (清水寺).
        map.get().moveCamera(CameraUpdateFactory.newLatLng(new LatLng(35.2, 137.0)));
        shadowOf(Looper.getMainLooper()).idle();
        map.get().moveCamera(CameraUpdateFactory.newLatLng(new LatLng(34.9949, 135.7850)));
        UiWait.until(() -> !latitudes(map.get()).isEmpty() && latitudes(map.get()).stream().allMatch(lat -> lat < 35.1));
        assertTrue(mServer.requests.stream().anyMatch(r -> r.p("x") != null && r.p("x").startsWith("4888") && r.p("l_area") == null));
        assertEquals("指定地付近", activity.getTitle().toString());
    }

    private static List<Double> latitudes(GoogleMap map) {
        List<Double> latitudes = new ArrayList<>();
        for (Marker m : map.getMarkers()) {
            latitudes.add(m.getPosition().latitude);
        }
        return latitudes;
    }

    @Test
    public void theStarBookmarksASpotFromItsDetailAndRemovesIt() throws Exception {
        SpotBookmarkDao spots = new SpotBookmarkDao(mApp);
        SpotEventListActivity activity = startAsakusa("see");
        UiWait.until(() -> row(activity, "浅草寺") != null);
        row(activity, "浅草寺").findViewById(R.id.icon_repo_add_spot_fav).performClick();
        UiWait.until(() -> spots.isExists("0130000001"));
        assertEquals("浅草寺", spots.findBySpotId("0130000001").spotName);

        UiWait.until(() -> row(activity, "浅草寺").findViewById(R.id.icon_repo_add_spot_fav).isSelected());
        row(activity, "浅草寺").findViewById(R.id.icon_repo_add_spot_fav).performClick();
        UiWait.until(() -> !spots.isExists("0130000001"));
    }

    @Test
    public void theStarBookmarksAnEventAndRefusesPastTheLimit() throws Exception {
        EventBookmarkDao events = new EventBookmarkDao(mApp);
        SpotEventListActivity activity = startAsakusa("event");
        UiWait.until(() -> row(activity, "隅田川花火大会") != null);
        row(activity, "隅田川花火大会").findViewById(R.id.icon_repo_add_spot_fav).performClick();
        UiWait.until(() -> events.isExists("e013000001"));
        assertEquals("隅田川花火大会", events.findByEventId("e013000001").eventName);

        // 99 spots and the event make 100: the next star is refused with a dialog.
        SpotBookmarkDao spots = new SpotBookmarkDao(mApp);
        for (int i = 0; i < 99; i++) {
            SpotDetail spot = new SpotDetail();
            spot.spotId = String.format("09%08d", i);
            spot.spotName = "spot " + i;
            spot.exLrgGenre = "01";
            spot.prefectureName = "東京都";
            spot.largeAreaName = "東京23区内";
            spots.insert(spot);
        }
        activity.mTabStrip.onClickTab(SpotEventListActivity.TAB_ID_SPOT);
        UiWait.until(() -> row(activity, "浅草寺") != null);
        row(activity, "浅草寺").findViewById(R.id.icon_repo_add_spot_fav).performClick();
        UiWait.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("お気に入りは100件まで登録できます。",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(spots.isExists("0130000001"));
    }

    @Test
    public void tappingARowOpensItsDetailWithTheSearchsArea() throws Exception {
        SpotEventListActivity activity = startAsakusa("see");
        UiWait.until(() -> row(activity, "浅草寺") != null);
        ListView list = list(activity);
        View row = row(activity, "浅草寺");
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));

        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(SpotEventDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("0130000001", detail.getStringExtra("id"));
        assertEquals("浅草寺", detail.getStringExtra("key_spot_name"));
        assertEquals("13", detail.getStringExtra("pref"));
        assertEquals("136200", detail.getStringExtra("l_area"));
        assertEquals(DetailType.SPOT, detail.getSerializableExtra("detail_type"));
        assertNotNull(detail.getStringExtra("picture"));
    }
}
