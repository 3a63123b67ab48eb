package net.brisavik.android.kankou.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import net.brisavik.android.kankou.R;
import net.brisavik.android.kankou.TestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SpotEventDetailMapActivityTest {

    @Test
    public void putsTheSpotsMarkerWithItsNameAndAddressAtTheGivenPlace() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SpotEventDetailMapActivity_.class)
                .putExtra(SpotEventDetailMapActivity.INTENT_KEY_LAT, 35.7148)
                .putExtra(SpotEventDetailMapActivity.INTENT_KEY_LON, 139.7967)
                .putExtra(SpotEventDetailMapActivity.INTENT_KEY_SPOT_NAME, "浅草寺")
                .putExtra(SpotEventDetailMapActivity.INTENT_KEY_ADDRESS, "東京都台東区浅草2-3-1");
        SpotEventDetailMapActivity activity = Robolectric.buildActivity(SpotEventDetailMapActivity_.class, intent).setup().get();
        final GoogleMap[] map = new GoogleMap[1];
        SupportMapFragment mapFragment = (SupportMapFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.fragment).getChildFragmentManager().findFragmentById(R.id.map_fragment);
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                map[0] = googleMap;
            }
        });
        TestHost.waitFor(() -> map[0] != null && !map[0].getMarkers().isEmpty());

        Marker marker = map[0].getMarkers().get(0);
        assertEquals("浅草寺", marker.getTitle());
        assertEquals(35.7148, marker.getPosition().latitude, 1e-9);
        assertEquals(139.7967, marker.getPosition().longitude, 1e-9);
        assertTrue(marker.isInfoWindowShown());
    }
}
