/*
 * Builds depart visits for a beacon session and removes stored session lines. Both factory methods
 * parse the session's stored start time, end the visit at the current time and take the duration
 * from DateUtil.diffSeconds. A start time that fails to parse is reported and leaves the start
 * date null. The session file pp_session.txt sits under the /files/ppsdk2/session/ data directory,
 * the same place SightingVisits writes to.
 */
package jp.evvetro.android.obfuscated.session2;

import android.content.Context;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jp.evvetro.android.PPiBeacon;
import jp.evvetro.android.PPiBeaconVisit;
import jp.evvetro.android.obfuscated.error.ExceptionMapper;
import jp.evvetro.android.obfuscated.events.EventDispatcher;
import jp.evvetro.android.obfuscated.session.BeaconSessionRef;
import jp.evvetro.android.obfuscated.util.DateUtil;
import jp.evvetro.android.obfuscated.util.FileUtils;
import jp.evvetro.android.obfuscated.util.Logger;

public final class DepartureVisits extends VisitRecordBase {
    public static PPiBeaconVisit createDepartVisit(Context context, PPiBeacon beacon, int rssi, BeaconSessionRef beaconSessionRef) {
        Date now = new Date();
        Date startDate;
        try {
            // Start times use the pattern yyyy/MM/dd HH:mm:ss.SSS, the same one
            // SightingVisits.saveBeaconSession writes.
            startDate = DateUtil.parseDate(beaconSessionRef.getStartTime(), "yyyy/MM/dd HH:mm:ss.SSS");
        } catch (Exception e) {
            EventDispatcher.reportErrorAsync(context, ExceptionMapper.wrap(e));
            startDate = null;
        }
        long duration = DateUtil.diffSeconds(now, startDate);
        return newBeaconVisit(beacon, startDate, now, beaconSessionRef.getSessionId(), duration, rssi, PPiBeaconVisit.PPiBeaconVisitStatus.PP_IBEACON_VISIT_STATUS_DEPART);
    }

    /**
     * Same as createDepartVisit, except that it logs and records a signal strength of 0 instead of
     * a measured one.
     */
    public static PPiBeaconVisit createDepartSessionVisit(Context context, PPiBeacon beacon, BeaconSessionRef beaconSessionRef) {
        Logger.logInfo();
        new ArrayList<>();
        Date date = new Date();
        Date startDate;
        try {
            startDate = DateUtil.parseDate(beaconSessionRef.getStartTime(), "yyyy/MM/dd HH:mm:ss.SSS");
        } catch (Exception e) {
            EventDispatcher.reportErrorAsync(context, ExceptionMapper.wrap(e));
            startDate = null;
        }
        return newBeaconVisit(beacon, startDate, date, beaconSessionRef.getSessionId(), DateUtil.diffSeconds(date, startDate), 0, PPiBeaconVisit.PPiBeaconVisitStatus.PP_IBEACON_VISIT_STATUS_DEPART);
    }

    /**
     * Removes lines rather than writing them: the list goes to FileUtils.removeLines for
     * pp_session.txt.
     */
    public static void saveSessionIds(Context context, List<Integer> list) {
        FileUtils.removeLines(context, "pp_session.txt", FileUtils.getDataDirPath(context, "/files/ppsdk2/session/"), list);
    }
}
