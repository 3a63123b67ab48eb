/*
 * Fetches the app's notice list for one tag directory and turns it into NoticeData objects inside
 * a NoticeResult. setTagInfo must be called before fetchNotices, since the request path is built
 * from targetTagDir and getResponse(). fetchNotices ensures a token and signed headers when S3
 * authentication is enabled, downloads the list, saves the app-wide frequency config and places it
 * first, then passes each of four notice arrays to parseNotices with a display type. parseNotices
 * drops notices outside their publish window, without notice_id, with unknown condition keys or
 * that fail to parse, and delegates nested parts to the other parse methods.
 */
package jp.evvetro.android.obfuscated.network2;

import android.content.Context;
import android.net.ParseException;
import android.text.TextUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import jp.evvetro.android.PPTagInf;
import jp.evvetro.android.notification.NoticeData;
import jp.evvetro.android.notification.NoticeData.DisplayType;
import jp.evvetro.android.notification.NoticeResult;
import jp.evvetro.android.obfuscated.error.ExceptionMapper;
import jp.evvetro.android.obfuscated.events.EventDispatcher;
import jp.evvetro.android.obfuscated.frequency.FrequencyConfig;
import jp.evvetro.android.obfuscated.frequency.FrequencyConfigStore;
import jp.evvetro.android.obfuscated.json.JsonMapper;
import jp.evvetro.android.obfuscated.network.S3Request;
import jp.evvetro.android.obfuscated.poi.PoiConfig;
import jp.evvetro.android.obfuscated.segment.SegmentGroup;
import jp.evvetro.android.obfuscated.util.DateUtil;
import jp.evvetro.android.obfuscated.util.Logger;
import jp.evvetro.android.obfuscated.util.MetaDataConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * アプリのお知らせを取得する通信
 */
public final class NoticeLoader extends ApiRequest {

    /**
     * The only condition keys a notice may carry; hasUnknownCondition rejects a conditions object
     * holding any other key, and parseNotices reads each of these three through getKey.
     */
    private enum ConditionKey {
        noticeSegmentsConfig("notice_segments_config"),
        noticePoiConfig("notice_poi_config"),
        noticeGroupIdConfig("notice_group_id_config");

        private String key;

        ConditionKey(String key) {
            this.key = key;
        }

        public final String getKey() {
            return key;
        }
    }

    /**
     * Directory prefix of the notice path, set by setTagInfo; while it is null the path begins
     * with the text null.
     */
    private String targetTagDir = null;

    public NoticeLoader(Context context) {
        super(context);
    }

