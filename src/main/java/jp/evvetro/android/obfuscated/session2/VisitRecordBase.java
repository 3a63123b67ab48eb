/*
 * Shared helpers for the visit classes: thin factories for beacon and tag visits, builders for the
 * JSON line stored per beacon session and per tag session, and conversion of model tags to
 * PPiBeaconTag. The keys written here are the ones the session files hold, so renaming a key
 * changes the stored format.
 */
package jp.evvetro.android.obfuscated.session2;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.evvetro.android.PPiBeacon;
import jp.evvetro.android.PPiBeaconTag;
import jp.evvetro.android.PPiBeaconTagVisit;
import jp.evvetro.android.PPiBeaconVisit;
import jp.evvetro.android.obfuscated.model.BeaconTag;
import jp.evvetro.android.obfuscated.util.CoordinateParser;

public class VisitRecordBase {
    protected static PPiBeaconVisit newBeaconVisit(PPiBeacon beacon, Date startDate, Date endDate, String sessionId, long duration, int rssi, PPiBeaconVisit.PPiBeaconVisitStatus status) {
        // The constructor takes rssi second, before the dates, so its argument order differs from
        // this method's.
        return new PPiBeaconVisit(beacon, rssi, startDate, endDate, duration, sessionId, status);
    }

    protected static PPiBeaconTagVisit newTagVisit(PPiBeaconVisit beaconVisit, List<PPiBeaconVisit> visits, PPiBeaconTag tag, Date startDate, Date endDate, long duration, String sessionId) {
        return new PPiBeaconTagVisit(beaconVisit, visits, tag, startDate, endDate, duration, sessionId);
    }

    /**
     * Values go to CoordinateParser.toJson through a plain map; a null value, such as a time that
     * failed to format, is put in as it is.
     */
    protected static String buildBeaconSessionJson(String beaconId, String sessionId, String startTime, String lastUpdateTime) {
        Map<String, String> hashMap = new HashMap<>();
        hashMap.put("beacon_id", beaconId);
        hashMap.put("beacon_session_id", sessionId);
        hashMap.put("beacon_start_time", startTime);
        hashMap.put("beacon_last_update_time", lastUpdateTime);
        return CoordinateParser.toJson(hashMap);
    }

    protected static String buildBeaconTagSessionJson(String tagId, String beaconIds, String sessionId, String startTime, String lastUpdateTime) {
        Map<String, String> hashMap = new HashMap<>();
        hashMap.put("beacon_tag_id", tagId);
        // Holds the comma-joined ids from saveAppleTagSession, or the string
        // TagVisits.saveTagSession is given.
        hashMap.put("session_beacon_ids", beaconIds);
        hashMap.put("beacon_tag_session_id", sessionId);
        hashMap.put("beacon_tag_start_time", startTime);
        hashMap.put("beacon_tag_last_update_time", lastUpdateTime);
        return CoordinateParser.toJson(hashMap);
    }

    /**
     * Never returns null: a null or empty list gives an empty list, and null entries are skipped
     * while the rest keep their tag id, name and type.
     */
    public static List<PPiBeaconTag> toBeaconTags(List<BeaconTag> list) {
        List<PPiBeaconTag> beaconTags = new ArrayList<>();
        if (list != null && list.size() != 0) {
            for (BeaconTag beaconTag : list) {
                if (beaconTag != null) {
                    beaconTags.add(new PPiBeaconTag(beaconTag.tagId, beaconTag.tagName, beaconTag.type));
                }
            }
        }
        return beaconTags;
    }
}
