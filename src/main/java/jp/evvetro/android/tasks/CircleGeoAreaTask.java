/*
 * Handles entry to and exit from circular geo areas, each identified by a numeric ID string.
 * enterGeoArea and leaveGeoArea first load any stored session for the area. They then build a
 * result through buildEnterResult or buildLeaveResult, both of which call buildCircle to read the
 * area, its tags and its locations from the DAOs. On entry, a missing session leads to sending,
 * logging, saving a new session and raising the detect count, while an existing session is only
 * updated. On leave, the event is sent and logged when a circle could be built, and any stored
 * session is deleted in every case.
 */
package jp.evvetro.android.tasks;

import android.content.Context;
import android.location.Location;
import android.text.TextUtils;

import java.util.Date;
import java.util.List;
import java.util.UUID;

import jp.evvetro.android.PPGeoAreaCircle;
import jp.evvetro.android.PPGeoAreaResult;
import jp.evvetro.android.obfuscated.dao.AreaDao;
import jp.evvetro.android.obfuscated.dao.GeoAreaLocationRepository;
import jp.evvetro.android.obfuscated.dao.GeoAreaTagProvider;
import jp.evvetro.android.obfuscated.factory.GeoAreaDaoFactory;
import jp.evvetro.android.obfuscated.error.ExceptionMapper;
import jp.evvetro.android.obfuscated.events.EventDispatcher;
import jp.evvetro.android.obfuscated.geofence.GeoAreaSession;
import jp.evvetro.android.obfuscated.geofence.GeoSessionStore;
import jp.evvetro.android.obfuscated.model.GeoArea;
import jp.evvetro.android.obfuscated.util.DateUtil;
import jp.evvetro.android.obfuscated.visitstore.GeoAreaEventSender;

/**
 * 円形（Circle）ジオエリア関連処理。
 *
 *ジオエリア処理
 *・{@link #enterGeoArea(Context, String)} … ジオエリアへの「入場」イベント処理を行う。
 *・{@link #leaveGeoArea(Context, String)} … ジオエリアからの「退場」イベント処理を行う。
 *
 */
public final class CircleGeoAreaTask extends GeoAreaTask {

	/**
	 * 保存されているジオエリア情報から構築された円オブジェクトを取得する。<br/>
	 * 円が構築できない場合は {@code null} を返す。
	 *
	 * @param aContext 呼び出しコンテキスト
	 * @param areaId {@link jp.evvetro.android.PPGeoArea#getGeoAreaID()} で得られる ID 値の文字列表記
	 * @return 円オブジェクトを返す。
	 */
	private static PPGeoAreaCircle buildCircle(Context aContext, String areaId) {
		// A null context or an empty ID gives null, and the callers read a null circle as "no
		// area" and send nothing.
		if (TextUtils.isEmpty(areaId) || aContext == null) {
			return null;
		}

		int nAreaId = 0;
		try {
			// The ID must parse as an int: "12" becomes 12, while "12a" throws, is reported
			// asynchronously and makes the method return null.
			nAreaId = Integer.valueOf(areaId);
		} catch (NumberFormatException e) {
			EventDispatcher.reportErrorAsync(aContext, ExceptionMapper.wrap(e));
			return null;
		}

		GeoArea ppGeoArea = null;
		if (aContext != null) {
			// The area is only used when all three DAOs are available; a missing tag or location
			// DAO throws away an area that was already found, so a half-filled circle is never
			// built.
			AreaDao areaDao = GeoAreaDaoFactory.getReadableAreaDao(aContext);
			if (areaDao != null) {
				ppGeoArea = areaDao.findArea(aContext, nAreaId);
				if (ppGeoArea != null) {
					GeoAreaTagProvider areaTagDao = GeoAreaDaoFactory.getWritableTagDao(aContext);
					if (areaTagDao != null) {
						ppGeoArea.tags = areaTagDao.getTags(aContext, nAreaId);
						GeoAreaLocationRepository areaLocationDao = GeoAreaDaoFactory.getReadableLocationDao(aContext);
						if (areaLocationDao != null) {
							ppGeoArea.locations = areaLocationDao.getLocations(aContext, nAreaId);
						} else {
							ppGeoArea = null;
						}
					} else {
						ppGeoArea = null;
					}
				}
			}
		}
		if (ppGeoArea == null) {
			return null;
		}

		String geoAreaName = ppGeoArea.name;
		// Only the first stored location defines the circle: its coordinates become the centre and
		// its radius becomes the circle radius. With no locations the centre stays null and the
		// radius 0, but a circle object is still returned.
		List<Location> locations = toLocations(areaId, ppGeoArea.locations);
		Location geoAreaCentre = null;
		int radius = 0;
		if (locations != null && locations.size() > 0) {
			geoAreaCentre = locations.get(0);
			radius = ppGeoArea.locations.get(0).radius;
		}
		return new PPGeoAreaCircle(areaId, geoAreaName, toTags(ppGeoArea.tags), geoAreaCentre, radius);
	}

