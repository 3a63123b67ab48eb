/*
 * Sends one feedback request as a form-encoded POST on a background thread and reports the outcome
 * to a FeedbackCallback on the main thread. Form fields are set with addParams before execute, and
 * execute gets the URL as its first argument. doInBackground posts through the shared OkHttp
 * client and stores timeouts and other failures in mErrorCode. It passes a non-empty body to
 * FeedbackParser. onPostExecute checks the task's own code first, then the parser's, and calls
 * onError or onSuccess.
 */
package calvizo.sds.ws.task.feedback;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.squareup.okhttp.Call;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Headers;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.internal.Util;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.List;

import okio.Buffer;

import calvizo.core.util.ConfigUtil;
import calvizo.sds.ws.OkHttpClientFactory;
import calvizo.sds.ws.callback.feedback.FeedbackCallback;
import calvizo.sds.ws.callback.feedback.FeedbackParser;
import calvizo.sds.ws.dto.feedback.FeedbackResponseDto;

public class FeedbackSendingTask extends
		AsyncTask<String, Void, FeedbackResponseDto> {

	/**
	 * Codes shared with FeedbackParser and FeedbackCallback. 0 means no error, and the negative
	 * values mark transport failures that FeedbackCallback saves for retry.
	 */
	public static final int ERROR_NOTHING = 0;
	public static final int ERROR_NETWORK = -101;
	public static final int ERROR_UNKNOWN = -102;
	public static final int ERROR_TIMEOUT = -105;

	private int mErrorCode = ERROR_NOTHING;
	private FeedbackCallback mCallback;
	private FeedbackParser mParser;

	/**
	 * Null until the first addParams call, and createRequest iterates it, so it must be set before
	 * execute.
	 */
	private List<Pair<String, String>> mParams;

	/**
	 * コンストラクタ。
	 * 
	 * @param taskCallback
	 * @param parser
	 */
	public FeedbackSendingTask(FeedbackCallback taskCallback,
			FeedbackParser parser) {
		mCallback = taskCallback;
		mParser = parser;
	}

	@Override
	protected FeedbackResponseDto doInBackground(String... params) {

		String content = send(createRequest(params[0], mParams));
		// A null or empty body is reported as ERROR_NETWORK, unless send has already set its own
		// error code.
		if (TextUtils.isEmpty(content)) {
			if (mErrorCode == ERROR_NOTHING) {
				mErrorCode = ERROR_NETWORK;
			}
			return null;
		}

		// それ以外はパーサーの結果（エラーはパーサーのエラーコード）
		return mParser.parse(content);
	}

	@Override
	protected void onPostExecute(FeedbackResponseDto result) {
		// The task's code takes priority because it is set only when the body was null or empty,
		// which means the parser never ran.
		if (mErrorCode != ERROR_NOTHING) {
			mCallback.onError(mErrorCode);
			return;
		}

		if (mParser.getErrorCode() != ERROR_NOTHING) {
			mCallback.onError(mParser.getErrorCode());
		} else {
			mCallback.onSuccess(result);
		}
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		mCallback.onCancelled();
	}

	/**
	 * The first list is kept by reference and later lists are appended to it, so the caller's list
	 * grows too. Returns this for chaining.
	 */
	public FeedbackSendingTask addParams(List<Pair<String, String>> params) {
		if (mParams == null) {
			mParams = params;
		} else {
			mParams.addAll(params);
		}
		return this;
	}

	private Request createRequest(String url,
			List<Pair<String, String>> params) {

		FormEncodingBuilder builder = new FormEncodingBuilder();
		StringBuilder sb = new StringBuilder();

		// The StringBuilder copy is only for the debug log. Fields rate=3 and opinionInfo=hi are
		// logged as "rate=3&opinionInfo=hi" once the trailing "&" is cut.
		for (Pair<String, String> param : params) {
			builder.add(param.first, param.second);

			sb.append(param.first);
			sb.append("=");
			sb.append(param.second);
			sb.append("&");
		}

		if (ConfigUtil.isDebug()) {
			Log.d("r2core", "送信するパラメータ :\n"
					+ sb.substring(0, sb.length() - 1).toString());
		}

		return new Request.Builder().url(url).post(builder.build()).build();
	}

	private String send(Request request) {

		try {
			if (ConfigUtil.isDebug()) {
				Log.d("r2core", "ご意見収集情報を送信します。");
				Log.d("r2core", "送信先: " + request.urlString());
				Log.d("r2core", "送信内容:\n" + bodyAsString(request.body()));
				Headers headers = request.headers();
				for (int i = 0, size = headers.size(); i < size; i++) {
					Log.d("r2core", "リクエストヘッダ : " + headers.name(i) + "="
							+ headers.value(i));
				}
			}

			// execute blocks until the response arrives, which is acceptable because this runs on
			// the AsyncTask worker thread.
			Call call = OkHttpClientFactory.getOkHttpClient().newCall(request);
			Response response = call.execute();
			String content = response.body().string();
			if (ConfigUtil.isDebug()) {
				Log.d("r2core", "ご意見収集情報送信のレスポンスを受信しました。");
				Headers headers = response.headers();
				for (int i = 0, size = headers.size(); i < size; i++) {
					Log.d("r2core", "レスポンスヘッダ : " + headers.name(i) + "="
							+ headers.value(i));
				}
				Log.d("r2core", content);
			}

			return content;

		} catch (IllegalStateException e) {
			// mErrorCode stays 0 here, so doInBackground turns the null result into ERROR_NETWORK.
			if (ConfigUtil.isDebug()) {
				Log.e("r2core", e.getMessage(), e);
			}
			return null;
		} catch (SocketTimeoutException e) {
			// Timeouts get their own code, and this catch must stay ahead of the general Exception
			// one, which would otherwise map them to ERROR_UNKNOWN.
			mErrorCode = ERROR_TIMEOUT;
			if (ConfigUtil.isDebug()) {
				Log.e("r2core", e.getMessage(), e);
			}
			return null;
		} catch (Exception e) {
			// Any other failure, such as an IOException from execute or from reading the body,
			// becomes ERROR_UNKNOWN.
			mErrorCode = ERROR_UNKNOWN;
			if (ConfigUtil.isDebug()) {
				Log.e("r2core", e.getMessage(), e);
			}
			return null;
		}
	}

	/**
	 * Encodes the form body into an okio buffer and reads it back as UTF-8, used only for debug
	 * logging. An IOException is rethrown unchecked, and send's general catch turns it into
	 * ERROR_UNKNOWN.
	 */
	private static String bodyAsString(RequestBody requestBody) {
		try {
			final Buffer buffer = new Buffer();
			requestBody.writeTo(buffer);
			return buffer.readString(Util.UTF_8);
		} catch (final IOException e) {
			throw new RuntimeException(e);
		}
	}
}
