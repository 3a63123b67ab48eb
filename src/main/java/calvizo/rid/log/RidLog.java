/*
 * Builds event logs for launch, resume, login and logout through a static facade that `init` sets
 * up once. `init` stores the Application and the location flag in static fields and registers two
 * activity lifecycle callbacks; the resume one calls back into `sendResumeLog`. Each send first
 * asks a `LocationInfoManager` for a location, and only in its `onFinish` callback builds a
 * `LogSendingTask` and starts it on an async runner. Every entry point returns early below API 14.
 */
package calvizo.rid.log;

import android.app.Application;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import calvizo.core.task.AsyncTaskRunnerFactory;
import calvizo.core.util.ApplicationUtil;
import calvizo.core.util.ConfigUtil;

public final class RidLog {
    /**
     * Set by init and read by send, so the send paths rely on a successful init having run first;
     * until then it is null.
     */
    private static Application sApplication;
    private static boolean sUseLocationInfo;

    private RidLog() {
    }

    /**
     * The task is created only inside onFinish, so nothing is started until retrieveLocation
     * reports back; status, latitude and longitude come from that callback, and the other fields
     * are the values captured here.
     */
    private static void send(final String rid, final String eventCategory, final String eventAction, final String eventLabel, final String eventValue) {
        LocationInfoManager locationInfoManager = new LocationInfoManager(new LocationInfoManagerCallback() {
            @Override
            public void onFinish(int status, Double latitude, Double longitude) {
                LogSendingTask logSendingTask = new LogSendingTask(sApplication, rid, eventCategory, eventAction, eventLabel, eventValue, status, latitude, longitude);
                AsyncTaskRunnerFactory.newAsyncTaskRunner(logSendingTask).start();
            }
        });
        locationInfoManager.retrieveLocation(sApplication, sUseLocationInfo);
    }

    /**
     * On devices below API 14, the level that introduced registerActivityLifecycleCallbacks, this
     * returns false without storing anything or registering callbacks.
     */
    public static boolean init(Application application, boolean useLocationInfo) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            if (ConfigUtil.isDebug()) {
                Log.d("r2core", "Didn't initialize, because of a low SDK Version.");
            }
            return false;
        }

        // The fields are stored before the meta-data check because the check reads sApplication.
        // If the server URL entry is missing or empty, the method throws after they are set and
        // before any callback is registered.
        sApplication = application;
        sUseLocationInfo = useLocationInfo;

        if (TextUtils.isEmpty(ApplicationUtil.getMetaDataAsString(sApplication, Constants.META_SERVER_URL_KEY))) {
            throw new NullPointerException("'R2_RID_LOG_SERVER_URL' is empty.");
        }

        application.registerActivityLifecycleCallbacks(new SendInitLogOnActivityLifecycleCallbacks());
        application.registerActivityLifecycleCallbacks(new SendResumeLogOnActivityLifecycleCallbacks());
        if (ConfigUtil.isDebug()) {
            Log.d("r2core", "Registered a activity callback class.");
        }
        return true;
    }

    static void sendLaunchLog() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            if (ConfigUtil.isDebug()) {
                Log.d("r2core", "Didn't send launch log, because of a low SDK Version.");
            }
            return;
        }

        send(null, Constants.RequestValues.Event.Category.SYSTEM, Constants.RequestValues.Event.Action.LAUNCH, null, null);
    }

    static void sendResumeLog() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            if (ConfigUtil.isDebug()) {
                Log.d("r2core", "Didn't send resume log, because of a low SDK Version.");
            }
            return;
        }

        send(null, Constants.RequestValues.Event.Category.SYSTEM, Constants.RequestValues.Event.Action.RESUME, null, null);
    }

    public static void sendLoginLogWithRID(String rid) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            if (ConfigUtil.isDebug()) {
                Log.d("r2core", "Didn't send login log, because of a low SDK Version.");
            }
            return;
        }

        // Only this sender passes an rid. Launch and resume use the SYSTEM category with a null
        // rid, logout uses APP with a null rid, and all four pass null label and value.
        send(rid, Constants.RequestValues.Event.Category.APP, Constants.RequestValues.Event.Action.LOGIN, null, null);
    }

    public static void sendLogoutLog() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            if (ConfigUtil.isDebug()) {
                Log.d("r2core", "Didn't send logout log, because of a low SDK Version.");
            }
            return;
        }

        send(null, Constants.RequestValues.Event.Category.APP, Constants.RequestValues.Event.Action.LOGOUT, null, null);
    }
}
