/*
 * Turns system and app broadcasts into scheduled background work for the batch, geo-area, beacon,
 * Wi-Fi and push-registration features. onReceive hands each intent to a single action switch,
 * which calls one or more handler methods. Most handlers wrap their work in a Runnable and post it
 * to one of several ThreadManager queues (main, geo-area, notification, beacon). The two Wi-Fi
 * handlers instead run directly on the thread that delivered the broadcast. Handlers that touch
 * location, beacons or Wi-Fi hold a wake lock keyed by a class and release it in a finally block,
 * reporting failures through EventDispatcher instead of rethrowing.
 */
package jp.evvetro.android.tasks;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import java.util.Date;

import jp.evvetro.android.obfuscated.error.ExceptionMapper;
import jp.evvetro.android.obfuscated.events.EventDispatcher;
import jp.evvetro.android.obfuscated.util.Logger;
import jp.evvetro.android.obfuscated.util.WakeLocks;
import jp.evvetro.android.wifi.service.PPWifiScanService;

/**
 * Keeps no fields, so every broadcast is handled only from the Context and Intent passed in.
 */
public final class PPScheduleReceiver extends BroadcastReceiver {
    /**
     * Reached only when the Bluetooth adapter reports STATE_ON, so turning Bluetooth off never
     * triggers a beacon refresh from here.
     */
    private void bluetoothStateChanged(Context context) {
        setUpBeaconDetection(context);
    }

    /**
     * Posts two separate tasks, sending pending batch sessions and ensuring the app-config alarm,
     * so a failure in one does not stop the other from being queued.
     */
    private void bootCompletedRun(Context context) {
        executeBatchScheduler(context);
        resetAppConfigAlarm(context);
    }

    /**
     * Shared by the boot, time/locale, schedule-update and fallback paths, so each of those
     * resends sessions through the same BatchScheduler instance.
     */
    private void executeBatchScheduler(final Context context) {
        final Runnable task = new Runnable() {
            @Override
            public final void run() {
                BatchScheduler.getInstance(context).sendSessions();
            }
        };
        ThreadManager.getInstance().postToMainThread(task);
    }

    /**
     * Re-evaluates geo-area monitoring after location providers change: a stopped geo area is
     * stopped again, otherwise the controller refreshes it.
     */
    private void locationProviderChanged(Context context) {
        final Runnable task = new Runnable() {
            @Override
            public final void run() {
                PowerManager.WakeLock lock = null;
                try {
                    // The lock is keyed by GeoAreaController.class; the same class must be passed
                    // to releaseWakeLock in finally so the matching lock is freed.
                    lock = jp.evvetro.android.obfuscated.util.WakeLocks.acquireWakeLock(context, jp.evvetro.android.obfuscated.control.GeoAreaController.class);
                    if (jp.evvetro.android.obfuscated.settings.DeviceState.isGeoAreaStopped(context)) {
                        jp.evvetro.android.obfuscated.control.GeoAreaController.getInstance();
                        jp.evvetro.android.obfuscated.control.GeoAreaController.stopGeoArea(context);
                    } else {
                        jp.evvetro.android.obfuscated.control.GeoAreaController.getInstance().refreshGeoArea(context);
                    }
                } catch (NoClassDefFoundError e) {
                    e.getMessage();
                    Logger.logError();
                    EventDispatcher.reportErrorAsync(context, ExceptionMapper.wrap(e));
                } catch (Exception e) {
                    EventDispatcher.reportErrorAsync(context, ExceptionMapper.wrap(e));
                } finally {
                    // If acquireWakeLock itself threw, lock is still null here and null is what
                    // gets passed.
                    WakeLocks.releaseWakeLock(jp.evvetro.android.obfuscated.control.GeoAreaController.class, lock);
                }
            }
        };
        // Runs on the geo-area queue, like rePasteGeoArea, so geo-area changes from both
        // broadcasts go through the same queue.
        ThreadManager.getInstance().postToGeoAreaThread(task);
    }

