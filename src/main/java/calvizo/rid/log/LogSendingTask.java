/*
 * Sends one event log to a log server on a background thread, folding in any earlier entries that
 * could not be sent. The constructor normalizes the RID and keeps the event fields, and
 * doInBackground builds the request URL and parameter JSON. Then, under a class-wide lock,
 * doInBackground reads the saved log file, merges the new parameters into it, and posts the result
 * through createRequest and send. When send returns true the saved file is deleted; otherwise the
 * merged JSON is written back through LogFileUtil.printLog.
 */
package calvizo.rid.log;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.squareup.okhttp.Headers;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;

import okio.Buffer;

import org.json.JSONException;
import org.json.JSONObject;

import calvizo.core.util.ApplicationUtil;
import calvizo.core.util.ConfigUtil;

/**
 * ログの送信処理を行います。
 */
class LogSendingTask extends AsyncTask<Void, Void, Void> {

	// 送信データ格納用のフィールド
	private final Context mContext;
	/**
	 * Only mRid is normalized; the other fields are stored as passed, and mLat and mLng are boxed
	 * so they may be null.
	 */
	private final String mRid;
	private final String mEventCategory;
	private final String mEventAction;
	private final String mEventLabel;
	private final String mEventValue;
	private final int mLocationPermissionStatus;
	private final Double mLat;
	private final Double mLng;

	LogSendingTask(Context context, String rid, String eventCategory, String eventAction, String eventLabel,
	        String eventValue, int locationPermissionStatus, Double lat, Double lng) {
		this.mContext = context;
		// 全角スペースを半角スペースに変換してから全角半角変換・trimを行い、一律小文字にする
		if (TextUtils.isEmpty(rid)) {
			// A null or empty rid is stored unchanged; the else branch calls rid.replace and would
			// throw on null.
			mRid = rid;
		}
		else {
			// The full-width space is replaced before the width conversion and trim run, so it is
			// turned into a plain space first.
			mRid = RidLogStringUtil.trim(RidLogStringUtil.convertAllZenToHan(rid.replace("　", " "))).toLowerCase();
		}
		if (ConfigUtil.isDebug()) {
			Log.d("r2core", "RID(全角半角変換済み) : " + mRid);
		}
		this.mEventCategory = eventCategory;
		this.mEventAction = eventAction;
		this.mEventLabel = eventLabel;
		this.mEventValue = eventValue;
		this.mLocationPermissionStatus = locationPermissionStatus;
		this.mLat = lat;
		this.mLng = lng;
	}

	@Override
	protected Void doInBackground(Void... voids) {
		if (ConfigUtil.isDebug()) {
			Log.d("r2core", "送信パラメータ生成処理開始");
		}

		// ログサーバのURL
		String serverUrl = ApplicationUtil.getMetaDataAsString(mContext, Constants.META_SERVER_URL_KEY);
		if (ConfigUtil.isDebug()) {
			Log.d("r2core", "RidLog Server url : " + serverUrl);
		}
		// パスを結合
		String requestUrl = Uri.withAppendedPath(Uri.parse(serverUrl), "log").toString();

		String adobeAnalyticsId = AdobeMobileLibraryUtil.getTrackingIdentifier();

		String pusnaDeviceId = CalviZoPusnaRsUtil.getDeviceId(mContext);

		JSONObject params = ParamJsonBuilder.createParams(this.mContext, this.mRid, this.mEventCategory,
		        this.mEventAction, this.mEventLabel, this.mEventValue, mLocationPermissionStatus, this.mLat,
		        this.mLng, adobeAnalyticsId, pusnaDeviceId);

		if (ConfigUtil.isDebug()) {
			Log.d("r2core", "送信パラメータ生成処理完了");
		}

		try {
			// ログファイルへの読み書きが並行して行われないよう、クラスをロックして同期化する
			synchronized (LogSendingTask.class) {
				if (ConfigUtil.isDebug()) {
					Log.d("r2core", "送信関連処理開始");
				}

				// 既存のログファイルの内容をjsonで読み込み、送信データと合成
				JSONObject logJson = LogFileUtil.createAppendedLogJson(LogFileUtil.readLog(this.mContext), params);
				// 送信し、送信結果
				boolean result = send(createRequest(requestUrl, logJson));

				// On success the saved entries have reached the server, so the file is removed; on
				// failure the merged JSON of old and new entries goes to the file for a later
				// send.
				if (result) {
					// 送信処理結果が正常の場合
					// ログ保存をリセットする(削除する)
					LogFileUtil.deleteLog(this.mContext);
					if (ConfigUtil.isDebug()) {
						Log.d("r2core", "送信関連処理正常終了");
					}
				}
				else {
					// 送信結果が異常の場合、ファイルに保存する
					LogFileUtil.printLog(this.mContext, logJson);
					if (ConfigUtil.isDebug()) {
						Log.d("r2core", "送信関連処理エラー終了");
					}
				}
			}
		}
		catch (JSONException e) {
			// A JSONException skips the send and the file write, so this event is neither sent nor
			// saved.
			if (ConfigUtil.isDebug()) {
				// ログは出力し、呼び出し元には何も通知しない
				Log.e("r2core", e.getMessage(), e);
			}
		}
		return null;
	}
	
