/*
 * Turns any Throwable into an SdkException that carries a numeric error code. wrap picks the code
 * by comparing the throwable's exact runtime class name against a fixed list, and puts placeholder
 * text in place of a null or empty message. wrapNamed instead lets a caller pick one of three
 * SdkException subclasses by class name, and falls back to wrap when no name is given.
 */
package jp.evvetro.android.obfuscated.error;

import android.database.SQLException;
import android.os.DeadObjectException;
import android.text.TextUtils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.concurrent.TimeoutException;

import javax.net.ssl.SSLException;

import jp.evvetro.android.obfuscated.errorcode.DeadObjectErrorCode;
import jp.evvetro.android.obfuscated.errorcode.FileErrorCode;
import jp.evvetro.android.obfuscated.errorcode.GeneralErrorCode;
import jp.evvetro.android.obfuscated.errorcode.MemoryErrorCode;
import jp.evvetro.android.obfuscated.errorcode.NetworkErrorCode;
import jp.evvetro.android.obfuscated.errorcode.SqlErrorCode;

public final class ExceptionMapper {

    public static SdkException wrap(Throwable th) {
        if (th == null) {
            return new SdkException("Exception is Null.", GeneralErrorCode.EXCEPTION.getCode());
        }

        // The fully qualified runtime name is compared with equals, so only exact classes match:
        // java.net.UnknownHostException, an IOException subclass, falls through every branch and
        // gets GeneralErrorCode.EXCEPTION, not IO_EXCEPTION.
        String type = th.getClass().getName();
        int errorCode;

        // errorCodeを設定
        if (type.equals(SQLException.class.getName())) {
            errorCode = SqlErrorCode.SQL_EXCEPTION.getCode();
        } else if (type.equals(RuntimeException.class.getName())) {
            errorCode = GeneralErrorCode.RUNTIME_EXCEPTION.getCode();
        } else if (type.equals(DeadObjectException.class.getName())) {
            errorCode = DeadObjectErrorCode.DEAD_OBJECT_EXCEPTION.getCode();
        } else if (type.equals(SSLException.class.getName())
                || type.equals(SocketException.class.getName())
                || type.equals(SocketTimeoutException.class.getName())
                || type.equals(TimeoutException.class.getName())) {
            errorCode = NetworkErrorCode.NETWORK_EXCEPTION.getCode();
        } else if (type.equals(FileNotFoundException.class.getName())) {
            errorCode = FileErrorCode.FILE_EXCEPTION.getCode();
        } else if (type.equals(IOException.class.getName())) {
            errorCode = GeneralErrorCode.IO_EXCEPTION.getCode();
        } else if (type.equals(Exception.class.getName())) {
            errorCode = GeneralErrorCode.EXCEPTION.getCode();
        } else if (type.equals(OutOfMemoryError.class.getName())) {
            errorCode = MemoryErrorCode.OUT_OF_MEMORY_EXCEPTION.getCode();
        } else {
            // Only java.lang.Error itself maps to ERROR; other errors such as StackOverflowError
            // get the general EXCEPTION code.
            if (type.equals(Error.class.getName())) {
                errorCode = GeneralErrorCode.ERROR.getCode();
            } else {
                errorCode = GeneralErrorCode.EXCEPTION.getCode();
            }
        }

        String message = th.getMessage();
        if (TextUtils.isEmpty(message)) {
            message = "Error Message is Null or Empty.";
        }
        // The original throwable is kept as the cause, and this constructor records the cause's
        // class name rather than SdkException's.
        return new SdkException(message, th, errorCode);
    }

    public static SdkException wrapNamed(Throwable th, String errorName) {
        if (th == null) {
            return new SdkException("Exception is Null(errorName:" +
                    errorName + ").", GeneralErrorCode.EXCEPTION.getCode());
        }

        // A null or empty name gives the same result as wrap, including its code lookup.
        if (TextUtils.isEmpty(errorName)) {
            return wrap(th);
        }

        if (errorName.equals(SdkCauseException.class.getName())) {
            return new SdkCauseException(th);
        } else if (errorName.equals(SdkNamedException.class.getName())) {
            return new SdkNamedException(th);
        } else if (errorName.equals(SdkWrappedException.class.getName())) {
            return new SdkWrappedException(th);
        } else {
            // Any other name still returns a plain SdkException, with the unknown name in its
            // message and the general EXCEPTION code.
            return new SdkException("Error Name is different(errorName:" + errorName + ").", th, GeneralErrorCode.EXCEPTION.getCode());
        }
    }
}
