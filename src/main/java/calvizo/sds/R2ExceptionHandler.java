/*
 * Installs a process-wide uncaught exception handler that writes each crash to a report file and
 * then passes the crash on to the handler that was the default before. The report is plain text:
 * name:value header lines for app version, device, OS, VM, time and exception type, then a
 * stackTrace marker line and the printed stack trace. On the next init, a report left by an
 * earlier run is parsed back into form fields by sendReport and uploaded to the server's report/
 * endpoint by a background SendTask. Only the first successful init in a process installs the
 * handler, guarded by a double-checked lock.
 */
package calvizo.sds;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;

import calvizo.core.task.AsyncTaskRunnerFactory;
import calvizo.core.util.ConfigUtil;
import calvizo.core.util.DialogUtil;
import calvizo.core.util.IdUtil;
import calvizo.sds.util.ReportUtil;

/**
 * 例外処理を行うクラス。<br />
 * {@link #init(Context)}または{@link #init(Context, File)}で初期化する。
 */
public class R2ExceptionHandler implements Thread.UncaughtExceptionHandler {

	/**
	 * Resolved under the app's private files directory by getFileStreamPath; the same file is used
	 * for writing crashes and for finding a report at the next start.
	 */
	private static final String R2EXCEPTION_TXT_FILE = "R2EXCEPTION.txt";

	/**
	 * Each header is a name, ':' and a value on its own line; sendReport depends on exactly this
	 * layout.
	 */
	private static final char LINE_SEPARATOR = '\n';
	private static final char PARAM_SEPARATOR = ':';
	/**
	 * volatile so that the double-checked lock in init sees a fully built handler.
	 */
	private static volatile R2ExceptionHandler sExceptionHandler;

	/**
	 * Optional override set by setServerUrl; while it is null, the URL comes from manifest
	 * meta-data or the default.
	 */
	private static String sServerUrl;

	/**
	 * The default handler at init time; uncaughtException forwards to it after writing the report.
	 */
	Thread.UncaughtExceptionHandler mDefaultExceptionHandler;
	Context mContext;
	File mReportFile;
	private String mVersionName;

	/**
	 * 0 counts as not yet known, so printReport retries the lookup.
	 */
	private int mVersionCode;

	/**
	 * 例外発生時のハンドラ
	 *
	 * @param context コンテキスト
	 * @param reportFile レポートの保存先
	 */
	public R2ExceptionHandler(Context context, File reportFile) {
		mContext = context;
		mReportFile = reportFile;

		// Read up front, so the crash path normally needs no package manager call.
		initVersionInfo(mContext);
	}

	private void initVersionInfo(Context context) {
		PackageInfo packageInfo = getPackageInfo(context);
		if (packageInfo != null) {
			mVersionName = packageInfo.versionName;
			mVersionCode = packageInfo.versionCode;
		}
	}

	/**
	 * AndroidPlatformからコールバックされ、例外発生にともなうレポート作成が実行される
	 *
	 * @param thread thread
	 * @param throwable throwable
	 */
	@Override
	public void uncaughtException(Thread thread, Throwable throwable) {
		// 例外発生時のレポートを作成する
		printReport(thread, throwable);

		// 例外処理
		if (mDefaultExceptionHandler != null) {
			// Forwarding after the report is written lets the previous handler run as before, e.g.
			// the platform's default crash handling.
			mDefaultExceptionHandler.uncaughtException(thread, throwable);
		}
	}

	/**
	 * 呼び出し時点のデフォルトの例外ハンドラを登録する
	 *
	 * @param defaultExceptionHandler デフォルトの例外ハンドラ
	 */
	public void setDefaultExceptionHandler(
			Thread.UncaughtExceptionHandler defaultExceptionHandler) {
		mDefaultExceptionHandler = defaultExceptionHandler;
	}

