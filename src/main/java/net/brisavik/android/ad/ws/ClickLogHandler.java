package net.brisavik.android.ad.ws;

/**
 * クリックログサービスアクセス用ハンドラです。
 */
public final class ClickLogHandler extends AdWsHandler {

    /**
     * The given path is used as the request address; a relative path gets the default host.
     */
    public static ClickLogHandler createInstance(String path) {
        ClickLogHandler handler = new ClickLogHandler(path);
        return handler;
    }

    protected ClickLogHandler(String path) {
        super(path);
    }
}
