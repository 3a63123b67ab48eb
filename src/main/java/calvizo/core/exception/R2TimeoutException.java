/*
 * Signals a timeout during Web API access as a system exception; its three constructors hand a
 * message, a cause, or both straight to the parent constructor.
 */
package calvizo.core.exception;

import android.annotation.TargetApi;
import android.os.Build;

/**
 * WebAPIアクセス時にタイムアウトが発生した場合にスローされる例外<p>
 */
@TargetApi(Build.VERSION_CODES.DONUT)
public class R2TimeoutException extends R2SystemException {
    /**
     * A fixed serialVersionUID keeps serialized forms compatible as long as the class shape does
     * not change.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 文字列を指定し、例外を作成します。
     *
     * @param detailMessage
     */
    public R2TimeoutException(String detailMessage) {
        super(detailMessage);
    }

    /**
     * 原因となったThrowableを指定し、例外を作成します。
     *
     * @param cause 原因となった例外。
     */
    public R2TimeoutException(Throwable cause) {
        super(cause);
    }

    /**
     * 文字列および原因となったThrowableを指定し、例外を作成します。
     *
     * @param detailMessage
     * @param cause 原因となった例外。
     */
    public R2TimeoutException(String detailMessage, Throwable cause) {
        super(detailMessage, cause);
    }
}
