/*
 * Turns raw BLE scan records into beacon visit events. handleScanResult decides the frame kind
 * with isIBeaconFrame. Recognised frames get their beacon ID resolved through a ten-minute
 * in-memory cache, the spot list in SpotDao, a once-per-hour list refresh, frame decryption and a
 * throttled auth request. Other frames are decoded into tag strings and built through BeaconDao.
 * Every resolved beacon goes to the synchronized dispatchVisit, which calls BeaconVisitTasks to
 * open, update or close a session and forwards the resulting visits to BeaconVisitTask. The two
 * flush methods sweep stored sessions into departures and send them.
 */
package jp.evvetro.android.tasks;

import android.content.Context;
import android.text.TextUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

import jp.evvetro.android.PPAppleiBeacon;
import jp.evvetro.android.PPPPBeacon;
import jp.evvetro.android.PPiBeacon;
import jp.evvetro.android.PPiBeaconVisit;
import jp.evvetro.android.obfuscated.bluetooth.FrameDecoder;
import jp.evvetro.android.obfuscated.cache.BeaconDao;
import jp.evvetro.android.obfuscated.cache.SpotDao;
import jp.evvetro.android.obfuscated.model.Beacon;
import jp.evvetro.android.obfuscated.network2.BeaconAuthClient;
import jp.evvetro.android.obfuscated.network2.BeaconListLoader;
import jp.evvetro.android.obfuscated.settings.PrefsStore;
import jp.evvetro.android.obfuscated.throttle.RequestThrottle;

/**
 * イベントタスク.
 *
 */
public final class BeaconEventHandler {

    /** キャッシュ. */
    private static HashMap<String, SightingRecord> sightingCache;

    /**
     * Creates the shared cache on first call and returns it. Entries are keyed by the decoded
     * beacon ID and hold the time the beacon was seen and the value decoded from its frame. The
     * map has no locking of its own, and handleScanResult reads and writes it outside the
     * synchronized dispatchVisit.
     */
    private static HashMap<String, SightingRecord> getCache() {
        if (sightingCache == null) {
            sightingCache = new HashMap<String, SightingRecord>();
        }
        return sightingCache;
    }

    /**
     * Sends departures only for sessions that BeaconVisitTasks.collectVisits judges finished; that
     * method returns null when none are, and the null is passed on as is.
     */
    public static void flushExpiredVisits(Context context) {
        List<PPiBeaconVisit> beaconVisitList = BeaconVisitTasks.collectVisits(context);
        BeaconVisitTask.sendPendingVisits(context, beaconVisitList);
    }

    /**
     * すべての滞在を帰宅にして送信する.
     *
     * @param context コンテキスト
     */
    public static void flushVisits(Context context) {
        // endAllVisits also deletes the session file, so after this call no session survives, even
        // if sending fails.
        List<PPiBeaconVisit> beaconVisitList = BeaconVisitTasks.endAllVisits(context);
        BeaconVisitTask.sendVisits(context, beaconVisitList);
    }

    /**
     * Synchronized on the class, so concurrent scan callbacks cannot read and rewrite the session
     * file at the same time. A PPAppleiBeacon with no name only closes stale sessions for its ID.
     * Any other beacon goes through startVisit, which may arrive, update or depart it.
     */
    private static synchronized void dispatchVisit(Context context, PPiBeacon beacon, int rssi) {
        PPiBeaconVisit beaconVisit = null;
        if (beacon instanceof PPAppleiBeacon && beacon.getName() == null) {
            // Apple Beacon
            List<PPiBeaconVisit> beaconVisitList = BeaconVisitTasks.startSightings(context,
                    beacon.getBeaconID(), rssi, beacon);
            // startSightings returns null when no session for this ID needed closing, so nothing
            // is sent.
            if (beaconVisitList == null) {
                return;
            }
            BeaconVisitTask.sendPendingVisits(context, beaconVisitList);

        } else {
            beaconVisit = BeaconVisitTasks.startVisit(context, beacon.getBeaconID(), rssi, beacon);

            if (beaconVisit == null || beaconVisit.getPPiBeaconVisitStatus() == null) {
                return ;
            }

            // Beacons without tags still update the session and fire events inside startVisit, but
            // they are never forwarded to the BeaconVisitTask handlers.
            if (beacon.getTags() != null) {
                String eid = beacon.getBeaconID();
                switch (beaconVisit.getPPiBeaconVisitStatus()) {
                    case PP_IBEACON_VISIT_STATUS_ARRIVE:
                        BeaconVisitTask.onBeaconArrive(context, eid, beaconVisit);
                        break;

                    case PP_IBEACON_VISIT_STATUS_DEPART:
                        BeaconVisitTask.onBeaconDepart(context, eid, beaconVisit);
                        break;

                    case PP_IBEACON_VISIT_STATUS_SIGHTING:
                        BeaconVisitTask.onBeaconSighting(context, eid, beaconVisit);
                        break;
                    default:
                        break;
                }
            }

        }
    }

