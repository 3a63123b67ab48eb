/*
 * Refreshes the geofences for geo areas near the device and can reset all tracking.
 * onLocationUpdate and checkLocation fetch nearby areas from NearbyBeaconStore and remember the
 * location in the shared static lastLocation. They broadcast the areas when the debug key is set
 * and hand them to GeofenceManager. onLocationUpdate can skip that work when the device has hardly
 * moved. Each public method first checks that the GeofenceManager class can be loaded and does
 * nothing otherwise.
 */
package jp.evvetro.android.tasks;

import android.content.Context;
import android.content.Intent;
import android.location.Location;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import jp.evvetro.android.obfuscated.cache.NearbyBeaconStore;
import jp.evvetro.android.obfuscated.dao.AreaDao;
import jp.evvetro.android.obfuscated.factory.GeoAreaDaoFactory;
import jp.evvetro.android.obfuscated.error.ExceptionMapper;
import jp.evvetro.android.obfuscated.events.EventDispatcher;
import jp.evvetro.android.obfuscated.geofence.GeofenceManager;
import jp.evvetro.android.obfuscated.geofence.GeoSessionStore;
import jp.evvetro.android.obfuscated.model.GeoArea;
import jp.evvetro.android.obfuscated.util.Logger;
import jp.evvetro.android.obfuscated.util.MetaDataConfig;

/**
 * ジオエリアに関するロケーション情報処理。
 *
 * ロケーション関連処理
 *  ・{@link #onLocationUpdate(Context, Location, boolean, boolean)} … ロケーション取得結果から周辺のジオエリアを取得し、フェンスを更新する。
 *  ・{@link #reset(Context)} … フェンスの監視を停止し、セッションをクリアする。
 *
 */
public final class GeoAreaLocationTask {
	/**
	 * Assigned only when fences are actually refreshed, so the distance and age checks in
	 * onLocationUpdate measure from the last refresh point, not from the last reported location.
	 */
	private static Location lastLocation; // 最後に取得したロケーション

	/**
	 * フェンスの監視を停止し、セッションをクリアする。
	 *
	 * @param aContext 呼び出しコンテキスト
	 */
	public static void reset(Context aContext) {
		if (!isSdkAvailable(aContext)) {
			return;
		}

		// Tracking is stopped before the singleton is released, and the stored sessions are
		// cleared so that later entries start new sessions.
		GeofenceManager.getInstance(aContext).stopTracking();
		GeofenceManager.releaseInstance();
		GeoSessionStore.clearSessions(aContext);
	}

	/** 前回の位置からこの距離(メートル)以内であればフェンスの更新を省略する */
	private static final float AROUND_SPOT_METER = 3000.0f;

	/**
	 * ロケーション情報取得時の処理を行う。
	 *
	 * 強制更新でなく、フェンスが設定済みで、前回取得から半日経っておらず、
	 * 前回の位置から {@link #AROUND_SPOT_METER} メートル以内であれば更新を省略する。
	 * 更新時は周辺のジオエリアを取得し、
	 * {@link #sendGeoAreaBroadcast(Context, List, Location)} によるブロードキャスト送信とフェンスの更新を行う。
	 *
	 * @param aContext 呼び出しコンテキスト
	 * @param location 現在地ロケーション
	 * @param forceUpdate 条件にかかわらずフェンスを更新する場合は {@code true}
	 * @param forceTracking 監視を再開する場合は {@code true}
	 */
	public static void onLocationUpdate(Context aContext, Location location, boolean forceUpdate, boolean forceTracking) {
		if (!isSdkAvailable(aContext)) {
			return;
		}

		boolean doUpdate = true;
		// The skip logic only applies when the update is not forced and fences already exist; with
		// no fences the areas are always fetched.
		if (!forceUpdate && GeofenceManager.getInstance(aContext).hasGeofences()) {
			// どちらかがNULLであれば必ずフェンス更新を行う
			if (location != null && lastLocation != null) {
				long lastTime = lastLocation.getTime();
				// A time of 0 or less counts as no timestamp. In that case hasPassedHalfDay stays
				// false and only the distance decides. 43200 seconds is 12 hours.
				boolean hasLastKey = (0 < lastTime);
				// 半日
				boolean hasPassedHalfDay = hasLastKey && (new Date().getTime() - lastTime > TimeUnit.SECONDS.toMillis(43200L));
				float[] resultSpots = new float[1];
				// The distance is in metres. Within 12 hours, a move of 2500 m skips the refresh,
				// while 3500 m refreshes; the same spot after 13 hours also refreshes.
				Location.distanceBetween(location.getLatitude(), location.getLongitude(), lastLocation.getLatitude(), lastLocation.getLongitude(), resultSpots);
				float distance = resultSpots[0];
				// 半日経っておらず、前回の位置から半径 AROUND_SPOT_METER メートル以内であれば更新しない
				if (!hasPassedHalfDay && distance <= AROUND_SPOT_METER) {
					doUpdate = false;
				}
			}
		}

		if (doUpdate) {
			List<GeoArea> areas = NearbyBeaconStore.getNearbyBeacons(aContext, location);
			// lastLocation is replaced before broadcasting and updating, so the next call measures
			// from this point.
			lastLocation = location;

			sendGeoAreaBroadcast(aContext, areas, location);
			GeofenceManager.getInstance(aContext).updateGeofences(areas);
		}

		// Tracking is resumed on request even when the fence refresh was skipped.
		if (forceTracking) {
			GeofenceManager.getInstance(aContext).resumeTracking();
		}
	}

