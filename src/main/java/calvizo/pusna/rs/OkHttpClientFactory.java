/*
 * Lazily builds one shared OkHttpClient with a 7-second connect timeout and returns that same
 * instance to every caller; the synchronized getter stops concurrent first calls from creating two
 * clients.
 */
package calvizo.pusna.rs;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;

import java.util.concurrent.TimeUnit;

public class OkHttpClientFactory {
    private static OkHttpClient sOkHttpClient;

    public static synchronized OkHttpClient getOkHttpClient() {
        if (sOkHttpClient == null) {
            createOkHttpClient();
        }
        return sOkHttpClient;
    }

    public interface OnOkHttpClientListener {
        Request onCreateRequest(String url);
    }

    private static void createOkHttpClient() {
        sOkHttpClient = new OkHttpClient();
        sOkHttpClient.setConnectTimeout(7, TimeUnit.SECONDS);
    }

}
