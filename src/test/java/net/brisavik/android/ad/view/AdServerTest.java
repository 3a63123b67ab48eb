package net.brisavik.android.ad.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import jp.co.velravik.rs1.androidlib.view.WebImageView;

import net.brisavik.android.ad.R;
import net.brisavik.android.ad.ws.AdWsTask;
import net.brisavik.android.ad.ws.ClickLogHandler;

import java.io.File;
import java.util.LinkedHashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.server.StandInServer;
import stubs.server.StandInSettings;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AdServerTest {

    private static Activity debugActivityOnServer(StandInServer server) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        StandInSettings.point(activity, server);
        return activity;
    }

    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void bannerShowsAHotelWhoseClickLogTheServerCounts() throws Exception {
        StandInServer server = StandInServer.shared();
        Activity activity = debugActivityOnServer(server);
        BannerAdView banner = new BannerAdView(activity);
        activity.setContentView(banner);

        banner.showBannerAd("130000");
        waitFor(() -> banner.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals("浅草リバーサイドホテル",
                ((TextView) banner.findViewById(R.id.banner_ad_hotel_name)).getText().toString());
        // its photo is fetched by ImageLoader into the disk cache and shown
        ImageView photo = (ImageView) ((WebImageView) banner.findViewById(R.id.banner_ad_photo)).getChildAt(1);
        File cache = new File(activity.getCacheDir(), "images/" + Integer.toHexString(photo.getTag().hashCode()));
        waitFor(() -> photo.getDrawable() != null);
        assertTrue(cache.length() > 0);

        final ClickLogHandler[] logged = new ClickLogHandler[1];
        new AdWsTask<ClickLogHandler>(activity, ClickLogHandler.createInstance(banner.getClickLogURL()),
                handler -> logged[0] = handler).execute(new LinkedHashMap<String, String>());
        waitFor(() -> logged[0] != null);
        assertEquals(200, logged[0].httpStatusCode);
        boolean counted = false;
        for (StandInServer.Req r : server.requests) {
            counted |= r.path.equals("/uw/clicklog.do") && banner.getHotelCode().equals(r.p("h_id"));
        }
        assertTrue(counted);
    }

    @Test
    public void clickAdStaysHiddenWhenTheServerHasNoHotels() throws Exception {
        StandInServer server = StandInServer.shared();
        Activity activity = debugActivityOnServer(server);
        ClickAdView view = new ClickAdView(activity, "3", null, null);
        activity.setContentView(view);
        int before = server.requests.size();

        view.showClickAd("999999", null);
        waitFor(() -> server.requests.size() > before);
        for (int i = 0; i < 20; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.GONE, view.getVisibility());
    }

    @Test
    public void clickAdDetailUrlCarriesTheVisitorId() throws Exception {
        Activity activity = debugActivityOnServer(StandInServer.shared());
        ClickAdView view = new ClickAdView(activity, "3", null, null);
        view.setVid("0123abcd");
        activity.setContentView(view);

        view.showClickAd("130000", "136200");
        waitFor(() -> view.getVisibility() == View.VISIBLE);

        String detail = Uri.parse(String.valueOf(view.getTag())).getQueryParameter("detailURL");
        assertEquals("https://hotel.example/yad300001/&sc_vid=0123abcd&sc_ap=1", detail);
    }
}
