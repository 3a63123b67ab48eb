/*
 * Keeps a stored list of tag sessions in step with beacon arrival, sighting and departure
 * callbacks. Each session line parses into a record holding a tag id, comma-joined beacon ids, a
 * session id and a type. Each public entry point loads those lines and then, per tag, starts a
 * stay (recordTagVisit), widens or narrows an existing one (updateSessionVisit,
 * removeSessionEntry, flushSessionVisits) or ends it (closeTagVisit and the departure branch of
 * onBeaconDepart). Paths that change a session write a visit log entry, then save or delete the
 * session line, then dispatch an arrive, visit or depart event carrying start time, last-update
 * time and dwell time as strings. Separate beacon session lines are read back to rebuild the
 * visits of other beacons.
 */
package jp.evvetro.android.tasks;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import jp.evvetro.android.PPAppleiBeacon;
import jp.evvetro.android.PPPPBeacon;
import jp.evvetro.android.PPiBeaconTag;
import jp.evvetro.android.PPiBeaconTagVisit;
import jp.evvetro.android.PPiBeaconVisit;
import jp.evvetro.android.obfuscated.cache.BeaconDao;
import jp.evvetro.android.obfuscated.error.ExceptionMapper;
import jp.evvetro.android.obfuscated.events.EventDispatcher;
import jp.evvetro.android.obfuscated.model.AppleBeaconInfo;
import jp.evvetro.android.obfuscated.model.BeaconTag;
import jp.evvetro.android.obfuscated.session.BeaconSessionRef;
import jp.evvetro.android.obfuscated.session.SessionRecord;
import jp.evvetro.android.obfuscated.session2.DepartureVisits;
import jp.evvetro.android.obfuscated.session2.TagDepartureVisits;
import jp.evvetro.android.obfuscated.session2.TagSightingVisits;
import jp.evvetro.android.obfuscated.session2.TagVisits;
import jp.evvetro.android.obfuscated.session2.VisitRecordBase;
import jp.evvetro.android.obfuscated.util.DateUtil;
import jp.evvetro.android.obfuscated.util.FileUtils;
import jp.evvetro.android.obfuscated.visitstore.VisitLogger;

/**
 * Keeps the stored tag sessions in step with beacon arrival, sighting and departure, and sends an
 * arrive, visit or depart event for each tag stay it starts, updates or ends.
 */
public final class BeaconVisitTask extends SessionUtils {

    /**
     * ビーコンセッションからビジットを検索し、リストを作成する
     *
     * @param context コンテキスト
     * @param beaconTags セッションのタグ候補
     * @param beaconTagSessionLines ビーコンセッションのデータリスト
     * @param exceptBeaconKey 除外するビーコンキー
     * @return ビジットリスト
     */
    private static List<PPiBeaconVisit> collectVisitsFromSessions(final Context context, final List<BeaconTag> beaconTags, final List<String> beaconTagSessionLines, final String exceptBeaconKey) {
        // Builds one sighting visit for every pair of a tag record and a beacon session line whose
        // tag id equals the record's beacon key, so the result can hold several visits per record
        // and is empty when no pair matches.
        final List<PPiBeaconVisit> visitsList = new ArrayList<>();
        for (final BeaconTag beaconTag : beaconTags) {
            if (beaconTag == null) {
                continue;
            }
            // 除外するビーコンのデータはスキップ
            if (beaconTag.beaconKey.equals(exceptBeaconKey)) {
            	continue;
            }
            // Every session line is parsed again for each tag record, so the work grows with
            // records times lines.
            for (final String sessionLine : beaconTagSessionLines) {
                if (TextUtils.isEmpty(sessionLine)) {
                    continue;
                }
                final BeaconSessionRef beaconSession = parseBeaconSession(context, sessionLine);
                // A record is matched to a beacon session by comparing its beacon key with the tag
                // id read from that session.
                if (beaconTag.beaconKey.equals(beaconSession.getTagId())) {
                    final String[] beaconKeyValues = splitSessionKey(beaconTag.beaconKey);
                    // Keys that splitSessionKey returns null for are skipped; otherwise the first
                    // three parts feed the beacon data lookup.
                    if (beaconKeyValues == null) {
                        continue;
                    }
                    final AppleBeaconInfo info = BeaconDao.findBeaconData(context, beaconKeyValues[0], beaconKeyValues[1], beaconKeyValues[2], beaconTag.beaconKey);
                    // Records with no stored beacon data add nothing; each visit is created with 0
                    // as its last argument.
                    if (info != null) {
                        final PPiBeaconVisit beaconVisit = TagSightingVisits.createAppleSightingVisit(context, info, beaconSession, 0);
                        visitsList.add(beaconVisit);
                    }
                }
            }
        }
        return visitsList;
    }

