package jp.evvetro.android.obfuscated.wifi;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import jp.evvetro.android.PPWifi;
import jp.evvetro.android.PPWifiTag;
import jp.evvetro.android.PPWifiTagVisit;
import jp.evvetro.android.PPWifiVisit;
import jp.evvetro.android.obfuscated.cache.TileStore;
import jp.evvetro.android.obfuscated.events.EventDispatcher;
import jp.evvetro.android.obfuscated.model.Tile;
import jp.evvetro.android.obfuscated.model.WifiTag;
import jp.evvetro.android.obfuscated.settings.PrefsStore;
import jp.evvetro.android.obfuscated.settings.SettingsStore;
import jp.evvetro.android.tasks.PPScheduleReceiver;

/**
 * The Wi-Fi scan manager. While Wi-Fi detection runs, an alarm (ALARM_ACTION to
 * PPScheduleReceiver) asks for a scan every scan interval; each scan's access points are matched
 * against the stored Wi-Fi list by BSSID. A known access point that appears starts a session
 * (arrive), one still seen is a visit, one no longer seen ends it (depart). Each is logged and
 * sent as the package-local broadcasts jp.evvetro.android.WIFI and WIFI_TAG. Sessions are kept in
 * the preference file pp_wifi_session as "sessionId,startMillis,lastMillis" by BSSID.
 */
public final class BeaconManager {
    public static final String ALARM_ACTION = "jp.evvetro.android.wifi.receiver.ALARM_ACTION";
    private static final String SESSIONS = "pp_wifi_session";
    private static BeaconManager instance;

    private int highScanInterval;
    private int lowScanInterval;
    private boolean noCreateVisitLog;
    private boolean createDetectLog;

    private BeaconManager() {
    }

    public static synchronized BeaconManager getInstance() {
        if (instance == null) {
            instance = new BeaconManager();
        }
        return instance;
    }

    public void setHighScanInterval(Context context, int millis) {
        highScanInterval = millis;
    }

    public void setLowScanInterval(Context context, int millis) {
        lowScanInterval = millis;
    }

    public void setNoCreateVisitLogFlag(Context context, boolean flag) {
        noCreateVisitLog = flag;
    }

    public void setCreateDetectLogFlag(Context context, boolean flag) {
        createDetectLog = flag;
    }

    /** Starts scanning; false when the device has no Wi-Fi. */
    public boolean startWifi(Context context) {
        if (context.getApplicationContext().getSystemService(Context.WIFI_SERVICE) == null) {
            return false;
        }
        startBeaconScan(context);
        return true;
    }

    /** Stops scanning and ends every open session. */
    public void stopWifi(Context context) {
        stopBeaconScan(context);
        detect(context, new ArrayList<ScanResult>());
    }

    /** Runs one scan and arms the alarm for the next. */
    public void startBeaconScan(Context context) {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifi == null) {
            return;
        }
        wifi.startScan();
        List<ScanResult> results = wifi.getScanResults();
        detect(context, results == null ? new ArrayList<ScanResult>() : results);
        int interval = highScanInterval > 0 ? highScanInterval : (lowScanInterval > 0 ? lowScanInterval : SettingsStore.getWifiHighScanInterval(context));
        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarm.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + Math.max(interval, 1000), alarmIntent(context));
    }

    public void stopBeaconScan(Context context) {
        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarm.cancel(alarmIntent(context));
    }

    private static PendingIntent alarmIntent(Context context) {
        Intent intent = new Intent(context, PPScheduleReceiver.class).setAction(ALARM_ACTION);
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    private void detect(Context context, List<ScanResult> results) {
        List<String> bssids = new ArrayList<String>();
        for (ScanResult r : results) {
            bssids.add(r.BSSID);
        }
        Map<String, Tile> tiles = new HashMap<String, Tile>();
        HashMap<String, Tile> byId = TileStore.loadMapByKeys(context, bssids);
        if (byId != null) {
            for (Tile t : byId.values()) {
                tiles.put(t.bssid, t);
            }
        }
        long now = System.currentTimeMillis();
        Map<String, ?> open = context.getSharedPreferences(SESSIONS, Context.MODE_PRIVATE).getAll();
        for (ScanResult r : results) {
            Tile tile = tiles.get(r.BSSID);
            if (tile == null) {
                continue;
            }
            String line = (String) open.get(r.BSSID);
            if (line == null) {
                String session = UUID.randomUUID().toString();
                PrefsStore.putString(context, SESSIONS, r.BSSID, session + "," + now + "," + now);
                dispatch(context, tile, r.level, session, now, now, "arrive");
            } else {
                String[] s = line.split(",");
                PrefsStore.putString(context, SESSIONS, r.BSSID, s[0] + "," + s[1] + "," + now);
                if (!noCreateVisitLog) {
                    dispatch(context, tile, r.level, s[0], Long.parseLong(s[1]), now, "visit");
                }
            }
        }
        for (Map.Entry<String, ?> e : open.entrySet()) {
            if (!bssids.contains(e.getKey())) {
                String[] s = ((String) e.getValue()).split(",");
                PrefsStore.remove(context, SESSIONS, e.getKey());
                Tile tile = new Tile();
                tile.bssid = e.getKey();
                Tile known = tiles.get(e.getKey());
                dispatch(context, known != null ? known : tile, 0, s[0], Long.parseLong(s[1]), Long.parseLong(s[2]), "depart");
            }
        }
    }

    private void dispatch(Context context, Tile tile, int rssi, String session, long start, long last, String kind) {
        List<PPWifiTag> tags = new ArrayList<PPWifiTag>();
        if (tile.tags != null) {
            for (WifiTag t : tile.tags) {
                tags.add(new PPWifiTag(t.tagId, t.tagName));
            }
        }
        PPWifi wifi = new PPWifi(tile.wifiId, tile.wifiName, tile.bssid, tile.ssid, tags);
        PPWifiVisit visit = new PPWifiVisit(wifi, rssi, new java.util.Date(start), new java.util.Date(last), last - start, session);
        String location = tile.wifiId == null ? tile.bssid : tile.wifiId;
        if ("arrive".equals(kind)) {
            EventDispatcher.wifiArrive(context, location, tile.longitude, tile.latitude, tile.bssid, String.valueOf(last), null);
        } else if ("visit".equals(kind)) {
            EventDispatcher.wifiVisit(context, location, tile.longitude, tile.latitude, tile.bssid, String.valueOf(last - start), null);
        } else {
            EventDispatcher.wifiDepart(context, location, tile.longitude, tile.latitude, tile.bssid, String.valueOf(last - start), null);
        }
        send(context, "jp.evvetro.android.WIFI", "ppsdk_action_wifi_" + kind, visit);
        for (PPWifiTag tag : tags) {
            send(context, "jp.evvetro.android.WIFI_TAG", "ppsdk_action_wifi_tag_" + kind,
                    new PPWifiTagVisit(visit, tag, visit.getStartTime(), visit.getLastUpdateTime(), visit.getDwellTime(), session));
        }
    }

    private static void send(Context context, String action, String key, java.io.Serializable value) {
        Intent intent = new Intent(action);
        intent.setPackage(context.getPackageName());
        intent.putExtra(key, value);
        context.sendBroadcast(intent);
    }
}
