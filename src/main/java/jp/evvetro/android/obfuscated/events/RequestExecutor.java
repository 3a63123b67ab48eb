/*
 * Runs send requests one at a time on a single worker thread, through one shared instance created
 * on first use. sendRequest blocks its caller until the worker returns a status string. Failures
 * are reported through EventDispatcher.reportErrorAsync, and the caller gets an empty string.
 */
package jp.evvetro.android.obfuscated.events;

import android.content.Context;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.json.JSONObject;

import jp.evvetro.android.obfuscated.error.ExceptionMapper;
import jp.evvetro.android.obfuscated.util.Logger;
import jp.evvetro.android.obfuscated.util.NetworkUtils;
import jp.evvetro.android.tasks.PrepareSendFeedbackTask;

// 単一スレッドでリクエストを送信するシングルトン
public final class RequestExecutor {
	private static RequestExecutor instance = null;
	private static ExecutorService executor = null;
	private static Object lock = new Object();

	public Context context;
	public long lastSendTime = 0;

	public static RequestExecutor getInstance(Context context) {
		synchronized (lock) {
			if (null == instance) {
				instance = new RequestExecutor(context);
			} else {
				// 最後に渡されたContextで上書きする
				instance.context = context;
			}
			return instance;
		}
	}

	private RequestExecutor(Context context) {
		this.context = context;
		// Replaces the static executor whenever an instance is built.
		executor = Executors.newFixedThreadPool(1);
	}

	public final String sendRequest(final String requestType) {
		// Recreates the worker if it is missing or was shut down, so later sends still run.
		if ((null == executor) || executor.isShutdown()) {
			executor = Executors.newFixedThreadPool(1);
		}

		Future<String> future = executor.submit(new Callable<String>() {
			@Override
			public String call() throws Exception {
				// The task reads the context field when it runs, so a later getInstance call can
				// change which context it uses.
				if (!NetworkUtils.isNetworkConnected(context)) {
					// With no network, returns a JSON status string without attempting the send.
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("status_code", "10001");
					jsonObject.put("message", "network is disconnected");
					return jsonObject.toString();
				}

				boolean result = new PrepareSendFeedbackTask().sendFeedback(context, requestType);
				if (result) {
					return "REQUEST_OK";
				} else {
					return "REQUEST_NG";
				}
			}
		});

		String requestResult;
		try {
			// Blocks the calling thread. The EventDispatcher callers ignore the returned string.
			requestResult = future.get();
			return requestResult;

		} catch (InterruptedException e) {
			new StringBuilder("InterruptedException").append(e.getMessage()).toString();
			Logger.d();
			EventDispatcher.reportErrorAsync(context, ExceptionMapper.wrap(e));
			// Restores the interrupt flag, so the calling thread still sees the interruption.
			Thread.currentThread().interrupt();

		} catch (ExecutionException e) {
			new StringBuilder("ExecutionException").append(e.getMessage()).toString();
			Logger.d();
			EventDispatcher.reportErrorAsync(context, ExceptionMapper.wrap(e));

		} catch (Exception e) {
			EventDispatcher.reportErrorAsync(context, ExceptionMapper.wrap(e));
		}

		return "";
	}
}
