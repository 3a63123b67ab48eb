/*
 * Starts, refreshes, restarts and stops geo-area tracking. startGeoArea checks the location
 * permission and network, fetches the areas and, if a location provider is on, runs a first
 * location check. That check either raises the area start event and sets the start flag, or marks
 * geo-area as paused. refreshGeoArea and restartGeoArea re-evaluate the best known location while
 * geo-area is active. stopGeoArea resets GeoAreaLocationTask and records the paused state.
 * Exceptions are reported through EventDispatcher instead of being thrown.
 */
package jp.evvetro.android.obfuscated.control;

import android.content.Context;
import android.location.LocationManager;

import jp.evvetro.android.PPErrorCause;
import jp.evvetro.android.obfuscated.error.ExceptionMapper;
import jp.evvetro.android.obfuscated.events.EventDispatcher;
import jp.evvetro.android.obfuscated.network2.GeoAreaFetcher;
import jp.evvetro.android.obfuscated.settings.DeviceState;
import jp.evvetro.android.obfuscated.settings.PrefsStore;
import jp.evvetro.android.obfuscated.util.DeviceInfo;
import jp.evvetro.android.obfuscated.util.LocationUtils;
import jp.evvetro.android.obfuscated.util.Logger;
import jp.evvetro.android.obfuscated.util.NetworkUtils;
import jp.evvetro.android.obfuscated.visitstore.ErrorNotifier;
import jp.evvetro.android.tasks.GeoAreaLocationTask;

/**
 * ジオエリアの一次停止処理による状態遷移をマネージします
 */
public final class GeoAreaController {

    /** シングルトンインスタンス */
    private static GeoAreaController instance = null;

    /** コンストラクタ */
    private GeoAreaController() {}

    /**
     * インスタンスを取得します
     * @return シングルトンとして管理しているインスタンス
     */
    public static synchronized GeoAreaController getInstance() {
        if (instance == null) {
            instance = new GeoAreaController();
        }
        return instance;
    }

    /**
     * ジオエリアを停止します
     * @param context コンテキスト
     */
    public static void stopGeoArea(Context context) {
        if (context == null) { return; }

        // The location task is reset before the paused state is recorded.
        GeoAreaLocationTask.reset(context);
        DeviceState.setGeoAreaPaused(context);
    }

    /**
     * 位置情報の利用が許可されているか判定します
     * @param context コンテキスト
     * @throws SecurityException 例外
     */
    private static void checkLocationPermission(Context context) {
        // Either coarse or fine location is enough; a SecurityException is thrown only when both
        // are missing.
        if ((!DeviceInfo.hasPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION))
            && (!DeviceInfo.hasPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION))) {
            throw new SecurityException();
        }
    }


    /**
     * ジオエリアを開始します
     * @param context コンテキスト
     */
    public final void startGeoArea(Context context) {
        // 不正なコンテキストの場合は処理しない
        if (context == null) { return; }

        try {
            // A missing permission is reported and start stops here, before the network
            // check.
            checkLocationPermission(context);
        } catch (SecurityException e) {
            Logger.logPermissionError();
            // Permission errors are logged and reported but not sent to ErrorNotifier, unlike the
            // network failure below.
            EventDispatcher.reportErrorAsync(context, ExceptionMapper.wrap(e));
            return;
        }

        if (!NetworkUtils.isNetworkConnected(context)) {
            // The app is notified with the GEO_AREA kind and the NETWORK cause, and nothing is
            // fetched.
            ErrorNotifier.notifyError(
                context, new PPErrorCause(PPErrorCause.ErrorKind.GEO_AREA, PPErrorCause.ErrorCause.NETWORK));
            return;
        }

        // ジオエリア情報の取得を試みる
        try {
            // If the fetch fails, start ends silently; any exception in this block is reported by
            // the catch below.
            if (new GeoAreaFetcher(context).fetchGeoAreas()) {
                final LocationManager locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);

                // With neither the network nor the GPS provider enabled, start ends without
                // setting the flag or the paused state.
                if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
                    || locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {

                    // 初回のユーザ位置検査
                    if (GeoAreaLocationTask.checkLocation(context, LocationUtils.getBestLocation(context))) {
                        // ジオエリアジョブを起動
                        EventDispatcher.areaStartEvent(context);

                        // ジオエリア起動フラグをtrueにする
                        PrefsStore.putBoolean(
                            context
                            , "pp_permission_data"
                            , "pp_geoarea_start_flag"
                            , true);
                    } else {
                        // 位置検査で問題があったのでいったん停止状況へ
                        DeviceState.setGeoAreaPaused(context);
                    }
                }
            }
        } catch (Exception e) {
            EventDispatcher.reportErrorAsync(context, ExceptionMapper.wrap(e));
        }
    }

    /**
     * ジオエリアのスキャン状況をリフレッシュします
     * @param context コンテキスト
     */
    public final void refreshGeoArea(Context context) {
        LocationManager locationManager;

        // ジオエリアの使用に必要なパーミッションをチェック
        try {
            // A missing permission throws into the catch below, which reports it without calling
            // Logger.logPermissionError.
            checkLocationPermission(context);

            // ジオエリアの状態を確認
            if (DeviceState.isGeoAreaActive(context)) {
                locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
                // With a provider enabled, the best known location is checked again, and the
                // result is ignored.
                if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
                    || locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    // 位置情報を取得して評価
                    GeoAreaLocationTask.checkLocation(context, LocationUtils.getBestLocation(context));
                } else if (!locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
                    && !locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    // いったん停止処理を行う
                    GeoAreaLocationTask.reset(context);
                }
            }
        } catch (Exception e) {
            EventDispatcher.reportErrorAsync(context, ExceptionMapper.wrap(e));
        }
    }


    /**
     * ジオエリアを再起動します
     * @param context 呼び出し元コンテキスト
     */
    public final void restartGeoArea(Context context) {
        if (context == null) { return; }

        // SDKの二次停止状態の確認
        if (!DeviceState.isGeoAreaAvailable(context)) { return; }

        // Restart requires geo-area to be both available (not stopped by the SDK) and currently
        // active.
        if (!DeviceState.isGeoAreaActive(context))  { return; }

        try {
            checkLocationPermission(context);
        } catch (SecurityException e) {
            Logger.logPermissionError();
            //権限なしはジオエリア利用不可
            EventDispatcher.reportErrorAsync(context, ExceptionMapper.wrap(e));
            // Once permission passes, the best location is fed to onLocationUpdate with both flags
            // set to true.
            return;
        }

        // ユーザ位置検査
        GeoAreaLocationTask.onLocationUpdate(context, LocationUtils.getBestLocation(context), true, true);
    }
}
