/*
 * Sends error and usage reports to a server as form-encoded POST requests, and builds the
 * time-stamped app key that NotificationUtil also puts in its query. send() checks for an app ID,
 * adds the app key to the parameter map, builds the request with createRequest, and posts it
 * synchronously through sendToSDS. After a successful send it deletes a given file. The public
 * constants are the parameter names that callers and NotificationUtil use as keys. All failures in
 * send() are caught and only logged in debug builds.
 */
package calvizo.sds.util;

import android.util.Base64;
import android.util.Log;

import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Headers;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Map;

import calvizo.core.exception.R2SystemException;
import calvizo.core.util.ConfigUtil;
import calvizo.core.util.StringUtil;
import calvizo.sds.R2SDSConstants;
import calvizo.sds.ws.OkHttpClientFactory;

/**
 * クラッシュレポートを送信するユーティリティ.
 */
public final class ReportUtil {

    /** アプリケーション識別ID. */
    public static final String SDS_APP_ID = "appIdText";

    /** 送信日時. */
    public static final String SDS_DATE = "date";

    /** アプリケーションを表すバージョンコード. */
    public static final String SDS_VERSION_CODE = "versionCode";

    /** アプリケーションを表で表したバージョン名. */
    public static final String SDS_VERSION_NAME = "versionName";

    /** 機種名. */
    public static final String SDS_MODEL_NAME = "modelName";

    /** 使用しているデバイス名. */
    public static final String SDS_DEVICE_NAME = "deviceName";

    /** デバイスIDハッシュ. */
    public static final String SDS_DEVICE_ID = "deviceId";

    /** osVersion. */
    public static final String SDS_OS_VERSION = "osVersion";

    /** OSバージョンを表す文字列. */
    public static final String SDS_OS_RELEASE_VERSION = "osReleaseVersion";

    /** 例外発生位置の詳細. */
    public static final String SDS_ERROR_LOCATION = "errorLocation";

    /** 例外名. */
    public static final String SDS_ERROR_NAME = "errorName";

    /** スタックトレース. */
    public static final String SDS_STACKTRACE = "stackTrace";

    /** 意見欄に入力された文字列. */
    public static final String SDS_OPINION_INFO = "opinionInfo";

    /** 例外発生率を表す数値. */
    public static final String SDS_RATE = "rate";

    /** 例外の種類. 0:クラッシュ、1:キャッチされた例外. */
    public static final String SDS_EXCEPTION_TYPE = "exceptionType";

    /** 例外の種類...クラッシュ. */
    public static final String SDS_EXCEPTION_TYPE_CRASH = "0";

    /** 例外の種類...キャッチされた例外. */
    public static final String SDS_EXCEPTION_TYPE_CAUGHT = "1";

    /** アプリキー. */
    public static final String SDS_APP_KEY = "appKey";

    /** 端末ごとの一意ID. */
    public static final String DEVICE_ID = "deviceId";

    /**
     * API VERSION.
     */
    public static final String API_VERSION = "apiVersion";

    /**
     * SDK VERSION.
     */
    public static final String SDK_VERSION = "sdkVersion";

    /** 改行記号. */
    private static final String BR = System.getProperty("line.separator");

    /** 改行記号. */
    private static final String KEY_SEPARATOR = "\n";

    /**
     * Private constructor, so the class is used only through its static members.
     */
    private ReportUtil() {
        // 呼び出し不可
    }

    /**
     * パラメータを渡して送信します.
     * 
     * @param address
     *            送信先アドレス
     * @param params
     *            出力するパラメータを格納するマップ
     */
    public static void send(final String address, final Map<String, String> params) {
        send(address, params, null);
    }

    /**
     * パラメータを渡して送信します<br />
     * ここで渡すfileは送信後に削除されます.
     * 
     * @param address
     *            送信先アドレス
     * @param params
     *            出力するパラメータを格納するマップ
     * @param file
     *            削除対象ファイル
     */
    public static void send(final String address, final Map<String, String> params, final File file) {
        try {
            // A map without a non-blank appIdText is dropped without any request, and the file is
            // kept.
            final String appId = params.get(SDS_APP_ID);
            if (StringUtil.isBlank(appId)) {
                return;
            }

            // The key is written into the caller's own map, so the caller sees appKey added after
            // the call.
            final String appKey = createAppKey(appId);
            // keyを指定する
            params.put(SDS_APP_KEY, appKey);

            final Request request = createRequest(address, params);

            // Blocks until the response is read, so callers must be off the main thread. The file
            // is deleted only after this returns, so a failed send throws first and leaves the
            // file for another try.
            final byte[] responseBody = sendToSDS(request);
            // fileが指定された場合は送信後に削除します.
            if (file != null && file.exists() && !file.delete()) {
                if (ConfigUtil.isDebug()) {
                    Log.w("r2core", "Failed to delete " + file.getAbsolutePath());
                }
            }

            if (ConfigUtil.isDebug()) {
                Log.d("r2core", "response: " + new String(responseBody));
            }

        } catch (Exception e) {
            // Exceptions are swallowed, so callers never learn whether the report was sent.
            if (ConfigUtil.isDebug()) {
                Log.d("r2core", "Failed to send a report.", e);
            }
        }
    }

