package calvizo.rid.log;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.os.Bundle;

/**
 * Counts the launch (in total and for the current version) and sends the launch log once, when
 * the first activity of the process is created.
 */
class SendInitLogOnActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
    private boolean mLaunched;

    SendInitLogOnActivityLifecycleCallbacks() {
    }

    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        if (mLaunched) {
            return;
        }
        mLaunched = true;
        SharedPreferences prefs = activity.getSharedPreferences(Constants.LAUNCH_COUNT_XML, Activity.MODE_PRIVATE);
        String currentKey = Constants.CURRENT_LAUNCH_COUNT_PREFERENCE_KEY + ParamJsonBuilder.getVersionName(activity);
        prefs.edit()
                .putInt(Constants.TOTAL_LAUNCH_COUNT_PREFERENCE_KEY, prefs.getInt(Constants.TOTAL_LAUNCH_COUNT_PREFERENCE_KEY, 0) + 1)
                .putInt(currentKey, prefs.getInt(currentKey, 0) + 1)
                .commit();
        RidLog.sendLaunchLog();
    }

    public void onActivityStarted(Activity activity) {
    }

    public void onActivityResumed(Activity activity) {
    }

    public void onActivityPaused(Activity activity) {
    }

    public void onActivityStopped(Activity activity) {
    }

    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    public void onActivityDestroyed(Activity activity) {
    }
}
