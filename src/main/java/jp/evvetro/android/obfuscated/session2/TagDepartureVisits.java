/*
 * Builds a tag visit when a tag session ends and deletes the tag session's stored line. The visit
 * runs from the session record's parsed start time to now, takes its duration from
 * DateUtil.diffSeconds, and carries the triggering beacon visit together with the given visit
 * list. deleteTagSession removes lines holding the session id from pp_t_session.txt.
 */
package jp.evvetro.android.obfuscated.session2;

import android.content.Context;

import java.util.Date;
import java.util.List;

import jp.evvetro.android.PPiBeaconTag;
import jp.evvetro.android.PPiBeaconTagVisit;
import jp.evvetro.android.PPiBeaconVisit;
import jp.evvetro.android.obfuscated.error.ExceptionMapper;
import jp.evvetro.android.obfuscated.events.EventDispatcher;
import jp.evvetro.android.obfuscated.session.SessionRecord;
import jp.evvetro.android.obfuscated.util.DateUtil;
import jp.evvetro.android.obfuscated.util.FileUtils;

public final class TagDepartureVisits extends VisitRecordBase {
    public static PPiBeaconTagVisit createTagDepartureVisit(Context context, PPiBeaconTag tag, PPiBeaconVisit beaconVisit, List<PPiBeaconVisit> list, SessionRecord sessionRecord) {
        Date now = new Date();
        Date startDate;
        try {
            startDate = DateUtil.parseDate(sessionRecord.getStartTime(), "yyyy/MM/dd HH:mm:ss.SSS");
        } catch (Exception e) {
            EventDispatcher.reportErrorAsync(context, ExceptionMapper.wrap(e));
            startDate = null;
        }
        // newTagVisit takes no status, so a departure tag visit is built exactly like the one in
        // TagSightingVisits.
        return newTagVisit(beaconVisit, list, tag, startDate, now, DateUtil.diffSeconds(now, startDate), sessionRecord.getSessionId());
    }

    public static void deleteTagSession(Context context, String sessionId) {
        FileUtils.removeLinesContaining(context, "pp_t_session.txt", FileUtils.getDataDirPath(context, "/files/ppsdk2/session/"), sessionId);
    }
}
