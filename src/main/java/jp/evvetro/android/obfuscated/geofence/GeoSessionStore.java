/*
 * Persists geofence area sessions as one JSON object per line in two text files under the app's
 * session directory: one for plain area sessions and one for polygon sessions, which also embed
 * the whole area as a nested JSON string. Saving appends a line whose start and last-update times
 * hold the same timestamp. Updating rewrites the line matched by session id with a new last-update
 * time, and loading searches for a line by a quoted area-id fragment and parses it. Parse failures
 * are reported asynchronously through EventDispatcher, and the partly filled session is still
 * returned.
 */
package jp.evvetro.android.obfuscated.geofence;

import android.content.Context;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.evvetro.android.obfuscated.events.EventDispatcher;
import jp.evvetro.android.obfuscated.error.ExceptionMapper;
import jp.evvetro.android.obfuscated.model.BaseRecord;
import jp.evvetro.android.obfuscated.model.GeoArea;
import jp.evvetro.android.obfuscated.model.GeoAreaLocation;
import jp.evvetro.android.obfuscated.model.GeoAreaTag;
import jp.evvetro.android.obfuscated.util.CoordinateParser;
import jp.evvetro.android.obfuscated.util.DateUtil;
import jp.evvetro.android.obfuscated.util.FileUtils;
import jp.evvetro.android.obfuscated.util.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class GeoSessionStore {

    /** エリアセッションのテキスト表現。 */
    private static String encodeSession(String geoAreaId, String sessionId, String recordDate, String lastUpdateTime) {
        // These keys must match the ones parseSession reads, and loadSession searches for the
        // literal text geo_area_id":"<id>", so the id has to be written as a quoted string
        // directly after its key.
        Map<String, String> map = new HashMap<String, String>();
        map.put("geo_area_id", geoAreaId);
        map.put("geo_area_session_id", sessionId);
        map.put("geo_area_start_time", recordDate);
        map.put("geo_area_last_update_time", lastUpdateTime);
        return CoordinateParser.toJsonString(map);
    }

    /** セッションのテキスト表現(polygon用)。 */
    private static String encodePolygonSession(String geoAreaId, String sessionId, String recordDate, String lastUpdateTime, String geofenceAreaData) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("geo_area_id", geoAreaId);
        map.put("geo_area_session_id", sessionId);
        map.put("geo_area_start_time", recordDate);
        map.put("geo_area_last_update_time", lastUpdateTime);
        // The area JSON is stored as a string value, so it is escaped inside this line;
        // parsePolygonSession reads it back with getString and parses it a second time.
        map.put("geo_polygon_area_list", geofenceAreaData);
        return CoordinateParser.toJsonString(map);
    }

    /**
     * Key names here must stay in step with parsePolygonArea, which reads each one back with a
     * typed getter.
     */
    private static String toAreaJson(GeoArea area) {
        if (area == null) {
            return null;
        }
        String strJson = null;
        try {
            JSONObject json = new JSONObject();
            // jsonオブジェクトを作成
            json.put("geoAreaID", area.geoAreaId);
            json.put("geoAreaName", area.name);
            json.put("southWestLat", area.southWestLat);
            json.put("southWestLon", area.southWestLon);
            json.put("northEastLat", area.northEastLat);
            json.put("northEastLon", area.northEastLon);
            json.put("shapeType", area.shapeType);
            json.put("areaType", area.areaType);
            // BaseRecordから継承したデータ
            writeBaseFields(json, area);

            // Errors inside writeBaseFields are caught there, so serialization continues even if
            // some base fields were not written.
            JSONArray geoAreaTagList = new JSONArray();
            // area.tags and area.locations must be non-null lists; only JSONException is caught in
            // this method.
            for (GeoAreaTag geoTag : area.tags) {
                JSONObject jsonTag = new JSONObject();
                jsonTag.put("geoAreaID", geoTag.geoAreaId);
                jsonTag.put("geoAreaTagID", geoTag.geoAreaTagId);
                jsonTag.put("geoAreaTagName", geoTag.geoAreaTagName);
                // BaseRecordから継承したデータ
                writeBaseFields(jsonTag, geoTag);

                geoAreaTagList.put(jsonTag);
            }
            json.put("geoAreaTags", geoAreaTagList);

            JSONArray geoAreaLocationList = new JSONArray();
            for (GeoAreaLocation geoLocation : area.locations) {
                JSONObject jsonLocation = new JSONObject();
                jsonLocation.put("geoAreaID", geoLocation.geoAreaId);
                jsonLocation.put("num", geoLocation.num);
                jsonLocation.put("geoAreaLatitude", geoLocation.latitude);
                jsonLocation.put("geoAreaLongitude", geoLocation.longitude);
                jsonLocation.put("geoAreaRadius", geoLocation.radius);
                // BaseRecordから継承したデータ
                writeBaseFields(jsonLocation, geoLocation);

                geoAreaLocationList.put(jsonLocation);
            }
            json.put("geoAreaLocations", geoAreaLocationList);

            strJson = json.toString();
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        // Null when any put in the try block fails with JSONException.
        return strJson;
    }

    public static List<GeoPolygonSession> loadPolygonSessions(Context context) {
        // A null line list is passed on as null, which callers must tell apart from an empty
        // result.
        List<String> lineList = FileUtils.readLines(context, "pp_geo_polygon_session.txt", FileUtils.getDataDirPath(context, "/files/ppsdk2/session/"));
        if (lineList == null) {
            return null;
        }

        List<GeoPolygonSession> result = new ArrayList<GeoPolygonSession>();

        for (String line : lineList) {
            GeoPolygonSession session = parsePolygonSession(context, line);
            // Only a null line gives a null session; a line that fails to parse still yields a
            // session holding the fields set before the error.
            if (session != null) {
                result.add(session);
            }
        }
        return result;
    }

    /** エリア情報のJSON文字列を読み取るヘルパー。*/
    private static GeoArea parsePolygonArea(String jsonString) {
        if (jsonString == null) {
            return null;
        }

        // A JSON error stops reading at the failing key, and null is returned rather than the
        // partly filled area.
        GeoArea result = new GeoArea();
        try {
            JSONObject json = new JSONObject(jsonString);
            // jsonオブジェクトからデータを抽出
            result.geoAreaId = json.getInt("geoAreaID");
            result.name = json.getString("geoAreaName");
            result.southWestLat = json.getDouble("southWestLat");
            result.southWestLon = json.getDouble("southWestLon");
            result.northEastLat = json.getDouble("northEastLat");
            result.northEastLon = json.getDouble("northEastLon");
            result.shapeType = json.getInt("shapeType");
            result.areaType = json.getInt("areaType");

            // BaseRecordから継承したデータ
            readBaseFields(result, json);

            // Base-field errors are caught inside readBaseFields and do not abort this parse; they
            // leave the remaining base fields unchanged.
            JSONArray geoAreaTagList = json.getJSONArray("geoAreaTags");
            List<GeoAreaTag> listTag = new ArrayList<GeoAreaTag>();
            for (int i = 0; i < geoAreaTagList.length(); i++) {
                // Each element must be a JSON object; any other type throws ClassCastException,
                // which is not caught here but by parsePolygonSession, so the session is returned
                // without an area.
                JSONObject jsonTag = (JSONObject) geoAreaTagList.get(i);

                GeoAreaTag geoTag = new GeoAreaTag();
                geoTag.geoAreaId = jsonTag.getInt("geoAreaID");
                geoTag.geoAreaTagId = jsonTag.getString("geoAreaTagID");
                geoTag.geoAreaTagName = jsonTag.getString("geoAreaTagName");

                // BaseRecordから継承したデータ
                readBaseFields(geoTag, jsonTag);

                listTag.add(geoTag);
            }
            result.tags = listTag;

            JSONArray geoAreaLocationList = json.getJSONArray("geoAreaLocations");
            List<GeoAreaLocation> listLocation = new ArrayList<GeoAreaLocation>();
            for (int i = 0; i < geoAreaLocationList.length(); i++) {
                JSONObject jsonLocation = (JSONObject) geoAreaLocationList.get(i);

                GeoAreaLocation geoLocation = new GeoAreaLocation();
                geoLocation.geoAreaId = jsonLocation.getInt("geoAreaID");
                geoLocation.num = jsonLocation.getInt("num");
                geoLocation.latitude = jsonLocation.getDouble("geoAreaLatitude");
                geoLocation.longitude = jsonLocation.getDouble("geoAreaLongitude");
                // Radius is read with getInt, so a fractional value in the file is truncated.
                geoLocation.radius = jsonLocation.getInt("geoAreaRadius");

                // BaseRecordから継承したデータ
                readBaseFields(geoLocation, jsonLocation);

                listLocation.add(geoLocation);
            }
            result.locations = listLocation;

        } catch (JSONException ex) {
            ex.printStackTrace();
            return null;
        }

        return result;
    }

    public static GeoAreaSession loadSession(Context context, String geoAreaId) {
        // The closing quote in the fragment keeps id 1 from matching a line for id 12; if the read
        // yields null, parseSession returns null.
        String line = FileUtils.readMatchingLine(context, "pp_geo_session.txt", FileUtils.getDataDirPath(context, "/files/ppsdk2/session/"),
                "geo_area_id\":\"" + geoAreaId + "\"");
        return parseSession(context, line);
    }

    public static void saveSession(Context context, String geoAreaId, String sessionId, Date date) {
        // Null ids write nothing; the same formatted time is used as both start and last-update
        // time, so a new session starts with equal values.
        if ((geoAreaId == null) || (sessionId == null)) {
            return;
        }
        // Times are kept as millisecond-precision strings in this fixed pattern and are never
        // parsed back into dates here.
        String recordDate = DateUtil.formatDate(date, "yyyy/MM/dd HH:mm:ss.SSS");
        String line = encodeSession(geoAreaId, sessionId, recordDate, recordDate);
        FileUtils.appendLine(context, "pp_geo_session.txt", FileUtils.getDataDirPath(context, "/files/ppsdk2/session/"), line, true);
    }

    public static void savePolygonSession(Context context, String geoAreaId, String sessionId, Date date, GeoArea area) {
        if (geoAreaId == null || sessionId == null || area == null) {
            return;
        }
        // This can be null if serialization fails, and the line is still appended.
        String jsonStr = toAreaJson(area);
        String recordDate = DateUtil.formatDate(date, "yyyy/MM/dd HH:mm:ss.SSS");
        String line = encodePolygonSession(geoAreaId, sessionId, recordDate, recordDate, jsonStr);

        FileUtils.appendLine(context, "pp_geo_polygon_session.txt", FileUtils.getDataDirPath(context, "/files/ppsdk2/session/"), line, true);
    }

    public static void updatePolygonSession(Context context, GeoPolygonSession session) {
        if (context == null || session == null) {
            return;
        }

        // Only the last-update time is refreshed; start time, ids and area are copied from the
        // session object.
        String lastUpdateTime = DateUtil.formatDate(new Date(), "yyyy/MM/dd HH:mm:ss.SSS");
        String newline = encodePolygonSession(session.getGeoAreaId(), session.getSessionId(), session.getStartTime(), lastUpdateTime, toAreaJson(session.getArea()));
        // Lines are matched by session id, not area id, so the session must still hold the id it
        // was saved with.
        FileUtils.replaceLine(context, "pp_geo_polygon_session.txt", FileUtils.getDataDirPath(context, "/files/ppsdk2/session/"), session.getSessionId(), newline);
    }

    /**
     * Same refresh as updatePolygonSession, applied to the plain session file without area data.
     */
    public static void updateSession(Context context, GeoAreaSession session) {
        if (context == null || session == null) {
            return;
        }

        String lastUpdateTime = DateUtil.formatDate(new Date(), "yyyy/MM/dd HH:mm:ss.SSS");
        String newline = encodeSession(session.getGeoAreaId(), session.getSessionId(), session.getStartTime(), lastUpdateTime);
        FileUtils.replaceLine(context, "pp_geo_session.txt", FileUtils.getDataDirPath(context, "/files/ppsdk2/session/"), session.getSessionId(), newline);
    }

    /** 共通項目をjsonに書き込む */
    private static void writeBaseFields(JSONObject json, BaseRecord log) {
        // The first failing put skips the remaining fields, and the error is only printed.
        try {
            json.put("id", log.id);
            json.put("created", log.created);
            json.put("modified", log.modified);
            json.put("ngFlag", log.ngFlag);
            json.put("updateClass", log.updateClass);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    /** 共通項目をjsonから読み取る */
    private static void readBaseFields(BaseRecord log, JSONObject json) {
        try {
            // A missing key stops at that field, leaving it and every later field with its
            // previous value.
            log.id = json.getInt("id");
            log.created = json.getString("created");
            log.modified = json.getString("modified");
            log.ngFlag = json.getInt("ngFlag");
            log.updateClass = json.getString("updateClass");
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    public static GeoPolygonSession loadPolygonSession(Context context, String geoAreaId) {
        // Same quoted-fragment lookup as loadSession, applied to the polygon file.
        String line = FileUtils.readMatchingLine(context, "pp_geo_polygon_session.txt", FileUtils.getDataDirPath(context, "/files/ppsdk2/session/"),
                "geo_area_id\":\"" + geoAreaId + "\"");
        return parsePolygonSession(context, line);
    }

    public static void clearSessions(Context context) {
        String sessionDirPath = FileUtils.getDataDirPath(context, "/files/ppsdk2/session/");
        // Removes both session files, plain and polygon.
        FileUtils.deleteFile(context, "pp_geo_session.txt", sessionDirPath);
        FileUtils.deleteFile(context, "pp_geo_polygon_session.txt", sessionDirPath);
    }

    public static void deleteSession(Context context, String geoAreaId) {
        // The bare area id is the match text here, without the quoted key fragment that
        // loadSession uses.
        FileUtils.removeLinesContaining(context, "pp_geo_session.txt", FileUtils.getDataDirPath(context, "/files/ppsdk2/session/"), geoAreaId);
    }

    public static void deletePolygonSession(Context context, String geoAreaId) {
        FileUtils.removeLinesContaining(context, "pp_geo_polygon_session.txt", FileUtils.getDataDirPath(context, "/files/ppsdk2/session/"), geoAreaId);
    }

    /** セッションファイルの１行を読み取るヘルパー。*/
    private static GeoAreaSession parseSession(Context context, String jsonString) {
        if (jsonString == null) {
            return null;
        }

        GeoAreaSession session = new GeoAreaSession();
        try {
            // Fields are set in this order, so a missing key leaves it and every later field
            // unset; the error is reported asynchronously, and for non-null input a session object
            // is always returned, never null.
            JSONObject json = new JSONObject(jsonString);
            session.setGeoAreaId(json.getString("geo_area_id"));
            session.setSessionId(json.getString("geo_area_session_id"));
            session.setLastUpdateTime(json.getString("geo_area_last_update_time"));
            session.setStartTime(json.getString("geo_area_start_time"));
        } catch (Exception ex) {
            Logger.d();
            EventDispatcher.reportErrorAsync(context, ExceptionMapper.wrap(ex));
        }
        return session;
    }

    private static GeoPolygonSession parsePolygonSession(Context context, String json) {
        if (json == null) {
            return null;
        }
        GeoPolygonSession session = new GeoPolygonSession();
        try {
            JSONObject jsonObject = new JSONObject(json);
            session.setGeoAreaId(jsonObject.getString("geo_area_id"));
            session.setSessionId(jsonObject.getString("geo_area_session_id"));
            session.setLastUpdateTime(jsonObject.getString("geo_area_last_update_time"));
            session.setStartTime(jsonObject.getString("geo_area_start_time"));

            // The area key is optional; when it is present but cannot be parsed, parsePolygonArea
            // returns null and the session's area is set to null.
            if (jsonObject.has("geo_polygon_area_list")) {
                session.setArea(parsePolygonArea(jsonObject.getString("geo_polygon_area_list")));
            }
        } catch (Exception ex) {
            Logger.d();
            EventDispatcher.reportErrorAsync(context, ExceptionMapper.wrap(ex));
        }
        return session;
    }
}
