package jp.evvetro.android.obfuscated.session;

import java.util.HashMap;
import java.util.Map;

import jp.evvetro.android.obfuscated.util.CoordinateParser;

/**
 * A beacon session, one line of pp_session.txt: beacon id, session id, and start and last-update
 * times ("yyyy/MM/dd HH:mm:ss.SSS").
 */
public class BeaconSessionRef {
    private String beaconId;
    private String sessionId;
    private String startTime;
    private String lastUpdateTime;

    public void setBeaconId(String beaconId) { this.beaconId = beaconId; }
    public String getKey() { return beaconId; }
    public String getTagId() { return beaconId; }
    public void setSessionId(String sessionId) { this.sessionId = sessionId; }
    public String getSessionId() { return sessionId; }
    public void setStartTime(String startTime) { this.startTime = startTime; }
    public String getStartTime() { return startTime; }
    public void setLastUpdateTime(String lastUpdateTime) { this.lastUpdateTime = lastUpdateTime; }
    public String getDate() { return lastUpdateTime; }
    public String getEndTime() { return lastUpdateTime; }

    /** The line as VisitRecordBase writes it, to find and remove it in the file. */
    public String getLine() {
        Map<String, String> map = new HashMap<>();
        map.put("beacon_id", beaconId);
        map.put("beacon_session_id", sessionId);
        map.put("beacon_start_time", startTime);
        map.put("beacon_last_update_time", lastUpdateTime);
        return CoordinateParser.toJson(map);
    }
}