    /**
     * Completion of the date batch task only re-registers stored push senders.
     */
    private void onDateBatchTaskCompletedAction(Context context) {
        resetGCMRegistrationID(context);
    }

    /**
     * Checks actions in order and the first match wins. An action that matches nothing, including
     * PACKAGE_REPLACED for a different package, falls through to otherAction and resends batch
     * sessions.
     */
    private void onReceiveActionExe(Context context, Intent intent) {
        String action = intent.getAction();
        if ("android.intent.action.BOOT_COMPLETED".equals(action)) {
            bootCompletedRun(context);
        } else if ("android.intent.action.TIME_SET".equals(action) || "android.intent.action.LOCALE_CHANGED".equals(action)) {
            timeSetAndLocaleChangedActionRun(context);
        } else if ("android.intent.action.PACKAGE_REPLACED".equals(action) && intent.getDataString().matches(".*" + context.getPackageName() + ".*")) {
            replacedPackageActionRun(context);
        } else if ("android.location.PROVIDERS_CHANGED".equals(action)) {
            locationProviderChanged(context);
        } else if ("jp.pp.android.schedulemanager.update.time".equals(action)) {
            updateScheduleManagerRun(context);
        } else if ("jp.evvetro.android.DATE_BATCH_TASK_COMPLETE_ACTION".equals(action)) {
            onDateBatchTaskCompletedAction(context);
        } else if ("jp.evvetro.android.THREE_HOUR_BATCH_TASK_COMPLETED_ACTION".equals(action)) {
            onThreeHourBatchTaskCompletedAction(context);
        } else if ("android.bluetooth.adapter.action.STATE_CHANGED".equals(action)) {
            // A missing extra defaults to -1, which never equals STATE_ON. Any other state, such
            // as turning off, matches this branch but does nothing, so it does not fall through to
            // otherAction.
            if (intent.getIntExtra("android.bluetooth.adapter.extra.STATE", -1) == BluetoothAdapter.STATE_ON) {
                bluetoothStateChanged(context);
            }
        } else if ("beacon_detect_alarm".equals(action)) {
            startBeaconDetectionRun(context);
        } else if ("beacon_interval_alarm".equals(action)) {
            startBeaconDetectIntervalRun(context);
        } else if ("jp.evvetro.android.wifi.receiver.ALARM_ACTION".equals(action)) {
            wifiDetectionAction(context);
        } else if ("app_config_request_alarm".equals(action)) {
            reAccessAppConfigAction(context);
        } else {
            otherAction(context);
        }
    }

    /**
     * Completion of the three-hour batch task only restarts geo-area monitoring.
     */
    private void onThreeHourBatchTaskCompletedAction(Context context) {
        rePasteGeoArea(context);
    }

    /**
     * Fallback for every unmatched action, including the app-specific schedule update with its own
     * name.
     */
    private void otherAction(Context context) {
        executeBatchScheduler(context);
    }