    /**
     * For the scanRecord layout accepted by isIBeaconFrame, a cache hit reuses the cached value
     * without decrypting again. A miss may trigger a list refresh, decryption or a throttled auth
     * request, and a successful decryption caches the value. Any other record is decoded as tag
     * strings and resolved through BeaconDao.
     */
    public static void handleScanResult(Context context, byte[] scanRecord, int rssi) {
        if (isIBeaconFrame(scanRecord)) {

            String beaconId = FrameDecoder.decodeBeaconId(scanRecord);
            SightingRecord cachedRecord = getCache().get(beaconId);
            Date date = null;
            if (cachedRecord != null) {
                date = cachedRecord.seenAt;
            }

            if (date != null) {

                // Worked example: seen 11 minutes ago gives 660000 ms, which is more than 600000,
                // so the entry is evicted and the frame is resolved again below.
                boolean isExpired = (600000 /*10 * 60 * 1000*/) < ((new Date()).getTime() - date.getTime());

                if (isExpired) {
                    // Evict!
                    getCache().remove(beaconId);
                    cachedRecord = null;
                }

            } else {
                cachedRecord = null;
            }

            // Cache hit: only the spot lookup is repeated, so a spot removed from SpotDao stops
            // dispatching even while its cached value is still fresh.
            if (cachedRecord != null) {
                final Beacon spot = SpotDao.findSpotByKey(context, beaconId);
                if (spot != null) {

                    PPPPBeacon beacon = new PPPPBeacon(spot.productNo,
                            spot.name, spot.tags, cachedRecord.value);
                    dispatchVisit(context, beacon, rssi);
                }

            } else {

                String eid = FrameDecoder.decodeBeaconId(scanRecord);
                Beacon data = SpotDao.findSpotByKey(context, eid);

                // ビーコン一覧に当該ビーコンがない場合、
                // 最終ビーコン一覧取得日時から1時間経過していれば一覧を更新する
                if (data == null) {
                    // The list is refreshed only when at least one hour has passed since the
                    // stored fetch time. For example, a fetch 30 minutes ago gives 1800000 <
                    // 3600000, so data stays null and this scan is dropped.
                    BeaconListLoader beaconListLoader = new BeaconListLoader(context);
                    final long lastDate = PrefsStore.getLong(context, "pp_logs_data",
                            "ppbeacon_list_client_date");

                    final long timeMillis = (new Date()).getTime();
                    if ((60 * 60 * 1000) <= (timeMillis - lastDate)) {
                        if (beaconListLoader.fetchBeaconList()) {
                            data = SpotDao.findSpotByKey(context, eid);
                            if (data != null) {

                                // A newly listed spot without a beaconKey cannot be decrypted
                                // locally, so its Beacon is taken from the auth response, subject
                                // to RequestThrottle for this ID.
                                if (data.beaconKey == null || data.beaconKey.length() == 0) {
                                    if (RequestThrottle.tryAcquire(eid, System.currentTimeMillis(), true)) {

                                        BeaconAuthClient beaconAuthClient = new BeaconAuthClient(context);
                                        data = beaconAuthClient.requestBeaconAuth(scanRecord);
                                    } else {
                                        data = null;
                                    }
                                }
                            }
                        } else {
                            data = null;
                        }
                    } else {
                        data = null;
                    }
                }

                Beacon beacon = null;
                int value = 0;

                if (data != null) {
                    byte[] decrypted = null;
                    // Decryption is attempted only when the spot carries a key. Otherwise
                    // decrypted stays null and the auth fallback below is used.
                    if (!TextUtils.isEmpty(data.beaconKey)) {

                        decrypted = FrameDecoder.decrypt(context,
                                scanRecord, data);
                    }
                    // Only this path writes the cache, so a later scan within ten minutes takes
                    // the cached branch above.
                    if (decrypted != null && decrypted.length != 0) {
                        value = FrameDecoder.decodeValue(decrypted);
                        //cacheする
                        Date seenAt = new Date();
                        SightingRecord record = new SightingRecord(seenAt, value);
                        getCache().put(beaconId, record);
                        beacon = data;
                    } else {
                        // When decryption yields nothing, the beacon comes from the throttled auth
                        // request and is dispatched with value 0. A refused throttle means nothing
                        // is dispatched.
                        if (RequestThrottle.tryAcquire(beaconId, System.currentTimeMillis(), true)) {

                            BeaconAuthClient beaconAuthClient = new BeaconAuthClient(context);
                            beacon = beaconAuthClient.requestBeaconAuth(scanRecord);
                        }
                    }

                    if (beacon != null) {
                        PPPPBeacon ppBeacon = new PPPPBeacon(beacon.productNo,
                                beacon.name, beacon.tags, value);

                        dispatchVisit(context, ppBeacon, rssi);
                    }
                }
            }
        } else {

            // Non-matching records are decoded as tag strings; the first three are passed to
            // BeaconDao.buildBeacon.
            List<String> strCodes = FrameDecoder.decodeTags(scanRecord);

            if (strCodes != null && strCodes.size() != 0) {
                PPiBeacon beacon = BeaconDao.buildBeacon(context, strCodes.get(0), strCodes.get(1),
                        strCodes.get(2)
                );
                dispatchVisit(context, beacon, rssi);
            }
        }

    }

    /**
     * Returns true only when bytes at indices 3 through 10 equal the fixed sequence below. The
     * array must hold at least 11 bytes, or the index access throws
     * ArrayIndexOutOfBoundsException.
     */
    public static boolean isIBeaconFrame(byte[] scanRecord) {
        return scanRecord[3] == (byte) 0x03 &&
                scanRecord[4] == (byte) 0x03 &&
                scanRecord[5] == (byte) 0x0f &&
                scanRecord[6] == (byte) 0x18 &&
                scanRecord[7] == (byte) 0x17 &&
                scanRecord[8] == (byte) 0x16 &&
                scanRecord[9] == (byte) 0x0f &&
                scanRecord[10] == (byte) 0x18;
    }
}
