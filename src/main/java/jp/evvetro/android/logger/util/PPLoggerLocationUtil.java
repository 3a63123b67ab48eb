package jp.evvetro.android.logger.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;

import jp.evvetro.android.logger.cooperation.PPLoggerCooperationLocationEntity;
import jp.evvetro.android.logger.error.exception.PPLoggerExceptionFactory;
import jp.evvetro.android.logger.task.PPLoggerErrorLogTask;

public class PPLoggerLocationUtil {

	/**
	 * Compare last known location of network & gps, and decide which one is more accurate.
	 * @param pNetworkLocation
	 * @param pGPSLocation
	 * @return
	 */
	public static Location getBestLocation(Location pNetworkLocation, Location pGPSLocation) {
		Location bestLocation = null;
		// If one location is missing, the other is returned. If both are missing, the result is
		// null.
		if (pNetworkLocation == null || pGPSLocation == null) {
			if (pNetworkLocation == null) {
				bestLocation = pGPSLocation;
			} else {
				bestLocation = pNetworkLocation;
			}
		} else {
			// getAccuracy is a radius in metres, so smaller wins. A tie goes to the network
			// location.
			if (pNetworkLocation.getAccuracy() <= pGPSLocation.getAccuracy()) {
				bestLocation = pNetworkLocation;
			} else {
				bestLocation = pGPSLocation;				
			}
		}
		return bestLocation;
	}
	
	/**
	 * Get last known location.
	 * @param pContext
	 * @param pProvider
	 * @return
	 */
	public static Location getLastKnownLocation(Context pContext , String pProvider) {
		Location location = null;
		String inProvider = pProvider;
		// A null or empty provider falls back to GPS.
		if (TextUtils.isEmpty(inProvider)) {
			inProvider = LocationManager.GPS_PROVIDER;
		}
		
		// A SecurityException from missing location permission is logged and gives null. Other
		// exceptions propagate.
		try {
			LocationManager manager = (LocationManager)pContext.getSystemService(Context.LOCATION_SERVICE);
			location = manager.getLastKnownLocation(inProvider);
		} catch (SecurityException e) {
			PPLoggerErrorLogTask.generateErrorLog(pContext, PPLoggerExceptionFactory.generateException(e));
		}
		return location;
	}
	
	/**
	 * Check if [Location Service and Location Info to use GPS, Wi-Fi and Mobile Network] setting is "ON" or "OFF".
	 * @param context
	 * @return 2 : both network and GPS location providers are "OFF", 3 : at least one of them is "ON".
	 * @throws Exception
	 */
	public static String getLocationState(Context context) throws Exception {
		String locationState;

		LocationManager locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
		boolean networkProvider = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		boolean gpsProvider = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		
		// This is "3" if either provider is enabled and "2" only when both are disabled.
		locationState = (networkProvider || gpsProvider) ? "3" : "2";
		return locationState;
	}

	
	/**
	 * Using SDK version is different available GPS state of setting.
	 * @param context
	 * @return
	 */
	public static boolean isGpsEnabled(Context context) {
		// Before KitKat, GPS counts as on when the allowed-providers list names it. An empty or
		// missing list means off.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)	{
	        String provider = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
	        if(TextUtils.isEmpty(provider)){
	        	return false;
	        }
	        return provider.contains(LocationManager.GPS_PROVIDER);
	    }
	    else {
	        int locationMode = 0;
	        try {
	            locationMode = Settings.Secure.getInt(context.getContentResolver(),Settings.Secure.LOCATION_MODE);
	        } catch (Settings.SettingNotFoundException e) {
	            return false;
	        }
	 
	        // From KitKat on, battery-saving mode counts as off. Only sensors-only and
	        // high-accuracy modes mean GPS is usable.
	        return ( locationMode == Settings.Secure.LOCATION_MODE_SENSORS_ONLY || 
	        		locationMode == Settings.Secure.LOCATION_MODE_HIGH_ACCURACY );
	    }
	}

	/**
	 * A null bundle, or any type other than exactly "wifi", reports the Network mode.
	 */
	public static String judgeNetworkProvider(Bundle bundle) {
		PPLoggerCooperationLocationEntity.PositioningMode type = PPLoggerCooperationLocationEntity.PositioningMode.Network;

		if (bundle != null) {
			String networkLocationType = bundle.getString("networkLocationType");
			if (networkLocationType != null && networkLocationType.equals("wifi")) {
				type = PPLoggerCooperationLocationEntity.PositioningMode.Wifi;
			}
		}

		return type.getMode();
	}
}