    /**
     * Reschedules the next day's geo-area detection, then either starts geo-area monitoring or
     * rebuilds geofences when the polygon setting changed.
     */
    private void reAccessAppConfigAction(Context context) {
        final Runnable task = new Runnable() {
            @Override
            public final void run() {
                PowerManager.WakeLock lock = null;
                try {
                    lock = jp.evvetro.android.obfuscated.util.WakeLocks.acquireWakeLock(context, GeoAreaDetectScheduler.class);
                    // The polygon flag is read before scheduleNextDay and again after it, so a
                    // change caused by the scheduling step can be detected.
                    boolean geoAreaPolygonEnabled = jp.evvetro.android.obfuscated.settings.AppConfig.isGeoAreaPolygonEnabled(context);
                    // canDetect is taken before scheduleNextDay runs, so the start decision uses
                    // the state from before rescheduling.
                    boolean canDetect = GeoAreaDetectScheduler.getInstance(context).canDetect();
                    GeoAreaDetectScheduler.getInstance(context).scheduleNextDay();
                    boolean geoAreaPolygonEnabledAfter = jp.evvetro.android.obfuscated.settings.AppConfig.isGeoAreaPolygonEnabled(context);
                    // Starting the geo area takes priority. Geofences are refreshed only when
                    // detection is not allowed and the flag flipped, for example from false before
                    // to true after, which refreshes with true.
                    if (canDetect) {
                        jp.evvetro.android.obfuscated.control.GeoAreaController.getInstance().startGeoArea(context);
                    } else if (geoAreaPolygonEnabled != geoAreaPolygonEnabledAfter) {
                        jp.evvetro.android.obfuscated.geofence.GeofenceManager.getInstance(context).refreshGeofences(geoAreaPolygonEnabledAfter);
                    }
                } catch (NoClassDefFoundError e) {
                    e.getMessage();
                    Logger.logError();
                    EventDispatcher.reportErrorAsync(context, ExceptionMapper.wrap(e));
                } catch (Exception e) {
                    EventDispatcher.reportErrorAsync(context, ExceptionMapper.wrap(e));
                } finally {
                    WakeLocks.releaseWakeLock(GeoAreaDetectScheduler.class, lock);
                }
            }
        };
        // Unlike the other geo tasks, this one is posted to the main queue while holding a lock
        // keyed by GeoAreaDetectScheduler.class.
        ThreadManager.getInstance().postToMainThread(task);
    }

    /**
     * Same shape as locationProviderChanged, except that a running geo area is restarted rather
     * than refreshed.
     */
    private void rePasteGeoArea(Context context) {
        final Runnable task = new Runnable() {
            @Override
            public final void run() {
                PowerManager.WakeLock lock = null;
                try {
                    lock = jp.evvetro.android.obfuscated.util.WakeLocks.acquireWakeLock(context, jp.evvetro.android.obfuscated.control.GeoAreaController.class);
                    if (jp.evvetro.android.obfuscated.settings.DeviceState.isGeoAreaStopped(context)) {
                        jp.evvetro.android.obfuscated.control.GeoAreaController.getInstance();
                        jp.evvetro.android.obfuscated.control.GeoAreaController.stopGeoArea(context);
                    } else {
                        jp.evvetro.android.obfuscated.control.GeoAreaController.getInstance().restartGeoArea(context);
                    }
                } catch (NoClassDefFoundError e) {
                    e.getMessage();
                    Logger.logError();
                    EventDispatcher.reportErrorAsync(context, ExceptionMapper.wrap(e));
                } catch (Exception e) {
                    EventDispatcher.reportErrorAsync(context, ExceptionMapper.wrap(e));
                } finally {
                    WakeLocks.releaseWakeLock(jp.evvetro.android.obfuscated.control.GeoAreaController.class, lock);
                }
            }
        };
        ThreadManager.getInstance().postToGeoAreaThread(task);
    }

    /**
     * After an app update, this rewrites the permission flags, recomputes batch alarms,
     * re-registers push senders and ensures the app-config alarm. Each of the last three only
     * posts a task, so only the flag rewrite finishes before this returns.
     */
    private void replacedPackageActionRun(Context context) {
        updateStartPermissions(context);
        updateBatchAlarm(context);
        resetGCMRegistrationID(context);
        resetAppConfigAlarm(context);
    }

    private void resetAppConfigAlarm(final Context context) {
        final Runnable task = new Runnable() {
            @Override
            public final void run() {
                // Delegates entirely to the scheduler's ensureAlarm; this receiver does not decide
                // when the alarm fires.
                GeoAreaDetectScheduler.getInstance(context).ensureAlarm();
            }
        };
        ThreadManager.getInstance().postToMainThread(task);
    }