    /**
     * タグ滞在開始
     *
     * @param context コンテキスト
     * @param beaconKey ビーコンキー
     * @param tag タグ
     * @param beaconVisit 親となるビジット
     */
    private static void recordTagVisit(final Context context, final String beaconKey, final PPiBeaconTag tag, final PPiBeaconVisit beaconVisit) {
        // Starts a tag stay: the new tag visit is logged and its session saved under the tag id
        // and beacon key before the arrive event, so a later onBeaconArrive finds the session line
        // and updates it instead of starting again.
        final PPiBeaconTagVisit tagVisit = TagVisits.createTagVisit(beaconVisit, tag);
        // ビジットのログを出力
        VisitLogger.logNewVisit(context, tagVisit);
        // タグのセッションを保存
        TagVisits.saveTagSession(context, tag.getTagId(), beaconKey, tagVisit.getBeaconTagSessionID(), tagVisit.getStartTime());
        // Start and last-update dates are turned into epoch milliseconds and sent as decimal
        // strings together with the dwell time.
        final long startTime = DateUtil.toMillis(tagVisit.getStartTime());
        final long lastUpdateTime = DateUtil.toMillis(tagVisit.getLastUpdateTime());
        // A PPPPBeacon parent picks arriveUnlessEmpty; any other parent, or a null one, picks
        // arriveIfNotEmpty with the same arguments.
        if ((beaconVisit != null) && (beaconVisit.getPPiBeacon() instanceof PPPPBeacon)) {
            EventDispatcher.arriveUnlessEmpty(context, tag.getTagId(), tagVisit.getBeaconTagSessionID(), String.valueOf(startTime), String.valueOf(lastUpdateTime), String.valueOf(tagVisit.getDwellTime()));
        } else {
            EventDispatcher.arriveIfNotEmpty(context, tag.getTagId(), tagVisit.getBeaconTagSessionID(), String.valueOf(startTime), String.valueOf(lastUpdateTime), String.valueOf(tagVisit.getDwellTime()));
        }
    }

    /**
     * ビーコンへの滞在開始時の処理を行う
     *
     * @param context コンテキスト
     * @param beaconKey ビーコンキー
     * @param beaconVisit 滞在ビジット
     */
    public static void onBeaconArrive(final Context context, final String beaconKey, final PPiBeaconVisit beaconVisit) {
        // ビーコンタグセッションファイルが空の場合は一括でタグセッションを作って、イベントを送信して終わり
        List<String> beaconTagSessionLines = loadBeaconTagSessions(context);
        if ((beaconTagSessionLines == null) || beaconTagSessionLines.size() == 0) {
        	recordAllTagVisits(context, beaconKey, beaconVisit);
        	return;
        }

        // getPPiBeacon() and getTags() are used without null checks here, so callers must pass a
        // visit whose beacon has a tag list.
        for (final PPiBeaconTag tag : beaconVisit.getPPiBeacon().getTags()) {
            final String beaconTagSessionLine = findBeaconTagSession(beaconTagSessionLines, tag.getTagId());
            if (TextUtils.isEmpty(beaconTagSessionLine)) {
                // タグのセッションデータが存在しない場合は新しくセッションを作成する
            	recordTagVisit(context, beaconKey, tag, beaconVisit);
            } else {
                // タグのセッションデータが存在する場合はビーコンを追加してセッションを更新する
            	SessionRecord beaconTagSession = parseBeaconTagSession(context, beaconTagSessionLine);
            	// updateSessionVisit does nothing if the parsed record's tag id differs from this
            	// tag's.
            	updateSessionVisit(context, beaconTagSession, beaconVisit, beaconKey, tag);
            }
        }
    }

