package jp.evvetro.android.obfuscated.session;

/**
 * A beacon-tag session, one line of pp_t_session.txt: tag id, the comma-joined ids of the beacons
 * in it, session id, and start and last-update times.
 */
public class SessionRecord {
    private String tagId;
    private String beaconIds;
    private String sessionId;
    private String startTime;
    private String lastUpdateTime;

    public void setBeaconTagId(String tagId) { this.tagId = tagId; }
    public String getTagId() { return tagId; }
    public void setSessionBeaconIds(String beaconIds) { this.beaconIds = beaconIds; }
    public String getBeaconIds() { return beaconIds; }
    public void setSessionId(String sessionId) { this.sessionId = sessionId; }
    public String getSessionId() { return sessionId; }
    public void setStartTime(String startTime) { this.startTime = startTime; }
    public String getStartTime() { return startTime; }
    /** The session's start, which a tag session line keeps when it is rewritten. */
    public String getSessionType() { return startTime; }
    public void setLastUpdateTime(String lastUpdateTime) { this.lastUpdateTime = lastUpdateTime; }
    public String getLastUpdateTime() { return lastUpdateTime; }
}
