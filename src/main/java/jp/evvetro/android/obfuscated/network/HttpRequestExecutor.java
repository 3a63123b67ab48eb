/*
 * Sends one HTTP GET or POST to a URL resolved from the context and base URL, and returns the
 * response body as a string. It installs a default TLS socket factory, opens the connection, then
 * either applies headers or writes the body. On status 200 it reads the body, unzipping GET bodies
 * as gzip, and records the Date header as server time. On any other status it returns a JSON
 * object holding the status code and the error body. The connection and readers are kept in fields
 * so the finally block can release them on every exit path.
 */
package jp.evvetro.android.obfuscated.network;

import android.content.Context;
import android.util.Pair;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import jp.evvetro.android.obfuscated.error.ExceptionMapper;
import jp.evvetro.android.obfuscated.events.EventDispatcher;
import jp.evvetro.android.obfuscated.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * リクエストのための通信を担当するクラスです。
 */
public final class HttpRequestExecutor {

    /**
     * Shared between the try and finally blocks of execute, so overlapping execute calls on one
     * instance would overwrite each other's connection and streams.
     */
    private HttpURLConnection connection = null;
    private InputStream inputStream = null;
    private BufferedReader reader = null;

    /** サーバーから返却されたタイムです。 */
    private long serverTime = 0;

    /**
     * サーバーのタイムを取得します.
     *
     * @return long サーバーのタイム.
     */
    public final long getServerTime() {
        // Milliseconds since the epoch, taken from the Date header of the last 200 response; it
        // stays 0 until such a response arrives and keeps the old value when the header is
        // missing.
        return this.serverTime;
    }

    /**
     * post
     *
     * @param context コンテキスト
     * @param bodyParams ボディパラメータ
     * @param baseUrl URL
     * @return String 文字列
     */
    public final String post(final Context context, final ArrayList<String> bodyParams, final String baseUrl) throws IOException {
        // No extra headers are sent, and the body strings are written back to back with no
        // separator.
        return this.execute(context, null, bodyParams, baseUrl, "POST");
    }

    /**
     * get
     *
     * @param context コンテキスト
     * @param headerParams ヘッダーパラメータ
     * @param baseUrl URL
     * @return String 文字列
     */
    public final String get(final Context context, final ArrayList<Pair<String, String>> headerParams, final String baseUrl) throws IOException {
        // No body is sent; headerParams may be null, in which case no headers are added.
        return this.execute(context, headerParams, null, baseUrl, "GET");
    }

