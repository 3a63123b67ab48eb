/*
 * Runs the older callback-based LE scan through BluetoothAdapter.startLeScan, with one shared
 * instance acting as the callback. startScan stores the context and stopScan clears it. Each scan
 * result is posted to the beacon thread, and that task reads the context only when it runs, so it
 * drops the result if scanning has stopped in the meantime. The raw scan record bytes and the
 * signal strength go to BeaconEventHandler.handleScanResult.
 */
package jp.evvetro.android.obfuscated.bluetooth;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;

import jp.evvetro.android.obfuscated.error.ExceptionMapper;
import jp.evvetro.android.obfuscated.events.EventDispatcher;
import jp.evvetro.android.obfuscated.util.Logger;
import jp.evvetro.android.tasks.BeaconEventHandler;
import jp.evvetro.android.tasks.ThreadManager;

@TargetApi(19)
public final class LegacyLeScanner implements BluetoothAdapter.LeScanCallback {
    private static LegacyLeScanner instance;
    private Context context;

    private LegacyLeScanner() {
    }

    public static synchronized LegacyLeScanner getInstance() {
        LegacyLeScanner legacyLeScanner;
        synchronized (LegacyLeScanner.class) {
            if (instance == null) {
                instance = new LegacyLeScanner();
            }
            legacyLeScanner = instance;
        }
        return legacyLeScanner;
    }

    public final boolean startScan(Context context, BluetoothAdapter bluetoothAdapter) {
        if (context == null || bluetoothAdapter == null) {
            return false;
        }
        this.context = context;
        // A null UUID filter reports every LE device, and the adapter's own success flag is
        // returned.
        return bluetoothAdapter.startLeScan(null, this);
    }

    public final void stopScan(BluetoothAdapter bluetoothAdapter) {
        try {
            // A null adapter shows up as a NullPointerException, which is only logged; the context
            // is cleared either way.
            bluetoothAdapter.stopLeScan(this);
        } catch (NullPointerException e) {
            Logger.logWarning();
        }
        this.context = null;
    }

    /**
     * Hands the work to the beacon thread instead of handling it here; the device object is not
     * passed on, only the record and the rssi.
     */
    @Override // android.bluetooth.BluetoothAdapter.LeScanCallback
    public final void onLeScan(final BluetoothDevice bluetoothDevice, final int rssi, final byte[] scanRecord) {
        Runnable task = new Runnable() {
            @Override // java.lang.Runnable
            public final void run() {
                final Context context = LegacyLeScanner.this.context;
                if (context == null) {
                    return;
                }
                BeaconEventHandler.handleScanResult(context, scanRecord, rssi);
            }
        };
        try {
            ThreadManager.getInstance().postToBeaconThread(task);
        } catch (Exception e) {
            // If posting fails, the error is reported with the context as it is now, which is null
            // after stopScan.
            EventDispatcher.reportErrorAsync(this.context, ExceptionMapper.wrap(e));
        }
    }
}
