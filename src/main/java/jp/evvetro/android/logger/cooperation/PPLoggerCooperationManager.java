package jp.evvetro.android.logger.cooperation;

import android.content.Context;
import android.location.Location;

import jp.evvetro.android.logger.PPLoggerCfgManager;
import jp.evvetro.android.logger.db.PPLoggerLocationDBUtil;

/**
 * Takes locations from the SDK (geo-area events) into the logger's location table while the
 * logger and its location data source are on. The provider records the linkage, e.g. "sdk_2".
 */
public final class PPLoggerCooperationManager {
    private static PPLoggerCooperationManager instance;
    private Context context;

    private PPLoggerCooperationManager(Context context) {
        this.context = context;
    }

    public static synchronized PPLoggerCooperationManager getInstance(Context context) {
        if (instance == null) {
            instance = new PPLoggerCooperationManager(context);
        }
        instance.context = context;
        return instance;
    }

    public boolean sendLocationInfo(Location location, int linkage) {
        PPLoggerCfgManager cfg = PPLoggerCfgManager.getManager(context);
        if (location == null || !cfg.getSysValue("logger_enable") || !cfg.getSysValue("location")) {
            return false;
        }
        PPLoggerLocationDBUtil.setLocationValue(context, location.getLatitude(), location.getLongitude(), location.getAccuracy(),
                "sdk_" + linkage, location.getTime() > 0 ? location.getTime() : System.currentTimeMillis());
        return true;
    }
}
