/*
 * Handles the result of one feedback upload. After success or error it removes the finished
 * request from the shared pending list and sends the next one. Before that, a timeout, network or
 * unknown error appends the request to a local file so it can be sent later. When the list is
 * empty and the file still needs resending, it registers an activity lifecycle listener on the
 * Application, but only on API level 14 and above.
 */
package calvizo.sds.ws.callback.feedback;

import android.annotation.SuppressLint;
import android.app.Application;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.util.List;

import calvizo.core.util.ConfigUtil;
import calvizo.sds.util.FeedbackUtil;
import calvizo.sds.ws.callback.TaskCallback;
import calvizo.sds.ws.dto.feedback.FeedbackRequestDto;
import calvizo.sds.ws.dto.feedback.FeedbackResponseDto;
import calvizo.sds.ws.task.feedback.FeedbackSendingTask;

public class FeedbackCallback implements TaskCallback<FeedbackResponseDto> {

	private final File mFeedbackFile;
	private final Application mApplication;
	private final FeedbackRequestDto mParam;
	private final List<FeedbackRequestDto> mParams;
	private final String mUrl;

	public FeedbackCallback(Application application, File feedbackFile,
			FeedbackRequestDto param, List<FeedbackRequestDto> params,
			String url) {
		mApplication = application;
		mFeedbackFile = feedbackFile;
		mParam = param;
		mParams = params;
		mUrl = url;
	}

	@Override
	public void onSuccess(FeedbackResponseDto result) {
		if (ConfigUtil.isDebug()) {
			Log.d("r2core", "ご意見送信成功");
		}
		sendNext();
	}

	@Override
	public void onCancelled() {
		// 処理なし
	}

	@Override
	public void onError(int errorCode) {
		if (ConfigUtil.isDebug()) {
			Log.d("r2core", "ご意見送信エラー");
		}
		// Only these three transport codes are saved. Other codes, such as the parser's API and
		// parse errors, drop the request after the log line.
		if (errorCode == FeedbackSendingTask.ERROR_TIMEOUT
				|| errorCode == FeedbackSendingTask.ERROR_NETWORK
				|| errorCode == FeedbackSendingTask.ERROR_UNKNOWN) {
			appendFailedParam();
			if (ConfigUtil.isDebug()) {
				Log.d("r2core", "データ不正ではないので次回送信のためにローカルに保存");
			}
		}
		sendNext();
	}

	private void appendFailedParam() {
		// With no file there is nowhere to keep the request, so it is not retried.
		if (mFeedbackFile == null) {
			return;
		}
		FeedbackUtil.appendFeedback(mFeedbackFile, mParam);
	}

	@SuppressLint("NewApi")
	private void sendNext() {
		// The finished request is removed before the size check, so the chain stops once the last
		// request has been handled.
		mParams.remove(mParam);
		if (mParams != null && mParams.size() > 0) {
			FeedbackUtil.sendFirstParam(mApplication, mParams, mFeedbackFile,
					mUrl);
		} else if (FeedbackUtil.isRequiredResending(mFeedbackFile)) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				mApplication
						.registerActivityLifecycleCallbacks(new FeedbackResendingActivityLifecycleCallbacks(
								mFeedbackFile));
			}
		}
	}

}
