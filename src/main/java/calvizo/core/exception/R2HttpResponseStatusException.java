/*
 * Carries a failed HTTP status as a system exception, keeping the status code, reason phrase and
 * URI apart so callers can read each one through its own getter.
 */
package calvizo.core.exception;

import android.annotation.TargetApi;
import android.os.Build;

/**
 * 要求あるいは処理のステータスコードが不正なことを示す例外クラス。
 * <p>
 *
 */
@Deprecated
@TargetApi(Build.VERSION_CODES.DONUT)
public class R2HttpResponseStatusException extends R2SystemException {

    private static final long serialVersionUID = 1L;

    private final int mStatusCode;
    private final String mReasonPhrase;
    private final String mUri;

    /**
     * 例外を新しくインスタンス化します。
     *
     * @param uri
     * @param statusCode HTTPレスポンスステータスコード。
     */
    public R2HttpResponseStatusException(String uri, int statusCode, String reasonPhrase) {
        // The message holds only the code and the URI, so a 404 from a given URI reads "Invalid
        // status code 404 at" followed by that URI; the reason phrase is kept only in its field.
        super("Invalid status code " + statusCode + " at " + uri);
        mUri = uri;
        mStatusCode = statusCode;
        mReasonPhrase = reasonPhrase;
    }

    /**
     * ステータスコードを取得します。
     *
     * @return ステータスコード。
     */
    public int getStatusCode() {
        return mStatusCode;
    }

    public String getReasonPhrase() {
        return mReasonPhrase;
    }

    public String getUri() {
        return mUri;
    }
}
