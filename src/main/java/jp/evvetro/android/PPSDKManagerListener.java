package jp.evvetro.android;

/**
 * Result of PPSDKManager.serviceStartWithAppId and of callNotificationForWifi.
 */
public interface PPSDKManagerListener {
    void onSuccessServiceStart();

    void onFailureServiceStart(int errorCode);
}
