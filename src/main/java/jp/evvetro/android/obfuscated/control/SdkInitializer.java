/*
 * Performs the SDK start and teardown work that SdkLifecycle posts as tasks. start2 checks the
 * auth key and the network, stores the key and fetches a token. On success it marks the SDK
 * started, stops any separately bundled PPLogger, starts this SDK's logger, sets up notifications
 * and runs the once-a-day uploads. Failures are reported as numeric codes through a
 * ServiceStartDispatcher held in a static field. stop2 shuts networking down, calls the beacon,
 * geo area and Wi-Fi controllers where each is enabled, uploads user input and finally clears the
 * started flag that SdkLifecycle.reload reads afterwards.
 */
package jp.evvetro.android.obfuscated.control;

import android.content.Context;
import android.text.TextUtils;

import java.util.Date;

import jp.evvetro.android.PPSDKManagerListener;
import jp.evvetro.android.logger.PPLogger;

public final class SdkInitializer {
    private static SdkInitializer instance;
    /**
     * Replaced on every start2 call, so notifyError and the success callback reach the listener of
     * the most recent start.
     */
    private static jp.evvetro.android.obfuscated.visitstore.ServiceStartDispatcher listener;

    private SdkInitializer() {
    }

    public static synchronized SdkInitializer getInstance() {
        if (instance == null) {
            instance = new SdkInitializer();
        }
        return instance;
    }

    /**
     * Does nothing until start2 has created a dispatcher.
     */
    private static void notifyError(int code) {
        if (listener != null) {
            listener.dispatchServiceStartFailure(code);
        }
    }

    /**
     * Order matters here. The started flag is cleared near the end, after the controllers and the
     * logger are stopped, and the follow-up task posted by reload reads that flag to choose its
     * branch.
     */
    public final void stop2(Context context) {
        // The manager is obtained for this context before the static shutdown call.
        jp.evvetro.android.obfuscated.network.NetworkManager.getInstance(context);
        jp.evvetro.android.obfuscated.network.NetworkManager.shutdown();
        
        if (jp.evvetro.android.obfuscated.settings.DeviceState.isBeaconEnabled(context)) {
            BeaconController.getInstance().resumeBeacon(context);
        }
        if (jp.evvetro.android.obfuscated.settings.DeviceState.isGeoareaEnabled(context)) {
            GeoAreaController.getInstance();
            GeoAreaController.stopGeoArea(context);
        }
        if (jp.evvetro.android.obfuscated.settings.DeviceState.isWifiEnabled(context)) {
            WifiController.getInstance().disableWifi(context);
        }
        
        new jp.evvetro.android.obfuscated.network2.UserInputRequest(context).uploadUserInput();
        
        // The logger is only stopped for a non-null context. A failure is reported and the rest of
        // the teardown continues.
        if (context != null) {
            try {
                PPLogger.getLogger(context).stop();
            } catch (Exception e) {
                jp.evvetro.android.obfuscated.events.EventDispatcher.reportErrorAsync(context, jp.evvetro.android.obfuscated.error.ExceptionMapper.wrap(e));
            }
        }
        
        jp.evvetro.android.tasks.BatchScheduler.resetBatchTimes(context);
        
        jp.evvetro.android.obfuscated.settings.DeviceState.setSdkStarted(context, false);
        jp.evvetro.android.obfuscated.util.WakeLocks.clearHolders();
    }

