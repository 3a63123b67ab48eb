package calvizo.sds.util;

import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

import calvizo.core.task.AsyncTaskRunnerFactory;
import calvizo.core.util.ApplicationUtil;
import calvizo.core.util.ConfigUtil;
import calvizo.sds.R2SDSConstants;
import calvizo.sds.ws.callback.feedback.FeedbackCallback;
import calvizo.sds.ws.callback.feedback.FeedbackParser;
import calvizo.sds.ws.dto.feedback.FeedbackRequestDto;
import calvizo.sds.ws.task.feedback.FeedbackSendingTask;

/**
 * ご意見の送信と、送れなかったご意見のファイルへの保存。
 */
public final class FeedbackUtil {

	private FeedbackUtil() {
	}

	/**
	 * @return SDS サーバー（meta-data R2_SDS_SERVER_URL、無ければ既定）の feedback/
	 */
	public static String getFeedbackUrl(Context context) {
		String server = ApplicationUtil.getMetaDataAsString(context, R2SDSConstants.META_SDS_SERVER_URL_KEY);
		if (server == null) {
			server = R2SDSConstants.DEFAULT_SERVER_URL;
		}
		return Uri.withAppendedPath(Uri.parse(server), "feedback/").toString();
	}

	/**
	 * 先頭のご意見を送る。結果を受けた {@link FeedbackCallback} が次を送る。
	 */
	public static void sendFirstParam(Application application, List<FeedbackRequestDto> params,
			File feedbackFile, String url) {
		FeedbackRequestDto first = params.get(0);
		FeedbackSendingTask task = new FeedbackSendingTask(
				new FeedbackCallback(application, feedbackFile, first, params, url), new FeedbackParser())
				.addParams(first.toParam());
		AsyncTaskRunnerFactory.newAsyncTaskRunner(task).start(url);
	}

	/**
	 * 再送のためにご意見をファイルに追加する。
	 */
	public static synchronized void appendFeedback(File feedbackFile, FeedbackRequestDto param) {
		List<FeedbackRequestDto> params = read(feedbackFile);
		params.add(param);
		try {
			ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(feedbackFile));
			try {
				out.writeObject(new ArrayList<FeedbackRequestDto>(params));
			} finally {
				out.close();
			}
		} catch (Exception e) {
			if (ConfigUtil.isDebug()) {
				Log.w("r2core", e);
			}
		}
	}

	/**
	 * @return 再送するご意見がファイルにあれば true
	 */
	public static boolean isRequiredResending(File feedbackFile) {
		return feedbackFile != null && feedbackFile.length() > 0;
	}

	/**
	 * ファイルのご意見を取り出し、ファイルを消す。
	 */
	public static synchronized List<FeedbackRequestDto> takeFeedback(File feedbackFile) {
		List<FeedbackRequestDto> params = read(feedbackFile);
		feedbackFile.delete();
		return params;
	}

	@SuppressWarnings("unchecked")
	private static List<FeedbackRequestDto> read(File feedbackFile) {
		if (!isRequiredResending(feedbackFile)) {
			return new ArrayList<FeedbackRequestDto>();
		}
		try {
			FileInputStream fileIn = new FileInputStream(feedbackFile);
			try {
				ObjectInputStream in = new ObjectInputStream(fileIn);
				return (List<FeedbackRequestDto>) in.readObject();
			} finally {
				fileIn.close();
			}
		} catch (Exception e) {
			if (ConfigUtil.isDebug()) {
				Log.w("r2core", e);
			}
			return new ArrayList<FeedbackRequestDto>();
		}
	}
}
