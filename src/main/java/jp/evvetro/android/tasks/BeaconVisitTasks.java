/*
 * Keeps per-beacon stay sessions in pp_session.txt under files/ppsdk2/session/, one line per open
 * session, matched by beacon ID. startVisit turns each sighting into an arrival, an update or a
 * departure, using the RSSI thresholds and the interval and decision times from SettingsStore.
 * Each outcome is logged with VisitLogger and reported through EventDispatcher, with a
 * battery-string variant for PPPPBeacon. startSightings, collectVisits and endAllVisits sweep the
 * stored lines into departure visits built by visitFromRecord or DepartureVisits. The first two
 * hand the swept indices to DepartureVisits.saveSessionIds; endAllVisits deletes the file. Parsing
 * and key splitting come from inherited helpers.
 */
package jp.evvetro.android.tasks;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import jp.evvetro.android.PPAppleiBeacon;
import jp.evvetro.android.PPPPBeacon;
import jp.evvetro.android.PPiBeacon;
import jp.evvetro.android.PPiBeaconTag;
import jp.evvetro.android.PPiBeaconVisit;
import jp.evvetro.android.obfuscated.cache.BeaconDao;
import jp.evvetro.android.obfuscated.cache.SpotDao;
import jp.evvetro.android.obfuscated.error.ExceptionMapper;
import jp.evvetro.android.obfuscated.events.EventDispatcher;
import jp.evvetro.android.obfuscated.model.AppleBeaconInfo;
import jp.evvetro.android.obfuscated.model.Beacon;
import jp.evvetro.android.obfuscated.session.BeaconSessionRef;
import jp.evvetro.android.obfuscated.session2.DepartureVisits;
import jp.evvetro.android.obfuscated.session2.SightingVisits;
import jp.evvetro.android.obfuscated.session2.VisitFactory;
import jp.evvetro.android.obfuscated.session2.VisitRecordBase;
import jp.evvetro.android.obfuscated.settings.SettingsStore;
import jp.evvetro.android.obfuscated.util.DateUtil;
import jp.evvetro.android.obfuscated.util.FileUtils;
import jp.evvetro.android.obfuscated.visitstore.VisitLogger;

/**
 * ビーコン滞在セッションのタスク.
 */
public final class BeaconVisitTasks extends SessionUtils {

