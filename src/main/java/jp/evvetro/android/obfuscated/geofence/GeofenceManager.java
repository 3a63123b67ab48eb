/*
 * Keeps one shared instance that drives Google Play services geofencing and fused location updates
 * for geo-areas. Callers start tracking, which connects the API client. onConnected then registers
 * the geofences held in memory and starts five-minute location updates. updateGeofences turns
 * server geo-areas into at most 90 circular geofences. Each location update records a throttled
 * mesh-code history in preferences and re-places seven fixed-ID geofences around the device.
 * Connection and location callbacks hand their work to the geo-area thread, and API failures are
 * reported through EventDispatcher instead of being thrown.
 */
package jp.evvetro.android.obfuscated.geofence;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderApi;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import jp.evvetro.android.geoarea.service.PPGeoAreaService;
import jp.evvetro.android.logger.PPLogger;
import jp.evvetro.android.obfuscated.events.EventDispatcher;
import jp.evvetro.android.obfuscated.error.ExceptionMapper;
import jp.evvetro.android.obfuscated.model.GeoArea;
import jp.evvetro.android.obfuscated.model.GeoAreaLocation;
import jp.evvetro.android.obfuscated.settings.AppConfig;
import jp.evvetro.android.obfuscated.settings.BatchPrefs;
import jp.evvetro.android.obfuscated.settings.GeofenceStorage;
import jp.evvetro.android.obfuscated.settings.PrefsStore;
import jp.evvetro.android.obfuscated.settings.SettingsStore;
import jp.evvetro.android.obfuscated.util.LocationUtils;
import jp.evvetro.android.obfuscated.util.Logger;
import jp.evvetro.android.tasks.GeoAreaLocationTask;
import jp.evvetro.android.tasks.ThreadManager;

/**
 * ポリゴン型ジオエリア(Google Geofence)を作成＆管理
 */
public final class GeofenceManager implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener
{
	// singleton
	private static GeofenceManager instance = null;

	// 位置情報関連
	private LocationRequest locationRequest = null;
	/**
	 * Built once by getApiClient and then reused. It stays null only when no context was
	 * available, which is why public methods call getApiClient first and return early on null.
	 */
	private GoogleApiClient apiClient = null;

	/**
	 * Used for preferences, the PendingIntent and error reporting; when it is null, getApiClient
	 * and getPendingIntent return null.
	 */
	private Context context = null;
	// 端末内位置情報変化を検知するlistener起動状態
	private boolean updatesActive = false;

	// apiのconnect完了を待ってトラッキングを停止するための停止フラグ
	private static boolean stopPending = false;

	/**
	 * 設置対象のジオフェンス
	 */
	private List<Geofence> geofences = new ArrayList<Geofence>();

	/**
	 * The client is built here, so a non-null context yields a client before any tracking call; it
	 * is not connected yet.
	 */
	private GeofenceManager(Context context) {
		if (this.context == null) { this.context = context; }
		getApiClient();
	}

	// ジオフェンスの有効期限(無期限)
	private static final long GEOFENCE_EXPIRATION_TIME = -1;
	// 現在位置の周囲に設置するジオフェンスの半径(m)
	private static final float POLYGON_LRADIUS = 70;
	// 位置情報の更新間隔
	private static final long LOCATION_TIME = TimeUnit.MINUTES.toMillis(5);

	// 広域のジオフェンスのリクエストID
	private static final String LARGE_GEOFENCE_ID = "PolyGeoAreaLarge";

