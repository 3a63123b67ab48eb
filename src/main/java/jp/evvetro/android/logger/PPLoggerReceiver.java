package jp.evvetro.android.logger;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jp.evvetro.android.logger.db.PPLoggerLocationDBUtil;
import jp.evvetro.android.logger.db.PPLoggerLoggingDBUtil;
import jp.evvetro.android.logger.error.exception.PPLoggerExceptionFactory;
import jp.evvetro.android.logger.task.PPLoggerErrorLogTask;
import jp.evvetro.android.logger.util.PPLoggerLocationUtil;
import jp.evvetro.android.obfuscated.settings.IdStore;
import jp.evvetro.android.obfuscated.util.MetaDataConfig;

/**
 * The logger's receiver. After a boot, a time or time-zone change or an update it arms the
 * periodic task again; on the task (ACTION) it records the device's last known location, when
 * the location data source is on, and uploads the recorded locations and logs (POST JSON to
 * /logger/upload), deleting them once the server took them.
 */
public class PPLoggerReceiver extends BroadcastReceiver {
    public static final String ACTION = "jp.evvetro.android.logger.action.PP_LOGGER_ACTION";

    @Override
    public void onReceive(final Context context, Intent intent) {
        if (!ACTION.equals(intent.getAction())) {
            PPLoggerReceiverControl.startAllTask(context);
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                collectAndSend(context);
            }
        }).start();
    }

    static boolean collectAndSend(Context context) {
        PPLoggerCfgManager cfg = PPLoggerCfgManager.getManager(context);
        if (!cfg.getSysValue("logger_enable")) {
            return false;
        }
        if (cfg.getSysValue("location")) {
            Location best = PPLoggerLocationUtil.getBestLocation(
                    PPLoggerLocationUtil.getLastKnownLocation(context, LocationManager.NETWORK_PROVIDER),
                    PPLoggerLocationUtil.getLastKnownLocation(context, LocationManager.GPS_PROVIDER));
            if (best != null) {
                PPLoggerLocationDBUtil.setLocationValue(context, best.getLatitude(), best.getLongitude(), best.getAccuracy(),
                        best.getProvider(), System.currentTimeMillis());
            }
        }
        long until = System.currentTimeMillis() + 1;
        try {
            List<PPLoggerLocationDBUtil.LocationDBEntity> locations = PPLoggerLocationDBUtil.getLocationValueBeforeDate(context, until);
            List<android.util.Pair<Long, String>> logs = PPLoggerLoggingDBUtil.getAllLogBeforeDate(context, new Date(until));
            JSONObject body = new JSONObject();
            body.put("app_key", cfg.getAppAuthKey());
            body.put("uuid", IdStore.getUuid(context));
            JSONArray jsonLocations = new JSONArray();
            if (locations != null) {
                for (PPLoggerLocationDBUtil.LocationDBEntity l : locations) {
                    jsonLocations.put(new JSONObject().put("latitude", l.latitude).put("longitude", l.longitude)
                            .put("accuracy", l.accuracy).put("provider", l.provider).put("created", l.created));
                }
            }
            body.put("locations", jsonLocations);
            List<Long> logIds = new ArrayList<Long>();
            JSONArray jsonLogs = new JSONArray();
            if (logs != null) {
                for (android.util.Pair<Long, String> log : logs) {
                    logIds.add(log.first);
                    jsonLogs.put(log.second);
                }
            }
            body.put("logs", jsonLogs);
            if (jsonLocations.length() == 0 && jsonLogs.length() == 0) {
                return true;
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(
                    MetaDataConfig.serverUrl(context, "https://sdk-vendor.example/logger/upload")).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setConnectTimeout(60000);
            connection.setReadTimeout(60000);
            OutputStream out = connection.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            boolean sent = connection.getResponseCode() == HttpURLConnection.HTTP_OK;
            connection.disconnect();
            if (sent) {
                PPLoggerLocationDBUtil.delLocationListBeforeDate(context, until);
                PPLoggerLoggingDBUtil.deleteLogByIdList(context, logIds);
            }
            return sent;
        } catch (Exception e) {
            PPLoggerErrorLogTask.generateErrorLog(context, PPLoggerExceptionFactory.generateException(e));
            return false;
        }
    }
}
