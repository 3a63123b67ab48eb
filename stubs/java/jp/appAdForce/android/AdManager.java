/*
 * Stand-in for F.O.X's AdManager (jp.appAdForce.android), an ad-conversion service that can't be
 * had here: it sends nothing and records each conversion call in the log (tag "F.O.X").
 */
package jp.appAdForce.android;

import android.content.Context;
import android.util.Log;

public class AdManager {
    static final String TAG = "F.O.X";

    private final Context mContext;

    public AdManager(Context context) {
        mContext = context;
    }

    public void sendConversion(String url) {
        Log.i(TAG, "conversion " + mContext.getPackageName() + " " + url);
    }
}
