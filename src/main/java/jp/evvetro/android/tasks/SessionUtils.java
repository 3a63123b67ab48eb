/*
 * Reads stored session lines from files in the "/files/ppsdk2/session/" data folder, where
 * pp_session.txt holds beacon sessions and pp_t_session.txt holds beacon tag sessions, one JSON
 * text per line. Callers load a list, pick a line by text match, and parse it into a
 * BeaconSessionRef or SessionRecord.
 */
package jp.evvetro.android.tasks;

import android.content.Context;

import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import jp.evvetro.android.obfuscated.error.ExceptionMapper;
import jp.evvetro.android.obfuscated.events.EventDispatcher;
import jp.evvetro.android.obfuscated.session.BeaconSessionRef;
import jp.evvetro.android.obfuscated.session.SessionRecord;
import jp.evvetro.android.obfuscated.util.FileUtils;
import jp.evvetro.android.obfuscated.util.Logger;

public class SessionUtils {
    public SessionUtils() {
    }

    /**
     * Returns the first line that contains key anywhere as plain text, so key 12 also matches a
     * line holding 123. Returns null for an empty list or when nothing matches.
     */
    public static String findSessionContaining(List<String> sessions, String key) {
        Iterator sessionIterator = sessions.iterator();

        String session;
        do {
            if(!sessionIterator.hasNext()) {
                return null;
            }

            session = (String)sessionIterator.next();
        } while(!session.contains(key));

        return session;
    }

    public static List<String> loadSessions(Context context) {
        String dir = FileUtils.getDataDirPath(context, "/files/ppsdk2/session/");
        List<String> sessions = FileUtils.readLines(context, "pp_session.txt", dir);
        return sessions;
    }

    /**
     * A null session gives null. A missing field or malformed JSON is reported, and the partly
     * filled object is still returned, with fields set up to the failure and the rest left unset.
     */
    public static BeaconSessionRef parseBeaconSession(Context context, String session) {
        if(session == null) {
            return null;
        } else {
            BeaconSessionRef sessionObj = new BeaconSessionRef();

            try {
                JSONObject json = new JSONObject(session);
                sessionObj.setSessionId(json.getString("beacon_session_id"));
                sessionObj.setLastUpdateTime(json.getString("beacon_last_update_time"));
                sessionObj.setBeaconId(json.getString("beacon_id"));
                sessionObj.setStartTime(json.getString("beacon_start_time"));
            } catch (JSONException e) {
                Logger.debug();
                EventDispatcher.reportErrorAsync(context, ExceptionMapper.wrap(e));
            }

            return sessionObj;
        }
    }

    public static String[] splitSessionKey(String sessionKey) {
        // split takes a regex, and "_" is literal there. "a_b_c" gives three parts and is
        // returned; "a_b" gives null, and so does "a_b_", because trailing empty strings are
        // dropped.
        String[] dotArray = sessionKey.split("_");
        return dotArray!=null && 3==dotArray.length?dotArray:null;
    }

    public static String findBeaconTagSession(List<String> sessions, String tagId) {
        // The match looks for the quoted value, so tag 12 does not match "123". The text must have
        // no space before or after the colon.
        String tagSplitter = "beacon_tag_id\":\"";
        Iterator sessionIterator = sessions.iterator();

        String session;
        do {
            if(!sessionIterator.hasNext()) {
                return null;
            }

            session = (String)sessionIterator.next();
        } while(!session.contains(tagSplitter + tagId + "\""));

        return session;
    }

    public static List<String> loadBeaconTagSessions(Context context) {
        String dir = FileUtils.getDataDirPath(context, "/files/ppsdk2/session/");
        // Same folder as loadSessions, but reads the tag session file.
        List<String> sessions = FileUtils.readLines(context, "pp_t_session.txt", dir);
        return sessions;
    }

    /**
     * Follows the same null and partial-parse rules as parseBeaconSession, using the beacon tag
     * fields.
     */
    public static SessionRecord parseBeaconTagSession(Context context, String session) {
        if(session == null) {
            return null;
        } else {
            SessionRecord sessionObj = new SessionRecord();

            try {
                JSONObject json = new JSONObject(session);
                sessionObj.setBeaconTagId(json.getString("beacon_tag_id"));
                sessionObj.setSessionId(json.getString("beacon_tag_session_id"));
                sessionObj.setLastUpdateTime(json.getString("beacon_tag_last_update_time"));
                sessionObj.setSessionBeaconIds(json.getString("session_beacon_ids"));
                sessionObj.setStartTime(json.getString("beacon_tag_start_time"));
            } catch (JSONException e) {
                Logger.debug();
                EventDispatcher.reportErrorAsync(context, ExceptionMapper.wrap(e));
            }

            return sessionObj;
        }
    }
}
