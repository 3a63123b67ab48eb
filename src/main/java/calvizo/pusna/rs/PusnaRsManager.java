/*
 * Offers a fluent API that collects app and device data into an AppInfo and turns each command
 * into an intent for PusnaRsIntentService, so the work runs off the caller's thread. getInstance
 * returns a new object on every call, each with its own empty AppInfo, so setters and put calls
 * must be made on the same instance that later calls init, register or send. The flag showing that
 * init has started the service, and the last gcmRegister choice, are static and shared by all
 * instances. After the first init, later init calls and registerIfNeeded act on the PusnaRs state
 * instead of sending INIT again.
 */
package calvizo.pusna.rs;

import android.annotation.TargetApi;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import calvizo.core.util.ConfigUtil;

public class PusnaRsManager {
    private final Context mContext;

    private final AppInfo mAppInfo;

    private final PusnaRs mPusnaRs;

    /**
     * Holds the last value passed to init; registerIfNeeded reads it to decide whether state 5
     * leads to a register request.
     */
    private static boolean sGcmRegister;

    /**
     * It is volatile so that registerIfNeeded, which is not synchronized, sees the value written
     * inside init.
     */
    private static volatile boolean sInitialized;

    /**
     * Both this method and the constructor take the application context, so the manager and its
     * PusnaRs never hold an Activity.
     */
    public static PusnaRsManager getInstance(Context context) {
        return new PusnaRsManager(context.getApplicationContext());
    }

    private PusnaRsManager(Context context) {
        mContext = context.getApplicationContext();
        mAppInfo = new AppInfo();
        mPusnaRs = new PusnaRs(context);
    }

    public void init() {
        init(true);
    }

    /**
     * Below API 8 (FROYO) the call does nothing. Otherwise it records gcmRegister even when
     * nothing is sent. The first successful call sends INIT with the current AppInfo. Later calls
     * only check the PusnaRs state: state 5 leads to register when gcmRegister is true, state 6
     * leads to unregister, and any other state does nothing.
     */
    public synchronized void init(boolean gcmRegister) {
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
                if (ConfigUtil.isDebug()) {
                    Log.w("R2PusnaRs", "init: Not supported Android version:" + Build.VERSION.SDK_INT);
                }

                return ;
            }

            sGcmRegister = gcmRegister;

            if (sInitialized) {
                switch (mPusnaRs.getState()) {
                    case 5:
                        if (gcmRegister) {
                            register();
                        }
                        break;
                    case 6:
                        unregister();
                        break;
                }

                return ;
            }
            // The AppInfo goes under the key the service requires; without it the service drops
            // the INIT request.
            Bundle bundle = new Bundle();
            bundle.putBoolean(PusnaRsIntentService.PARAM_GCM_REGISTER, gcmRegister);
            bundle.putParcelable(PusnaRsIntentService.PARAM_APP_INFO, mAppInfo);

            Intent intent = new Intent(mContext, PusnaRsIntentService.class);
            intent.setAction(PusnaRsIntentService.ACTION_INIT);
            intent.putExtras(bundle);
            mContext.startService(intent);

            // This is set only once the service has been started. If startService throws, the
            // flag stays false and no callbacks are registered, so a later init sends INIT again.
            sInitialized = true;