    /**
     * Apple Beaconの滞在を終了する
     *
     * @param context コンテキスト
     * @param beaconVisits 滞在ビジットリスト
     */
    public static void sendVisits(final Context context, final List<PPiBeaconVisit> beaconVisits) {
        // Apple Beacon滞在中ならApple Beacon滞在終了を行う
        if (beaconVisits != null && beaconVisits.size() > 0) {
            // Nothing is flushed when the visit list or the session list is null or empty, but the
            // file deletion below still runs.
            List<String> beaconTagSessionLines = loadBeaconTagSessions(context);
            if ((beaconTagSessionLines != null) && beaconTagSessionLines.size() != 0) {
                // Every stored tag session is settled against the same list of visits, so one
                // session may close while another is only narrowed.
                for (String sessionLine : beaconTagSessionLines) {
                    // タグセッションごとに滞在終了処理を行う
                    flushSessionVisits(context, beaconVisits, sessionLine);
                }
            }
        }
        // タグセッションファイルを削除
        FileUtils.deleteFile(context, "pp_t_session.txt", FileUtils.getDataDirPath(context, "/files/ppsdk2/session/"));
    }

    /**
     * Apple Beaconの滞在を終了してタグの滞在終了する場合
     *
     * @param context コンテキスト
     * @param beaconVisits 滞在ビジットリスト
     * @param beaconTagSessionLine ビーコンタグセッション
     */
    private static void flushSessionVisits(final Context context, List<PPiBeaconVisit> beaconVisits, String beaconTagSessionLine) {
        // Settles one tag session against visits that are ending: without database records for the
        // tag the stay closes outright; otherwise it closes when every session id has a matching
        // visit, or shrinks to the remaining ids and sends a visit event.
        final SessionRecord beaconTagSession = parseBeaconTagSession(context, beaconTagSessionLine);
        final List<BeaconTag> records = BeaconDao.getBeaconTags(context, beaconTagSession.getTagId());
        // カレントセッションのタグがデータベースに存在しない場合はタグ滞在終了を行う
        if ((records == null) || (records.size() == 0)) {
            // セッションに含まれるビーコンのビジットを集める
            List<PPiBeaconVisit> currentBeacons = new ArrayList<>();
            for (PPiBeaconVisit beaconVisit : beaconVisits) {
                if (beaconVisit == null) {
                    continue;
                }
                String beaconId = beaconVisit.getPPiBeacon().getBeaconID();
                // Membership is tested against the comma-joined id string of the session, not
                // against a split list.
                if (beaconTagSession.getBeaconIds().contains(beaconId)) {
                    currentBeacons.add(beaconVisit);
                }
            }
            // 送信する
            final PPiBeaconTagVisit depart = TagDepartureVisits.createTagDepartureVisit(context, new PPiBeaconTag(beaconTagSession.getTagId(), "", ""), null, currentBeacons, beaconTagSession);
            closeTagVisit(depart, context);
            return;
        }
        final String[] beaconIds = beaconTagSession.getBeaconIds().split(",");
        if (beaconIds == null || beaconIds.length == 0) {
            return;
        }
        // 滞在中のビーコン情報を計算し、残ったビーコンはセッションに残す
        List<PPiBeaconVisit> visits = new ArrayList<>();
        List<String> remainingBeaconIds = new ArrayList<>();
        // Example: for session ids "A,B" and one visit for A, visits gets the A visit and
        // remainingBeaconIds gets B; with visits for both A and B, visits holds both and
        // remainingBeaconIds holds B then A.
        for (PPiBeaconVisit beaconVisit : beaconVisits) {
            if (beaconVisit == null) {
                continue;
            }
            if ((beaconVisit.getPPiBeacon() == null)) {
                continue;
            }
            boolean enabledBeacon = false;
            List<PPiBeaconTag> beaconTagList = beaconVisit.getPPiBeacon().getTags();
            // A beacon with no tags counts for every session; a tagged beacon counts only if one
            // of its tags is this session's tag.
            if ((beaconTagList != null) && (beaconVisit.getPPiBeacon().getTags().size() != 0)) {
                for (final PPiBeaconTag tag : beaconVisit.getPPiBeacon().getTags()) {
                    if (tag.getTagId().equals(beaconTagSession.getTagId())) {
                        enabledBeacon = true;
                    }
                }
            } else {
                enabledBeacon = true;
            }
            if (!enabledBeacon) {
                continue;
            }
            // The session ids are walked once per visit: the id equal to the visit's beacon id
            // adds the visit and every other id is recorded as remaining, so remainingBeaconIds
            // can repeat an id across visits.
            for (final String beaconId : beaconIds) {
                final String visitBeaconId = beaconVisit.getPPiBeacon().getBeaconID();
                if (beaconTagSession.getBeaconIds().contains(visitBeaconId)) {
                    if (beaconId.equals(visitBeaconId)) {
                        visits.add(beaconVisit);
                    } else {
                        remainingBeaconIds.add(beaconId);
                    }
                }
            }
        }
        // データベースのレコードからタグを作成する
        BeaconTag currentTag = findBeaconRecordByTagId(records, beaconTagSession.getTagId());
        PPiBeaconTag beaconTag = new PPiBeaconTag(currentTag.tagId, currentTag.type, currentTag.tagName);
        final PPiBeaconTagVisit departureVisit = TagDepartureVisits.createTagDepartureVisit(context, beaconTag, null, visits, beaconTagSession);
        // 残ったビーコンはセッションに戻す
        if (beaconIds.length == visits.size()) {
            // 全てのビーコンが一致した場合はタグ滞在を終了
        	closeTagVisit(departureVisit, context);
        } else {
            // With no remaining ids nothing is saved or sent, and the session line stays as it
            // was.
            if (remainingBeaconIds.size() <= 0) {
                return;
            }
            // ここは既にビジットログを記録せずタグセッションを更新
            TagSightingVisits.saveAppleTagSession(context, beaconTagSession.getTagId(), remainingBeaconIds, beaconTagSession.getSessionId(), beaconTagSession.getSessionType(), new Date());
            final long startTime = DateUtil.toMillis(departureVisit.getStartTime());
            final long lastUpdateTime = DateUtil.toMillis(departureVisit.getLastUpdateTime());
            // The event variant follows the beacon of the departure visit's parent visit; a null
            // parent selects the plain variant.
            final PPiBeaconVisit beaconVisit = departureVisit.getPpiBeaconVisit();
            if (beaconVisit != null && (beaconVisit.getPPiBeacon() instanceof PPPPBeacon)) {
                EventDispatcher.visitIfNotEmptyWifi(context, beaconTag.getTagId(), departureVisit.getBeaconTagSessionID(), String.valueOf(startTime), String.valueOf(lastUpdateTime), String.valueOf(departureVisit.getDwellTime()));
            } else {
                EventDispatcher.visitIfNotEmpty(context, beaconTag.getTagId(), departureVisit.getBeaconTagSessionID(), String.valueOf(startTime), String.valueOf(lastUpdateTime), String.valueOf(departureVisit.getDwellTime()));
            }
        }
    }

