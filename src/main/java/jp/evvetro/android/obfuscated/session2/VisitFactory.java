package jp.evvetro.android.obfuscated.session2;

import android.content.Context;

import java.util.Date;
import java.util.UUID;

import jp.evvetro.android.PPiBeacon;
import jp.evvetro.android.PPiBeaconVisit;
import jp.evvetro.android.obfuscated.util.DateUtil;
import jp.evvetro.android.obfuscated.util.FileUtils;

/**
 * Starts a beacon session: the arrive visit and its line in pp_session.txt.
 */
public final class VisitFactory extends VisitRecordBase {
    /** A fresh session id, start and end both now, duration 0. */
    public static PPiBeaconVisit create(PPiBeacon beacon, int rssi) {
        Date date = new Date();
        return newBeaconVisit(beacon, date, date, UUID.randomUUID().toString(), 0L, rssi, PPiBeaconVisit.PPiBeaconVisitStatus.PP_IBEACON_VISIT_STATUS_ARRIVE);
    }

    public static void saveSession(Context context, String beaconId, String sessionId, Date date) {
        String formatDate = DateUtil.formatDate(date, "yyyy/MM/dd HH:mm:ss.SSS");
        String json = buildBeaconSessionJson(beaconId, sessionId, formatDate, formatDate);
        FileUtils.appendLine(context, "pp_session.txt", FileUtils.getDataDirPath(context, "/files/ppsdk2/session/"), json, true);
    }
}
