/*
 * Runs a periodic batch. It records its run time, fetches a fresh token, and then matches the
 * location, beacon and Wi-Fi features to what the device can currently do. Data is then synced for
 * each feature whose stored flag ends up set. If the token fetch fails, all of that is skipped and
 * only the storage ID step and the completion broadcast run. The interval and delay getters return
 * three hours and three hours plus one minute.
 */
package jp.evvetro.android.tasks;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;

import java.io.Serializable;
import java.util.Date;

import jp.evvetro.android.obfuscated.network2.BeaconListLoader;
import jp.evvetro.android.obfuscated.network2.BeaconListRequest;
import jp.evvetro.android.obfuscated.network2.GeoAreaFetcher;
import jp.evvetro.android.obfuscated.network2.TokenFetcher;
import jp.evvetro.android.obfuscated.network2.WifiListRequest;
import jp.evvetro.android.obfuscated.device.DeviceId;
import jp.evvetro.android.obfuscated.control.SdkLifecycle;
import jp.evvetro.android.obfuscated.settings.DeviceState;
import jp.evvetro.android.obfuscated.settings.PrefsStore;
import jp.evvetro.android.obfuscated.util.DeviceInfo;
import jp.evvetro.android.obfuscated.util.Logger;

public class ThreeHourBatchTask extends BatchTask implements Serializable {
    @Override
    public final int run(Context context) {
        BatchScheduler.saveBatchTime(context, "batch.three.hour", new Date().getTime());

        // reload the stored auth key and clear the values cached alongside it
        final DeviceId deviceId = DeviceId.getInstance(context);
        deviceId.appAuthKey = PrefsStore.getString(context, "pp_common_data", "app_auth_key");
        deviceId.sessionToken = null;
        deviceId.expiration = null;
        deviceId.secretAccessKey = null;
        final TokenFetcher tokenFetcher = new TokenFetcher(context);
        // Everything inside this block depends on a fetched token; a failed fetch goes straight to
        // the storage check below.
        if (tokenFetcher.fetchToken()) {

            // Elements 0, 1 and 2 of the returned array are read as availability of location,
            // beacon and Wi-Fi.
            boolean[] connectivityFlags = DeviceInfo.getConnectivityFlags(context);
            boolean canLocation = connectivityFlags[0];
            boolean canBeacon   = connectivityFlags[1];
            boolean canWifi     = connectivityFlags[2];

            boolean hasDisabledLocation = DeviceState.getLocationFlag(context);
            boolean hasDisabledBeacon   = DeviceState.getBeaconFlag(context);
            boolean hasDisabledWifi     = DeviceState.getWifiFlag(context);

            // The disable and enable branches are chosen by opposite values of the same
            // availability flag, so each feature takes at most one of them per run.
            if (!canLocation && hasDisabledLocation) {
                SdkLifecycle.getInstance().disableLocation(context);
                DeviceState.setLocationFlag(context, true);
            }
            if (!canBeacon && hasDisabledBeacon) {
                SdkLifecycle.getInstance().disableBeacon(context);
                DeviceState.setBeaconFlag(context, true);
            }
            if (!canWifi && hasDisabledWifi) {
                SdkLifecycle.getInstance().disableGeoarea(context);
                DeviceState.setWifiFlag(context, true);
            }

            // Turning a feature back on also needs its matching negative-off flag in the
            // permission preferences to be true; otherwise the stored state stays as it is.
            if (canLocation && !hasDisabledLocation) {
                if (PrefsStore.getBoolean(context, "pp_permission_data", "pp_negative_off_geoarea_flag")) {
                    SdkLifecycle.getInstance().enableLocation(context);
                    DeviceState.setLocationFlag(context, false);
                }
            }
            if (canBeacon && !hasDisabledBeacon) {
                if (PrefsStore.getBoolean(context, "pp_permission_data", "pp_negative_off_beacon_flag")) {
                    SdkLifecycle.getInstance().enableBeacon(context);
                    DeviceState.setBeaconFlag(context, false);
                }
            }
            if (canWifi && !hasDisabledWifi) {
                if (PrefsStore.getBoolean(context, "pp_permission_data", "pp_negative_off_wifi_flag")) {
                    SdkLifecycle.getInstance().enableGeoarea(context);
                    DeviceState.setWifiFlag(context, false);
                }
            }

            // The flags are read again here rather than reused from above, so the syncs follow any
            // change made by the branches before them.
            if (DeviceState.getLocationFlag(context)) {
                final GeoAreaFetcher geoFetcher = new GeoAreaFetcher(context);
                geoFetcher.fetchGeoAreas();
            }

            // A failed beacon sync is only logged, and the beacon list fetch still runs
            // afterwards.
            if (DeviceState.getBeaconFlag(context)) {
                BeaconListRequest br = new BeaconListRequest(context);
                boolean successSync = br.syncBeaconList();
                if (!successSync) {
                    Logger.info();
                }

                final BeaconListLoader beaconFetcher = new BeaconListLoader(context);
                boolean successFetch = beaconFetcher.fetchBeaconList();
                if (!successFetch) {
                    Logger.info();
                }
            }

            if (DeviceState.getWifiFlag(context)) {
                final WifiListRequest wifiFetcher = new WifiListRequest(context);
                wifiFetcher.syncWifiList();
            }

        }

        // Resolves the ID only on API 23 or later, with write permission granted and the external
        // storage flag not yet set. This runs whether or not the token fetch succeeded.
        if ((!DeviceState.isExternalStorageFlagSet(context)) &&
                (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) &&
                (PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE))) {

            DeviceId.getInstance(context).resolveUuid();
        }

        // An explicit broadcast to PPScheduleReceiver signals that the batch finished. The run
        // returns 0 in every case.
        Intent intent = new Intent(context, PPScheduleReceiver.class);
        intent.setAction("jp.evvetro.android.THREE_HOUR_BATCH_TASK_COMPLETED_ACTION");
        context.sendBroadcast(intent);
        return 0;
    }

    @Override
    public final String getName() {
        return "prepare.three.hour.batch.task";
    }

    @Override
    public final long getIntervalMillis() {
        // 3 × 60 × 60 × 1000 = 10,800,000 ms, three hours. This fits in an int before being
        // widened to long.
        return 3 * 60 * 60 * 1000;
    }

    @Override
    public final long getDelayMillis() {
        // 10,800,000 + 60,000 = 10,860,000 ms, one minute past the interval.
        return getIntervalMillis() + (60 * 1000);
    }

    /**
     * The task is serialized inside the scheduler's saved entries, so this value has to stay the
     * same for stored files to load.
     */
    private static final long serialVersionUID = 8531245739641223373L;
}
