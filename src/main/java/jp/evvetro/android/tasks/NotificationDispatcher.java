/*
 * Decides which of the notices fetched for a tag are shown to the user, applying targeting and
 * several layers of frequency limits before display. sendNotifications drives the whole flow: it
 * resets the daily counters when the stored last date is not today, optionally pre-checks the
 * cached frequency config, fetches notices whose first element carries the shared frequency
 * config, then filters, shows and records each remaining notice. Counters and last-shown
 * timestamps live in the "pp_notification_data" preferences and are rewritten by recordNotice
 * after every display, so later notices in the same run see the updated values. Per-notice history
 * is also kept through NotificationDao, and repeated write failures switch the loop to a
 * preferences-only path.
 */
package jp.evvetro.android.tasks;

import android.content.Context;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import jp.evvetro.android.PPElementInf;
import jp.evvetro.android.PPErrorCause;
import jp.evvetro.android.PPSettingsManager;
import jp.evvetro.android.PPTagInf;
import jp.evvetro.android.notification.NoticeData;
import jp.evvetro.android.notification.NoticeResult;
import jp.evvetro.android.obfuscated.control.WifiTagManager;
import jp.evvetro.android.obfuscated.dao.NotificationDao;
import jp.evvetro.android.obfuscated.factory.NotificationDaoFactory;
import jp.evvetro.android.obfuscated.error.ExceptionMapper;
import jp.evvetro.android.obfuscated.events.EventDispatcher;
import jp.evvetro.android.obfuscated.frequency.FrequencyConfig;
import jp.evvetro.android.obfuscated.frequency.FrequencyConfigStore;
import jp.evvetro.android.obfuscated.frequency.FrequencyHelper;
import jp.evvetro.android.obfuscated.model.NotificationRecord;
import jp.evvetro.android.obfuscated.network2.NoticeLoader;
import jp.evvetro.android.obfuscated.network2.UserInfoRequest;
import jp.evvetro.android.obfuscated.poi.PoiConfig;
import jp.evvetro.android.obfuscated.segment.SegmentGroup;
import jp.evvetro.android.obfuscated.settings.NotificationData;
import jp.evvetro.android.obfuscated.settings.PrefsStore;
import jp.evvetro.android.obfuscated.util.DateUtil;
import jp.evvetro.android.obfuscated.util.MetaDataConfig;
import jp.evvetro.android.obfuscated.util.PhoneNumberChecker;
import jp.evvetro.android.obfuscated.visitstore.ErrorNotifier;

/**
 * Handles notification request entrypoint
 */
public final class NotificationDispatcher {

    /**
     * Reads the per-day display counter that recordNotice writes and sendNotifications resets; a
     * null context yields 0 without touching preferences.
     */
    private static int getNoticedCountDaily(final Context context) {
        if (context == null) {
            return 0;
        }
        return PrefsStore.getInt(context, "pp_notification_data", "noticed_count_daily", 0);
    }

    /**
     * Persists the outcome of one display: the per-notice counter and last date, the daily total,
     * the database failure count and the global last-shown timestamp. Callers pass noticedCount
     * and errorCount already updated, so this method only stores them.
     */
    private static void recordNotice(final Context context, final int noticedCount, final int errorCount, final String id) {
        // The timestamp carries milliseconds; isToday still reads it because
        // DateFormat.parse(String) only needs the leading yyyy/MM/dd HH:mm:ss part and ignores
        // trailing text.
        String curDatetime = DateUtil.formatUtcNow("yyyy/MM/dd HH:mm:ss.SSS");

        // The per-notice counter and last date are written only for IDs that PhoneNumberChecker
        // accepts; the totals below are stored for any ID.
        if (PhoneNumberChecker.isValidPhoneNumber(id)) {
            String noticeId = String.valueOf(id);
            if (noticeId != null) {
                // Increments by reading and writing back under the notice ID as key, e.g. a stored
                // 2 becomes 3.
                int count = NotificationData.getNoticedCount(context, noticeId);
                PrefsStore.putInt(context, "pp_notification_data", noticeId, count + 1);
            }
            NotificationData.setLastNoticedDate(context, noticeId, curDatetime);
        }

        NotificationData.setNoticedCountDaily(context, noticedCount);
        NotificationData.setDatabaseErrorCount(context, errorCount);

        // The global last date feeds both the daily reset and the interval checks at the start of
        // each loop iteration in sendNotifications.
        if (context != null && curDatetime != null) {
            PrefsStore.putString(context, "pp_notification_data", "last_noticed_date",
                    curDatetime);
        }
    }