    /**
     * タグセッションから指定のビーコンキーを除いてセッションを保存し直す
     *
     * @param context コンテキスト
     * @param beaconTagSession ビーコンタグセッション
     * @param beaconKey 除外するビーコンキー
     */
    private static void removeSessionEntry(final Context context, final SessionRecord beaconTagSession, final String beaconKey) {
        // Rebuilds the session's id list without every copy of beaconKey, matching whole ids after
        // splitting on commas.
        List<String> beaconKeys = new ArrayList<>();
        for (String sessionBeaconKey : beaconTagSession.getBeaconIds().split(",")) {
            if (!sessionBeaconKey.equals(beaconKey)) {
                beaconKeys.add(sessionBeaconKey);
            }
        }
        // An empty result returns without saving; callers route the exact-match case to
        // flushSessionVisits instead.
        if (beaconKeys.size() == 0) {
            return;
        }
        TagSightingVisits.saveAppleTagSession(context, beaconTagSession.getTagId(), beaconKeys, beaconTagSession.getSessionId(), beaconTagSession.getSessionType(), new Date());
    }

    /**
     * Apple Beaconの滞在とセッションを更新する
     *
     * @param context コンテキスト
     * @param beaconTagSession ビーコンタグセッション
     * @param beaconVisit 滞在ビジット
     * @param beaconKey ビーコンキー
     * @param tag ビーコンタグ
     */
    private static void updateSessionVisit(final Context context, final SessionRecord beaconTagSession, final PPiBeaconVisit beaconVisit, final String beaconKey, final PPiBeaconTag tag) {
        // Only the session of the same tag is touched, so callers may pair every session line with
        // every tag and let mismatches stop here.
        if (beaconTagSession == null || !beaconTagSession.getTagId().equals(tag.getTagId())) {
            return;
        }
        // セッションのビーコンIDリストを取得する
        String beaconsStr = beaconTagSession.getBeaconIds();
        List<String> beaconKeys = new ArrayList<>();
        // Copied into an ArrayList because the Arrays.asList view cannot grow, and the beacon key
        // may be appended below.
        beaconKeys.addAll(Arrays.asList(beaconsStr.split(",")));
        List<PPiBeaconVisit> visits = new ArrayList<>();
        // The triggering visit comes first, followed by visits rebuilt from the beacon sessions of
        // the tag's other beacons.
        visits.add(beaconVisit);
        // セッションから滞在中の他のビジットを取得する
        List<String> sessionLines = loadSessions(context);
        if ((sessionLines != null) && (sessionLines.size() > 0)) {
            // The tag's beacon records drive the lookup, and beaconKey is excluded so the
            // triggering beacon is not counted twice.
            List<BeaconTag> beaconTags = BeaconDao.getBeaconTags(context, tag.getTagId());
            if ((beaconTags != null) && (beaconTags.size() > 0)) {
                List<PPiBeaconVisit> beaconVisits = collectVisitsFromSessions(context, beaconTags, sessionLines, beaconKey);
                if ((beaconVisits != null) && (beaconVisits.size() > 0)) {
                    visits.addAll(beaconVisits);
                }
            }
        }
        // ログを出してから滞在中のビーコンの更新を行う
        PPiBeaconTagVisit beaconTagVisit = TagSightingVisits.createTagSightingVisit(context, tag, beaconVisit, visits, beaconTagSession);
        VisitLogger.logUpdatedVisit(context, beaconTagVisit);
        // A substring test on the joined string decides whether beaconKey is appended; for ids
        // "A,B" and key C the saved list becomes A, B, C.
        if (!beaconsStr.contains(beaconKey)) {
            beaconKeys.add(beaconKey);
        }
        if (beaconKeys.size() == 0) {
            return;
        }
        // The session is saved under its existing id and type with now as its time, so the stay
        // continues rather than restarting.
        TagSightingVisits.saveAppleTagSession(context, beaconTagSession.getTagId(), beaconKeys, beaconTagSession.getSessionId(), beaconTagSession.getSessionType(), new Date());
        // tag_visitを記録して終了
        final long startTime = DateUtil.toMillis(beaconTagVisit.getStartTime());
        final long lastUpdateTime = DateUtil.toMillis(beaconTagVisit.getLastUpdateTime());
        // A PPPPBeacon trigger sends the Wifi visit event; any other beacon sends the plain one.
        if (beaconVisit != null && (beaconVisit.getPPiBeacon() instanceof PPPPBeacon)) {
            EventDispatcher.visitIfNotEmptyWifi(context, tag.getTagId(), beaconTagVisit.getBeaconTagSessionID(), String.valueOf(startTime), String.valueOf(lastUpdateTime), String.valueOf(beaconTagVisit.getDwellTime()));
        } else {
            EventDispatcher.visitIfNotEmpty(context, tag.getTagId(), beaconTagVisit.getBeaconTagSessionID(), String.valueOf(startTime), String.valueOf(lastUpdateTime), String.valueOf(beaconTagVisit.getDwellTime()));
        }
    }

