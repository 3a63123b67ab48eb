package jp.evvetro.android.obfuscated.events;

import android.content.Context;

/** A beacon-tag arrive, visit or depart log. */
public class ArriveEventRequest extends BaseEvent {
    public ArriveEventRequest(Context context, String messageId, String location, String middleware, String extraJson, String customIds, String requestType) {
        super(context, requestType);
        put("mid", messageId);
        put("location", location);
        put("middleware", middleware);
        put("extra", extraJson);
        put("custom_ids", customIds);
    }
}
