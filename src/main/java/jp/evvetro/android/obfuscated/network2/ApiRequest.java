/*
 * Holds the shared request state for the fetchers in this package. Each instance has its own URL,
 * header list, body list, app key and UUID, while the Context and NetworkManager sit in static
 * fields that every subclass instance reuses. Subclasses check credentials with isTokenValid, add
 * signed headers where needed, and then send their headers or bodies through httpClient
 * themselves. Credentials and the app key are read from the DeviceId singleton, so a token refresh
 * written there is visible to the next signed request.
 */
package jp.evvetro.android.obfuscated.network2;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

import jp.evvetro.android.obfuscated.device.DeviceId;
import jp.evvetro.android.obfuscated.error.ExceptionMapper;
import jp.evvetro.android.obfuscated.events.EventDispatcher;
import jp.evvetro.android.obfuscated.network.NetworkManager;
import jp.evvetro.android.obfuscated.network.S3Request;
import jp.evvetro.android.obfuscated.util.DateUtil;

/**
 * サーバリクエストの共通パラメータを設定するクラス.
 */
public abstract class ApiRequest {
    /** URLデータ. */
    public String url;
    /** リクエストヘッダ情報. */
    public ArrayList<Pair<String, String>> headers;
    /** リクエストボディ情報. */
    public ArrayList<String> jsonBodies;
    /** コンテキスト情報. */
    protected static Context context;
    /** HTTP通信の処理クラス. */
    protected static NetworkManager httpClient;
    /** アプリ認証情報. */
    public String appKey;
    /** UUID. */
    protected String uuid;
    /** APIレスポンスデータ. */
    private String response;

    /**
     * コンテキストを設定するコンストラクタ.
     *
     * @param context コンテキスト
     */
    public ApiRequest(final Context context) {
        // A null context keeps the Context stored by an earlier instance, so some instance must be
        // built with a non-null Context before DeviceId lookups here have one to use.
        if (context != null) {
            ApiRequest.context = context;
        }
        this.appKey = DeviceId.getInstance(ApiRequest.context).appAuthKey;
        this.jsonBodies = new ArrayList<String>();
        this.headers = new ArrayList<Pair<String, String>>();
        this.uuid = DeviceId.getInstance(ApiRequest.context).getUuid();
        // The client is created once and then shared by all instances and subclasses; a later
        // Context does not replace it.
        if (httpClient == null) {
            httpClient = NetworkManager.getInstance(ApiRequest.context);
        }
    }

    /**
     * トークンの有効期限が有効か判定する.
     *
     * @return 判定結果
     */
    protected static boolean isTokenValid() {
        DeviceId deviceId = DeviceId.getInstance(context);

        // A token counts only when all three credential strings are non-empty; otherwise the
        // method returns false without reading the expiration.
        if (!TextUtils.isEmpty(deviceId.accessKeyId)
                && !TextUtils.isEmpty(deviceId.secretAccessKey)
                && !TextUtils.isEmpty(deviceId.sessionToken)) {
            String expiration = deviceId.expiration;
            long expTs = 0;
            try {
                // If parsing fails, expTs stays 0, so the difference below is negative and the
                // token is treated as invalid.
                expTs = DateUtil.parseToMillis(expiration, "yyyy-MM-dd'T'HH:mm:ss'Z'");
            } catch (Exception exception) {
                EventDispatcher.reportErrorAsync(context, ExceptionMapper.wrap(exception));
            }
            long nowTs = 0;
            try {
                Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                // Date.getTime gives epoch milliseconds, so the UTC zone chosen for the Calendar
                // does not change the value compared below.
                nowTs = cal.getTime().getTime();
            } catch (Exception exception) {
                EventDispatcher.reportErrorAsync(context, ExceptionMapper.wrap(exception));
            }
            // 有効期限まで10分以上残っている場合のみ有効とする.
            if (expTs - nowTs >= 600000L) {
                return true;
            }
        }
        return false;
    }

    /**
     * APIレスポンスデータを設定する.
     *
     * @param apiResult APIレスポンスデータ
     */
    protected final void setResponse(final String apiResult) {
        this.response = apiResult;
    }

    /**
     * 署名済みのヘッダーを追加する.
     *
     * @param s3Folder         S3のフォルダ名
     * @param requestFileName リクエスト対象のファイル名
     */
    protected final void addSignedHeaders(final String s3Folder, final String requestFileName) {
        // Each call appends four headers (Authorization, x-amz-security-token, Date,
        // Cache-Control) to this instance's list, so a second call on one instance adds them
        // again; the DeviceId credentials must already be current, which callers ensure through
        // isTokenValid or TokenFetcher first.
        DeviceId deviceId = DeviceId.getInstance(context);
        String accessKeyId = deviceId.accessKeyId;
        String secretAccessKey = deviceId.secretAccessKey;
        String sessionToken = deviceId.sessionToken;
        String requestDate = DateUtil.formatNow();
        // 署名の作成.
        String signature = S3Request.createSignature(context,
                appKey, s3Folder, requestFileName,
                accessKeyId, secretAccessKey, sessionToken);
        // Authorization Header.
        Pair<String, String> headerAuthorization = new Pair<String, String>("Authorization", (new StringBuffer()).append("AWS").append(" ").append(accessKeyId).append(":").append(signature).toString());
        // The value takes the form "AWS <accessKeyId>:<signature>", with the signature built from
        // the app key, folder, file name and the three credentials.
        headers.add(headerAuthorization);
        // Security Token Header.
        Pair<String, String> headerToken = new Pair<String, String>("x-amz-security-token", sessionToken);
        headers.add(headerToken);
        // Date Header.
        Pair<String, String> headerDate = new Pair<String, String>("Date", requestDate);
        headers.add(headerDate);
        // cache-control header.
        Pair<String, String> headerCacheControl = new Pair<String, String>("Cache-Control", "no-cache, no-store");
        headers.add(headerCacheControl);
    }

    /**
     * APIレスポンスデータを取得する.
     *
     * @return APIレスポンスデータ
     */
    protected final String getResponse() {
        return this.response;
    }
}
