package jp.evvetro.android.obfuscated.events;

import android.content.Context;

/** The "CLICK" log of a click the app reports. */
public class ClickEvent extends BaseEvent {
    public ClickEvent(Context context, String extraData) {
        super(context, "CLICK");
        put("extra", extraData);
    }
}
