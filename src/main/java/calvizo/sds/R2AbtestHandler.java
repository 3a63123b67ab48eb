/*
 * Fetches A/B test case assignments from the SDS server and keeps them in a process-wide map that
 * getTestcase reads. init starts a background SendTask unless the map already has entries and the
 * check interval has not passed. The task first loads the assignments cached in SharedPreferences
 * into the map and adds them to the request, then posts the form to the abtest/ endpoint. When the
 * server answers OK with write_flg set, the returned list replaces the preference cache and
 * updates the map, and the optional listener learns the outcome through onPostExecute.
 */
package calvizo.sds;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Headers;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import calvizo.core.task.AsyncTaskRunnerFactory;
import calvizo.core.util.ConfigUtil;
import calvizo.core.util.IdUtil;
import calvizo.core.util.StringUtil;
import calvizo.sds.util.ReportUtil;
import calvizo.sds.ws.OkHttpClientFactory;

/**
 *
 * ABテストのテストケース判定用クラス
 *
 */
public class R2AbtestHandler {

	/**
	 *
	 * abtest初期化のリスナー
	 *
	 */
	public interface AbtestListener {
		/**
		 * Called after a run that ended without an exception, whether or not the server sent new
		 * assignments.
		 */
		void onInitialized();
		/**
		 * Receives the caught exception; it is null when the run stopped because the package name
		 * was null.
		 */
		void onError(Exception e);
	}

	/**
	 * One test assignment, keyed in S_ABTEST by testId; an instance already in the map is changed
	 * in place when the server sends new values.
	 */
	static class Abtest {
		public String testId;
		public String abtestVersionId;
		public String testcaseName;
	}

	/**
	 * Written by the background task and read by getTestcase from any thread, hence the concurrent
	 * map. Entries are only added or overwritten, never removed, so a test the server drops keeps
	 * its last case in memory until the process ends.
	 */
	private static final ConcurrentHashMap<String, Abtest> S_ABTEST = new ConcurrentHashMap<String, Abtest>();

	/**
	 * 最後にチェックした時刻
	 */
	private static volatile long sCheckTimestamp = 0L;

	/**
	 * チェックのインターバル
	 * 24時間(デフォルト)
	 */
	private static volatile long sCheckInterval = 1000 * 60 * 60 * 24;

	/**
	 * コンストラクタ
	 */
	protected R2AbtestHandler() {
	}

	/**
	 * サーバにデータ送信メソッド
	 *
	 * @param context Context
	 * @return 送信を開始した場合はtrueを、インターバル内で送信しなかった場合はfalseを返す
	 */
	public static boolean init(Context context) {
		// Same as the two-argument form without a listener, so a failure is only logged in debug
		// builds.
		return init(context, null);
	}

	/**
	 * Throttles requests once the map holds at least one entry: with the default interval of
	 * 86,400,000 ms, a call one hour after the last start returns false. While the map is empty,
	 * every call starts a new request.
	 */
	public static boolean init(Context context, AbtestListener listener) {

		// 2回以降の初期化は一定時間後
		if (S_ABTEST.size() > 0
				&& (System.currentTimeMillis() - sCheckTimestamp) < sCheckInterval) {
			return false;
		}

		// Stamped when the request starts, not when it finishes, so the interval counts from the
		// last attempt, including one that later fails.
		sCheckTimestamp = System.currentTimeMillis();

		// 送信タスクを処理
		AsyncTaskRunnerFactory
				.newAsyncTaskRunner(new SendTask<Void, Void, Void>(context,
						listener)).start(new Void[0]);

		// true means only that the task was started; the result arrives through the listener.
		return true;
	}

	/**
	 * Preference file holding the server's last assignment list as a JSON array string under
	 * PREFS_ABTESTS.
	 */
	private static final String PREFS_NAME = "sds-abtest";

	private static final String PREFS_ABTESTS = "abtests";

