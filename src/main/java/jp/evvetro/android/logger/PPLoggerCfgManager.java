package jp.evvetro.android.logger;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

import jp.evvetro.android.logger.db.PPLoggerCfgUtil;
import jp.evvetro.android.logger.error.exception.PPLoggerExceptionFactory;
import jp.evvetro.android.logger.task.PPLoggerErrorLogTask;

/**
 * The logger's configuration, kept in table pp_logger_cfg by type: "sys" (logger_enable, the data
 * sources, area_update, point_mode), "interval" (the task intervals, seconds), "app" (the app
 * key), "user" (user data) and "optin" (opt-in flags). What is not stored comes from the asset
 * pplogger/default.cfg (data_source=a|b, &lt;name&gt;_interval=seconds).
 */
public final class PPLoggerCfgManager {
    private static final String DEFAULT_CFG = "pplogger/default.cfg";
    private static PPLoggerCfgManager manager;
    private Context context;

    private PPLoggerCfgManager(Context context) {
        this.context = context;
    }

    public static synchronized PPLoggerCfgManager getManager(Context context) {
        if (manager == null) {
            manager = new PPLoggerCfgManager(context.getApplicationContext());
        }
        manager.context = context.getApplicationContext();
        return manager;
    }

    /** The Properties of an asset file; empty when it cannot be read. */
    public static Properties getCfgFileContents(Context context, String fileName) {
        Properties properties = new Properties();
        try (InputStream in = context.getAssets().open(fileName)) {
            properties.load(in);
        } catch (IOException e) {
            PPLoggerErrorLogTask.generateErrorLog(context, PPLoggerExceptionFactory.generateException(e));
        }
        return properties;
    }

    private Set<String> defaultDataSources() {
        String sources = getCfgFileContents(context, DEFAULT_CFG).getProperty("data_source", "");
        return new HashSet<String>(Arrays.asList(sources.split("\\|")));
    }

    private String get(String type, String key) {
        HashMap<String, String> values = PPLoggerCfgUtil.getCfgValueHash(context, type);
        return values == null ? null : values.get(key);
    }

    public boolean getSysValue(String key) {
        String value = get("sys", key);
        if (value == null) {
            return !"logger_enable".equals(key) && defaultDataSources().contains(key);
        }
        return Boolean.parseBoolean(value);
    }

    public void setSysValue(String key, boolean value) {
        PPLoggerCfgUtil.setCfgValue(context, "sys", key, String.valueOf(value));
    }

    /** Turns on the data sources listed ("a|b") and off the other default ones. */
    public void setDataSource(String dataSources) {
        Set<String> on = new HashSet<String>(Arrays.asList(dataSources.split("\\|")));
        Set<String> all = defaultDataSources();
        all.addAll(on);
        for (String source : all) {
            if (source.length() > 0) {
                setSysValue(source, on.contains(source));
            }
        }
    }

    public void setCfgAreaUpdate(boolean isUpdate) {
        setSysValue("area_update", isUpdate);
    }

    public void setCfgPointMode(boolean isEnable) {
        setSysValue("point_mode", isEnable);
    }

    public int getCfgInterval(String target) {
        String value = get("interval", target);
        if (value == null) {
            value = getCfgFileContents(context, DEFAULT_CFG).getProperty(target, "0");
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public void setCfgInterval(String target, int seconds) {
        PPLoggerCfgUtil.setCfgValue(context, "interval", target, String.valueOf(seconds));
    }

    public String getAppAuthKey() {
        return get("app", "app_auth_key");
    }

    public void setAppAuthKey(String key) {
        PPLoggerCfgUtil.setCfgValue(context, "app", "app_auth_key", key);
    }

    public String getUserData(String key) {
        return get("user", key);
    }

    public void setUserData(String key, String value) {
        PPLoggerCfgUtil.setCfgValue(context, "user", key, value);
    }

    public HashMap<String, String> getUserDataHash() {
        HashMap<String, String> values = PPLoggerCfgUtil.getCfgValueHash(context, "user");
        return values == null ? new HashMap<String, String>() : values;
    }

    public boolean getOptinDisplayFlag(String key) {
        return Boolean.parseBoolean(get("optin", key));
    }

    public void setOptinDisplayFlag(String key, boolean value) {
        PPLoggerCfgUtil.setCfgValue(context, "optin", key, String.valueOf(value));
    }
}
