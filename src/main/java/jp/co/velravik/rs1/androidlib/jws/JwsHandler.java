package jp.co.velravik.rs1.androidlib.jws;

import org.xml.sax.helpers.DefaultHandler;

/**
 * API 応答結果を処理するためのハンドラの抽象クラス。
 */
public abstract class JwsHandler extends DefaultHandler {

    /** リクエスト先パス */
    public final String path;

    /** HTTP ステータスコード */
    public int httpStatusCode = -1;

    /**
     * インスタンスを構築します。
     * 
     * @param path
     *            リクエスト先パス
     */
    protected JwsHandler(final String path) {
        // Subclasses pass a fixed API path here. httpStatusCode stays -1 until a status is
        // recorded.
        this.path = path;
    }

}
