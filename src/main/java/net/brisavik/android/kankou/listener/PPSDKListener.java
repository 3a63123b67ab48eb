/*
 * Lazily created single shared instance of PPSDKManagerListener whose two service-start callbacks
 * do nothing. getInstance creates the instance on its first call and stores a context only while
 * none is held yet.
 */
package net.brisavik.android.kankou.listener;

import android.content.Context;

import jp.evvetro.android.PPSDKManagerListener;

public class PPSDKListener implements PPSDKManagerListener {

    private static PPSDKListener sPPSDKListener;
    private static Context sContext;

    private PPSDKListener() {

    }

    public static PPSDKListener getInstance(Context context) {
        if (sPPSDKListener == null) {
            sPPSDKListener = new PPSDKListener();
        }
        // Only the first non-null context is kept; contexts passed in later calls are ignored.
        if (sContext == null) {
            sContext = context;
        }
        return sPPSDKListener;
    }
    @Override
    public void onSuccessServiceStart() {

    }

    @Override
    public void onFailureServiceStart(int errCode) {

    }
}
