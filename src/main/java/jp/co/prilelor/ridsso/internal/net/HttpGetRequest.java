/*
 * Sends a blocking HTTP GET using the URI, query parameters, headers and timeouts held by
 * HttpRequest, and turns the outcome into an HttpResponse. A normal reply goes to
 * getSuccessResponse. A FileNotFoundException, which HttpURLConnection raises for some error
 * statuses, is routed to getErrorResponse. Any other IOException becomes a Failure. Every path
 * disconnects the connection in the finally block.
 */
package jp.co.prilelor.ridsso.internal.net;

import android.annotation.TargetApi;
import android.os.Build;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Set;

import jp.co.prilelor.ridsso.utils.UriUtils;

/**
 * HTTP GET を行うクラス
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class HttpGetRequest extends HttpRequest {

    @SuppressWarnings("unused")
    private static final String TAG = "HttpGetRequest";

    public HttpGetRequest(@NonNull final String uri) {
        super(uri);
    }

    /**
     * HTTP GETを実行する. 注意: 本メソッドは同期処理を行うため呼び出し時はAsyncTaskなどから呼び出す必要がある.
     *
     * @return 成功・失敗・エラーレスポンス
     * @throws MalformedURLException uriがURL形式として不適切である場合にスローされる
     */
    @Override
    @NonNull
    public HttpResponse execute() throws MalformedURLException {
        final URL url;
        // Parameters are appended to the URI only when at least one is present. Otherwise the URI
        // is used as given.
        if (param != null && param.size() > 0) {
            url = new URL(UriUtils.appendParams(uri, param).toString());
        } else {
            // A malformed URI throws MalformedURLException here, before the try block, so it
            // reaches the caller instead of becoming a Failure.
            url = new URL(uri);
        }

        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) url.openConnection();
            // キャッシュ設定を有効にするか
            connection.setUseCaches(false);
            // Redirects are not followed, so a 3xx reply comes back to this code as it is.
            connection.setInstanceFollowRedirects(false);
            // 読み取りタイムアウト設定
            connection.setReadTimeout(readTimeOutMillis);
            // 接続タイムアウト設定
            connection.setConnectTimeout(connectTimeOutMillis);
            // HTTPメソッドを設定
            connection.setRequestMethod("GET");
            // ヘッダ情報を設定
            if (header != null && header.size() > 0) {
                final Set<String> keys = header.keySet();
                for (final String key : keys) {
                    final String value = header.get(key);
                    // Entries with an empty or null key or value are skipped instead of being sent
                    // as blank headers.
                    if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                        connection.addRequestProperty(key, value);
                    }
                }
            }

            connection.connect();

            return getSuccessResponse(connection);
        } catch (final FileNotFoundException e) {
            // A null connection means the exception was thrown before openConnection returned.
            if (connection == null) {
                return new HttpResponse.Failure(e);
            }
            try {
                final HttpResponse.Error errorResponse = getErrorResponse(connection);
                // Falls back to a Failure carrying the original exception when no error response
                // is built.
                return errorResponse != null
                        ? errorResponse : new HttpResponse.Failure(e);
            } catch (final IOException readException) {
                // A failure while reading the error reply replaces the original exception.
                return new HttpResponse.Failure(readException);
            }
        } catch (final IOException e) {
            return new HttpResponse.Failure(e);
        } finally {
            // This runs after the returned response has been built, so the connection is released
            // on success, on error and on failure alike.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
