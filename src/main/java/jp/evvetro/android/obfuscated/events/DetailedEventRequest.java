package jp.evvetro.android.obfuscated.events;

import android.content.Context;

/** A SimpleEventRequest with one more value (expiry, battery or middleware data). */
public class DetailedEventRequest extends SimpleEventRequest {
    public DetailedEventRequest(Context context, String messageId, String location, String middleware, String extraJson, String customIds, String screenId, String requestType, String expiredAt) {
        super(context, messageId, location, middleware, extraJson, customIds, screenId, requestType);
        put("expired_at", expiredAt);
    }
}
