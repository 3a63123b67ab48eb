/*
 * Public control surface of the SDK: start and stop, enable and disable calls for beacon, geo
 * area, Wi-Fi and location, and tag, sender-ID and click requests. The enable and disable methods
 * for beacon, geo area and location store the requested flag in DeviceState. They then post work
 * only when neither the SDK nor the relevant feature is remotely stopped. Work is posted to a
 * ThreadManager thread instead of running inline. Start and teardown go through initSdk and
 * reload, which post SdkInitializer.start2 and stop2 to the main thread. RemoteStopManager calls
 * reload, initSdk and the run and start task methods to apply remote stops.
 */
package jp.evvetro.android.obfuscated.control;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;

import java.util.HashMap;
import java.util.List;

import jp.evvetro.android.PPNotificationListener;
import jp.evvetro.android.PPSDKClickUserAppNotificationListener;
import jp.evvetro.android.PPSDKManagerListener;
import jp.evvetro.android.PPTagInf;
import jp.evvetro.android.logger.PPLogger;
import jp.evvetro.android.obfuscated.util.DeviceInfo;
import jp.evvetro.android.wifi.service.PPWifiScanService;

public final class SdkLifecycle {
    private static SdkLifecycle instance;
    
    private SdkLifecycle() {
    }
    
    public static synchronized SdkLifecycle getInstance() {
        if (instance == null) {
            instance = new SdkLifecycle();
        }
        return instance;
    }
    
    /**
     * Posts the beacon start to the main thread; used by enableBeacon and runStartTask.
     */
    private void scheduleStartTask(final Context context) {
        Runnable pRunnable = new Runnable() {
                    @Override
                    public final void run() {
                        BeaconController.getInstance().startBeacon(context);
                    }
                };
        jp.evvetro.android.tasks.ThreadManager.getInstance().postToMainThread(pRunnable);
    }
    
    /**
     * Posts BeaconController.resumeBeacon to the main thread; disableBeacon and runStopTask both
     * go through here.
     */
    private void scheduleStopTask(final Context context) {
        Runnable pRunnable = new Runnable() {
                    @Override
                    public final void run() {
                        BeaconController.getInstance().resumeBeacon(context);
                    }
                };
        jp.evvetro.android.tasks.ThreadManager.getInstance().postToMainThread(pRunnable);
    }
    
    /**
     * An exception from the OS check is reported and then counts as unsupported, so the callers
     * return without acting.
     */
    private static boolean isOsSupported(Context context) {
        boolean supported = false;
        try {
            supported = DeviceInfo.isOsVersionSupported();
        } catch (Exception e) {
            jp.evvetro.android.obfuscated.events.EventDispatcher.reportErrorAsync(context, jp.evvetro.android.obfuscated.error.ExceptionMapper.wrap(e));
        }
        return supported;
    }
    
    /**
     * Posts one task that first disables Wi-Fi and then releases the wake lock held for
     * PPWifiScanService.
     */
    private void scheduleWifiScan(final Context context) {
        Runnable pRunnable = new Runnable() {
                    @Override
                    public final void run() {
                        WifiController.getInstance().disableWifi(context);
                        jp.evvetro.android.obfuscated.util.WakeLocks.releaseWakeLock(PPWifiScanService.class, null);
                    }
                };
        jp.evvetro.android.tasks.ThreadManager.getInstance().postToMainThread(pRunnable);
    }
    
    /**
     * Clears the start-requested flag and then reloads. Because stop2 clears the started flag
     * before the follow-up task runs, the follow-up takes its stop branch.
     */
    public final void stop(Context context) {
        if (context == null) {
            return;
        }
        jp.evvetro.android.obfuscated.settings.DeviceState.setStartRequested(context, false);
        reload(context);
    }
    