	/**
	 * ファイルに例外発生時のレポートを作成する
	 *
	 * @param thread thread
	 * @param throwable throwable
	 */
	protected void printReport(Thread thread, Throwable throwable) {
		// Writes synchronously on the crashing thread. FileOutputStream truncates the file, so
		// only the latest crash is kept, and an unsent earlier report is overwritten.
		PrintWriter writer = null;

		try {
			if (!mReportFile.getParentFile().exists()) {
				// The mkdirs result is not checked; if the directory can't be made, opening the
				// stream throws and the catch logs it.
				mReportFile.getParentFile().mkdirs();
			}

			writer = new PrintWriter(new FileOutputStream(mReportFile));

			// バージョン名とバージョンコードを取得済みでないなら再実行
			if (mVersionName == null || mVersionCode == 0) {
				initVersionInfo(mContext);
			}

			// バージョン名とバージョンコードを出力
			if (mVersionName != null && mVersionCode != 0) {
				writer.write("versionName");
				writer.write(PARAM_SEPARATOR);
				writer.write(mVersionName);
				writer.write(LINE_SEPARATOR);

				writer.write("versionCode");
				writer.write(PARAM_SEPARATOR);
				writer.write(String.valueOf(mVersionCode));
				writer.write(LINE_SEPARATOR);
			}

			// sendReport matches these lines by their name prefix and fixed offsets, so the names
			// must not change.
			writer.write("deviceName");
			writer.write(PARAM_SEPARATOR);
			writer.write(Build.DEVICE);
			writer.write(LINE_SEPARATOR);

			writer.write("modelName");
			writer.write(PARAM_SEPARATOR);
			writer.write(Build.MODEL);
			writer.write(LINE_SEPARATOR);

			writer.write("osVersion");
			writer.write(PARAM_SEPARATOR);
			writer.write(Build.VERSION.SDK);
			writer.write(LINE_SEPARATOR);

			writer.write("osReleaseVersion");
			writer.write(PARAM_SEPARATOR);
			writer.write(Build.VERSION.RELEASE);
			writer.write(LINE_SEPARATOR);

			writer.write("vmVersion");
			writer.write(PARAM_SEPARATOR);
			writer.write(ReportUtil.getVmVersion());
			writer.write(LINE_SEPARATOR);

			writer.write("date");
			writer.write(PARAM_SEPARATOR);
			// Epoch milliseconds at the time the report is written.
			writer.write(String.valueOf(System.currentTimeMillis()));
			writer.write(LINE_SEPARATOR);

			// 0はExceptionであることを示す。
			writer.write("exceptionType");
			writer.write(PARAM_SEPARATOR);
			writer.write(ReportUtil.SDS_EXCEPTION_TYPE_CRASH);
			writer.write(LINE_SEPARATOR);

			writer.write("stackTrace");
			writer.write(PARAM_SEPARATOR);
			// This line carries only the class name, which sendReport takes as errorName; every
			// later line is treated as trace.
			writer.write(throwable.getClass().getName());
			writer.write(LINE_SEPARATOR);
			// スタックトレースを出力
			throwable.printStackTrace(writer);
			writer.flush();

		} catch (Exception e) {
			if (ConfigUtil.isDebug()) {
				Log.w("r2core", e);
			}
		} finally {
			// Closing releases the file even when writing failed part way.
			closeQuietly(writer);
		}
	}

	/**
	 * Same lookup as the static variant using the stored context; returns null on any failure.
	 */
	@Deprecated
	protected PackageInfo getPackageInfo() {
		PackageInfo packageInfo = null;

		try {
			packageInfo = mContext.getPackageManager().getPackageInfo(
					mContext.getPackageName(), 0);
		} catch (Exception e) {

		}

		return packageInfo;
	}

	/**
	 * Any exception, not only NameNotFoundException, yields null, which callers treat as an
	 * unknown version.
	 */
	protected static PackageInfo getPackageInfo(Context context) {
		PackageInfo packageInfo = null;

		try {
			packageInfo = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
		} catch (Exception e) {

		}

		return packageInfo;
	}

	/**
	 * 例外処理ハンドラを初期化する
	 *
	 * @param context コンテキスト
	 */
	public static void init(Context context) {
		init(context, context.getFileStreamPath(R2EXCEPTION_TXT_FILE));
	}

	/**
	 * 例外処理ハンドラを初期化する
	 *
	 * @param context コンテキスト
	 * @param reportFile レポートの保存先ファイル
	 */
	public static void init(Context context, File reportFile) {
		// Only the first successful call installs the handler; later calls return at once, even if
		// they pass a different report file.
		if (sExceptionHandler == null) {
			synchronized (R2ExceptionHandler.class) {
				if (sExceptionHandler == null) {
					try {
						// A report from a previous run is handed to a background upload before the
						// new handler is installed; this call doesn't wait for the upload.
						if(reportFile != null && reportFile.exists()) {
							// 前回のエラーレポートが残っていれば送信する
							sendReport(context, reportFile);
						}

						// The application context is stored, so the process-long handler keeps no
						// reference to a passed Activity.
						sExceptionHandler = new R2ExceptionHandler(context
								.getApplicationContext(), reportFile);
						// The current default is captured before it is replaced, so a handler
						// installed earlier still runs.
						sExceptionHandler
								.setDefaultExceptionHandler(Thread
										.getDefaultUncaughtExceptionHandler());
						Thread.setDefaultUncaughtExceptionHandler(sExceptionHandler);
					} catch (Exception e) {
						// If the failure comes before sExceptionHandler is assigned, a later init
						// call tries again.
						if (ConfigUtil.isDebug()) {
							Log.d("r2core", "Failed to initialize R2ExceptionHanderl.", e);
						}
					}
				}
			}
		}
	}

