package jp.evvetro.android.obfuscated.visitstore;

import android.content.Context;
import android.content.Intent;

import java.io.Serializable;

import jp.evvetro.android.PPiBeaconTagVisit;
import jp.evvetro.android.PPiBeaconVisit;

/**
 * Tells the app of beacon and beacon-tag visits (arrive, sighting, depart), as the package-local
 * broadcasts jp.evvetro.android.BEACON and BEACON_TAG that PPSdkApiReceiver subclasses receive.
 */
public final class VisitLogger {
    private VisitLogger() {
    }

    public static void logNew(Context context, PPiBeaconVisit visit) {
        send(context, "jp.evvetro.android.BEACON", "ppsdk_action_beacon_arrive", visit);
    }

    public static void logRecord(Context context, PPiBeaconVisit visit) {
        send(context, "jp.evvetro.android.BEACON", "ppsdk_action_beacon_visit", visit);
    }

    public static void logUpdate(Context context, PPiBeaconVisit visit) {
        send(context, "jp.evvetro.android.BEACON", "ppsdk_action_beacon_depart", visit);
    }

    public static void logNewVisit(Context context, PPiBeaconTagVisit visit) {
        send(context, "jp.evvetro.android.BEACON_TAG", "ppsdk_action_beacon_tag_arrive", visit);
    }

    public static void logUpdatedVisit(Context context, PPiBeaconTagVisit visit) {
        send(context, "jp.evvetro.android.BEACON_TAG", "ppsdk_action_beacon_tag_visit", visit);
    }

    public static void logClosedVisit(Context context, PPiBeaconTagVisit visit) {
        send(context, "jp.evvetro.android.BEACON_TAG", "ppsdk_action_beacon_tag_depart", visit);
    }

    private static void send(Context context, String action, String key, Serializable visit) {
        if (context == null || visit == null) {
            return;
        }
        Intent intent = new Intent(action);
        intent.setPackage(context.getPackageName());
        intent.putExtra(key, visit);
        context.sendBroadcast(intent);
    }
}