    /**
     * ロギング処理を行う.
     *
     * @param context コンテキスト
     * @param beaconid ビーコンID
     * @param rssi RSSI
     * @param beacon ビーコン
     * @return 滞在情報
     */
    public static PPiBeaconVisit startVisit(Context context, String beaconid, int rssi, PPiBeacon beacon) {

        // The presence of a session line for beaconid decides between the arrival path and the
        // update/departure path.
        PPiBeaconVisit beaconVisit = null;
        String strLine = FileUtils.readMatchingLine(context, "pp_session.txt",
                FileUtils.getDataDirPath(context, "/files/ppsdk2/session/"), beaconid);
        if (TextUtils.isEmpty(strLine)) {
            // Worked example: with arriveRssi -70, a reading of -80 returns null and no session is
            // written, while -65 opens a session.
            int arriveRssi = SettingsStore.getArriveRssi(context);
            boolean arrival = false;
            // 1 のときは RSSI による到着判定を行わない
            if (1 != arriveRssi && !(rssi >= arriveRssi)) {
                arrival = false;
            } else {
                arrival = true;
            }
            if (!arrival) {
                return null;
            }

            // The session line is saved before the arrive event fires, so the next scan of this ID
            // takes the existing-session branch.
            beaconVisit = VisitFactory.create(beacon, rssi);
            VisitLogger.logNew(context, beaconVisit);

            VisitFactory.saveSession(context, beaconid, beaconVisit.getBeaconSessionID(), beaconVisit.getStartTime());

            long startTime = DateUtil.toMillis(beaconVisit.getStartTime());
            long lastUpdateTime = DateUtil.toMillis(beaconVisit.getLastUpdateTime());
            if (beacon instanceof PPPPBeacon) {
                EventDispatcher.arriveEventWithArg(context, beaconid,
                        beaconVisit.getBeaconSessionID(),
                        String.valueOf(rssi), String.valueOf(startTime),
                        String.valueOf(lastUpdateTime),
                        String.valueOf(beaconVisit.getDwellTime()),
                        ((PPPPBeacon) beacon).getBatteryStr());
            } else {
                EventDispatcher.arriveEvent(context, beaconid,
                        beaconVisit.getBeaconSessionID(),
                        String.valueOf(rssi), String.valueOf(startTime),
                        String.valueOf(lastUpdateTime), String.valueOf(beaconVisit.getDwellTime()));
            }
        } else {
            // An unparsable line returns null. The line is left in the file and is met again on
            // the next scan.
            BeaconSessionRef beaconSessionRef = parseBeaconSession(context, strLine);
            if (beaconSessionRef == null) {
                return null;
            }

            // A departure needs both a weak signal and enough elapsed time. With departRssi -90, a
            // reading of -95 ends the session only if isDwellTimeExceeded is true; a reading of
            // -85 always records a sighting.
            int departRssi = SettingsStore.getDepartRssi(context);
            // 1 のときは RSSI による退出判定を行わない
            if (1 == departRssi) {
                boolean dwellTimeExceeded = isDwellTimeExceeded(context, beaconSessionRef);
                if (dwellTimeExceeded) {
                    beaconVisit = endVisit(context, beaconid, beaconSessionRef, rssi, beacon);
                } else {
                    beaconVisit = recordVisit(context, beaconid, beaconSessionRef, rssi, beacon);
                }
            } else {
                if (rssi < departRssi) {
                    boolean dwellTimeExceeded = isDwellTimeExceeded(context, beaconSessionRef);
                    if (dwellTimeExceeded) {
                        beaconVisit = endVisit(context, beaconid, beaconSessionRef, rssi, beacon);
                    } else {
                        beaconVisit = recordVisit(context, beaconid, beaconSessionRef, rssi, beacon);
                    }
                } else {
                    beaconVisit = recordVisit(context, beaconid, beaconSessionRef, rssi, beacon);
                }
            }
        }
        return beaconVisit;
    }

    /**
     * 滞留ロギング処理を行う.
     */
    private static PPiBeaconVisit recordVisit(Context context,
                                              String beaconid,
                                              BeaconSessionRef beaconSessionRef, int rssi, PPiBeacon beacon) {
        // Builds a sighting visit from the existing session, logs it and fires a geoVisit event
        // with the session's start and last-update times.
        PPiBeaconVisit beaconVisit = SightingVisits.createSightingVisit(
                context, beacon, rssi, beaconSessionRef
        );

        VisitLogger.logRecord(context, beaconVisit);

        int departRssi = SettingsStore.getDepartRssi(context);
        // Only a reading at or above departRssi (or the setting 1) rewrites the session line, so
        // weak readings leave the stored line unchanged.
        if (1 == departRssi
                || departRssi <= rssi) {
            SightingVisits.saveBeaconSession(context, beaconid,
                    beaconVisit.getBeaconSessionID(),
                    beaconVisit.getStartTime(),
                    beaconVisit.getLastUpdateTime()
            );
        }
        long startTime = DateUtil.toMillis(beaconVisit.getStartTime());
        long lastUpdateTime = DateUtil.toMillis(beaconVisit.getLastUpdateTime());
        if (beacon instanceof PPPPBeacon) {
            EventDispatcher.geoVisitWithArg(context, beaconid,
                    beaconVisit.getBeaconSessionID(),
                    String.valueOf(rssi), String.valueOf(startTime),
                    String.valueOf(lastUpdateTime),
                    String.valueOf(beaconVisit.getDwellTime()),
                    ((PPPPBeacon) beacon).getBatteryStr());
        } else {
            EventDispatcher.geoVisit(context, beaconid,
                    beaconVisit.getBeaconSessionID(),
                    String.valueOf(rssi), String.valueOf(startTime),
                    String.valueOf(lastUpdateTime), String.valueOf(beaconVisit.getDwellTime()));
        }

        return beaconVisit;
    }