    /**
     * タグの滞在をカットしてセッションから削除する
     *
     * @param tagVisit ビーコンタグ滞在
     * @param context コンテキスト
     */
    private static void closeTagVisit(final PPiBeaconTagVisit tagVisit, final Context context) {
        // 滞在ログ出力とタグセッションの削除
        VisitLogger.logClosedVisit(context, tagVisit);
        // Closing order is log, delete the session by its session id, then send the depart event.
        TagDepartureVisits.deleteTagSession(context, tagVisit.getBeaconTagSessionID());
        final long startTime = DateUtil.toMillis(tagVisit.getStartTime());
        final long lastUpdateTime = DateUtil.toMillis(tagVisit.getLastUpdateTime());
        final PPiBeaconTag beaconTag = tagVisit.getPPiBeaconTag();
        // A visit without a tag still sends the event, with a null tag id.
        String beaconTagId = null;
        if (beaconTag != null) {
            beaconTagId = beaconTag.getTagId();
        }
        // Tag kind "p" selects the Wifi depart event; any other kind, or a null tag, selects the
        // plain one.
        if (beaconTag != null && TextUtils.equals(beaconTag.getTagKind(), "p")) {
            EventDispatcher.departIfNotEmptyWifi(context, beaconTagId, tagVisit.getBeaconTagSessionID(), String.valueOf(startTime), String.valueOf(lastUpdateTime), String.valueOf(tagVisit.getDwellTime()));
        } else {
            EventDispatcher.departIfNotEmpty(context, beaconTagId, tagVisit.getBeaconTagSessionID(), String.valueOf(startTime), String.valueOf(lastUpdateTime), String.valueOf(tagVisit.getDwellTime()));
        }
    }

