package calvizo.rid.log;

import android.content.Context;

/**
 * Reads the device id that Pusna-RS registered this device under.
 */
final class CalviZoPusnaRsUtil {

    private CalviZoPusnaRsUtil() {
    }

    /**
     * @return the Pusna-RS device id, or null before the device was registered with Pusna-RS
     */
    static String getDeviceId(Context context) {
        return context.getSharedPreferences("pusna_rs", Context.MODE_PRIVATE).getString("device_id", null);
    }
}
