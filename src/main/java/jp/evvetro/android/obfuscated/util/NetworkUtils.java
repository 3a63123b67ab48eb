package jp.evvetro.android.obfuscated.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * A utility class for network operation.
 */
public final class NetworkUtils {

    /**
     * The network type constants.  This is a unique list regardless the value
     * of {@link ConnectivityManager#TYPE_*}.
     */
    private enum NetworkType {
        /**
         * These codes are what getNetworkType returns; callers compare against 0, 1 and 2.
         */
        PP_NO_NETWORK(0),
        PP_MOBILE_NETWORK(1),
        PP_WIFI_NETWORK(2);

        private final int code;

        NetworkType(int code) {
            this.code = code;
        }
    }

    /**
     * Checks network connectivity.
     *
     * @param context A {@link Context}.
     * @return {@code false} if no network is active/available,
     * {@code true} otherwise.
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Returns null if network connection is not available
        NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
        if (activeNetworkInfo != null) {
            // A network that is present but still connecting counts as not connected.
            return activeNetworkInfo.isConnected();
        }
        return false;
    }

    /**
     * Gets current network connection type.
     *
     * @param context A {@link Context}.
     * @return {@code 0} for no network, {@code 1} for a mobile network,
     * {@code 2} for a Wi-Fi network.
     */
    public static int getNetworkType(Context context) throws SecurityException {
        NetworkType itemType = NetworkType.PP_NO_NETWORK;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Returns null if network connection is not available
        NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
        if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
            // The type-name strings are compared case-sensitively. Any other type, such as
            // ethernet or Bluetooth, is reported as no network even when connected.
            if (activeNetworkInfo.getTypeName().equals("WIFI")) {
                itemType = NetworkType.PP_WIFI_NETWORK;
            } else if (activeNetworkInfo.getTypeName().equals("MOBILE")) {
                itemType = NetworkType.PP_MOBILE_NETWORK;
            } else {
                itemType = NetworkType.PP_NO_NETWORK;
            }
        }
        return itemType.code;
    }
}
