/*
 * Applies a remotely supplied integer of stop flags to five features: the whole SDK, beacon, geo
 * area, Wi-Fi and error logging. applyStopFlags either lifts all five or decodes the value through
 * StopFlag.buildStateMap and routes each named entry to the matching apply method. Each apply
 * method compares the requested state with the stored one and returns at once when they match. On
 * a change it writes the new flag under the "pp_permission_data" group and then asks the
 * SdkLifecycle singleton to stop or restart that feature, so repeating the same value causes no
 * work.
 */
package jp.evvetro.android.obfuscated.control;

import android.content.Context;

import java.util.Map;
import java.util.Set;

import jp.evvetro.android.logger.PPLogger;

public final class RemoteStopManager {
    /**
     * Stopping the SDK tears it down through reload. Lifting the stop re-runs initialization with
     * the key read from the "pp_common_data" group and passes a null status listener, since no app
     * callback is involved.
     */
    private void applySdkStop(Context context, boolean stopped) {
        // Returning when the stored flag already matches keeps repeated pushes of the same value
        // from reloading or re-initializing the SDK.
        if (jp.evvetro.android.obfuscated.settings.DeviceState.isSdkStopped(context) == stopped) {
            return;
        }
        // The flag is written first and the lifecycle calls below only post tasks, so those tasks
        // run after the new stopped state is stored. start2, for example, clears cached
        // credentials and reports 1008 instead of 1003 while the stop is set.
        jp.evvetro.android.obfuscated.settings.PrefsStore.putBoolean(context, "pp_permission_data", "pp_remote_stop_ppsdk_flag", stopped);
        if (stopped) {
            // A reload is only posted when the SDK is marked started; otherwise there is nothing
            // to tear down.
            if (jp.evvetro.android.obfuscated.settings.DeviceState.isSdkStarted(context)) {
                SdkLifecycle.getInstance().reload(context);
            }
            return;
        }
        // Lifting the stop re-initializes only for an authorized app; otherwise only the flag
        // changes.
        if (jp.evvetro.android.obfuscated.settings.DeviceState.isAppAuthorized(context)) {
            String key = jp.evvetro.android.obfuscated.settings.PrefsStore.getString(context, "pp_common_data", "app_auth_key");
            SdkLifecycle.getInstance().initSdk(context, key, null);
        }
    }

    /**
     * On a stop, the beacon stop task is posted only if the beacon was enabled. On a lift, the
     * start task is posted only if DeviceState reports the beacon as active.
     */
    private void applyBeaconStop(Context context, boolean stopped) {
        if (jp.evvetro.android.obfuscated.settings.DeviceState.isBeaconStopped(context) == stopped) {
            return;
        }
        jp.evvetro.android.obfuscated.settings.PrefsStore.putBoolean(context, "pp_permission_data", "pp_remote_stop_beacon_flag", stopped);
        if (stopped) {
            if (jp.evvetro.android.obfuscated.settings.DeviceState.isBeaconEnabled(context)) {
                SdkLifecycle.getInstance().runStopTask(context);
            }
        } else if (jp.evvetro.android.obfuscated.settings.DeviceState.isBeaconActive(context)) {
            SdkLifecycle.getInstance().runStartTask(context);
        }
    }

    /**
     * A stop posts the task that stops geo area and releases its wake lock, but only while geo
     * area is enabled. A lift posts the location task only when geo area is active and the app is
     * authorized.
     */
    private void applyGeoareaStop(Context context, boolean stopped) {
        if (jp.evvetro.android.obfuscated.settings.DeviceState.isGeoareaStopped(context) == stopped) {
            return;
        }
        jp.evvetro.android.obfuscated.settings.PrefsStore.putBoolean(context, "pp_permission_data", "pp_remote_stop_geoarea_flag", stopped);
        if (stopped) {
            if (jp.evvetro.android.obfuscated.settings.DeviceState.isGeoareaEnabled(context)) {
                final SdkLifecycle sdkLifecycle = SdkLifecycle.getInstance();
                final Context pContext = context;
                if (pContext == null) {
                    return;
                }
                sdkLifecycle.startGeoareaTask(pContext);
                return;
            }
            return;
        }
        if (jp.evvetro.android.obfuscated.settings.DeviceState.isGeoareaActive(context)) {
            final SdkLifecycle sdkLifecycle = SdkLifecycle.getInstance();
            final Context pContext = context;
            if (pContext == null) {
                return;
            }
            if (jp.evvetro.android.obfuscated.settings.DeviceState.isAppAuthorized(pContext)) {
                sdkLifecycle.startLocationTask(pContext);
            }
        }
    }