    /**
     * アプリのお知らせを取得する通信を実行する。
     */
    public final NoticeResult fetchNotices() {
        // アプリのお知らせを示すNoticeDataのArrayListを生成
        ArrayList<NoticeData> noticeList = new ArrayList<>();

        // S3認証が無効化されていない場合は署名を付ける
        if (!MetaDataConfig.isS3AuthDisused(context)) {
            // トークンが有効期間外の場合
            if (!isTokenValid()) {
                // トークン取得を試みる
                TokenFetcher tokenFetcher = new TokenFetcher(context);
                // This is the only place fetchNotices returns null; every other completed path
                // returns a NoticeResult.
                if (!tokenFetcher.fetchToken()) {
                    // 通信失敗、処理中断
                    return null;
                }
            }

            // URL の署名を生成
            String path = targetTagDir + "/" + getResponse() + "/notice_list.json.gz";
            // The signed path and the URL below use the same string built from targetTagDir and
            // getResponse(), so both must be set before this call.
            addSignedHeaders("notice", path);
        }
        if (appKey != null) {
            url = S3Request.buildUrl(appKey, "notice",
                    targetTagDir + "/" + getResponse() + "/notice_list.json.gz", uuid);
        }

        NoticeResult noticeResult = new NoticeResult();
        // Stays empty when the reply is empty, which leaves resultCode at 0 and the notices as an
        // empty list.
        HashMap<String, String> map = new HashMap<String, String>();
        try {
            String strResult = httpClient.request(headers, null, url);
            JSONObject json = null;
            if (!TextUtils.isEmpty(strResult)) {
                json = new JSONObject(strResult);
                map = JsonMapper.toNoticeMap(json);
            }
            int resultCode = 0;
            if (!TextUtils.isEmpty(map.get("status_code"))) {
                try {
                    resultCode = Integer.parseInt(map.get("status_code"));
                } catch (NumberFormatException e) {
                    EventDispatcher.reportErrorAsync(context, ExceptionMapper.wrap(e));
                }
            }
            // サーバーから成功が返ってきたら
            if (2000 == resultCode && null != json) {
                FrequencyConfig appFrequencyConfig = null;
                // Both branches save a config, so every success stores one: the parsed object, or
                // the zero default from parseFrequencyConfig(null) when the key is missing or
                // null.
                if (!json.isNull("app_frequency_config")) {
                    appFrequencyConfig = parseFrequencyConfig(
                            json.getJSONObject("app_frequency_config"));
                    FrequencyConfigStore.save(appFrequencyConfig, context);
                } else {
                    appFrequencyConfig = parseFrequencyConfig(null);
                    FrequencyConfigStore.save(appFrequencyConfig, context);
                }

                // アプリ頻度設定をNoticeDataで包み、先頭に挿入する
                NoticeData appData = new NoticeData();
                appData.setFrequencyConfig(appFrequencyConfig);
                // The app config entry is element 0 of the notices on success; its notice id is
                // not set. With notices [a] and data_notices [b], the list is [app config, a as
                // NOTIFICATION_BAR, b as APPDATA_ONLY].
                noticeList.add(appData);

                // notices
                if (null != map.get("notices")) {
                    // The map values are JSON text that is parsed again here; the four arrays are
                    // appended in this fixed order.
                    noticeList.addAll(parseNotices(new JSONArray(map.get("notices")),
                            DisplayType.NOTIFICATION_BAR));
                }
                // condition_notices
                if (null != map.get("condition_notices")) {
                    noticeList.addAll(parseNotices(new JSONArray(map.get("condition_notices")),
                            DisplayType.NOTIFICATION_BAR));
                    // Set whenever the key is present, even if its array is empty or every notice
                    // in it is skipped.
                    noticeResult.setHasConditionNotices(true);
                }
                // data_notices
                if (null != map.get("data_notices")) {
                    noticeList.addAll(parseNotices(new JSONArray(map.get("data_notices")),
                            DisplayType.APPDATA_ONLY));
                }
                // condition_data_notices
                if (null != map.get("condition_data_notices")) {
                    noticeList.addAll(parseNotices(new JSONArray(map.get("condition_data_notices")),
                            DisplayType.APPDATA_ONLY));
                    noticeResult.setHasConditionNotices(true);
                }
            }
        } catch (ParseException | JSONException | NullPointerException e) {
            e.getMessage();
            Logger.error();
            EventDispatcher.reportErrorAsync(context, ExceptionMapper.wrap(e));
            // A parse error drops everything collected so far and yields null notices, while an
            // IOException keeps the list as it was, empty at that point; callers get these as two
            // different results.
            noticeList = null;
        } catch (IOException e) {
            EventDispatcher.reportErrorAsync(context, ExceptionMapper.wrap(e));
        }
        // お知らせの一覧を返す
        noticeResult.setNotices(noticeList);
        return noticeResult;
    }

