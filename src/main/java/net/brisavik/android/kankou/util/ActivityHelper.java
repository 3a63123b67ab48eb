package net.brisavik.android.kankou.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.widget.Toast;

/**
 * Starts activities from a screen, telling the user instead of crashing when nothing handles the
 * intent.
 */
public final class ActivityHelper {

    private final Activity mActivity;

    private ActivityHelper(Activity activity) {
        mActivity = activity;
    }

    public static ActivityHelper createInstance(Activity activity) {
        return new ActivityHelper(activity);
    }

    /**
     * @return true when an activity was started
     */
    public boolean startActivity(Intent intent) {
        try {
            mActivity.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            Toast.makeText(mActivity, String.valueOf(intent.getData()), Toast.LENGTH_SHORT).show();
            return false;
        }
    }
}
