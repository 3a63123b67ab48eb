package calvizo.pusna.rs;

import static calvizo.core.util.ConfigUtil.isDebug;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import calvizo.core.util.IdUtil;
import calvizo.core.util.StringUtil;
import calvizo.pusna.rs.util.PusnaRsUtil;

public class PusnaRs {

	private static final String PROPERTY_APP_VERSION = "app_version";
	private static final String PROPERTY_APP_ID = "app_id";
	private static final String PROPERTY_DEVICE_ID = "device_id";
	private static final String PROPERTY_TOTAL_LAUNCH_COUNT = "total_launch_count";
	private static final String PROPERTY_CURRENT_LAUNCH_COUNT = "current_launch_count";
	private static final String PROPERTY_LAST_PUSH_LAUNCH_AT = "last_push_launch_at";
	private static final String PROPERTY_LAST_LAUNCH_AT = "last_launch_at";
	private static final String PROPERTY_ACTION = "action";
	private static final String PROPERTY_SEND_STATUS = "send_status";

	private static final String ACTION_REGISTER = "register";
	private static final String ACTION_UNREGISTER = "unregister";
	private static final String ACTION_SEND = "send";

	/**
	 * HTTP status codes from the server. 403 has no case of its own and is handled by each
	 * switch's default branch.
	 */
	private static final int PUSNA_RS_SEND_SUCCESS = 201;
	private static final int PUSNA_RS_SEND_INVALID_REQUEST = 403;
	private static final int PUSNA_RS_SEND_SERVER_ERROR = 503;
	/**
	 * Not an HTTP code. It marks a failure before any response was received.
	 */
	private static final int PUSNA_RS_SEND_FATAL = -1;

	private static final String HTTP_POST = "POST";
	private static final String HTTP_DELETE = "DELETE";
 
	private static final String CONTENT_TYPE_HEADER = "content-type";
	private static final String CONTENT_TYPE_JSON = "application/json";
	public static final MediaType REQUEST_ENC = MediaType.parse(CONTENT_TYPE_JSON + "; charset=utf-8");

	private static final int GCM_REQUEST_RETRY_INTERVAL = 10000;	// 10sec
	private static final int GCM_REQUEST_RETRY_MAX = 3;

	private final SharedPreferences mPrefs;
	private final SharedPreferences mPrefsAppInfo;
	private final SharedPreferences mPrefsRegistrationId;
	private final Context mContext;

	private int mBackoffTimeMs = GCM_REQUEST_RETRY_INTERVAL;
	private boolean mGcmRegister = true;

	/**
	 * Default constructor.
	 *
	 * @param context
	 */
	PusnaRs(Context context) {
		mContext = context;
		mPrefs = getPreferences(context);
		mPrefsAppInfo = getAppInfoPreferences(context);
		mPrefsRegistrationId = getRegistrationIdPreferences(context);
	}

