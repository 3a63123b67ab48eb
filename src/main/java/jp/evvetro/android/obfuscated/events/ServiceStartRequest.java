package jp.evvetro.android.obfuscated.events;

import android.content.Context;

/** The "servicestart" log of a beacon start. */
public class ServiceStartRequest extends BaseEvent {
    public ServiceStartRequest(Context context) {
        super(context, "servicestart");
    }
}