	/**
	 * {@link PPGeoAreaResult} オブジェクトを構築する。<br/>
	 * 情報は指定された引数から計算される。
	 *
	 * @param aContext 呼び出しコンテキスト
	 * @param areaId {@link jp.evvetro.android.PPGeoArea#getGeoAreaID()} で得られる ID 値の文字列表記
	 * @param geoAreaSession セッションオブジェクト。<br/>
	 *            <code>null</code> の場合は新しいセッションであることを意味する。
	 * @return 滞在情報
	 */
	private static PPGeoAreaResult buildEnterResult(Context aContext, String areaId, GeoAreaSession geoAreaSession) {
		// endTime is the moment of this call. It is the end point for the dwell time that
		// DateUtil.diffSeconds computes against the parsed start of an existing session.
		Date endTime = new Date();
		String sessionID = null;
		Date startTime = null;
		long visitDwellTime = 0;
		if (geoAreaSession == null) {
			startTime = new Date();
			// A new random UUID is the session ID; enterGeoArea saves it together with this
			// startTime, so a later leave can find the session and measure dwell from it.
			sessionID = UUID.randomUUID().toString();
		} else {
			startTime = null;
			try {
				// The stored start text must match this exact pattern. If parsing fails, the error
				// is reported, startTime stays null, and that null is still passed to diffSeconds
				// and into the result.
				startTime = DateUtil.parseDate(geoAreaSession.getStartTimeText(), "yyyy/MM/dd HH:mm:ss.SSS");
			} catch (Exception e) {
				EventDispatcher.reportErrorAsync(aContext, ExceptionMapper.wrap(e));
			}
			visitDwellTime = DateUtil.diffSeconds(endTime, startTime);
			sessionID = geoAreaSession.getSessionId();
		}
		// The AT status marks an entry. The circle is read again from storage on every call rather
		// than taken from the session.
		PPGeoAreaResult.PPGeoAreaResultStatus status = PPGeoAreaResult.PPGeoAreaResultStatus.PP_GEO_AREA_RESULT_STATUS_AT;
		return new PPGeoAreaResult(sessionID, startTime, endTime, visitDwellTime, status, buildCircle(aContext, areaId));
	}