    /**
     * A stop goes through startWifi, which posts the Wi-Fi disable and wake lock release. A lift
     * posts enableWifi onto the Wi-Fi thread when Wi-Fi is active.
     */
    private void applyWifiStop(Context context, boolean stopped) {
        if (jp.evvetro.android.obfuscated.settings.DeviceState.isWifiStopped(context) == stopped) {
            return;
        }
        jp.evvetro.android.obfuscated.settings.PrefsStore.putBoolean(context, "pp_permission_data", "pp_remote_stop_wifi_flag", stopped);
        if (stopped) {
            if (jp.evvetro.android.obfuscated.settings.DeviceState.isWifiEnabled(context)) {
                SdkLifecycle.getInstance().startWifi(context);
            }
        } else if (jp.evvetro.android.obfuscated.settings.DeviceState.isWifiActive(context)) {
            final SdkLifecycle sdkLifecycle = SdkLifecycle.getInstance();
            final Context pContext = context;
            if (pContext == null) {
                return;
            }
            sdkLifecycle.enableWifi(pContext);
        }
    }

    /**
     * The error-log flag is stored first and then pushed into the PPLogger instance. If the logger
     * call throws, the exception is reported asynchronously and the stored flag still holds the
     * new value.
     */
    private static void applyErrorLogStop(Context context, boolean stopped) {
        if (jp.evvetro.android.obfuscated.settings.DeviceState.isErrorLogStopped(context) == stopped) {
            return;
        }
        jp.evvetro.android.obfuscated.settings.PrefsStore.putBoolean(context, "pp_permission_data", "pp_error_log", stopped);
        try {
            PPLogger.getLogger(context).setStopFlagOfErrorLog(stopped);
        } catch (Exception e) {
            jp.evvetro.android.obfuscated.events.EventDispatcher.reportErrorAsync(context, jp.evvetro.android.obfuscated.error.ExceptionMapper.wrap(e));
        }
    }

    /**
     * Values below -1 and a null context are ignored; -1 itself goes on to buildStateMap.
     */
    public final void applyStopFlags(final Context context, int stopValue) {
        if (context == null || -1 > stopValue) {
            return;
        }

        // Zero lifts every stop in a fixed order, SDK first, and each call does nothing when its
        // flag is already clear. For example, 0 after a full stop first re-initializes the SDK and
        // then lifts the four feature stops.
        if (stopValue == 0) {
            applySdkStop(context, false);
            applyBeaconStop(context, false);
            applyGeoareaStop(context, false);
            applyWifiStop(context, false);
            applyErrorLogStop(context, false);
        } else {
            Map<String, Boolean> stopFlags = jp.evvetro.android.obfuscated.device.StopFlag.buildStateMap(stopValue);
            
            Set<Map.Entry<String, Boolean>> entries = stopFlags.entrySet();
            for (Map.Entry<String, Boolean> entry : entries) {
                // Entries with a null key or value are skipped rather than treated as false, so
                // that feature's stored flag stays as it was.
                if (entry == null || entry.getKey() == null || entry.getValue() == null) {
                    continue;
                }
                
                String key = entry.getKey();
                boolean value = entry.getValue();
                
                // Keys are matched against StopFlag constant names; a key that matches none of the
                // five is ignored.
                if (key.equals(jp.evvetro.android.obfuscated.device.StopFlag.PPSDK_STOP.name())) {
                    applySdkStop(context, value);
                } else if (key.equals(jp.evvetro.android.obfuscated.device.StopFlag.BEACON_STOP.name())) {
                    applyBeaconStop(context, value);
                } else if (key.equals(jp.evvetro.android.obfuscated.device.StopFlag.GEOAREA_STOP.name())) {
                    applyGeoareaStop(context, value);
                } else if (key.equals(jp.evvetro.android.obfuscated.device.StopFlag.WIFI_STOP.name())) {
                    applyWifiStop(context, value);
                } else if (key.equals(jp.evvetro.android.obfuscated.device.StopFlag.ERROR_LOG_STOP.name())) {
                    applyErrorLogStop(context, value);
                }
            }
        }
    }
}
