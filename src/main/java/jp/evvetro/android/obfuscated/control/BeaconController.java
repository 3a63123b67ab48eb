/*
 * Starts, resumes and refreshes beacon scanning. Start checks the Bluetooth permissions and the
 * network, syncs or fetches the beacon list, and then either starts a session when
 * ConfigChecker.checkPrimary passes or marks beacons paused through DeviceState. stopBeacon is the
 * pause path shared by resumeBeacon and refreshBeacon. Failures are reported through
 * EventDispatcher or ErrorNotifier rather than thrown.
 */
package jp.evvetro.android.obfuscated.control;

import android.content.Context;

import jp.evvetro.android.PPErrorCause;
import jp.evvetro.android.obfuscated.error.ExceptionMapper;
import jp.evvetro.android.obfuscated.events.EventDispatcher;
import jp.evvetro.android.obfuscated.network2.BeaconListLoader;
import jp.evvetro.android.obfuscated.network2.BeaconListRequest;
import jp.evvetro.android.obfuscated.settings.DeviceState;
import jp.evvetro.android.obfuscated.settings.PrefsStore;
import jp.evvetro.android.obfuscated.util.DeviceInfo;
import jp.evvetro.android.obfuscated.util.Logger;
import jp.evvetro.android.obfuscated.util.NetworkUtils;
import jp.evvetro.android.obfuscated.visitstore.ErrorNotifier;
import jp.evvetro.android.tasks.ConfigChecker;

/**
 * Beaconの一次停止処理による状態遷移をマネージします
 */
public final class BeaconController {

    /** シングルトンインスタンス */
    private static BeaconController instance = null;


    /** コンストラクタ */
    private BeaconController() {}

    /**
     * インスタンスを取得します
     * @return シングルトンとして管理しているインスタンス
     */
    public static synchronized BeaconController getInstance() {
        if (instance == null) {
            instance = new BeaconController();
        }
        return instance;
    }

    /**
     * Bluetooth使用のパーミッション確認
     * @param context 呼び出し元コンテキスト
     */
    private static void checkBluetoothPermission(Context context) {
        // Both BLUETOOTH and BLUETOOTH_ADMIN are required; missing either throws
        // SecurityException, which the callers catch and report.
        if ((!DeviceInfo.hasPermission(context, android.Manifest.permission.BLUETOOTH_ADMIN))
            || (!DeviceInfo.hasPermission(context, android.Manifest.permission.BLUETOOTH))) {
            throw new SecurityException();
        }
    }

    /**
     * Beaconを一次停止します
     * @param context 呼び出し元コンテキスト
     */
    static void stopBeacon(Context context) {
        // Runs the secondary config check before the paused state is stored.
        ConfigChecker.checkSecondary(context);
        DeviceState.setBeaconPaused(context);
    }

    /**
     * Bluetoothが有効かどうかを判定する
     * @param context 呼び出し元コンテキスト
     * @return true（有効）/ false（無効）
     */
    private static boolean checkBluetoothEnabled(Context context) {
        boolean bluetoothEnabled = false;
        try {
            // The result comes from DeviceInfo.isOsVersionSupported, not from the adapter state;
            // any exception counts as not enabled.
            bluetoothEnabled = DeviceInfo.isOsVersionSupported();
        } catch (Exception e) {
            EventDispatcher.reportErrorAsync(context, ExceptionMapper.wrap(e));
            bluetoothEnabled = false; //念の為OFF判定にする
        }
        return bluetoothEnabled;
    }


    /**
     * Beaconを開始します
     * @param context 呼び出し元コンテキスト
     */
    public final void startBeacon(Context context) {
        // A null context is ignored silently, with no error report.
        if (context == null) { return; }

        try {
            checkBluetoothPermission(context);
	    } catch (Exception e) {
            // A permission failure ends start before the network check, so no network error is
            // raised in that case.
            Logger.logPermissionError();
            //権限なしはBeacon利用不可
            EventDispatcher.reportErrorAsync(context, ExceptionMapper.wrap(e));
            return;
	    }

        if (!NetworkUtils.isNetworkConnected(context)) {
            // With no connection, the app is notified with the BEACON kind and the NETWORK cause,
            // and nothing is fetched.
            ErrorNotifier.notifyError(context, new PPErrorCause(PPErrorCause.ErrorKind.BEACON, PPErrorCause.ErrorCause.NETWORK));
            return;
        }

        // Both calls always run because they are separate statements; start continues if either
        // one succeeded.
        boolean synced = (new BeaconListRequest(context).syncBeaconList());
        boolean fetched = ((new BeaconListLoader(context).fetchBeaconList()));

        // If both fail, start ends here without an error notice and without changing the paused
        // state.
        if ((synced || fetched)) {
            if(ConfigChecker.checkPrimary(context)){
                EventDispatcher.sessionStart(context);
                // The start flag is stored under "pp_beacon_start_flag" in the
                // "pp_permission_data" store.
                PrefsStore.putBoolean(context
                    , "pp_permission_data"
                    , "pp_beacon_start_flag"
                    ,true);
            } else {
                // A failed primary check leaves the beacon paused instead of started.
                DeviceState.setBeaconPaused(context);
            }
        }
    }


    /**
     * Beaconのスキャン一時停止状況を再開します
     * @param context 呼び出し元コンテキスト
     */
    public final void resumeBeacon(Context context) {
        if (context == null) { return; }

        // BLE停止を指示されていない場合は何もしない
        if (!DeviceState.isBeaconStopRequested(context))  { return; }

        // Runs only when a stop was requested, and then goes through stopBeacon, which records the
        // paused state.
        stopBeacon(context);
    }

    /**
     * ビーコンの一次停止状態をリフレッシュします
     * @param context 呼び出し元コンテキスト
     */
    public final void refreshBeacon(Context context) {
        // SDKの二次停止状態の確認
        if (!DeviceState.isBeaconAvailable(context)) { return; }

        // OSバージョンを確認
        if (!checkBluetoothEnabled(context)) { return; }

        try {
            // Only SecurityException is caught here; other exceptions from the permission check
            // propagate to the caller.
            checkBluetoothPermission(context);
        } catch (SecurityException e) {
            Logger.logPermissionError();
            //権限なしはBeacon利用不可
            EventDispatcher.reportErrorAsync(context, ExceptionMapper.wrap(e));
            return;
		}

        // When beacons are active the primary check runs again and its result is ignored;
        // otherwise the pause path runs.
        if (DeviceState.isBeaconActive(context)) {
            ConfigChecker.checkPrimary(context);
        } else {
            stopBeacon(context);
        }
    }
}
