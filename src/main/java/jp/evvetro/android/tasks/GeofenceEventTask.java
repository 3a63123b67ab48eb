/*
 * Handles a geofence event for polygon geo areas by testing the triggering location against
 * polygons. First, every polygon that has a stored session is rechecked: inside keeps the session,
 * outside ends it through handleExit, which sends and logs a leave and deletes the session. Then
 * the areas found at the location are loaded with their tags and points, closed into polygons and
 * tested. Entering a polygon without a session starts one and stops the scan, and sessions for
 * polygons that have been left are ended. Nothing happens unless polygon areas are enabled in
 * AppConfig.
 */
package jp.evvetro.android.tasks;

import android.content.Context;
import android.location.Location;
import android.text.TextUtils;

import com.google.android.gms.location.GeofencingEvent;

import java.util.Date;
import java.util.List;
import java.util.UUID;

import jp.evvetro.android.PPGeoAreaPolygon;
import jp.evvetro.android.PPGeoAreaResult;
import jp.evvetro.android.obfuscated.dao.AreaDao;
import jp.evvetro.android.obfuscated.dao.GeoAreaLocationRepository;
import jp.evvetro.android.obfuscated.dao.GeoAreaTagProvider;
import jp.evvetro.android.obfuscated.factory.GeoAreaDaoFactory;
import jp.evvetro.android.obfuscated.error.ExceptionMapper;
import jp.evvetro.android.obfuscated.events.EventDispatcher;
import jp.evvetro.android.obfuscated.geofence.GeoPolygonSession;
import jp.evvetro.android.obfuscated.geofence.GeoAreaSession;
import jp.evvetro.android.obfuscated.geofence.GeoSessionStore;
import jp.evvetro.android.obfuscated.geofence.PolygonChecker;
import jp.evvetro.android.obfuscated.model.GeoArea;
import jp.evvetro.android.obfuscated.model.GeoAreaLocation;
import jp.evvetro.android.obfuscated.settings.AppConfig;
import jp.evvetro.android.obfuscated.util.DateUtil;
import jp.evvetro.android.obfuscated.visitstore.GeoAreaEventSender;

/**
 * 領域（Polygon）ジオエリア関連処理。
 *
 * ジオエリア処理
 *  ・{@link #onGeofenceEvent(Context,GeofencingEvent)} …
 *     ジオフェンスイベントの検知位置を元に、ジオエリアセッションを管理する
 *
 */
public final class GeofenceEventTask extends GeoAreaTask {

    /**
     * ジオエリア情報から構築された領域オブジェクトを取得する。<br/>
     * 領域が構築できない場合は {@code null} を返す。
     *
     * @param aContext 呼び出しコンテキスト
     * @param areaId 領域ジオエリアID
     * @param geoArea 領域エリア
     * @return 領域（Polygon）オブジェクト
     */
    private static PPGeoAreaPolygon buildPolygon(Context aContext, String areaId, GeoArea geoArea) {
        // A missing context, ID or area gives null, which handleExit and the entry path treat as
        // "nothing to send".
        if (TextUtils.isEmpty(areaId) || aContext == null) {
            return null;
        }

        if (geoArea == null) {
            return null;
        }

        String geoAreaName = geoArea.name;
        List<Location> locations = toLocations(areaId, geoArea.locations);

        // All points are converted; on the entry path the list already includes the closing copy
        // of the first point appended in onGeofenceEvent.
        return new PPGeoAreaPolygon(areaId, geoAreaName, toTags(geoArea.tags), locations);
    }

    /**
     * 領域（Polygon）用
     * {@link PPGeoAreaResult} オブジェクトを構築する。<br/>
     * 情報は指定された引数から計算される。<br/>
     * 領域（Polygon）エリア専用
     *
     * @param aContext 呼び出しコンテキスト
     * @param areaId ジオエリアID
     * @param geoArea ジオエリア
     * @param geoAreaSession 入場時に保存されたセッションオブジェクト。
     *
     * @return 滞在情報
     */
    private static PPGeoAreaResult buildExitResult(Context aContext, String areaId, GeoArea geoArea, GeoAreaSession geoAreaSession) {
        // The same dwell logic as the circle task, with the LEFT status. Without a session, a new
        // UUID and a dwell time of 0 are used.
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
        return new PPGeoAreaResult(sessionID, startTime, endTime, visitDwellTime, status, buildPolygon(aContext, areaId, geoArea));
    }

