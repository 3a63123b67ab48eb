/*
 * Runs push-registration commands on the IntentService worker thread. It checks each intent's
 * action against four known actions, reads the extras into an AppInfo and two flags, and calls the
 * matching method on a new PusnaRs built from the application context. An unknown action, a
 * missing AppInfo for anything but unregister, or any exception ends the request quietly, with a
 * log line only in debug builds.
 */
package calvizo.pusna.rs;

import android.app.IntentService;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;

import calvizo.core.util.ConfigUtil;

public class PusnaRsIntentService extends IntentService {
    /**
     * These are the four actions onHandleIntent accepts; PusnaRsManager sets them on the intents
     * it sends.
     */
    public static final String ACTION_INIT = "calvizo.pusna.rs.action.INIT";

    public static final String ACTION_REGISTER = "calvizo.pusna.rs.action.REGISTER";

    public static final String ACTION_UNREGISTER = "calvizo.pusna.rs.action.UNREGISTER";

    public static final String ACTION_SEND = "calvizo.pusna.rs.action.SEND";

    /**
     * PusnaRsManager writes the bundle extras under these keys and onHandleIntent reads them back.
     */
    static final String PARAM_APP_INFO = "appInfo";

    static final String PARAM_SENDER_ID = "senderId";

    static final String PARAM_GCM_REGISTER = "gcmRegister";

    static final String PARAM_FORCE_REGISTER_GCM = "forceRegisterGcm";

    private final IntentFilter mMatcher;

    public PusnaRsIntentService() {
        this("PusnaRsIntentService");
    }

    /**
     * The filter is built once per service instance and is used only to test actions; it is never
     * registered with the system.
     */
    public PusnaRsIntentService(String name) {
        super(name);

        mMatcher = new IntentFilter();
        mMatcher.addAction(ACTION_INIT);
        mMatcher.addAction(ACTION_REGISTER);
        mMatcher.addAction(ACTION_UNREGISTER);
        mMatcher.addAction(ACTION_SEND);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            String action = intent.getAction();
            if (!mMatcher.matchAction(action)) {
                if (ConfigUtil.isDebug()) {
                    Log.w("R2PusnaRs", "Unknown action: " + action);
                }

                return ;
            }

            if (ConfigUtil.isDebug()) {
                Log.d("R2PusnaRs", "action: " + action);
            }

            // If the intent has no extras, the defaults are gcmRegister true and forceRegisterGcm
            // false, and appInfo stays null.
            Bundle bundle = intent.getExtras();
            AppInfo appInfo = null;
            boolean gcmRegister = true;
            boolean forceRegisterGcm = false;
            if (bundle != null) {
                appInfo = (AppInfo)bundle.getParcelable(PARAM_APP_INFO);
                gcmRegister = bundle.getBoolean(PARAM_GCM_REGISTER, true);
                forceRegisterGcm = bundle.getBoolean(PARAM_FORCE_REGISTER_GCM, false);
            }
            // UNREGISTER is the only action that may arrive without AppInfo, and the manager sends
            // it with no extras at all.
            if (!ACTION_UNREGISTER.equals(action) && appInfo == null) {
                if (ConfigUtil.isDebug()) {
                    Log.w("R2PusnaRs", "AppInfo is null");
                }

                return ;
            }
            // A new PusnaRs is created for every request, so no PusnaRs object is reused between
            // intents.
            if (ACTION_INIT.equals(action)) {
                new PusnaRs(getApplicationContext()).init(appInfo, gcmRegister);

            } else if (ACTION_REGISTER.equals(action)) {
                new PusnaRs(getApplicationContext()).register(appInfo, forceRegisterGcm);

            } else if (ACTION_UNREGISTER.equals(action)) {
                new PusnaRs(getApplicationContext()).unregister();

            } else if (ACTION_SEND.equals(action)) {
                new PusnaRs(getApplicationContext()).send(appInfo);
            }

        } catch (Exception ex) {
            // Exceptions from any step are caught here so a failed request ends without crashing
            // the worker; outside debug builds nothing is logged.
            if (ConfigUtil.isDebug()) {
                Log.w("R2PusnaRs", "Exception: ", ex);
            }
        }
    }
}
