/*
 * Lazily builds one shared OkHttp client with a seven-second connect timeout, and the synchronized
 * getter makes concurrent first calls create it only once.
 */
package calvizo.sds.ws;

import com.squareup.okhttp.OkHttpClient;

import java.util.concurrent.TimeUnit;

public class OkHttpClientFactory {

	private static OkHttpClient sOkHttpClient;

	public static synchronized OkHttpClient getOkHttpClient() {
		if (sOkHttpClient == null) {
			createOkHttpClient();
		}
		return sOkHttpClient;
	}

	private static void createOkHttpClient() {
		sOkHttpClient = new OkHttpClient();
		sOkHttpClient.setConnectTimeout(7L, TimeUnit.SECONDS);
	}

}