    private void resetGCMRegistrationID(final Context context) {
        final Runnable task = new Runnable() {
            @Override
            public final void run() {
                PushRegistrar.registerStoredSenders(context);
            }
        };
        // Push registration goes to the notification queue, separate from the batch and geo work.
        ThreadManager.getInstance().postToNotificationThread(task);
    }

    /**
     * Beacon work on Bluetooth-on and time or locale changes: resume when beacons are enabled,
     * otherwise refresh.
     */
    private void setUpBeaconDetection(final Context context) {
        final Runnable task = new Runnable() {
            @Override
            public final void run() {
                PowerManager.WakeLock lock = null;
                try {
                    lock = jp.evvetro.android.obfuscated.util.WakeLocks.acquireWakeLock(context, jp.evvetro.android.obfuscated.bluetooth.BluetoothScanManager.class);
                    if (jp.evvetro.android.obfuscated.settings.DeviceState.isBeaconEnabled(context)) {
                        jp.evvetro.android.obfuscated.control.BeaconController.getInstance().resumeBeacon(context);
                    } else {
                        jp.evvetro.android.obfuscated.control.BeaconController.getInstance().refreshBeacon(context);
                    }
                } catch (NoClassDefFoundError e) {
                    e.getMessage();
                    Logger.logError();
                    EventDispatcher.reportErrorAsync(context, ExceptionMapper.wrap(e));
                } catch (Exception e) {
                    EventDispatcher.reportErrorAsync(context, ExceptionMapper.wrap(e));
                } finally {
                    jp.evvetro.android.obfuscated.util.WakeLocks.releaseWakeLock(jp.evvetro.android.obfuscated.bluetooth.BluetoothScanManager.class, lock);
                }
            }
        };
        ThreadManager.getInstance().postToBeaconThread(task);
    }

    /**
     * Runs on each beacon interval alarm. Missing beacon permission, enabled beacons or missing
     * start permission all lead to resumeBeacon. Only a permitted, non-enabled, start-permitted
     * state stops the scan and schedules the next one.
     */
    private void startBeaconDetectIntervalRun(final Context context) {
        final Runnable task = new Runnable() {
            @Override
            public final void run() {
                PowerManager.WakeLock lock = null;
                try {
                    lock = jp.evvetro.android.obfuscated.util.WakeLocks.acquireWakeLock(context, jp.evvetro.android.obfuscated.bluetooth.BluetoothScanManager.class);
                    if (!jp.evvetro.android.obfuscated.settings.DeviceState.isBeaconPermitted(context)) {
                        jp.evvetro.android.obfuscated.control.BeaconController.getInstance().resumeBeacon(context);
                    } else if (jp.evvetro.android.obfuscated.settings.DeviceState.isBeaconEnabled(context)) {
                        jp.evvetro.android.obfuscated.control.BeaconController.getInstance().resumeBeacon(context);
                    } else if (!jp.evvetro.android.obfuscated.settings.DeviceState.isStartPermitted(context)) {
                        jp.evvetro.android.obfuscated.control.BeaconController.getInstance().resumeBeacon(context);
                    } else {
                        jp.evvetro.android.obfuscated.bluetooth.BluetoothScanManager bluetoothScanManager = new jp.evvetro.android.obfuscated.bluetooth.BluetoothScanManager();
                        // The inner try reports a scan-manager failure itself, so the outer catch
                        // and the release call after it are not skipped.
                        try {
                            bluetoothScanManager.stopAndSchedule(context);
                        } catch (Exception e) {
                            EventDispatcher.reportErrorAsync(context, ExceptionMapper.wrap(e));
                        }
                        WakeLocks.releaseWakeLock(jp.evvetro.android.obfuscated.bluetooth.BluetoothScanManager.class, null);
                    }
                } catch (NoClassDefFoundError e) {
                    e.getMessage();
                    Logger.logError();
                    EventDispatcher.reportErrorAsync(context, ExceptionMapper.wrap(e));
                } catch (Exception e) {
                    EventDispatcher.reportErrorAsync(context, ExceptionMapper.wrap(e));
                } finally {
                    // Runs for every branch, including after the release with null in the else
                    // branch.
                    WakeLocks.releaseWakeLock(jp.evvetro.android.obfuscated.bluetooth.BluetoothScanManager.class, lock);
                }
            }
        };
        ThreadManager.getInstance().postToBeaconThread(task);
    }