	/**
	 * Initialize the instance.
	 * 
	 * @param appInfo
	 * @param gcmRegister
	 */
	void init(AppInfo appInfo, boolean gcmRegister) {

		try {
			mGcmRegister = gcmRegister;

			if (!isPlayServicesEnabled()) {
				if (isDebug())
					Log.w("R2PusnaRs", "No valid Google Play Services APK found.");

				return;
			}

			final int state = getState();
			if (isDebug())
				Log.d("R2PusnaRs", "init - state: " + state);

			// This must run before the launch counts are read. On the first launch or after a
			// version change it resets the current launch count to 0, so this launch reports
			// currentLaunchCount 1 while totalLaunchCount keeps growing (41 stored becomes 42).
			checkAppVersion();

			// Launch count(s).
			final int totalLaunchCount = getTotalLaunchCount() + 1;
			appInfo.diagnostics.put("totalLaunchCount",
					totalLaunchCount);
			storeTotalLaunchCount(totalLaunchCount);
			final int currentLaunchCount = getCurrentLaunchCount() + 1;
			appInfo.diagnostics.put("currentLaunchCount",
					currentLaunchCount);
			storeCurrentLaunchCount(currentLaunchCount);

			// Launched at.
			final long now = System.currentTimeMillis();
			appInfo.diagnostics.put("lastLaunchAt", now);
			storeLastLaunchAt(now);
			
			// This value must be a Long. Any other type throws at the cast, and the outer catch
			// then ends init before registration.
			if (appInfo.diagnostics.get("lastPushLaunchAt") != null) {
				storeLastPushLaunchAt((Long) appInfo.diagnostics
						.get("lastPushLaunchAt"));
			}

			setDefaultAppInfo(appInfo);

			// State 6 triggers unregistration and states 0 (never stored), 1 (a register that
			// never finished), 2 and 5 (retry pending) trigger registration; states 3 and 4 leave
			// the server alone. Registering again in state 2 resends the diagnostics gathered
			// above on every launch.
			switch (state) {
			case 6:
				unregister();
				break;
			case 0:
			case 1:
			case 2:
			case 5:
				register(appInfo, false);
				break;
			}
		} catch (Exception e) {
			if (isDebug())
				Log.w("R2PusnaRs", "Exception: ", e);
		}
	}

	/**
	 * Register the application.
	 * 
	 * @param appInfo
	 * @param reregister
	 */
	void register(AppInfo appInfo, boolean reregister) {
		try {
			if (!isPlayServicesEnabled()) {
				if (isDebug())
					Log.w("R2PusnaRs", "No valid Google Play Services APK found.");

				return;
			}

			checkAppVersion();

			setDefaultAppInfo(appInfo);

			final String registrationId = appInfo.getPushToken();
			final int prevState = getState();

			// Under processing.
			storeState(1);

			if (StringUtil.isEmpty(registrationId)) {
				if (mGcmRegister) {
					// Register to GCM.
					appInfo.setPushToken(getRegistrationId(reregister));
				}
			} else {
				// Store the given registvation ID.
				storeRegistrationId(registrationId);
			}

			final int status = registerToPusnaRs(appInfo);

			switch (status) {
			case PUSNA_RS_SEND_FATAL:
				// Fatal error, retry later.
				storeState(5);
				break;
			case PUSNA_RS_SEND_SUCCESS:
				if (mGcmRegister) {
					// Check the registration ID.
					if (StringUtil.isEmpty(getRegistrationId())) {
						storeState(5);
						break;
					}
				}

				// Finished registration.
				storeState(2);
				finishSendRequest(appInfo);
				break;
			case PUSNA_RS_SEND_SERVER_ERROR:
				// Retry later.
				storeState(5);
				break;
			default:
				// Discard the request and restore the previous state.
				finishSendRequest(appInfo);
				storeState(prevState);
				break;
			}
		} catch (Exception e) {
			if (isDebug())
				Log.w("R2PusnaRs", "Exception: ", e);
		}
	}

	/**
	 * Unregister the application.
	 */
	void unregister() {

		try {
			if (!isPlayServicesEnabled()) {
				if (isDebug())
					Log.w("R2PusnaRs", "No valid Google Play Services APK found.");

				return;
			}

			final AppInfo appInfo = new AppInfo();
			setMandatoryAppInfo(appInfo);
			
			final int prevState = getState();

			// Requested unregistration.
			storeState(3);

			final int status = unregisterFromPusnaRs(appInfo);

			switch (status) {
			case PUSNA_RS_SEND_FATAL:
				// Fatal error, retry later.
				storeState(5);
				break;
			case PUSNA_RS_SEND_SUCCESS:
				clearRegistrationId();
				removeAppInfo();
				// Finished unregistration.
				storeState(4);
				break;
			case PUSNA_RS_SEND_SERVER_ERROR:
				// Retry later.
				storeState(5);
				break;
			default:
				// Restore the previous state.
				storeState(prevState);
				break;
			}
		} catch (Exception e) {
			if (isDebug())
				Log.w("R2PusnaRs", "Exception: ", e);
		}
	}