    /**
     * 退出ロギング処理を行い、セッションを削除する.
     *
     * @param context コンテキスト
     * @param beaconid ビーコンID
     * @param beaconSessionRef セッション情報
     * @param rssi RSSI
     * @param beacon ビーコン
     * @return 滞在情報
     */
    private static PPiBeaconVisit endVisit(Context context, String beaconid,
                                                BeaconSessionRef beaconSessionRef, int rssi, PPiBeacon beacon) {
        // Builds the departure visit and removes its line, so the next sighting of this ID starts
        // a fresh arrival. The depart event carries no RSSI.
        PPiBeaconVisit beaconVisit = DepartureVisits.createDepartVisit(context, beacon, rssi,
                beaconSessionRef
        );

        VisitLogger.logUpdate(context, beaconVisit);

        // セッションファイルから該当行を削除する
        String beaconSessionRefLine = beaconSessionRef.getLine();
        // Every line that contains the session's stored line text is removed, not only the first
        // one.
        FileUtils.removeLinesContaining(context, "pp_session.txt",
                FileUtils.getDataDirPath(context, "/files/ppsdk2/session/"), beaconSessionRefLine);

        long startTime = DateUtil.toMillis(beaconVisit.getStartTime());
        long lastUpdateTime = DateUtil.toMillis(beaconVisit.getLastUpdateTime());

        if (beacon instanceof PPPPBeacon) {
            String.valueOf(rssi);
            EventDispatcher.departEventWithArg(context, beaconid,
                    beaconVisit.getBeaconSessionID(),
                    String.valueOf(startTime),
                    String.valueOf(lastUpdateTime),
                    String.valueOf(beaconVisit.getDwellTime()),
                    ((PPPPBeacon) beacon).getBatteryStr());
        } else {
            String.valueOf(rssi);
            EventDispatcher.departEvent(context, beaconid,
                    beaconVisit.getBeaconSessionID(),
                    String.valueOf(startTime),
                    String.valueOf(lastUpdateTime),
                    String.valueOf(beaconVisit.getDwellTime()));
        }
        return beaconVisit;
    }

