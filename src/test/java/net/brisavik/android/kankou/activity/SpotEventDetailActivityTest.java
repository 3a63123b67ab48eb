package net.brisavik.android.kankou.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import net.brisavik.android.kankou.R;
import net.brisavik.android.kankou.TestHost;
import net.brisavik.android.kankou.dao.EventBookmarkDao;
import net.brisavik.android.kankou.dao.SightseeingHistoryDao;
import net.brisavik.android.kankou.dao.SpotBookmarkDao;
import net.brisavik.android.kankou.provider.SightseeingHistorys;
import net.brisavik.android.kankou.rest.DetailType;
import net.brisavik.android.kankou.rest.SpotEventPictureList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SpotEventDetailActivityTest {

    /** As the search result list starts it for a row of the spot tab. */
    private static Intent spotRow(String id, String name) {
        return new Intent(RuntimeEnvironment.getApplication(), SpotEventDetailActivity.class)
                .putExtra("pref", "130000").putExtra("l_area", "136200")
                .putExtra("id", id).putExtra("picture", (String) null).putExtra("key_spot_name", name)
                .putExtra("detail_type", DetailType.SPOT);
    }

    private ActivityController<SpotEventDetailActivity> mController;

    /** The screen leaves the process-wide bus when it pauses. */
    @After
    public void leave() {
        if (mController != null) {
            mController.pause().stop().destroy();
        }
    }

    private SpotEventDetailActivity start(Intent intent) {
        mController = Robolectric.buildActivity(SpotEventDetailActivity.class, intent).setup();
        return mController.get();
    }

    private SpotEventDetailActivity loadedSpot() throws Exception {
        TestHost.onServer();
        Application app = RuntimeEnvironment.getApplication();
        SpotEventDetailActivity activity = start(spotRow("0130000001", "浅草寺"));
        UiWait.until(() -> new SightseeingHistoryDao(app).isExists("0130000001"));
        return activity;
    }

    /** The ids and titles of the public reports with the spot. */
    private static java.util.Map<String, String> publicReportsWithAsakusa() {
        java.util.Map<String, String> titles = new java.util.HashMap<>();
        com.google.gson.JsonObject data = StandInServer.shared().data();
        synchronized (data) {
            for (com.google.gson.JsonElement r : data.getAsJsonArray("ryoteis")) {
                if ("2".equals(r.getAsJsonObject().get("publication").getAsString())
                        && r.getAsJsonObject().get("cassettes").toString().contains("\"0130000001\"")) {
                    titles.put(r.getAsJsonObject().get("id").getAsString(), r.getAsJsonObject().get("title").getAsString());
                }
            }
        }
        return titles;
    }

    private static String text(SpotEventDetailActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheSpotFromTheServerAndWritesTheBrowseHistory() throws Exception {
        // Five spots seen before; the history keeps five, so the oldest goes.
        for (int i = 1; i <= 5; i++) {
            ContentValues seen = new ContentValues();
            seen.put("kankou_code", "seen" + i);
            seen.put("kankou_name", "見た場所" + i);
            seen.put("browse_datetime", "2026-01-0" + i + " 10:00:00000");
            RuntimeEnvironment.getApplication().getContentResolver().insert(SightseeingHistorys.CONTENT_URI, seen);
        }
        SpotEventDetailActivity activity = loadedSpot();
        SightseeingHistoryDao history = new SightseeingHistoryDao(RuntimeEnvironment.getApplication());
        assertEquals(5, history.count());
        assertFalse(history.isExists("seen1"));

        assertEquals("浅草寺", text(activity, R.id.view_detail_overlay_title_text));
        assertEquals("〒111-0032 東京都台東区浅草2-3-1", text(activity, R.id.detail_info_address_text));
        assertEquals("雷門が圧巻", text(activity, R.id.view_detail_review_title_text));
        // The newest public report with the spot (other tests may publish more of them).
        assertTrue(publicReportsWithAsakusa().containsValue(text(activity, R.id.view_detail_review_rplan_repo_title_text)));
        // The in-house ad for the area's hotels comes on its own.
        UiWait.until(() -> "浅草リバーサイドホテル".equals(text(activity, R.id.detail_info_advertise_hotel_text)));
    }

    @Test
    public void showsTheEventFromTheServer() throws Exception {
        TestHost.onServer();
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, SpotEventDetailActivity.class)
                .putExtra("pref", "130000").putExtra("l_area", "136200")
                .putExtra("id", "e013000001").putExtra("key_event_name", "隅田川花火大会")
                .putExtra("detail_type", DetailType.EVENT);
        SpotEventDetailActivity activity = start(intent);

        UiWait.until(() -> new SightseeingHistoryDao(app).isExists("e013000001"));

        assertEquals("隅田川花火大会", text(activity, R.id.view_detail_overlay_title_text));
        activity.findViewById(R.id.detail_action_review_layout).performClick();
        Intent post = shadowOf(activity).getNextStartedActivity();
        assertEquals("2", post.getStringExtra("odk_type"));
        assertEquals("e013000001", post.getStringExtra("evt_id"));
        activity.findViewById(R.id.detail_action_favorite_layout).performClick();
        assertTrue(new EventBookmarkDao(app).isExists("e013000001"));
    }


    @Test
    public void theFavouriteActionAddsAndRemovesTheSpotsBookmark() throws Exception {
        SpotEventDetailActivity activity = loadedSpot();
        SpotBookmarkDao bookmarks = new SpotBookmarkDao(RuntimeEnvironment.getApplication());

        activity.findViewById(R.id.detail_action_favorite_layout).performClick();
        assertTrue(bookmarks.isExists("0130000001"));
        activity.findViewById(R.id.detail_action_favorite_layout).performClick();
        assertFalse(bookmarks.isExists("0130000001"));

        // The floating button adds it too; once added it opens the favourites.
        activity.findViewById(R.id.activity_spot_event_favorite_floating_Button).performClick();
        assertTrue(bookmarks.isExists("0130000001"));
        activity.findViewById(R.id.activity_spot_event_favorite_floating_Button).performClick();
        assertEquals(FavoriteActivity_.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theActionsOpenReviewPostingMapReviewListShareAndGallery() throws Exception {
        SpotEventDetailActivity activity = loadedSpot();

        activity.findViewById(R.id.detail_action_review_layout).performClick();
        ShadowActivity.IntentForResult post = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PostReviewActivity_.class.getName(), post.intent.getComponent().getClassName());
        assertEquals("1", post.intent.getStringExtra("odk_type"));
        assertEquals("0130000001", post.intent.getStringExtra("spt_id"));
        shadowOf(activity).getNextStartedActivity();

        activity.findViewById(R.id.spot_event_detail_info_icon).performClick();
        Intent map = shadowOf(activity).getNextStartedActivity();
        assertEquals(SpotEventDetailMapActivity_.class.getName(), map.getComponent().getClassName());
        assertEquals("浅草寺", map.getStringExtra("spot_name"));
        assertEquals(35.71, map.getDoubleExtra("lat", 0), 0.05);
        assertEquals(139.79, map.getDoubleExtra("lon", 0), 0.05);

        activity.findViewById(R.id.fragment_detail_review_more_text).performClick();
        Intent reviews = shadowOf(activity).getNextStartedActivity();
        assertEquals(SpotReviewListActivity_.class.getName(), reviews.getComponent().getClassName());
        assertEquals("0130000001", ((java.util.Map<?, ?>) reviews.getSerializableExtra("jws_params")).get("spt_id"));

        shadowOf(activity).clickMenuItem(R.id.action_share);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("浅草寺\n"));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("kankou/spt_0130000001/"));

        // Pulled down past the top: the spot's pictures open in the pager.
        View scroll = activity.findViewById(R.id.activity_spot_event_scroll_view);
        long t = SystemClock.uptimeMillis();
        // On a device the window is laid out before the server answers; here the answer may come
        // first, so the pull-down room is taken again from the laid-out screen.
        activity.initScrollView();
        scroll.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
        for (int y = 320; y <= 700; y += 40) {
            scroll.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        Intent gallery = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhotoGalleryPagerActivity.class.getName(), gallery.getComponent().getClassName());
        SpotEventPictureList pictures = (SpotEventPictureList) gallery.getSerializableExtra(PhotoGalleryPagerActivity.KEY_PIC_LIST);
        assertFalse(pictures.pictuers.isEmpty());
    }

    @Test
    public void aSpotTheServerDoesNotKnowShowsTheFailure() throws Exception {
        TestHost.onServer();
        SpotEventDetailActivity activity = start(spotRow("0139999999", "閉園した庭園"));

        UiWait.until(() -> activity.findViewById(R.id.activity_loading_switcher).getVisibility() == View.GONE);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.error_failed_to_load_search), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aHundredBookmarksRefuseAnotherWithTheLimitDialog() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SpotBookmarkDao bookmarks = new SpotBookmarkDao(app);
        for (int i = 0; i < 100; i++) {
            net.brisavik.android.kankou.model.SpotDetail spot = new net.brisavik.android.kankou.model.SpotDetail();
            spot.spotId = "fav" + i;
            spot.spotName = "お気に入り" + i;
            spot.prefectureName = "東京都";
            spot.largeAreaName = "浅草・上野";
            spot.exLrgGenre = "01";
            bookmarks.insert(spot);
        }
        SpotEventDetailActivity activity = loadedSpot();

        activity.findViewById(R.id.detail_action_favorite_layout).performClick();

        assertEquals(app.getString(R.string.error_bookmark_limit, "100"),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(bookmarks.isExists("0130000001"));
    }

    @Test
    public void theTelReviewPhotoRepoAndAdOpenTheirScreens() throws Exception {
        SpotEventDetailActivity activity = loadedSpot();
        UiWait.until(() -> "浅草リバーサイドホテル".equals(text(activity, R.id.detail_info_advertise_hotel_text)));

        // A device with a dialer.
        Intent dial = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:03-0000-0001"));
        ResolveInfo dialer = new ResolveInfo();
        dialer.activityInfo = new ActivityInfo();
        dialer.activityInfo.packageName = "com.example.dialer";
        dialer.activityInfo.name = "Dialer";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(dial, dialer);
        activity.findViewById(R.id.detail_action_tel_layout).performClick();
        assertEquals(dial.getData(), shadowOf(activity).getNextStartedActivity().getData());

        activity.findViewById(R.id.view_detail_review_picture_image).performClick();
        Intent photo = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhotoGalleryReviewActivity.class.getName(), photo.getComponent().getClassName());
        assertTrue(photo.getStringExtra("url").endsWith("kuchikomi1.png"));

        activity.findViewById(R.id.view_detail_review_rplan_repo_layout).performClick();
        Intent repo = shadowOf(activity).getNextStartedActivity();
        assertEquals(RRepoActivity_.class.getName(), repo.getComponent().getClassName());
        assertEquals(text(activity, R.id.view_detail_review_rplan_repo_title_text),
                publicReportsWithAsakusa().get(repo.getStringExtra("key_ryotei_id")));

        activity.findViewById(R.id.detail_info_advertise_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent hotel = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, hotel.getAction());
        assertTrue(hotel.getDataString(), hotel.getDataString().contains("clicklog.do?h_id=300001"));
    }
}