    /**
     * indicate isToday
     *
     * @param context
     * @param dateTime format yyyy/MM/dd HH:mm:ss
     * @return 今日の日時の場合 true
     */
    private static boolean isToday(final Context context, final String dateTime) {
        // A missing date counts as not today, which makes callers reset the matching counters.
        if (dateTime == null) {
            return false;
        }
        try {
            if (TextUtils.isEmpty(dateTime)) {
                return false;
            }
            // The zone is built from the current UTC offset text and is used only to parse
            // dateTime.
            SimpleDateFormat zoneFormat = new SimpleDateFormat("Z", Locale.US);
            String timeZoneID = zoneFormat.format(new Date());
            TimeZone tz = TimeZone.getTimeZone(timeZoneID);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US);
            sdf.setTimeZone(tz);
            Date date = sdf.parse(dateTime);
            Calendar calLast = Calendar.getInstance(tz);
            calLast.setTime(date);
            // Both the parsed time and now are reduced to yyyy/MM/dd text in the default zone and
            // parsed back to midnight, so two times on the same day, e.g. 08:00 and 23:59, both
            // become that day's 00:00 and compare equal.
            SimpleDateFormat ymd = new SimpleDateFormat("yyyy/MM/dd", Locale.US);
            String strLast = ymd.format(calLast.getTime());
            Date dtLast = ymd.parse(strLast);
            strLast = ymd.format(new Date());
            Date dtCur = ymd.parse(strLast);
            long dateLast = dtLast.getTime();
            long dateCur = dtCur.getTime();

            return dateCur == dateLast;
        } catch (Exception ex) {
            // A parse failure is reported asynchronously and treated as not today.
            EventDispatcher.reportErrorAsync(context, ExceptionMapper.wrap(ex));
            return false;
        }
    }

    /**
     * Check if the message is for this user
     */
    private boolean matchesTargeting(final Context context, final NoticeData notice, final HashMap<String, String[]> segments) {
        // Check segments
        if (notice.getSegments() != null) {
            // Segment targeting passes when at least one SegmentGroup matches the user data from
            // PPSettingsManager; a null segment list skips this filter.
            boolean result = false;
            List<SegmentGroup> seglist = notice.getSegments();

            HashMap<String, String> userData = PPSettingsManager.getUserDataHash(context);
            for (SegmentGroup segmentGroup : seglist) {
                // OR条件で一致した場合
                boolean matched = false;
                // AND条件ですべて一致したキーの数
                int matchedKeyCount = 0;
                // In an OR group any key whose user value equals one listed target matches at
                // once, e.g. {"area":["a","b"]} with user area "b". In an AND group a key counts
                // only when every listed target equals the user value, and the group needs every
                // key counted.
                for (Map.Entry<String, String[]> e : segmentGroup.entrySet()) {
                    String[] targetList = e.getValue();
                    String attr = userData.get(e.getKey());
                    // A key absent from user data is skipped, so in an AND group it leaves
                    // matchedKeyCount short of the key count and that group fails.
                    if (attr == null) {
                        continue;
                    }
                    int trueCount = 0;
                    for (String target : targetList) {
                        if (attr.equals(target)) {
                            ++trueCount;
                            if (!segmentGroup.isAllMatch()) {
                                matched = true;
                                break;
                            }
                        }
                    }
                    if (matched) {
                        break;
                    }
                    // trueCount reaches targetList.length only when each listed target equals
                    // attr, e.g. ["x"] with attr "x" gives 1 == 1.
                    if (segmentGroup.isAllMatch() && trueCount == targetList.length) {
                        ++matchedKeyCount;
                    }
                }
                // For AND conditions, need to know if ALL matched for each group
                if (matched || (segmentGroup.isAllMatch() && matchedKeyCount == segmentGroup.keySet().size())) {
                    result = true;
                    break;
                }
            }
            if (!result) {
                return false;
            }
        }

        // Location targeting passes only when segments holds a home, work or other list and one of
        // the notice's location types, lowercased, maps to a list containing its location ID; null
        // segments reject the notice.
        if (notice.getPoiConfig() != null) {
            boolean result = false;
            PoiConfig poiConfig = notice.getPoiConfig();

            if (segments != null
                    && (segments.get("home") != null
                    || segments.get("work") != null
                    || segments.get("other") != null)) {
                for (String type : poiConfig.getLocationTypes()) {
                    if (segments.get(type.toLowerCase(Locale.getDefault())) != null) {
                        for (String id : segments.get(type.toLowerCase(Locale.getDefault()))) {
                            if (id.equals(poiConfig.getLocationId())) {
                                result = true;
                                break;
                            }
                        }
                    }
                    if (result) {
                        break;
                    }
                }
            }
            if (!result) {
                return false;
            }
        }

        // Member group targeting needs the server-provided member_group_id list to contain the
        // notice's group ID; null segments reject the notice.
        if (notice.getMemberGroupId() != null) {
            boolean result = false;
            String memberGroupId = notice.getMemberGroupId();

            if (segments != null && segments.get("member_group_id") != null) {
                for (String id : segments.get("member_group_id")) {
                    if (id.equals(memberGroupId)) {
                        result = true;
                        break;
                    }
                }
            }

            if (!result) {
                return false;
            }
        }
        return true;
    }


    /**
     * TIME
     */
    private static boolean isAllowedAtTime(final Context context, final FrequencyConfig frqConfig) {
        // Returns false only when both times are set, they are not the 00:00 to 00:00 pair, and
        // DateUtil.isInTimeRange reports now inside them, so the range is a blocked period rather
        // than an allowed one.
        try {
            String time_from = frqConfig.getStartTime();
            String time_to = frqConfig.getEndTime();

            if (!TextUtils.isEmpty(time_from) && !TextUtils.isEmpty(time_to) && !(time_from.equals("00:00") && time_to.equals("00:00"))) {
                // Check the time of day
                if (DateUtil.isInTimeRange(time_from, time_to)) {
                    // don't show
                    return false;
                }
            }
        } catch (Exception e) {
            // Any exception, including one from a null frqConfig, is reported and the check
            // passes, so an error here does not block a notice.
            EventDispatcher.reportErrorAsync(context, ExceptionMapper.wrap(e));
        }
        return true;
    }

    /**
     * A limit of 0 or below disables each rule. Example: daily limit 3 with dailyCount 3 fails; an
     * interval of 30 minutes allows 1,800,000 ms, so a lastDate 20 minutes old (1,200,000 ms)
     * fails. The 60000L literal keeps the product in long arithmetic. Exceptions are reported and
     * the check passes.
     */
    private static boolean isWithinDailyLimit(final Context context, final FrequencyConfig frqConfig, final int dailyCount, final String lastDate) {
        try {
            int dailyFrequencyLimit = frqConfig.getDailyLimit();
            if (dailyFrequencyLimit > 0) {
                // 広告の許容表示回数以上ならundisplay
                if (dailyFrequencyLimit <= dailyCount) {
                    // 許容表示回数超过 - undisplay
                    return false;
                }
            }

            int frequencyTimeLimit = frqConfig.getIntervalMinutes();
            // A null lastDate skips the interval rule, as before the first display.
            if (frequencyTimeLimit > 0 && lastDate != null) {
                long resTime = DateUtil.millisSinceUtcNow(lastDate);
                if (resTime <= frequencyTimeLimit * 60000L) {
                    // Displayed within alloted time
                    return false;
                }
            }
        } catch (Exception e) {
            EventDispatcher.reportErrorAsync(context, ExceptionMapper.wrap(e));
        }
        return true;
    }

    /**
     * Same shape as isWithinDailyLimit but uses the per-notification settings and the DB record's
     * count; a null record passes the count rule. Unlike isWithinDailyLimit, lastDate goes to
     * DateUtil without a null check, and any exception from there is reported with the check
     * passing.
     */
    private static boolean isWithinPerNotificationLimit(final Context context, final FrequencyConfig frqConfig, final NotificationRecord notifyRecord, final String lastDate) {
        try {
            int frequencyPerNotificationLimit = frqConfig.getPerNotificationLimit();
            if (frequencyPerNotificationLimit > 0) {
                if (notifyRecord != null && frequencyPerNotificationLimit <= notifyRecord.count) {
                    // display limit reached - undisplay
                    return false;
                }
            }

            int frequencyMinutesPerNotificationLimit = frqConfig.getNotificationIntervalMinutes();
            if (frequencyMinutesPerNotificationLimit > 0) {
                long resTime = DateUtil.millisSinceUtcNow(lastDate);
                if (resTime <= frequencyMinutesPerNotificationLimit * 60000L) {
                    // display within allotted time - undisplay
                    return false;
                }
            }
        } catch (Exception e) {
            EventDispatcher.reportErrorAsync(context, ExceptionMapper.wrap(e));
        }
        return true;
    }


    /**
     * Reads the global last-shown timestamp written by recordNotice; a null context or absent
     * value gives null.
     */
    private static String getLastNoticedDate(final Context context) {
        String retValue = null;
        if (context == null) {
            retValue = null;
        } else {
            retValue = PrefsStore.getString(context, "pp_notification_data", "last_noticed_date");
        }
        if (retValue == null) {
            return null;
        } else {
            return retValue;
        }
    }


    /**
     * Get notices using specified criteria
     */
    public final void sendNotifications(final Context context, final PPTagInf tagInfo, final boolean isFromTap) {
        // Without a context or tag nothing is fetched, counted or reported.
        if (context == null || tagInfo == null) {
            return;
        }

        /**
         * check frequency configuration
         */
        // last aggregated notice date
        String lastNotiDate = getLastNoticedDate(context);
        // notification count aggregated for the day
        int noticeCount = 0;

        // validate last aggregated date
        if (isToday(context, lastNotiDate)) {
            // read notification count aggregated for the day
            noticeCount = getNoticedCountDaily(context);
        } else {
            // if it's not today
            // reset aggregated data
            NotificationData.setNoticedCountDaily(context, 0);
            // A new day zeroes both the daily total and the DB failure count, so the
            // preferences-only path also ends at the first run of each day; noticeCount stays 0.
            NotificationData.setDatabaseErrorCount(context, 0);
        }

        // The cached config counts as stale when absent, when it lacks an update time, or when it
        // is at least an hour old.
        boolean isRefresh = false;
        FrequencyConfig frequencyConfig = FrequencyConfigStore.load(context);
        if (frequencyConfig == null) {
            isRefresh = true;
        } else {
            Date updatedDate = frequencyConfig.getUpdatedAt();
            if (updatedDate == null) {
                isRefresh = true;
            } else {
                Date curDate = new Date();

                long diffMillis = DateUtil.diffMillis(curDate, updatedDate);
                // 3600 s is 3,600,000 ms; a config updated 59 minutes ago (3,540,000 ms) is still
                // fresh and is used for the local checks below.
                long fetchIntervalMillis = TimeUnit.SECONDS.toMillis(3600L);
                if (fetchIntervalMillis <= diffMillis) {
                    isRefresh = true;
                }
            }
        }

        // Local pre-checks run only with a fresh cached config and stop the whole run before any
        // network request; with a stale one only the config from the fetched list applies.
        if (!isRefresh) {
            if (!isWithinDailyLimit(context, frequencyConfig, noticeCount, lastNotiDate)) {
                ErrorNotifier.notifyCause(context, new PPErrorCause(
                        PPErrorCause.ErrorKind.NOTIFICATION, PPErrorCause.ErrorCause.FREQUENCY_LOCAL_PER_DAY));
                return;
            }
            if (!isAllowedAtTime(context, frequencyConfig)) {
                ErrorNotifier.notifyCause(context, new PPErrorCause(
                        PPErrorCause.ErrorKind.NOTIFICATION, PPErrorCause.ErrorCause.FREQUENCY_LOCAL_NG_TIME));
                return;
            }
        }

        // 通知に必要な情報を取得
        NoticeLoader loader = new NoticeLoader(context);
        loader.setTagInfo(tagInfo);
        NoticeResult noticeResult = loader.fetchNotices();
        // A null result ends the run with UnsupportedOperationException, which propagates to the
        // caller.
        if (noticeResult == null) {
            throw new UnsupportedOperationException();
        }
        List<NoticeData> list = noticeResult.getNotices();
        // Element 0 is reserved for frequency settings, so a list with one element or fewer has no
        // notice to show.
        if (list == null || list.size() <= 1) {
            ErrorNotifier.notifyCause(context, new PPErrorCause(
                    PPErrorCause.ErrorKind.NOTIFICATION, PPErrorCause.ErrorCause.NOTIFICATION_INFO));
            return;
        }

        // 通知リストチェック
        for (int index = 1; index < list.size(); ++index) {
            // Starts at index 1 to skip the frequency entry; one rejected ID throws
            // IllegalArgumentException and aborts the run before anything is shown.
            NoticeData n = list.get(index);
            if (!PhoneNumberChecker.isValidPhoneNumber(n.getId())) {
                throw new IllegalArgumentException();
            }
        }

        // first oneは頻度情報
        NoticeData notice = list.get(0);
        // The first element's config governs the run-level limits; removing it leaves only
        // displayable notices in list.
        FrequencyConfig frqConfig = notice.getFrequencyConfig();
        list.remove(0);

        HashMap<String, String[]> segments = null;
        // Segments are fetched only when the result asks for them; otherwise segments stays null,
        // which makes any POI or member group targeting fail.
        if (noticeResult.needsUserInfo()) {
            UserInfoRequest userInfoRequest = new UserInfoRequest(context);
            segments = userInfoRequest.fetchUserInfo();
            if (segments == null) {
                throw new IllegalArgumentException();
            }
        }

        // APPDATA_ONLY通知のリスト
        List<NoticeData> appdataNotice = new ArrayList<NoticeData>();

        // display push
        for (NoticeData targetNotice : list) {
            // Re-read on every iteration because recordNotice updates them after each display;
            // e.g. with a 10-minute interval, once one notice is shown its fresh timestamp makes
            // the following notices in this run fail the interval rule.
            noticeCount = getNoticedCountDaily(context);
            String lastNoticeDate = getLastNoticedDate(context);
            // 广告显示次数和时间检查
            if (!isWithinDailyLimit(context, frqConfig, noticeCount, lastNoticeDate)) {
                ErrorNotifier.notifyCause(context, new PPErrorCause(
                        PPErrorCause.ErrorKind.NOTIFICATION, PPErrorCause.ErrorCause.FREQUENCY));
                continue;
            }

            if (!isAllowedAtTime(context, frqConfig)) {
                ErrorNotifier.notifyCause(context, new PPErrorCause(
                        PPErrorCause.ErrorKind.NOTIFICATION, PPErrorCause.ErrorCause.FREQUENCY));
                continue;
            }

            targetNotice.setFromTag(isFromTap);
            // 広告の表示回数をリセットする
            String id = targetNotice.getId();
            // From here lastNoticeDate holds this notice's own last date, which the later checks
            // use instead of the global one; if it is not today the notice's count is cleared
            // first.
            lastNoticeDate = NotificationData.getLastNoticedDate(context, id);
            if (!isToday(context, lastNoticeDate)) {
                // 日付が違っている場合にリセット
                NotificationData.clearNoticedCount(context, id);
            }
            // Targeting runs after the reset, so a rejected notice still has a stale count
            // cleared.
            if (!matchesTargeting(context, targetNotice, segments)) {
                continue;
            }

            // Get Tag or Content IDs for push tap event
            String tagKind = null;
            String tagId = null;
            String contentId = null;
            // Tag kind, tag ID and content ID stay null when the tag has no element; they are
            // passed on to display and event reporting.
            PPElementInf element = tagInfo.getElement();
            if (element != null) {
                tagKind = element.getKind();
                tagId = tagInfo.getTagId();
                contentId = element.getId();
            }

            // Failed DB writes accumulate in this counter through recordNotice; from 10 onward the
            // loop uses preferences only.
            int errorCount = 0;
            if (context != null) {
                errorCount = PrefsStore.getInt(context, "pp_notification_data", "database_error_count", 0);
            }

            // データベースエラーが起きている場合は、DBを使わずに頻度チェックする
            if (0 < errorCount && 10 <= errorCount) {

                // This branch repeats the targeting check and compares the per-notice preferences
                // counter against the notice's own config; a default config skips the per-notice
                // frequency checks.
                if (!matchesTargeting(context, targetNotice, segments)) {
                    continue;
                }

                // 広告毎の表示回数を取得する
                int notificationCount = NotificationData.getNoticedCount(context, targetNotice.getId());

                // 広告毎の頻度設定を取得する
                FrequencyConfig oneFrequencyConfig = targetNotice.getFrequencyConfig();

                // 広告毎の頻度設定がある場合
                if (!FrequencyHelper.isDefault(oneFrequencyConfig)) {

                    // 広告毎の頻度チェック
                    if (!isWithinDailyLimit(context, oneFrequencyConfig, notificationCount, lastNoticeDate) ||
                            !isAllowedAtTime(context, oneFrequencyConfig)) {
                        ErrorNotifier.notifyCause(context, new PPErrorCause(
                                PPErrorCause.ErrorKind.NOTIFICATION, PPErrorCause.ErrorCause.FREQUENCY));

                        continue;
                    }
                }

                // In this path every notice goes to the notification bar whatever its display
                // type, and none is added to the APPDATA_ONLY list.
                jp.evvetro.android.notification.NotificationDispatcher.showPushNotification(context, targetNotice, tagKind, tagId, contentId);

                // noticeCount was read at the top of this iteration, so this is the new daily
                // total; errorCount is stored unchanged.
                ++noticeCount;

                // レコードの更新を行う
                recordNotice(context, noticeCount, errorCount, targetNotice.getId());
                continue;
            }

            NotificationRecord nRecord = null;

            // 広告毎の頻度設定を取得する
            FrequencyConfig oneFrequencyConfig = targetNotice.getFrequencyConfig();

            // DBから頻度記録を取得する
            NotificationDao dao = NotificationDaoFactory.getReadableNotificationDao(context);

            // A missing readable DAO is handled like a missing record, which later leads to an
            // insert.
            if (dao == null) {
                nRecord = null;
            } else {
                // 広告毎の表示回数と頻度記録を取得する
                nRecord = dao.findByKey(context, id);
            }
            // History checks run only when the notice has a DB record or a stored last date; a
            // first-ever notice goes straight to the time window check.
            if (nRecord != null || !TextUtils.isEmpty(lastNoticeDate)) {
                // 広告毎の表示回数のチェック
                if (!isWithinPerNotificationLimit(context, frqConfig, nRecord, lastNoticeDate)) {
                    ErrorNotifier.notifyCause(context, new PPErrorCause(
                            PPErrorCause.ErrorKind.NOTIFICATION, PPErrorCause.ErrorCause.FREQUENCY_PER_NOTIFICATION));

                    continue;
                } else if (oneFrequencyConfig != null) {
                    // 広告毎の表示回数と表示間隔をチェックする
                    nRecord = FrequencyHelper.updateDailyState(context, nRecord, oneFrequencyConfig);
                    // The record returned by updateDailyState just above replaces nRecord and is
                    // what gets written later. A null per-notice last date skips the
                    // per-notification check but still reaches the daily check, where it disables
                    // the interval rule.
                    String lastNotifyDate = NotificationData.getLastNoticedDate(context, id);
                    if (lastNotifyDate != null && !isWithinPerNotificationLimit(context, oneFrequencyConfig, nRecord, lastNotifyDate)) {
                        ErrorNotifier.notifyCause(context, new PPErrorCause(
                                PPErrorCause.ErrorKind.NOTIFICATION, PPErrorCause.ErrorCause.FREQUENCY_PER_NOTIFICATION));
                        continue;
                    }
                    // 広告毎の1日の表示回数と表示間隔をチェックする
                    int noticeCountDaily = NotificationData.getNoticedCount(context, id);
                    // This daily rule counts from the per-notice preferences counter, not from the
                    // DB record.
                    if (!isWithinDailyLimit(context, oneFrequencyConfig, noticeCountDaily, lastNotifyDate)) {
                        ErrorNotifier.notifyCause(context, new PPErrorCause(
                                PPErrorCause.ErrorKind.NOTIFICATION, PPErrorCause.ErrorCause.FREQUENCY_PER_DAY));
                        continue;
                    }
                }
            }

            // The per-notice time window applies to every notice that reaches here, with or
            // without history.
            if (oneFrequencyConfig != null && !isAllowedAtTime(context, oneFrequencyConfig)) {
                ErrorNotifier.notifyCause(context, new PPErrorCause(
                        PPErrorCause.ErrorKind.NOTIFICATION, PPErrorCause.ErrorCause.FREQUENCY_NG_TIME));
                continue;
            }

            // NotificationBar表示
            if (NoticeData.DisplayType.NOTIFICATION_BAR.equals(targetNotice.getDisplayType())) {
                // 通知バー表示
                jp.evvetro.android.notification.NotificationDispatcher.showPushNotification(context, targetNotice, tagKind, tagId, contentId);
            } else if (NoticeData.DisplayType.APPDATA_ONLY.equals(targetNotice.getDisplayType())) {
                // APPDATA_ONLY通知は通知バーに出さず、リストに追加する
                appdataNotice.add(targetNotice);

                // APPDATA_ONLYのときは即座にIMP送信
                if (context != null && targetNotice != null) {
                    // Copies into final locals because the anonymous Runnable can only capture
                    // effectively final variables, and tagKind, tagId and contentId are reassigned
                    // above.
                    final String tagKind1 = tagKind;
                    final String tagId1 = tagId;
                    final String contentId1 = contentId;
                    final NoticeData appNotice = targetNotice;
                    Runnable r = new Runnable() {
                        @Override
                        public void run() {
                            // In SDK development mode each APPDATA_ONLY notice appends a line to a
                            // log kept in preferences; a missing log is started fresh.
                            if (MetaDataConfig.isSdkDevelop(context)) {
                                // ＜テスト用コード＞
                                // テストの際に利用するDB内にログを出力する
                                String def = "";
                                String noticeId = appNotice.getId();
                                String header = "noticeId:" + noticeId + " (アプリデータのみ通知)" + "\n";
                                // 現在のログ残量を取得
                                String nowLog = PrefsStore.getString(context, "dummy_pref_data", "dummy_notify_log");
                                if (nowLog == null) {
                                    // 初回は空文字
                                    nowLog = def;
                                }
                                // 最新のログとマージ
                                String saveNotifyLog = nowLog + header;
                                PrefsStore.putString(context, "dummy_pref_data", "dummy_notify_log", saveNotifyLog);
                            }

                            // Notices flagged as notice events are sent as push events, others as
                            // impressions, both tagged "app".
                            if (!appNotice.isNoticeEvent()) {
                                EventDispatcher.impEvent(context, String.valueOf(appNotice.getId()), appNotice.getTitle(),
                                        appNotice.getMessage(), "app", tagKind1, tagId1, contentId1);
                            } else {
                                EventDispatcher.sendPushEvent(context, String.valueOf(appNotice.getId()), appNotice.getTitle(),
                                        appNotice.getMessage(), "app", tagKind1, tagId1, contentId1);
                            }
                        }
                    };
                    // Events are sent on the notification thread, so the loop continues without
                    // waiting for them.
                    ThreadManager.getInstance().postToNotificationThread(r);
                }
            } else {
                // Any other display type is skipped without updating records or counters.
                continue;
            }
            String tagInfId = tagInfo.getTagId();
            // レコード更新
            boolean updated = false;
            // A notice with no DB record gets a new record with count 1 and today's date as
            // yyyy-MM-dd; an existing record is incremented and stamped with updatedAt.
            if (nRecord == null) {
                // レコード追加
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.JAPAN);
                String regDate = sdf.format(new Date());
                NotificationRecord rec = new NotificationRecord();
                rec.noticeId = id;

                rec.count = 1;
                rec.tagId = tagInfId;
                rec.date = regDate;

                List<NotificationRecord> noticeRecords = new ArrayList<NotificationRecord>();
                noticeRecords.add(rec);
                NotificationDao ndao = NotificationDaoFactory.getWritableNotificationDao(context);
                if (ndao != null) {
                    updated = ndao.insert(context, noticeRecords);
                }
            } else {
                // レコード更新
                List<NotificationRecord> noticeRecords = new ArrayList<NotificationRecord>();
                nRecord.count++;
                nRecord.updatedAt = DateUtil.formatUtcNow("yyyy/MM/dd HH:mm:ss.SSS");
                noticeRecords.add(nRecord);

                NotificationDao ndao = NotificationDaoFactory.getWritableNotificationDao(context);
                if (ndao != null) {
                    updated = ndao.update(context, noticeRecords);
                }

            }
            // A missing writable DAO also counts as a failed write; each failure raises
            // errorCount, which recordNotice persists and which switches later runs to the
            // preferences-only path once it reaches 10.
            if (!updated) {
                errorCount++;
            }

            noticeCount = noticeCount + 1;

            // レコードの更新を行う
            recordNotice(context, noticeCount, errorCount, id);
        }
        // All APPDATA_ONLY notices collected in this run, possibly none, are handed over after the
        // loop; an early return or exception skips this call.
        WifiTagManager.getInstance().notifyNotifications(appdataNotice);
    }
}
