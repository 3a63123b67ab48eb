/*
 * Starts or stops a Bluetooth scan through a fresh BluetoothScanManager and returns its result, or
 * false when it throws after the exception is reported asynchronously. In both cases the wake lock
 * keyed by the BluetoothScanManager class is released afterwards.
 */
package jp.evvetro.android.tasks;

import android.content.Context;

import jp.evvetro.android.obfuscated.bluetooth.BluetoothScanManager;
import jp.evvetro.android.obfuscated.events.EventDispatcher;
import jp.evvetro.android.obfuscated.error.ExceptionMapper;
import jp.evvetro.android.obfuscated.util.WakeLocks;

public final class ConfigChecker {
    public static boolean checkPrimary(Context context) {
        boolean success = false;
        BluetoothScanManager scanMgr = new BluetoothScanManager();

        try {
            success = scanMgr.start(context);
        } catch (Exception e) {
            EventDispatcher.reportErrorAsync(context, ExceptionMapper.wrap(e));
        }

        // Runs whether or not start threw, passing the class as the key and no lock object.
        WakeLocks.releaseWakeLock(BluetoothScanManager.class, null);
        return success;
    }

    public static boolean checkSecondary(Context context) {
        boolean success = false;
        BluetoothScanManager scanMgr = new BluetoothScanManager();

        try {
            success = scanMgr.stop(context);
        } catch (Exception e) {
            EventDispatcher.reportErrorAsync(context, ExceptionMapper.wrap(e));
        }

        WakeLocks.releaseWakeLock(BluetoothScanManager.class, null);
        return success;
    }
}
