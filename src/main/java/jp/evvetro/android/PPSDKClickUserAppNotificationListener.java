package jp.evvetro.android;

/**
 * Failure of PPSDKManager.didClickUserAppNotification.
 */
public interface PPSDKClickUserAppNotificationListener {
    void onFailure(int errorCode);
}