	/**
	 * 前回のエラーレポートが残っていれば送信確認ダイアログを表示して送信するかを選択できる。 <br />
	 *
	 * @param context コンテキスト
	 * @param message ダイアログに表示するメッセージのリソースID
	 * @param title ダイアログのタイトルのリソースID
	 * @param sendListener 送信するためのリスナ
	 */
	@Deprecated
	public static void init(Context context, int message, int title,
			OnSendListener sendListener) {
		// Unlike the two-argument init, this form doesn't catch exceptions, so they reach the
		// caller.
		if (sExceptionHandler == null) {
			synchronized (R2ExceptionHandler.class) {
				if (sExceptionHandler == null) {
					File reportFile = context.getFileStreamPath(R2EXCEPTION_TXT_FILE);
					// 前回のエラーレポートが残っていたら
					if (reportFile != null && reportFile.exists()) {
						// The dialog is used only with both a listener and an Activity context;
						// otherwise the report is uploaded at once.
						if (sendListener != null && context instanceof Activity) {
							// オプションはダイアログを表示する
							showDialog((Activity) context, message, title,
									sendListener, reportFile);
						} else {
							sendReport(context, reportFile);
						}
					}

					sExceptionHandler = new R2ExceptionHandler(context
							.getApplicationContext(), reportFile);
					sExceptionHandler
							.setDefaultExceptionHandler(Thread
									.getDefaultUncaughtExceptionHandler());
					Thread.setDefaultUncaughtExceptionHandler(sExceptionHandler);
				}
			}
		}
	}

