package jp.evvetro.android;

import java.io.Serializable;
import java.util.Date;

/**
 * One visit of a Wi-Fi tag, the Wi-Fi counterpart of PPiBeaconTagVisit.
 */
public final class PPWifiTagVisit implements Serializable {
    private static final long serialVersionUID = 1L;

    private final PPWifiVisit wifiVisit;
    private final PPWifiTag tag;
    private final Date startTime;
    private final Date lastUpdateTime;
    private final long dwellTime;
    private final String sessionId;

    public PPWifiTagVisit(PPWifiVisit wifiVisit, PPWifiTag tag, Date startTime, Date lastUpdateTime, long dwellTime, String sessionId) {
        this.wifiVisit = wifiVisit;
        this.tag = tag;
        this.startTime = startTime;
        this.lastUpdateTime = lastUpdateTime;
        this.dwellTime = dwellTime;
        this.sessionId = sessionId;
    }

    public PPWifiVisit getPpWifiVisit() {
        return wifiVisit;
    }

    public PPWifiTag getPPWifiTag() {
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

    public String getWifiTagSessionID() {
        return sessionId;
    }
}
