/*
 * Builds sighting visits for a beacon session and rewrites that session's stored line.
 * createSightingVisit spans from the parsed session start time to now. saveBeaconSession
 * serializes the beacon id, the session id and both times as JSON and replaces the line for that
 * session id in pp_session.txt.
 */
package jp.evvetro.android.obfuscated.session2;

import android.content.Context;

import java.util.Date;

import jp.evvetro.android.PPiBeacon;
import jp.evvetro.android.PPiBeaconVisit;
import jp.evvetro.android.obfuscated.error.ExceptionMapper;
import jp.evvetro.android.obfuscated.events.EventDispatcher;
import jp.evvetro.android.obfuscated.session.BeaconSessionRef;
import jp.evvetro.android.obfuscated.util.DateUtil;
import jp.evvetro.android.obfuscated.util.FileUtils;

public final class SightingVisits extends VisitRecordBase {
    public static PPiBeaconVisit createSightingVisit(Context context, PPiBeacon beacon, int rssi, BeaconSessionRef beaconSessionRef) {
        Date now = new Date();
        Date startDate;
        try {
            startDate = DateUtil.parseDate(beaconSessionRef.getStartTime(), "yyyy/MM/dd HH:mm:ss.SSS");
        } catch (Exception e) {
            EventDispatcher.reportErrorAsync(context, ExceptionMapper.wrap(e));
            startDate = null;
        }
        long duration = DateUtil.diffSeconds(now, startDate);
        return newBeaconVisit(beacon, startDate, now, beaconSessionRef.getSessionId(), duration, rssi, PPiBeaconVisit.PPiBeaconVisitStatus.PP_IBEACON_VISIT_STATUS_SIGHTING);
    }

    public static void saveBeaconSession(Context context, String beaconId, String sessionId, Date startDate, Date lastUpdateDate) {
        // Both dates are formatted with the same pattern the visit factories parse start times
        // with.
        String json = buildBeaconSessionJson(beaconId, sessionId, DateUtil.formatDate(startDate, "yyyy/MM/dd HH:mm:ss.SSS"), DateUtil.formatDate(lastUpdateDate, "yyyy/MM/dd HH:mm:ss.SSS"));
        FileUtils.replaceLine(context, "pp_session.txt", FileUtils.getDataDirPath(context, "/files/ppsdk2/session/"), sessionId, json);
    }
}