    /**
     * JSON形式の通知から特定の項目へのアクセスへ可能にするメソッド
     */
    private ArrayList<NoticeData> parseNotices(JSONArray dataArray, DisplayType type) {

        ArrayList<NoticeData> noticeList = new ArrayList<>();
        for (int i = 0; i < dataArray.length(); i++) {
            NoticeData data = new NoticeData();
            // Each element has its own try, so a failure skips only that notice; publish_start and
            // publish_end are required, and a missing one skips it.
            try {
                // 配信期間内の通知か判定する。
                // 範囲内の場合のみ、処理を継続する。
                JSONObject jsonObject = dataArray.getJSONObject(i);
                final String publishStart = jsonObject.getString("publish_start");
                final String publishEnd = jsonObject.getString("publish_end");
                long startLeftTime = DateUtil.millisSinceDate(publishStart,
                        "yyyy-MM-dd HH:mm:ss");
                long endLeftTime = DateUtil.millisSinceDate(publishEnd,
                        "yyyy-MM-dd HH:mm:ss");
                // A notice is kept only when the publish_start value is at most 59000 ms and the
                // publish_end value is above 0: a start value of 60000 skips it, 59000 keeps it,
                // and an end value of 0 skips it.
                if (startLeftTime > 59000L || endLeftTime <= 0) {
                    // 有効期間内ではないので、このお知らせは無視する。
                    continue;
                }
                data.setDisplayType(type);
                // notice_id
                final String noticeId = jsonObject.optString("notice_id", null);
                // A notice without "notice_id" is skipped. The remaining elements are still
                // read.
                if (noticeId == null) {
                    continue;
                }
                data.setNoticeId(noticeId);
                // notice_title
                final String noticeTitle = jsonObject.optString("title", null);
                // title, message, url and distribution_notice_data are optional and become null
                // when the key is absent.
                data.setTitle(noticeTitle);
                // notice_message
                final String noticeMessage = jsonObject.optString("message", null);
                data.setMessage(noticeMessage);
                // notice_url
                final String noticeUrl = jsonObject.optString("url", null);
                data.setUrl(noticeUrl);
                // publish_start
                data.setPublishStart(publishStart);
                // publish_end
                data.setPublishEnd(publishEnd);
                // distribution_notice_data
                final String distribution_data = jsonObject.optString("distribution_notice_data", null);
                data.setDistributionNoticeData(distribution_data);
                // notice_frequency_config
                if (!jsonObject.isNull("notice_frequency_config")) {
                    // Only a notice carrying its own config gets one; otherwise setFrequencyConfig
                    // is not called for it.
                    final JSONObject notice_frequncy_config = jsonObject.getJSONObject("notice_frequency_config");
                    final FrequencyConfig config = parseFrequencyConfig(notice_frequncy_config);
                    data.setFrequencyConfig(config);
                }
                // conditions
                if (!jsonObject.isNull("conditions")) {
                    // Any key outside ConditionKey drops the whole notice instead of ignoring that
                    // key.
                    final JSONObject conditions = jsonObject.getJSONObject("conditions");
                    // 未対応のキーが含まれていた場合は、
                    // そのNoticeDataを無視する。
                    if (hasUnknownCondition(conditions)) {
                        continue;
                    } else {
                        // notice_segments_config
                        if (!conditions.isNull(ConditionKey.noticeSegmentsConfig.getKey())) {

                            final JSONObject noticeSegmentsConfig =
                                    conditions.getJSONObject(ConditionKey.noticeSegmentsConfig.getKey());
                            // getJSONArray throws when segments is missing, which skips the
                            // notice; errors inside parseSegments only shorten the list.
                            final JSONArray jsonSegments = noticeSegmentsConfig.getJSONArray("segments");
                            final List<SegmentGroup> segments = parseSegments(jsonSegments);
                            data.setSegments(segments);
                        }
                        // notice_poi_config
                        if (!conditions.isNull(ConditionKey.noticePoiConfig.getKey())) {

                            final JSONObject noticePoiConfig =
                                    conditions.getJSONObject(ConditionKey.noticePoiConfig.getKey());
                            // The POI object sits under the key poi inside notice_poi_config; a
                            // missing poi skips the notice.
                            final JSONObject jsonPoiConfig = noticePoiConfig.getJSONObject("poi");
                            final PoiConfig poiConfig = parsePoiConfig(jsonPoiConfig);
                            data.setPoiConfig(poiConfig);
                        }
                        // notice_group_id_config
                        if (!conditions.isNull(ConditionKey.noticeGroupIdConfig.getKey())) {

                            final JSONObject noticeGroupIdConfig =
                                    conditions.getJSONObject(ConditionKey.noticeGroupIdConfig.getKey());
                            // group_id is required once notice_group_id_config is present; a
                            // missing value skips the notice.
                            final String groupId = noticeGroupIdConfig.getString("group_id");
                            data.setGroupId(groupId);
                        }
                    }
                }
            } catch (JSONException e) {
                Logger.error();
                // JSON解析にエラーが発生しても処理を継続する。
                EventDispatcher.reportErrorAsync(context, ExceptionMapper.wrap(e));
                // continue jumps past noticeList.add below, so only fully parsed notices are
                // returned.
                continue;
            } catch (Exception e) {
                // JSON解析にエラーが発生しても処理を継続する。
                EventDispatcher.reportErrorAsync(context, ExceptionMapper.wrap(e));
                continue;
            }
            noticeList.add(data);
        }
        return noticeList;
    }

    /**
     * 渡された JSONArray から可能な限り SegmentGroup に変換する。<br />
     */
    private static List<SegmentGroup> parseSegments(JSONArray array) {
        // Stops at the first error and returns the groups built so far: for [g1, bad, g3] the
        // result is [g1], because the failing group is never added.
        final ArrayList<SegmentGroup> segmentGroups = new ArrayList<>();
        try {
            for (int index = 0; index < array.length(); index++) {
                final JSONObject jsonObject = array.getJSONObject(index);
                final SegmentGroup segmentGroup = new SegmentGroup();
                final Iterator<String> keys = jsonObject.keys();
                while (keys.hasNext()) {
                    final String key = keys.next();

                    // segment_group_andor is the one scalar key; every other key must hold an
                    // array, which is converted to a list and stored under that key.
                    if (key.equals("segment_group_andor")) {
                        segmentGroup.setSegmentGroupAndOr(jsonObject.getString("segment_group_andor"));
                    } else {
                        segmentGroup.put(key, JsonMapper.toList(jsonObject.getJSONArray(key)));
                    }
                }
                segmentGroups.add(segmentGroup);
            }
        } catch (JSONException e) {
            e.getMessage();
            Logger.error();
            EventDispatcher.reportErrorAsync(context, ExceptionMapper.wrap(e));
        } catch (Exception e) {
            EventDispatcher.reportErrorAsync(context, ExceptionMapper.wrap(e));
        }
        return segmentGroups;
    }

