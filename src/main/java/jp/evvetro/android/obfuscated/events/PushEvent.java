package jp.evvetro.android.obfuscated.events;

import android.content.Context;

/** The "CLICK" or "IMP" log of a notice; push tells a push notice from a local one. */
public class PushEvent extends BaseEvent {
    public PushEvent(Context context, String ppMid, String location, String customIds, String requestType, boolean push, String middleware, String languageJson, String tgJson, String middlewareArg) {
        super(context, requestType);
        put("mid", ppMid);
        put("location", location);
        put("custom_ids", customIds);
        put("push", push ? "1" : "0");
        put("middleware", middleware);
        put("language", languageJson);
        put("tg", tgJson);
        put("middleware_arg", middlewareArg);
    }
}
