package jp.evvetro.android.logger.util;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * This is a singleton whose error-log HandlerThread is static. The thread is created and started
 * on the first post, then reused.
 */
public final class PPLoggerThreadUtil {
	private final static String PP_LOGGER_ERROR_THREAD_NAME = "pplogger_error_log_thread";

	private static HandlerThread ppLoggerErrorLogHandlerThread = null;


	private static PPLoggerThreadUtil ppLoggerThreadUtil = null;

	private PPLoggerThreadUtil() {
	}

	/**
	 * Return the instance of PPLoggerThreadUtil.
	 * @return  instance of PPLoggerThreadUtil
	 */
	public static synchronized PPLoggerThreadUtil getInstance() {
		if (ppLoggerThreadUtil == null) {
			ppLoggerThreadUtil = new PPLoggerThreadUtil();
		}
		return ppLoggerThreadUtil;
	}

	/**
	 * Return the instance of PPLoggerErrorLogHandlerThread.
	 * @return instance of PPLoggerErrorLogHandlerThread
	 * @throws Exception
	 */
	private HandlerThread getErrorLogThreadInstance() throws Exception {
		synchronized (PPLoggerThreadUtil.class) {
			if (ppLoggerErrorLogHandlerThread == null) {
				ppLoggerErrorLogHandlerThread = new HandlerThread(PP_LOGGER_ERROR_THREAD_NAME);
				ppLoggerErrorLogHandlerThread.start();
			}

			return ppLoggerErrorLogHandlerThread;
		}
	}

	/**
	 * Dispose all static instance.
	 */
	private void quitStaticParam() {
		// Clearing both fields makes the next getInstance and post build a new instance and a new
		// thread. A quit thread cannot be started again.
		if (ppLoggerErrorLogHandlerThread != null) {
			ppLoggerErrorLogHandlerThread = null;
		}

		if (ppLoggerThreadUtil != null) {
			ppLoggerThreadUtil = null;
		}
	}

	/**
	 * Send Runnable to loop thread. Return if the Runnable was successfully placed in to loop thread.
	 * @param r Runnable
	 * @return if true, the Runnable was successfully placed in to loop thread
	 * <p>If false, The loop thread is quitting.</p>
	 * @throws Exception
	 */
	public final boolean setPPLoggerErrorLogHandlerPost(Runnable r) throws Exception {
		// A null runnable is rejected before any thread is started.
		if (r == null) {
			return false;
		}

		// Each post makes a fresh Handler on the same looper, so the runnables share one queue.
		return new Handler(getErrorLogThreadInstance().getLooper()).post(r);
	}

	/**
	 * Remove the runnable.
	 * @param r Runnable
	 * @return true if the loop thread was successfully asked to quit.
	 * If false, the Runnable remove is fail.
	 * @throws Exception
	 */
	public final boolean removePPLoggerErrorLogHandler(Runnable r) throws Exception {
		boolean result = false;
		// With no thread running this returns false and does not start one.
		if (r == null
				|| ppLoggerErrorLogHandlerThread == null) {
			return result;
		}

		new Handler(getErrorLogThreadInstance().getLooper()).removeCallbacks(r);
		// quit discards whatever is still queued. The static references are then dropped.
		result = getErrorLogThreadInstance().quit();

		quitStaticParam();
		return result;
	}

}
