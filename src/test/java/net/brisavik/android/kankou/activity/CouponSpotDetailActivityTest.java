package net.brisavik.android.kankou.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import net.brisavik.android.kankou.R;
import net.brisavik.android.kankou.util.HandlerUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import stubs.server.StandInServer;
import stubs.server.StandInSettings;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CouponSpotDetailActivityTest {

    private Intent mDetail;

    /** Opens the first coupon of the list, which loads the coupons from the server. */
    @Before
    public void openTheFirstCouponSpotOfTheList() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandInSettings.point(app, StandInServer.shared());
        HandlerUtils.init(app);
        CouponSpotListActivity list = Robolectric.buildActivity(CouponSpotListActivity.class).setup().get();
        final ListView listView = list.findViewById(android.R.id.list);
        UiWait.until(() -> listView.getAdapter() != null && listView.getAdapter().getCount() > 1);
        shadowOf(listView).performItemClick(1);
        mDetail = shadowOf(list).getNextStartedActivity();
    }

    @Test
    public void showsTheSpotFromTheDatabaseAndOpensItsCoupon() {
        assertEquals("C0001", mDetail.getStringExtra("coupon_spot_id"));
        CouponSpotDetailActivity detail = Robolectric.buildActivity(CouponSpotDetailActivity.class, mDetail).setup().get();
        assertEquals("東京都台東区浅草1-2-3", ((TextView) detail.findViewById(R.id.address)).getText().toString());

        detail.findViewById(R.id.see_coupon_button).performClick();
        Intent coupon = shadowOf(detail).getNextStartedActivity();
        assertEquals(CouponDetailActivity.class.getName(), coupon.getComponent().getClassName());
        assertEquals("CI0001", coupon.getStringExtra(CouponDetailActivity.COUPON_ID));
    }

    @Test
    public void couponDetailShowsTheCouponAndSendsTheLtvConversion() {
        Intent coupon = new Intent(RuntimeEnvironment.getApplication(), CouponDetailActivity.class)
                .putExtra(CouponDetailActivity.SPOT_NAME, "浅草 甘味処")
                .putExtra(CouponDetailActivity.COUPON_ID, "CI0001")
                .putExtra(CouponDetailActivity.COUPON_SPOT_ID, "C0001");
        CouponDetailActivity detail = Robolectric.buildActivity(CouponDetailActivity.class, coupon).setup().get();
        assertEquals("ドリンク1杯無料", ((TextView) detail.findViewById(R.id.coupon_detail_coupon_title)).getText().toString());
        assertTrue(ShadowLog.getLogsForTag("F.O.X").stream().anyMatch(l -> l.msg.equals("ltv conversion 3117")));
    }
}
