/*
 * Lazily created singleton that switches the SDK's Wi-Fi feature on and off. enableWifi checks the
 * two Wi-Fi permissions, then network connectivity, then synchronously fetches the Wi-Fi list.
 * Only if that fetch succeeds does it ask BeaconManager to start Wi-Fi; a successful start records
 * the start event and stores a flag, and a failed start resets the stored Wi-Fi state. disableWifi
 * stops Wi-Fi through BeaconManager and then resets that state.
 */
package jp.evvetro.android.obfuscated.control;

import android.content.Context;

import jp.evvetro.android.PPErrorCause;
import jp.evvetro.android.obfuscated.wifi.BeaconManager;
import jp.evvetro.android.obfuscated.error.ExceptionMapper;
import jp.evvetro.android.obfuscated.events.EventDispatcher;
import jp.evvetro.android.obfuscated.network2.WifiListRequest;
import jp.evvetro.android.obfuscated.settings.DeviceState;
import jp.evvetro.android.obfuscated.settings.PrefsStore;
import jp.evvetro.android.obfuscated.util.DeviceInfo;
import jp.evvetro.android.obfuscated.util.Logger;
import jp.evvetro.android.obfuscated.util.NetworkUtils;
import jp.evvetro.android.obfuscated.visitstore.ErrorNotifier;

/**
 * Wifi制御機能
 */
public final class WifiController {
    /**
     * Shared instance, created on the first getInstance call and kept for the life of the process.
     */
    private static WifiController instance = null;

    private WifiController() {
        super();
    }

    /**
     * Synchronized so that two threads making the first call at the same time still get one
     * instance.
     */
    public synchronized static WifiController getInstance() {
        if (instance == null) {
            instance = new WifiController();
        }
        return instance;
    }

    /**
     * Wifi有効化を行う
     * @param context コンテキスト
     */
    public final void enableWifi(final Context context) {
        if (context == null) {
            return;
        }
        try {
            if (!DeviceInfo.hasPermission(context, "android.permission.ACCESS_WIFI_STATE")
                    || !DeviceInfo.hasPermission(context, "android.permission.CHANGE_WIFI_STATE")) {
                // Throwing here sends a missing permission into the catch below, which logs it,
                // reports it asynchronously and returns before any network work.
                throw new SecurityException();
            }
        } catch (SecurityException se) {
            Logger.error();
            EventDispatcher.reportErrorAsync(context, ExceptionMapper.wrap(se));
            return;
        }
        // ネットワークステータスチェック
        if (!NetworkUtils.isNetworkConnected(context)) {
            // With no connection, the error is reported with the WIFI kind and the NETWORK cause,
            // and nothing is started.
            ErrorNotifier.notifyError(context, new PPErrorCause(PPErrorCause.ErrorKind.WIFI, PPErrorCause.ErrorCause.NETWORK));
            return;
        }
        // Wifi_list取得
        final WifiListRequest wifiListDownloader = new WifiListRequest(context);
        // If the list sync fails, the method ends silently: Wi-Fi is neither started nor reset.
        if (wifiListDownloader.syncWifiList()) {
            if (BeaconManager.getInstance().startWifi(context)) {
                EventDispatcher.wifiStart(context);
                // The start flag is written only after BeaconManager reports a successful start.
                PrefsStore.putBoolean(context, "pp_permission_data", "pp_wifi_start_flag", true);
            } else {
                // A failed start clears the stored Wi-Fi state, so no half-started state is left
                // behind.
                DeviceState.resetWifiState(context);
            }
        }
    }

    /**
     * Wifi無効化を行う
     * @param context コンテキスト
     */
    public final void disableWifi(final Context context) {
        if (context == null) {
            return;
        }
        // Wi-Fi is stopped before the stored state is reset, the same order used by the failure
        // path in enableWifi.
        BeaconManager.getInstance().stopWifi(context);
        DeviceState.resetWifiState(context);
    }
}