	/**
	 * 指定した位置、半径、Expire(常に有効)のGeofenceを設定する
	 */
	private static Geofence createGeofence(Location location, float radius) throws IllegalArgumentException
	{
		// The request ID is the location's provider string, so callers name each geofence by
		// setting the provider before this call. An expiration of -1 is Geofence.NEVER_EXPIRE, and
		// both enter and exit transitions are reported.
		return new Geofence.Builder()
			.setRequestId(location.getProvider())
			.setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT)
			.setCircularRegion(location.getLatitude(), location.getLongitude(), radius)
			.setExpirationDuration(GEOFENCE_EXPIRATION_TIME)
			.build();
	}

	/**
	 * 位置情報の周囲に6個のジオフェンスと、位置情報を中心にLargeジオフェンスを作成<br />
	 * 6個の各位置情報はリクエストID（location.setProviderの値）をジオフェンス毎に変えておく
	 */
	private List<Geofence> buildGeofences(Location location)
	{
		final int AMOUNT = 6;
		final int DISTANCE_GAP = 60;
		final double ANGLE_GAP = 0.1;

		// 6個のGeofence位置情報を算出
		List<Location> locations = new ArrayList<Location>(AMOUNT);
		// The distance argument is 60, 120, 180, 240, 300 and 360 for i = 0 to 5, each with angle
		// argument 0.1. The IDs PolyGeoArea_0 to PolyGeoArea_5 must match getGeofenceIds so that
		// removal finds them.
		for (int i=0; i<AMOUNT; i++)
		{
			locations.add(GeoLocationOffset.offsetLocation(
				location, (i*DISTANCE_GAP)+DISTANCE_GAP, ANGLE_GAP, "PolyGeoArea_"+i));
		}

		List<Geofence> geofences = new ArrayList<Geofence>();
		// 6個の半径70mジオフェンス
		for (Location loc : locations)
		{
			// A geofence that fails to build is reported and skipped, so the result can hold fewer
			// than seven entries.
			try
			{
				geofences.add(createGeofence(loc, POLYGON_LRADIUS));
			}
			catch (IllegalArgumentException e)
			{
				Logger.logError();
				EventDispatcher.reportErrorAsync(context, ExceptionMapper.wrap(e));
			}
			catch (Exception e)
			{
				EventDispatcher.reportErrorAsync(context, ExceptionMapper.wrap(e));
			}
		}

		// Largeジオフェンス(半径1000m)を追加
		location.setProvider(LARGE_GEOFENCE_ID);
		// The provider of the caller's location was just overwritten with the large ID, so this
		// method changes the passed Location; the 1000 m geofence is centred on its original
		// point.
		try
		{
			geofences.add(createGeofence(location, 1000f));
		}
		catch (IllegalArgumentException e)
		{
			Logger.logError();
			EventDispatcher.reportErrorAsync(context, ExceptionMapper.wrap(e));
		}
		catch (Exception e)
		{
			EventDispatcher.reportErrorAsync(context, ExceptionMapper.wrap(e));
		}

		return geofences;
	}


	//
	// メソッド

	public static synchronized GeofenceManager getInstance(Context context) {
		// The context is captured only when the instance is first created; later calls with
		// another context still return that first instance.
		if (instance == null) { instance = new GeofenceManager(context); }
		return instance;
	}

	/**
	 * After release, the next getInstance builds a new manager and client; the released one is not
	 * disconnected here.
	 */
	public static synchronized void releaseInstance() {
		if (instance != null) { instance = null; }
	}

	/**
	 * リクエストIDが一致するジオフェンスが保持されているか判定
	 *
	 * @param geofenceId Geofenceのリクエストid文字列
	 * @return true: あり, false: なし
	 */
	private boolean hasGeofence(String geofenceId)
	{
		for (Geofence geofence : geofences)
		{
			if (geofence != null)
			{
				// Matches by request ID, which is the geo-area ID for geofences built in
				// updateGeofences.
				if (geofence.getRequestId().equals(geofenceId))
				{
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Geofenceを削除
	 */
	private void removeGeofences(List<String> geofenceIds)
	{
		// 引数Listがnullまたは空なら何もしない
		try
		{
			if (geofenceIds != null) {
				if (geofenceIds.size() != 0) {
					// Removal is by request ID, used both for stale geo-area IDs and for the seven
					// fixed IDs; the returned result is not awaited.
					LocationServices.GeofencingApi.removeGeofences(apiClient, geofenceIds);
				}
			}
		}
		catch (NullPointerException e)
		{
			Logger.logError();
			EventDispatcher.reportErrorAsync(context, ExceptionMapper.wrap(e));
		}
		catch (IllegalStateException e)
		{
			Logger.logError();
			EventDispatcher.reportErrorAsync(context, ExceptionMapper.wrap(e));
		}
		catch (SecurityException e)
		{
			Logger.logError();
			EventDispatcher.reportErrorAsync(context, ExceptionMapper.wrap(e));
		}
		catch (IllegalArgumentException e)
		{
			Logger.logError();
			EventDispatcher.reportErrorAsync(context, ExceptionMapper.wrap(e));
		}
		catch (Exception e)
		{
			EventDispatcher.reportErrorAsync(context, ExceptionMapper.wrap(e));
		}
	}

	/**
	 * ジオフェンスを設置・更新する
	 */
	private void addGeofences(List<Geofence> geofenceList)
	{
		// Null or empty lists return before the API is touched.
		if (geofenceList == null || geofenceList.isEmpty())
		{
			return;
		}

		try
		{
			// Every geofence shares the one PendingIntent from getPendingIntent, so transitions
			// for all IDs go to PPGeoAreaService.
			LocationServices.GeofencingApi.addGeofences(apiClient, geofenceList, getPendingIntent());
		}
		catch (NullPointerException e)
		{
			Logger.logError();
			EventDispatcher.reportErrorAsync(context, ExceptionMapper.wrap(e));
		}
		catch (SecurityException e)
		{
			Logger.logError();
			EventDispatcher.reportErrorAsync(context, ExceptionMapper.wrap(e));
		}
		catch (IllegalArgumentException | IllegalStateException e)
		{
			Logger.logError();
			EventDispatcher.reportErrorAsync(context, ExceptionMapper.wrap(e));
		}
		catch (Exception e)
		{
			EventDispatcher.reportErrorAsync(context, ExceptionMapper.wrap(e));
		}
	}

	/**
	 * ApiClientを作成<br />
	 * ApiClientがnullの時のみ生成される。contextがnullの場合はnullを返す
	 */
	private GoogleApiClient getApiClient()
	{
		if (apiClient == null)
		{
			Context con = context;
			if (con == null) { return null; }
			// Registers this object for callbacks. startTracking and resumeTracking register again
			// before connecting, and stopTracking unregisters.
			apiClient = new GoogleApiClient.Builder(con)
				.addApi(LocationServices.API)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this)
				.build();
		}
		return apiClient;
	}

	// 変数geofencesのリストクリア
	private void clearGeofences() {
		if (hasGeofences())
		{
			geofences.clear();
		}
	}

	// 6+1個の固定のリクエストIDを返す
	private static List<String> getGeofenceIds()
	{
		// Must stay in step with the IDs buildGeofences assigns: PolyGeoArea_0 to PolyGeoArea_5
		// plus the large ID, seven in total.
		List<String> geofenceIds = new ArrayList<String>();
		for (int i=0; i<6; i++)
		{
			geofenceIds.add("PolyGeoArea_" + i);
		}
		geofenceIds.add(LARGE_GEOFENCE_ID);
		return geofenceIds;
	}

	/**
	 * PendingIntentを取得（Geofence用）
	 */
	private PendingIntent getPendingIntent()
	{
		if (context == null) { return null; }
		final int REQUEST_CODE_GEOFENCE = 0;
		Intent intent = new Intent(context, PPGeoAreaService.class);

		// A fixed request code and the same target service give one shared PendingIntent.
		// FLAG_UPDATE_CURRENT reuses it, and stopTracking passes the same intent to
		// removeGeofences to drop everything registered with it.
		return PendingIntent.getService(context, REQUEST_CODE_GEOFENCE, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
	}

	/**
	 * 位置情報の更新(5分間隔)を開始
	 */
	private void startLocationUpdates()
	{
		// Callers that need a restart must call stopLocationUpdates first, as startTracking and
		// resumeTracking do.
		if (updatesActive) { return; }	// 実行中の上書きを許容しない

		try
		{
			FusedLocationProviderApi api = LocationServices.FusedLocationApi;
			GoogleApiClient client = apiClient;
			// The request is created once with balanced power accuracy and with both the interval
			// and the fastest interval at five minutes, then reused on every restart.
			if (locationRequest == null) {
				locationRequest = LocationRequest.create();
				locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
				locationRequest.setInterval(LOCATION_TIME);
				locationRequest.setFastestInterval(LOCATION_TIME);
			}

			api.requestLocationUpdates(client, locationRequest, this);
			// Set only after the request call returns without throwing, so a failure leaves
			// updates marked inactive and a later start retries.
			updatesActive = true;
		}
		catch (NullPointerException e)
		{
			e.getMessage();
			Logger.logError();
			EventDispatcher.reportErrorAsync(context, ExceptionMapper.wrap(e));
		}
		catch (IllegalStateException e)
		{
			Logger.logError();
			EventDispatcher.reportErrorAsync(context, ExceptionMapper.wrap(e));
		}
		catch (SecurityException e)
		{
			Logger.logError();
			EventDispatcher.reportErrorAsync(context, ExceptionMapper.wrap(e));
		}
		catch (Exception e)
		{
			EventDispatcher.reportErrorAsync(context, ExceptionMapper.wrap(e));
		}
	}

	// ジオフェンス用のトラッキングを停止
	private void stopLocationUpdates()
	{
		try
		{
			LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
			// Cleared only on success; if removal throws, the flag stays set and
			// startLocationUpdates will do nothing.
			updatesActive = false;
		}
		catch (IllegalStateException e)
		{
			Logger.logError();
			EventDispatcher.reportErrorAsync(context, ExceptionMapper.wrap(e));
		}
		catch (SecurityException e)
		{
			Logger.logError();
			EventDispatcher.reportErrorAsync(context, ExceptionMapper.wrap(e));
		}
		catch (Exception e)
		{
			EventDispatcher.reportErrorAsync(context, ExceptionMapper.wrap(e));
		}
	}


	//
	//  Tracking

	/**
	 * サーバーから受け取ったジオエリアのジオフェンスを設置<br />
	 *   不要になったジオフェンスを削除<br />
	 *   各ジオエリアの先頭の位置を中心に、最大90個のジオフェンスを設置
	 *
	 * @param geoAreas ジオエリア一覧
	 */
	public final void updateGeofences(List<GeoArea> geoAreas)
	{
		// A null or empty list changes nothing, so previously registered geofences stay until a
		// non-empty list arrives.
		if (geoAreas == null || geoAreas.size() == 0) { return; }

		List<GeoArea> areas = geoAreas;
		boolean sameLocationExists = false;

		// 旧ジオフェンスのID一覧
		List<String> geofenceIdList = GeofenceStorage.loadGeofenceIds(context);

		// 該当しない旧ジオフェンスを削除
		List<String> removeIdList = new ArrayList<String>();
		// Each stored ID that matches no geo-area ID in the new list is queued for removal. For
		// example, stored 1, 2 and 3 with new areas 2 and 4 removes 1 and 3.
		for (String id : geofenceIdList)
		{
			sameLocationExists = false;
			for (GeoArea area : areas)
			{
				if (area == null) { continue; }
				String areaId = String.valueOf(area.geoAreaId);
				if (id.equals(areaId))
				{
					sameLocationExists = true;
					break;
				}
			}

			if (!sameLocationExists)
			{
				removeIdList.add(id);
			}
		}

		removeGeofences(removeIdList);
		// The in-memory list is emptied and rebuilt from the new areas; areas still present are
		// added again under the same IDs.
		clearGeofences();


		//
		// ジオフェンスは最大90個まで

		List<String> geoAreaIdList = new ArrayList<String>();
		GeoAreaLocation geoAreaLocation = null;
		Location location = null;

		for (GeoArea geoArea : areas)
		{
			if (geoArea == null
					|| geoArea.locations == null
					|| geoArea.locations.size() == 0) { continue; }
			// Checked before adding, so at most 90 geofences are held; later areas are neither
			// registered nor saved.
			if (90 == geofences.size()) { break; }

			// ジオエリアの先頭の位置のみ使用する
			geoAreaLocation = geoArea.locations.get(0);

			String id = String.valueOf(geoArea.geoAreaId);
			// The geo-area ID becomes the provider and therefore the request ID, which is how
			// stored IDs line up with registered geofences on the next update.
			location = new Location(id);
			location.setLatitude(geoAreaLocation.latitude);
			location.setLongitude(geoAreaLocation.longitude);
			// The ID is saved even when its geofence is later skipped as a duplicate or fails to
			// build.
			geoAreaIdList.add(id);

			try
			{
				Geofence geofence = createGeofence(location, geoAreaLocation.radius);
				// A second area with the same geo-area ID is skipped, keeping request IDs unique
				// in the list.
				if (geofence.getRequestId() == null
						|| hasGeofence(geofence.getRequestId()))
				{
					continue;
				}
				geofences.add(geofence);
			}
			catch (IllegalArgumentException e)
			{
				Logger.logError();
				EventDispatcher.reportErrorAsync(context, ExceptionMapper.wrap(e));
			}
		}

		// 設置対象のジオエリアIDを保存
		GeofenceStorage.saveGeofenceIds(context, geoAreaIdList);
		geoAreaIdList.clear();

		// 接続済みならジオフェンスを設置
		if (apiClient != null && apiClient.isConnected())
		{
			// When not connected, the list stays in memory and onConnected registers it once the
			// client connects.
			addGeofences(geofences);
		}
	}

	/**
	 * isAddがtrueなら現在位置を起点にジオフェンスを設置、falseなら固定IDのジオフェンスを削除
	 */
	public final void refreshGeofences(boolean isAdd)
	{
		if (getApiClient() == null) { return; }
		// Does nothing while disconnected. Adding uses the best location from LocationUtils and
		// does nothing when none is available.
		if(apiClient.isConnected())
		{
			if (isAdd)
			{
				Location location = LocationUtils.getBestLocation(context);
				if (location != null)
				{
					addGeofences(buildGeofences(location));
				}
			}
			else
			{
				// Removes only the seven fixed IDs; geo-area geofences from updateGeofences remain
				// registered.
				removeGeofences(getGeofenceIds());
			}
		}
	}


	/**
	 * ジオフェンスの取得・設置を開始
	 */
	public final void startTracking()
	{
		if (getApiClient() == null) return;

		if(!apiClient.isConnected()) {
			// Clearing a pending stop makes onConnected add geofences and start updates for this
			// connection instead of stopping.
			stopPending = false;
			apiClient.registerConnectionCallbacks(this);
			apiClient.registerConnectionFailedListener(this);
			apiClient.connect();
		} else {
			// 再開時にgoogle api操作を実行する
			stopLocationUpdates();
			// Updates are stopped first because startLocationUpdates returns early while the
			// active flag is set.
			startLocationUpdates();
		}
	}

	/**
	 * ジオフェンスの取得・設置を停止<br />
	 * 未接続の場合は接続後に停止する
	 */
	public final void stopTracking()
	{
		getApiClient();
		if (apiClient == null) { return; }

		if(apiClient.isConnected()) {

			// Teardown order: stop updates, remove every geofence tied to the shared
			// PendingIntent, clear the in-memory list and stored geo-area data, then detach
			// callbacks and disconnect.
			stopLocationUpdates();
			try
			{
				LocationServices.GeofencingApi.removeGeofences(apiClient, getPendingIntent());
			}
			catch (NullPointerException e)
			{
				Logger.logError();
				EventDispatcher.reportErrorAsync(context, ExceptionMapper.wrap(e));
			}
			catch (IllegalStateException e)
			{
				Logger.logError();
				EventDispatcher.reportErrorAsync(context, ExceptionMapper.wrap(e));
			}
			catch (SecurityException e)
			{
				Logger.logError();
				EventDispatcher.reportErrorAsync(context, ExceptionMapper.wrap(e));
			}
			catch (Exception e)
			{
				EventDispatcher.reportErrorAsync(context, ExceptionMapper.wrap(e));
			}

			clearGeofences();
			// SharedPreferencesに保持しているジオエリア情報を削除
			PrefsStore.remove(context, "pp_geo_data", "pp_circle_geo_list");

			// listener解除
			apiClient.unregisterConnectionCallbacks(this);
			apiClient.unregisterConnectionFailedListener(this);
			apiClient.disconnect();
		} else {	// 接続後に停止する
			// The flag makes onConnected call stopTracking again once connected, so the stop
			// completes on the geo-area thread.
			stopPending = true;
			apiClient.connect();
		}
	}

	public final boolean hasGeofences()
	{
		return (geofences != null && geofences.size() > 0);
	}

	/**
	 * Runs the same steps as startTracking.
	 */
	public final void resumeTracking() {

		if(getApiClient() == null) { return; }

		if(!apiClient.isConnected()) {
			stopPending = false;
			apiClient.registerConnectionCallbacks(this);
			apiClient.registerConnectionFailedListener(this);
			apiClient.connect();
		} else {
			// 再開時にgoogle api操作を実行する
			stopLocationUpdates();
			startLocationUpdates();
		}
	}


	//
	// コールバック

	/**
	 * apiClient接続時
	 */
	@Override
	public final void onConnected(Bundle bundle)
	{
		Runnable runnable = new Runnable() {
			public void run() {

				// 停止フラグが立っている状態で、再接続
				if (stopPending) {
					// Now connected, so this second call takes the connected branch and tears
					// everything down.
					stopTracking();
					return;
				}

				// Registers geofences kept from an updateGeofences call made while disconnected,
				// then starts location updates.
				if (getApiClient() == null) {
					return;
				}

				// 保持済みジオフェンスを設置
				addGeofences(geofences);

				// トラッキング(位置情報変化の検知)
				startLocationUpdates();
			}
		};
		// The work is posted to the geo-area thread instead of running inside the callback.
		ThreadManager.getInstance().postToGeoAreaThread(runnable);
	}

	@Override
	public final void onConnectionFailed(ConnectionResult connectionResult)
	{
		// Failures and suspensions are only reported; no retry or reconnect starts here.
		EventDispatcher.reportErrorAsync(context, ExceptionMapper.wrapNamed(null, "onConnectionFailed"));
	}

	@Override
	public final void onConnectionSuspended(final int i)
	{
		EventDispatcher.reportErrorAsync(context, ExceptionMapper.wrapNamed(null,
			"onConnectionSuspended: " + i));
	}

	/**
	 * 位置情報の変化時<br />
	 * 位置情報履歴を保存し、現在位置を起点にジオフェンスを再設置する
	 */
	@Override
	public final void onLocationChanged(final Location newLocation)
	{
		Runnable runnable = new Runnable() {
			public void run() {

				// 呼び出されたら、とりあえずlocationlog保存
				PPLogger.getLogger(context).sendCooperationLocation(newLocation, 3);

				// The location log above is sent before this null check, so it runs even without a
				// context.
				if (context  == null) { return; }

				// 位置情報履歴を保存する処理
				Logger.logDebug();

				long time = newLocation.getTime();
				long diff = time - PrefsStore.getLong(context, "pp_logs_data", "latest_timestamp");
				// History is written at most once per ten minutes of fix time. For example, a
				// stored 1,000,000 ms lets a fix at 1,600,000 ms through but not one at 1,599,999
				// ms.
				if (diff >= TimeUnit.MINUTES.toMillis(10)) {
					PrefsStore.putLong(context, "pp_logs_data", "latest_timestamp", time);

					double latitude = newLocation.getLatitude();
					double longitude = newLocation.getLongitude();

					// 位置のメッシュコードを作成
					StringBuilder keyNameBuilder = new StringBuilder();
					// Southern and western coordinates get an S or W prefix and are made positive,
					// so the mesh arithmetic below sees only non-negative values.
					if(latitude < 0) { keyNameBuilder.append("S"); latitude = -1 * latitude; }
					if(longitude < 0) { keyNameBuilder.append("W"); longitude = -1 * longitude; }

					double aLat1, aLon1;
					double aLat2, aLon2;
					double aLat3, aLon3;
					double aLat4, aLon4;
					double aLat5, aLon5;
					int iaLat1, iaLon1;
					int iaLat2, iaLon2;
					int iaLat3, iaLon3;
					int iaLat4, iaLon4;
					int iaLat5, iaLon5;

					// 緯度×1.5、経度−100の整数部(範囲外は[]で囲む)
					aLat1 = latitude * 1.5;
					// The first pair is the integer part of latitude × 1.5 and of longitude − 100,
					// with two digits each. A value is bracketed when latitude × 1.5 ≥ 100, or
					// when longitude < 100, in which case raw degrees are used. For 35.6812,
					// 139.7671 this gives 53 and 39.
					iaLat1 = (int) aLat1;
					if (aLat1 < 100) {
						keyNameBuilder.append(String.format(Locale.US, "%1$02d", iaLat1));
					} else {
						keyNameBuilder.append(String.format(Locale.US, "[%1$02d]", iaLat1));
					}
					if (longitude >= 100) {
						aLon1 = longitude - 100;
						iaLon1 = (int) aLon1;
						keyNameBuilder.append(String.format(Locale.US, "%1$02d", iaLon1));
					} else {
						aLon1 = longitude;
						iaLon1 = (int) aLon1;
						keyNameBuilder.append(String.format(Locale.US, "[%1$02d]", iaLon1));
					}
					// The remaining fractions are split into 8 and then into 10 parts, giving one
					// digit each for latitude and longitude; the example yields 4, 6, then 1, 1.
					aLat2 = (aLat1 - iaLat1) * 8;
					aLon2 = (aLon1 - iaLon1) * 8;
					iaLat2 = (int) aLat2;
					iaLon2 = (int) aLon2;
					keyNameBuilder.append(String.valueOf(iaLat2));
					keyNameBuilder.append(String.valueOf(iaLon2));
					aLat3 = (aLat2 - iaLat2) * 10;
					aLon3 = (aLon2 - iaLon2) * 10;
					iaLat3 = (int) aLat3;
					iaLon3 = (int) aLon3;
					keyNameBuilder.append(String.valueOf(iaLat3));
					keyNameBuilder.append(String.valueOf(iaLon3));
					// 以降は2分割ずつ、(緯度側×2 + 経度側 + 1)の1桁
					aLat4 = (aLat3 - iaLat3) * 2;
					aLon4 = (aLon3 - iaLon3) * 2;
					iaLat4 = (int) aLat4;
					iaLon4 = (int) aLon4;
					// The last three digits halve the cell each time and encode it as latitude
					// half × 2 + longitude half + 1, from 1 to 4. The example ends 3, 2, 3, for a
					// full key of 53394611323.
					keyNameBuilder.append(String.valueOf(iaLat4 * 2 + (iaLon4 + 1)));
					aLat5 = (aLat4 - iaLat4) * 2;
					aLon5 = (aLon4 - iaLon4) * 2;
					iaLat5 = (int) aLat5;
					iaLon5 = (int) aLon5;
					keyNameBuilder.append(String.valueOf(iaLat5 * 2 + (iaLon5 + 1)));
					keyNameBuilder.append(String.valueOf((int) ((aLat5 - iaLat5) * 2) * 2 + ((int) ((aLon5 - iaLon5) * 2) + 1)));

					String historyHeader = BatchPrefs.getHistoryPrefix(context);

					StringBuilder builder = new StringBuilder();
					// 区切り文字 時間:Long
					if (TextUtils.isEmpty(historyHeader)) {
						// ヘッダーがなければ区切り文字は不要
						builder.append(time / 1000);
						builder.append(",");
					} else {
						builder.append(historyHeader).append("_");
						builder.append(time / 1000);
						builder.append(",");
					}
					builder.append(keyNameBuilder.toString());	// 区切り文字 位置

					// The entry reads header_seconds,meshcode, or seconds,meshcode when no header
					// is set; seconds are the fix time in milliseconds divided by 1000.
					String locationhistory = builder.toString();
					// Overwrites the one stored entry, so only the latest history line is kept
					// under this key.
					PrefsStore.putString(context, "pp_logs_data", "location_history_key", locationhistory);
					// 詳細位置情報(緯度・経度・精度・時刻)
					if (SettingsStore.isDetailLocValue(context)) {
						double lat, lon;
						float acc;
						lat = newLocation.getLatitude();
						lon = newLocation.getLongitude();
						acc = newLocation.getAccuracy();
						String detailHeader = BatchPrefs.getDetailHistoryPrefix(context);
						// The format is header|lat_lon_accuracy_seconds, with the header part
						// omitted when empty; it is written only when detailed location is enabled
						// in settings.
						String detailLocationhistory = new StringBuilder()
							.append((TextUtils.isEmpty(detailHeader)) ? "" : detailHeader + "|")
							.append(lat).append("_").append(lon).append("_").append(acc)
							.append("_").append(time / 1000)
							.toString();
						PrefsStore.putString(context, "pp_logs_data", "detail_location_history_key", detailLocationhistory);
					}
				}

				if (getApiClient() == null) {
					return;
				}

				if (apiClient != null && apiClient.isConnected()) {

					// The fixed-ID geofences are removed before every rebuild so they centre on
					// the newest fix. When polygon geo-areas are disabled, they stay removed and
					// the location goes to GeoAreaLocationTask instead.
					try {
						// 固定IDのジオフェンスを削除して再設置
						removeGeofences(getGeofenceIds());

						if(!AppConfig.isGeoAreaPolygonEnabled(context))
						{
							GeoAreaLocationTask.onLocationUpdate(context, newLocation, false, false);
							return;
						}

						// buildGeofences changes newLocation's provider to the large ID; nothing
						// after this reads it.
						List<Geofence> locationGeofences = buildGeofences(newLocation);
						addGeofences(locationGeofences);
					} catch (NumberFormatException nfe) {
						EventDispatcher.reportErrorAsync(context, ExceptionMapper.wrap(nfe));
					} catch (Exception e) {
						EventDispatcher.reportErrorAsync(context, ExceptionMapper.wrap(e));
					}
				}
			}
		};
		ThreadManager.getInstance().postToGeoAreaThread(runnable);
	}
}
