package jp.evvetro.android.logger.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class PPLoggerNetworkUtil {

	/**
	 * These codes are the public return values 0, 1 and 2. Renumbering them changes what callers
	 * receive.
	 */
	private enum NetworkState {
		/**
		 * Non connecting network
		 */
		PP_NO_NETWORK(0),

		/**
		 * connecting mobile network
		 */
		PP_MOBILE_NETWORK(1),

		/**
		 * connecting Wi-Fi network
		 */
		PP_WIFI_NETWORK(2);

		private final int networkState;

		private NetworkState(int networkState) {
			this.networkState = networkState;
		}

		private int getNetworkState() {
			return networkState;
		}
	}

	/**
	 * Get connection type of device. Wi-Fi network, Mobile network, or not connected network.
	 * @param context
	 * @return
	 * If return value is 1, Mobile network connected.
	 * If return value is 2, Wi-Fi network connected.
	 * If return value is 0, not connected.
	 */
	public static int getNetworkCommunicationStatus(Context context) {

		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(
				Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectivityManager.getActiveNetworkInfo();

		NetworkState networkState;
		// A null info means there is no active network at all.
		if (info == null || !info.isConnected()) {
			networkState = NetworkState.PP_NO_NETWORK;
		} else {
			// Wi-Fi network connected
			if (info.getTypeName().equals("WIFI")) {
				networkState = NetworkState.PP_WIFI_NETWORK;
			} else if (info.getTypeName().equalsIgnoreCase("mobile")) {
				// Mobile network connected
				networkState = NetworkState.PP_MOBILE_NETWORK;
			} else {
				// Other network types are treated as not connected
				networkState = NetworkState.PP_NO_NETWORK;
			}
		}

		return networkState.getNetworkState();
	}

}
