/*
 * Runs the API 21 LE scan through BluetoothLeScanner, in balanced mode and without filters, with
 * one shared instance as the ScanCallback. startScan records the context in a volatile field and
 * stopScan clears it, so queued tasks can tell whether scanning is still active. Each result is
 * posted to the beacon thread and passed to BeaconEventHandler as raw record bytes plus rssi. Scan
 * failures are posted to the main thread, turned into a message and reported through
 * EventDispatcher, unless the scan was already running.
 */
package jp.evvetro.android.obfuscated.bluetooth;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;

import jp.evvetro.android.obfuscated.error.ExceptionMapper;
import jp.evvetro.android.obfuscated.events.EventDispatcher;
import jp.evvetro.android.tasks.BeaconEventHandler;
import jp.evvetro.android.tasks.ThreadManager;

@TargetApi(21)
public final class LollipopScanner extends ScanCallback {
    private static LollipopScanner instance;
    private volatile Context context;

    private LollipopScanner() {
    }

    public static synchronized LollipopScanner getInstance() {
        LollipopScanner lollipopScanner;
        synchronized (LollipopScanner.class) {
            if (instance == null) {
                instance = new LollipopScanner();
            }
            lollipopScanner = instance;
        }
        return lollipopScanner;
    }

    public final boolean startScan(Context context, BluetoothAdapter bluetoothAdapter) {
        if (context == null || bluetoothAdapter == null) {
            return false;
        }
        this.context = context;
        // Balanced mode sits between the low-power and low-latency scan modes in how often the
        // radio scans.
        ScanSettings settings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_BALANCED).build();
        // getBluetoothLeScanner returns null while Bluetooth is off, and the check below turns
        // that into false.
        BluetoothLeScanner bluetoothLeScanner = bluetoothAdapter.getBluetoothLeScanner();
        // From API 23 on, no scan starts without fine location.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_FINE_LOCATION") != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        if (bluetoothLeScanner == null || settings == null) {
            return false;
        }
        // A null filter list matches every device; true is returned once the call is made, because
        // startScan gives no result and failures come back through onScanFailed.
        bluetoothLeScanner.startScan(null, settings, this);
        return true;
    }

    public final boolean stopScan(BluetoothAdapter bluetoothAdapter) {
        if (bluetoothAdapter == null) {
            return false;
        }
        boolean stopped = false;
        BluetoothLeScanner bluetoothLeScanner = bluetoothAdapter.getBluetoothLeScanner();
        if (bluetoothLeScanner != null) {
            bluetoothLeScanner.stopScan(this);
            stopped = true;
        }
        // Cleared even when no scanner was available, so result tasks that are still queued are
        // dropped.
        this.context = null;
        return stopped;
    }

    @Override // android.bluetooth.le.ScanCallback
    public final void onScanResult(final int callbackType, final ScanResult scanResult) {
        super.onScanResult(callbackType, scanResult);
        Runnable task = new Runnable() {
            @Override // java.lang.Runnable
            public final void run() {
                // Read when the task runs, not when the result arrived, so results queued before
                // stopScan are discarded.
                final Context currentContext = LollipopScanner.this.context;
                if (currentContext == null) {
                    return;
                }
                if (scanResult == null || scanResult.getScanRecord() == null) {
                    return;
                }
                BeaconEventHandler.handleScanResult(currentContext, scanResult.getScanRecord().getBytes(), scanResult.getRssi());
            }
        };
        try {
            ThreadManager.getInstance().postToBeaconThread(task);
        } catch (Exception e) {
            EventDispatcher.reportErrorAsync(this.context, ExceptionMapper.wrap(e));
        }
    }

    @Override // android.bluetooth.le.ScanCallback
    public final void onScanFailed(final int errorCode) {
        super.onScanFailed(errorCode);
        ThreadManager.getInstance().postToMainThread(new Runnable() {
            @Override // java.lang.Runnable
            public final void run() {
                String message;
                // Codes 1 to 4 get fixed messages; any other code, for example 7, becomes
                // "ErrorCode:7, Failed BLE Start".
                switch (errorCode) {
                    case 1:
                        message = "Already started bluetooth.";
                        break;
                    case 2:
                        message = "Bluetooth service start failure.";
                        break;
                    case 3:
                        message = "Bluetooth service internal error occurrence.";
                        break;
                    case 4:
                        message = "Unsupported bluetooth scan service.";
                        break;
                    default:
                        message = "ErrorCode:" + errorCode + ", Failed BLE Start";
                        break;
                }
                // A scan that is already running is not treated as an error, so code 1 is never
                // reported.
                if (errorCode == 1) {
                    return;
                }
                // Uses the context at the time the task runs, which may be null after stopScan.
                EventDispatcher.reportErrorAsync(LollipopScanner.this.context, ExceptionMapper.wrapNamed(null, message));
            }
        });
    }
}
