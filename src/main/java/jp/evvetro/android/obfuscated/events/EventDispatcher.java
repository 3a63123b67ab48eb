/*
 * Records analytics events as request URLs and, when a per-type interval allows it, sends them
 * right away. Every public entry point builds a request object for one event type, and
 * storeRequest saves its URL with that type in RecordStore. Most entry points then ask
 * RequestExecutor to send requests of that type, which blocks the calling thread until the send
 * finishes. The visit entry points also apply a per-location throttle, read from PrefsStore before
 * dispatching, and save the visit time afterwards. Failures are wrapped by ExceptionMapper and
 * passed to reportErrorAsync, which stores an error record on the log thread and may send it.
 */
package jp.evvetro.android.obfuscated.events;

import android.content.Context;
import android.text.TextUtils;

import java.util.Date;
import java.util.HashMap;

import jp.evvetro.android.obfuscated.cache.RecordStore;
import jp.evvetro.android.obfuscated.error.ExceptionMapper;
import jp.evvetro.android.obfuscated.error.SdkException;
import jp.evvetro.android.obfuscated.model.Record;
import jp.evvetro.android.obfuscated.settings.BatchPrefs;
import jp.evvetro.android.obfuscated.settings.DeviceState;
import jp.evvetro.android.obfuscated.settings.PrefsStore;
import jp.evvetro.android.obfuscated.settings.SettingsStore;
import jp.evvetro.android.obfuscated.util.DateUtil;
import jp.evvetro.android.obfuscated.util.Logger;
import jp.evvetro.android.tasks.ThreadManager;

/**
 * Has no fields. All state it reads or writes lives in RecordStore, BatchPrefs, PrefsStore and
 * SettingsStore.
 */
public final class EventDispatcher {
	/**
	 * Stores the service-start record before checking the throttle, so the record is kept even
	 * when the send is held back. The throttle is keyed by "servicestart".
	 */
	public static void sessionStart(Context context) {
        try {
            ServiceStartRequest serviceStartEvent = new ServiceStartRequest(context.getApplicationContext());

            storeRequest("servicestart", serviceStartEvent.getUrl(), context);

            // The decision is made after storing. A configured interval of 0 sends on every call.
            if(shouldSend(context, "servicestart", SettingsStore.getSendBeaconStart(context))) {
            	// 送信
    			RequestExecutor.getInstance(context).sendRequest("servicestart");
            }
		} catch (Exception e) {
			Logger.e();
			reportErrorAsync(context, ExceptionMapper.wrap(e));
		}
	}
	
	public static void clickEvent(Context context, String extraData) {
		// The throttle decision is taken before the try block. Only failures while building,
		// storing or sending the event are passed to reportErrorAsync.
		boolean canSend = shouldSend(context, "CLICK", SettingsStore.getSendClick(context));
		
		try {
			ClickEvent clickEvent = new ClickEvent(context, extraData);
			
			storeRequest("CLICK", clickEvent.getUrl(), context);

            if(canSend) {
    			// 送信
    			RequestExecutor.getInstance(context).sendRequest("CLICK");
            }
		} catch (Exception e) {
			Logger.e();
			reportErrorAsync(context, ExceptionMapper.wrap(e));
		}
	}

	/**
	 * localClickEventを送信します。
	 */
	public static void localClickEvent(Context context, String ppMid, String location, String extraJson) {
		// Uses the same "CLICK" last-send-time entry and interval as clickEvent.
		boolean canSend = shouldSend(context, "CLICK", SettingsStore.getSendClick(context));
		// Passes "local" as the middleware value and null for the last three PushEvent arguments.
		dispatchClickEvent(context, "CLICK", ppMid, location, extraJson, canSend, "local", null, null, null);
	}
	
	public static void departEvent(Context context, String messageId, String location, String extraJson, String customIds, String screenId) {
		// Keyed by "depart", the same entry used by departEventWithArg, departIfNotEmpty and
		// departIfNotEmptyWifi.
		boolean canSend = shouldSend(context, "depart", SettingsStore.getSendDepart(context));
		// The middleware slot gets an empty string here.
		dispatchEvent(context, messageId, location, "", extraJson, customIds, screenId, "depart", canSend);
	}
	
