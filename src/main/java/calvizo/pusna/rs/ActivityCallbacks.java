package calvizo.pusna.rs;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Each time the app comes to the foreground, retries a registration or unregistration that
 * Pusna-RS left pending.
 */
class ActivityCallbacks implements Application.ActivityLifecycleCallbacks {
    private int mStartedActivities;

    ActivityCallbacks() {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (mStartedActivities++ == 0) {
            PusnaRsManager.getInstance(activity).registerIfNeeded();
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        mStartedActivities--;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
