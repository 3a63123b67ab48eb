package jp.evvetro.android.obfuscated.settings;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;


/**
 * The SDK's stored state flags, all in the preference file "pp_permission_data": the start
 * request and started flag, each feature's enable, pending, running (start) and remote-stop
 * flags, and the permission flags. Wi-Fi detection is switched through the geo-area enable flag
 * (SdkLifecycle.enableGeoarea), geofence monitoring through the location enable flag.
 */
public final class DeviceState {
    private static final String FILE = "pp_permission_data";

    private DeviceState() {
    }

    private static boolean get(Context context, String key) {
        return context != null && PrefsStore.getBoolean(context, FILE, key);
    }

    private static void set(Context context, String key, boolean value) {
        if (context != null) {
            PrefsStore.putBoolean(context, FILE, key, value);
        }
    }

    private static boolean permitted(Context context, String key) {
        return context != null && PrefsStore.getBoolean(context, FILE, key, true);
    }

    // start and remote stop
    public static void setStartRequested(Context context, boolean value) { set(context, "pp_start_request_flag", value); }
    public static void setSdkStarted(Context context, boolean value) { set(context, "pp_sdk_start_flag", value); }
    public static boolean isSdkStarted(Context context) { return get(context, "pp_sdk_start_flag"); }
    public static boolean isServiceRunning(Context context) { return isSdkStarted(context); }
    public static boolean isSdkStopped(Context context) { return get(context, "pp_remote_stop_ppsdk_flag"); }
    public static boolean isBeaconStopped(Context context) { return get(context, "pp_remote_stop_beacon_flag"); }
    public static boolean isGeoareaStopped(Context context) { return get(context, "pp_remote_stop_geoarea_flag"); }
    public static boolean isGeoAreaStopped(Context context) { return isGeoareaStopped(context); }
    public static boolean isWifiStopped(Context context) { return get(context, "pp_remote_stop_wifi_flag"); }
    public static boolean isErrorLogStopped(Context context) { return get(context, "pp_error_log"); }
    public static boolean isReportSuppressed(Context context) { return isErrorLogStopped(context); }
    /** Under a remote SDK stop only the token batch runs, to learn when the stop is lifted. */
    public static boolean isRestrictedMode(Context context) { return isSdkStopped(context); }
    public static boolean isReady(Context context) { return isSdkStarted(context) && !isSdkStopped(context); }
    public static boolean hasValidBatchState(Context context) { return isReady(context); }
    public static boolean isAppAuthorized(Context context) {
        return context != null && !TextUtils.isEmpty(PrefsStore.getString(context, "pp_common_data", "app_auth_key"));
    }

    // enable flags
    public static void setBeaconEnabled(Context context, boolean value) { set(context, "pp_beacon_enable_flag", value); }
    public static boolean isBeaconEnabled(Context context) { return get(context, "pp_beacon_enable_flag"); }
    public static void setGeoareaEnabled(Context context, boolean value) { set(context, "pp_geoarea_enable_flag", value); }
    public static boolean isGeoareaEnabled(Context context) { return get(context, "pp_geoarea_enable_flag"); }
    public static boolean isWifiEnabled(Context context) { return isGeoareaEnabled(context); }
    public static boolean isWifiDetectionEnabled(Context context) { return isWifiEnabled(context); }
    public static void setLocationEnabled(Context context, boolean value) { set(context, "pp_location_enable_flag", value); }
    // get*Flag read the enable flags; set*Flag mark a feature that the three-hour batch turned off
    // for want of its capability (pp_negative_off_*), so that the batch turns it on when it returns.
    public static boolean getBeaconFlag(Context context) { return isBeaconEnabled(context); }
    public static void setBeaconFlag(Context context, boolean value) { set(context, "pp_negative_off_beacon_flag", value); }
    public static boolean getLocationFlag(Context context) { return get(context, "pp_location_enable_flag"); }
    public static void setLocationFlag(Context context, boolean value) { set(context, "pp_negative_off_geoarea_flag", value); }
    public static boolean getWifiFlag(Context context) { return isWifiEnabled(context); }
    public static void setWifiFlag(Context context, boolean value) { set(context, "pp_negative_off_wifi_flag", value); }