    /**
     * 通知頻度設定をパースする。<br />
     *
     * @return FrequencyConfig
     */
    private static FrequencyConfig parseFrequencyConfig(
            JSONObject frequencyConfigJSONObject) {
        FrequencyConfig config = new FrequencyConfig();
        // A null object gives the default config: all counts and intervals 0, both NG times 00:00
        // and no reset dates; fetchNotices saves this when app_frequency_config is missing or
        // null.
        if (null == frequencyConfigJSONObject) {
            config.setPushLimit(0);
            config.setPushIntervalTime(0);
            config.setUserPushIntervalTime(0);
            config.setMaxNoticeCount(0);
            config.setNgStartTime("00:00");
            config.setNgEndTime("00:00");
            config.setResetFrequencyDate(null);
            return config;
        }
        try {
            // The four int fields and two NG times are required; an error stops at the failing
            // field, and the config is returned with only the fields set before it.
            config.setPushLimit(
                    frequencyConfigJSONObject.getInt("push_limit"));
            config.setPushIntervalTime(
                    frequencyConfigJSONObject.getInt("push_interval_time"));
            config.setUserPushIntervalTime(
                    frequencyConfigJSONObject.getInt("user_push_interval_time"));
            config.setMaxNoticeCount(
                    frequencyConfigJSONObject.getInt("max_notice_count"));

            config.setNgStartTime(frequencyConfigJSONObject.getString("ng_start_time"));
            config.setNgEndTime(frequencyConfigJSONObject.getString("ng_end_time"));

            // reset_frequency_date
            if (frequencyConfigJSONObject.has("reset_frequency_date")) {
                // has is also true for a key holding JSON null, in which case getJSONObject throws
                // and the reset dates stay unset.
                final JSONObject resetFreqencyJSONObject =
                        frequencyConfigJSONObject.getJSONObject("reset_frequency_date");
                final HashMap<String, String> resetFrequencyMap = new HashMap<>();
                final Iterator<?> keys = resetFreqencyJSONObject.keys();
                while (keys.hasNext()) {
                    final String key = (String) keys.next();
                    final Object object = resetFreqencyJSONObject.get(key);
                    // Only scalar values are kept, each in its string form; for example
                    // {"a":"x","b":[1]} gives {a=x}.
                    if (object instanceof JSONArray || object instanceof JSONObject) {
                        // 値が、配列類のオブジェクト、またはJSONObjectの場合は、処理を行わない。
                        continue;
                    }
                    resetFrequencyMap.put(key, resetFreqencyJSONObject.getString(key));
                }
                config.setResetFrequencyDate(resetFrequencyMap);
            }
        } catch (JSONException e) {
            e.getMessage();
            Logger.error();
            EventDispatcher.reportErrorAsync(context, ExceptionMapper.wrap(e));
        } catch (Exception e) {
            EventDispatcher.reportErrorAsync(context, ExceptionMapper.wrap(e));
        }
        return config;
    }

    /**
     * POI設定をパースする。<br />
     */
    private static PoiConfig parsePoiConfig(JSONObject poiConfigJSONObject) {
        PoiConfig config = new PoiConfig();
        try {
            // Both keys are required; if POI fails neither field is set, and if geoareatag_id
            // fails the POI list is already set.
            config.setPoiList(JsonMapper.toList(poiConfigJSONObject.getJSONArray("POI")));
            config.setGeoAreaTagId(poiConfigJSONObject.getString("geoareatag_id"));
        } catch (JSONException e) {
            e.getMessage();
            Logger.error();
            EventDispatcher.reportErrorAsync(context, ExceptionMapper.wrap(e));
        } catch (Exception e) {
            EventDispatcher.reportErrorAsync(context, ExceptionMapper.wrap(e));
        }
        return config;
    }

    /**
     * conditionsに、未対応のキーが含まれているか判定する。
     *
     * @param conditionsJSONObject JSON形式で記述されたcondition要素。
     * @return 未対応のキーが含まれていたら、trueを返す。
     */
    private static boolean hasUnknownCondition(JSONObject conditionsJSONObject) {
        // Returns true at the first key not among the ConditionKey values; an empty conditions
        // object returns false.
        Iterator<?> iterator = conditionsJSONObject.keys();
        while (iterator.hasNext()) {
            final String key = (String) iterator.next();
            boolean isConditionKey = false;
            for (ConditionKey conditionKey : ConditionKey.values()) {
                if (key.equals(conditionKey.getKey())) {
                    isConditionKey = true;
                    break;
                }
            }
            if (!isConditionKey) {
                return true;
            }
        }
        return false;
    }

    public final void setTagInfo(PPTagInf pptag) {
        // Must run before fetchNotices: it supplies both parts of the request path, targetTagDir
        // and the value later read through getResponse().
        targetTagDir = pptag.getTargetTagDir();
        super.setResponse(pptag.getTagId());
    }

}
