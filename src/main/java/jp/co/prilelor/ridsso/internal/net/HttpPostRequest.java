/*
 * Sends one POST over HttpURLConnection and turns the outcome into an HttpResponse; the only
 * exception it throws is for a malformed URI. execute sets up the connection from the timeouts,
 * headers and params held by HttpRequest and writes the params as the request body. It then reads
 * the reply through the base class: getSuccessResponse on the normal path, and getErrorResponse
 * when reading the input stream raises FileNotFoundException. Any other I/O problem becomes
 * HttpResponse.Failure. The connection is disconnected in every path, after the body has been read
 * into a String.
 */
package jp.co.prilelor.ridsso.internal.net;

import android.annotation.TargetApi;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import jp.co.prilelor.ridsso.utils.UriUtils;

@TargetApi(21)
public class HttpPostRequest extends HttpRequest {
    @SuppressWarnings("unused")
    private static final String TAG = HttpPostRequest.class.getSimpleName();

    public HttpPostRequest(@NonNull String uri) {
        super(uri);
    }

    @Override
    @NonNull
    public HttpResponse execute() throws MalformedURLException {
        URL url = new URL(uri);
        HttpURLConnection connection = null;
        DataOutputStream outputStream = null;

        try {
            connection = (HttpURLConnection) url.openConnection();
            connection.setUseCaches(false);
            // Redirects are not followed, so a 3xx reply reaches the caller with its own code and
            // headers.
            connection.setInstanceFollowRedirects(false);
            connection.setReadTimeout(readTimeOutMillis);
            connection.setConnectTimeout(connectTimeOutMillis);
            connection.setRequestMethod("POST");
            connection.setDoInput(true);
            connection.setDoOutput(true);

            //noinspection ConstantConditions
            if (header != null && header.size() > 0) {
                // Entries with an empty or null key or value are skipped rather than sent.
                for (String key : header.keySet()) {
                    String value = header.get(key);
                    if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                        connection.addRequestProperty(key, value);
                    }
                }
            }

            //noinspection ConstantConditions
            if (param != null && param.size() > 0) {
                // The output stream is opened only when there are params; with none, no body is
                // written and the request goes out when the input stream is read.
                outputStream = new DataOutputStream(connection.getOutputStream());
                // writeBytes emits only the low eight bits of each char of the query string built
                // by UriUtils.
                outputStream.writeBytes(UriUtils.toQueryString(param));
                outputStream.close();
                // Nulled after a clean close so the finally block does not close it a second time.
                outputStream = null;
            }

            return getSuccessResponse(connection);
        } catch (FileNotFoundException e) {
            if (connection == null) {
                return new HttpResponse.Failure(e);
            }
            // The input stream is unavailable; try to read the error body instead.
            HttpResponse.Error errorResponse;
            try {
                errorResponse = getErrorResponse(connection);
            } catch (IOException e1) {
                return new HttpResponse.Failure(e1);
            }
            // With no error stream to read, the original exception is reported instead.
            if (errorResponse == null) {
                return new HttpResponse.Failure(e);
            }
            return errorResponse;
        } catch (IOException e) {
            return new HttpResponse.Failure(e);
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException ignored) {
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