	public static void arriveEvent(Context context, String messageId, String location, String extraJson, String customIds, String screenId, String expiredAt) {
		// Keyed by "arrive", the same entry used by arriveEventWithArg, arriveIfNotEmpty and
		// arriveUnlessEmpty.
		boolean canSend = shouldSend(context, "arrive", SettingsStore.getSendArrive(context));
		dispatchEvent(context, messageId, location, extraJson, customIds, screenId, expiredAt, "arrive", canSend);
	}
	
	public static void arriveEventWithArg(Context context, String messageId, String location, String middleware, String extraJson, String customIds, String screenId, String expiredAt) {
		boolean canSend = shouldSend(context, "arrive", SettingsStore.getSendArrive(context));
		dispatchDetailedEvent(context, messageId, location, middleware, extraJson, customIds, screenId, "arrive", expiredAt, canSend);
	}
	
	/**
	 * Shared by arriveEventWithArg, departEventWithArg and geoVisitWithArg. The caller passes in
	 * canSend already computed, so this method only builds the request, stores it and optionally
	 * sends.
	 */
	private static void dispatchDetailedEvent(Context context, String messageId, String location, String middleware,
											  String extraJson, String customIds, String screenId,
											  String requestType, String expiredAt, boolean canSend) {
		try {
			// Receives the application context rather than the caller's context.
			BaseEvent event = new DetailedEventRequest(context.getApplicationContext(), messageId, location, middleware, extraJson, customIds, screenId, requestType, expiredAt);
			storeRequest(requestType, event.getUrl(), context);
			
			if(canSend) {
				RequestExecutor.getInstance(context).sendRequest(requestType);
			}
			
		} catch (Exception e) {
			Logger.e();
			reportErrorAsync(context, ExceptionMapper.wrap(e));
		}
	}
	
	/**
	 * Shared by departEvent, arriveEvent and geoVisit. Arguments are passed to SimpleEventRequest
	 * by position, and requestType tells the events apart.
	 */
	private static void dispatchEvent(Context context, String messageId, String location, String middleware,
									  String extraJson, String customIds, String screenId,
									  String requestType, boolean canSend) {

        try {
            BaseEvent event = new SimpleEventRequest(
                    context.getApplicationContext(),
                    messageId, location, middleware, extraJson, customIds, screenId,
                    requestType);
			storeRequest(requestType, event.getUrl(), context);
			
			if(canSend) {
				RequestExecutor.getInstance(context).sendRequest(requestType);
			}
			
		} catch (Exception e) {
			Logger.e();
			reportErrorAsync(context, ExceptionMapper.wrap(e));
		}
	}
	
	/**
	 * Shared by arriveIfNotEmpty, departIfNotEmpty and visitIfNotEmpty. All three build an
	 * ArriveEventRequest, and only requestType distinguishes them.
	 */
	private static void dispatchSimpleEvent(Context context, String messageId, String location, String middleware, String extraJson, String customIds, String requestType, boolean canSend) {
		try {
			BaseEvent event = new ArriveEventRequest(context.getApplicationContext(), messageId, location, middleware, extraJson, customIds, requestType);
			storeRequest(requestType, event.getUrl(), context);
			
			if(canSend) {
				RequestExecutor.getInstance(context).sendRequest(requestType);
			}
			
		} catch (Exception e) {
			Logger.e();
			reportErrorAsync(context, ExceptionMapper.wrap(e));
		}
	}
	
	/**
	 * Shared by localClickEvent and impEvent. PushEvent gets the caller's context as passed, and
	 * false for its boolean argument. sendPushEvent passes true for that argument instead.
	 */
	private static void dispatchClickEvent(Context context, String requestType, String ppMid, String location, String customIds, boolean canSend, String middleware, String languageJson, String tgJson, String middlewareArg) {
		try {
			BaseEvent event = new PushEvent(context, ppMid, location, customIds, requestType, false, middleware, languageJson, tgJson, middlewareArg);
			storeRequest(requestType, event.getUrl(), context);
			
			if(canSend) {
				RequestExecutor.getInstance(context).sendRequest(requestType);
			}
			
		} catch (Exception e) {
			Logger.e();
			reportErrorAsync(context, ExceptionMapper.wrap(e));
		}
	}
	
	/**
	 * Returns without doing anything when the context or map is null, or when the map is empty.
	 * The record is stored but never sent from here, so it waits for a later send of its type.
	 */
	public static void mapArgumentEvent(Context context, HashMap<String, String> map, String requestType, String tgJson) {
		if (context == null || map == null || map.size() == 0) {
			return;
		}
		try {
			BaseEvent event = new MapEventRequest(context, map, requestType, tgJson);
			// The stored type comes from event.getType(), not directly from the requestType
			// argument.
			storeRequest(event.getType(), event.getUrl(), context);
			
		} catch (Exception e) {
			Logger.e();
			reportErrorAsync(context, ExceptionMapper.wrap(e));
		}
	}

