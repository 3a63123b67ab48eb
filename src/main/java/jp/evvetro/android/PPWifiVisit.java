package jp.evvetro.android;

import java.io.Serializable;
import java.util.Date;

/**
 * One visit of a Wi-Fi access point, the Wi-Fi counterpart of PPiBeaconVisit.
 */
public final class PPWifiVisit implements Serializable {
    private static final long serialVersionUID = 1L;

    private final PPWifi wifi;
    private final int rssi;
    private final Date startTime;
    private final Date lastUpdateTime;
    private final long dwellTime;
    private final String sessionId;

    public PPWifiVisit(PPWifi wifi, int rssi, Date startTime, Date lastUpdateTime, long dwellTime, String sessionId) {
        this.wifi = wifi;
        this.rssi = rssi;
        this.startTime = startTime;
        this.lastUpdateTime = lastUpdateTime;
        this.dwellTime = dwellTime;
        this.sessionId = sessionId;
    }

    public PPWifi getPPWifi() {
        return wifi;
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

    public String getWifiSessionID() {
        return sessionId;
    }
}
