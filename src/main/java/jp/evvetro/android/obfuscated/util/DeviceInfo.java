/*
 * Gathers device facts for the rest of the program: the time zone offset, package name, OS
 * version, model and advertising id, permission checks, and which of location, Bluetooth and Wi-Fi
 * can be used. Every method is static, and the only shared state is the format string.
 * getConnectivityFlags combines hasPermission, isLocationEnabled and the SDK level into a
 * three-element array. isOsVersionSupported compares the numeric code from getOsVersionCode
 * against a threshold.
 */
package jp.evvetro.android.obfuscated.util;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import jp.evvetro.android.obfuscated.error.ExceptionMapper;
import jp.evvetro.android.obfuscated.events.EventDispatcher;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public final class DeviceInfo {
	/**
	 * Two-decimal format for the hour offset. It is static but not final, so any class in the
	 * package can change it for every caller.
	 */
	static String hourOffsetFormat = "%.2f";

	public static String getTimezoneOffsetHours() {
		// タイムゾーンのUTCからのオフセットを秒単位で取得
		Date d = new Date();
		TimeZone defaultTimeZone = TimeZone.getDefault();
		// getOffset gives milliseconds at the current instant, daylight saving included. UTC+9
		// gives 32400000 ms, 32400 s, 9.0 h and "9.00", and a UTC-3:30 zone gives "-3.50".
		// Locale.US keeps the decimal point a '.'.
		float timeZoneSecond = defaultTimeZone.getOffset(d.getTime()) / 1000.0f;

		// 時間単位に変換します
		float hour = timeZoneSecond / 60.0f / 60.0f;

		// hour表示（小数点2桁に丸め）
		String timezoneStr = String.format(Locale.US, hourOffsetFormat, hour, Locale.US);
		return timezoneStr;
	}

	/**
	 * パッケージ名を取得します.
	 *
	 * @param context
	 *            コンテキスト
	 * @return パッケージ名
	 */
	public static String getAppPackageName(final Context context) {
		// A null context gives an empty name instead of throwing.
		if (context == null) {
			return "";
		}
		String appPackageName = context.getPackageName();
		// サンドボックス判定を実施
		if (MetaDataConfig.isSandbox(context)) {
			// Sandbox builds report a distinct name, e.g. "com.example.app.sandbox".
			appPackageName += ".sandbox";
		}
		return appPackageName;
	}
	public static final String getOsVersion() {
		return Build.VERSION.RELEASE;
	}
	public static String getAdvertisingId(final Context context) {
		String advertisingId = "";
		// The Play services ads class is looked up by reflection, so an app without that library
		// still runs and gets an empty id through ClassNotFoundException.
		try {
			@SuppressWarnings("rawtypes")
			final Class c = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
			if (c == null) {
				return advertisingId;
			}

			final Method getAdvertisingInfoMethod = c.getMethod("getAdvertisingIdInfo", Context.class);
			// getAdvertisingIdInfo is static, so the receiver is null. It is a blocking call that
			// throws IllegalStateException when made on the main thread, so call this method from
			// a worker thread.
			final Object info = getAdvertisingInfoMethod.invoke(null,context.getApplicationContext());
			if (info == null) {
				return advertisingId;
			}

			final Method getId = info.getClass().getMethod("getId");
			// getId is looked up on the runtime class of the returned info object.
			advertisingId = (String) getId.invoke(info);
		} catch (IllegalStateException e) {
			StringBuilder sb = new StringBuilder();
			sb.append("IllegalStateException:");
			sb.append(e.toString());
			sb.toString();
			Logger.logError();
			EventDispatcher.reportErrorAsync(context, ExceptionMapper.wrap(e));
			return advertisingId;
		} catch (ClassNotFoundException e) {
			StringBuilder sb = new StringBuilder();
			sb.append("ClassNotFoundException:");
			sb.append(e.toString());
			sb.toString();
			Logger.logError();
			EventDispatcher.reportErrorAsync(context, ExceptionMapper.wrap(e));
			return advertisingId;
		} catch (NoSuchMethodException e) {
			StringBuilder sb = new StringBuilder();
			sb.append("NoSuchMethodException:");
			sb.append(e.toString());
			sb.toString();
			Logger.logError();
			EventDispatcher.reportErrorAsync(context, ExceptionMapper.wrap(e));
			return advertisingId;
		} catch (IllegalArgumentException e) {
			StringBuilder sb = new StringBuilder();
			sb.append("IllegalArgumentException:");
			sb.append(e.toString());
			sb.toString();
			Logger.logError();
			EventDispatcher.reportErrorAsync(context, ExceptionMapper.wrap(e));
			return advertisingId;
		} catch (IllegalAccessException e) {
			StringBuilder sb = new StringBuilder();
			sb.append("IllegalAccessException:");
			sb.append(e.toString());
			sb.toString();
			Logger.logError();
			EventDispatcher.reportErrorAsync(context, ExceptionMapper.wrap(e));
			return advertisingId;
		} catch (InvocationTargetException e) {
			StringBuilder sb = new StringBuilder();
			sb.append("InvocationTargetException:");
			sb.append(e.toString());
			sb.toString();
			Logger.logError();
			EventDispatcher.reportErrorAsync(context, ExceptionMapper.wrap(e));
			return advertisingId;
		} catch (Exception e) {
			StringBuilder sb = new StringBuilder();
			sb.append("Exception:");
			sb.append(e.toString());
			sb.toString();
			Logger.logError();
			EventDispatcher.reportErrorAsync(context, ExceptionMapper.wrap(e));
			return advertisingId;
		}
		return advertisingId;
	}

	public static String getDeviceModel() {
		return Build.MODEL;
	}

	public static boolean hasPermission(final Context context, final String permission) {
		if (context == null) {
			return false;
		}
		// The permission is checked against this app's own package name.
		return (PackageManager.PERMISSION_GRANTED == context.getPackageManager().checkPermission(permission,
				context.getPackageName()));
	}

	/**
	 * データ登録、位置情報測位に必要な features, permissionsの取得 features 0: LOCATION 1: BLUETOOTH
	 * 2: WIFI
	 *
	 * @param context
	 * @return boolean[]
	 */
	public static boolean[] getConnectivityFlags(final Context context) {

		// OSの位置情報の設定
		boolean osLocationSetting = isLocationEnabled(context);

		// BLEが有効になっていること
		boolean bleEnable;
		// Bluetooth counts only when BLUETOOTH and BLUETOOTH_ADMIN are both granted, an adapter
		// exists and isEnabled does not throw.
		if (hasPermission(context, android.Manifest.permission.BLUETOOTH_ADMIN) &&
				hasPermission(context, android.Manifest.permission.BLUETOOTH)) {
			BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			if (bluetoothAdapter != null) {
				try {
					bleEnable = bluetoothAdapter.isEnabled();
				} catch (Exception e) {
					bleEnable = false;
				}
			} else {
				bleEnable = false;
			}
		} else {
			bleEnable = false;
		}

		// 無線LANが有効になっていること
		boolean wifiSetting;
		// Wi-Fi likewise needs both Wi-Fi state permissions and a WifiManager.
		if (hasPermission(context, android.Manifest.permission.ACCESS_WIFI_STATE) &&
				hasPermission(context, android.Manifest.permission.CHANGE_WIFI_STATE)) {
			WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			if (wifiManager != null) {
				try {
					wifiSetting = wifiManager.isWifiEnabled();
				} catch (Exception e) {
					wifiSetting = false;
				}
			} else {
				wifiSetting = false;
			}
		} else {
			wifiSetting = false;
		}

		boolean wifiEnable;
		// From API 23, if ACCESS_FINE_LOCATION is not granted or OS location is off, all three
		// flags become false. Below API 23 the flags stay independent of each other.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// GPS利用のためのパーミッション
			boolean gpsPermission;
			try {
				gpsPermission = ContextCompat.checkSelfPermission(context,
						android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
			} catch (Exception e) {
				EventDispatcher.reportErrorAsync(context, ExceptionMapper.wrap(e));
				gpsPermission = false;
			}
			if (gpsPermission && osLocationSetting) {
				wifiEnable = wifiSetting;
			} else {
				// パーミッションまたは位置情報設定がない場合はすべて無効
				bleEnable = false;
				osLocationSetting = false;
				wifiEnable = false;
			}
		} else {
			wifiEnable = wifiSetting;
		}

		// Fixed order: 0 is location, 1 is Bluetooth, 2 is Wi-Fi. For example, API 23+ with
		// location on, permission granted, Bluetooth off and Wi-Fi on gives {true, false, true}.
		boolean retflag[] = new boolean[3];
		retflag[0] = osLocationSetting;
		retflag[1] = (bleEnable);
		retflag[2] = (wifiEnable);

		return retflag;

	}
	// query device os version
	public static boolean isOsVersionSupported() throws Exception{
		// Compares the joined version code, so "4.4.3" (443) and "5.0" (500) pass while "4.4"
		// (440) fails.
		return (getOsVersionCode() >= 443);
	}



	// 位置情報測位が有効か否か
	private static boolean isLocationEnabled(Context context) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			// Before KitKat the setting lists the allowed provider names, and either "gps" or
			// "network" counts as on.
			String locationProviders = Settings.Secure.getString(
			context.getContentResolver(),
			Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
			if (TextUtils.isEmpty(locationProviders)) {
				return false;
			}

			return locationProviders.contains("gps") ||
			locationProviders.contains("network");

		} else {
			int locationMode = 0;
			try {
				// From KitKat the location mode setting is read instead, and a missing setting
				// counts as off.
				locationMode = Settings.Secure.getInt(
				context.getContentResolver(),
				Settings.Secure.LOCATION_MODE);
			} catch (Settings.SettingNotFoundException e) {
				return false;
			}

			// The three active modes count as on. LOCATION_MODE_OFF and any other value count as
			// off.
			switch (locationMode) {
			case Settings.Secure.LOCATION_MODE_HIGH_ACCURACY:
			case Settings.Secure.LOCATION_MODE_SENSORS_ONLY:
			case Settings.Secure.LOCATION_MODE_BATTERY_SAVING:
				return true;
			default:
				return false;
			}

		}
	}

	/**
	 * Joins the release components into one number: "4.4" gives 440, "4.4.3" gives 443, "7.1.1"
	 * gives 711 and "10" gives 1000. More parts, or a non-numeric part, give 0.
	 */
	public static int getOsVersionCode() {
		String osVersion = Build.VERSION.RELEASE;
		String[] versionArray = osVersion.split("\\.");
		if (versionArray == null || versionArray.length == 0) {
			return 0;
		}
		else {
			String version = null;
			if (1 == versionArray.length) {
				version = versionArray[0] + "00";
			}
			else if (2 == versionArray.length) {
				version = versionArray[0] + versionArray[1] + "0";
			}
			else if (3 == versionArray.length) {
				version = versionArray[0] + versionArray[1] + versionArray[2];
			}
			else {
				version = "0";
			}
			int retVersion = 0;
			try {
				// A part that is not a number, or a joined string beyond int range, leaves the
				// result at 0.
				retVersion = Integer.valueOf(version);
			}
			catch (NumberFormatException e) {
			}
			return retVersion;
		}
	}
}
