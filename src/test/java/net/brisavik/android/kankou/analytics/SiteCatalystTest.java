package net.brisavik.android.kankou.analytics;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.net.Uri;
import android.preference.PreferenceManager;

import java.lang.reflect.Field;

import com.adobe.mobile.Config;
import com.google.firebase.analytics.FirebaseAnalytics;

import net.brisavik.android.kankou.util.SharedPreferencesUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SiteCatalystTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Adobe's debug log shows each queued hit; no config file, so nothing is sent.
        Config.setDebugLogging(true);
        // The one instance of the process, made anew for this test's application.
        Field instance = AnalyticsUtils.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** The first hit Adobe queued (on its own thread) that holds the text, or null after 5 s. */
    private static String hitWith(String text) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
                if (item.msg.contains("Request Queued") && Uri.decode(item.msg).contains(text)) {
                    return Uri.decode(item.msg);
                }
            }
            Thread.sleep(50);
        }
        return null;
    }

    private static String lastLog(String tag) {
        String msg = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (tag.equals(item.tag)) {
                msg = item.msg;
            }
        }
        return msg;
    }

    @Test
    public void couponPageStateCarriesPageChannelAndCouponData() throws Exception {
        SiteCatalystUtil.trackStateCouponPage(app, SiteCatalystPage.COUPON_DETAIL, "136200", "kcate00001", "C0001");

        String hit = hitWith("pageName=" + SiteCatalystPage.COUPON_DETAIL.pageName);
        assertTrue(hit, hit.contains("channel=" + SiteCatalystPage.COUPON_DETAIL.channel));
        assertTrue(hit, hit.contains("prop16=136200"));
        assertTrue(hit, hit.contains("prop15=kcate00001"));
        assertTrue(hit, hit.contains("prop13=C0001"));
        assertTrue(hit, hit.contains("prop10=AP:Android"));
    }

    @Test
    public void actionCarriesTheStoredVisitorId() throws Exception {
        SharedPreferencesUtils.saveVid(app, "0123456789abcdef0123456789abcdef");

        new SiteCatalyst(app).trackAction("tap_banner");

        String hit = hitWith("action=tap_banner");
        assertTrue(hit, hit.contains("eVar70=0123456789abcdef0123456789abcdef"));
    }

    @Test
    public void firstLaunchCountsAsInstallThenAsLaunch() throws Exception {
        AnalyticsUtils analytics = AnalyticsUtils.getInstance(app);

        analytics.fireLaunch();
        analytics.fireLaunch();

        String install = hitWith("pageName=" + Page.APP_INSTALL.title);
        assertTrue(install, install.contains("events=event21,event22"));
        String launch = hitWith("pageName=" + Page.APP_LAUNCH.title);
        assertTrue(launch, launch.contains("prop51=kokunai"));
    }

    @Test
    public void launchAfterAnotherVersionCountsAsUpdate() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt(AnalyticsUtils.LAST_VERSION_CODE_KEY, Integer.MAX_VALUE).commit();

        AnalyticsUtils.getInstance(app).fireLaunch();

        String update = hitWith("pageName=" + Page.APP_UPDATE.title);
        assertTrue(update, update.contains("events=event21,event23"));
    }

    @Test
    public void couponPageViewCarriesCategoryAndId() throws Exception {
        AnalyticsUtils.getInstance(app).trackCouponInfoOverridesedPageView(Page.COUPON_SPOT_LIST, "kcate00002", "136200");

        String hit = hitWith("pageName=" + Page.COUPON_SPOT_LIST.title);
        assertTrue(hit, hit.contains("page=coupon_spot:list"));
        assertTrue(hit, hit.contains("coupon_category=kcate00002"));
        assertTrue(hit, hit.contains("coupon_id=136200"));
    }

    @Test
    public void searchPageViewIsLoggedToFirebase() {
        AnalyticsUtils.trackViewContent(FirebaseAnalytics.getInstance(app), SiteCatalystPage.TOP);

        String event = lastLog("FirebaseAnalytics");
        assertTrue(event, event.contains("view_content"));
        assertTrue(event, event.contains(SiteCatalystPage.TOP.pageName));
    }
}