    /**
     * Same decision chain as startBeaconDetectIntervalRun, but the final branch restarts scanning
     * instead of stopping and scheduling it.
     */
    private void startBeaconDetectionRun(Context context) {
        final Runnable task = new Runnable() {
            @Override
            public final void run() {
                PowerManager.WakeLock lock = null;
                try {
                    lock = jp.evvetro.android.obfuscated.util.WakeLocks.acquireWakeLock(context, jp.evvetro.android.obfuscated.bluetooth.BluetoothScanManager.class);
                    if (!jp.evvetro.android.obfuscated.settings.DeviceState.isBeaconPermitted(context)) {
                        jp.evvetro.android.obfuscated.control.BeaconController.getInstance().resumeBeacon(context);
                    } else if (jp.evvetro.android.obfuscated.settings.DeviceState.isBeaconEnabled(context)) {
                        jp.evvetro.android.obfuscated.control.BeaconController.getInstance().resumeBeacon(context);
                    } else if (!jp.evvetro.android.obfuscated.settings.DeviceState.isStartPermitted(context)) {
                        jp.evvetro.android.obfuscated.control.BeaconController.getInstance().resumeBeacon(context);
                    } else {
                        jp.evvetro.android.obfuscated.bluetooth.BluetoothScanManager bluetoothScanManager = new jp.evvetro.android.obfuscated.bluetooth.BluetoothScanManager();
                        try {
                            bluetoothScanManager.restart(context);
                        } catch (Exception e) {
                            EventDispatcher.reportErrorAsync(context, ExceptionMapper.wrap(e));
                        }
                        WakeLocks.releaseWakeLock(jp.evvetro.android.obfuscated.bluetooth.BluetoothScanManager.class, null);
                    }
                } catch (NoClassDefFoundError e) {
                    e.getMessage();
                    Logger.logError();
                    EventDispatcher.reportErrorAsync(context, ExceptionMapper.wrap(e));
                } catch (Exception e) {
                    EventDispatcher.reportErrorAsync(context, ExceptionMapper.wrap(e));
                } finally {
                    WakeLocks.releaseWakeLock(jp.evvetro.android.obfuscated.bluetooth.BluetoothScanManager.class, lock);
                }
            }
        };
        ThreadManager.getInstance().postToBeaconThread(task);
    }

    /**
     * Time and locale changes affect batch timing, beacon state and Wi-Fi detection. The first
     * three calls only post tasks, while updateWiFiDetect runs here, so it may finish before the
     * posted work runs.
     */
    private void timeSetAndLocaleChangedActionRun(Context context) {
        executeBatchScheduler(context);
        updateBatchAlarm(context);
        setUpBeaconDetection(context);
        updateWiFiDetect(context);
    }

    private void updateBatchAlarm(final Context context) {
        final Runnable task = new Runnable() {
            @Override
            public final void run() {
                // The Date is created inside run(), so batches are computed from the time the task
                // executes, not the time the broadcast arrived.
                BatchScheduler.runBatches(context, new Date());
            }
        };
        ThreadManager.getInstance().postToMainThread(task);
    }

    private void updateScheduleManagerRun(Context context) {
        executeBatchScheduler(context);
    }