	/**
	 * Returns at once on a null context or exception. Otherwise the work runs on the log thread,
	 * so callers are not held up by storing or sending the error.
	 */
	public static void reportErrorAsync(final Context context, final SdkException exception) {
		if (context == null || exception == null) {
			return;
		}

		// 条件を満たす場合はエラーを記録しない
		if(DeviceState.isReportSuppressed(context)) {
			return;
		}

		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				try {
					// Builds the event inside the task, so its construction cost and failures also
					// stay on the log thread.
					BaseEvent event = new ErrorEvent(context, exception);

					// Example of the cap: with 10000 stored error records, all of them are
					// removed, and the store below leaves exactly 1.
					int errorsInRs = RecordStore.countByKey(context, "ppm2_error");
					// 件数が上限に達したら保存済みのエラーを削除する
					if (10000 <= errorsInRs) {
						RecordStore.removeKey(context, "ppm2_error");
					}

					// Stored after the purge, so the new error is always kept even when the cap
					// was reached.
					storeRequest("ppm2_error", event.getUrl(), context);

					// Interval for the "ppm2_error" throttle key, in seconds, as shouldSend
					// multiplies it by 1000.
					long t = SettingsStore.getSendError(context);
					if (shouldSend(context, "ppm2_error", t)) {
						RequestExecutor.getInstance(context).sendRequest("ppm2_error");
					}
				} catch (Exception e) {
					// Only logged and not passed back to reportErrorAsync, so a failure inside the
					// task does not schedule another error task.
					Logger.e();
				}
			}
		};
		
		// スレッドにタスクを追加
		try {
			// If posting fails, the error is only logged, and the error record is lost.
			ThreadManager.getInstance().postToLogThread(runnable);
		} catch (Exception e) {
			e.getMessage();
			Logger.d();
		}
	}
	
	/**
	 * Stores a "USER" record after a delay on the log thread. It never sends, so the record goes
	 * out with a later send.
	 */
	public static void sendUserInfo(final Context context){
        try {
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    try {
                        BaseEvent userEvent = new UserRequest(context.getApplicationContext());
                        storeRequest("USER", userEvent.getUrl(), context);
                    } catch (Exception e) {
                        Logger.e();
                    }
                }
            };

            // Delay is 60 * 1000 ms, that is 60 seconds.
            ThreadManager.getInstance().postDelayedToLogThread(task, 60 * 1000);
        } catch (Exception e) {
            Logger.e();
            reportErrorAsync(context, ExceptionMapper.wrap(e));
        }
    }
	
	public static void arriveIfNotEmpty(Context context, String messageId, String location, String middleware, String extraJson, String customIds) {
		// A null or empty messageId ends the call before the throttle is read, so the "arrive"
		// last-send entry is left untouched.
		if (TextUtils.isEmpty(messageId)) {
			return;
		}
		boolean canSend = shouldSend(context, "arrive", SettingsStore.getSendArrive(context));
		dispatchSimpleEvent(context, messageId, location, middleware, extraJson, customIds, "arrive", canSend);
	}
	
	/**
	 * Per-location visit throttle: the last visit time is read from the "pp_logs_data" entry for
	 * locationName, and the interval is the create-visit setting in seconds.
	 */
	public static void geoVisit(Context context, String locationName, String wkt, String longitude, String latitude, String rareLocation, String timestamp) {
		long current = DateUtil.toMillis(new Date());
		long lastTime = PrefsStore.getLong(context, "pp_logs_data", locationName);
		
		boolean execute = false;
		int interval = SettingsStore.getCreateVisit(context) * 1000;
		long diff = current - lastTime;
		
		// Example: with an interval of 300 s (300000 ms), last = 1000000 and now = 1200000, diff
		// is 200000 and nothing is dispatched. A negative diff, as when the clock moved back,
		// always dispatches.
		if(diff >= interval || diff < 0) {
			execute = true;
		}
		
		if(execute) {
			boolean canSend = shouldSend(context, "visit", SettingsStore.getSendVisit(context));
			dispatchEvent(context, locationName, wkt, longitude, latitude, rareLocation, timestamp, "visit", canSend);
			// Saved even if dispatchEvent failed, because it catches its own exceptions. It is
			// saved only when the throttle passed, so skipped calls do not push the window
			// forward.
			BatchPrefs.saveVisitTime(context, locationName, current);
		}
	}
	
	/**
	 * Same throttle as geoVisit, but dispatched through dispatchDetailedEvent, with middlewareJson
	 * as the final string argument.
	 */
	public static void geoVisitWithArg(Context context, String locationName, String wkt, String longitude, String latitude, String rareLocation, String timestamp, String middlewareJson) {
		long current = DateUtil.toMillis(new Date());
		long lastTime = PrefsStore.getLong(context, "pp_logs_data", locationName);
		
		boolean execute = false;
		int interval = SettingsStore.getCreateVisit(context) * 1000;
		long diff = current - lastTime;
		
		if(diff >= interval || diff < 0) {
			execute = true;
		}
		
		if(execute) {
			boolean canSend = shouldSend(context, "visit", SettingsStore.getSendVisit(context));
			dispatchDetailedEvent(context, locationName, wkt, longitude, latitude, rareLocation, timestamp, "visit", middlewareJson, canSend);
			BatchPrefs.saveVisitTime(context, locationName, current);
		}
	}

	/**
	 * Shared by wifiDepart, wifiVisit and wifiArrive. WifiEventRequest is the only Wi-Fi request
	 * built with an expiry value.
	 */
	private static void wifiEvent(Context context, String location, String longitude, String latitude, String rareLocation, String expiry, String extraJson, String requestType, boolean canSend) {
		try {
			BaseEvent event = new WifiEventRequest(context.getApplicationContext(), location, longitude, latitude, rareLocation, expiry, extraJson, requestType);
			storeRequest(requestType, event.getUrl(), context);
			
			if(canSend) {
				RequestExecutor.getInstance(context).sendRequest(requestType);
			}
			
		} catch (Exception e) {
			Logger.e();
			reportErrorAsync(context, ExceptionMapper.wrap(e));
		}
	}

	/**
	 * Shared by visitIfNotEmptyWifi, arriveUnlessEmpty and departIfNotEmptyWifi. They use the
	 * non-Wi-Fi keys "visit", "arrive" and "depart" while building a WifiArriveRequest.
	 */
	private static void dispatchLocationEvent(Context context, String location, String longitude, String latitude, String rareLocation, String extraJson, String requestType, boolean canSend) {
		try {
			BaseEvent event = new WifiArriveRequest(context.getApplicationContext(), location, longitude, latitude, rareLocation, extraJson, requestType);
			storeRequest(requestType, event.getUrl(), context);
			
			if(canSend) {
				RequestExecutor.getInstance(context).sendRequest(requestType);
			}
			
		} catch (Exception e) {
			Logger.e();
			reportErrorAsync(context, ExceptionMapper.wrap(e));
		}
	}

	/**
	 * Synchronized on the class, so callers' threads and the log-thread tasks save records one at
	 * a time.
	 */
	private synchronized static void storeRequest(String type, String url, Context context) {
		Record record = new Record();
		record.sendLog = url;
		record.sendLogType = type;
		RecordStore.saveRecord(context, record);
	}

	/**
	 * Decides whether a send is due for requestType; delay is in seconds. It seeds the last-send
	 * time only when none is stored, and never writes it after returning true.
	 */
	private static boolean shouldSend(Context context, String requestType, long delay) {
		// 送信間隔設定0は毎回送信
		if (0L == delay) {
			return true;
		}

		long current = DateUtil.toMillis(new Date());
		long lastTime = BatchPrefs.getLastSendTime(context, requestType);

		// A stored 0 means no send time is recorded yet. The current time is saved, so with a
		// positive delay the first call gets diff = 0 and returns false.
		if (0L == lastTime) {
			lastTime = current;
			BatchPrefs.saveLastSendTime(context, requestType, lastTime);
		}

		long diff = current - lastTime;
		// Example: delay 60 and last = 1000000 give true from now = 1060000 onward. A negative
		// diff returns true, and so does a negative delay.
		if (diff >= delay * 1000 || diff < 0) {
			return true;
		}

		return false;
	}
	
	/**
	 * Same store-then-throttle flow as sessionStart, keyed by "servicestart_geo" with the geo
	 * area-start interval.
	 */
	public static void areaStartEvent(Context context){
        try {
            BaseEvent areaStart = new GeoProximityEvent(context.getApplicationContext());

            storeRequest("servicestart_geo", areaStart.getUrl(), context);

            if(shouldSend(context, "servicestart_geo", SettingsStore.getSendGeoAreaStart(context))) {
				// 送信
                RequestExecutor.getInstance(context).sendRequest("servicestart_geo");
            }
        } catch (Exception e) {
			Logger.e();
			reportErrorAsync(context, ExceptionMapper.wrap(e));
        }
	}

	/**
	 * visitIfNotEmpty
	 * @param locationName visit location name 
	 */
	public static void visitIfNotEmpty(Context context, String locationName, String wkt, String longitude, String latitude, String rareLocation) {
		
		// An empty name ends the call before any preference is read. Otherwise this follows
		// geoVisit's throttle but dispatches through dispatchSimpleEvent.
		if (TextUtils.isEmpty(locationName)) {
			return;
		}
		long current = DateUtil.toMillis(new Date());
		long lastTime = PrefsStore.getLong(context, "pp_logs_data", locationName);
		
		boolean execute = false;
		int interval = SettingsStore.getCreateVisit(context) * 1000;
		long diff = current - lastTime;
		
		if(diff >= interval || diff < 0) {
			execute = true;
		}
		
		if(execute) {
			boolean canSend = shouldSend(context, "visit", SettingsStore.getSendVisit(context));
			dispatchSimpleEvent(context, locationName, wkt, longitude, latitude, rareLocation, "visit", canSend);
			BatchPrefs.saveVisitTime(context, locationName, current);
		}
	}

	public static void departEventWithArg(Context context, String messageId, String location, String extraJson, String customIds, String screenId, String expiredAt) {
		// Shares the "depart" key with departEvent but builds a DetailedEventRequest with an empty
		// middleware and expiredAt.
		boolean canSend = shouldSend(context, "depart", SettingsStore.getSendDepart(context));
		dispatchDetailedEvent(context, messageId, location, "", extraJson, customIds, screenId, "depart", expiredAt, canSend);
	}

	public static void impEvent(Context context, String ppMid, String location, String customIds, String middleware, String languageJson, String tgJson, String middlewareArg) {
		// Shares the "IMP" key and interval with sendPushEvent.
		boolean canSend = shouldSend(context, "IMP", SettingsStore.getSendImp(context));
		dispatchClickEvent(context, "IMP", ppMid, location, customIds, canSend, middleware, languageJson, tgJson, middlewareArg);
	}

	/**
	 * Shared by at and left. GeoAreaEvent gets the caller's context as passed.
	 */
	private static void dispatchAreaEvent(Context context, String requestType, String id, String name, String wkt, String longitude, String latitude, boolean canSend){
        try {
            BaseEvent areaEvent = new GeoAreaEvent(context, id, name, wkt, longitude, latitude, requestType);

            storeRequest(requestType, areaEvent.getUrl(), context);

            if(canSend) {
				// 送信
                RequestExecutor.getInstance(context).sendRequest(requestType);
            }
        } catch (Exception e) {
			Logger.e();
			reportErrorAsync(context, ExceptionMapper.wrap(e));
        }
	}

	public static void wifiDepart(Context context, String location, String longitude, String latitude, String rareLocation, String expiry, String extraJson) {
		// Keyed by "depart_wifi", shared with wifiDepartIfNotEmpty.
		boolean canSend = shouldSend(context, "depart_wifi", SettingsStore.getSendWifiDepart(context));
		wifiEvent(context, location, longitude, latitude, rareLocation, expiry, extraJson, "depart_wifi", canSend);
	}
	
	public static void visitWifiIfNotEmpty(Context context, String location, String longitude, String latitude, String rareLocation, String extraJson) {
		
		// An empty location ends the call before the throttle is read.
		if (TextUtils.isEmpty(location)) {
			return;
		}
		long current = DateUtil.toMillis(new Date());
		long lastTime = PrefsStore.getLong(context, "pp_logs_data", location);
		
		boolean execute = false;
		// Uses the Wi-Fi visit interval and, below, saveWifiVisitTime, while the last visit time
		// is still read from the "pp_logs_data" entry.
		int interval = SettingsStore.getCreateWifiVisit(context) * 1000;
		long diff = current - lastTime;
		
		if(diff >= interval || diff < 0) {
			execute = true;
		}
		
		if(execute) {
			boolean canSend = shouldSend(context, "visit_wifi", SettingsStore.getSendWifiVisit(context));
			dispatchWifiSimpleEvent(context, location, longitude, latitude, rareLocation, extraJson, "visit_wifi", canSend);
			BatchPrefs.saveWifiVisitTime(context, location, current);
		}
	}

	public static void wifiVisit(Context context, String location, String longitude, String latitude, String rareLocation, String expiry, String extraJson) {
		// Same throttle as visitWifiIfNotEmpty but with no empty check, and dispatched through
		// wifiEvent with an expiry.
		long current = DateUtil.toMillis(new Date());
		long lastTime = PrefsStore.getLong(context, "pp_logs_data", location);
		
		boolean execute = false;
		int interval = SettingsStore.getCreateWifiVisit(context) * 1000;
		long diff = current - lastTime;
		
		if(diff >= interval || diff < 0) {
			execute = true;
		}
		
		if(execute) {
			boolean canSend = shouldSend(context, "visit_wifi", SettingsStore.getSendWifiVisit(context));
			wifiEvent(context, location, longitude, latitude, rareLocation, expiry, extraJson, "visit_wifi", canSend);
			BatchPrefs.saveWifiVisitTime(context, location, current);
		}
	}

	public static void wifiArrive(Context context, String location, String longitude, String latitude, String rareLocation, String expiry, String extraJson) {
		// Keyed by "arrive_wifi", shared with wifiArriveIfNotEmpty.
		boolean canSend = shouldSend(context, "arrive_wifi", SettingsStore.getSendWifiArrive(context));
		wifiEvent(context, location, longitude, latitude, rareLocation, expiry, extraJson, "arrive_wifi", canSend);
	}
	
	public static void sendPushEvent(Context context, String ppMid, String location, String customIds, String middleware, String languageJson, String tgJson, String middlewareArg) {
		// Builds PushEvent inline instead of through dispatchClickEvent, because it passes true
		// for the boolean argument.
		boolean canSend = shouldSend(context, "IMP", SettingsStore.getSendImp(context));
		try {
			BaseEvent event = new PushEvent(context, ppMid, location, customIds, "IMP", true, middleware, languageJson, tgJson, middlewareArg);
			storeRequest("IMP", event.getUrl(), context);
			
			if(canSend) {
				RequestExecutor.getInstance(context).sendRequest("IMP");
			}
			
		} catch (Exception e) {
			Logger.e();
			reportErrorAsync(context, ExceptionMapper.wrap(e));
		}
	}
	
	public static void wifiStart(Context context) {
		try {
			// Same store-then-throttle flow as sessionStart, keyed by "servicestart_wifi".
			WifiStartRequest wifiStartEvent = new WifiStartRequest(context.getApplicationContext());

			storeRequest("servicestart_wifi", wifiStartEvent.getUrl(), context);
			
            if(shouldSend(context, "servicestart_wifi", SettingsStore.getSendWifiStart(context))) {
            	// 送信
    			RequestExecutor.getInstance(context).sendRequest("servicestart_wifi");
            }
		} catch (Exception e) {
			Logger.e();
			reportErrorAsync(context, ExceptionMapper.wrap(e));
		}
	}
	
	public static void at(Context context, String id, String name, String wkt, String longitude, String latitude) {
		// "at" and "left" each have their own key and interval, but both use dispatchAreaEvent.
		boolean canSend = shouldSend(context, "at", SettingsStore.getSendGeoAt(context));
		dispatchAreaEvent(context, "at", id, name, wkt, longitude, latitude, canSend);
	}
	
	public static void left(Context context, String id, String name, String wkt, String longitude, String latitude) {
		boolean canSend = shouldSend(context, "left", SettingsStore.getSendGeoLeft(context));
		dispatchAreaEvent(context, "left", id, name, wkt, longitude, latitude, canSend);
	}
	
	public static void location(Context context) {
		try {
			// 保存された値がなければ記録しない
			if (TextUtils.isEmpty(BatchPrefs.getStoredLocation(context))) {
				return;
			}
			// Built only after the check, so a missing stored location creates no event.
			LocationHistoryEvent locationEvent = new LocationHistoryEvent(context);

			// Stored only and never sent from here.
			storeRequest("location", locationEvent.getUrl(), context);

		} catch (Exception e) {
			Logger.e();
			reportErrorAsync(context, ExceptionMapper.wrap(e));
		}
	}
	
	public static void departIfNotEmpty(Context context, String messageId, String location, String middleware, String extraJson, String customIds) {
		// A null or empty messageId ends the call, so neither the record nor the throttle is
		// touched.
		if (TextUtils.isEmpty(messageId)) {
			return;
		}
		boolean canSend = shouldSend(context, "depart", SettingsStore.getSendDepart(context));
		dispatchSimpleEvent(context, messageId, location, middleware, extraJson, customIds, "depart", canSend);
	}

	/**
	 * Shared by visitWifiIfNotEmpty, wifiArriveIfNotEmpty and wifiDepartIfNotEmpty. It builds the
	 * Wi-Fi request without an expiry.
	 */
	private static void dispatchWifiSimpleEvent(Context context, String location, String longitude, String latitude, String rareLocation, String extraJson, String requestType, boolean canSend) {
		try {
			WifiSimpleEventRequest event = new WifiSimpleEventRequest(context.getApplicationContext(), location, longitude, latitude, rareLocation, extraJson, requestType);
			storeRequest(requestType, event.getUrl(), context);
			
			if(canSend) {
				RequestExecutor.getInstance(context).sendRequest(requestType);
			}
			
		} catch (Exception e) {
			Logger.e();
			reportErrorAsync(context, ExceptionMapper.wrap(e));
		}
	}

	public static void wifiArriveIfNotEmpty(Context context, String location, String longitude, String latitude, String rareLocation, String extraJson) {
		// An empty location ends the call before the "arrive_wifi" entry is read.
		if (TextUtils.isEmpty(location)) {
			return;
		}
		boolean canSend = shouldSend(context, "arrive_wifi", SettingsStore.getSendWifiArrive(context));
		dispatchWifiSimpleEvent(context, location, longitude, latitude, rareLocation, extraJson, "arrive_wifi", canSend);
	}

	/**
	 * Uses the non-Wi-Fi create-visit interval, "visit" send key and saveVisitTime, and builds its
	 * request through dispatchLocationEvent.
	 */
	public static void visitIfNotEmptyWifi(Context context, String location, String longitude, String latitude, String rareLocation, String extraJson) {
		if (TextUtils.isEmpty(location)) {
			return;
		}
		long current = DateUtil.toMillis(new Date());
		long lastTime = PrefsStore.getLong(context, "pp_logs_data", location);
		
		boolean execute = false;
		int interval = SettingsStore.getCreateVisit(context) * 1000;
		long diff = current - lastTime;
		
		if(diff >= interval || diff < 0) {
			execute = true;
		}
		
		if(execute) {
			boolean canSend = shouldSend(context, "visit", SettingsStore.getSendVisit(context));
			dispatchLocationEvent(context, location, longitude, latitude, rareLocation, extraJson, "visit", canSend);
			BatchPrefs.saveVisitTime(context, location, current);
		}
	}
	
	public static void wifiDepartIfNotEmpty(Context context, String location, String longitude, String latitude, String rareLocation, String extraJson) {
		// An empty location ends the call before the "depart_wifi" entry is read.
		if (TextUtils.isEmpty(location)) {
			return;
		}
		boolean canSend = shouldSend(context, "depart_wifi", SettingsStore.getSendWifiDepart(context));
		dispatchWifiSimpleEvent(context, location, longitude, latitude, rareLocation, extraJson, "depart_wifi", canSend);
	}

	public static void arriveUnlessEmpty(Context context, String location, String longitude, String latitude, String rareLocation, String extraJson) {
		// Empty location returns early. Otherwise throttled under "arrive" and built as a
		// WifiArriveRequest.
		if (TextUtils.isEmpty(location)) {
			return;
		}
		boolean canSend = shouldSend(context, "arrive", SettingsStore.getSendArrive(context));
		dispatchLocationEvent(context, location, longitude, latitude, rareLocation, extraJson, "arrive", canSend);
	}

	public static void departIfNotEmptyWifi(Context context, String location, String longitude, String latitude, String rareLocation, String extraJson) {
		// Empty location returns early. Otherwise throttled under "depart" and built as a
		// WifiArriveRequest.
		if (TextUtils.isEmpty(location)) {
			return;
		}
		boolean canSend = shouldSend(context, "depart", SettingsStore.getSendDepart(context));
		dispatchLocationEvent(context, location, longitude, latitude, rareLocation, extraJson, "depart", canSend);
	}
}
