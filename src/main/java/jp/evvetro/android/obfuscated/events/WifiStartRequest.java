package jp.evvetro.android.obfuscated.events;

import android.content.Context;

/** The "servicestart_wifi" log of a Wi-Fi detection start. */
public class WifiStartRequest extends BaseEvent {
    public WifiStartRequest(Context context) {
        super(context, "servicestart_wifi");
    }
}