	/**
	 * 位置情報取得の配信を行う。
	 *
	 * @param aContext 呼び出しコンテキスト
	 * @param areaList 対象ジオエリア情報
	 * @param ppLocation ロケーション情報
	 */
	private static void sendGeoAreaBroadcast(Context aContext, List<GeoArea> areaList, Location ppLocation) {
		// デバック時のみ送信する
		if (aContext != null && MetaDataConfig.isDebugGeoAreaKey(aContext)) {
			// The area list is cast to Serializable for the extra; if the concrete list is not
			// serializable the cast throws, and that exception, like any failure while sending, is
			// only printed.
			try {
				Intent intent = new Intent();
				intent.setAction("jp.evvetro.location.android.PP_GEO_AREA_ACTION");
				intent.putExtra("pp_geo_area_location_list", ppLocation);
				intent.putExtra("pp_geo_area_list", (Serializable) areaList);
				aContext.sendBroadcast(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 位置情報が変化した際に呼び出されるロケーション処理。<br/>
	 * 位置情報が変化した際にジオエリアのチェック、位置情報の更新処理を行う。
	 *
	 * @param aContext 呼び出しコンテキスト
	 * @param location 位置情報
	 * @return 位置情報更新が行われたら {@code true} を返す。
	 *         該当するジオエリアがない場合は {@code false} を返す。
	 */
	public static boolean checkLocation(Context aContext, Location location) {
		if (!isSdkAvailable(aContext)) {
			return false;
		}

		int areaCount = 0;

		// With no area DAO, or a DAO holding no areas, the method returns false without touching
		// fences or lastLocation.
		if (aContext != null) {
			AreaDao areaDao = GeoAreaDaoFactory.getReadableAreaDao(aContext);
			if (areaDao != null) {
				areaCount = areaDao.count(aContext);
			}
		}
		if (areaCount == 0) {
			return false;
		}

		// Unlike onLocationUpdate, there is no distance or time check here, and tracking is
		// started rather than resumed.
		List<GeoArea> areas = NearbyBeaconStore.getNearbyBeacons(aContext, location);
		lastLocation = location;

		sendGeoAreaBroadcast(aContext, areas, location);
		GeofenceManager.getInstance(aContext).updateGeofences(areas);
		GeofenceManager.getInstance(aContext).startTracking();
		return true;
	}

	/**
	 * SDKを読み込めるかをチェックする。
	 *
	 * @param context コンテキスト
	 * @return 使えるときだけtrue
	 */
	private static boolean isSdkAvailable(Context context) {
		boolean isAvailable = false;
		try {
			// The class is looked up by its own name; a load failure of the kinds caught below is
			// reported through EventDispatcher and leaves the result false.
			Class<?> clazz = Class.forName(GeofenceManager.class.getName());
			isAvailable = (clazz != null);
		} catch (java.lang.NoClassDefFoundError e) {
			e.getMessage();
			Logger.flush();
			EventDispatcher.reportErrorAsync(context, ExceptionMapper.wrap(e));
		} catch (ClassNotFoundException e) {
			EventDispatcher.reportErrorAsync(context, ExceptionMapper.wrap(e));
		} catch (IllegalArgumentException e) {
			EventDispatcher.reportErrorAsync(context, ExceptionMapper.wrap(e));
		} catch (Exception e) {
			e.getMessage();
			Logger.flush();
			EventDispatcher.reportErrorAsync(context, ExceptionMapper.wrap(e));
		}
		return isAvailable;
	}

}