    /**
     * Validation failures are reported and rethrown to the caller; the registration itself runs
     * later on the notification thread.
     */
    public final void registerSenderIds(final Context context, final HashMap<String, Class<? extends BroadcastReceiver>> senderIds) throws IllegalArgumentException {
        try {
            jp.evvetro.android.obfuscated.util.ParamValidator.checkArguments(new Object[] {context, senderIds});
        } catch (Exception e) {
            jp.evvetro.android.obfuscated.events.EventDispatcher.reportErrorAsync(context, jp.evvetro.android.obfuscated.error.ExceptionMapper.wrap(e));
            throw e;
        }

        // Up to 90 sender IDs are accepted, and 91 or more throws.
        if (90 < senderIds.size()) {
            IllegalArgumentException e = new IllegalArgumentException("Exceed maximum number of SenderID");
            jp.evvetro.android.obfuscated.events.EventDispatcher.reportErrorAsync(context, jp.evvetro.android.obfuscated.error.ExceptionMapper.wrap(e));
            throw e;
        }

        try {
            // The keys are checked only after the size limit has passed.
            jp.evvetro.android.obfuscated.util.ParamValidator.checkStrings(senderIds.keySet());
        } catch (Exception e) {
            jp.evvetro.android.obfuscated.events.EventDispatcher.reportErrorAsync(context, jp.evvetro.android.obfuscated.error.ExceptionMapper.wrap(e));
            throw e;
        }
        Runnable pRunnable = new Runnable() {
                    @Override
                    public final void run() {
                        WifiTagManager.getInstance().registerReceivers(context, senderIds);
                    }
                };
        jp.evvetro.android.tasks.ThreadManager.getInstance().postToNotificationThread(pRunnable);
    }
    
    /**
     * Checks the arguments, then posts WifiTagManager.unregisterTags with the given list to the
     * notification thread; bad arguments are reported and rethrown.
     */
    public final void setTags(final Context context, final List<String> tags) throws IllegalArgumentException {
        try {
            jp.evvetro.android.obfuscated.util.ParamValidator.checkArguments(new Object[] {context, tags});
        } catch (Exception e) {
            jp.evvetro.android.obfuscated.events.EventDispatcher.reportErrorAsync(context, jp.evvetro.android.obfuscated.error.ExceptionMapper.wrap(e));
            throw e;
        }
        Runnable pRunnable = new Runnable() {
                    @Override
                    public final void run() {
                        WifiTagManager.getInstance().unregisterTags(context, tags);
                    }
                };
        jp.evvetro.android.tasks.ThreadManager.getInstance().postToNotificationThread(pRunnable);
    }
    
    /**
     * Does nothing, and reports nothing, unless a listener is given, the SDK is started and not
     * remotely stopped, and notifications are active.
     */
    public final void sendTagNotification(final Context context, final PPTagInf tagInfo, final PPNotificationListener notifyListener) {
        if (notifyListener == null) {
            return;
        }
        if (!jp.evvetro.android.obfuscated.settings.DeviceState.isSdkStarted(context)) {
            return;
        }
        if (jp.evvetro.android.obfuscated.settings.DeviceState.isSdkStopped(context)) {
            return;
        }
        if (!jp.evvetro.android.obfuscated.settings.SettingsStore.isActiveNotification(context)) {
            return;
        }
        Runnable pRunnable = new Runnable() {
                    @Override
                    public final void run() {
                        WifiTagManager.getInstance().startTagging(context, tagInfo, notifyListener);
                    }
                };
        jp.evvetro.android.tasks.ThreadManager.getInstance().postToNotificationThread(pRunnable);
    }
    
    /**
     * Failures go back through the click listener. The code is 1001 for a null argument or a phone
     * number that fails validation, and 1007 when the SDK is not started or is remotely stopped.
     */
    public final void handleUserAppClick(final Context context, final String phoneNumber, final PPSDKClickUserAppNotificationListener clickListener) {
        if (context == null || phoneNumber == null || clickListener == null) {
            jp.evvetro.android.obfuscated.visitstore.ClickListenerNotifier.dispatchFailure(1001, clickListener);
            return;
        }
        if (!jp.evvetro.android.obfuscated.util.PhoneNumberChecker.isValidPhoneNumber(phoneNumber)) {
            jp.evvetro.android.obfuscated.visitstore.ClickListenerNotifier.dispatchFailure(1001, clickListener);
            return;
        }
        if (!jp.evvetro.android.obfuscated.settings.DeviceState.isSdkStarted(context) || jp.evvetro.android.obfuscated.settings.DeviceState.isSdkStopped(context)) {
            jp.evvetro.android.obfuscated.visitstore.ClickListenerNotifier.dispatchFailure(1007, clickListener);
            return;
        }
        Runnable pRunnable = new Runnable() {
                    @Override
                    public final void run() {
                        jp.evvetro.android.obfuscated.events.EventDispatcher.clickEvent(context, phoneNumber);
                    }
                };
        jp.evvetro.android.tasks.ThreadManager.getInstance().postToNotificationThread(pRunnable);
    }
    
