package jp.evvetro.android.obfuscated.events;

import android.content.Context;

/** An arrive, visit or depart log of a beacon or area. */
public class SimpleEventRequest extends BaseEvent {
    public SimpleEventRequest(Context context, String messageId, String location, String middleware, String extraJson, String customIds, String screenId, String requestType) {
        super(context, requestType);
        put("mid", messageId);
        put("location", location);
        put("middleware", middleware);
        put("extra", extraJson);
        put("custom_ids", customIds);
        put("screen_id", screenId);
    }
}
