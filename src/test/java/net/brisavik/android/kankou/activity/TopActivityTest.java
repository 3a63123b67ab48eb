package net.brisavik.android.kankou.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.brisavik.android.kankou.R;
import net.brisavik.android.kankou.TestHost;
import net.brisavik.android.kankou.util.HandlerUtils;
import net.brisavik.android.kankou.util.SharedPreferencesUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLocationManager;

import stubs.server.StandInServer;

/** Top's content (J4): pickup, keyword, ranking, campaign banner, buttons and current location. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TopActivityTest {

    private Application mApp;
    private StandInServer mServer;

    @Before
    public void pointAtTheServer() {
        mApp = RuntimeEnvironment.getApplication();
        mServer = TestHost.onServer();
        // The static XML (campaigns) is read from the server the application points it at.
        HandlerUtils.init(mApp);
        // Past the tutorial and the permission requests, as on a second start.
        SharedPreferencesUtils.saveAlreadyDisplayTutorial(mApp, true);
        SharedPreferencesUtils.saveAlreadyDisplayPpsdkTutorial(mApp, true);
        shadowOf(mApp).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR, Manifest.permission.GET_ACCOUNTS);
    }

    private TopActivity startTop() throws Exception {
        TopActivity top = Robolectric.buildActivity(TopActivity_.class).setup().get();
        UiWait.until(() -> top(top) != null && list(top) != null);
        return top;
    }

    private static View top(TopActivity top) {
        Fragment fragment = top.getSupportFragmentManager().findFragmentByTag("top_fragment");
        return fragment == null ? null : fragment.getView();
    }

    private static ListView list(TopActivity top) {
        ListView list = top(top).findViewById(android.R.id.list);
        list.measure(1080, 10000);
        list.layout(0, 0, 1080, 10000);
        return list;
    }

    private static Intent next(TopActivity top) {
        return shadowOf(top).getNextStartedActivity();
    }

    @Test
    public void aPickupAndATypedKeywordOpenTheResultsWithTheirKeyword() throws Exception {
        TopActivity top = startTop();
        ViewPager pager = top(top).findViewById(R.id.viewpager);
        UiWait.until(() -> pager.getAdapter() != null && pager.getAdapter().getCount() > 0 && pager.getChildCount() > 0);
        View page = pager.getChildAt(0);
        String word = ((TextView) page.findViewById(R.id.pickup_word)).getText().toString();
        page.performClick();
        Intent pickup = next(top);
        assertEquals(SpotEventListActivity_.class.getName(), pickup.getComponent().getClassName());
        assertEquals(word, pickup.getStringExtra("keyword"));

        EditText keyword = top(top).findViewById(R.id.keyword_search_text);
        keyword.setText("  清水寺 ");
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Intent typed = next(top);
        assertEquals(SpotEventListActivity_.class.getName(), typed.getComponent().getClassName());
        assertEquals("清水寺", typed.getStringExtra("keyword"));
        assertEquals("", keyword.getText().toString());
        // The keyword is kept as a recent search.
        UiWait.until(() -> recentQueries().contains("清水寺"));

        // Blank input starts nothing.
        keyword.setText("   ");
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(null, next(top));
    }

    @Test
    public void aRankingRowOpensItsTripReport() throws Exception {
        TopActivity top = startTop();
        UiWait.until(() -> list(top).getCount() > list(top).getHeaderViewsCount() + list(top).getFooterViewsCount());
        ListView list = list(top);
        int position = list.getHeaderViewsCount();
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
        Intent repo = next(top);
        assertEquals(RRepoActivity_.class.getName(), repo.getComponent().getClassName());
        assertTrue(repo.getStringExtra("key_ryotei_id") != null && !repo.getStringExtra("key_ryotei_id").isEmpty());
    }

    @Test
    public void theCampaignBannerOpensItsPageAndCloseKeepsItAway() throws Exception {
        TopActivity top = startTop();
        UiWait.until(() -> top(top).findViewById(R.id.campaignLayout).getVisibility() == View.VISIBLE);
        top(top).findViewById(R.id.campaign_banner).performClick();
        Intent page = next(top);
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://campaign.example/kyoto", page.getDataString());

        top(top).findViewById(R.id.campaign_close).performClick();
        assertEquals(View.GONE, top(top).findViewById(R.id.campaignLayout).getVisibility());
        assertTrue(SharedPreferencesUtils.getAlreadyReadCampaignCodes(mApp).contains("CP001"));
    }

    @Test
    public void theButtonsOpenTheirScreensWithTheirExtras() throws Exception {
        TopActivity top = startTop();
        View view = top(top);
        view.findViewById(R.id.btn_area).performClick();
        assertEquals(DestinationActivity_.class.getName(), next(top).getComponent().getClassName());
        view.findViewById(R.id.btn_favorite).performClick();
        assertEquals(FavoriteActivity_.class.getName(), next(top).getComponent().getClassName());

        view.findViewById(R.id.button_plan).performClick();
        Intent plans = next(top);
        assertEquals(RPlanRepoListActivity_.class.getName(), plans.getComponent().getClassName());
        assertEquals(1, plans.getIntExtra("key_ryotei_type", 0));
        assertTrue(plans.getBooleanExtra("key_use_auth_token", false) && plans.getBooleanExtra("key_is_from_top", false));
        view.findViewById(R.id.button_repo).performClick();
        assertEquals(2, next(top).getIntExtra("key_ryotei_type", 0));

        view.findViewById(R.id.popularRepoArea).performClick();
        Intent popular = next(top);
        assertEquals(2, popular.getIntExtra("key_ryotei_type", 0));
        assertEquals("3", popular.getStringExtra("key_sort_id"));
    }

    @Test
    public void theLocationButtonSearchesAroundTheDeviceOrSaysItIsUnknown() throws Exception {
        ShadowLocationManager locations = shadowOf((LocationManager) mApp.getSystemService(Context.LOCATION_SERVICE));
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(34.9949);
        here.setLongitude(135.7850);
        here.setTime(System.currentTimeMillis());
        locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

        TopActivity top = startTop();
        top(top).findViewById(R.id.btn_location).performClick();
        UiWait.until(() -> shadowOf(top).peekNextStartedActivity() != null);
        Intent around = next(top);
        assertEquals(SpotEventListActivity_.class.getName(), around.getComponent().getClassName());
        assertEquals("現在地", around.getStringExtra("title"));
        // Tokyo datum in 1/1000 s: near 清水寺 (x 488798000, y 125935000).
        assertTrue(String.valueOf(around.getIntExtra("longitude", 0)), Math.abs(around.getIntExtra("longitude", 0) - 488798000) < 100000);
        assertTrue(String.valueOf(around.getIntExtra("latitude", 0)), Math.abs(around.getIntExtra("latitude", 0) - 125935000) < 100000);

        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        top(top).findViewById(R.id.btn_location).performClick();
        UiWait.until(() -> message(top) != null);
        assertEquals("現在地を取得できませんでした。", message(top));
        assertEquals(null, next(top));
    }

    private static String message(TopActivity top) {
        for (Fragment f : top.getSupportFragmentManager().getFragments()) {
            Dialog dialog = f instanceof DialogFragment ? ((DialogFragment) f).getDialog() : null;
            TextView text = dialog == null ? null : dialog.findViewById(android.R.id.message);
            if (text != null) {
                return text.getText().toString();
            }
        }
        return null;
    }

    private List<String> recentQueries() {
        List<String> queries = new ArrayList<>();
        Uri uri = Uri.parse("content://net.brisavik.android.kankou.KeywordSearchRecentSuggestionsProvider/suggestions");
        try (Cursor c = mApp.getContentResolver().query(uri, new String[] {"query"}, null, null, null)) {
            while (c != null && c.moveToNext()) {
                queries.add(c.getString(0));
            }
        }
        return queries;
    }
}
