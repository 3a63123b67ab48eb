/*
 * Stand-in for the old Google Analytics tracker (com.google.android.apps.analytics), an analytics
 * service that can't be had here: dispatch() sends nothing and only logs that it was asked to.
 */
package com.google.android.apps.analytics;

import android.util.Log;

public class GoogleAnalyticsTracker {
    public boolean dispatch() {
        Log.i("GoogleAnalyticsTracker", "dispatch");
        return true;
    }
}
