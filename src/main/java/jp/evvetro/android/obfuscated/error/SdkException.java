/*
 * Throwable subtype that carries an integer error code and a class name, which toString prints in
 * place of its own, so a wrapped exception can be shown under the name of its cause.
 */
package jp.evvetro.android.obfuscated.error;

public class SdkException extends Throwable {

    private String className;
    private int errorCode;

    public SdkException() {
        super();
        className = this.getClass().getName();
    }

    public SdkException(String message, int errorCode) {
        super(message);
        this.errorCode = errorCode;
        className = this.getClass().getName();
    }

    public SdkException(String message, Throwable cause, int errorCode) {
        super(message, cause);
        this.errorCode = errorCode;
        // Calls getClass on cause, so this constructor needs a non-null cause.
        className = cause.getClass().getName();
    }

    public final int getErrorCode() {
        return errorCode;
    }

    public final void setClassName(String className) {
        this.className = className;
    }

    public final String getClassName() {
        return className;
    }

    @Override
    public String toString() {
        // Every constructor sets className, so it is null only after setClassName(null).
        String name = this.className;
        if (name == null) {
            name = this.getClass().getName();
        }

        // ローカライズされたメッセージを取得します。
        String message = this.getLocalizedMessage();
        if (message == null) {
            return name;
        }

        return name + ": " + message;
    }
}
