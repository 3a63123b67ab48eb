/*
 * Opens a new tag session. createTagVisit starts a visit under a fresh random UUID as the session
 * id, and saveTagSession appends a new line for a session to pp_t_session.txt, while
 * TagSightingVisits replaces an existing line by session id.
 */
package jp.evvetro.android.obfuscated.session2;

import android.content.Context;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import jp.evvetro.android.PPiBeaconTag;
import jp.evvetro.android.PPiBeaconTagVisit;
import jp.evvetro.android.PPiBeaconVisit;
import jp.evvetro.android.obfuscated.util.DateUtil;
import jp.evvetro.android.obfuscated.util.FileUtils;

public final class TagVisits extends VisitRecordBase {
    public static PPiBeaconTagVisit createTagVisit(PPiBeaconVisit beaconVisit, PPiBeaconTag tag) {
        List<PPiBeaconVisit> visits = new ArrayList<>();
        visits.add(beaconVisit);
        String uuid = UUID.randomUUID().toString();
        Date date = new Date();
        // Start and end are the same instant, the duration is 0, and the visit list holds only the
        // triggering beacon visit.
        return newTagVisit(beaconVisit, visits, tag, date, date, 0L, uuid);
    }

    public static void saveTagSession(Context context, String tagId, String beaconIds, String sessionId, Date date) {
        String formatDate = DateUtil.formatDate(date, "yyyy/MM/dd HH:mm:ss.SSS");
        // The same formatted time serves as both the start time and the last-update time.
        String json = buildBeaconTagSessionJson(tagId, beaconIds, sessionId, formatDate, formatDate);
        FileUtils.appendLine(context, "pp_t_session.txt", FileUtils.getDataDirPath(context, "/files/ppsdk2/session/"), json, true);
    }
}
