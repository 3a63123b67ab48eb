/*
 * Stand-in for F.O.X's LtvManager (jp.appAdForce.android), an ad-conversion service that can't be
 * had here: it sends nothing and records each LTV conversion in the log (tag "F.O.X").
 */
package jp.appAdForce.android;

import android.util.Log;

public class LtvManager {
    public LtvManager(AdManager adManager) {
    }

    public void sendLtvConversion(int conversionId) {
        Log.i(AdManager.TAG, "ltv conversion " + conversionId);
    }
}
