package jp.evvetro.android.obfuscated.geofence;

/**
 * A stay in a circular geo area, as one line of the geo session file: area id, session id and
 * the start and last-update times ("yyyy/MM/dd HH:mm:ss.SSS").
 */
public class GeoAreaSession {
    private String geoAreaId;
    private String sessionId;
    private String startTime;
    private String lastUpdateTime;

    public String getGeoAreaId() { return geoAreaId; }
    public String getAreaId() { return geoAreaId; }
    public void setGeoAreaId(String geoAreaId) { this.geoAreaId = geoAreaId; }
    public String getSessionId() { return sessionId; }
    public void setSessionId(String sessionId) { this.sessionId = sessionId; }
    public String getStartTime() { return startTime; }
    public String getStartTimeText() { return startTime; }
    public void setStartTime(String startTime) { this.startTime = startTime; }
    public String getLastUpdateTime() { return lastUpdateTime; }
    public void setLastUpdateTime(String lastUpdateTime) { this.lastUpdateTime = lastUpdateTime; }
}
