/*
 * Applies the frequency config to a per-key notification state. updateDailyState resets the daily
 * notice count once a configured send date has passed since the last notice, and writes the reset
 * both to the state object and to NotificationData. isDefault tells whether a config holds only
 * the fallback values that FrequencyConfigStore.load produces when its file is incomplete.
 */
package jp.evvetro.android.obfuscated.frequency;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import jp.evvetro.android.obfuscated.error.ExceptionMapper;
import jp.evvetro.android.obfuscated.events.EventDispatcher;
import jp.evvetro.android.obfuscated.model.FrequencyState;
import jp.evvetro.android.obfuscated.settings.NotificationData;

/**
 * 通知頻度についての制御クラス
 */
public final class FrequencyHelper {

    /**
     * 設定の日付のうち、現在より前かつ最終通知日より後のものがあれば、
     * 日付が変わっている場合に通知回数と最終通知日をリセットする
     */
    public static <T extends FrequencyState> T updateDailyState(Context context, T state, FrequencyConfig config) {
        // Dates are compared at day precision; a parsed entry stands for midnight at the start of
        // that day.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

        // 現在の日付
        String currentDate = sdf.format(new Date());

        // 送信日
        HashMap<String, String> dates = config.getDates();
        long time = new Date().getTime();

        // With no dates configured, the state is returned untouched and the count is never reset
        // here.
        if(dates == null) return state;

        Iterator<Map.Entry<String, String>> iterator = dates.entrySet().iterator();
        while(iterator.hasNext()) {
            Map.Entry<String, String> entry = iterator.next();
            try {

                String dateString = entry.getValue();
                // Entries holding null or the literal text "null" are skipped. An unparseable
                // entry, or an unparseable lastNoticedDay, is reported and the loop goes on to the
                // next entry.
                if (dateString != null && !"null".equals(dateString)) {
                    Date date = sdf.parse(dateString);

                    // Example: lastNoticedDay is yesterday and an entry holds today's date.
                    // Today's midnight is before now and after yesterday, so the branch is taken;
                    // currentDate differs from lastNoticedDay, so the count is cleared and
                    // lastNoticedDay becomes today. An empty lastNoticedDay also resets, because
                    // it differs from currentDate.
                    if (date.getTime() < time && (state.lastNoticedDay == null || state.lastNoticedDay.equals("") || date.getTime() > sdf.parse(state.lastNoticedDay).getTime())) {
                        boolean isFirstCheck = state.lastNoticedDay == null;
                        boolean isChangedDate = !currentDate.equals(state.lastNoticedDay);

                        if (isFirstCheck || isChangedDate) {
                            // 日付が変わっている場合は初期化する
                            NotificationData.clearNoticedCount(context, state.noticeKey);
                            state.noticedCount = 0;
                            NotificationData.setLastNoticedDate(context, state.noticeKey, null);
                            state.lastNoticedDay = currentDate;
                        }
                        // The loop stops at the first qualifying entry whether or not it reset.
                        // HashMap order is unspecified, but the outcome depends only on
                        // currentDate and lastNoticedDay.
                        break;
                    }
                }
            } catch (ParseException e) {
                EventDispatcher.reportErrorAsync(context, ExceptionMapper.wrap(e));
            }
        }
        return state;
    }

    /**
     * 設定がデフォルト値（数値はすべて0、時刻は00:00）またはnullの場合にtrueを返す
     * @param settings 設定
     * @return デフォルト値の場合true
     */
    public static boolean isDefault(FrequencyConfig settings) {
        if (settings == null) return true;

        int maxNoticeCountDaily = settings.getMaxNoticeCountDaily();
        if (maxNoticeCountDaily != 0) {
            return false;
        }

        // A null time counts as default just like 00:00, and the config update day is not checked.
        String ngStartTime = settings.getNgStartTime();
        if (ngStartTime != null && !ngStartTime.equals("00:00")) {
            return false;
        }

        String ngEndTime = settings.getNgEndTime();
        if (ngEndTime != null && !ngEndTime.equals("00:00")) {
            return false;
        }

        int noticeIntervalTime = settings.getUserPushIntervalTime();
        if (noticeIntervalTime != 0) {
            return false;
        }

        int pushIntervalTime = settings.getPushIntervalTime();
        if (pushIntervalTime != 0) {
            return false;
        }

        int pushLimit = settings.getPushLimit();
        if (pushLimit != 0) {
            return false;
        }
        return true;
    }
}
