package net.brisavik.android.kankou.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.widget.ListView;
import android.widget.TextView;

import net.brisavik.android.kankou.R;
import net.brisavik.android.kankou.util.CouponUtil;
import net.brisavik.android.kankou.util.HandlerUtils;
import net.brisavik.android.kankou.util.SharedPreferencesUtils;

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
public class CouponSpotListActivityTest {

    @Test
    public void listsTheServersCouponSpotsAndFiltersThemByCategory() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandInSettings.point(app, StandInServer.shared());
        HandlerUtils.init(app);

        final CouponSpotListActivity activity = Robolectric.buildActivity(CouponSpotListActivity.class).setup().get();
        final ListView list = activity.findViewById(android.R.id.list);
        // The coupon spots and areas come from the server's static XML: a header row, then one row
        // per coupon (the bicycle shop has two).
        UiWait.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);

        activity.findViewById(R.id.title_action_1).performClick();
        Intent filter = shadowOf(activity).getNextStartedActivity();
        assertEquals(CouponFilterActivity.class.getName(), filter.getComponent().getClassName());
        shadowOf(activity).receiveResult(filter, Activity.RESULT_OK,
                new Intent().putExtra("area_code", "karea00001").putExtra("category_code", "kcate02"));

        assertEquals(3, list.getAdapter().getCount());
        Cursor row = (Cursor) list.getAdapter().getItem(1);
        assertEquals("嵐山 貸し自転車", row.getString(row.getColumnIndex("spot_name")));
        assertEquals("表示2件", ((TextView) activity.findViewById(R.id.display_count)).getText().toString());
    }

    @Test
    public void theCouponNotificationsTapOpensTopThenTheGeofencesCoupons() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandInSettings.point(app, StandInServer.shared());
        HandlerUtils.init(app);
        SharedPreferencesUtils.saveAlreadyDisplayTutorial(app, true);
        SharedPreferencesUtils.saveAlreadyDisplayPpsdkTutorial(app, true);

        // The intent the alarm's notification opens.
        Intent tap = new Intent(app, TopActivity_.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .putExtra(CouponUtil.GEOFENCE_ID, "G0003");
        TopActivity top = Robolectric.buildActivity(TopActivity_.class, tap).setup().get();
        Intent coupons = shadowOf(top).getNextStartedActivity();
        assertEquals(CouponSpotListActivity.class.getName(), coupons.getComponent().getClassName());
        assertEquals("G0003", coupons.getStringExtra(CouponUtil.GEOFENCE_ID));

        final CouponSpotListActivity activity = Robolectric.buildActivity(CouponSpotListActivity.class, coupons).setup().get();
        final ListView list = activity.findViewById(android.R.id.list);
        // Only the bicycle shop lies in geofence G0003: a header row, then its two coupons.
        UiWait.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        Cursor row = (Cursor) list.getAdapter().getItem(1);
        assertEquals("嵐山 貸し自転車", row.getString(row.getColumnIndex("spot_name")));
    }
}
