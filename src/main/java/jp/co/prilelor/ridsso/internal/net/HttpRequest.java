/*
 * Base class for single HTTP requests. It holds the target URI, optional header and param maps and
 * two timeouts, all set through chained setters before a subclass's execute runs. Subclasses open
 * the connection themselves and pass it to getSuccessResponse or getErrorResponse. Each of these
 * reads the whole body into a String and pairs it with the status code and response headers. Both
 * timeouts start at 30 seconds.
 */
package jp.co.prilelor.ridsso.internal.net;

import android.annotation.TargetApi;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.util.List;
import java.util.Map;

@TargetApi(21)
public abstract class HttpRequest {
    public static final int DEFAULT_CONNECT_TIME_OUT_MILLIS = 30 * 1000;
    public static final int DEFAULT_READ_TIME_OUT_MILLIS = 30 * 1000;

    @NonNull
    protected final String uri;
    /**
     * Stored by reference, so changes made to the map before execute are seen by the request; the
     * same holds for param.
     */
    @Nullable
    protected Map<String, String> header;
    @Nullable
    protected Map<String, String> param;
    /**
     * In milliseconds; passed to HttpURLConnection, where 0 means wait without limit.
     */
    protected int readTimeOutMillis;
    protected int connectTimeOutMillis;

    protected HttpRequest(@NonNull String uri) {
        this.uri = uri;
        readTimeOutMillis = DEFAULT_READ_TIME_OUT_MILLIS;
        connectTimeOutMillis = DEFAULT_CONNECT_TIME_OUT_MILLIS;
    }

    @SuppressWarnings("unused")
    @NonNull
    public HttpRequest setHeader(@Nullable Map<String, String> header) {
        this.header = header;
        return this;
    }

    @NonNull
    public HttpRequest setParam(@Nullable Map<String, String> param) {
        this.param = param;
        return this;
    }

    @SuppressWarnings("unused")
    public HttpRequest setReadTimeOutMillis(@IntRange(from = 0) int readTimeOutMillis) {
        if (readTimeOutMillis >= 0) {
            this.readTimeOutMillis = readTimeOutMillis;
        }
        return this;
    }

    @SuppressWarnings("unused")
    public HttpRequest setConnectTimeOutMillis(@IntRange(from = 0) int connectTimeOutMillis) {
        if (connectTimeOutMillis >= 0) {
            this.connectTimeOutMillis = connectTimeOutMillis;
        }
        return this;
    }

    @NonNull
    public abstract HttpResponse execute() throws MalformedURLException;

    @NonNull
    protected HttpResponse.Success getSuccessResponse(@NonNull HttpURLConnection connection) throws IOException {
        String body = readInputStream(connection.getInputStream());
        int code = connection.getResponseCode();
        Map<String, List<String>> headerFields = connection.getHeaderFields();
        return new HttpResponse.Success(code, body, headerFields);
    }

    @Nullable
    protected HttpResponse.Error getErrorResponse(@NonNull HttpURLConnection connection) throws IOException {
        InputStream errorStream = connection.getErrorStream();
        if (errorStream == null) {
            return null;
        }
        String body = readInputStream(errorStream);
        int code = connection.getResponseCode();
        Map<String, List<String>> headerFields = connection.getHeaderFields();
        return new HttpResponse.Error(code, body, headerFields);
    }

    @Nullable
    private String readInputStream(@Nullable InputStream inputStream) throws IOException {
        if (inputStream == null) {
            return null;
        }
        BufferedReader bufferedReader = null;
        try {
            bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            StringBuilder builder = new StringBuilder();
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                builder.append(line);
            }
            return builder.toString();
        } finally {
            // A failure while closing is ignored, so it cannot replace the built body or the
            // exception that ended the read.
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