	/**
	 * 送信確認ダイアログを表示する
	 *
	 * @param activity アクティビティ
	 * @param message メッセージ
	 * @param title タイトル（メッセージ）
	 * @param sender 送信する
	 * @param reportFile レポートファイル
	 */
	private static void showDialog(final Activity activity, int message,
			int title, final OnSendListener sender, final File reportFile) {

		// Only the confirm callback hands the file to onSend and then deletes it; this method does
		// no deletion on any other dialog outcome.
		DialogUtil.createConfirmDialog(activity, message, title,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						sender.onSend(activity, reportFile);

						if(!reportFile.delete()) {
							if(ConfigUtil.isDebug()) {
								Log.w("r2core", "Failed to delete " + reportFile.getAbsolutePath());
							}
						}
					}
				}, null).show();
	}

	/**
	 * レポートファイルをサーバーに送信する
	 *
	 * @param context コンテキスト
	 * @param reportFile レポートファイル
	 */
	public static void sendReport(Context context, File reportFile) {
		// Parses the report into form fields and passes them, with the file, to a background
		// SendTask; any failure, such as an unreadable file, is silently dropped.
		BufferedReader reader = null;
		try {
			PackageManager pm = context.getPackageManager();

			String packageName = context.getPackageName();
			// With no package manager or package name, nothing is sent and the file stays for a
			// later attempt.
			if (pm == null || packageName == null) {
				return;
			}

			String url = getServerUrl(pm, packageName);
			url = Uri.withAppendedPath(Uri.parse(url), "report/").toString();

			HashMap<String, String> postParams = new HashMap<String, String>(9);
			postParams.put("appIdText", packageName);
			postParams.put("deviceId", IdUtil.getUUID(context));
			postParams.put("apiVersion", R2SDSConstants.API_VERSION);
			postParams.put("sdkVersion", R2SDSConstants.SDK_VERSION);

			reader = new BufferedReader(new FileReader(reportFile), 8192);
			StringBuilder builder = new StringBuilder(255);
			// Two phases: header lines until the stackTrace marker (or an Exception:/Error: line),
			// then trace lines.
			boolean isFinishedParams = false, isFinishedErrorLocation = false;

			while (reader.ready()) {
				String line = reader.readLine();

				if (!isFinishedParams) {
					if (line.startsWith("versionName")) {
						// Each offset is the name length plus one for ':', e.g. "versionName:1.2"
						// cut at 11 + 1 = 12 leaves "1.2".
						postParams.put("versionName", line.substring(12));
					} else if (line.startsWith("versionCode")) {
						postParams.put("versionCode", line.substring(12));
					} else if (line.startsWith("deviceName")) {
						postParams.put("deviceName", line.substring(11));
					} else if (line.startsWith("modelName")) {
						postParams.put("modelName", line.substring(10));
					} else if (line.startsWith("osVersion")) {
						// "osReleaseVersion" does not start with "osVersion", so these two checks
						// never collide.
						postParams.put("osVersion", line.substring(10));
					} else if (line.startsWith("osReleaseVersion")) {
						postParams.put("osReleaseVersion", line.substring(17));
					} else if (line.startsWith("vmVersion")) {
						postParams.put("vmVersion", line.substring(10));
					} else if (line.startsWith("date")) {
						postParams.put("date", line.substring(5));
					} else if (line.startsWith("exceptionType")) {
						postParams.put("exceptionType", line.substring(14));
					} else if (line.startsWith("stackTrace")) {
						// Takes the text after the first ':', e.g.
						// "stackTrace:java.lang.IllegalStateException" gives
						// "java.lang.IllegalStateException".
						postParams.put("errorName", line.substring(line
								.indexOf(PARAM_SEPARATOR) + 1));
						isFinishedParams = true;
					} else if (line.contains("Exception:")
							|| line.contains("Error:")) {
						// For a file without the marker, a line like "java.io.IOException: disk
						// full" gives errorName "java.io.IOException" and also ends the header
						// phase.
						postParams.put("errorName", line.substring(0, line
								.indexOf(PARAM_SEPARATOR)));
						isFinishedParams = true;
					}
				} else {
					if (!isFinishedErrorLocation) {
						// Only the first line after the header phase, trimmed, becomes
						// errorLocation; that line is also kept in the trace text.
						postParams.put("errorLocation", line.trim());
						isFinishedErrorLocation = true;
					}
					builder.append(line);
					builder.append(LINE_SEPARATOR);
				}

			}// end while

			// Trace lines are joined again with '\n', whatever their original line endings.
			postParams.put("stackTrace", builder.toString());

			// The file travels with the fields; what happens to it after the upload is up to
			// ReportUtil.send.
			AsyncTaskRunnerFactory
					.newAsyncTaskRunner(new SendTask<Void, Void, Void>(url, postParams,
							reportFile)).start(new Void[0]);

		} catch (Exception e) {

		} finally {
			closeQuietly(reader);
		}
	}

	/**
	 * The override wins; otherwise meta-data is read on every call rather than cached.
	 */
	private static String getServerUrl(PackageManager pm, String packageName)
			throws PackageManager.NameNotFoundException {

		if (sServerUrl != null) {
			return sServerUrl;
		}

		ApplicationInfo appInfo = pm.getApplicationInfo(packageName,
				PackageManager.GET_META_DATA);

		// meta-dataが無い場合はデフォルトのURLを使う
		String serverUrl = appInfo.metaData == null ? null
				: appInfo.metaData.getString(R2SDSConstants.META_SDS_SERVER_URL_KEY);
		if (serverUrl == null) {
			serverUrl = R2SDSConstants.DEFAULT_SERVER_URL;
		}

		return serverUrl;
	}

	/**
	 * R2SDSサーバーのURLを設定する。これは分析用サーバーのURLであり、
	 * 通常は呼び出す必要がない。AndroidManifest.xmlのmeta-dataタグの
	 * R2_SDS_SERVER_URLの値が使用される。
	 *
	 * @param url 分析用サーバーのURL
	 */
	public static void setServerUrl(String url) {
		sServerUrl = url;
	}

	private static class SendTask<Params, Progress, Result> extends
			AsyncTask<Params, Progress, Result> {
		private final File reportFile;
		private final HashMap<String, String> postParams;
		private final String url;

		public SendTask(String url, HashMap<String, String> postParams,
				File reportFile) {
			this.url = url;
			this.postParams = postParams;
			this.reportFile = reportFile;
		}

		/*
		 * 送信処理を別スレッドで処理するメソッド: AsyncTask から呼び出される
		 */
		@Override
		protected Result doInBackground(Params... params) {
			// Upload errors are swallowed, so the app gets no signal when a send fails.
			try {
				ReportUtil.send(url, postParams, reportFile);
			} catch (Exception e) {

			}

			return null;
		}

	};

	/**
	 * クローズ用のメソッド
	 *
	 * @param closeable クローズ対象
	 */
	@Deprecated
	private static void closeQuietly(Closeable closeable) {
		// Ignores IOException, so cleanup in finally blocks can't replace the outcome of the work
		// before it.
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * レポート送信用のコールバック
	 */
	public interface OnSendListener {
		/**
		 * Called from the dialog's confirm callback; the file is deleted right after this returns.
		 */
		void onSend(Activity activity, File reportFile);
	}
}
