package net.brisavik.android.kankou.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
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
import com.google.android.gms.maps.model.Marker;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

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
import net.brisavik.android.kankou.util.SharedPreferencesUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import calvizo.rid.auth.RidAuthLoginManager;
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
    private SpotEventListActivity startTokyo(String genre) {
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

        // The up button leaves the results.
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theResultsComeTwentyAtATimeAndTheFooterLoadsTheNext() throws Exception {
        SpotEventListActivity activity = start(new Intent().putExtra("large_area_code", "140500")
                .putExtra("title", "箱根").putExtra("genre", "eat"));
        UiWait.until(() -> rows(activity) == 20);
        assertTrue(header(activity), header(activity).endsWith("21 件"));
        ListView list = list(activity);
        View footer = list.getChildAt(list.getChildCount() - 1);
        assertTrue(footer.isClickable());

        footer.performClick();
        UiWait.until(() -> rows(activity) == 21);
        assertTrue(asked("start", "21"));
    }

    private static int rows(SpotEventListActivity activity) {
        ListView list = list(activity);
        return list == null || list.getAdapter() == null ? -1
                : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    @Test
    public void anAreaWithNoResultsShowsTheEmptyTextAndASearchOfflineTheError() throws Exception {
        SpotEventListActivity activity = start(new Intent().putExtra("large_area_code", "261400")
                .putExtra("title", "京都市").putExtra("genre", "other"));
        UiWait.until(() -> shownText(activity, R.id.list_empty_text) != null);
        assertEquals("該当する観光スポットがありません。", shownText(activity, R.id.list_empty_text));

        // Offline, the search fails without a call.
        shadowOf((ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        SpotEventListActivity failed = startTokyo("see");
        UiWait.until(() -> shownText(failed, R.id.list_error_text) != null);
        assertEquals("データを取得できませんでした。", shownText(failed, R.id.list_error_text));
    }

    @Test
    public void theEventDateFilterSearchesThatDayAndReleaseDropsIt() throws Exception {
        SpotEventListActivity activity = startTokyo("event");
        UiWait.until(() -> row(activity, "隅田川花火大会") != null);
        TextView label = activity.findViewById(R.id.eventdate);
        assertEquals("日付未定", label.getText().toString());

        activity.findViewById(R.id.date_sorter).performClick();
        UiWait.until(() -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(2027, 6, 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        UiWait.until(() -> asked("eventdate", "20270701") && shownText(activity, R.id.list_empty_text) != null
                && header(activity).endsWith("0 件"));
        assertTrue(label.getText().toString(), label.getText().toString().startsWith("2027/7/1 "));

        activity.findViewById(R.id.date_sorter).performClick();
        UiWait.until(() -> ShadowDialog.getLatestDialog() != picker);
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        UiWait.until(() -> row(activity, "隅田川花火大会") != null);
        assertEquals("日付未定", label.getText().toString());
    }

    @Test
    public void theMapShowsTheResultsAndMovingItSearchesAroundTheNewCentre() throws Exception {
        SpotEventListActivity activity = startTokyo("see");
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

        // Its card opens the spot's detail.
        ViewPager cards = activity.getSupportFragmentManager().findFragmentByTag("tag_map").getView().findViewById(R.id.viewpager);
        UiWait.until(() -> cards.getChildCount() > 0);
        cards.getChildAt(0).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(SpotEventDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("0260000001", detail.getStringExtra("id"));
    }

    /** On the map of a search from the user's location, a tapped tab is the list that the list button returns to. */
    @Test
    public void aTabTappedOnTheMapOfANearbySearchIsTheListItReturnsTo() throws Exception {
        // Tokyo station, as the destination screen's my-location pick hands it on.
        SpotEventListActivity activity = start(new Intent().putExtra("latitude", 128452000).putExtra("longitude", 503156000)
                .putExtra(SpotEventListActivity.KEY_SEARCH_FROM_MY_LOCATION, true).putExtra("title", "現在地").putExtra("genre", "see"));
        UiWait.until(() -> row(activity, "浅草寺") != null);
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menuitem_list_to_map));
        UiWait.until(() -> activity.getSupportFragmentManager().findFragmentByTag("tag_map") != null);
        activity.mTabStrip.onClickTab(SpotEventListActivity.TAB_ID_GOURMET);
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menuitem_map_to_list));
        UiWait.until(() -> row(activity, "銀座 天ぷら処") != null);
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
        SpotEventListActivity activity = startTokyo("see");
        UiWait.until(() -> row(activity, "浅草寺") != null);
        row(activity, "浅草寺").findViewById(R.id.icon_repo_add_spot_fav).performClick();
        UiWait.until(() -> spots.isExists("0130000001"));
        assertEquals("浅草寺", spots.findBySpotId("0130000001").spotName);

        UiWait.until(() -> row(activity, "浅草寺").findViewById(R.id.icon_repo_add_spot_fav).isSelected());
        // The floating button counts the favourites and opens them.
        TextView count = shown(activity).findViewById(R.id.spot_favorite_count);
        UiWait.until(() -> "1".equals(count.getText().toString()));
        shown(activity).findViewById(R.id.floating_favorite_layout).performClick();
        assertEquals(FavoriteActivity_.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        row(activity, "浅草寺").findViewById(R.id.icon_repo_add_spot_fav).performClick();
        UiWait.until(() -> !spots.isExists("0130000001"));
    }

    @Test
    public void theStarBookmarksAnEventAndRefusesPastTheLimit() throws Exception {
        EventBookmarkDao events = new EventBookmarkDao(mApp);
        SpotEventListActivity activity = startTokyo("event");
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
        SpotEventListActivity activity = startTokyo("see");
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

    @Test
    public void aWebEventSearchLinkOpensTheEventTabOnItsDayAndAnEventRowItsDetail() throws Exception {
        SpotEventListActivity activity = start(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://www.example.jp/ou/oup1400/ouw1401.do?lrgCd=136200&eventYear=2027&eventMonth=7&eventDay=24")));
        UiWait.until(() -> row(activity, "隅田川花火大会") != null);
        assertEquals(SpotEventListActivity.TAB_ID_EVENT, activity.mSwitchFragmentHelper.getSelectedTabId());
        assertTrue(asked("eventdate", "20270724"));
        assertTrue(((TextView) activity.findViewById(R.id.eventdate)).getText().toString().startsWith("2027/7/24 "));

        ListView list = list(activity);
        View row = row(activity, "隅田川花火大会");
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals("e013000001", detail.getStringExtra("id"));
        assertEquals("隅田川花火大会", detail.getStringExtra("key_event_name"));
        assertEquals(DetailType.EVENT, detail.getSerializableExtra("detail_type"));
        assertEquals("20270724", detail.getStringExtra("eventdate"));

        // A link to any other page closes the screen as it is created.
        Intent other = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.example.jp/ou/other.do")).setClass(mApp, SpotEventListActivity_.class);
        assertTrue(Robolectric.buildActivity(SpotEventListActivity_.class, other).create().get().isFinishing());
    }

    @Test
    public void theRepoTabListsTheAreasTripReportsAndOneOpensIt() throws Exception {
        SpotEventListActivity activity = startTokyo("see");
        UiWait.until(() -> row(activity, "浅草寺") != null);
        activity.mTabStrip.onClickTab(SpotEventListActivity.TAB_ID_REPO);
        UiWait.until(() -> repoRow(activity, "浅草と上野 下町めぐり") != null);

        ListView list = list(activity);
        View row = repoRow(activity, "浅草と上野 下町めぐり");
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        Intent repo = shadowOf(activity).getNextStartedActivity();
        assertEquals(RRepoActivity_.class.getName(), repo.getComponent().getClassName());
        assertEquals("R0002", repo.getStringExtra("key_ryotei_id"));
    }

    private static View repoRow(SpotEventListActivity activity, String title) {
        ListView list = list(activity);
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.titleText);
            if (text != null && title.equals(text.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void aRepoStarRefusedForAnExpiredLoginIsSentAgainAfterLoggingIn() throws Exception {
        RidAuthLoginManager.saveAccessToken(mApp, mServer.login("hanako@example.com", "hanako-pass"));
        SharedPreferencesUtils.saveHasLogin(mApp, true);
        SpotEventListActivity activity = startTokyo("see");
        UiWait.until(() -> row(activity, "浅草寺") != null);
        activity.mTabStrip.onClickTab(SpotEventListActivity.TAB_ID_REPO);
        // The star works once the member's favourites are in.
        UiWait.until(() -> activity.isAcquiredFavoriteInfo() && list(activity) != null
                && list(activity).findViewById(R.id.addRepoFav) != null
                && list(activity).findViewById(R.id.addRepoFav).hasOnClickListeners());
        View star = list(activity).findViewById(R.id.addRepoFav);
        assertFalse(star.isSelected());

        mServer.expireTokens();
        star.performClick();
        UiWait.until(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(AbstractBaseActivity.REQUEST_LOGIN, login.requestCode);

        // The login screen signs the member in again and returns.
        RidAuthLoginManager.saveAccessToken(mApp, mServer.login("hanako@example.com", "hanako-pass"));
        shadowOf(activity).receiveResult(login.intent, Activity.RESULT_OK, new Intent());
        UiWait.until(() -> favourites("M0002").size() == 1);
        // What was posted stays on the shared server: the member's favourite is taken back.
        synchronized (mServer.data()) {
            JsonArray favs = mServer.data().getAsJsonArray("favorites");
            favs.remove(favourites("M0002").get(0));
        }
    }

    /** The report tab's favourite bubble follows a member's star from 0 to 1 and back to 0. */
    @Test
    public void theFavouriteBubbleFollowsTheStarBackToZero() throws Exception {
        RidAuthLoginManager.saveAccessToken(mApp, mServer.login("hanako@example.com", "hanako-pass"));
        SharedPreferencesUtils.saveHasLogin(mApp, true);
        SpotEventListActivity activity = startTokyo("see");
        activity.mTabStrip.onClickTab(SpotEventListActivity.TAB_ID_REPO);
        for (String count : new String[] {"0", "1"}) {
            UiWait.until(() -> count.equals(shownText(activity, R.id.favorite_repo_count)) && !activity.isStartFavoriteUpdate()
                    && list(activity) != null && list(activity).findViewById(R.id.addRepoFav) != null
                    && list(activity).findViewById(R.id.addRepoFav).hasOnClickListeners()
                    && list(activity).findViewById(R.id.addRepoFav).isSelected() == count.equals("1"));
            list(activity).findViewById(R.id.addRepoFav).performClick();
        }
        UiWait.until(() -> "0".equals(shownText(activity, R.id.favorite_repo_count)) && favourites("M0002").isEmpty());
    }

    private List<JsonObject> favourites(String member) {
        List<JsonObject> found = new ArrayList<>();
        synchronized (mServer.data()) {
            for (JsonElement f : mServer.data().getAsJsonArray("favorites")) {
                if (member.equals(f.getAsJsonObject().get("member").getAsString())) {
                    found.add(f.getAsJsonObject());
                }
            }
        }
        return found;
    }
}