    /**
     * A null status listener makes start return before any flag is stored, so the SDK never starts
     * without a callback.
     */
    public final void start(final Context context, String appAuthKey, PPSDKManagerListener statusListener) {
        jp.evvetro.android.obfuscated.util.MetaDataConfig.isSdkDevelop(context);
        
        if (statusListener == null) {
            return;
        }
        // On API 23 and later, turns on the location data source only when it is configured and
        // ACCESS_FINE_LOCATION is granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && PPLogger.getDataSourceCfg(context, "location")) {
            PPLogger logger = PPLogger.getLogger(context);
            if (ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED && !logger.getDataSource("location")) {
                logger.setDataSource("location", true);
            }
        }
        // The start-requested flag is set before the start task is posted.
        jp.evvetro.android.obfuscated.settings.DeviceState.setStartRequested(context, true);
        initSdk(context, appAuthKey, statusListener);
    }
    
    /**
     * Posts teardown (stop2) and then a follow-up to the main thread, so the follow-up runs after
     * stop2 and reads the started flag that it left. If the flag is set, it restarts the beacon,
     * tag manager and Wi-Fi as configured. Otherwise it stops geo area and then either the beacon
     * or Wi-Fi.
     */
    protected final void reload(final Context context) {
        Runnable pRunnable = new Runnable() {
                    @Override
                    public final void run() {
                        SdkInitializer.getInstance().stop2(context);
                    }
                };
        jp.evvetro.android.tasks.ThreadManager.getInstance().postToMainThread(pRunnable);

        pRunnable = new Runnable() {
                    @Override
                    public final void run() {
                        if (jp.evvetro.android.obfuscated.settings.DeviceState.isSdkStarted(context)) {
                            BeaconController.getInstance().startBeacon(context);
                            if (jp.evvetro.android.obfuscated.settings.SettingsStore.isActiveNotification(context)) {
                                WifiTagManager.getInstance().initialize(context);
                            }
                            if (jp.evvetro.android.obfuscated.settings.DeviceState.isGeoareaEnabled(context) && jp.evvetro.android.obfuscated.settings.DeviceState.isAppAuthorized(context)) {
                                // Going through enableWifi puts the Wi-Fi start on the Wi-Fi
                                // thread rather than inside this main-thread task.
                                SdkLifecycle.getInstance().enableWifi(context);
                            }
                        } else {
                            GeoAreaController.getInstance();
                            GeoAreaController.stopGeoArea(context);
                            if (jp.evvetro.android.obfuscated.settings.DeviceState.isGeoareaEnabled(context)) {
                                BeaconController.getInstance().stopBeacon(context);
                            } else {
                                WifiController.getInstance().disableWifi(context);
                            }
                        }
                    }
                };
        jp.evvetro.android.tasks.ThreadManager.getInstance().postToMainThread(pRunnable);
    }
    
    /**
     * Posts start2 to the main thread. start calls this with the app's listener, and
     * RemoteStopManager calls it with a null listener when a remote SDK stop is lifted.
     */
    protected final void initSdk(final Context context, final String appAuthKey, final PPSDKManagerListener statusListener) {
        Runnable pRunnable = new Runnable() {
                    @Override
                    public final void run() {
                        SdkInitializer.getInstance().start2(context, appAuthKey, statusListener);
                    }
                };
        jp.evvetro.android.tasks.ThreadManager.getInstance().postToMainThread(pRunnable);
    }
    
    /**
     * Ignored for a null context, an unsupported OS or an unauthorized app; in the last case the
     * enabled flag is not written either.
     */
    public final void enableBeacon(final Context context) {
        if (context == null || !isOsSupported(context)) {
            return;
        }
        if (!jp.evvetro.android.obfuscated.settings.DeviceState.isAppAuthorized(context)) {
            return;
        }
        // The enabled flag is stored before the stop checks, so the request is recorded even while
        // the SDK or the beacon is remotely stopped.
        jp.evvetro.android.obfuscated.settings.DeviceState.setBeaconEnabled(context, true);
        if (jp.evvetro.android.obfuscated.settings.DeviceState.isSdkStopped(context) || jp.evvetro.android.obfuscated.settings.DeviceState.isBeaconStopped(context)) {
            return;
        }
        // When index 1 of the connectivity flags is false, the start is deferred by setting the
        // pending flag instead of being posted.
        boolean beaconConnected = DeviceInfo.getConnectivityFlags(context)[1];
        if (!beaconConnected) {
            jp.evvetro.android.obfuscated.settings.DeviceState.setBeaconPending(context, true);
        } else {
            scheduleStartTask(context);
        }
    }
    
    /**
     * Needs a listener, a started SDK and enabled Wi-Fi, and returns silently when the SDK or
     * Wi-Fi is remotely stopped; the check itself runs on the notification thread.
     */
    public final void sendUserAppNotification(final Context context, final String phoneNumber, PPSDKManagerListener statusListener) {
        if (statusListener == null) {
            return;
        }
        if (!jp.evvetro.android.obfuscated.settings.DeviceState.isSdkStarted(context) || !jp.evvetro.android.obfuscated.settings.DeviceState.isWifiEnabled(context)) {
            return;
        }
        if (jp.evvetro.android.obfuscated.settings.DeviceState.isSdkStopped(context) || jp.evvetro.android.obfuscated.settings.DeviceState.isWifiStopped(context)) {
            return;
        }
        Runnable pRunnable = new Runnable() {
                    @Override
                    public final void run() {
                        WifiTagManager.getInstance().checkWifiTag(context, phoneNumber, statusListener);
                    }
                };
        jp.evvetro.android.tasks.ThreadManager.getInstance().postToNotificationThread(pRunnable);
    }
    
    /**
     * Used by RemoteStopManager when a beacon stop is lifted. Unlike enableBeacon, it checks
     * neither authorization nor connectivity, only the context and the OS.
     */
    protected final void runStartTask(Context context) {
        if (context == null) {
            return;
        }
        if (!isOsSupported(context)) {
            return;
        }
        scheduleStartTask(context);
    }
    
    /**
     * Unlike enableBeacon, there is no authorization check. The flag is cleared even while a stop
     * applies, but the stop task is posted only when neither the SDK nor the beacon is remotely
     * stopped.
     */
    public final void disableBeacon(Context context) {
        if (context == null || !isOsSupported(context)) {
            return;
        }
        jp.evvetro.android.obfuscated.settings.DeviceState.setBeaconEnabled(context, false);
        if (jp.evvetro.android.obfuscated.settings.DeviceState.isSdkStopped(context) || jp.evvetro.android.obfuscated.settings.DeviceState.isBeaconStopped(context)) {
            return;
        }
        scheduleStopTask(context);
    }
    
    /**
     * Posts the beacon stop task when a remote beacon stop is applied; only the null context and
     * OS checks apply.
     */
    protected final void runStopTask(Context context) {
        if (context == null) {
            return;
        }
        if (!isOsSupported(context)) {
            return;
        }
        scheduleStopTask(context);
    }
    
    /**
     * Gated by the SDK and Wi-Fi stop flags rather than the geo area one. Index 2 of the
     * connectivity flags decides between setting the geo area pending flag and posting enableWifi
     * at once.
     */
    public final void enableGeoarea(final Context context) {
        if (context == null) {
            return;
        }
        if (!jp.evvetro.android.obfuscated.settings.DeviceState.isAppAuthorized(context)) {
            return;
        }
        jp.evvetro.android.obfuscated.settings.DeviceState.setGeoareaEnabled(context, true);
        if (jp.evvetro.android.obfuscated.settings.DeviceState.isSdkStopped(context) || jp.evvetro.android.obfuscated.settings.DeviceState.isWifiStopped(context)) {
            return;
        }
        boolean wifiConnected = DeviceInfo.getConnectivityFlags(context)[2];
        if (!wifiConnected) {
            jp.evvetro.android.obfuscated.settings.DeviceState.setGeoareaPending(context, true);
        } else {
            enableWifi(context);
        }
    }
    
    /**
     * Unlike the other tasks here, this one is posted to the Wi-Fi thread.
     */
    public final void enableWifi(final Context context) {
        Runnable pRunnable = new Runnable() {
                    @Override
                    public final void run() {
                        WifiController.getInstance().enableWifi(context);
                    }
                };
        jp.evvetro.android.tasks.ThreadManager.getInstance().postToWifiThread(pRunnable);
    }
    
    /**
     * Clears the flag and, unless the SDK or Wi-Fi is remotely stopped, posts the Wi-Fi disable
     * and wake lock release.
     */
    public final void disableGeoarea(Context context) {
        if (context == null) {
            return;
        }
        jp.evvetro.android.obfuscated.settings.DeviceState.setGeoareaEnabled(context, false);
        if (jp.evvetro.android.obfuscated.settings.DeviceState.isSdkStopped(context) || jp.evvetro.android.obfuscated.settings.DeviceState.isWifiStopped(context)) {
            return;
        }
        scheduleWifiScan(context);
    }
    
    /**
     * Called by RemoteStopManager when a Wi-Fi stop is applied. It posts the same disable task as
     * disableGeoarea, with only a null check.
     */
    public final void startWifi(Context context) {
        if (context == null) {
            return;
        }
        scheduleWifiScan(context);
    }
    
    /**
     * Index 0 of the connectivity flags decides between setting the pending flag and starting.
     * When GeoAreaDetectScheduler.canDetect returns true, the location task is not posted from
     * here.
     */
    public final void enableLocation(final Context context) {
        if (context == null) {
            return;
        }
        if (!jp.evvetro.android.obfuscated.settings.DeviceState.isAppAuthorized(context)) {
            return;
        }
        jp.evvetro.android.obfuscated.settings.DeviceState.setLocationEnabled(context, true);
        if (jp.evvetro.android.obfuscated.settings.DeviceState.isSdkStopped(context) || jp.evvetro.android.obfuscated.settings.DeviceState.isGeoareaStopped(context)) {
            return;
        }
        boolean locationConnected = DeviceInfo.getConnectivityFlags(context)[0];
        if (!locationConnected) {
            jp.evvetro.android.obfuscated.settings.DeviceState.setLocationPending(context, true);
        } else {
            if (jp.evvetro.android.tasks.GeoAreaDetectScheduler.getInstance(context).canDetect()) {
                return;
            }
            startLocationTask(context);
        }
    }
    
    /**
     * Posts GeoAreaController.startGeoArea to the main thread; RemoteStopManager also calls it
     * when a geo area stop is lifted.
     */
    public final void startLocationTask(final Context context) {
        Runnable pRunnable = new Runnable() {
                    @Override
                    public final void run() {
                        GeoAreaController.getInstance().startGeoArea(context);
                    }
                };
        jp.evvetro.android.tasks.ThreadManager.getInstance().postToMainThread(pRunnable);
    }
    
    /**
     * Clears the location flag and, unless the SDK or geo area is remotely stopped, posts the geo
     * area stop task.
     */
    public final void disableLocation(Context context) {
        if (context == null) {
            return;
        }
        jp.evvetro.android.obfuscated.settings.DeviceState.setLocationEnabled(context, false);
        if (jp.evvetro.android.obfuscated.settings.DeviceState.isSdkStopped(context) || jp.evvetro.android.obfuscated.settings.DeviceState.isGeoareaStopped(context)) {
            return;
        }
        startGeoareaTask(context);
    }
    
    /**
     * Posts a task that stops geo area and then releases the wake lock held for GeoAreaController.
     * disableLocation and RemoteStopManager's geo area stop both use it.
     */
    public final void startGeoareaTask(final Context context) {
        Runnable pRunnable = new Runnable() {
                    @Override
                    public final void run() {
                        GeoAreaController.getInstance();
                        GeoAreaController.stopGeoArea(context);
                        jp.evvetro.android.obfuscated.util.WakeLocks.releaseWakeLock(GeoAreaController.class, null);
                    }
                };
        jp.evvetro.android.tasks.ThreadManager.getInstance().postToMainThread(pRunnable);
    }
}