    /**
     * ビーコンセッションからビーコンビジットリストを作成する
     *
     * @param context コンテキスト
     * @param beaconTagSession ビーコンタグ
     * @param exclusionKey 除外するキー
     * @return ビジットリスト
     */
    private static List<PPiBeaconVisit> collectAppleVisits(final Context context, final SessionRecord beaconTagSession, final String exclusionKey) {
        // Rebuilds departure visits for the beacons listed in a tag session, skipping empty ids,
        // the excluded key, keys that do not split and beacons with no stored data; the result is
        // never null and is empty when no beacon session lines exist.
        final String[] beaconIds = beaconTagSession.getBeaconIds().split(",");
        List<PPiBeaconVisit> currentBeacons = new ArrayList<>();
        if (beaconIds == null || beaconIds.length == 0) {
            return currentBeacons;
        }
        List<String> beaconTagSessionLines = loadSessions(context);
        if (beaconTagSessionLines == null || beaconTagSessionLines.size() == 0) {
            return currentBeacons;
        }
        for (final String beaconId : beaconIds) {
            if (TextUtils.isEmpty(beaconId)) {
                continue;
            }
            if (beaconId.equals(exclusionKey)) {
                continue;
            }
            final String[] beaconKeyValues = splitSessionKey(beaconId);
            if (beaconKeyValues == null) {
                continue;
            }
            AppleBeaconInfo beaconInfo = BeaconDao.findBeaconData(context, beaconKeyValues[0], beaconKeyValues[1], beaconKeyValues[2], beaconId);
            if (beaconInfo == null) {
                continue;
            }
            // The beacon session line holding this id is parsed to give the rebuilt visit its
            // session.
            String sessionLine = findSessionContaining(beaconTagSessionLines, beaconId);
            BeaconSessionRef beaconSession = parseBeaconSession(context, sessionLine);
            List<PPiBeaconTag> tags = VisitRecordBase.toBeaconTags(beaconInfo.tags);
            int major = 0;
            int minor = 0;
            // Major and minor come from the second and third key parts; a part that is not a
            // number leaves its value at 0 and reports the error, so parts "12" and "x" give major
            // 12 and minor 0.
            try {
                major = Integer.valueOf(beaconKeyValues[1]).intValue();
                minor = Integer.valueOf(beaconKeyValues[2]).intValue();
            } catch (NumberFormatException e) {
                EventDispatcher.reportErrorAsync(context, ExceptionMapper.wrap(e));
            }
            // Each visit wraps a PPAppleiBeacon rebuilt from the key's first part, the parsed
            // numbers and the stored name and tags, with 0 as the middle argument.
            PPiBeaconVisit beaconVisit = DepartureVisits.createDepartVisit(context, new PPAppleiBeacon(beaconKeyValues[0], major, minor, beaconInfo.name, tags), 0, beaconSession);
            currentBeacons.add(beaconVisit);
        }
        return currentBeacons;
    }

