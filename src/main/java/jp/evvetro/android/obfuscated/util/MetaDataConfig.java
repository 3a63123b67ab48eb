/*
 * Reads boolean flags and a retry count from the application's manifest meta-data and serves them
 * from a process-wide cache. Each getter first calls loadMetaData, which on the first successful
 * read copies a fixed set of keys into a new map and publishes it through the volatile field;
 * later calls return at once. While the cache is null, because meta-data is absent or the lookup
 * failed, getters return their defaults and the next call retries the load. serverUrl reads
 * PP_SERVER_URL directly on every call and does not use the cache.
 */
package jp.evvetro.android.obfuscated.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.HashMap;

import jp.evvetro.android.obfuscated.error.ExceptionMapper;
import jp.evvetro.android.obfuscated.events.EventDispatcher;

/*
 * マニフェストのmeta-dataから設定を読み込むクラス
 */
public final class MetaDataConfig {

    /**
     * Null until a load succeeds; volatile so a map published by one thread is seen fully by
     * others. Once set it is never replaced, so the values stay fixed for the life of the process.
     */
    private static volatile HashMap<String, Object> cache = null;

    /**
     * PP_SANDBOXの設定値を取得します。
     * 
     * @param context コンテキスト
     * @return 実行結果。デフォルトは<code>false</code>
     */
    public static boolean isSandbox(Context context) {
        loadMetaData(context);
        // loadMetaData stores every flag key, using false for keys absent from the manifest, so
        // containsKey is true whenever the cache exists. A false result comes from an absent key,
        // a false value or a missing cache.
        if ((cache != null) && cache.containsKey("PP_SANDBOX")) {
            return (Boolean) cache.get("PP_SANDBOX");
        }
        return false;
    }

    /**
     * PP_S3_AUTH_DISUSE_FLAGの設定値を取得します。
     * 
     * @param context コンテキスト
     * @return 実行結果。デフォルトは<code>false</code>
     */
    public static boolean isS3AuthDisused(Context context) {
        loadMetaData(context);
        if ((cache != null) && cache.containsKey("PP_S3_AUTH_DISUSE_FLAG")) {
            return (Boolean) cache.get("PP_S3_AUTH_DISUSE_FLAG");
        }
        return false;
    }

    /**
     * PP_SDK_DEVELOP_FLAGの設定値を取得します。
     * 
     * @param context コンテキスト
     * @return 実行結果。デフォルトは<code>false</code>
     */
    public static boolean isSdkDevelop(Context context) {
        loadMetaData(context);
        if ((cache != null) && cache.containsKey("PP_SDK_DEVELOP_FLAG")) {
            return (Boolean) cache.get("PP_SDK_DEVELOP_FLAG");
        }
        return false;
    }

    /**
     * PP_CONVERSION_SANDBOXの設定値を取得します。
     * 
     * @param context コンテキスト
     * @return 実行結果。デフォルトは<code>false</code>
     */
    public static boolean isConversionSandbox(Context context) {
        loadMetaData(context);
        if ((cache != null) && cache.containsKey("PP_CONVERSION_SANDBOX")) {
            return (Boolean) cache.get("PP_CONVERSION_SANDBOX");
        }
        return false;
    }

    /**
     * コンバージョンの再送最大回数を呼び出します。
     * 
     * @param context コンテキスト
     * @return コンバージョン最大回数。デフォルトは<code>3</code>
     */
    public static int getMaxConversionSendCount(Context context) {
        loadMetaData(context);
        if ((cache != null) && cache.containsKey("PP_MAX_COUNT_TRY_SEND_CONVERSION")) {
            // The stored value is an Integer from Bundle.getInt, which yields 0 when the manifest
            // entry is not an int, so such an entry reads as 0 here rather than the default 3.
            String max = cache.get("PP_MAX_COUNT_TRY_SEND_CONVERSION").toString();
            try {
                return Integer.valueOf(max);
            } catch (NumberFormatException e) {
                // A value that fails to parse is reported asynchronously and the default of 3 is
                // returned.
                EventDispatcher.reportErrorAsync(context, ExceptionMapper.wrap(e));
            }
        }
        // Used when the key was not declared or the cache is still null.
        return 3;
    }

    /**
     * PP_CUSTOM_OPEN_NOTIFICATIONの設定値を取得します。
     * 
     * @param context コンテキスト
     * @return 実行結果。デフォルトは<code>false</code>
     */
    public static boolean isCustomOpenNotification(Context context) {
        loadMetaData(context);
        if ((cache != null) && cache.containsKey("PP_CUSTOM_OPEN_NOTIFICATION")) {
            return (Boolean) cache.get("PP_CUSTOM_OPEN_NOTIFICATION");
        }
        return false;
    }

    /**
     * PP_CUSTOM_PUSH_NOTIFICATIONの設定値を取得します。
     * 
     * @param context コンテキスト
     * @return 実行結果。デフォルトは<code>false</code>
     */
    public static boolean isCustomPushNotification(Context context) {
        loadMetaData(context);
        if ((cache != null) && cache.containsKey("PP_CUSTOM_PUSH_NOTIFICATION")) {
            return (Boolean) cache.get("PP_CUSTOM_PUSH_NOTIFICATION");
        }
        return false;
    }