	/**
	 * 送信リクエスト生成
	 */
	private static Request createRequest(String requestUrl, JSONObject logJson) {
		if (ConfigUtil.isDebug()) {
			Log.d("r2core", "送信するjson :\n" + logJson.toString());
		}
    	// The media type comes from Constants.LOG_REQUEST_ENC, and a Content-Type header is also
    	// set explicitly on the request.
    	RequestBody requestBody = RequestBody.create(Constants.LOG_REQUEST_ENC, logJson.toString());
    	return new Request.Builder().url(requestUrl).post(requestBody).addHeader(Constants.LOG_REQUEST_HEADER_CONTENT_TYPE_NAME, Constants.LOG_REQUEST_HEADER_CONTENT_TYPE_VALUE).build();
	}

	/**
	 * サーバにデータを送信します。
	 * @param request 送信リクエスト
	 * @return true:送信成功
	 */
	private static boolean send(Request request) {
        // A new OkHttpClient is created on every call.
        OkHttpClient client = new OkHttpClient();
        try {
    		if (ConfigUtil.isDebug()) {
    			Log.d("r2core", "ログリクエストを送信します。");
    			Log.d("r2core", "送信先: " + request.urlString());
				// In debug builds the request body is copied into a buffer only for logging.
				Log.d("r2core", "送信内容:\n" + bodyAsString(request.body()));
    			
    			Headers headers = request.headers();
    			int size = headers.size();
    			for (int i = 0; i < size; i++) {
    				Log.d("r2core", "リクエストヘッダ : " + headers.name(i) + "=" + headers.value(i));
    			}
    		}
    		
    		// execute blocks until the response arrives, which is acceptable because send runs
    		// inside doInBackground.
    		Response response = client.newCall(request).execute();
    		
    		if (ConfigUtil.isDebug()) {
    			Log.d("r2core", "ログ送信のレスポンスを受信しました。");
    			
    			Headers headers = response.headers();
    			int size = headers.size();
    			for (int i = 0; i < size; i++) {
    				Log.d("r2core", "レスポンスヘッダ : " + headers.name(i) + "=" + headers.value(i));
    			}
    		}
    		
    		int statusCode = response.code();
    		// The status code is read first and the body is then closed, since the response
    		// content is not used.
    		response.body().close();
    		
    		if (ConfigUtil.isDebug()) {
				Log.d("r2core", "レスポンスをすべて処理しました。");
			}
    		
            // Only 503 counts as failure; any other status, for example 500 or 404, returns true,
            // so the saved log file is deleted.
            if (statusCode == 503){
            	if (ConfigUtil.isDebug()) {
					Log.d("r2core", "Genesisが起動していません。");
				}
           		return false;
            } else {
        		if (ConfigUtil.isDebug()) {
					Log.d("r2core", "RidLogのレスポンスステータス : " + statusCode);
				}
				return true;
            }
        }
        catch (IllegalStateException e) {
    		// Each catch returns false, so a failed call keeps the merged log for the next task.
    		if (ConfigUtil.isDebug()) {
    			Log.e("r2core", e.getMessage(), e);
    		}
    		return false;
        }
        catch (IOException e) {
    		if (ConfigUtil.isDebug()) {
    			// 通信エラー
    			Log.e("r2core", e.getMessage(), e);
    		}
    		return false;
        }
		catch (Exception e) {
			if (ConfigUtil.isDebug()) {
    			Log.e("r2core", e.getMessage(), e);
    		}
			return false;
		}
	}

	/**
	 * リクエストボディを文字列に変換します。
	 * @param body リクエストボディ
	 * @return リクエストボディの文字列
	 */
	private static String bodyAsString(final RequestBody body) {
		// The body is written into an okio Buffer and decoded with the charset of its content
		// type; an IOException becomes a RuntimeException, which the catch of Exception in send
		// turns into false.
		try {
			final Buffer bodyBuffer = new Buffer();
			body.writeTo(bodyBuffer);
			return bodyBuffer.readString(body.contentType().charset());
		}
		catch (final IOException e) {
			throw new RuntimeException(e);
		}
	}

}
