/*
 * Unchecked exception that carries an integer error code for Web API failures in asynchronous
 * work; it has no message and no cause.
 */
package calvizo.core.exception;

import android.annotation.TargetApi;
import android.os.Build;

/**
 * 非同期処理でWebAPIアクセス時のエラーが発生した場合にスローされる例外。
 */
@Deprecated
@TargetApi(Build.VERSION_CODES.DONUT)
public class R2WebApiTaskException extends RuntimeException {

    private static final long serialVersionUID = 1L;
    /**
     * The -102 initializer is always replaced, because the only constructor assigns errorCode.
     */
    private int errorCode = -102;

    /**
     * エラーコードを指定し、例外を作成します。
     */
    public R2WebApiTaskException(int errorCode) {
        super();
        this.errorCode = errorCode;
    }

    /**
     * エラーコードを取得します。
     *
     * @return エラーコードを取得します。
     */
    public int getErrorCode() {
        return errorCode;
    }
}