    /**
     * 領域（Polygon）用
     * 退場時に使う処理。
     *
     * @param aContext
     *      呼び出しコンテキスト
     * @param geoArea
     *      ジオエリア
     * @param geoAreaSession
     *      ジオエリアセッション
     */
    private static void handleExit(Context aContext, GeoArea geoArea, GeoAreaSession geoAreaSession) {
        // The area ID is taken from the session, so geoAreaSession must not be null. The session
        // is deleted even when no polygon could be built and nothing was sent.
        PPGeoAreaResult areaResult = buildExitResult(aContext, geoAreaSession.getAreaId(), geoArea, geoAreaSession);

        if (areaResult.getPpGeoArea() != null) {
            GeoAreaEventSender.sendLeave(aContext, areaResult);
            logLeave(aContext, geoAreaSession.getAreaId(), areaResult);
        }

        GeoSessionStore.deletePolygonSession(aContext, geoAreaSession.getSessionId());
    }

    /**
     * 現在地を受け取り、
     * 1.ジオエリアを読み込んで、領域（Polygon）ジオエリア内の場合未セッション中であれば、入場処理を実行する。
     * 2.領域セッション中の領域（Polygon）ジオエリアを1つづつ確認し、セッション中の場合は、そのままセッション維持処理を実行する。
     * 3.領域セッション中の領域（Polygon）ジオエリアを1つづつ確認し、位置が領域（Polygon）ジオエリアの範囲外の場合はセッションを終了して、終了処理を実行する。
     *
     * 領域（Polygon）ジオエリアイベント処理を行う。
     * ※　退場も判断するため、このメソッドは必ず、判定処理を通すこと。
     *
     * @param aContext 呼び出しコンテキスト
     * @param event ジオフェンスイベント
     *
     * @return 未セッションの領域（Polygon）ジオエリア内にいることが確認できた場合は {@code true} を返す。<br />
     *         それ以外の場合は {@code false} を返す。
     */
    public static boolean onGeofenceEvent(Context aContext, GeofencingEvent event) {
        // When polygon areas are disabled, the method returns false before the event is read.
        if (!AppConfig.isGeoAreaPolygonEnabled(aContext)) {
            return false;
        }
        // This single triggering location is used for every inside and outside test in both
        // passes.
        Location currentLocation = event.getTriggeringLocation();
        boolean eventTriggered = false;

        // セッション中のポリゴンエリアを読み込む
        List<GeoPolygonSession> areaPolygons = GeoSessionStore.loadPolygonSessions(aContext);

        // セッション中のポリゴンエリアを一個一個データを取得し、範囲内、範囲外を確認する
        if (areaPolygons != null && aContext != null && areaPolygons != null) {
            // Each stored session is tested against the area held by that session. An area that is
            // outside ends the session before the second pass runs.
            for (GeoPolygonSession areaPolygon : areaPolygons) {
                // 領域ポリゴンエリアを読み込む
                GeoArea polygonArea = areaPolygon.getArea();

                // ポリゴンエリアが取れなかった場合次を処理する。
                if (polygonArea == null) {
                    continue;
                }

                // セッションを取得する
                GeoPolygonSession polygonSession = GeoSessionStore.loadPolygonSession(aContext, String.valueOf(polygonArea.geoAreaId));

                // 範囲内の場合に、セッションを維持させる。範囲外の場合はセッションを破棄する。
                if (PolygonChecker.isInside(polygonArea.locations, currentLocation)) {
                    // ポリゴンセッションを更新
                    GeoSessionStore.updatePolygonSession(aContext, polygonSession);
                } else {
                    // 範囲外の場合は退場
                    handleExit(aContext, polygonArea, polygonSession);
                    continue;
                }
            }
        }

        // エリア設定(GeoArea)を取得する
        List<GeoArea> geoAreas = null;
        // Areas at the location are read again, and each one is filled with its tags and points. A
        // missing DAO, or no areas found, sets geoAreas to null and skips the second pass.
        AreaDao areaDao = GeoAreaDaoFactory.getReadableAreaDao(aContext);
        if (areaDao != null) {
            geoAreas = areaDao.findAreasAt(aContext, currentLocation);
            if (geoAreas != null && geoAreas.size() != 0) {
                GeoAreaTagProvider areaTagDao = GeoAreaDaoFactory.getWritableTagDao(aContext);
                GeoAreaLocationRepository areaLocationDao = GeoAreaDaoFactory.getReadableLocationDao(aContext);
                if (areaTagDao != null && areaLocationDao != null) {
                    for (GeoArea geoArea : geoAreas) {
                        geoArea.tags = areaTagDao.getTags(aContext, geoArea.geoAreaId);
                        geoArea.locations = areaLocationDao.getLocations(aContext, geoArea.geoAreaId);
                    }
                    // 今回の判定対象をリロードした結果とする
                } else {
                    geoAreas = null;
                }
            } else {
                geoAreas = null;
            }
        }

        if (geoAreas != null && geoAreas.size() > 0) {
            for (GeoArea geoArea : geoAreas) {
                List<GeoAreaLocation> locations = geoArea.locations;

                // An area without points cannot form a polygon, so it is skipped.
                if (locations == null || locations.size() == 0) {
                    continue;
                }

                GeoPolygonSession polygonSession = GeoSessionStore.loadPolygonSession(aContext, String.valueOf(geoArea.geoAreaId));
                // 始点を末尾に追加して領域を閉じる
                GeoAreaLocation location = locations.get(0);
                // This appends to the loaded list itself, so for a triangle A, B, C the list that
                // is tested, and later used to build the polygon, is A, B, C, A.
                locations.add(location);

                if (PolygonChecker.isInside(locations, currentLocation)) {
                    // ポリゴン範囲内の場合の処理
                    if (polygonSession == null) {
                        // セッションが一致するものがなければ、入場処理
                        if (!GeoAreaDetectScheduler.getInstance(aContext).canDetect()) {
                            // A new entry is made only when canDetect reports false. When it
                            // reports true, no entry is made, but eventTriggered is still set and
                            // the scan stops.
                            String areaId = String.valueOf(geoArea.geoAreaId);
                            String sessionID = UUID.randomUUID().toString();
                            Date dt = new Date();
                            PPGeoAreaResult.PPGeoAreaResultStatus status = PPGeoAreaResult.PPGeoAreaResultStatus.PP_GEO_AREA_RESULT_STATUS_AT;
                            // The start and end are the same instant with a dwell time of 0,
                            // because the visit has only just begun.
                            PPGeoAreaResult areaResult = new PPGeoAreaResult(sessionID, dt, dt, 0, status, buildPolygon(aContext, areaId, geoArea));

                            if (areaResult.getPpGeoArea() != null) {
                                GeoAreaEventSender.sendEnter(aContext, areaResult);
                                logEnter(aContext, areaId, areaResult);
                                // The area is saved with the session so the first pass of later
                                // events can recheck it.
                                GeoSessionStore.savePolygonSession(aContext, areaId, areaResult.getGeoAreaSessionID(), areaResult.getStartTime(), geoArea);
                                GeoAreaDetectScheduler.getInstance(aContext).incrementDetectCount();
                            }
                        }
                        eventTriggered = true;
                        // At most one new entry is handled per event. The remaining areas are not
                        // examined, so their updates or exits wait for a later event.
                        break;
                    } else {
                        // ポリゴンセッション更新処理
                        GeoSessionStore.updatePolygonSession(aContext, polygonSession);
                    }
                } else {
                    // ポリゴン範囲外の場合の処理
                    if (polygonSession != null) {
                        // An area the location has left, but which still has a session, is closed
                        // here as well.
                        handleExit(aContext, geoArea, polygonSession);
                    }
                }
            }
        }

        return eventTriggered;
    }

}
