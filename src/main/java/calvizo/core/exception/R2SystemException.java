package calvizo.core.exception;

/**
 * 処理の失敗を示す検査例外。R2TimeoutException などの基底クラス。
 */
public class R2SystemException extends Exception {

    private static final long serialVersionUID = 1L;

    public R2SystemException(String detailMessage) {
        super(detailMessage);
    }

    public R2SystemException(Throwable cause) {
        super(cause);
    }

    public R2SystemException(String detailMessage, Throwable cause) {
        super(detailMessage, cause);
    }
}
