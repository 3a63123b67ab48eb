/*
 * Turns the feedback API's JSON response into a FeedbackResponseDto and records an error code that
 * FeedbackSendingTask reads after parsing. The code is 0 when status is "OK" and the API error
 * when status differs. It is the parse error when JSON is malformed or a required field is
 * missing, and the unknown error when the body is empty.
 */
package calvizo.sds.ws.callback.feedback;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import calvizo.core.util.ConfigUtil;
import calvizo.core.util.StringUtil;
import calvizo.core.ws.WebApiTask;
import calvizo.sds.ws.callback.ParseCallback;
import calvizo.sds.ws.dto.feedback.FeedbackResponseDto;
import calvizo.sds.ws.task.feedback.FeedbackSendingTask;

public class FeedbackParser implements ParseCallback<FeedbackResponseDto> {

	/**
	 * 0 equals FeedbackSendingTask.ERROR_NOTHING, which onPostExecute reads as success. Only parse
	 * ever writes this field.
	 */
	private int errorCode = 0;

	@Override
	public FeedbackResponseDto parse(String responseText) {

		if (StringUtil.isEmpty(responseText)) {
			errorCode = FeedbackSendingTask.ERROR_UNKNOWN;
			return null;
		}

		JSONObject json;
		try {
			// JSONデータの分析
			JSONObject all = new JSONObject(responseText);
			json = all.getJSONObject("results");

			FeedbackResponseDto response = new FeedbackResponseDto();
			response.apiVersion = json.getString("api_version");
			response.resultsAvailable = json.getInt("results_available");
			response.resultsReturned = json.getInt("results_returned");
			response.resultsStart = json.getInt("results_start");
			response.status = json.getString("status");
			// A status other than "OK" still returns the filled DTO, so callers must check
			// getErrorCode instead of testing for null.
			if (!StringUtil.equals(response.status, "OK")) {
				// ステータス異常
				errorCode = WebApiTask.ERROR_API;
			}

			// isNull is true both when "message" is absent and when it is JSON null, and either
			// case leaves response.message unset.
			if (!json.isNull("message")) {
				response.message = json.getString("message");
				if (ConfigUtil.isDebug()) {
					Log.d("r2core", "ご意見送信エラーメッセージあり : "
							+ response.message);
				}
			}
			return response;

		} catch (JSONException e) {
			if (ConfigUtil.isDebug()) {
				Log.e("r2core", "レスポンスjsonのパースに失敗しました。 ", e);
			}
		}

		// パース失敗
		errorCode = WebApiTask.ERROR_PARSE;
		return null;
	}

	@Override
	public int getErrorCode() {
		return errorCode;
	}

}
