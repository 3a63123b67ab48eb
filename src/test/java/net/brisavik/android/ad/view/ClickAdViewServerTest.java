package net.brisavik.android.ad.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import net.brisavik.android.ad.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.server.StandInServer;
import stubs.server.StandInSettings;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ClickAdViewServerTest {

    @Test
    public void showsAHotelOfThePrefectureAndKeepsItsDetailUrl() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        StandInSettings.point(activity, StandInServer.shared());
        // A debug build asks the JWS base URL's host for ads.
        activity.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        ClickAdView view = new ClickAdView(activity, "3", null, null);
        activity.setContentView(view);

        view.showClickAd("130000", "136200");
        for (int i = 0; i < 200 && view.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(View.VISIBLE, view.getVisibility());
        // The data set's one hotel in Tokyo's 23 wards.
        assertEquals("浅草リバーサイドホテル", ((TextView) view.findViewById(R.id.click_ad_hotel_name)).getText().toString());
        // The click goes through the server's click log, which leads on to the hotel's page.
        Uri detail = Uri.parse(String.valueOf(view.getTag()));
        assertEquals("/uw/clicklog.do", detail.getPath());
        assertEquals("https://hotel.example/yad300001/", detail.getQueryParameter("detailURL"));
    }
}
