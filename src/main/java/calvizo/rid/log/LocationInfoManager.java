/*
 * Obtains at most one location fix and reports it, together with a permission status, through one
 * callback. retrieveLocation derives the status from manifest permissions, runtime grants and
 * enabled providers. It then either finishes at once with null coordinates, or requests updates
 * from the best enabled provider while a timer bounds the wait. The first location update or the
 * timer, whichever comes first, calls finish. finish unregisters the listener, cancels the timer
 * and drops the callback, so one instance serves one lookup.
 */
package calvizo.rid.log;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import calvizo.core.util.ConfigUtil;

class LocationInfoManager implements LocationListener {

    /**
     * Set in the constructor and nulled by finish. Its being null afterwards is what makes any
     * later finish call report nothing.
     */
    private LocationInfoManagerCallback mLocationInfoManagerCallback;
    /**
     * finish reads this field, so every path in retrieveLocation assigns it before it can reach
     * finish.
     */
    private int mPermissionStatus;

    private LocationManager mLocationManager;
    private Timer mLocationTimer;

    LocationInfoManager(final LocationInfoManagerCallback locationInfoManagerCallback) {
        mLocationInfoManagerCallback = locationInfoManagerCallback;
    }

    @Override
    public void onLocationChanged(final Location location) {

        if (ConfigUtil.isDebug()) {
            Log.d("r2core", "Locationが更新されました。 : " + location.toString() + " / " + "取得時刻 : " + location.getTime());
        }

        // The lookup ends on the first update received, with no check of accuracy or age.
        finish(location.getLatitude(), location.getLongitude());
    }

    @Override
    public void onStatusChanged(final String provider, final int status, final Bundle extras) {

        if (ConfigUtil.isDebug()) {
            Log.d("r2core", "位置情報ステータスが更新されました。 : " + provider);
        }
    }

    @Override
    public void onProviderEnabled(final String provider) {

        if (ConfigUtil.isDebug()) {
            Log.d("r2core", "位置情報プロバイダが有効になりました。 : " + provider);
        }
    }

    @Override
    public void onProviderDisabled(final String provider) {

        if (ConfigUtil.isDebug()) {
            Log.d("r2core", "位置情報プロバイダが無効になりました。 : " + provider);
        }
    }

    void retrieveLocation(final Context context, final boolean isEnabledSendLog) {

        // This may be null. A null manager never reaches createLocationProvider, because
        // createLocationPermissionStatus then returns a status other than GRANTED_BY_USER.
        mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        if (ConfigUtil.isDebug() && null == mLocationManager) {
            Log.d("r2core", "LocationManagerが取得できませんでした。");
        }

        mPermissionStatus = createLocationPermissionStatus(context, mLocationManager);

        // Any status other than 1 ends with null coordinates, but the status itself is still
        // delivered to the callback.
        if (Constants.RequestValues.Location.PermissionStatus.GRANTED_BY_USER != mPermissionStatus) {

            if (ConfigUtil.isDebug()) {
                Log.d("r2core", "パーミッションステータスが取得可能な値ではありませんでした : " + mPermissionStatus);
            }

            finish(null, null);
            return;

        }

        // This check comes after the status is computed, so the status is reported even when the
        // app declines to send location.
        if (!isEnabledSendLog) {

            if (ConfigUtil.isDebug()) {
                Log.d("r2core", "アプリが行動ログの位置情報送信を拒否しているため位置情報取得処理を実行しません。");
            }

            finish(null, null);
            return;
        }

        // With enabledOnly set to true, getBestProvider can return null when no enabled provider
        // fits the criteria.
        final String locationProvider = createLocationProvider(mLocationManager);

        if (null == locationProvider) {

            if (ConfigUtil.isDebug()) {
                Log.d("r2core", "LocationProviderが取得できないため位置情報取得処理を実行しません。");
            }

            finish(null, null);
            return;
        }

        request(locationProvider);
    }

    /**
     * Synchronized because the timer thread and the listener callbacks can both reach finish. The
     * null checks turn every call after the first into a no-op.
     */
    private synchronized void finish(final Double latitude, final Double longitude) {

        if (null != mLocationManager) {
            mLocationManager.removeUpdates(this);
            mLocationManager = null;
        }

        if (null != mLocationTimer) {
            mLocationTimer.cancel();
            mLocationTimer.purge();
            mLocationTimer = null;
        }

        if (null != mLocationInfoManagerCallback) {
            // The callback runs on whichever thread triggered finish, which may be the Timer's
            // background thread.
            mLocationInfoManagerCallback.onFinish(mPermissionStatus, latitude, longitude);
            mLocationInfoManagerCallback = null;
        }
    }