    /**
     * Tells whether the session's beacon is still configured. An unsplit key is checked against
     * spots, and a split key (uuid, major, minor) against BeaconDao data.
     */
    private static boolean hasBeaconInfo(Context context, BeaconSessionRef beaconSessionRef) {
        String[] beaconKey = splitSessionKey(beaconSessionRef.getKey());
        if (beaconKey == null) {
            Beacon spot = SpotDao.findSpot(context, beaconSessionRef.getKey());
            if (spot != null) {
                return true;
            }
        } else {
            AppleBeaconInfo data = BeaconDao.findBeaconData(context,
                    beaconKey[0], beaconKey[1], beaconKey[2], beaconSessionRef.getKey());
            if (data != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * Closes only the sessions whose key equals beaconid and which either passed the decision time
     * or lost their configuration. Each closed session gets a logged departure and a depart event.
     * Returns null when there are no sessions or none closed.
     */
    public static List<PPiBeaconVisit> startSightings(Context context, String beaconid, int rssi,
                                                      PPiBeacon beacon) {
        List<String> sessions = loadSessions(context);
        if (sessions == null || sessions.size() == 0) {
            return null;
        }
        List<Integer> uselessIndexArrayList = new ArrayList<>();

        List<PPiBeaconVisit> visits = new ArrayList<>();

        for (int i = 0; i < sessions.size(); i++) {

            BeaconSessionRef beaconSessionRef = parseBeaconSession(context, sessions.get(i));
            if (beaconSessionRef == null) {
                continue;
            }

            if (!(beaconSessionRef.getKey().equals(beaconid))) {
                continue;
            }

            String strDate = beaconSessionRef.getDate();//e.g.2017/01/01 00:00:00.000
            long nowUnixTime = 0;
            // If the date cannot be converted, the error is reported and the value stays 0, which
            // is below any positive decision time, so the session is kept unless its configuration
            // is gone.
            try {
                nowUnixTime = DateUtil.millisSinceLocalDate(strDate);
            } catch (Exception eErr) {
                EventDispatcher.reportErrorAsync(context, ExceptionMapper.wrap(eErr));
            }

            long decisionTime = TimeUnit.SECONDS.toMillis(SettingsStore.getDecisionTime(context));
            // Worked example: a decision time of 300 s becomes 300000 ms, and a value of 360000
            // for this session meets it, so the session is closed.
            if (decisionTime <= nowUnixTime || !hasBeaconInfo(context, beaconSessionRef)) {

                uselessIndexArrayList.add(i);
                PPiBeaconTag emptyTag = new PPiBeaconTag("", "", "");
                List<PPiBeaconTag> tagList = new ArrayList<>();
                tagList.add(emptyTag);

                PPiBeaconVisit beaconVisit = DepartureVisits.createDepartSessionVisit(context, beacon
                        , beaconSessionRef
                );

                VisitLogger.logUpdate(context, beaconVisit);
                long startTime = DateUtil.toMillis(beaconVisit.getStartTime());
                long lastUpdateTime = DateUtil.toMillis(beaconVisit.getLastUpdateTime());

                if (beacon instanceof PPPPBeacon) {
                    String.valueOf(rssi);
                    EventDispatcher.departEventWithArg(context, beaconid,
                            beaconVisit.getBeaconSessionID(),
                            String.valueOf(startTime),
                            String.valueOf(lastUpdateTime),
                            String.valueOf(beaconVisit.getDwellTime()),
                            ((PPPPBeacon) beacon).getBatteryStr());
                } else {
                    String.valueOf(rssi);
                    EventDispatcher.departEvent(context, beaconid,
                            beaconVisit.getBeaconSessionID(),
                            String.valueOf(startTime),
                            String.valueOf(lastUpdateTime),
                            String.valueOf(beaconVisit.getDwellTime()));
                }

                if (beaconVisit != null) {
                    visits.add(beaconVisit);
                }
            }
        }
        // The collected indices of the sessions list are handed to DepartureVisits.saveSessionIds,
        // so they must match the order returned by loadSessions.
        if (uselessIndexArrayList.size() == 0) {
            return null;
        } else {
            DepartureVisits.saveSessionIds(context, uselessIndexArrayList);
            return visits;
        }
    }

    /**
     * セッション情報から退出の滞在情報を作成し、イベントを送信する.
     */
    private static PPiBeaconVisit visitFromRecord(Context context, BeaconSessionRef beaconSessionRef) {

        // Rebuilds a beacon from the session key alone and produces a logged departure visit plus
        // a depart event.
        String keyBeaconSessionRef = beaconSessionRef.getKey();
        String[] beaconKey = splitSessionKey(keyBeaconSessionRef);
        PPiBeaconVisit beaconVisit = null;

        PPiBeacon beacon;
        // An unsplit key becomes a PPPPBeacon with value 0, named and tagged from the spot when
        // one is still found.
        if (beaconKey == null) {
            // Spot
            Beacon spot = SpotDao.findSpot(context, keyBeaconSessionRef);
            if (spot != null) {
                beacon = new PPPPBeacon(keyBeaconSessionRef, spot.name, spot.tags, 0);
            } else {
                beacon = new PPPPBeacon(keyBeaconSessionRef, null, null, 0);
            }

            beaconVisit = DepartureVisits.createDepartSessionVisit(context, beacon
                    , beaconSessionRef
            );

        } else {

            AppleBeaconInfo data = BeaconDao.findBeaconData(context,
                    beaconKey[0] /*uuid*/, beaconKey[1] /*major*/, beaconKey[2] /*minor*/,
                    keyBeaconSessionRef);

            int iMajor = 0;
            int iMinor = 0;
            // If major fails to parse, both stay 0. If only minor fails, major keeps its parsed
            // value; for example, parts "u", "12", "x" give major 12 and minor 0.
            try {
                iMajor = Integer.valueOf(beaconKey[1]);
                iMinor = Integer.valueOf(beaconKey[2]);
            } catch (NumberFormatException e) {
                EventDispatcher.reportErrorAsync(context, ExceptionMapper.wrap(e));
                iMinor = 0;
            }

            // A configured beacon gets a depart visit with its tags and RSSI 0. An unknown one
            // falls back to a session-only departure with no name or tags.
            if (data != null) {
                List<PPiBeaconTag> tags = VisitRecordBase.toBeaconTags(data.tags);
                beacon = new PPAppleiBeacon(beaconKey[0], iMajor, iMinor, data.name, tags);
                beaconVisit = DepartureVisits.createDepartVisit(context, beacon, 0,
                        beaconSessionRef
                );
            } else {
                beacon = new PPAppleiBeacon(beaconKey[0], iMajor, iMinor, null, null);

                beaconVisit = DepartureVisits.createDepartSessionVisit(context, beacon
                        , beaconSessionRef
                );
            }

        }
        VisitLogger.logUpdate(context, beaconVisit);
        long startTime = DateUtil.toMillis(beaconVisit.getStartTime());
        long lastUpdateTime = DateUtil.toMillis(beaconVisit.getLastUpdateTime());
        // The event variant is chosen from the beacon stored in the visit rather than the local
        // variable, so a PPPPBeacon key always carries its battery string.
        if (beaconVisit.getPPiBeacon() instanceof PPPPBeacon) {
            EventDispatcher.departEventWithArg(context, keyBeaconSessionRef,
                    beaconVisit.getBeaconSessionID(),
                    String.valueOf(startTime),
                    String.valueOf(lastUpdateTime),
                    String.valueOf(beaconVisit.getDwellTime()),
                    ((PPPPBeacon) beaconVisit.getPPiBeacon()).getBatteryStr());
        } else {

            EventDispatcher.departEvent(context, keyBeaconSessionRef,
                    beaconVisit.getBeaconSessionID(),
                    String.valueOf(startTime),
                    String.valueOf(lastUpdateTime),
                    String.valueOf(beaconVisit.getDwellTime()));

        }

        return beaconVisit;
    }

    /**
     * すべてのセッションを帰宅状態にし、セッションファイルを削除する.
     *
     * @param context コンテキスト
     * @return 滞在情報の一覧（セッションがないときは null）
     */
    public static List<PPiBeaconVisit> endAllVisits(Context context) {

        // Turns every parsable session line into a departure, whatever its age or configuration;
        // unparsable lines are skipped.
        List<String> sessions = loadSessions(context);
        List<PPiBeaconVisit> visits;
        if (sessions != null && sessions.size() != 0) {
            visits = new ArrayList<>();
            //滞留情報をすべて帰宅にする。
            for (String session : sessions) {

                BeaconSessionRef beaconSessionRef = parseBeaconSession(context, session);
                if (beaconSessionRef == null) {
                    continue;
                }
                PPiBeaconVisit beaconVisit = visitFromRecord(context, beaconSessionRef);
                visits.add(beaconVisit);

            }
        } else {
            visits = null;
        }
        // The file is deleted even when it held no sessions, and the method then returns null.
        FileUtils.deleteFile(context, "pp_session.txt",
                FileUtils.getDataDirPath(context, "/files/ppsdk2/session/"));
        return visits;
    }

    /**
     * Returns true when the seconds since the session date are at least interval time plus
     * decision time. For example, with interval 60 and decision 120, 200 s elapsed gives 140, then
     * 20, so true; 150 s gives 90, then -30, so false.
     */
    private static boolean isDwellTimeExceeded(Context context, BeaconSessionRef beaconSessionRef) {

        String strDate = beaconSessionRef.getDate();//e.g.2017/01/01 00:00:00.000
        long intervalTime;
        try {
            long elapsedSeconds;
            if (TextUtils.isEmpty(strDate)) {
                elapsedSeconds = 0;
            } else {
                Date date = DateUtil.parseDate(strDate, "yyyy/MM/dd HH:mm:ss.SSS");
                Date now = new Date();
                elapsedSeconds = DateUtil.diffSeconds(now, date);
            }
            intervalTime = elapsedSeconds - SettingsStore.getIntervalTime(context);
        } catch (Exception eErr) {
            // On a parse or settings failure intervalTime becomes 0, so the result is true only
            // when the decision time is zero or negative. An empty date likewise counts as 0
            // seconds elapsed.
            EventDispatcher.reportErrorAsync(context, ExceptionMapper.wrap(eErr));
            intervalTime = 0;
        }

        if (0 > intervalTime) {
            return false;
        }

        long decisionTime = intervalTime - SettingsStore.getDecisionTime(context);

        return 0 <= decisionTime;
    }

    /**
     * 帰宅とするセッションの滞在情報を取得する.
     *
     * @param context コンテキスト
     * @return 滞在情報の一覧（対象がないときは null）
     */
    public static List<PPiBeaconVisit> collectVisits(Context context) {
        // Sweeps every session, not just one beacon ID, and closes the ones that visitFromRecord
        // can turn into departures. Returns null when there is nothing to close.
        List<String> sessions = loadSessions(context);
        if (sessions == null || sessions.size() == 0) {
            return null;
        }

        List<Integer> uselessIndexArrayList = new ArrayList<>();

        List<PPiBeaconVisit> visits = new ArrayList<>();

        for (int i = 0; i < sessions.size(); i++) {

            BeaconSessionRef beaconSessionRef = parseBeaconSession(context, sessions.get(i));
            if (beaconSessionRef == null) {
                continue;
            }

            String strDate = beaconSessionRef.getDate();//e.g.2017/01/01 00:00:00.000
            long nowUnixTime = 0;
            try {
                nowUnixTime = DateUtil.millisSinceLocalDate(strDate);
            } catch (Exception eErr) {
                EventDispatcher.reportErrorAsync(context, ExceptionMapper.wrap(eErr));
            }

            long decisionTime = TimeUnit.SECONDS.toMillis(SettingsStore.getDecisionTime(context));
            // 期限内で設定にあるセッションは、major/minor 形式のビーコンが設定から消えたときだけ帰宅にする
            if (decisionTime > nowUnixTime && hasBeaconInfo(context, beaconSessionRef)) {
                // Keys that do not split into exactly three parts on "_" stay open on this path.
                String[] keyParts = beaconSessionRef.getKey().split("_");
                if (keyParts != null && 3 == keyParts.length) {
                    AppleBeaconInfo data = BeaconDao.findBeaconData(context,
                            keyParts[0] /*uuid*/, keyParts[1] /*major*/, keyParts[2] /*minor*/,
                            beaconSessionRef.getKey());
                    if (data == null) {
                        PPiBeaconVisit beaconVisit = visitFromRecord(context, beaconSessionRef);
                        if (beaconVisit != null) {
                            uselessIndexArrayList.add(i);
                            visits.add(beaconVisit);
                        }
                    }
                }
            } else {
                // Sessions past the decision time, or whose beacon is no longer configured, are
                // always closed here.
                PPiBeaconVisit beaconVisit = visitFromRecord(context, beaconSessionRef);
                if (beaconVisit != null) {
                    visits.add(beaconVisit);
                    uselessIndexArrayList.add(i);
                }
            }
        }
        // As in startSightings, the indices refer to the loadSessions order and are handed to
        // DepartureVisits.saveSessionIds.
        if (uselessIndexArrayList.size() == 0) {
            return null;
        } else {
            DepartureVisits.saveSessionIds(context, uselessIndexArrayList);
            return visits;
        }
    }

}