    /**
     * Error codes are 1001 for an empty key or a null context and 1002 when there is no network.
     * After a failed token fetch the code is 1008 if the SDK is remotely stopped, or 1003
     * otherwise.
     */
    public final void start2(final Context context, String appAuthKey, PPSDKManagerListener statusListener) {
        listener = new jp.evvetro.android.obfuscated.visitstore.ServiceStartDispatcher(statusListener);
        boolean success = false;
        
        if (TextUtils.isEmpty(appAuthKey) || context == null) {
            notifyError(1001);
        } else if (!jp.evvetro.android.obfuscated.util.NetworkUtils.isNetworkConnected(context)) {
            notifyError(1002);
        } else {
            // The key is stored before the token fetch, so it is kept even when the fetch fails.
            jp.evvetro.android.obfuscated.settings.IdStore.putCommonData(context, "app_auth_key", appAuthKey);
            
            jp.evvetro.android.obfuscated.device.DeviceId deviceId = jp.evvetro.android.obfuscated.device.DeviceId.getInstance(context);
            deviceId.appAuthKey = appAuthKey;
            
            // While the remote stop flag is set, the cached session token and access keys are
            // dropped, so the device ID holds none of them when fetchToken runs.
            if (jp.evvetro.android.obfuscated.settings.DeviceState.isSdkStopped(context)) {
                deviceId.sessionToken = null;
                deviceId.secretAccessKey = null;
                deviceId.accessKeyId = null;
            }
            
            boolean tokenReceived = new jp.evvetro.android.obfuscated.network2.TokenFetcher(context).fetchToken();
            
            if (tokenReceived) {
                if (listener != null) {
                    listener.dispatchServiceStartSuccess();
                }
                success = true;
                jp.evvetro.android.obfuscated.settings.DeviceState.setSdkStarted(context, true);
            } else {
                // For example, a failed fetch while remotely stopped reports 1008 rather than
                // 1003.
                int errorCode = (jp.evvetro.android.obfuscated.settings.DeviceState.isSdkStopped(context)) ? 1008 : 1003;
                notifyError(errorCode);
            }
        }
        
        // Everything in this block runs only after a successful token fetch.
        if (success) {
            if (context != null) {
                // Stop a separately bundled PPLogger and keep the push library from starting it
                try {
                    // Each reflective failure type is swallowed, so an app without the other
                    // logger or push class still starts; only other exceptions are reported.
                    Class<?> loggerClass = Class.forName("jp.pplogger.android.PPLogger");
                    java.lang.reflect.Method getLoggerMethod = loggerClass.getDeclaredMethod("getLogger", Context.class);
                    getLoggerMethod.setAccessible(true);
                    Object loggerInstance = getLoggerMethod.invoke(null, context);
                    java.lang.reflect.Method stopMethod = loggerClass.getMethod("stop");
                    stopMethod.invoke(loggerInstance);
                    
                    Class<?> pushClass = Class.forName("jp.pp.android.push.PPPushManager");
                    java.lang.reflect.Method setFlagMethod = pushClass.getMethod("setPPLoggerStartFlag", Context.class, boolean.class);
                    setFlagMethod.invoke(null, context, false);
                } catch (ClassNotFoundException e) {
                } catch (NoSuchMethodException e) {
                } catch (IllegalAccessException e) {
                } catch (IllegalArgumentException e) {
                } catch (java.lang.reflect.InvocationTargetException e) {
                } catch (Exception e) {
                    jp.evvetro.android.obfuscated.events.EventDispatcher.reportErrorAsync(context, jp.evvetro.android.obfuscated.error.ExceptionMapper.wrap(e));
                }
            }
            
            if (context != null) {
                try {
                    // This SDK's logger is started after the other one has been stopped. An
                    // IllegalStateException is reported and does not end the rest of the start.
                    PPLogger.getLogger(context).start();
                } catch (IllegalStateException e) {
                    jp.evvetro.android.obfuscated.events.EventDispatcher.reportErrorAsync(context, jp.evvetro.android.obfuscated.error.ExceptionMapper.wrap(e));
                }
            }
            
            // Tag manager setup is posted to the notification thread only when notifications are
            // active.
            if (context != null && jp.evvetro.android.obfuscated.settings.SettingsStore.isActiveNotification(context)) {
                Runnable initTask = new Runnable() {
                    @Override
                    public final void run() {
                        WifiTagManager.getInstance().initialize(context);
                    }
                };
                jp.evvetro.android.tasks.ThreadManager.getInstance().postToNotificationThread(initTask);
            }
            
            long lastRun = jp.evvetro.android.obfuscated.settings.BatchPrefs.getLastDailyRun(context);
            long currentTime = jp.evvetro.android.obfuscated.util.DateUtil.toMillis(new Date());
            long elapsed = currentTime - lastRun;
            
            // The daily uploads run when at least 86,400,000 ms (24 hours) have passed since the
            // stored run, or when the elapsed time is negative, as after the clock is set back.
            // For example, a last run 23 hours ago gives 82,800,000, so the uploads are skipped.
            if (elapsed >= 24 * 60 * 60 * 1000 || elapsed < 0) {
                // The new time is stored before sending, so another start within 24 hours skips
                // both sends even if one of them fails.
                jp.evvetro.android.obfuscated.settings.BatchPrefs.setLastDailyRun(context, jp.evvetro.android.obfuscated.util.DateUtil.toMillis(new Date()));
                jp.evvetro.android.obfuscated.events.EventDispatcher.sendUserInfo(context);
                jp.evvetro.android.obfuscated.events.EventDispatcher.location(context);
            }
            
            // Next-day geo area detection is scheduled on every successful start.
            jp.evvetro.android.tasks.GeoAreaDetectScheduler.getInstance(context).scheduleNextDay();
        }
        
        // This runs on every call, whether or not the start succeeded.
        jp.evvetro.android.tasks.BatchScheduler.getInstance(context);
    }
}
