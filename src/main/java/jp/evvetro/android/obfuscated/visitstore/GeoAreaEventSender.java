package jp.evvetro.android.obfuscated.visitstore;

import android.content.Context;
import android.content.Intent;

import jp.evvetro.android.PPGeoAreaResult;

/**
 * Tells the app of a geo-area entry or exit, as the package-local broadcast
 * jp.evvetro.android.GEOAREA that PPSdkApiReceiver subclasses receive.
 */
public final class GeoAreaEventSender {
    private GeoAreaEventSender() {
    }

    public static void sendEnter(Context context, PPGeoAreaResult result) {
        send(context, "ppsdk_action_geo_area_at", result);
    }

    public static void sendLeave(Context context, PPGeoAreaResult result) {
        send(context, "ppsdk_action_geo_area_left", result);
    }

    private static void send(Context context, String key, PPGeoAreaResult result) {
        Intent intent = new Intent("jp.evvetro.android.GEOAREA");
        intent.setPackage(context.getPackageName());
        intent.putExtra(key, result);
        context.sendBroadcast(intent);
    }
}