    /**
     * ビーコン検知時にタグセッションを更新する
     *
     * @param context コンテキスト
     * @param exclusionKey 除外するキー
     * @param beaconVisit ビーコンビジット
     */
    public static void onBeaconSighting(final Context context, final String exclusionKey, final PPiBeaconVisit beaconVisit) {
        // A null context or visit returns before any session file is read.
        if (context == null) {
            return;
        }
        if (beaconVisit == null) {
            return;
        }
        // ビーコンタグセッションファイルが空の場合は一括でタグセッションを作って、イベントを送信して終わり
        List<String> beaconTagSessionLines = loadBeaconTagSessions(context);
        if ((beaconTagSessionLines == null) || beaconTagSessionLines.size() == 0) {
            recordAllTagVisits(context, exclusionKey, beaconVisit);
            return;
        }
        // 滞在中のタグ情報をここで取得
        List<PPiBeaconTag> tags = beaconVisit.getPPiBeacon().getTags();
        if (tags != null) {
            for (PPiBeaconTag tag : tags) {
                boolean exists = false;
                // Each line is parsed to compare tag ids, and the scan stops at the first match.
                for (String beaconTagSessionLine : beaconTagSessionLines) {
                    SessionRecord beaconTagSession = parseBeaconTagSession(context, beaconTagSessionLine);
                    if (TextUtils.equals(tag.getTagId(), beaconTagSession.getTagId())) {
                        exists = true;
                        break;
                    }
                }
                // タグがセッションに存在しない場合、滞在を開始する
                if (!exists) {
                    recordTagVisit(context, exclusionKey, tag, beaconVisit);
                }
            }
        }
        // Second pass walks the lines loaded before the first pass.
        for (String beaconTagSessionLine : beaconTagSessionLines) {
            final SessionRecord beaconTagSession = parseBeaconTagSession(context, beaconTagSessionLine);
            // An untagged beacon can only end or shrink sessions that list its key: an exact match
            // of the whole id string flushes, while a partial match drops the key.
            if (beaconVisit.getPPiBeacon().getTags() == null || beaconVisit.getPPiBeacon().getTags().size() == 0) {
                String beaconIds = beaconTagSession.getBeaconIds();
                if (TextUtils.equals(beaconIds, exclusionKey)) {
                    // セッションのビーコンがこのビーコンのみの場合はタグ滞在終了処理を行う
                    List<PPiBeaconVisit> beaconVisits = new ArrayList<>();
                    beaconVisits.add(beaconVisit);
                    flushSessionVisits(context, beaconVisits, beaconTagSessionLine);
                } else if (beaconIds.contains(exclusionKey)) {
                    // セッションからこのビーコンのIDを削除する
                    removeSessionEntry(context, beaconTagSession, exclusionKey);
                }
            } else {
                // ビーコンのタグごとにセッションを更新する
                for (final PPiBeaconTag tag : beaconVisit.getPPiBeacon().getTags()) {
                    // Each tag is tried against every session; updateSessionVisit ignores the
                    // pairs whose tag ids differ.
                    updateSessionVisit(context, beaconTagSession, beaconVisit, exclusionKey, tag);
                }
            }
        }
    }

    /**
     * タグセッションに残っているタグの滞在終了を送信する
     *
     * @param context コンテキスト
     * @param beaconVisits ビーコンビジット
     */
    public static void sendPendingVisits(final Context context, final List<PPiBeaconVisit> beaconVisits) {
        // タグセッションから滞在していたビーコンの情報を取得し、タグの滞在終了を送信する
        List<String> beaconTagSessionLines = loadBeaconTagSessions(context);
        // With no tag sessions there is nothing to end.
        if (beaconTagSessionLines == null || beaconTagSessionLines.size() == 0) {
            return;
        }
        for (String beaconTagSessionLine : beaconTagSessionLines) {
            // ビジットが渡されていない場合はセッションからビジットを構築する
            if ((beaconVisits == null) || (beaconVisits.size() == 0)) {
                final SessionRecord beaconTagSession = parseBeaconTagSession(context, beaconTagSessionLine);
                final List<BeaconTag> records = BeaconDao.getBeaconTags(context, beaconTagSession.getTagId());
                // ここでカレントセッションのタグが存在しない場合、タグの滞在終了を送信する
                if ((records == null) || (records.size() == 0)) {
                    final List<String> beaconKeys = Arrays.asList(beaconTagSession.getBeaconIds().split(","));
                    if ((beaconKeys != null) && (beaconKeys.size() != 0)) {
                        List<PPiBeaconVisit> sessionVisits = null;
                        // Each pass replaces sessionVisits, so the departure uses the list from
                        // the last key that split, with that key excluded, or null if no key
                        // split.
                        for (String beaconKey : beaconKeys) {
                            final String[] beaconKeyValues = splitSessionKey(beaconKey);
                            if (beaconKeyValues == null) {
                                continue;
                            }
                            // セッションからビジットを構築する
                            sessionVisits = collectAppleVisits(context, beaconTagSession, beaconKey);
                        }
                        // ビジットがなかったとしてもタグの滞在終了を送信する
                        final PPiBeaconTagVisit depart = TagDepartureVisits.createTagDepartureVisit(context, new PPiBeaconTag(beaconTagSession.getTagId(), "", ""), null, sessionVisits, beaconTagSession);
                        closeTagVisit(depart, context);
                    }
                }
            } else {
                // With visits given, each session is settled by flushSessionVisits as in
                // sendVisits, but the session file is not deleted afterwards.
                flushSessionVisits(context, beaconVisits, beaconTagSessionLine);
            }
        }
    }

