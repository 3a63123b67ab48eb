/*
 * Handler for click-log requests to any given path; it parses nothing, so only httpStatusCode
 * reports the result.
 */
package net.brisavik.android.ad.ws;

/**
 * クリックログサービスアクセス用ハンドラです。
 */
public final class ClickLogHandler extends AdWsHandler {

    public static ClickLogHandler createInstance(String path) {
        return new ClickLogHandler(path);
    }

    protected ClickLogHandler(String path) {
        super(path);
    }
}
