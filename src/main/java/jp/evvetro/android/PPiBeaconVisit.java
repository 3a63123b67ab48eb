package jp.evvetro.android;

import java.io.Serializable;
import java.util.Date;

/**
 * One visit of a beacon: arrive, sighting or depart, with its session and times.
 */
public final class PPiBeaconVisit implements Serializable {
    private static final long serialVersionUID = 1L;

    public enum PPiBeaconVisitStatus {
        PP_IBEACON_VISIT_STATUS_ARRIVE,
        PP_IBEACON_VISIT_STATUS_SIGHTING,
        PP_IBEACON_VISIT_STATUS_DEPART
    }

    private final PPiBeacon beacon;
    private final int rssi;
    private final Date startTime;
    private final Date lastUpdateTime;
    private final long dwellTime;
    private final String sessionId;
    private final PPiBeaconVisitStatus status;

    public PPiBeaconVisit(PPiBeacon beacon, int rssi, Date startTime, Date lastUpdateTime, long dwellTime, String sessionId, PPiBeaconVisitStatus status) {
        this.beacon = beacon;
        this.rssi = rssi;
        this.startTime = startTime;
        this.lastUpdateTime = lastUpdateTime;
        this.dwellTime = dwellTime;
        this.sessionId = sessionId;
        this.status = status;
    }

    public PPiBeacon getPPiBeacon() {
        return beacon;
    }

    public int getRssi() {
        return rssi;
    }

    public Date getStartTime() {
        return startTime;
    }

    public Date getLastUpdateTime() {
        return lastUpdateTime;
    }

    public long getDwellTime() {
        return dwellTime;
    }

    public String getBeaconSessionID() {
        return sessionId;
    }

    public PPiBeaconVisitStatus getPPiBeaconVisitStatus() {
        return status;
    }
}
