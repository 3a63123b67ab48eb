/*
 * Lazily creates one named HandlerThread for each kind of work (main, beacon, Wi-Fi, notification,
 * geo area and log) and posts Runnables to its looper. Each thread is started on first use and
 * kept in a static field, so all tasks of one kind run one at a time, in posting order. No thread
 * is ever quit here. A null Runnable or a missing looper means nothing is posted.
 */
package jp.evvetro.android.tasks;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

/**
 * スレッドの管理を行う
 */
public final class ThreadManager {
	/** シングルトンインスタンス */
	private static ThreadManager _instance = null;

	/**
	 * ハンドラを必要とするスレッド。
	 *
	 */
	private static HandlerThread mainThread;
	/**
	 * These fields are static and shared by every caller. They are created either by the
	 * synchronized static getters, which lock the class, or inline in the synchronized post
	 * methods, which lock the singleton.
	 */
	private static HandlerThread beaconThread;
	private static HandlerThread wifiThread;
	private static HandlerThread notificationThread;
	private static HandlerThread geoAreaThread;
	private static HandlerThread logThread;

	/** コンストラクタ */
	private ThreadManager() {
		// インスタンスを生成させない
	};

	/** インスタンスを取得する */
	public static synchronized ThreadManager getInstance() {
		// The method is synchronized so that concurrent first calls create a single instance.
		if (_instance == null) {
			_instance = new ThreadManager();
		}
		return _instance;
	}

	/**
	 * 実行スレッドとなる。
	 *
	 * @return WiFi 用の HandlerThread オブジェクト
	 */
	private static synchronized HandlerThread getWifiThread() {
		if (wifiThread == null) {
			wifiThread = new HandlerThread("ppsdk_wifi_thread");
			// The thread is started before any getLooper call; HandlerThread.getLooper returns
			// null for a thread that is not alive and otherwise waits until the looper exists.
			wifiThread.start();
		}
		return wifiThread;
	}

	/**
	 * @return 通知用の HandlerThread オブジェクト
	 */
	private static synchronized HandlerThread getNotificationThread() {
		if (notificationThread == null) {
			notificationThread = new HandlerThread("pp_notification");
			notificationThread.start();
		}
		return notificationThread;
	}

	/**
	 * @return LogCreateThread 用の HandlerThread オブジェクト
	 */
	private static synchronized HandlerThread getLogThread() {
		if (logThread == null) {
			logThread = new HandlerThread("pp_log_create_thread");
			logThread.start();
		}
		return logThread;
	}

	/**
	 * メイン用スレッドで処理する。
	 *
	 * @param r 処理ブロック
	 */
	public final synchronized void postToMainThread(Runnable r) {
		if (mainThread == null) {
			mainThread = new HandlerThread("ppsdk_main_thread");
			mainThread.start();
		}
		// Because the thread was started just above, this call waits for the looper rather than
		// returning null.
		Looper looper = mainThread.getLooper();

		if (r != null && looper != null) {
			// A new Handler is made for each post. Every Handler for the same looper feeds the
			// same queue, so posting order is kept.
			Handler handler = new Handler(looper);
			handler.post(r);
		}
	}

	/**
	 * @param r 処理ブロック
	 * @param delay 遅延時間（使用されず、常に60秒遅延する）
	 * @return 登録されればtrue
	 */
	public final boolean postDelayedToLogThread(Runnable r, int delay) {
		Looper looper = getLogThread().getLooper();
		if (r != null && looper != null) {
			Handler handler = new Handler(looper);
			// The result is Handler.postDelayed's, which is false when the log looper is quitting.
			return handler.postDelayed(r, 60000);  // 60秒間
		}
		return false;
	}

	/**
	 * @param r Beacon {@link Runnable} オブジェクト
	 */
	public final synchronized void postToBeaconThread(Runnable r) {
		if (beaconThread == null) {
			beaconThread = new HandlerThread("ppsdk_beacon_thread");
			beaconThread.start();
		}
		Looper looper = beaconThread.getLooper();

		if (r != null && looper != null) {
			Handler handler = new Handler(looper);
			handler.post(r);
		}
	}

	/**
	 * @param r Wifi {@link Runnable} オブジェクト
	 */
	public final void postToWifiThread(Runnable r) {
		Looper looper = getWifiThread().getLooper();
		if (r != null && looper != null) {
			// The getter is called again, but it returns the same stored thread, so the Handler
			// targets the looper that was just checked.
			Handler handler = new Handler(getWifiThread().getLooper());
			handler.post(r);

		}
	}

	/**
	 * @param r 処理ブロック
	 */
	public final void postToNotificationThread(Runnable r) {
		Looper looper = getNotificationThread().getLooper();
		if (r != null && looper != null) {
			// As with the Wi-Fi thread, the repeated getter returns the single stored notification
			// thread.
			Handler handler = new Handler(getNotificationThread().getLooper());
			handler.post(r);
		}
	}

	/**
	 * @param r 処理ブロック
	 */
	public final synchronized void postToGeoAreaThread(Runnable r) {
		if (geoAreaThread == null) {
			geoAreaThread = new HandlerThread("pp_geo_area_thread");
			geoAreaThread.start();
		}

		Looper looper = geoAreaThread.getLooper();
		if (r != null && looper != null) {
			Handler handler = new Handler(looper);
			// Geo area work is posted here, so the circle and polygon tasks run one after another
			// when they are dispatched through this thread.
			handler.post(r);
		}
	}

	/**
	 * @param r 処理ブロック
	 * @return 実行されればtrue
	 */
	public final boolean postToLogThread(Runnable r) {
		Looper looper = getLogThread().getLooper();
		if (r != null && looper != null) {
			Handler handler = new Handler(looper);
			// Returns Handler.post's result, which is true when the Runnable was placed in the log
			// thread's queue.
			return handler.post(r);
		}
		return false;
	}
}