    /**
     * 通信開始.
     *
     * @param context コンテキスト
     * @param headerParams ヘッダーパラメータ
     * @param bodyParams ボディパラメータ
     * @param baseUrl URL
     * @return String 文字列
     */
    private String execute(
            final Context context,
            final ArrayList<Pair<String, String>> headerParams,
            final ArrayList<String> bodyParams,
            final String baseUrl,
            final String method) throws IOException {

        // Stays "" when execute ends through a caught exception that is not rethrown, so callers
        // get an empty string.
        String ret = "";

        try {

            // 既定のTrustManagerを使うSSLContextをHTTPS通信の既定に設定する
            SSLContext sslcontext = SSLContext.getInstance("TLS");
            // Null key managers, trust managers and random source make init fall back to the
            // platform defaults.
            sslcontext.init(null, null, null);
            // Replaces the process-wide default factory, so it affects every HttpsURLConnection
            // created afterwards, not only this one.
            HttpsURLConnection.setDefaultSSLSocketFactory(sslcontext.getSocketFactory());


            // --- ↓↓↓ Connection ↓↓↓
            URL url = new URL(jp.evvetro.android.obfuscated.util.MetaDataConfig.serverUrl(context, baseUrl));
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod(method);
            // 60000 ms is 60 seconds, applied separately to connecting and to each blocking read.
            connection.setConnectTimeout(60000);
            connection.setReadTimeout(60000);

            // --- ↓↓↓ HEADER ↓↓↓
            if (headerParams != null) {
                for (Pair<String, String> param : headerParams) {
                    // setRequestProperty overwrites an earlier value for the same key, so for
                    // duplicate header names the last pair wins.
                    connection.setRequestProperty(param.first, param.second);
                }
            }

            // --- ↓↓↓ POST ↓↓↓
            if (bodyParams != null) {
                // Output must be enabled before getOutputStream is called, or that call throws.
                connection.setDoOutput(true);
                PrintStream ps = new PrintStream(connection.getOutputStream());
                for (String param : bodyParams) {
                    ps.print(param);
                }
                // Closing flushes the body; getResponseCode below completes the request and reads
                // the status line.
                ps.close();
            }

            if ("GET".equalsIgnoreCase(method)) {
                // Connects explicitly for GET; for POST, writing the body has already opened the
                // connection.
                connection.connect();
            }

            // 200 = HTTP Response OK
            if (HttpURLConnection.HTTP_OK == connection.getResponseCode()) {

                inputStream = connection.getInputStream();

                // GETの応答はgzip圧縮として読み込む
                if (connection.getRequestMethod().equalsIgnoreCase("GET")) {
                    // A GET body that is not gzip makes this constructor throw an IOException,
                    // which is logged and rethrown by the IOException catch below.
                    GZIPInputStream gzip = new GZIPInputStream(inputStream);
                    reader = new BufferedReader(new InputStreamReader(gzip, "utf-8"));
                } else {
                    reader = new BufferedReader(new InputStreamReader(inputStream, "utf-8"));
                }
                StringBuffer sbRet = new StringBuffer();

                String line = "";
                // readLine strips line terminators, so a body of "a\nb" comes back as "ab".
                while ((line = reader.readLine()) != null) {
                    sbRet.append(line);
                }

                ret = sbRet.toString();

                // Parses the HTTP date into milliseconds since the epoch, returning the default 0
                // when the header is absent or unparsable.
                long serverTimeLong = connection.getHeaderFieldDate("Date", 0);
                Logger.debug();

                // Dateが0の場合ヘッダーが無い場合
                if (serverTimeLong > 0) {
                    this.serverTime = serverTimeLong;
                }
            } else {
                // For example, a 404 with body "Not Found" yields
                // {"status_code":404,"message":"Not Found"}; when there is no error stream the
                // message is "".
                JSONObject json = new JSONObject();
                InputStream errorStream = connection.getErrorStream();

                StringBuffer sbRet = new StringBuffer();
                if (errorStream != null) {
                    reader = new BufferedReader(new InputStreamReader(errorStream, "utf-8"));
                    String line = "";
                    while((line = reader.readLine()) != null) {
                        sbRet.append(line);
                    }
                }

                json.put("status_code", connection.getResponseCode());
                json.put("message", sbRet.toString());

                ret = json.toString();
            }

        } catch (UnknownHostException e) {
            // A host lookup failure is only logged, so the caller receives "" rather than an
            // exception.
            e.getMessage();
            Logger.error();
        } catch (IOException e) {
            Logger.error();
            // Other I/O failures propagate to the caller after the finally block has run.
            throw e;
        } catch (JSONException e) {
            Logger.error();
            // A JSONException is reported asynchronously and not rethrown; ret is still "" because
            // it is assigned only after both puts.
            EventDispatcher.reportErrorAsync(context, ExceptionMapper.wrap(e));
        } catch (NoSuchAlgorithmException e) {
            Logger.error();
            EventDispatcher.reportErrorAsync(context, ExceptionMapper.wrap(e));
        } catch (KeyManagementException e) {
            Logger.error();
            EventDispatcher.reportErrorAsync(context, ExceptionMapper.wrap(e));
        } finally {
            try {
                // Runs on every exit; if URL building or opening failed, connection is null and
                // this throws NullPointerException, which the catch below absorbs.
                connection.disconnect();
                connection = null;
                if (inputStream != null) {
                    inputStream.close();
                }
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException e) {
                e.getMessage();
                Logger.error();
            } catch (NullPointerException e) {
                e.getMessage();
                Logger.error();
            }
        }
        return ret;
    }
}