    /**
     * PP_DEBUG_ERROR_CAUSE_NOTIFICATIONの設定値を取得します。
     * 
     * @param context コンテキスト
     * @return 実行結果。デフォルトは<code>false</code>
     */
    public static boolean isDebugErrorCauseNotification(Context context) {
        loadMetaData(context);
        if ((cache != null) && cache.containsKey("PP_DEBUG_ERROR_CAUSE_NOTIFICATION")) {
            return (Boolean) cache.get("PP_DEBUG_ERROR_CAUSE_NOTIFICATION");
        }
        return false;
    }

    /**
     * PP_APP_CONFIGの設定値を取得します。
     * 
     * @param context コンテキスト
     * @return 実行結果。デフォルトは<code>false</code>
     */
    public static boolean isAppConfig(Context context) {
        loadMetaData(context);
        if ((cache != null) && cache.containsKey("PP_APP_CONFIG")) {
            return (Boolean) cache.get("PP_APP_CONFIG");
        }
        return false;
    }

    /**
     * PP_DEBUG_GEO_AREA_KEYの設定値を取得します。
     *
     * @param context コンテキスト
     * @return 実行結果。デフォルトは<code>false</code>
     */
    public static boolean isDebugGeoAreaKey(Context context) {
        loadMetaData(context);
        if ((cache != null) && cache.containsKey("PP_DEBUG_GEO_AREA_KEY")) {
            return (Boolean) cache.get("PP_DEBUG_GEO_AREA_KEY");
        }
        return false;
    }

    /**
     * The URL with its scheme and host replaced by the meta-data PP_SERVER_URL (for example
     * "http://127.0.0.1:8080/") when the app declares it; otherwise the URL unchanged.
     */
    public static String serverUrl(Context context, String url) {
        try {
            // Meta-data is read on every call here rather than through the cache, so this method
            // does not depend on loadMetaData having succeeded.
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            String base = (info.metaData == null) ? null : info.metaData.getString("PP_SERVER_URL");
            // A missing or empty PP_SERVER_URL leaves the URL unchanged, as does a failed package
            // lookup.
            if (base == null || base.length() == 0) {
                return url;
            }
            // Trailing slashes are stripped from base, and the lowercase scheme plus host are
            // stripped from url, so the path supplies the single joining slash. A base ending in
            // "8080/" and a url with path "/v1/a" give the base without its slash followed by
            // "/v1/a". A url without a matching scheme is appended whole.
            return base.replaceAll("/+$", "") + url.replaceFirst("^[a-z]+://[^/]+", "");
        } catch (PackageManager.NameNotFoundException e) {
            return url;
        }
    }

    // meta-dataの値を初回のみ読み込み、キャッシュします
    private static void loadMetaData(Context context) {
        // Fast path after the first successful load. Concurrent first calls may each build a map;
        // the last assignment wins, and all such maps hold the same contents.
        if (cache != null) {
            return;
        }
        try {
            PackageManager manager = context.getPackageManager();
            ApplicationInfo info = manager.getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            // Absent meta-data returns without setting the cache, so every getter falls back to
            // its default and each later call asks the package manager again.
            if ((info == null) || (info.metaData == null)) {
                return;
            }
            String[] data = {
                    "PP_SANDBOX",
                    "PP_DISUSE_GCM_FLAG",
                    "PP_S3_AUTH_DISUSE_FLAG",
                    "PP_SDK_DEVELOP_FLAG",
                    "PP_DISUSE_LOGGER_FLAG",
                    "PP_CONVERSION_SANDBOX",
                    "PP_CUSTOM_OPEN_NOTIFICATION",
                    "PP_CUSTOM_PUSH_NOTIFICATION",
                    "PP_DEBUG_ERROR_CAUSE_NOTIFICATION",
                    "PP_DEBUG_GEO_AREA_KEY",
                    "PP_APP_CONFIG"
            };
            // The map is filled completely before it is published as the cache.
            HashMap<String, Object> map = new HashMap<String, Object>();
            for (String key : data) {
                // getBoolean gives false for any absent key, so the map always holds every listed
                // key.
                map.put(key, info.metaData.getBoolean(key));
            }
            // The count is stored only when declared, so its getter can tell absence apart and
            // fall back to 3.
            if (info.metaData.containsKey("PP_MAX_COUNT_TRY_SEND_CONVERSION")) {
                map.put("PP_MAX_COUNT_TRY_SEND_CONVERSION",
                        info.metaData.getInt("PP_MAX_COUNT_TRY_SEND_CONVERSION"));
            }
            cache = map;
        } catch (PackageManager.NameNotFoundException | NullPointerException e) {
            // A failure leaves the cache null, and a later call tries again. Until then the
            // getters return their defaults.
            Logger.d();
            // The failure is reported asynchronously and not rethrown, so getters still return a
            // value.
            EventDispatcher.reportErrorAsync(context, ExceptionMapper.wrap(e));
        }
    }
}