    private void request(final String locationProvider) {

        if (ConfigUtil.isDebug()) {
            Log.d("r2core", "位置情報取得開始します。");
        }

        // The timer is armed before updates are requested, so a lookup that never gets a fix still
        // ends after LOCATION_WAITING_LIMIT.
        mLocationTimer = new Timer();
        mLocationTimer.schedule(new TimerTask() {

            @Override
            public void run() {

                if (ConfigUtil.isDebug()) {
                    Log.d("r2core", "位置情報取得時間切れです。");
                }

                finish(null, null);
            }

        }, Constants.LOCATION_WAITING_LIMIT);

        // A minimum time and distance of 0 ask for updates as often as possible; only the first
        // one is used. This listener-only overload uses the calling thread's Looper, so
        // retrieveLocation must run on a Looper thread.
        mLocationManager.requestLocationUpdates(locationProvider, 0, 0, this);

        if (ConfigUtil.isDebug()) {
            Log.d("r2core", "位置情報取得開始しました。");
        }
    }

    private static int createLocationPermissionStatus(final Context context, final LocationManager locationManager) {

        // The permissions the app declares in its manifest, which are not necessarily the ones it
        // has been granted.
        final List<String> requestedPermissions = ParamJsonBuilder.getRequestedPermissions(context);

        // applicationに以下が含まれていなければNOT_REQUIRED_BY_APPとみなす
        // android.permission.ACCESS_FINE_LOCATION
        // または
        // android.permission.ACCESS_COARSE_LOCATION

        if (!requestedPermissions.contains(Manifest.permission.ACCESS_FINE_LOCATION) &&
                !requestedPermissions.contains(Manifest.permission.ACCESS_COARSE_LOCATION)) {

            if (ConfigUtil.isDebug()) {
                Log.d("r2core", "このアプリはACCESS_FINE_LOCATIONとACCESS_COARSE_LOCATIONのどちらも要求していません。");
                Log.d("r2core", "このアプリの要求するパーミッション数 : " + requestedPermissions.size());
                for (final String requestedPermission : requestedPermissions) {
                    Log.d("r2core", "このアプリの要求するパーミッション : " + requestedPermission);
                }

            }

            return Constants.RequestValues.Location.PermissionStatus.NOT_REQUIRED_BY_APP;

        } else {

            final boolean isFineLocationAllowed = (PackageManager.PERMISSION_GRANTED ==
                    context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION));

            final boolean isCoarseLocationAllowed = (PackageManager.PERMISSION_GRANTED ==
                    context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION));

            // ACCESS_FINE_LOCATIONとACCESS_COARSE_LOCATIONのどちらも拒否してたら一気にDENIED_BY_USERにする
            if (!isFineLocationAllowed && !isCoarseLocationAllowed) {

                if (ConfigUtil.isDebug()) {
                    Log.d("r2core", "ユーザがACCESS_FINE_LOCATIONとACCESS_COARSE_LOCATIONのどちらも許可していません。");
                }

                return Constants.RequestValues.Location.PermissionStatus.DENIED_BY_USER;

            } else {

                // ACCESS_FINE_LOCATIONとACCESS_COARSE_LOCATIONのどちらかを許可していたらロケーションのプロバイダをちゃんと見る(GPS or WiFi)
                if (null == locationManager) {
                    // A declared and granted permission without a LocationManager is still
                    // reported as denied, because no provider can be checked.
                    return Constants.RequestValues.Location.PermissionStatus.DENIED_BY_USER;
                }

                // GPS counts only with the fine permission, while the network provider is accepted
                // with either permission. For example, coarse granted, GPS on and network off
                // gives DENIED_BY_USER.
                final boolean isGpsEnabled = (isFineLocationAllowed && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER));

                if (isGpsEnabled || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {

                    return Constants.RequestValues.Location.PermissionStatus.GRANTED_BY_USER;

                } else {

                    if (ConfigUtil.isDebug()) {
                        Log.d("r2core", "ユーザがGPSとWiFiのどちらの位置情報取得も許可していません。");
                    }

                    return Constants.RequestValues.Location.PermissionStatus.DENIED_BY_USER;
                }
            }
        }
    }

    private static Criteria createCriteria() {

        // Not requiring bearing, speed or altitude widens the set of providers getBestProvider can
        // choose from.
        final Criteria criteria = new Criteria();
        criteria.setBearingRequired(false);
        criteria.setSpeedRequired(false);
        criteria.setAltitudeRequired(false);
        return criteria;
    }

    private static String createLocationProvider(final LocationManager locationManager) {

        final String ret = locationManager.getBestProvider(createCriteria(), true);

        if (ConfigUtil.isDebug()) {
            Log.d("r2core", "LocationProvider : " + ret);
        }

        return ret;
    }
}
