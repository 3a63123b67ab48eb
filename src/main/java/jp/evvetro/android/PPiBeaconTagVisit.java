package jp.evvetro.android;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * One visit of a beacon tag: the beacon visit that caused it, the beacons seen and its session.
 */
public final class PPiBeaconTagVisit implements Serializable {
    private static final long serialVersionUID = 1L;

    private final PPiBeaconVisit beaconVisit;
    private final List<PPiBeaconVisit> beaconVisits;
    private final PPiBeaconTag tag;
    private final Date startTime;
    private final Date lastUpdateTime;
    private final long dwellTime;
    private final String sessionId;

    public PPiBeaconTagVisit(PPiBeaconVisit beaconVisit, List<PPiBeaconVisit> beaconVisits, PPiBeaconTag tag, Date startTime, Date lastUpdateTime, long dwellTime, String sessionId) {
        this.beaconVisit = beaconVisit;
        this.beaconVisits = beaconVisits;
        this.tag = tag;
        this.startTime = startTime;
        this.lastUpdateTime = lastUpdateTime;
        this.dwellTime = dwellTime;
        this.sessionId = sessionId;
    }

    public PPiBeaconVisit getPpiBeaconVisit() {
        return beaconVisit;
    }

    public List<PPiBeaconVisit> getPpiBeaconVisits() {
        return beaconVisits;
    }

    public PPiBeaconTag getPPiBeaconTag() {
        return tag;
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

    public String getBeaconTagSessionID() {
        return sessionId;
    }
}
