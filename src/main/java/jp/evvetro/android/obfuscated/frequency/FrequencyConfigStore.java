/*
 * Persists the notification-frequency settings as an XML properties file and rebuilds a
 * FrequencyConfig from it. load hands the file to parseSettings only when all seven keys are
 * present; otherwise it returns zeroed limits and a 00:00 quiet window. parseSettings converts
 * each value on its own, so one bad number is reported and replaced by its default without
 * touching the others. save writes the same seven keys to the same file name and directory, so the
 * key names and the date pattern must stay in step between the methods.
 */
package jp.evvetro.android.obfuscated.frequency;

import android.content.Context;
import android.text.TextUtils;

import java.util.Date;
import java.util.Properties;

import jp.evvetro.android.obfuscated.error.ExceptionMapper;
import jp.evvetro.android.obfuscated.events.EventDispatcher;
import jp.evvetro.android.obfuscated.util.DateUtil;
import jp.evvetro.android.obfuscated.util.XmlPropertiesStore;

/**
 * 設定保存マネージャ
 */
public final class FrequencyConfigStore {
    /**
     * 設定のロード
     * @param context コンテキスト
     * @return 設定
     */
    public static FrequencyConfig load(Context context) {

        // A null result, or a file missing even one key, falls through to the defaults below.
        Properties rawSettings = XmlPropertiesStore.loadProperties("pp_app_frequency_config.xml", "/ppsdk2/frequency", context);
        FrequencyConfig settings;
        if (rawSettings != null && rawSettings.containsKey("max_notice_count_daily") &&
                rawSettings.containsKey("ng_start_time") &&
                rawSettings.containsKey("ng_end_time") &&
                rawSettings.containsKey("user_push_interval_time") &&
                rawSettings.containsKey("push_interval_time") &&
                rawSettings.containsKey("push_limit") &&
                rawSettings.containsKey("config_update_day")) {
            settings = parseSettings(context, rawSettings);
        } else {
            // The fallback sets no config update day, and these zero counts and 00:00 times are
            // exactly what FrequencyHelper.isDefault treats as default.
            settings = new FrequencyConfig();

            settings.setMaxNoticeCountDaily(0);
            settings.setUserPushIntervalTime(0);
            settings.setNgStartTime("00:00");
            settings.setNgEndTime("00:00");
            settings.setPushLimit(0);
            settings.setPushIntervalTime(0);
        }
        return settings;
    }

    /**
     * 設定を読み込んで返す
     * @param context コンテキスト
     * @param rawSettings 読み込んだプロパティ
     * @return FrequencySetting 設定クラス
     */
    private static FrequencyConfig parseSettings(Context context, final Properties rawSettings) {
        // １日の通知上限
        int nMaxNoticeCountDaily = 1;
        // Only NumberFormatException is caught: non-numeric or out-of-int-range text such as
        // "3000000000" is reported and the daily limit stays 1. An empty value also leaves 1,
        // while the other counters below fall back to 0.
        try {
            String strMaxNoticeCountDaily = XmlPropertiesStore.readProperty(rawSettings, "max_notice_count_daily");
            if (!TextUtils.isEmpty(strMaxNoticeCountDaily)) {
                nMaxNoticeCountDaily = Integer.valueOf(strMaxNoticeCountDaily);
            }
        } catch (NumberFormatException e) {
            EventDispatcher.reportErrorAsync(context, ExceptionMapper.wrap(e));
        }

        // ユーザー毎の通知間隔
        int nNoticeIntervalTime = 0;
        try {
            String strNoticeIntervalTime = XmlPropertiesStore.readProperty(rawSettings, "user_push_interval_time");
            if (!TextUtils.isEmpty(strNoticeIntervalTime)) {
                nNoticeIntervalTime = Integer.valueOf(strNoticeIntervalTime);
            }
        } catch (NumberFormatException e) {
            EventDispatcher.reportErrorAsync(context, ExceptionMapper.wrap(e));
        }

        // 通知毎の通知間隔
        int nPushTimeInterval = 0;
        try {
            String strPushTimeInterval = XmlPropertiesStore.readProperty(rawSettings, "push_interval_time");
            if (!TextUtils.isEmpty(strPushTimeInterval)) {
                nPushTimeInterval = Integer.valueOf(strPushTimeInterval);
            }
        } catch (NumberFormatException e) {
            EventDispatcher.reportErrorAsync(context, ExceptionMapper.wrap(e));
        }

        // 通知上限
        int nPushLimit = 0;
        try {
            String strPushLimit = XmlPropertiesStore.readProperty(rawSettings, "push_limit");
            if (!TextUtils.isEmpty(strPushLimit)) {
                nPushLimit = Integer.valueOf(strPushLimit);
            }
        } catch (NumberFormatException e) {
            EventDispatcher.reportErrorAsync(context, ExceptionMapper.wrap(e));
        }

        // 時間帯（通知禁止時刻）
        String ngStartTime = XmlPropertiesStore.readProperty(rawSettings, "ng_start_time");
        // Both quiet-window times are copied as text with no format check, so an empty value stays
        // empty.
        String ngEndTime = XmlPropertiesStore.readProperty(rawSettings, "ng_end_time");

        // 設定更新日時
        String d = XmlPropertiesStore.readProperty(rawSettings, "config_update_day");
        Date configUpdateDay = null;
        // If parsing fails for any reason, the error is reported and the update day stays null
        // instead of aborting the load.
        try {
            configUpdateDay = DateUtil.parseDate(d, "yyyy/MM/dd HH:mm:ss.SSS");
        } catch (Exception e) {
            EventDispatcher.reportErrorAsync(context, ExceptionMapper.wrap(e));
        }

        FrequencyConfig settings = new FrequencyConfig();

        settings.setMaxNoticeCountDaily(nMaxNoticeCountDaily);
        settings.setUserPushIntervalTime(nNoticeIntervalTime);
        settings.setNgStartTime(ngStartTime);
        settings.setNgEndTime(ngEndTime);
        settings.setPushIntervalTime(nPushTimeInterval);
        settings.setPushLimit(nPushLimit);
        settings.setConfigUpdateDay(configUpdateDay);

        return settings;
    }

    /**
     * 設定をXMLファイルに保存
     * @param config 設定
     * @param context コンテキスト
     */
    public static void save(final FrequencyConfig config, final Context context) {
        // java.util.Properties rejects null values, so both quiet-window times must be non-null
        // before saving. The numbers are written as decimal text that parseSettings reads back
        // with Integer.valueOf.
        final Properties properties = new Properties();
        properties.setProperty("max_notice_count_daily", String.valueOf(config.getMaxNoticeCountDaily()));
        properties.setProperty("user_push_interval_time", String.valueOf(config.getUserPushIntervalTime()));
        properties.setProperty("ng_start_time", config.getNgStartTime());
        properties.setProperty("ng_end_time", config.getNgEndTime());
        properties.setProperty("push_interval_time", String.valueOf(config.getPushIntervalTime()));
        properties.setProperty("push_limit", String.valueOf(config.getPushLimit()));
        // Uses the same pattern as parseSettings, so the stored text parses back to the same
        // instant, milliseconds included.
        properties.setProperty("config_update_day", DateUtil.formatDate(config.getConfigUpdateDay(), "yyyy/MM/dd HH:mm:ss.SSS"));

        // Writes to the same file name and directory that load reads, so the next load finds all
        // seven keys and takes the parsing path.
        XmlPropertiesStore.saveProperties(properties, "pp_app_frequency_config.xml", "/ppsdk2/frequency", context);
    }
}