    /**
     * Each flag is written back only when it currently reads true. A false flag is left as stored
     * and is never written here.
     */
    private void updateStartPermissions(Context context) {
        if (jp.evvetro.android.obfuscated.settings.DeviceState.isStartPermitted(context)) {
            jp.evvetro.android.obfuscated.settings.DeviceState.setStartPermitted(context, true);
        }
        if (jp.evvetro.android.obfuscated.settings.DeviceState.isBeaconPermitted(context)) {
            jp.evvetro.android.obfuscated.settings.DeviceState.setBeaconPermitted(context, true);
        }
        if (jp.evvetro.android.obfuscated.settings.DeviceState.isGeoAreaPermitted(context)) {
            jp.evvetro.android.obfuscated.settings.DeviceState.setGeoAreaPermitted(context, true);
        }
        if (jp.evvetro.android.obfuscated.settings.DeviceState.isWifiPermitted(context)) {
            jp.evvetro.android.obfuscated.settings.DeviceState.setWifiPermitted(context, true);
        }
    }

    /**
     * Nothing happens when Wi-Fi detection is disabled. Not Wi-Fi-permitted leads to startWifi.
     * Permitted but start not allowed stops the beacon scan instead. Otherwise startWifi is
     * called. Like wifiDetectionAction, this catches both Exception and
     * NoClassDefFoundError.
     */
    private void updateWiFiDetect(Context context) {
        PowerManager.WakeLock lock = null;
        try {
            // Runs on the receiving thread, so the wake lock covers only this synchronous work.
            lock = jp.evvetro.android.obfuscated.util.WakeLocks.acquireWakeLock(context, PPWifiScanService.class);
            if (jp.evvetro.android.obfuscated.settings.DeviceState.isWifiDetectionEnabled(context)) {
                jp.evvetro.android.obfuscated.control.SdkLifecycle instance;
                if (!jp.evvetro.android.obfuscated.settings.DeviceState.isWifiPermitted(context)) {
                    instance = jp.evvetro.android.obfuscated.control.SdkLifecycle.getInstance();
                } else if (!jp.evvetro.android.obfuscated.settings.DeviceState.isWifiStartAllowed(context)) {
                    // The early return skips startWifi, but the finally block still releases the
                    // lock.
                    jp.evvetro.android.obfuscated.wifi.BeaconManager.getInstance().stopBeaconScan(context);
                    return;
                } else {
                    instance = jp.evvetro.android.obfuscated.control.SdkLifecycle.getInstance();
                }
                // Both remaining branches reach here with the same SdkLifecycle instance, so Wi-Fi
                // starts whether or not Wi-Fi permission is set.
                instance.startWifi(context);
            }
        } catch (NoClassDefFoundError e) {
            e.getMessage();
            Logger.logError();
            EventDispatcher.reportErrorAsync(context, ExceptionMapper.wrap(e));
        } catch (Exception e) {
            e.printStackTrace();
            EventDispatcher.reportErrorAsync(context, ExceptionMapper.wrap(e));
        } finally {
            WakeLocks.releaseWakeLock(PPWifiScanService.class, lock);
        }
    }

    /**
     * Handles the Wi-Fi alarm directly on the receiving thread: Wi-Fi starts when start is
     * allowed, otherwise the beacon scan is started.
     */
    private void wifiDetectionAction(Context context) {
        PowerManager.WakeLock lock = null;
        try {
            lock = jp.evvetro.android.obfuscated.util.WakeLocks.acquireWakeLock(context, PPWifiScanService.class);
            if (jp.evvetro.android.obfuscated.settings.DeviceState.isWifiStartAllowed(context)) {
                jp.evvetro.android.obfuscated.control.SdkLifecycle.getInstance().startWifi(context);
            } else {
                jp.evvetro.android.obfuscated.wifi.BeaconManager.getInstance().startBeaconScan(context);
            }
        } catch (NoClassDefFoundError e) {
            e.getMessage();
            Logger.logError();
            EventDispatcher.reportErrorAsync(context, ExceptionMapper.wrap(e));
        } catch (Exception e) {
            EventDispatcher.reportErrorAsync(context, ExceptionMapper.wrap(e));
        } finally {
            WakeLocks.releaseWakeLock(PPWifiScanService.class, lock);
        }
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        onReceiveActionExe(context, intent);
    }
}
