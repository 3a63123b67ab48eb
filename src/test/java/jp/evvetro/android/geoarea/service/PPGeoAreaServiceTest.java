package jp.evvetro.android.geoarea.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.location.Geofence;
import com.google.gson.JsonObject;
import com.google.android.gms.location.GeofencingEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import jp.evvetro.android.PPGeoAreaResult;
import jp.evvetro.android.PPSettingsManager;
import jp.evvetro.android.logger.PPLogger;
import jp.evvetro.android.logger.db.PPLoggerLocationDBUtil;
import jp.evvetro.android.obfuscated.cache.NearbyBeaconStore;
import jp.evvetro.android.obfuscated.model.GeoArea;
import jp.evvetro.android.obfuscated.model.GeoAreaLocation;
import jp.evvetro.android.obfuscated.model.GeoAreaTag;
import stubs.server.StandInServer;
import stubs.server.StandInSettings;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PPGeoAreaServiceTest {

    private static GeoArea asakusa() {
        GeoArea area = new GeoArea();
        area.geoAreaId = 7;
        area.name = "浅草";
        area.areaType = 1;
        area.shapeType = 1;
        GeoAreaLocation centre = new GeoAreaLocation();
        centre.geoAreaId = 7;
        centre.num = 1;
        centre.latitude = 35.7148;
        centre.longitude = 139.7967;
        centre.radius = 300;
        area.locations = new ArrayList<>(Collections.singletonList(centre));
        GeoAreaTag tag = new GeoAreaTag();
        tag.geoAreaId = 7;
        tag.geoAreaTagId = "12";
        tag.geoAreaTagName = "sightseeing";
        area.tags = new ArrayList<>(Collections.singletonList(tag));
        return area;
    }

    private static Intent geofenceEvent(int transition, String... ids) {
        Location here = new Location("gps");
        here.setLatitude(35.7148);
        here.setLongitude(139.7967);
        return new Intent().putExtra(GeofencingEvent.EXTRA_TRANSITION, transition)
                .putStringArrayListExtra(GeofencingEvent.EXTRA_GEOFENCE_IDS, new ArrayList<>(Arrays.asList(ids)))
                .putExtra(GeofencingEvent.EXTRA_LOCATION, here);
    }

    private static Intent awaitBroadcast(Application app, String key) throws Exception {
        for (int i = 0; i < 3000; i++) {
            try {
                for (Intent sent : shadowOf(app).getBroadcastIntents()) {
                    if ("jp.evvetro.android.GEOAREA".equals(sent.getAction()) && sent.hasExtra(key)) {
                        return sent;
                    }
                }
            } catch (java.util.ConcurrentModificationException sentMeanwhile) {
                continue;
            }
            Thread.sleep(10);
        }
        return null;
    }

    /** The event log of that type for the area, as the stand-in server received it. */
    private static JsonObject postedLog(String type) throws Exception {
        for (int i = 0; i < 3000; i++) {
            for (JsonObject log : new ArrayList<>(StandInServer.shared().sdkLogs())) {
                if (log.has("type") && type.equals(log.get("type").getAsString()) && "7".equals(log.get("geoarea_id").getAsString())) {
                    return log;
                }
            }
            Thread.sleep(10);
        }
        return null;
    }

    @Test
    public void enterAndExitOfAStoredAreaAreBroadcastAndLogged() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandInSettings.point(app, StandInServer.shared());
        PPSettingsManager.setSendLogGeoAreaAt(app, 0);
        PPSettingsManager.setSendLogGeoAreaLeft(app, 0);
        assertTrue(NearbyBeaconStore.saveNearbyBeacons(app, new ArrayList<>(Collections.singletonList(asakusa()))));

        Robolectric.buildIntentService(PPGeoAreaService.class, geofenceEvent(Geofence.GEOFENCE_TRANSITION_ENTER, "7")).create().handleIntent();
        Intent at = awaitBroadcast(app, "ppsdk_action_geo_area_at");

        assertNotNull(at);
        assertEquals(app.getPackageName(), at.getPackage());
        PPGeoAreaResult entered = at.getParcelableExtra("ppsdk_action_geo_area_at");
        assertEquals("7", entered.getPpGeoArea().getGeoAreaID());
        assertEquals("浅草", entered.getPpGeoArea().getGeoAreaName());
        JsonObject atLog = postedLog("at");
        assertEquals("浅草", atLog.get("name").getAsString());
        assertEquals("12", atLog.get("wkt").getAsString());

        Robolectric.buildIntentService(PPGeoAreaService.class, geofenceEvent(Geofence.GEOFENCE_TRANSITION_EXIT, "7")).create().handleIntent();
        Intent left = awaitBroadcast(app, "ppsdk_action_geo_area_left");

        assertNotNull(left);
        PPGeoAreaResult exited = left.getParcelableExtra("ppsdk_action_geo_area_left");
        assertEquals(entered.getGeoAreaSessionID(), exited.getGeoAreaSessionID());
        assertNotNull(postedLog("left"));
    }

    @Test
    public void anEnteredCircleLogsTheLocationThoughALaterFenceOfTheEventIsUnknown() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandInSettings.point(app, StandInServer.shared());
        assertTrue(NearbyBeaconStore.saveNearbyBeacons(app, new ArrayList<>(Collections.singletonList(asakusa()))));
        PPLogger.getLogger(app).start();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Intent enter = geofenceEvent(Geofence.GEOFENCE_TRANSITION_ENTER, "7", "8");
        shadowOf(locations).simulateLocation(enter.getParcelableExtra(GeofencingEvent.EXTRA_LOCATION));

        Robolectric.buildIntentService(PPGeoAreaService.class, enter).create().handleIntent();

        assertNotNull(awaitBroadcast(app, "ppsdk_action_geo_area_at"));
        for (int i = 0; i < 3000 && PPLoggerLocationDBUtil.getLocationValueBeforeDate(app, System.currentTimeMillis() + 1).isEmpty(); i++) {
            Thread.sleep(10);
        }
        assertEquals(1, PPLoggerLocationDBUtil.getLocationValueBeforeDate(app, System.currentTimeMillis() + 1).size());
    }
}
