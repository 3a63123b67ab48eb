/*
 * Builds tag sighting visits, Apple beacon sighting visits and the stored line for a tag session.
 * createTagSightingVisit spans from the session record's start time to now, like its departure
 * counterpart. saveAppleTagSession joins the session's beacon ids into one string and replaces the
 * tag session's line in pp_t_session.txt, keyed by session id. createAppleSightingVisit turns an
 * AppleBeaconInfo into a PPAppleiBeacon and takes both its start and end times from the stored
 * session instead of using the current time.
 */
package jp.evvetro.android.obfuscated.session2;

import android.content.Context;
import android.text.TextUtils;

import java.util.Date;
import java.util.List;

import jp.evvetro.android.PPAppleiBeacon;
import jp.evvetro.android.PPiBeaconTag;
import jp.evvetro.android.PPiBeaconTagVisit;
import jp.evvetro.android.PPiBeaconVisit;
import jp.evvetro.android.obfuscated.error.ExceptionMapper;
import jp.evvetro.android.obfuscated.events.EventDispatcher;
import jp.evvetro.android.obfuscated.model.AppleBeaconInfo;
import jp.evvetro.android.obfuscated.session.BeaconSessionRef;
import jp.evvetro.android.obfuscated.session.SessionRecord;
import jp.evvetro.android.obfuscated.util.DateUtil;
import jp.evvetro.android.obfuscated.util.FileUtils;

public final class TagSightingVisits extends VisitRecordBase {
    public static PPiBeaconTagVisit createTagSightingVisit(Context context, PPiBeaconTag tag, PPiBeaconVisit beaconVisit, List<PPiBeaconVisit> list, SessionRecord sessionRecord) {
        Date now = new Date();
        Date startDate;
        try {
            startDate = DateUtil.parseDate(sessionRecord.getStartTime(), "yyyy/MM/dd HH:mm:ss.SSS");
        } catch (Exception e) {
            EventDispatcher.reportErrorAsync(context, ExceptionMapper.wrap(e));
            startDate = null;
        }
        return newTagVisit(beaconVisit, list, tag, startDate, now, DateUtil.diffSeconds(now, startDate), sessionRecord.getSessionId());
    }

    /**
     * startTime is written exactly as passed; only the last-update date is formatted here.
     */
    public static void saveAppleTagSession(Context context, String tagId, List<String> list, String sessionId, String startTime, Date date) {
        String beaconIds;
        String formatDate = DateUtil.formatDate(date, "yyyy/MM/dd HH:mm:ss.SSS");
        // A null or empty list stores null; otherwise ids a, an empty one and b give "a,b", and a
        // list holding only empty ids gives an empty string.
        if (list == null || list.size() == 0) {
            beaconIds = null;
        } else {
            // comma-separated list of the non-empty ids
            StringBuilder sb = new StringBuilder("");
            for (String beaconId : list) {
                if (!TextUtils.isEmpty(beaconId)) {
                    // A comma is added only once something has been written, so the result never
                    // has a leading or doubled comma.
                    if (!TextUtils.isEmpty(sb.toString())) {
                        sb.append(",");
                    }
                    sb.append(beaconId);
                }
            }
            beaconIds = sb.toString();
        }
        String json = buildBeaconTagSessionJson(tagId, beaconIds, sessionId, startTime, formatDate);
        FileUtils.replaceLine(context, "pp_t_session.txt", FileUtils.getDataDirPath(context, "/files/ppsdk2/session/"), sessionId, json);
    }

    public static PPiBeaconVisit createAppleSightingVisit(Context context, AppleBeaconInfo appleBeaconInfo, BeaconSessionRef beaconSessionRef, int rssi) {
        // toBeaconTags never returns null, so a beacon without tags gets an empty tag list.
        List<PPiBeaconTag> beaconTags = toBeaconTags(appleBeaconInfo.tags);
        String identifier = appleBeaconInfo.name;
        String uuid = appleBeaconInfo.uuid;
        int major = appleBeaconInfo.major;
        int minor = appleBeaconInfo.minor;
        PPAppleiBeacon appleBeacon = new PPAppleiBeacon(uuid, major, minor, identifier, beaconTags);
        String sessionId = beaconSessionRef.getSessionId();
        Date endDate;
        try {
            // End and start times are parsed separately, so a bad value in one is reported and
            // nulled without losing the other.
            endDate = DateUtil.parseDate(beaconSessionRef.getEndTime(), "yyyy/MM/dd HH:mm:ss.SSS");
        } catch (Exception e) {
            EventDispatcher.reportErrorAsync(context, ExceptionMapper.wrap(e));
            endDate = null;
        }
        Date startDate;
        try {
            startDate = DateUtil.parseDate(beaconSessionRef.getStartTime(), "yyyy/MM/dd HH:mm:ss.SSS");
        } catch (Exception e) {
            EventDispatcher.reportErrorAsync(context, ExceptionMapper.wrap(e));
            startDate = null;
        }
        // the rssi argument is not used here; the visit always carries 0
        return newBeaconVisit(appleBeacon, startDate, endDate, sessionId, DateUtil.diffSeconds(endDate, startDate), 0, PPiBeaconVisit.PPiBeaconVisitStatus.PP_IBEACON_VISIT_STATUS_SIGHTING);
    }
}