    // pending flags (a start waiting for the device capability)
    public static void setBeaconPending(Context context, boolean value) { set(context, "pp_beacon_pending_flag", value); }
    public static void setGeoareaPending(Context context, boolean value) { set(context, "pp_geoarea_pending_flag", value); }
    public static void setLocationPending(Context context, boolean value) { set(context, "pp_location_pending_flag", value); }

    // running flags, written true by the controllers after a successful start
    public static boolean isBeaconRunning(Context context) { return get(context, "pp_beacon_start_flag"); }
    public static boolean isGeoAreaRunning(Context context) { return get(context, "pp_geoarea_start_flag"); }
    public static boolean isWifiRunning(Context context) { return get(context, "pp_wifi_start_flag"); }
    public static void setBeaconPaused(Context context) { set(context, "pp_beacon_start_flag", false); }
    public static void setGeoAreaPaused(Context context) { set(context, "pp_geoarea_start_flag", false); }
    public static void resetWifiState(Context context) { set(context, "pp_wifi_start_flag", false); }

    // availability: started and not remotely stopped; active: also enabled
    public static boolean isBeaconAvailable(Context context) { return isReady(context) && !isBeaconStopped(context); }
    public static boolean isBeaconActive(Context context) { return isBeaconAvailable(context) && isBeaconEnabled(context); }
    public static boolean isBeaconStopRequested(Context context) {
        return !get(context, "pp_start_request_flag") || !isBeaconActive(context);
    }
    public static boolean isGeoAreaAvailable(Context context) { return isReady(context) && !isGeoareaStopped(context); }
    public static boolean isGeoAreaActive(Context context) { return isGeoAreaAvailable(context) && getLocationFlag(context); }
    public static boolean isGeoareaActive(Context context) { return isGeoAreaActive(context); }
    public static boolean isWifiActive(Context context) { return isReady(context) && !isWifiStopped(context) && isWifiEnabled(context); }
    /** The Wi-Fi alarm scans while detection is active; otherwise it tears Wi-Fi down (SdkLifecycle.startWifi). */
    public static boolean isWifiStartAllowed(Context context) { return !isWifiActive(context); }

    // permission flags (true unless withdrawn)
    public static boolean isStartPermitted(Context context) { return permitted(context, "pp_start_permit_flag"); }
    public static void setStartPermitted(Context context, boolean value) { set(context, "pp_start_permit_flag", value); }
    public static boolean isBeaconPermitted(Context context) { return permitted(context, "pp_beacon_permit_flag"); }
    public static void setBeaconPermitted(Context context, boolean value) { set(context, "pp_beacon_permit_flag", value); }
    public static boolean isGeoAreaPermitted(Context context) { return permitted(context, "pp_geoarea_permit_flag"); }
    public static void setGeoAreaPermitted(Context context, boolean value) { set(context, "pp_geoarea_permit_flag", value); }
    public static boolean isWifiPermitted(Context context) { return permitted(context, "pp_wifi_permit_flag"); }
    public static void setWifiPermitted(Context context, boolean value) { set(context, "pp_wifi_permit_flag", value); }

    // push
    /** Push is on unless the app declares the meta-data PP_DISUSE_GCM_FLAG true. */
    public static boolean isPushEnabled(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData == null || !info.metaData.getBoolean("PP_DISUSE_GCM_FLAG");
        } catch (PackageManager.NameNotFoundException e) {
            return true;
        }
    }
    public static boolean isPushRegistered(Context context) { return !TextUtils.isEmpty(IdStore.getGcmRegistrationId(context)); }

    public static boolean isExternalStorageFlagSet(Context context) { return get(context, "pp_external_storage_flag"); }
}