            // Lifecycle callbacks exist only from API 14, so older devices skip them. The flag is
            // already set, so an exception here does not cause a second INIT.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                registerCallbacks();
            }

        } catch (Exception ex) {
            if (ConfigUtil.isDebug()) {
                Log.w("R2PusnaRs", "Exception: ", ex);
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private void registerCallbacks() {
        // Only an Application context can take lifecycle callbacks; for any other context type
        // nothing is registered.
        Context context = mContext.getApplicationContext();
        if (context instanceof Application) {
            ((Application)context)
                    .registerActivityLifecycleCallbacks(new ActivityCallbacks());
        }
    }

    public void register() {
        register(false);
    }

    /**
     * Unlike init, this sends a request every time with no check of sInitialized. The no-argument
     * form passes false, which is also the service's default when the extra is missing.
     */
    public void register(boolean forceRegisterGcm) {
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
                if (ConfigUtil.isDebug()) {
                    Log.w("R2PusnaRs", "register: Not supported Android version:" + Build.VERSION.SDK_INT);
                }

                return ;
            }

            Bundle bundle = new Bundle();
            bundle.putBoolean(PusnaRsIntentService.PARAM_FORCE_REGISTER_GCM, forceRegisterGcm);
            bundle.putParcelable(PusnaRsIntentService.PARAM_APP_INFO, mAppInfo);

            Intent intent = new Intent(mContext, PusnaRsIntentService.class);
            intent.setAction(PusnaRsIntentService.ACTION_REGISTER);
            intent.putExtras(bundle);
            mContext.startService(intent);

        } catch (Exception ex) {
            if (ConfigUtil.isDebug()) {
                Log.w("R2PusnaRs", "Exception: ", ex);
            }
        }
    }

    /**
     * No extras are attached, because the service lets UNREGISTER through without AppInfo.
     */
    public void unregister() {
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
                if (ConfigUtil.isDebug()) {
                    Log.w("R2PusnaRs", "unregister: Not supported Android version:" + Build.VERSION.SDK_INT);
                }

                return ;
            }

            Intent intent = new Intent(mContext, PusnaRsIntentService.class);
            intent.setAction(PusnaRsIntentService.ACTION_UNREGISTER);
            mContext.startService(intent);

        } catch (Exception ex) {
            if (ConfigUtil.isDebug()) {
                Log.w("R2PusnaRs", "Exception: ", ex);
            }
        }
    }

    public void send() {
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
                if (ConfigUtil.isDebug()) {
                    Log.w("R2PusnaRs", "send: Not supported Android version: " + Build.VERSION.SDK_INT);
                }

                return ;
            }

            Bundle bundle = new Bundle();
            bundle.putParcelable(PusnaRsIntentService.PARAM_APP_INFO, mAppInfo);

            Intent intent = new Intent(mContext, PusnaRsIntentService.class);
            intent.setAction(PusnaRsIntentService.ACTION_SEND);
            intent.putExtras(bundle);
            mContext.startService(intent);

        } catch (Exception ex) {
            if (ConfigUtil.isDebug()) {
                Log.w("R2PusnaRs", "Exception: ", ex);
            }
        }
    }

    public boolean isRegistered() {
        return mPusnaRs.isRegistered();
    }

    /**
     * The token goes into the AppInfo push map under "token" for the next request, but
     * getRegistrationId reads from PusnaRs, not from this map.
     */
    public PusnaRsManager setRegistrationId(String registrationId) {
        if (registrationId != null) {
            mAppInfo.push.put("token", registrationId);
        }

        return this;
    }

    public String getRegistrationId() {
        return mPusnaRs.getRegistrationId();
    }

    public PusnaRsManager setAppId(String appId) {
        if (appId != null) {
            mAppInfo.setAppId(appId);
        }

        return this;
    }

    public String getAppId() {
        return mPusnaRs.getAppId();
    }

    /**
     * Unlike the other setters, this one also stores the id through PusnaRs at once, besides
     * putting it into AppInfo.
     */
    public PusnaRsManager setDeviceId(String deviceId) {
        if (deviceId != null) {
            mAppInfo.setDeviceId(deviceId);

            mPusnaRs.storeDeviceId(deviceId);
        }

        return this;
    }

    public String getDeviceId() {
        return mPusnaRs.getDeviceId();
    }

    /**
     * A zero or negative time is ignored, so AppInfo keeps whatever value it already holds.
     */
    public PusnaRsManager setLastPushLaunchAt(long lastPushLaunchAt) {
        if (0 < lastPushLaunchAt) {
            mAppInfo.setLastPushLaunchAt(lastPushLaunchAt);
        }

        return this;
    }

    /**
     * A null key is ignored, but a null value is passed on to the app map.
     */
    public PusnaRsManager put(String key, String value) {
        if (key != null) {
            mAppInfo.app.put(key, value);
        }

        return this;
    }

    public PusnaRsManager put(String key, Integer value) {
        if (key != null) {
            mAppInfo.app.put(key, value);
        }

        return this;
    }

    public PusnaRsManager put(String key, Long value) {
        if (key != null) {
            mAppInfo.app.put(key, value);
        }

        return this;
    }

    public PusnaRsManager remove(String key) {
        if (key != null) {
            mAppInfo.app.remove(key);
        }

        return this;
    }

    public boolean isNotificationEnabled() {
        return mPusnaRs.isNotificationEnabled();
    }

    public PusnaRsManager setNotificationEnabled(boolean enabled) {
        mPusnaRs.setNotificationEnabled(enabled);

        return this;
    }

    /**
     * Does nothing until some instance has run init. It then applies the same state rule as a
     * repeated init call, using the stored gcmRegister instead of a parameter. It has no API level
     * check of its own, but register and unregister each make one.
     */
    public void registerIfNeeded() {
        if (!sInitialized) {
            return ;
        }

        switch (mPusnaRs.getState()) {
            case 5:
                if (sGcmRegister) {
                    register();
                }
                break;
            case 6:
                unregister();
                break;
        }
    }
}