    /**
     * ビーコン離脱時にタグ滞在を終了または更新する
     *
     * @param context コンテキスト
     * @param exclusionKey 除外するキー
     * @param beaconVisit ビーコンビジット
     */
    public static void onBeaconDepart(final Context context, final String exclusionKey, final PPiBeaconVisit beaconVisit) {
        // Nothing happens without tag sessions; beaconVisit is used below without a null check, so
        // it must be non-null.
        List<String> beaconTagSessionLines = loadBeaconTagSessions(context);
        if ((beaconTagSessionLines == null) || (beaconTagSessionLines.size() == 0)) {
            return;
        }
        // ビーコンがタグを持っているかチェックする
        if ((beaconVisit.getPPiBeacon() == null) || (beaconVisit.getPPiBeacon().getTags() == null) || (beaconVisit.getPPiBeacon().getTags().size() == 0)) {
            for (final String beaconTagSessionLine : beaconTagSessionLines) {
                final SessionRecord beaconTagSession = parseBeaconTagSession(context, beaconTagSessionLine);
                if (TextUtils.equals(beaconTagSession.getBeaconIds(), exclusionKey)) {
                    // セッションのビーコンがこのビーコンのみの場合はタグ滞在終了処理を行う
                    List<PPiBeaconVisit> visits = new ArrayList<>();
                    visits.add(beaconVisit);
                    flushSessionVisits(context, visits, beaconTagSessionLine);
                } else if (beaconTagSession.getBeaconIds().contains(exclusionKey)) {
                    // セッションからこのビーコンのIDを削除する
                    removeSessionEntry(context, beaconTagSession, exclusionKey);
                }
            }
            return;
        }
        // ビーコンが持っているタグを引いて、カレントセッションのタグと合っているかチェックする
        for (final PPiBeaconTag tag : beaconVisit.getPPiBeacon().getTags()) {
            // Tags with no session line are skipped, so a departure never starts a stay.
            String sessionLine = findBeaconTagSession(beaconTagSessionLines, tag.getTagId());
            if (sessionLine == null) {
                continue;
            }
            final SessionRecord beaconTagSession = parseBeaconTagSession(context, sessionLine);
            // セッションのビーコンがこのビーコンのみの場合はビジットを構築して滞在終了を行う
            if (TextUtils.equals(beaconTagSession.getBeaconIds(), exclusionKey)) {
                List<PPiBeaconVisit> visits = collectAppleVisits(context, beaconTagSession, exclusionKey);
                // ビジットからdepartureVisitを作成
                final PPiBeaconTagVisit departureVisit = TagDepartureVisits.createTagDepartureVisit(context, tag, beaconVisit, visits, beaconTagSession);
                VisitLogger.logClosedVisit(context, departureVisit);
                // タグセッションを削除する
                TagDepartureVisits.deleteTagSession(context, departureVisit.getBeaconTagSessionID());
                final long startTime = DateUtil.toMillis(departureVisit.getStartTime());
                final long lastUpdateTime = DateUtil.toMillis(departureVisit.getLastUpdateTime());
                if ((beaconVisit != null) && (beaconVisit.getPPiBeacon() instanceof PPPPBeacon)) {
                    EventDispatcher.departIfNotEmptyWifi(context, tag.getTagId(), departureVisit.getBeaconTagSessionID(), String.valueOf(startTime), String.valueOf(lastUpdateTime), String.valueOf(departureVisit.getDwellTime()));
                } else {
                    EventDispatcher.departIfNotEmpty(context, tag.getTagId(), departureVisit.getBeaconTagSessionID(), String.valueOf(startTime), String.valueOf(lastUpdateTime), String.valueOf(departureVisit.getDwellTime()));
                }
            } else {
                // それ以外はタグセッションを更新する
                updateSessionVisit(context, beaconTagSession, beaconVisit, exclusionKey, tag);
            }
        }
    }

    /** 一致するビーコンレコードを返す */
    private static BeaconTag findBeaconRecordByTagId(final List<BeaconTag> records, final String tagId) {
        // Returns the first record with an equal tag id, or null when none matches; tagId must be
        // non-null.
        for (final BeaconTag record : records) {
            if (tagId.equals(record.tagId)) {
                return record;
            }
        }
        return null;
    }

    /**
     * タグの滞在開始
     *
     * @param context コンテキスト
     * @param beaconKey ビーコンキー
     * @param beaconVisit ビーコンビジット
     */
    private static void recordAllTagVisits(final Context context, final String beaconKey, final PPiBeaconVisit beaconVisit) {
        // Starts a stay for every tag of the beacon without checking stored sessions; both callers
        // reach it only when the tag session list is null or empty.
        for (final PPiBeaconTag tag : beaconVisit.getPPiBeacon().getTags()) {
            recordTagVisit(context, beaconKey, tag, beaconVisit);
        }
    }
}
