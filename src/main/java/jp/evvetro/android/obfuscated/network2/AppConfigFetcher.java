/*
 * Downloads the app settings file and copies its status, created stamp and geo-area limits into
 * the pp_app_config preferences. The request is signed unless the metadata disables S3 auth. The
 * write is skipped when the fetched created stamp equals the stored one, and the method returns
 * true only for status 2000 with a created value.
 */
package jp.evvetro.android.obfuscated.network2;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;

import org.json.JSONObject;

import jp.evvetro.android.obfuscated.device.StatusResponse;
import jp.evvetro.android.obfuscated.error.ExceptionMapper;
import jp.evvetro.android.obfuscated.events.EventDispatcher;
import jp.evvetro.android.obfuscated.json.JsonMapper;
import jp.evvetro.android.obfuscated.network.S3Request;
import jp.evvetro.android.obfuscated.settings.PrefsStore;
import jp.evvetro.android.obfuscated.util.MetaDataConfig;

/**
 * アプリ設定ファイル取得クライアント.
 */
public final class AppConfigFetcher extends ApiRequest {
    /**
     * コンテキストを設定するコンストラクタ.
     *
     * @param context コンテキスト
     */
    public AppConfigFetcher(final Context context) {
        super(context);
    }

    /**
     * アプリ設定ファイルを取得する.
     *
     * @return 完了フラグ
     */
    public final boolean fetchAppConfig() {
        // Signing is skipped when S3 auth is marked as disused; otherwise a missing or near-expiry
        // token is refreshed first, and a failed refresh ends the call with false.
        if (!MetaDataConfig.isS3AuthDisused(context)) {
            // 有効期限を確認.
            if (!isTokenValid() && !new TokenFetcher(context).fetchToken()) {
                return false;
            }
            addSignedHeaders(null, "app_config.json.gz");
        }
        try {
            // With a null appKey the url field is left unchanged, so the request goes to whatever
            // url the instance already held.
            if (appKey != null) {
                url = S3Request.buildUrl(appKey, null, "app_config.json.gz", uuid);
            }
            HashMap<String, String> appConfig = new HashMap<String, String>();
            String response = httpClient.request(headers, null, url);
            if (TextUtils.isEmpty(response)) {
                return false;
            } else {
                appConfig = JsonMapper.toMap(new JSONObject(response));
                StatusResponse statusResponse = new StatusResponse(appConfig);
                // Only status 2000 with a non-null created value counts as success; any other
                // status, or a missing created value, falls through to return false.
                if (statusResponse.getCreated() != null && 2000 == statusResponse.getStatusCode()) {
                    String lastCreated =
                            PrefsStore.getString(context, "pp_app_config", "pp_created");
                    // An unchanged created stamp means the stored settings are current, so nothing
                    // is rewritten and the call still reports true.
                    if (statusResponse.getCreated().equals(lastCreated)) {
                        return true;
                    }
                    // 設定データの更新をする.
                    PrefsStore.put(context, "pp_app_config", "pp_status_code",
                            2000);
                    PrefsStore.put(context, "pp_app_config", "pp_created",
                            statusResponse.getCreated());
                    PrefsStore.put(context, "pp_app_config", "pp_geoarea_detect_limit",
                            statusResponse.getGeoareaDetectLimit());
                    PrefsStore.put(context, "pp_app_config", "pp_geoarea_polygon_enable",
                            statusResponse.isPolygonEnable());
                    // The enable flag is derived from the limit: a limit of 5 stores true, and a
                    // limit of 0 or less stores false.
                    PrefsStore.put(context, "pp_app_config", "pp_geoarea_detect_limit_enable",
                            statusResponse.getGeoareaDetectLimit() > 0);
                    return true;
                }
            }
        } catch (Exception exception) {
            EventDispatcher.reportErrorAsync(context, ExceptionMapper.wrap(exception));
        }
        return false;
    }
}
