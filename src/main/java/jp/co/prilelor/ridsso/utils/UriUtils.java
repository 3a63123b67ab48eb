/*
 * Builds URIs and query strings from key-value maps, and checks an incoming Uri against an
 * expected scheme, host, path and query. validate compares scheme and host exactly, then the path
 * if one is given, then calls validateKeys for required key names and validateQuery for required
 * values, which flattens the query through getQueryMap. Building skips entries whose key or value
 * is empty, so such parameters drop out without error.
 */
package jp.co.prilelor.ridsso.utils;

import android.annotation.TargetApi;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class UriUtils {
    private static final String TAG = UriUtils.class.getSimpleName();

    private UriUtils() {
    }

    /**
     * URIにキーバリューを設定する.
     *
     * @param uriString URI文字列
     * @param params    設定したいキーバリュー
     * @return キーバリューが設定されたURI
     */
    @NonNull
    public static Uri appendParams(@NonNull String uriString, @NonNull Map<String, String> params) {
        // An empty map returns the parsed input unchanged, without a builder round trip.
        if (params.size() == 0) {
            return Uri.parse(uriString);
        }

        Uri.Builder builder = Uri.parse(uriString).buildUpon();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            // Entries with a null or empty key or value are skipped; appendQueryParameter
            // percent-encodes the rest.
            if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
                continue;
            }
            builder.appendQueryParameter(key, value);
        }
        return builder.build();
    }

    /**
     * キーバリューをクエリパラメータにする.
     *
     * @param params キーバリュー
     * @return クエリパラメータ（key1=value1&key2=value2）
     */
    @NonNull
    public static String toQueryString(@NonNull Map<String, String> params) {
        if (params.size() == 0) {
            return "";
        }

        final StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> item : params.entrySet()) {
            // Encoding happens before the emptiness check, and Uri.encode returns null for null,
            // which is then skipped; for example {"a":"x y"} gives "a=x%20y".
            String key = Uri.encode(item.getKey());
            String value = Uri.encode(item.getValue());
            if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
                continue;
            }

            // The ampersand goes only between pairs, so one pair gives "a=1" and two give
            // "a=1&b=2", in the map's iteration order.
            if (sb.length() != 0) {
                sb.append("&");
            }
            sb.append(key);
            sb.append("=");
            sb.append(value);
        }
        return sb.toString();
    }

    /**
     * URIの検証.
     *
     * @param target    URI
     * @param scheme    スキーム
     * @param host      ホスト
     * @param path      パス
     * @param queryKeys クエリキーの検証
     * @param query     クエリキーバリューの検証
     * @return true:正常 / false:異常
     */
    @TargetApi(11)
    public static boolean validate(@NonNull Uri target, @NonNull String scheme,
                                   @NonNull String host, @Nullable String path,
                                   @Nullable Set<String> queryKeys,
                                   @Nullable Map<String, String> query) {
        // Scheme and host compare case-sensitively; a null scheme or host in the target fails.
        if (!scheme.equals(target.getScheme())) {
            return false;
        }
        if (!host.equals(target.getHost())) {
            return false;
        }
        // A null or empty path skips the path check.
        if (!TextUtils.isEmpty(path) && !target.getPath().equals(path)) {
            return false;
        }
        if (queryKeys != null) {
            // A null set or map skips that check, and an empty one passes.
            if (!validateKeys(target.getQueryParameterNames(), queryKeys)) {
                return false;
            }
        }
        if (query != null) {
            if (!validateQuery(target, query)) {
                return false;
            }
        }
        return true;
    }

    /**
     * クエリパラメータのキーの検証.
     *
     * @param keys     パラメータキー
     * @param matchKey 一致条件キー
     * @return true:正常 / false:異常
     */
    private static boolean validateKeys(@NonNull Set<String> keys, @NonNull Set<String> matchKey) {
        // Extra keys in the URI are allowed; only missing required keys fail.
        return keys.containsAll(matchKey);
    }

    /**
     * クエリパラメータのキーバリューの検証.
     *
     * @param uri 検証するURI
     * @param kvs 一致条件キーバリュー
     * @return true:一致 / false:不一致
     */
    @TargetApi(11)
    private static boolean validateQuery(@NonNull Uri uri, @NonNull Map<String, String> kvs) {
        // getQueryMap keeps the first value for each key, so a repeated key is compared by its
        // first occurrence.
        Map<String, String> queryMap = getQueryMap(uri);
        for (String match_key : kvs.keySet()) {
            String match_value = kvs.get(match_key);
            String value = queryMap.get(match_key);
            // An empty expected value always fails, so this check cannot require a parameter to be
            // empty.
            if (TextUtils.isEmpty(match_value)) {
                return false;
            }
            if (TextUtils.isEmpty(value)) {
                return false;
            }
            // Exact, case-sensitive match: expected {"state":"abc"} passes for ?state=abc and
            // fails for ?state=ABC or a missing state.
            if (!TextUtils.equals(match_value, value)) {
                return false;
            }
        }
        return true;
    }

    @TargetApi(11)
    @NonNull
    private static Map<String, String> getQueryMap(@NonNull Uri uri) {
        Map<String, String> map = new HashMap<>();
        Set<String> keys = uri.getQueryParameterNames();
        if (keys.isEmpty()) {
            return map;
        }

        for (String key : keys) {
            String value = uri.getQueryParameter(key);
            map.put(key, value);
        }
        return map;
    }

}
