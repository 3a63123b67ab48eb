package jp.evvetro.android.obfuscated.events;

import android.content.Context;

import jp.evvetro.android.obfuscated.error.SdkException;

/** The "ppm2_error" log of an SDK error. */
public class ErrorEvent extends BaseEvent {
    public ErrorEvent(Context context, SdkException exception) {
        super(context, "ppm2_error");
        put("error_code", String.valueOf(exception.getErrorCode()));
        put("error_class", exception.getClassName());
        put("error_message", exception.getMessage());
    }
}
