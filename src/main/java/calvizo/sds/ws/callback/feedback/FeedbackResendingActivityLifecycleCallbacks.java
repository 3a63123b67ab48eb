package calvizo.sds.ws.callback.feedback;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.io.File;
import java.util.List;

import calvizo.sds.util.FeedbackUtil;
import calvizo.sds.ws.dto.feedback.FeedbackRequestDto;

/**
 * On the next activity start, takes the feedback kept in the file and sends it again, once.
 */
class FeedbackResendingActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

	private final File mFeedbackFile;

	FeedbackResendingActivityLifecycleCallbacks(File feedbackFile) {
		mFeedbackFile = feedbackFile;
	}

	@Override
	public void onActivityStarted(Activity activity) {
		Application application = activity.getApplication();
		application.unregisterActivityLifecycleCallbacks(this);
		List<FeedbackRequestDto> params = FeedbackUtil.takeFeedback(mFeedbackFile);
		if (!params.isEmpty()) {
			FeedbackUtil.sendFirstParam(application, params, mFeedbackFile, FeedbackUtil.getFeedbackUrl(application));
		}
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
	}

	@Override
	public void onActivityResumed(Activity activity) {
	}

	@Override
	public void onActivityPaused(Activity activity) {
	}

	@Override
	public void onActivityStopped(Activity activity) {
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
	}
}
