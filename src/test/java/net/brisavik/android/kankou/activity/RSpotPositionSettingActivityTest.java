package net.brisavik.android.kankou.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import net.brisavik.android.kankou.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RSpotPositionSettingActivityTest {

    @Test
    public void returnsThePointTheUserMovedTheMapTo() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RSpotPositionSettingActivity_.class)
                .putExtra("latitude", 35.0142).putExtra("longitude", 135.678);
        final RSpotPositionSettingActivity activity = Robolectric.buildActivity(RSpotPositionSettingActivity_.class, intent).setup().get();
        UiWait.until(() -> activity.findViewById(R.id.btn_setting).hasOnClickListeners());

        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.fragment);
        SupportMapFragment map = (SupportMapFragment) fragment.getChildFragmentManager().findFragmentById(R.id.map_fragment);
        final GoogleMap[] googleMap = new GoogleMap[1];
        map.getMapAsync(m -> googleMap[0] = m);
        UiWait.until(() -> googleMap[0] != null);
        // The map opens on the given point; the user then pans it a little to the east.
        assertEquals(135.678, googleMap[0].getCameraPosition().target.longitude, 1e-6);
        googleMap[0].moveCamera(CameraUpdateFactory.newLatLng(new LatLng(35.0142, 135.680)));

        activity.findViewById(R.id.btn_setting).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(35.0142, shadowOf(activity).getResultIntent().getDoubleExtra("latitude", 0), 1e-6);
        assertEquals(135.680, shadowOf(activity).getResultIntent().getDoubleExtra("longitude", 0), 1e-6);
    }
}
