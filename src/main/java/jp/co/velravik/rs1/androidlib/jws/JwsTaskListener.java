package jp.co.velravik.rs1.androidlib.jws;

/**
 * An implement for callback when JWS http method is complete.
 *
 * @param <H>
 *            handler
 */
public interface JwsTaskListener<H extends JwsHandler> {

    /**
     * このタスクの処理が終了して呼び出されます。
     *
     * @param handler
     *            JwsHandlerを継承したインスタンス
     */
    void onJwsTaskFinished(final H handler);
}