	/**
	 * Response layout: results holds status, write_flg and, when the list changed, the abtests
	 * array; each item carries test_id, abtest_version_id and testcase_name.
	 */
	private static final String STATUS = "status";

	public static final String STATUS_OK = "OK";

	public static final String STATUS_ERROR = "ERROR";

	private static final String RESULTS = "results";

	private static final String WRITE_FLG = "write_flg";

	public static final String WRITE_FLG_OFF = "0";

	/**
	 * Only the OK and "1" combination makes the task rewrite the caches; any other status or flag
	 * leaves both untouched.
	 */
	public static final String WRITE_FLG_ON = "1";

	private static final String TEST_ID = "test_id";

	private static final String ABTEST_VERSION_ID = "abtest_version_id";

	private static final String TESTCASE_NAME = "testcase_name";

	/**
	 * 送信処理を非同期に行うためのタスク
	 */
	private static class SendTask<Params, Progress, Result> extends
			AsyncTask<Params, Progress, Result> {

		/**
		 * mStatusCode starts as success and is switched to failed on a null package name or on any
		 * caught exception.
		 */
		private static final int STATUS_SUCCESS = 1;
		private static final int STATUS_FAILED = 2;

		private final Context mContext;

		private final AbtestListener mListener;

		private int mStatusCode = STATUS_SUCCESS;

		private Exception mException;

		/**
		 * constructor
		 * @param context Context
		 * @param listener AbtestListener
		 */
		public SendTask(Context context, AbtestListener listener) {
			mContext = context;
			mListener = listener;
		}

		/**
		 * Runs in four steps: resolve the server URL, build the form fields, merge the preference
		 * cache into the map and the request, then post and apply the response. Every exception,
		 * including JSON parse errors and IOException from the network, is caught and recorded. A
		 * failure after the cache step leaves the map holding what the cache supplied.
		 */
		@Override
		protected Result doInBackground(Params... params) {
			try {
				PackageManager pm = mContext.getPackageManager();
				String packageName = mContext.getPackageName();
				// Without a package name there is no app key or meta-data lookup, so the run ends
				// as failed with no exception.
				if (packageName == null) {
					if(ConfigUtil.isDebug()) {
						Log.d("r2core", "Request was canceled. PackageName is null.");
					}
					mStatusCode = STATUS_FAILED;
					return null;
				}

				ApplicationInfo appInfo = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);

				// meta-dataが無い場合はデフォルトのURLを使う
				String baseUrl = appInfo.metaData == null ? null
						: appInfo.metaData.getString(R2SDSConstants.META_SDS_SERVER_URL_KEY);
				// A missing meta-data bundle and a missing key both fall back to the built-in
				// server URL.
				if (baseUrl == null) {
					baseUrl = R2SDSConstants.DEFAULT_SERVER_URL;
				}

				String url = Uri.withAppendedPath(Uri.parse(baseUrl), "abtest/").toString();

				Map<String, String> reqParam = new HashMap<String, String>();
				reqParam.put("appIdText", packageName);
				reqParam.put("appKey", ReportUtil.createAppKey(packageName));
				reqParam.put("deviceId", IdUtil.getUUID(mContext));
				reqParam.put("versionName", getVersionName(mContext));
				reqParam.put("osVersion", Build.VERSION.SDK);
				reqParam.put("apiVersion", R2SDSConstants.API_VERSION);
				reqParam.put("sdkVersion", R2SDSConstants.SDK_VERSION);

				SharedPreferences preferences = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

				// ABテストデータのキャッシュ
				String abtestsJson = preferences.getString(PREFS_ABTESTS, null);

				// On a first run there is no cache, and the request carries no abtests fields.
				if (abtestsJson != null) {

					// A malformed cached string throws here and fails the run before any request
					// is sent.
					JSONArray abtests = new JSONArray(abtestsJson);
					int num = abtests.length();
					for (int i = 0; i < num; i++) {
						JSONObject abtest = abtests.getJSONObject(i);

						Abtest cache = new Abtest();
						cache.testId = abtest.getString(TEST_ID);
						cache.abtestVersionId = abtest.getString(ABTEST_VERSION_ID);
						cache.testcaseName = abtest.getString(TESTCASE_NAME);

						S_ABTEST.put(cache.testId, cache);

						// Indexed names keep each entry's three values grouped in the flat form
						// map, e.g. abtests[0].testId and abtests[1].testId for a cache of two
						// entries.
						reqParam.put("abtests[" + i + "].testId", cache.testId);
						reqParam.put("abtests[" + i + "].abtestVersionId", cache.abtestVersionId);
						reqParam.put("abtests[" + i + "].testcaseName", cache.testcaseName);

						if (ConfigUtil.isDebug()) {
							Log.d("r2core", "PUT ABTEST CACHE MAP" +
									" testId = " + abtest.getString(TEST_ID) +
									" abtestVersionId = " + abtest.getString(ABTEST_VERSION_ID) +
									" testcaseName = " + abtest.getString(TESTCASE_NAME));
						}
					}
				}

				if (ConfigUtil.isDebug()) {
					Log.d("r2core", "ABTEST API REQUEST URL = " + url);
					for (Map.Entry<String, String> param : reqParam.entrySet()) {
						Log.d("r2core", "ABTEST API REQUEST PARAM " + param.getKey() + " = " + param.getValue());
					}
				}

				// ABテストデータの取得
				Request request = createRequest(url, reqParam);

				String json = sendToSDS(request);

				if (ConfigUtil.isDebug()) {
					Log.d("r2core", "ABTEST API RESPONSE JSON = " + json);
				}

				// A body that is not JSON, or a missing results, status or write_flg key, throws
				// JSONException and ends the run as failed.
				JSONObject data = new JSONObject(json);

				JSONObject results = data.getJSONObject(RESULTS);
				boolean isABTestChange = (STATUS_OK.equals(results.getString(STATUS))) &&
						(WRITE_FLG_ON.equals(results.getString(WRITE_FLG)));

				if (isABTestChange) {
					// ステータスOK、かつ比較結果が不一致
					JSONArray abtests = results.getJSONArray("abtests");

					// ABテストデータのキャッシュを更新
					SharedPreferences.Editor editor = preferences.edit();
					// The preference cache takes the server's full list as is, while the map below
					// is merged entry by entry; commit writes to disk before returning, on this
					// background thread.
					editor.putString(PREFS_ABTESTS, abtests.toString());
					editor.commit();

					int num = abtests.length();
					for (int i = 0; i < num; i++) {
						JSONObject abtest = abtests.getJSONObject(i);

						String testId = abtest.getString(TEST_ID);

						// Reusing the existing object updates it in place, so the next getTestcase
						// call sees the new case.
						Abtest cache = getAbtest(testId);
						if (cache == null) {
							cache = new Abtest();
							cache.testId = testId;
						}

						cache.abtestVersionId = abtest.getString(ABTEST_VERSION_ID);
						cache.testcaseName = abtest.getString(TESTCASE_NAME);

						S_ABTEST.put(testId, cache);

						if (ConfigUtil.isDebug()) {
							Log.d("r2core", "UPDATE ABTEST CACHE MAP" +
									" testId = " + testId +
									" abtestVersionId = " + abtest.getString(ABTEST_VERSION_ID) +
									" testcaseName = " + abtest.getString(TESTCASE_NAME));
						}
					}
				}


			} catch (Exception e) {
				if(ConfigUtil.isDebug()) {
					Log.d("r2core", "Failed to get abtest data.", e);
				}
				mStatusCode = STATUS_FAILED;
				mException = e;	// リスナが設定されているときに通知する
			}

			return null;
		}

