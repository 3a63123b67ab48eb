/*
 * Counts activities that have started but not stopped, to detect a return to the foreground, and
 * then calls RidLog.sendResumeLog. A count rising to 1 marks a return, a count above 1 marks plain
 * foreground, and a count falling to 0 marks background.
 */
package calvizo.rid.log;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

class SendResumeLogOnActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
    private int mCountDisplayingActivity = 0;
    private AppStatus mAppStatus = AppStatus.FOREGROUND;

    SendResumeLogOnActivityLifecycleCallbacks() {
    }

    enum AppStatus {
        BACKGROUND, RETURNED_TO_FOREGROUND, FOREGROUND;
    }

    public void onActivityResumed(Activity activity) {
    }

    public void onActivityPaused(Activity activity) {
    }

    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    public void onActivityDestroyed(Activity activity) {
    }

    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    /**
     * Because the count is raised before the status is read, the first start after registration
     * also sends. Counting on start and stop keeps the count above zero while one activity
     * replaces another: A starts (1, sent), B starts (2), A stops (1), B stops (0), B starts again
     * (1, sent).
     */
    public void onActivityStarted(Activity activity) {
        countUpDisplayingActivity();
        if (AppStatus.RETURNED_TO_FOREGROUND == this.mAppStatus) {
            RidLog.sendResumeLog();
        }
    }

    public void onActivityStopped(Activity activity) {
        countDownDisplayingActivity();
    }

    private void countUpDisplayingActivity() {
        this.mCountDisplayingActivity += 1;
        if (this.mCountDisplayingActivity == 1) {
            this.mAppStatus = AppStatus.RETURNED_TO_FOREGROUND;
        } else if (this.mCountDisplayingActivity > 1) {
            this.mAppStatus = AppStatus.FOREGROUND;
        }
    }

    private void countDownDisplayingActivity() {
        this.mCountDisplayingActivity -= 1;
        if (this.mCountDisplayingActivity == 0) {
            this.mAppStatus = AppStatus.BACKGROUND;
        }
    }
}
