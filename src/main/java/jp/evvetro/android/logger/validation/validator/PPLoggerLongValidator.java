/*
 * Checks that a value is either a permitted null or a java.lang.Long. validation returns null on
 * success, and otherwise the PPLoggerException describing the failure as its result.
 */
package jp.evvetro.android.logger.validation.validator;

import jp.evvetro.android.logger.error.exception.PPLoggerException;
import jp.evvetro.android.logger.error.exception.PPLoggerExceptionFactory;

/**
 * Longのチェックをする為に処理を追加したデータ型別チェッククラス
 */
public class PPLoggerLongValidator extends PPLoggerAbstDataValidator {

    /**
     * Constructor
     *
     * @param errorName エラー名
     */
    public PPLoggerLongValidator(String errorName) {
        super(errorName);
    }

    /**
     * Longへキャスト
     * @param object Long型へキャストするオブジェクト
     * @return Long
     * @throws PPLoggerException Longへキャストに失敗
     */
    private Long castLongFromObject(Object object) throws PPLoggerException {

        try {
            // Only a boxed Long passes. An Integer or a numeric String such as "5" fails the cast,
            // since no conversion is attempted.
            return (Long)object;
        } catch(ClassCastException castException) {
            throw PPLoggerExceptionFactory.generateException(castException, errorName);
        }
    }

    /**
     * Null/NullOKの判定をする
     * @param object 検証対象
     * @throws PPLoggerException Nullを許容しないのにNullを与えた時
     */
    private void checkNonNullAndNullObject(Object object) throws PPLoggerException {

        if (!isNullable && object == null) {
            throw throwNullPointerException();
        }
    }

    @Override
    public PPLoggerException validation(Object object) {
        PPLoggerException exception = null;

        try {
            // nullOK or nullNG
            checkNonNullAndNullObject(object);

            // A null that passed the nullability check is accepted without any type check.
            if(object == null) {
                return null;
            }

            // Longへキャスト出来るか確認
            castLongFromObject(object);

        } catch(PPLoggerException pastException) {
            // The wrapped cast failure is returned as-is, so its error name is this validator's.
            exception = pastException;
        } catch(Throwable nullObject) {
            // Unexpected throwables are also turned into an error result under this validator's
            // error name.
            exception = PPLoggerExceptionFactory.generateException(nullObject, errorName);
        }

        return exception;
    }
}
