/*
 * Starts and stops BLE beacon scanning and keeps the alarms that drive the scan cycle in step with
 * it. start and restart set the interval alarm from the stored execution time and begin scanning.
 * stopAndSchedule ends scanning and sets the detect alarm from the stored interval time. Once a
 * public method finds the adapter off, it flushes visits through BeaconEventHandler, cancels both
 * alarms and leaves the scanner alone. The scanner class is chosen on each call from
 * DeviceInfo.getOsVersionCode.
 */
package jp.evvetro.android.obfuscated.bluetooth;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import jp.evvetro.android.obfuscated.alarm.AlarmScheduler;
import jp.evvetro.android.obfuscated.error.ExceptionMapper;
import jp.evvetro.android.obfuscated.events.EventDispatcher;
import jp.evvetro.android.obfuscated.settings.SettingsStore;
import jp.evvetro.android.obfuscated.util.DateUtil;
import jp.evvetro.android.obfuscated.util.DeviceInfo;
import jp.evvetro.android.obfuscated.util.MetaDataConfig;
import jp.evvetro.android.tasks.BeaconEventHandler;
import jp.evvetro.android.tasks.ToastHelper;

@TargetApi(18)
public class BluetoothScanManager {
    private static boolean startScanning(Context context, BluetoothAdapter bluetoothAdapter) {
        boolean started = false;
        if (context == null) {
            return false;
        }
        // The toast appears only when MetaDataConfig.isSdkDevelop is true for this context.
        if (MetaDataConfig.isSdkDevelop(context)) {
            new ToastHelper().showToast(context, "ビーコン検知開始");
        }
        int osVersionCode = DeviceInfo.getOsVersionCode();
        // Codes of 500 or more use LollipopScanner and codes from 443 up to 499 use
        // LegacyLeScanner; below 443 neither branch runs and false is returned, so a code of 442
        // starts no scan.
        if (osVersionCode >= 500) {
            started = LollipopScanner.getInstance().startScan(context, bluetoothAdapter);
        } else if ((osVersionCode >= 443) && (osVersionCode < 500)) {
            started = LegacyLeScanner.getInstance().startScan(context, bluetoothAdapter);
        }
        return started;
    }

    private static boolean stopScanning(Context context, BluetoothAdapter bluetoothAdapter) {
        boolean stopped = false;
        if (context == null) {
            return false;
        }
        if (MetaDataConfig.isSdkDevelop(context)) {
            new ToastHelper().showToast(context, "ビーコン検知停止");
        }
        int osVersionCode = DeviceInfo.getOsVersionCode();
        if (osVersionCode >= 500) {
            stopped = LollipopScanner.getInstance().stopScan(bluetoothAdapter);
        } else if ((osVersionCode >= 443) && (osVersionCode < 500)) {
            // The legacy stop returns nothing, so success is assumed here; for codes below 443
            // nothing is stopped and false is returned.
            LegacyLeScanner.getInstance().stopScan(bluetoothAdapter);
            stopped = true;
        }
        return stopped;
    }

    /**
     * Sets the interval alarm to the value DateUtil.secondsFromNow derives from the stored
     * execution time; if reading or converting fails, the error is reported and 0 is passed, so an
     * alarm is still set.
     */
    private static void saveScanTime(Context context) {
        long seconds = 0;
        try {
            seconds = DateUtil.secondsFromNow(SettingsStore.getExecutionTime(context));
        } catch (Exception e) {
            EventDispatcher.reportErrorAsync(context, ExceptionMapper.wrap(e));
        }
        AlarmScheduler.getInstance().scheduleIntervalAlarm(context, seconds);
    }

    private static BluetoothAdapter getBluetoothAdapter(Context context) {
        return ((BluetoothManager) context.getSystemService("bluetooth")).getAdapter();
    }

    public final boolean start(Context context) {
        // Devices without the BLE system feature get no scan, and this early exit leaves visits
        // and alarms untouched.
        if (context == null || !context.getPackageManager().hasSystemFeature("android.hardware.bluetooth_le")) {
            return false;
        }
        BluetoothAdapter bluetoothAdapter = getBluetoothAdapter(context);
        if (!bluetoothAdapter.isEnabled()) {
            BeaconEventHandler.flushVisits(context);
            AlarmScheduler.getInstance().cancelAlarms(context);
            return false;
        }
        // The alarm is set before scanning starts, so it is in place even when startScanning
        // returns false.
        saveScanTime(context);
        return startScanning(context, bluetoothAdapter);
    }

    public final boolean stop(Context context) {
        if (context == null) {
            return false;
        }
        // Flushing and cancelling come first, so they happen even when the adapter is already off.
        BeaconEventHandler.flushVisits(context);
        AlarmScheduler.getInstance().cancelAlarms(context);
        BluetoothAdapter bluetoothAdapter = getBluetoothAdapter(context);
        if (!bluetoothAdapter.isEnabled()) {
            return false;
        }
        return stopScanning(context, bluetoothAdapter);
    }

    public final void restart(Context context) {
        if (context == null) {
            return;
        }
        BluetoothAdapter bluetoothAdapter = getBluetoothAdapter(context);
        if (!bluetoothAdapter.isEnabled()) {
            BeaconEventHandler.flushVisits(context);
            AlarmScheduler.getInstance().cancelAlarms(context);
        } else {
            // Unlike start, the alarm is set only after a scan has actually begun.
            if (!startScanning(context, bluetoothAdapter)) {
                return;
            }
            saveScanTime(context);
        }
    }

    public final void stopAndSchedule(Context context) {
        if (context == null) {
            return;
        }
        BluetoothAdapter bluetoothAdapter = getBluetoothAdapter(context);
        if (!bluetoothAdapter.isEnabled()) {
            BeaconEventHandler.flushVisits(context);
            AlarmScheduler.getInstance().cancelAlarms(context);
        } else {
            // If stopping fails, no detect alarm is set and no expired visits are flushed.
            if (!stopScanning(context, bluetoothAdapter)) {
                return;
            }
            long triggerTime = 0;
            try {
                // A failure reading or converting the interval time is reported and falls back to
                // 0, as in saveScanTime.
                triggerTime = DateUtil.secondsFromNow(SettingsStore.getIntervalTime(context));
            } catch (Exception e) {
                EventDispatcher.reportErrorAsync(context, ExceptionMapper.wrap(e));
            }
            AlarmScheduler.getInstance().scheduleDetectAlarm(context, triggerTime);
            // Only expired visits are flushed here, unlike the full flush done when the adapter is
            // off.
            BeaconEventHandler.flushExpiredVisits(context);
        }
    }
}