		/**
		 * Runs after doInBackground returns; with no listener, the result is dropped.
		 */
		@Override
		protected void onPostExecute(Result result) {
			// リスナを通知する
			if (mListener == null) {
				return;
			}

			switch (mStatusCode) {
				case STATUS_SUCCESS:
					mListener.onInitialized();
					break;
				case STATUS_FAILED:
					mListener.onError(mException);
					break;
				default:
					mListener.onError(null);
			}
		}
	}

	/**
	 * ConcurrentHashMap rejects null keys, so a null testId throws NullPointerException here.
	 */
	private static Abtest getAbtest(String testId) {
		return S_ABTEST.get(testId);
	}

	private static final String BR = System.getProperty("line.separator");

	/**
	 * Requestのリクエストオブジェクトを作成する
	 *
	 * @param url 送信URL
	 * @param params 送信パラメータ
	 * @return Request リクエストオブジェクト
	 */
	private static Request createRequest(String url, Map<String, String> params) {

		// Each map entry becomes one form field and also one "key: value" line of the debug log;
		// HashMap gives the fields no fixed order.
		FormEncodingBuilder formEnc = new FormEncodingBuilder();

		StringBuilder builder = new StringBuilder();

		for (Map.Entry<String, String> param: params.entrySet()) {
			formEnc.add(param.getKey(), param.getValue());
			builder.append(param.getKey());
			builder.append(": ");
			builder.append(param.getValue());
			builder.append(BR);
		}

		if (ConfigUtil.isDebug()) {
			Log.e("r2core", "Send the following params to " + url);
			Log.e("r2core", builder.toString());
		}

		return new Request.Builder().url(url).post(formEnc.build())
				.addHeader(R2SDSConstants.CONTENT_TYPE_HEADER,
						R2SDSConstants.CONTENT_TYPE_JSON).build();
	}

	/**
	 * データをサーバに送信する
	 *
	 * @param request リクエスト
	 * @return レスポンスボディ
	 * @throws IOException 通信に失敗した
	 */
	private static String sendToSDS(Request request) throws IOException {
		if (ConfigUtil.isDebug()) {
			Log.d("r2core", "送信先: " + request.urlString());
		}
		// execute blocks until the response arrives, which is why this is called only from
		// doInBackground.
		Response res = OkHttpClientFactory.getOkHttpClient().newCall(request)
				.execute();

		if (ConfigUtil.isDebug()) {
			// デバッグのときにはヘッダーを出力
			Log.d("r2core", "レスポンスを受信しました。");
			Headers resHeaders = res.headers();
			int len = resHeaders.size();
			for (int i = 0; i < len; i++) {
				Log.d("r2core", "レスポンスヘッダ : "
						+ resHeaders.name(i) + "=" + resHeaders.value(i));
			}
		}

		// The body is returned whatever the HTTP status; a non-JSON error body is caught later by
		// the JSON parse in doInBackground.
		return res.body().string();
	}

	/**
	 * getTestcase
	 * @param testId testId
	 * @return testcaseName
	 */
	public static String getTestcase(String testId) {
		// Returns null both for an unknown id and for a blank case name. Until init's task has
		// loaded the cache or a response, every id returns null.
		Abtest abtest = getAbtest(testId);
		if (abtest == null || StringUtil.isBlank(abtest.testcaseName)) {
			return null;
		} else {
			return abtest.testcaseName;
		}
	}

	/**
	 * setCheckInterval
	 * @param interval interval
	 */
	public static void setCheckInterval(long interval) {
		// Milliseconds, compared against differences of System.currentTimeMillis; it takes effect
		// at the next init and neither starts nor cancels a request.
		sCheckInterval = interval;
	}

	/**
	 * バージョン名を取得し、返す。
	 * @param context Context
	 * @return バージョン名
	 */
	private static String getVersionName(Context context) {
		// Null when the package is not found; that null then goes into the request parameters.
		String versionName = null;

		// バージョン名を取得
		try {
			versionName = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			if (ConfigUtil.isDebug()) {
				Log.v("r2core", e.getMessage());
			}
		}

		return versionName;
	}
}