	/**
	 * Send the diagnostics info with the push token.
	 * 
	 * @param appInfo
	 */
	void send(AppInfo appInfo) {
		try {
			if (!isPlayServicesEnabled()) {
				if (isDebug())
					Log.w("R2PusnaRs", "No valid Google Play Services APK found.");

				return;
			}

			setMandatoryAppInfo(appInfo);

			final String registrationId = appInfo.getPushToken();

			if (StringUtil.isEmpty(registrationId)) {
				// Get the registration ID.
				appInfo.setPushToken(getRegistrationId());
			} else {
				// Store the given registvation ID.
				storeRegistrationId(registrationId);
			}

			final int status = sendToPusnaRs(appInfo);

			switch (status) {
			case PUSNA_RS_SEND_FATAL:
				// Fatal error
				break;
			case PUSNA_RS_SEND_SUCCESS:
				finishSendRequest(appInfo);
				break;
			case PUSNA_RS_SEND_SERVER_ERROR:
				// Keep the app info.
				break;
			default:
				// Discard.
				finishSendRequest(appInfo);
				break;
			}
		} catch (Exception e) {
			if (isDebug())
				Log.w("R2PusnaRs", "Exception: ", e);
		}
	}

	/**
	 * Check Google Play Service's status.
	 * 
	 * @return
	 */
	private boolean isPlayServicesEnabled() {

		// Check Google Play Service's status.
		final int resultCode = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(mContext);

		if (resultCode != ConnectionResult.SUCCESS) {
			if (isDebug()) {
				if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
					Log.w("R2PusnaRs", "Play Services Error code="
							+ resultCode);
				} else {
					Log.w("R2PusnaRs", "This device is not supported.");
				}
			}

			return false;
		}