	/**
	 * 指定された ID に対してジオエリアへの「入場」イベント処理を行う。
	 *
	 * @param aContext 呼び出しコンテキスト
	 * @return 「入場」イベント処理が行われた場合は {@code true} を返す。<br />
	 *         既にジオエリアに存在することが確認できた場合は {@code false} を返す。
	 */
	public static boolean enterGeoArea(Context aContext, String areaId) {
		// When the scheduler's canDetect reports true, the method returns false before any session
		// is read, so no entry is processed.
		if (GeoAreaDetectScheduler.getInstance(aContext).canDetect()) {
			return false;
		}

		boolean insert = false;
		GeoAreaSession geoAreaSession = GeoSessionStore.loadSession(aContext, areaId);
		PPGeoAreaResult areaResult = buildEnterResult(aContext, areaId, geoAreaSession);

		// A null area means buildCircle could not build the circle, so nothing is sent or stored
		// and false is returned.
		if (areaResult == null || areaResult.getPpGeoArea() == null) {
			return insert;
		}

		if (geoAreaSession == null) {
			// The enter event is sent and logged before the session is saved. The saved ID and
			// start time are taken from the same result, so the session matches what was reported.
			GeoAreaEventSender.sendEnter(aContext, areaResult);
			logEnter(aContext, areaId, areaResult);
			GeoSessionStore.saveSession(aContext, areaId, areaResult.getGeoAreaSessionID(), areaResult.getStartTime());
			insert = true;
			// The detect count only grows for new sessions; repeated entries into an area that
			// already has a session do not count.
			GeoAreaDetectScheduler.getInstance(aContext).incrementDetectCount();
		} else {
			// A repeat entry keeps the stored session, with its original ID and start time, and
			// returns false.
			GeoSessionStore.updateSession(aContext, geoAreaSession);
		}
		return insert;
	}

	/**
	 * {@link PPGeoAreaResult} オブジェクトを構築する。<br/>
	 * 情報は指定された引数から計算される。
	 *
	 * @param aContext 呼び出しコンテキスト
	 * @param areaId {@link jp.evvetro.android.PPGeoArea#getGeoAreaID()} で得られる ID 値の文字列表記
	 * @param geoAreaSession 入場時に保存されたセッションオブジェクト。
	 *
	 * @return 滞在情報
	 */
	private static PPGeoAreaResult buildLeaveResult(Context aContext, String areaId, GeoAreaSession geoAreaSession) {
		// This mirrors buildEnterResult but uses the LEFT status. Without a stored session it
		// still produces a result, with a new UUID and a dwell time of 0.
		Date endTime = new Date();
		String sessionID = null;
		Date startTime = null;
		long visitDwellTime = 0;
		if (geoAreaSession == null) {
			startTime = new Date();
			sessionID = UUID.randomUUID().toString();
		} else {
			startTime = null;
			try {
				startTime = DateUtil.parseDate(geoAreaSession.getStartTimeText(), "yyyy/MM/dd HH:mm:ss.SSS");
			} catch (Exception e) {
				EventDispatcher.reportErrorAsync(aContext, ExceptionMapper.wrap(e));
			}
			visitDwellTime = DateUtil.diffSeconds(endTime, startTime);
			sessionID = geoAreaSession.getSessionId();
		}
		PPGeoAreaResult.PPGeoAreaResultStatus status = PPGeoAreaResult.PPGeoAreaResultStatus.PP_GEO_AREA_RESULT_STATUS_LEFT;
		return new PPGeoAreaResult(sessionID, startTime, endTime, visitDwellTime, status, buildCircle(aContext, areaId));
	}

	/**
	 * 指定された ID に対してジオエリアからの「退場」イベント処理を行う。
	 *
	 * @param aContext 呼び出しコンテキスト
	 */
	public static void leaveGeoArea(Context aContext, String areaId) {
		// Unlike entry, leaving does not consult the detect scheduler.
		GeoAreaSession geoAreaSession = GeoSessionStore.loadSession(aContext, areaId);
		PPGeoAreaResult areaResult = buildLeaveResult(aContext, areaId, geoAreaSession);

		if (areaResult.getPpGeoArea() != null) {
			GeoAreaEventSender.sendLeave(aContext, areaResult);
			logLeave(aContext, areaId, areaResult);
		}

		if (geoAreaSession != null) {
			// The session is deleted by its session ID even when the circle could not be built and
			// no leave was sent, so the visit always ends here.
			GeoSessionStore.deleteSession(aContext, geoAreaSession.getSessionId());
		}
	}
}
