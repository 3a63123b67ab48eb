package jp.evvetro.android.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowScanResult;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import jp.evvetro.android.PPGeoAreaResult;
import jp.evvetro.android.PPPPBeacon;
import jp.evvetro.android.PPSDKManager;
import jp.evvetro.android.PPSDKManagerListener;
import jp.evvetro.android.PPSettingsManager;
import jp.evvetro.android.PPWifiTagVisit;
import jp.evvetro.android.PPWifiVisit;
import jp.evvetro.android.PPiBeaconTagVisit;
import jp.evvetro.android.PPiBeaconVisit;
import jp.evvetro.android.geoarea.service.PPGeoAreaService;
import jp.evvetro.android.obfuscated.settings.DeviceState;
import stubs.server.StandInServer;
import stubs.server.StandInSettings;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DetectionTest {

    private static boolean waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 3000; i++) {
            if (done.call()) {
                return true;
            }
            Thread.sleep(10);
            try {
                shadowOf(Looper.getMainLooper()).idle();
            } catch (IllegalStateException finishedTwice) {
                // Robolectric finishes an ordered broadcast sent from a background thread once more on
                // the main looper; the broadcast itself was delivered.
                if (!"Broadcast already finished".equals(finishedTwice.getMessage())) {
                    throw finishedTwice;
                }
            }
        }
        return false;
    }

    /** The SDK started against the stand-in server, on a device whose location and Wi-Fi are on. */
    private static Application startedSdk() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandInSettings.point(app, StandInServer.shared());
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
        final boolean[] started = new boolean[1];
        PPSDKManager.serviceStartWithAppId(app, "IF-KNK-00001", new PPSDKManagerListener() {
            @Override
            public void onSuccessServiceStart() {
                started[0] = true;
            }

            @Override
            public void onFailureServiceStart(int errorCode) {
            }
        });
        assertTrue(waitFor(() -> started[0] && PPSDKManager.isServiceStarted(app)));
        return app;
    }

    private static Intent broadcast(Application app, String action, String key) {
        for (Intent sent : new ArrayList<>(shadowOf(app).getBroadcastIntents())) {
            if (action.equals(sent.getAction()) && sent.hasExtra(key)) {
                return sent;
            }
        }
        return null;
    }

    private static void scan(Application app, ScanResult... results) {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        ArrayList<ScanResult> list = new ArrayList<>();
        Collections.addAll(list, results);
        shadowOf(wifi).setScanResults(list);
        new PPScheduleReceiver().onReceive(app, new Intent("jp.evvetro.android.wifi.receiver.ALARM_ACTION"));
    }

    @Test
    public void wifiScansGiveArriveVisitAndDepartOfAKnownAccessPoint() throws Exception {
        Application app = startedSdk();
        PPSDKManager.startWifiDetection(app);
        assertTrue(waitFor(() -> PPSDKManager.isWifiStarted(app)));
        ScanResult asakusa = ShadowScanResult.newInstance("asakusa_free", "00:11:22:33:44:55", "", -50, 2412);
        ScanResult unknown = ShadowScanResult.newInstance("other", "66:77:88:99:aa:bb", "", -60, 2412);

        scan(app, asakusa, unknown);
        assertTrue(waitFor(() -> broadcast(app, "jp.evvetro.android.WIFI", "ppsdk_action_wifi_arrive") != null));
        PPWifiVisit arrive = (PPWifiVisit) broadcast(app, "jp.evvetro.android.WIFI", "ppsdk_action_wifi_arrive").getSerializableExtra("ppsdk_action_wifi_arrive");
        assertEquals("00:11:22:33:44:55", arrive.getPPWifi().getBssid());
        assertEquals(-50, arrive.getRssi());
        assertEquals("W0001", arrive.getPPWifi().getWifiUuid());
        PPWifiTagVisit tagArrive = (PPWifiTagVisit) broadcast(app, "jp.evvetro.android.WIFI_TAG", "ppsdk_action_wifi_tag_arrive").getSerializableExtra("ppsdk_action_wifi_tag_arrive");
        assertEquals("1", tagArrive.getPPWifiTag().getTagId());

        scan(app, asakusa);
        assertTrue(waitFor(() -> broadcast(app, "jp.evvetro.android.WIFI", "ppsdk_action_wifi_visit") != null));

        scan(app);
        assertTrue(waitFor(() -> broadcast(app, "jp.evvetro.android.WIFI", "ppsdk_action_wifi_depart") != null));
        PPWifiVisit depart = (PPWifiVisit) broadcast(app, "jp.evvetro.android.WIFI", "ppsdk_action_wifi_depart").getSerializableExtra("ppsdk_action_wifi_depart");
        assertEquals(arrive.getWifiSessionID(), depart.getWifiSessionID());

        PPSDKManager.stopWifiDetection(app);
        assertTrue(waitFor(() -> !PPSDKManager.isWifiStarted(app)));
    }

    private static byte[] iBeacon(String uuid, int major, int minor) {
        byte[] record = new byte[30];
        byte[] head = {0x02, 0x01, 0x06, 0x1a, (byte) 0xff, 0x4c, 0x00, 0x02, 0x15};
        System.arraycopy(head, 0, record, 0, head.length);
        String hex = uuid.replace("-", "");
        for (int i = 0; i < 16; i++) {
            record[9 + i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        record[25] = (byte) (major >> 8);
        record[26] = (byte) major;
        record[27] = (byte) (minor >> 8);
        record[28] = (byte) minor;
        record[29] = (byte) 0xc5;
        return record;
    }

    @Test
    public void iBeaconScanGivesArriveAndItsSessionFileGivesTheDepart() throws Exception {
        Application app = startedSdk();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        PPSDKManager.startBeaconDetection(app);
        assertTrue(waitFor(() -> StandInServer.shared().requests.stream().anyMatch(r -> r.path.endsWith("/beacon/ppbeacon_list.json.gz"))));
        CountDownLatch listsStored = new CountDownLatch(1);
        ThreadManager.getInstance().postToMainThread(listsStored::countDown);
        assertTrue(listsStored.await(30, TimeUnit.SECONDS));

        BeaconEventHandler.handleScanResult(app, iBeacon("F7826DA6-4FA2-4E98-8024-BC5B71E0893E", 100, 1), -70);
        assertTrue(waitFor(() -> broadcast(app, "jp.evvetro.android.BEACON", "ppsdk_action_beacon_arrive") != null));
        PPiBeaconVisit arrive = (PPiBeaconVisit) broadcast(app, "jp.evvetro.android.BEACON", "ppsdk_action_beacon_arrive").getSerializableExtra("ppsdk_action_beacon_arrive");
        assertEquals("F7826DA6-4FA2-4E98-8024-BC5B71E0893E_100_1", arrive.getPPiBeacon().getBeaconID());
        assertEquals("浅草入口", arrive.getPPiBeacon().getName());
        PPiBeaconTagVisit tagArrive = (PPiBeaconTagVisit) broadcast(app, "jp.evvetro.android.BEACON_TAG", "ppsdk_action_beacon_tag_arrive").getSerializableExtra("ppsdk_action_beacon_tag_arrive");
        assertEquals("1", tagArrive.getPPiBeaconTag().getTagId());

        BeaconEventHandler.flushVisits(app);
        assertTrue(waitFor(() -> broadcast(app, "jp.evvetro.android.BEACON", "ppsdk_action_beacon_depart") != null));
        PPiBeaconVisit depart = (PPiBeaconVisit) broadcast(app, "jp.evvetro.android.BEACON", "ppsdk_action_beacon_depart").getSerializableExtra("ppsdk_action_beacon_depart");
        assertEquals(arrive.getBeaconSessionID(), depart.getBeaconSessionID());
        assertNotNull(depart.getStartTime());
    }

    @Test
    public void stoppingTheSdkStopsItsBeaconScan() throws Exception {
        Application app = startedSdk();
        shadowOf(app.getPackageManager()).setSystemFeature("android.hardware.bluetooth_le", true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        PPSDKManager.startBeaconDetection(app);
        assertTrue(waitFor(() -> DeviceState.isBeaconRunning(app)));

        PPSDKManager.serviceStop(app);
        assertTrue(waitFor(() -> !PPSDKManager.isServiceStarted(app)));
        CountDownLatch settled = new CountDownLatch(2);
        ThreadManager.getInstance().postToMainThread(settled::countDown);
        ThreadManager.getInstance().postToNotificationThread(settled::countDown);
        assertTrue(settled.await(30, TimeUnit.SECONDS));
        assertFalse(DeviceState.isBeaconRunning(app));
        assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks().isEmpty());
    }

    @Test
    public void geofenceMonitoringFetchesTheAreasFencesThemAndStops() throws Exception {
        Application app = startedSdk();
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        android.location.Location asakusa = new android.location.Location(LocationManager.GPS_PROVIDER);
        asakusa.setLatitude(35.7148);
        asakusa.setLongitude(139.7967);
        asakusa.setTime(System.currentTimeMillis());
        shadowOf(locations).simulateLocation(asakusa);

        PPSDKManager.startGeofenceMonitoring(app);
        assertTrue(waitFor(() -> PPSDKManager.isGeoAreaStarted(app)));
        assertTrue(waitFor(() -> com.google.android.gms.location.LocationServices.GeofencingApi.getGeofences().stream()
                .anyMatch(fence -> "1".equals(fence.getRequestId()))));

        PPSDKManager.stopGeofenceMonitoring(app);
        assertTrue(waitFor(() -> !PPSDKManager.isGeoAreaStarted(app)));
    }

    /** Inside polygon area 2 (嵐山) of the stand-in server's list at 35.0100, outside it at 35.0300. */
    private static android.location.Location arashiyama(double latitude) {
        android.location.Location here = new android.location.Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(latitude);
        here.setLongitude(135.6700);
        here.setTime(System.currentTimeMillis());
        return here;
    }

    private static Intent geofenceEvent(int transition, double latitude) {
        return new Intent().putExtra(GeofencingEvent.EXTRA_TRANSITION, transition)
                .putStringArrayListExtra(GeofencingEvent.EXTRA_GEOFENCE_IDS, new ArrayList<>(Collections.singletonList("PolyGeoArea_0")))
                .putExtra(GeofencingEvent.EXTRA_LOCATION, arashiyama(latitude));
    }

    private static long geoAreaEvents(Application app, String key) {
        return new ArrayList<>(shadowOf(app).getBroadcastIntents()).stream()
                .filter(sent -> "jp.evvetro.android.GEOAREA".equals(sent.getAction()) && sent.hasExtra(key)).count();
    }

    private static boolean logged(String type) {
        return new ArrayList<>(StandInServer.shared().sdkLogs()).stream().anyMatch(log -> log.has("type")
                && type.equals(log.get("type").getAsString()) && "2".equals(log.get("geoarea_id").getAsString()));
    }

    @Test
    public void enterAndLeaveOfAPolygonAreaAreBroadcastAndLoggedAndTheNextEventIsHandled() throws Exception {
        Application app = startedSdk();
        PPSettingsManager.setSendLogGeoAreaAt(app, 0);
        PPSettingsManager.setSendLogGeoAreaLeft(app, 0);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(arashiyama(35.0100));
        PPSDKManager.startGeofenceMonitoring(app);
        assertTrue(waitFor(() -> PPSDKManager.isGeoAreaStarted(app)));

        Robolectric.buildIntentService(PPGeoAreaService.class, geofenceEvent(Geofence.GEOFENCE_TRANSITION_ENTER, 35.0100)).create().handleIntent();
        assertTrue(waitFor(() -> geoAreaEvents(app, "ppsdk_action_geo_area_at") == 1 && logged("at")));
        PPGeoAreaResult at = broadcast(app, "jp.evvetro.android.GEOAREA", "ppsdk_action_geo_area_at").getParcelableExtra("ppsdk_action_geo_area_at");
        assertEquals("2", at.getPpGeoArea().getGeoAreaID());

        Robolectric.buildIntentService(PPGeoAreaService.class, geofenceEvent(Geofence.GEOFENCE_TRANSITION_EXIT, 35.0300)).create().handleIntent();
        assertTrue(waitFor(() -> geoAreaEvents(app, "ppsdk_action_geo_area_left") == 1 && logged("left")));
        PPGeoAreaResult left = broadcast(app, "jp.evvetro.android.GEOAREA", "ppsdk_action_geo_area_left").getParcelableExtra("ppsdk_action_geo_area_left");
        assertEquals(at.getGeoAreaSessionID(), left.getGeoAreaSessionID());
        assertEquals("嵐山", left.getPpGeoArea().getGeoAreaName());

        Robolectric.buildIntentService(PPGeoAreaService.class, geofenceEvent(Geofence.GEOFENCE_TRANSITION_ENTER, 35.0100)).create().handleIntent();
        assertTrue(waitFor(() -> geoAreaEvents(app, "ppsdk_action_geo_area_at") == 2));

        PPSDKManager.stopGeofenceMonitoring(app);
        assertTrue(waitFor(() -> !PPSDKManager.isGeoAreaStarted(app)));
    }

    @Test
    public void ppBeaconFrameIsDecryptedWithItsKeyAndGivesAnArriveWithTheBattery() throws Exception {
        JsonObject ppBeacon = StandInServer.shared().data().getAsJsonObject("evvetro").getAsJsonArray("ppbeacons").get(0).getAsJsonObject();
        ppBeacon.addProperty("hashkey", "0A0B0C0D");
        Application app = startedSdk();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        PPSDKManager.startBeaconDetection(app);
        assertTrue(waitFor(() -> StandInServer.shared().requests.stream().anyMatch(r -> r.path.endsWith("/beacon/ppbeacon_list.json.gz"))));
        CountDownLatch listsStored = new CountDownLatch(1);
        ThreadManager.getInstance().postToMainThread(listsStored::countDown);
        assertTrue(listsStored.await(30, TimeUnit.SECONDS));

        byte[] plain = {0x0a, 0x0b, 0x0c, 0x0d, 85, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(MessageDigest.getInstance("MD5").digest(ppBeacon.get("beaconkey").getAsString().getBytes("UTF-8")), "AES"));
        byte[] frame = new byte[31];
        byte[] head = {0x02, 0x01, 0x06, 0x03, 0x03, 0x0f, 0x18, 0x17, 0x16, 0x0f, 0x18, 0x0a, 0x0b, 0x0c, 0x0d};
        System.arraycopy(head, 0, frame, 0, head.length);
        System.arraycopy(cipher.doFinal(plain), 0, frame, 15, 16);

        BeaconEventHandler.handleScanResult(app, frame, -60);
        assertTrue(waitFor(() -> broadcast(app, "jp.evvetro.android.BEACON", "ppsdk_action_beacon_arrive") != null));
        PPiBeaconVisit arrive = (PPiBeaconVisit) broadcast(app, "jp.evvetro.android.BEACON", "ppsdk_action_beacon_arrive").getSerializableExtra("ppsdk_action_beacon_arrive");
        assertEquals("PP0001", arrive.getPPiBeacon().getBeaconID());
        assertEquals("85", ((PPPPBeacon) arrive.getPPiBeacon()).getBatteryStr());
    }
}