    /**
     * リクエストの作成.
     * 
     * @param address
     *            送信先アドレス
     * @param params
     *            出力するパラメータを格納するマップ
     * @return リクエスト
     */
    private static Request createRequest(final String address, final Map<String, String> params) {
        // リクエストの作成
        final FormEncodingBuilder formBuilder = new FormEncodingBuilder();

        // Collects one line per parameter, ending with the platform line separator, for the debug
        // log only.
        final StringBuilder stringBuilder = new StringBuilder();
        // Each map entry becomes one form field, in the map's iteration order.
        for (final Map.Entry<String, String> entry : params.entrySet()) {
            formBuilder.add(entry.getKey(), entry.getValue());
            stringBuilder.append(entry.getKey());
            stringBuilder.append(": ");
            stringBuilder.append(entry.getValue());
            stringBuilder.append(BR);
        }
        // In debug builds, every parameter value is logged at error level, including the stack
        // trace and opinion text.
        if (ConfigUtil.isDebug()) {
            Log.e("r2core", "Send the following params to " + address);
            Log.e("r2core", stringBuilder.toString());
        }

        // リクエスト
        return new Request.Builder().url(address).post(formBuilder.build())
                .addHeader(R2SDSConstants.CONTENT_TYPE_HEADER, R2SDSConstants.CONTENT_TYPE_JSON).build();
    }

    /**
     * リクエストを送信.
     * 
     * @param request
     *            リクエスト
     * @return レスポンスデータ
     * @throws IOException
     *             IOException
     */
    private static byte[] sendToSDS(final Request request) throws IOException {
        if (ConfigUtil.isDebug()) {
            Log.d("r2core", "送信先: " + request.urlString());
        }

        // Uses the shared client from OkHttpClientFactory and blocks until the response headers
        // arrive.
        final Response response = OkHttpClientFactory.getOkHttpClient().newCall(request).execute();

        if (ConfigUtil.isDebug()) {
            Log.d("r2core", "レスポンスを受信しました。");
            final Headers responseHeaders = response.headers();
            for (int i = 0, size = responseHeaders.size(); i < size; i++) {
                Log.d("r2core", "レスポンスヘッダ : " + responseHeaders.name(i) + "=" + responseHeaders.value(i));
            }
        }
        // A non-success status closes the body before throwing, which releases the connection. The
        // IOException then skips the file deletion in send().
        if (!response.isSuccessful()) {
            response.body().close();
            throw new IOException("Unexpected response code: " + response.code());
        }
        // The whole body is read into memory when the HTTP status is a success.
        return response.body().bytes();
    }

    /**
     * Appsinfoを送信するのに必要なKeyを作成します.
     * 
     * @param appId
     *            アプリ識別ID
     * @return アプリキー
     * @throws R2SystemException
     *             R2SystemException
     */
    public static String createAppKey(final String appId) throws R2SystemException {

        try {
            // Example: at 1000 ms with an appId of com.example.app, the source is "1000", a
            // newline, then the appId. The fixed KEY_SEPARATOR keeps this format the same on every
            // platform.
            final String source = System.currentTimeMillis() + KEY_SEPARATOR + appId;
            final byte[] sourceBytes = source.getBytes("UTF-8");

            // NO_WRAP leaves line breaks out of the Base64 result, so it can go as a single query
            // or form value.
            return Base64.encodeToString(sourceBytes, Base64.NO_WRAP);

        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported by Java, so this wrapping is there only to satisfy the
            // checked exception.
            throw new R2SystemException(e);
        }
    }

    /**
     * VMバージョンを取得
     * 
     * @return VMバージョン
     */
    public static String getVmVersion() {
        // Returns whatever the runtime reports for java.vm.version, which is null if the property
        // is not set.
        return System.getProperty("java.vm.version");
    }
}
