package net.brisavik.android.kankou.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

@RunWith(RobolectricTestRunner.class)
public class MyLocationManagerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> calls = new ArrayList<>();
    private final List<Location> locations = new ArrayList<>();

    private MyLocationManager start() {
        MyLocationManager manager = new MyLocationManager(app);
        manager.setCallback(new MyLocationManager.Callback() {
            @Override
            public void onLastKnownLocationSuccess(Location location) {
                calls.add("last");
                locations.add(location);
            }

            @Override
            public void onMyLocationSuccess(Location location) {
                calls.add("fix");
                locations.add(location);
            }

            @Override
            public void onMyLocationFailure() {
                calls.add("failure");
            }
        });
        manager.startMyLocation();
        return manager;
    }

    private static Location location(long time) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(35.7148);
        location.setLongitude(139.7967);
        location.setTime(time);
        return location;
    }

    private ShadowLocationManager gpsOn() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ShadowLocationManager shadow = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        shadow.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        shadow.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        return shadow;
    }

    @Test
    public void recentLastKnownLocationIsReportedAtOnce() {
        ShadowLocationManager shadow = gpsOn();
        Location recent = location(System.currentTimeMillis() - 60 * 1000);
        shadow.setLastKnownLocation(LocationManager.GPS_PROVIDER, recent);

        start();

        assertEquals("[last]", calls.toString());
        assertEquals(recent.getLatitude(), locations.get(0).getLatitude(), 0);
    }

    @Test
    public void staleLastLocationWaitsForOneNewFix() {
        ShadowLocationManager shadow = gpsOn();
        shadow.setLastKnownLocation(LocationManager.GPS_PROVIDER, location(System.currentTimeMillis() - MyLocationManager.LIMIT_FRESHNESS - 1000));

        start();
        Location fix = location(System.currentTimeMillis());
        shadow.simulateLocation(fix);
        shadow.simulateLocation(location(System.currentTimeMillis()));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("[fix]", calls.toString());
        assertEquals(fix.getTime(), locations.get(0).getTime());
    }

    @Test
    public void noFixInTimeIsAFailure() {
        gpsOn();
        start();

        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(MyLocationManager.TIMEOUT));

        assertEquals("[failure]", calls.toString());
    }

    @Test
    public void withoutAnEnabledProviderItFails() {
        ShadowLocationManager shadow = gpsOn();
        shadow.setProviderEnabled(LocationManager.GPS_PROVIDER, false);

        MyLocationManager manager = start();

        assertEquals("[failure]", calls.toString());
        assertNull(manager.getLocationManager());
    }
}
