package net.brisavik.android.kankou.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import net.brisavik.android.kankou.R;
import net.brisavik.android.kankou.util.HandlerUtils;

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
public class CouponSpotMapActivityTest {

    @Test
    public void pinsTheListsCouponSpotsAndShowsTheTappedOneInThePanel() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandInSettings.point(app, StandInServer.shared());
        HandlerUtils.init(app);
        CouponSpotListActivity list = Robolectric.buildActivity(CouponSpotListActivity.class).setup().get();
        final ListView listView = list.findViewById(android.R.id.list);
        UiWait.until(() -> listView.getAdapter() != null && listView.getAdapter().getCount() > 1);
        list.findViewById(R.id.title_action_2).performClick();
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(CouponSpotMapActivity.class.getName(), intent.getComponent().getClassName());

        CouponSpotMapActivity map = Robolectric.buildActivity(CouponSpotMapActivity.class, intent).setup().get();
        final GoogleMap[] googleMap = new GoogleMap[1];
        ((SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.map_fragment)).getMapAsync(m -> googleMap[0] = m);
        UiWait.until(() -> googleMap[0] != null && googleMap[0].getMarkers().size() == 3);

        googleMap[0].performMarkerClick(googleMap[0].getMarkers().get(1));
        View panel = map.findViewById(R.id.panel);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals("嵐山 貸し自転車", ((TextView) panel.findViewById(R.id.name)).getText().toString());
        panel.performClick();
        assertEquals("C0002", shadowOf(map).getNextStartedActivity().getStringExtra("coupon_spot_id"));
    }
}
