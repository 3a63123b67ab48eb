package net.brisavik.android.kankou.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import net.brisavik.android.kankou.R;
import net.brisavik.android.kankou.TestHost;
import net.brisavik.android.kankou.dao.SpotBookmarkDao;
import net.brisavik.android.kankou.model.SpotDetail;
import net.brisavik.android.kankou.util.SharedPreferencesUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import calvizo.rid.auth.RidAuthLoginManager;
import stubs.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RSpotSearchActivityTest {

    private Application mApp;
    private StandInServer mServer;
    private JsonObject mCopy;

    @Before
    public void pointAtTheServer() {
        mApp = RuntimeEnvironment.getApplication();
        mServer = TestHost.onServer();
    }

    /** A copy of taro's plan R0003 for a test to add to; dropped after the test, so the plan lists of other tests stay short. */
    private JsonObject copy(String title) {
        mCopy = RyoteiScreens.copy("R0003", title);
        return mCopy;
    }

    @After
    public void dropTheCopy() {
        JsonObject data = mServer.data();
        synchronized (data) {
            data.getAsJsonArray("ryoteis").remove(mCopy);
        }
    }

    /** As the plan editor's "add by spot" starts it: a day of the member's plan. */
    private Intent fromTheEditor(String ryoteiId) {
        return new Intent(mApp, RSpotSearchActivity_.class)
                .putExtra("ryotei_id", ryoteiId).putExtra("ryotei_type", "1")
                .putExtra("visit_date", "20270205").putExtra("cassette_version", "rsel_version");
    }

    private static void assertListScreen(Intent list) {
        assertEquals(RSpotEventListSelectActivity_.class.getName(), list.getComponent().getClassName());
        assertEquals("R0003", list.getStringExtra("ryotei_id"));
        assertEquals("1", list.getStringExtra("ryotei_type"));
        assertEquals("20270205", list.getStringExtra("visit_date"));
        assertEquals("rsel_version", list.getStringExtra("cassette_version"));
        assertEquals(false, list.getBooleanExtra("is_single_choice_mode", true));
    }

    /** Clicks the child row whose column 2 (its name) is the given one, expanding its group. */
    private static boolean clickChild(ExpandableListView list, String group, String child) {
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        for (int g = 0; adapter != null && g < adapter.getGroupCount(); g++) {
            list.expandGroup(g);
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                if (group.equals(((Cursor) adapter.getGroup(g)).getString(2)) && child.equals(((Cursor) adapter.getChild(g, c)).getString(2))) {
                    int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c));
                    list.performItemClick(null, flat, adapter.getChildId(g, c));
                    return true;
                }
            }
        }
        return false;
    }

    /** The keyword box, the area tab and the station tab each open the selection list with their condition. */
    @Test
    public void eachTabOpensTheSelectionListWithItsCondition() throws Exception {
        RSpotSearchActivity activity = Robolectric.buildActivity(RSpotSearchActivity_.class, fromTheEditor("R0003")).setup().get();
        assertEquals(3, activity.getSwitchFragmentHelper().getCount());

        EditText keyword = activity.findViewById(R.id.searchEditText);
        keyword.setText(" 浅草 ");
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Intent list = shadowOf(activity).getNextStartedActivity();
        assertListScreen(list);
        assertEquals("浅草", list.getStringExtra("keyword"));

        activity.getSwitchFragmentHelper().selectTab(1);
        UiWait.until(() -> {
            View areas = activity.findViewById(android.R.id.list);
            return areas instanceof ExpandableListView && clickChild((ExpandableListView) areas, "東京", "東京23区内");
        });
        list = shadowOf(activity).getNextStartedActivity();
        assertListScreen(list);
        assertEquals("136200", list.getStringExtra("large_area_code"));
        assertEquals("東京23区内", list.getStringExtra("title"));
        assertEquals("東京 > 東京23区内", list.getStringExtra("destination"));

        // The area tab's first row: around the current location.
        shadowOf(mApp).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(35.7148);
        here.setLongitude(139.7967);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) mApp.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        ExpandableListView areas = activity.findViewById(android.R.id.list);
        areas.performItemClick(areas.getAdapter().getView(0, null, areas), 0, 0);
        UiWait.until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        list = shadowOf(activity).getNextStartedActivity();
        assertListScreen(list);
        assertTrue(list.getIntExtra("latitude", 0) > 0 && list.getIntExtra("longitude", 0) > 0);

        activity.getSwitchFragmentHelper().selectTab(2);
        UiWait.until(() -> {
            View lines = activity.findViewById(android.R.id.list);
            return lines instanceof ExpandableListView && clickChild((ExpandableListView) lines, "東京", "東京駅");
        });
        list = shadowOf(activity).getNextStartedActivity();
        assertListScreen(list);
        assertEquals("S0001", list.getStringExtra("train_station_code"));
        assertEquals("東京 > 東京駅", list.getStringExtra("destination"));
        assertTrue(list.getIntExtra("latitude", 0) > 0 && list.getIntExtra("longitude", 0) > 0);

        // The list screen's OK (it added the spots) is handed back to the editor.
        shadowOf(activity).receiveResult(list, Activity.RESULT_OK, new Intent());
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    /** Types a word into the search box of the tab shown under tag and searches. */
    private static void search(RSpotSearchActivity activity, String tag, String word) {
        EditText box = activity.getSupportFragmentManager().findFragmentByTag(tag).getView().findViewById(R.id.searchEditText);
        box.setText(word);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /** Clicks the first row of the list screen once its rows are there. */
    private static void clickFirstRow(Activity activity) throws Exception {
        UiWait.until(() -> {
            ListView rows = activity.findViewById(android.R.id.list);
            return rows != null && rows.getAdapter() != null && rows.getAdapter().getCount() > 0;
        });
        ListView rows = activity.findViewById(android.R.id.list);
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, rows.getItemIdAtPosition(0));
    }

    /** An area word and a station word go through their list screens to the selection list, whose OK comes back. */
    @Test
    public void areaAndStationWordsGoThroughTheirListsToTheSelectionList() throws Exception {
        RSpotSearchActivity activity = Robolectric.buildActivity(RSpotSearchActivity_.class, fromTheEditor("R0003")).setup().get();
        activity.getSwitchFragmentHelper().selectTab(1);
        UiWait.until(() -> activity.getSupportFragmentManager().findFragmentByTag("area") != null);
        search(activity, "area", "東京23区");
        Intent areas = shadowOf(activity).getNextStartedActivity();
        assertEquals(RSpotSearchAreaListActivity.class.getName(), areas.getComponent().getClassName());
        RSpotSearchAreaListActivity areaList = Robolectric.buildActivity(RSpotSearchAreaListActivity.class, areas).setup().get();
        clickFirstRow(areaList);
        Intent list = shadowOf(areaList).getNextStartedActivity();
        assertListScreen(list);
        assertEquals("136200", list.getStringExtra("large_area_code"));
        shadowOf(areaList).receiveResult(list, Activity.RESULT_OK, new Intent());
        assertTrue(areaList.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(areaList).getResultCode());

        activity.getSwitchFragmentHelper().selectTab(2);
        UiWait.until(() -> activity.getSupportFragmentManager().findFragmentByTag("train") != null);
        search(activity, "train", "浅草駅");
        Intent stations = shadowOf(activity).getNextStartedActivity();
        assertEquals(RSpotSearchTrainStationListActivity.class.getName(), stations.getComponent().getClassName());
        assertEquals("浅草", stations.getStringExtra("train_station_name"));
        RSpotSearchTrainStationListActivity stationList =
                Robolectric.buildActivity(RSpotSearchTrainStationListActivity.class, stations).setup().get();
        clickFirstRow(stationList);
        list = shadowOf(stationList).getNextStartedActivity();
        assertListScreen(list);
        assertEquals("S0003", list.getStringExtra("train_station_code"));
        assertTrue(list.getIntExtra("latitude", 0) > 0 && list.getIntExtra("longitude", 0) > 0);
    }

    /** Turned while its stations are still being fetched, the station list fetches them again and lists them. */
    @Test
    public void theStationListTurnedDuringItsFetchStillListsTheStations() throws Exception {
        PausedExecutorService fetches = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(fetches);
        ActivityController<RSpotSearchTrainStationListActivity> stations = Robolectric.buildActivity(RSpotSearchTrainStationListActivity.class,
                fromTheEditor("R0003").setClass(mApp, RSpotSearchTrainStationListActivity.class).putExtra("train_station_name", "浅草")).setup();
        stations.recreate();
        fetches.runAll();
        clickFirstRow(stations.get());
        assertEquals("S0003", shadowOf(stations.get()).getNextStartedActivity().getStringExtra("train_station_code"));
    }

    /** A checked bookmarked spot is added to the plan's day on the server, and the screen returns OK. */
    @Test
    public void addsTheCheckedFavouriteToTheDay() throws Exception {
        RyoteiScreens.logIn();
        JsonObject plan = copy("スポット追加の計画");
        RSpotSearchActivity activity = checkTheFavouriteAndAdd(fromTheEditor(plan.get("id").getAsString()));
        assertEquals(mApp.getString(R.string.spot_add_button_label, 1), ((Button) activity.findViewById(R.id.addSpotButton)).getText().toString());
        UiWait.until(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(1, cassettesOfTheDay(plan, "0130000001"));
    }

    /** With a token the server refuses, login is asked; after it the spot is added. */
    @Test
    public void asksLoginOnAnAuthErrorAndAddsAfterIt() throws Exception {
        RyoteiScreens.logIn();
        JsonObject plan = copy("ログイン後に追加する計画");
        RidAuthLoginManager.saveAccessToken(mApp, "rsel-unknown-token");
        RSpotSearchActivity activity = checkTheFavouriteAndAdd(fromTheEditor(plan.get("id").getAsString()));
        UiWait.until(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(999, login.requestCode);
        assertTrue(!activity.isFinishing());
        assertEquals(0, cassettesOfTheDay(plan, "0130000001"));

        RidAuthLoginManager.saveAccessToken(mApp, mServer.login("taro@example.com", "taro-pass"));
        shadowOf(activity).receiveResult(login.intent, Activity.RESULT_OK, new Intent());
        UiWait.until(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(1, cassettesOfTheDay(plan, "0130000001"));
    }

    /** As the cassette editor starts it to change a cassette's spot: the one spot chosen goes back through the preferences. */
    @Test
    public void singleChoiceHandsTheChosenSpotBack() throws Exception {
        RyoteiScreens.logIn();
        RSpotSearchActivity activity = checkTheFavouriteAndAdd(fromTheEditor("R0003").putExtra("is_single_choice_mode", true));
        assertEquals(mApp.getString(R.string.spot_update_button_label, "浅草寺"),
                ((Button) activity.findViewById(R.id.addSpotButton)).getText().toString());
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(1, SharedPreferencesUtils.getSelectedSpotEventIdList(mApp).size());
        assertEquals("0130000001", SharedPreferencesUtils.getSelectedSpotEventIdList(mApp).get(0).id);
        assertEquals("浅草寺", SharedPreferencesUtils.getSelectedName(mApp));
    }

    /** From the area's results, a spot's and an event's detail in add mode: its check goes back to the list, and both are added to the day. */
    @Test
    public void checkingInTheDetailAddsTheSpotAndTheEventToTheDay() throws Exception {
        RyoteiScreens.logIn();
        JsonObject plan = copy("詳細から追加する計画");
        RSpotSearchActivity activity = Robolectric.buildActivity(RSpotSearchActivity_.class, fromTheEditor(plan.get("id").getAsString())).setup().get();
        activity.getSwitchFragmentHelper().selectTab(1);
        UiWait.until(() -> {
            View areas = activity.findViewById(android.R.id.list);
            return areas instanceof ExpandableListView && clickChild((ExpandableListView) areas, "東京", "東京23区内");
        });
        RSpotEventListSelectActivity list = Robolectric.buildActivity(RSpotEventListSelectActivity_.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        String spotId = checkTheFirstRowInItsDetail(list, null);
        list.getSwitchFragmentHelper().selectTab(RSpotEventListSelectActivity.TAB_ID_EVENT);
        String eventId = checkTheFirstRowInItsDetail(list, list.findViewById(android.R.id.list));
        assertEquals(mApp.getString(R.string.spot_add_button_label, 2), ((Button) list.findViewById(R.id.addSpotButton)).getText().toString());

        list.findViewById(R.id.addSpotButton).performClick();
        UiWait.until(list::isFinishing);
        assertEquals(1, cassettesOfTheDay(plan, spotId));
        assertEquals(1, cassettesOfTheDay(plan, eventId));
    }

    /** Opens the first row of the tab shown (once its list is not the old one) in its detail, checks it there and goes back; the row's id. */
    private static String checkTheFirstRowInItsDetail(RSpotEventListSelectActivity list, View old) throws Exception {
        UiWait.until(() -> {
            ListView rows = list.findViewById(android.R.id.list);
            return rows != old && rows.getAdapter() != null && rows.getAdapter().getCount() > 1 && rows.getAdapter().getItem(0) instanceof Cursor;
        });
        ListView rows = list.findViewById(android.R.id.list);
        rows.getAdapter().getView(0, null, rows).performClick();
        ShadowActivity.IntentForResult detail = shadowOf(list).getNextStartedActivityForResult();
        ActivityController<SpotEventDetailActivity> controller = Robolectric.buildActivity(SpotEventDetailActivity.class, detail.intent).setup();
        Menu menu = ((Toolbar) controller.get().findViewById(R.id.activity_spot_event_toolbar)).getMenu();
        assertTrue(menu.findItem(R.id.cassetteAddCheck).isVisible());
        menu.performIdentifierAction(R.id.cassetteAddCheck, 0);
        assertTrue(controller.get().isFinishing());
        shadowOf(list).receiveResult(detail.intent, shadowOf(controller.get()).getResultCode(), shadowOf(controller.get()).getResultIntent());
        controller.pause().stop().destroy();
        return detail.intent.getStringExtra("id");
    }

    private RSpotSearchActivity checkTheFavouriteAndAdd(Intent intent) throws Exception {
        SpotDetail spot = new SpotDetail();
        spot.spotId = "0130000001";
        spot.spotName = "浅草寺";
        spot.exLrgGenre = "01";
        spot.prefectureName = "東京都";
        spot.largeAreaName = "浅草・上野";
        new SpotBookmarkDao(mApp).insert(spot);

        RSpotSearchActivity activity = Robolectric.buildActivity(RSpotSearchActivity_.class, intent).setup().get();
        ListView favourites = activity.findViewById(android.R.id.list);
        UiWait.until(() -> favourites.getChildCount() > 0 && favourites.getChildAt(0).findViewById(R.id.cb_selected) != null);
        favourites.getChildAt(0).findViewById(R.id.cb_selected).performClick();
        Button add = activity.findViewById(R.id.addSpotButton);
        assertTrue(add.isEnabled());

        add.performClick();
        return activity;
    }

    private static int cassettesOfTheDay(JsonObject plan, String spotId) {
        int count = 0;
        for (JsonElement c : plan.getAsJsonArray("cassettes")) {
            JsonObject cassette = c.getAsJsonObject();
            if (cassette.has("spotId") && spotId.equals(cassette.get("spotId").getAsString())
                    && "20270205".equals(cassette.get("visitDate").getAsString())) {
                count++;
            }
        }
        return count;
    }
}
