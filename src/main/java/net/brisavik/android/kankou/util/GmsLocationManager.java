/*
 * Obtains one device location through the Play Services fused location provider and reports it to
 * a single registered listener. startMyLocation discards any earlier client, then builds and
 * connects a new one. onConnected then either hands back a cached fix no older than fifteen
 * minutes or requests exactly one fresh update, and onLocationChanged delivers that update. Each
 * success path disconnects the client before calling the listener, while a failed connection only
 * reports onMyLocationFailure. The listener should be set before startMyLocation, because each
 * callback skips reporting when it is null.
 */
package net.brisavik.android.kankou.util;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import java.util.Date;

/// <summary>
///       Google Play Services でLocation 情報を獲得する。
/// </summary>
public class GmsLocationManager implements
        com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks,
        com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener,
        com.google.android.gms.location.LocationListener {

    /**
     * onLastKnownLocationSuccess receives a cached fix, onMyLocationSuccess a newly requested one,
     * and onMyLocationFailure is called when the client cannot connect.
     */
    public interface OnGmsLocationListener {
        void onMyLocationSuccess(Location location);
        void onMyLocationFailure();
        void onLastKnownLocationSuccess(Location location);
    }

    /**
     * 900000 ms serves both as the age limit for a cached fix and as the expiration of the
     * one-shot update request.
     */
    private static final long LIMIT_FRESHNESS = 1000 * 60 * 15; // 15分(ミリ秒)
    private final Context mContext;
    private GoogleApiClient mGoogleApiClient;
    private boolean mShowLocationSettingsDialogIfNeed = false;
    
    private OnGmsLocationListener mListener;

    public GmsLocationManager(Context context) {
        mContext = context;
    }

    public boolean isShowLocationSettingsDialogIfNeed() {
        return mShowLocationSettingsDialogIfNeed;
    }

    public void setShowLocationSettingsDialogIfNeed(boolean showLocationSettingsDialogIfNeed) {
        this.mShowLocationSettingsDialogIfNeed = showLocationSettingsDialogIfNeed;
    }

    /// <summary>
    ///     位置情報が取得完了したときのイベント
    /// </summary>
    public void setOnGmsLocationListener(OnGmsLocationListener listener) {
        mListener = listener;
    }
    
    public void startMyLocation() {
        // Tearing down the previous client first keeps repeated calls from leaving an older client
        // connected with a live update request.
        releaseClient();
        mGoogleApiClient = new GoogleApiClient.Builder(mContext)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
        mGoogleApiClient.connect();
    }

    private void releaseClient() {
        if (mGoogleApiClient == null) {
            return;
        }
        // Update removal is attempted only while the client is connected; disconnect runs either
        // way.
        if (mGoogleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
        }
        mGoogleApiClient.disconnect();
    }

    // 接続に成功
    @Override
    public void onConnected(Bundle connectionHint) {
        // Example: a fix stamped ten minutes ago has a time greater than now minus 900000 ms and
        // is reported as is; a fix from twenty minutes ago, or a null last location, falls through
        // to a fresh request.
        final Location location = LocationServices.FusedLocationApi
                .getLastLocation(mGoogleApiClient);
        // 15分以内に取得された位置情報があればそれを通知する
        if (location != null && location.getTime() > new Date().getTime() - LIMIT_FRESHNESS) {
            releaseClient();
            if (mListener != null) {
                mListener.onLastKnownLocationSuccess(location);
            }
            return;
        }

        // 位置情報の更新を1回だけリクエスト
        final LocationRequest request = LocationRequest.create()
                .setExpirationDuration(LIMIT_FRESHNESS).setNumUpdates(1);
        // setNumUpdates(1) asks for a single fix, which arrives through onLocationChanged on this
        // object.
        LocationServices.FusedLocationApi.requestLocationUpdates(
                mGoogleApiClient, request, this);
    }

    // 接続に失敗
    @Override
    public void onConnectionFailed(ConnectionResult result) {
        if (mListener != null) {
            mListener.onMyLocationFailure();
        }
    }

    // 位置情報が変更された場合に呼ばれる
    @Override
    public void onLocationChanged(Location location) {
        // The client is disconnected before the listener runs, so no update request is still
        // active when the listener sees the location.
        releaseClient();
        if (mListener != null) {
            mListener.onMyLocationSuccess(location);
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
    }
}