		return true;
	}

	/**
	 * Get the current app's version.
	 * 
	 * @return
	 */
	private int getCurrentAppVersion() {
		// Get the version code.
		try {
			final PackageManager pm = mContext.getPackageManager();
			final PackageInfo pinfo = pm.getPackageInfo(mContext.getPackageName(), 0);
			
			return pinfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			if (isDebug())
				Log.e("R2PusnaRs", "Could not get package name: " + mContext.getPackageName());

			return Integer.MIN_VALUE;
		}
	}

	/**
	 * Register to the server.
	 * 
	 * @param appInfo
	 * @return
	 */
	private int registerToPusnaRs(AppInfo appInfo) {
		int status;

		setMandatoryAppInfo(appInfo);
		storeAppInfo(appInfo);

		// The payload is read back from preferences rather than taken from appInfo. Keys left over
		// from an earlier unfinished request go out too, and this call's values overwrite them key
		// by key.
		status = sendToBackend(HTTP_POST, extractAppInfo());
		storeSendStatus(ACTION_REGISTER, status);

		return status;
	}

	/**
	 * Unregister from the server.
	 * 
	 * @param appInfo
	 * @return
	 */
	private int unregisterFromPusnaRs(AppInfo appInfo) {
		int status;

		// DELETE carries only the mandatory fields that unregister() set. Nothing is staged in
		// preferences for it.
		status = sendToBackend(HTTP_DELETE, appInfo);
		storeSendStatus(ACTION_UNREGISTER, status);

		return status;
	}

	/**
	 * Send the app info.
	 * 
	 * @param appInfo
	 * @return
	 */
	private int sendToPusnaRs(AppInfo appInfo) {
		int status;

		setMandatoryAppInfo(appInfo);
		storeAppInfo(appInfo);

		status = sendToBackend(HTTP_POST, extractAppInfo());
		storeSendStatus(ACTION_SEND, status);

		return status;
	}

	/**
	 * Send the app info with a HTTP request.
	 * 
	 * @param method
	 * @param appInfo
	 * @return
	 */
	private int sendToBackend(String method, AppInfo appInfo) {
		final PackageManager pm = mContext.getPackageManager();
		ApplicationInfo ai;

		try {
			ai = pm.getApplicationInfo(mContext.getPackageName(),
					PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			if (isDebug()) {
				Log.e("R2PusnaRs", "Cannot get the package's meta-data: " + e.getMessage());
			}

			return PUSNA_RS_SEND_FATAL;
		}

		// Pusna-RS URL
		String url = ai.metaData == null ? null
				: ai.metaData.getString("calvizo.pusna.rs.R2_PUSNA_RS_URL");
		if (url == null) {
			// Set default.
			url = "https://device.push-backend.example/";
		}
		// The "device/" path segment is appended to either the meta-data URL or the default one.
		url = Uri.withAppendedPath(Uri.parse(url), "device/").toString();

		if (isDebug()) {
			Log.d("R2PusnaRs", "Send to Pusna-RS.. [" + method + "] " + url);
		}

		// Create a request entity.
		RequestBody entity;
		try {
			entity = RequestBody.create(REQUEST_ENC, appInfo.toJSON().toString());
		} catch (Exception e) {
			if (isDebug())
				Log.e("R2PusnaRs", "Cannot get StringEntity: " + e.getMessage());

			return PUSNA_RS_SEND_FATAL;
		}

		try {
			Response response = null;
			
			if (HTTP_DELETE.equals(method)) {
				response = PusnaRsUtil.send(url, new DeleteRequestListener(entity));
			} else {
				response = PusnaRsUtil.send(url, new PostRequestListener(entity));
			}

			final String responseData = response.body().string();
			final int statusCode = response.code();

			if (isDebug()) {
				Log.d("R2PusnaRs", "Status code: " + statusCode);

				if (statusCode != PUSNA_RS_SEND_SUCCESS) {
					if (responseData == null) {
						Log.w("R2PusnaRs", "No response data");
					} else {
						Log.w("R2PusnaRs", "Response data: " + responseData);
					}
				}
			}

			// Any HTTP status is returned as is, and callers compare it with 201 and 503. -1 marks
			// a failure before any response: missing package info, a body that could not be built,
			// or an IOException.
			return statusCode;
		} catch (IOException e) {
			if (isDebug())
				Log.w("R2PusnaRs", "Failed to send:\n", e);

			return PUSNA_RS_SEND_FATAL;
		}
	}

	/**
	 * Store the app info.
	 * 
	 * @param appInfo
	 */
	private void storeAppInfo(AppInfo appInfo) {
		final SharedPreferences.Editor edit = mPrefsAppInfo.edit();

		store(edit, null, appInfo.entries);
		store(edit, "device", appInfo.device);
		store(edit, "diagnostics", appInfo.diagnostics);
		store(edit, "push", appInfo.push);
		store(edit, "app", appInfo.app);

		edit.commit();

		if (isDebug())
			Log.d("R2PusnaRs", "(AppInfo) Stored: " + mPrefsAppInfo.getAll().toString());
	}

	/**
	 * Store the map.
	 * 
	 * @param edit
	 * @param prefix
	 * @param map
	 */
	private void store(SharedPreferences.Editor edit, String prefix, Map<String, Object> map) {
		// The prefix gets a trailing dot, so ("device", "name") is stored as "device.name". A null
		// prefix stores keys at the top level.
		if (prefix == null) {
			prefix = "";
		} else if (StringUtil.isNotEmpty(prefix)) {
			prefix += ".";
		}

		Entry<String, Object> entry;
		String key;
		Object value;

		for (Iterator<Entry<String, Object>> i = map.entrySet().iterator(); i
				.hasNext();) {
			entry = i.next();

			key = prefix + entry.getKey();
			value = entry.getValue();

			if (value == null) {
				// Storing a null string removes the key from the editor. Values that are not
				// String, Integer or Long are silently not stored.
				edit.putString(key, null);
			} else if (value instanceof String) {
				edit.putString(key, (String) value);
			} else if (value instanceof Integer) {
				edit.putInt(key, ((Integer) value).intValue());
			} else if (value instanceof Long) {
				edit.putLong(key, ((Long) value).longValue());
			}
		}
	}

	/**
	 * Remove the data in the app info preferences.
	 */
	private void removeAppInfo() {
		mPrefsAppInfo.edit().clear().commit();

		if (isDebug())
			Log.d("R2PusnaRs", "(AppInfo) Removed");
	}

	/**
	 * Extract the app info.
	 * 
	 * @return
	 */
	private AppInfo extractAppInfo() {
		final AppInfo appInfo = new AppInfo();
		Entry<String, ?> entry;
		String key;
		Object value;
		String[] subKeys;

		for (Iterator<? extends Entry<String, ?>> i = mPrefsAppInfo.getAll()
				.entrySet().iterator(); i.hasNext();) {
			entry = i.next();
			// The key is split at its first dot only, so "device.name" goes to device under
			// "name". Integers and longs come back with the types they were stored with.
			subKeys = entry.getKey().split("\\.", 2);
			value = entry.getValue();

			if ("device".equals(subKeys[0])) {
				appInfo.device.put(subKeys[1], value);
			} else if ("diagnostics".equals(subKeys[0])) {
				appInfo.diagnostics.put(subKeys[1], value);
			} else if ("push".equals(subKeys[0])) {
				appInfo.push.put(subKeys[1], value);
			} else if ("app".equals(subKeys[0])) {
				appInfo.app.put(subKeys[1], value);
			} else {
				appInfo.entries.put(subKeys[0], value);
			}
		}

		return appInfo;
	}

	/**
	 * Finish the Pusna server communication.
	 * 
	 * @param appInfo
	 */
	private void finishSendRequest(AppInfo appInfo) {
		// Remove the app info.
		removeAppInfo();

		// Store the app ID.
		final String appId = appInfo.getAppId();
		if (appId != null)
			storeAppId(appId);

		// Store the device ID.
		final String deviceId = appInfo.getDeviceId();
		if (deviceId != null)
			storeDeviceId(deviceId);
	}

	/**
	 * Return preferences.
	 * 
	 * @param context
	 * @return
	 */
	private SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences("pusna_rs", Context.MODE_PRIVATE);
	}

	/**
	 * Return preferences for application info.
	 * 
	 * @param context
	 * @return
	 */
	private SharedPreferences getAppInfoPreferences(Context context) {
		return context.getSharedPreferences("pusna_rs_app_info", Context.MODE_PRIVATE);
	}

	/**
	 * Return preferences for registration ID.
	 * 
	 * @param context
	 * @return
	 */
	private SharedPreferences getRegistrationIdPreferences(Context context) {
		return context.getSharedPreferences("pusna_rs_registration_id", Context.MODE_PRIVATE);
	}

	/**
	 * Return registration status.
	 * 
	 * @return
	 */
	public boolean isRegistered() {
		// A fresh instance reads the same "pusna_rs" preferences file, so the result matches
		// getState() on this instance.
		return new PusnaRs(mContext).getState() == 2;
	}

	/**
	 * Return the push enabled status.
	 * 
	 * @return
	 */
	public boolean isNotificationEnabled() {
		return mPrefs.getBoolean("push_enabled", true);
	}

	/**
	 * Set the push enabled status.
	 * 
	 * @param enabled
	 */
	public void setNotificationEnabled(boolean enabled) {
		mPrefs.edit().putBoolean("push_enabled", enabled).commit();
	}

	/**
	 * Store the state.
	 *
	 * @param state
	 */
	private void storeState(int state) {
		// commit() writes synchronously, so the state is on disk before the caller makes the next
		// network call.
		mPrefs.edit().putInt("state", state).commit();

		if (isDebug()) {
			Log.d("R2PusnaRs", "Stored state: " + state);
		}
	}

	/**
	 * Return the state.
	 *
	 * @return
	 */
	public int getState() {
		return mPrefs.getInt("state", 0);
	}

	/**
	 * Store the current status.
	 *
	 * @param action
	 * @param status
	 */
	private void storeSendStatus(String action, int status) {
		mPrefs.edit().putString(PROPERTY_ACTION, action).putInt(PROPERTY_SEND_STATUS, status)
				.commit();
	}

	/**
	 * Store registration ID in the application's
	 * {@code SharedPreferences}.
	 * 
	 * @param regId
	 *            registration ID
	 */
	private void storeRegistrationId(String regId) {
		mPrefsRegistrationId.edit().putString("registration_id", regId).commit();
		if (isDebug()) {
			Log.d("R2PusnaRs", "Stored version: " + getAppVersion() + ", Registration ID: " + regId);
		}
	}

	/**
	 * Remove registration ID.
	 */
	private void removeRegistrationId() {
		mPrefsRegistrationId.edit().remove("registration_id").commit();
	}

	/**
	 * Check whether the current app version is specified in the preferences.
	 */
	private void checkAppVersion() {
		// Check the current version.
		final int oldVersion = getAppVersion();
		final int currentVersion = getCurrentAppVersion();

		if (oldVersion != currentVersion) {
			// Changed
			if (isDebug()) {
				Log.d("R2PusnaRs", "App version changed: " + oldVersion + " -> "
						+ currentVersion);
			}

			// Reset stored values and store the current version.
			mPrefs.edit().putInt(PROPERTY_CURRENT_LAUNCH_COUNT, 0)
					.putInt(PROPERTY_APP_VERSION, currentVersion)
					.commit();
			// A new app version drops the stored registration ID, so the next register asks GCM
			// for a new one.
			removeRegistrationId();
		}
	}

	/**
	 * Gets the current registration ID for application on GCM service.
	 * <p>
	 * If result is empty, the registration has failed.
	 * 
	 * @return registration ID, if available.
	 */
	public String getRegistrationId() {
		return mPrefsRegistrationId.getString("registration_id", null);
	}

	/**
	 * Gets the current registration ID for application on GCM service.
	 * <p>
	 * If result is empty, the registration has failed.
	 * 
	 * @param reregister
	 * @return registration ID, if available.
	 */
	private String getRegistrationId(boolean reregister) {
		String registrationId = mPrefsRegistrationId.getString("registration_id", null);

		if (reregister || StringUtil.isEmpty(registrationId)) {
			// Register to GCM.
			final GoogleCloudMessaging gcm = 
					GoogleCloudMessaging.getInstance(mContext);
			final String senderId = PusnaRsUtil.getSenderId(mContext);
			int retries = 0;
			if (isDebug()) {
				Log.d("R2PusnaRs", "SENDER_ID: " + senderId);
			}
			// Only SERVICE_NOT_AVAILABLE is retried, and the calling thread is blocked meanwhile.
			// With the initial 10s backoff there are at most 3 attempts, with 10s, 20s and 40s
			// sleeps (70s). mBackoffTimeMs is shared with clearRegistrationId and is reset at the
			// start of each call.
			mBackoffTimeMs = GCM_REQUEST_RETRY_INTERVAL;
			while (true) {
				try {
					if (reregister || StringUtil.isEmpty(registrationId)) {
						registrationId = gcm.register(senderId);
						if (isDebug())
							Log.d("R2PusnaRs", "New registration ID: " + registrationId);
						storeRegistrationId(registrationId);
					}
					break;
				} catch (IOException ex) {
					if (isDebug())
						Log.w("R2PusnaRs", "GCM Registration Error: " + ex.getMessage());

					if ("SERVICE_NOT_AVAILABLE".equals(ex.getMessage())) {
						if (isDebug())
							Log.d("R2PusnaRs", "Retry(" + (retries + 1) + ") after " 
									+ mBackoffTimeMs + "ms...");

						try {
							Thread.sleep(mBackoffTimeMs);
						} catch (InterruptedException e) {
							break;
						}
						mBackoffTimeMs *= 2;
						if (++retries < GCM_REQUEST_RETRY_MAX)
							continue;
					}

					break;
				}
			}
		}

		// May be null or empty when every attempt failed. register() then still sends, and it sets
		// state 5 after a 201.
		return registrationId;
	}

	/**
	 * Unregister from GCM and remove the stored registration ID.
	 * 
	 * @return false if the unregistration failed with an unrecoverable error
	 */
	private boolean clearRegistrationId() {
		final GoogleCloudMessaging gcm = 
				GoogleCloudMessaging.getInstance(mContext);
		int retries = 0;
		mBackoffTimeMs = GCM_REQUEST_RETRY_INTERVAL;
		// The stored registration ID is removed only after gcm.unregister() succeeds. Only errors
		// other than SERVICE_NOT_AVAILABLE return false, and unregister() does not read the
		// result.
		while (true) {
			try {
				// Unregister from GCM service.
				if (isDebug())
					Log.d("R2PusnaRs", "Unregister from GCM...");

				gcm.unregister();

				if (isDebug())
					Log.d("R2PusnaRs", "** Unregistered **");

				removeRegistrationId();

				break;
			} catch (IOException ex) {
				if (isDebug())
					Log.w("R2PusnaRs", "GCM Unregistration Error: " + ex.getMessage());

				if (!"SERVICE_NOT_AVAILABLE".equals(ex.getMessage())) {
					return false;
				}

				if (isDebug())
					Log.d("R2PusnaRs", "Retry(" + (retries + 1) + ") after "
							+ mBackoffTimeMs + "ms...");

				try {
					Thread.sleep(mBackoffTimeMs);
				} catch (InterruptedException e) {
					break;
				}
				mBackoffTimeMs *= 2;
				if (++retries < GCM_REQUEST_RETRY_MAX)
					continue;

				break;
			}
		}

		return true;
	}

	/**
	 * Store the app ID.
	 *
	 * @param appId
	 */
	private void storeAppId(String appId) {
		if (StringUtil.isNotEmpty(appId))
			mPrefs.edit().putString(PROPERTY_APP_ID, appId).commit();
	}

	/**
	 * Get the app ID.
	 *
	 * @return
	 */
	public String getAppId() {
		return mPrefs.getString(PROPERTY_APP_ID, mContext.getPackageName());
	}

	/**
	 * Store the device ID.
	 * 
	 * @param deviceId
	 */
	void storeDeviceId(String deviceId) {
		if (StringUtil.isNotEmpty(deviceId))
			mPrefs.edit().putString(PROPERTY_DEVICE_ID, deviceId).commit();
	}

	/**
	 * Get the device ID.
	 * 
	 * @return
	 */
	public String getDeviceId() {
		// When no device ID has been stored, the fallback is computed on every call.
		return mPrefs.getString(PROPERTY_DEVICE_ID, IdUtil.getUUID(mContext));
	}

	/**
	 * Gets the stored application version.
	 * 
	 * @return application's version code stored in the preferences.
	 */
	private int getAppVersion() {
		// Integer.MIN_VALUE means no version has been stored yet. It differs from any real version
		// code, so the first launch counts as a version change.
		return mPrefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
	}

	/**
	 * Store the total launch count.
	 * 
	 * @param count
	 */
	private void storeTotalLaunchCount(int count) {
		mPrefs.edit().putInt(PROPERTY_TOTAL_LAUNCH_COUNT, count).commit();
	}

	/**
	 * Get the total launch count.
	 * 
	 * @return
	 */
	private int getTotalLaunchCount() {
		return mPrefs.getInt(PROPERTY_TOTAL_LAUNCH_COUNT, 0);
	}

	/**
	 * Store the current launch count.
	 * 
	 * @param count
	 */
	private void storeCurrentLaunchCount(int count) {
		mPrefs.edit().putInt(PROPERTY_CURRENT_LAUNCH_COUNT, count).commit();
	}

	/**
	 * Get the current launch count.
	 * 
	 * @return
	 */
	private int getCurrentLaunchCount() {
		return mPrefs.getInt(PROPERTY_CURRENT_LAUNCH_COUNT, 0);
	}

	/**
	 * Store the last push launched at.
	 * 
	 * @param launchedAt
	 */
	private void storeLastPushLaunchAt(long launchedAt) {
		mPrefs.edit().putLong(PROPERTY_LAST_PUSH_LAUNCH_AT, launchedAt)
				.commit();
	}

	/**
	 * Store the last launched at.
	 * 
	 * @param launchedAt
	 */
	private void storeLastLaunchAt(long launchedAt) {
		mPrefs.edit().putLong(PROPERTY_LAST_LAUNCH_AT, launchedAt)
				.commit();
	}

	/**
	 * Set the mandatory app info.
	 */
	private AppInfo setMandatoryAppInfo(AppInfo appInfo) {
		// Set a unique ID for the app.
		appInfo.setDefaultValue("appId", getAppId(), false);

		// Set a unique ID for the device.
		appInfo.setDefaultValue("deviceId", getDeviceId(), false);

		// Set the OS.
		appInfo.setOS("android");
		
		return appInfo;
	}

	/**
	 * Set the app info that is automatically set.
	 *
	 * @param appInfo
	 * @return
	 */
	private AppInfo setDefaultAppInfo(AppInfo appInfo) {
		// Get package name.
		final String packageName = mContext.getPackageName();
		PackageInfo packageInfo;

		// Get package info.
		try {
			final PackageManager pm = mContext.getPackageManager();
			packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);

		} catch (PackageManager.NameNotFoundException e) {
			if (isDebug())
				Log.w("R2PusnaRs", "Can't get package info: " + e.getMessage());

			packageInfo = null;
		}

		// Set the mandatory app info.
		setMandatoryAppInfo(appInfo);

		// Set OS version.
		appInfo.setDefaultValue("osVersion", Integer.toString(Build.VERSION.SDK_INT));

		// Set device info.
		appInfo.device.setDefaultValue("name", Build.DEVICE);
		appInfo.device.setDefaultValue("carrier", Build.BRAND);
		appInfo.device.setDefaultValue("model", Build.MODEL);

		// Set diagnostics.
		if (packageInfo != null)
			appInfo.diagnostics.setDefaultValue("appVersion", Integer.toString(packageInfo.versionCode));

		return appInfo;
	}

	/**
	 * Delete request listener.
	 *
	 */
	static public class DeleteRequestListener extends PostRequestListener {

		public DeleteRequestListener() {
			super();
		}

		/**
		 *
		 * @param entity
		 */
		public DeleteRequestListener(RequestBody entity) {
			super(entity);
		}


		@Override
		public Request onCreateRequest(String url) {
			final Request.Builder requestBuilder = new Request.Builder().url(url)
					.addHeader(CONTENT_TYPE_HEADER, CONTENT_TYPE_JSON);

			// OkHttp accepts DELETE both with and without a body.
			if (mRequestBody != null) {
				requestBuilder.delete(mRequestBody);
			} else {
				requestBuilder.delete();
			}

			return requestBuilder.build();
		}
	}

	/**
	 * Post request listener.
	 *
	 */
	public static class PostRequestListener implements OkHttpClientFactory.OnOkHttpClientListener {

		protected RequestBody mRequestBody;

		public PostRequestListener() {
		}

		/**
		 * 
		 * @param entity
		 */
		public PostRequestListener(RequestBody entity) {
			mRequestBody = entity;
		}

		@Override
		public Request onCreateRequest(String url) {

			// A body is needed here, because OkHttp rejects POST without one. The no-argument
			// constructor leaves it null.
			return new Request.Builder().url(url)
					.post(mRequestBody)
					.addHeader(CONTENT_TYPE_HEADER, CONTENT_TYPE_JSON)
					.build();
		}

	}

}
