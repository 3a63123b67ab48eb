/*
 * Checks that a value is an android.util.Pair and, side by side, that each element is non-null
 * unless allowed and passes its own optional validator. validation runs the outer null check, the
 * cast, then the first and second element checks. The first failure stops the run and is returned
 * as a PPLoggerException rather than thrown. Both sides reject null by default, so a Pair with a
 * null side fails until the matching nullable setter is called.
 */
package jp.evvetro.android.logger.validation.validator;

import android.util.Pair;

import jp.evvetro.android.logger.error.exception.PPLoggerException;
import jp.evvetro.android.logger.error.exception.PPLoggerExceptionFactory;

/**
 * Pair<>のチェックをする為に処理を追加したデータ型別チェッククラス
 */
public class PPLoggerPairValidator extends PPLoggerAbstDataValidator {

    /**
     * Pairの第一要素のバリデータ
     *
     * @see android.util.Pair
     */
    private PPLoggerAbstDataValidator firstElementValidator;

    /**
     * Pairの第一要素にNullを許可する場合はtrue
     */
    private boolean isFirstElementNullable = false;

    /**
     * Pairの第二要素のバリデータ
     *
     * @see android.util.Pair
     */
    private PPLoggerAbstDataValidator secondElementValidator;

    /**
     * Pairの第二要素にNullを許可する場合はtrue
     */
    private boolean isSecondElementNullable = false;

    /**
     * Constructor
     *
     * @param errorName エラー名
     */
    public PPLoggerPairValidator(String errorName) {
        super(errorName);
    }

    /**
     * Pairへキャスト
     * @param object Pair型へキャストするオブジェクト
     * @return Pair
     * @throws PPLoggerException Pairへキャストに失敗
     */
    private Pair<?, ?> castPairFromObject(Object object) throws PPLoggerException {

        try {
            // The cast checks only the Pair type; the contents of first and second are left to the
            // element validators.
            return (Pair<?, ?>)object;
        } catch(ClassCastException castException) {
            // Wrapping here lets a wrong type reach validation's PPLoggerException branch with
            // this validator's error name.
            throw PPLoggerExceptionFactory.generateException(castException, errorName);
        }
    }

    /**
     * Pairの第一要素がバリデート対象か否かをチェックする
     * @param object Pairの第一要素
     * @throws PPLoggerException Pairの第一要素のバリデートに失敗
     */
    private void checkFirstElementType(Object object) throws PPLoggerException {

        // Pairの第一要素がnullOK or nullNG
        if(!isFirstElementNullable && object == null) {
            // The message is fixed, and the nested validator is not consulted for a rejected null.
            final String objectName = "First element is Null object.";
            throw PPLoggerExceptionFactory.generateException(new NullPointerException(objectName), errorName);
        }

        // 各要素のバリデーター設定とチェック対象に値が保持されていた場合バリデーションを行う
        if(object == null || firstElementValidator == null) {
            // An allowed null, or a side with no validator, passes without further checks.
            return;
        }

        // Nested validators report by return value. Throwing that value here ends the run before
        // the second element is checked.
        PPLoggerException exception = firstElementValidator.validation(object);

        // エラーを感知した場合エラーを投げる
        if(exception != null) {
            throw exception;
        }
    }

    /**
     * Null/NullOKの判定をする
     * @param object 検証対象
     * @throws PPLoggerException Nullを許容しないのにNullを与えた時
     */
    private void checkNonNullAndNullObject(Object object) throws PPLoggerException {

        // This rule applies to the Pair itself, not to its elements.
        if (!isNullable && object == null) {
            throw throwNullPointerException();
        }
    }

    /**
     * Pairの第二要素がバリデート対象か否かをチェックする
     * @param object Pairの第二要素
     * @throws PPLoggerException Pairの第二要素のバリデートに失敗
     */
    private void checkSecondElementType(Object object) throws PPLoggerException {

        // Pairの第二要素がnullOK or nullNG
        if(!isSecondElementNullable && object == null) {
            final String objectName = "Second element is Null object.";
            throw PPLoggerExceptionFactory.generateException(new NullPointerException(objectName), errorName);
        }

        // 各要素のバリデーター設定とチェック対象に値が保持されていた場合バリデーションを行う
        if(object == null || secondElementValidator == null) {
            return;
        }

        // The second side is checked only after the first has passed.
        PPLoggerException exception = secondElementValidator.validation(object);

        // エラーを感知した場合エラーを投げる
        if(exception != null) {
            // The nested error passes on unchanged, keeping the element validator's own error
            // name.
            throw exception;
        }
    }

    /**
     * Pairの第一要素のNullOKを設定する
     * @param targetNullable Pairの第一要素にNullOKを設定する場合はtrue
     */
    @SuppressWarnings("unused")
    public void setFirstElementNullable(boolean targetNullable) {
        isFirstElementNullable = targetNullable;
    }

    /**
     * Pairの第一要素をチェックする為のバリデータを設定する
     * @param validator Pairの第一要素をチェックする為のバリデータ
     */
    @SuppressWarnings("unused")
    public void setFirstElementValidator(PPLoggerAbstDataValidator validator) {
        // Passing null removes the first-element check and leaves only the null rule.
        firstElementValidator = validator;
    }

    /**
     * Pairの第二要素のNullOKを設定する
     * @param targetNullable Pairの第二要素にNullOKを設定する場合はtrue
     */
    @SuppressWarnings("unused")
    public void setSecondElementNullable(boolean targetNullable) {
        isSecondElementNullable = targetNullable;
    }

    /**
     * Pairの第二要素をチェックする為のバリデータを設定する
     * @param validator Pairの第二要素をチェックする為のバリデータ
     */
    @SuppressWarnings("unused")
    public void setSecondElementValidator(PPLoggerAbstDataValidator validator) {
        // Passing null removes the second-element check and leaves only the null rule.
        secondElementValidator = validator;
    }

    @Override
    public PPLoggerException validation(Object object) {
        PPLoggerException exception = null;

        try {
            // nullOK or nullNG
            checkNonNullAndNullObject(object);

            // An allowed null Pair passes, and neither side is examined.
            if(object == null) {
                return null;
            }

            // Pairへキャスト
            Pair<?, ?> validatePair = castPairFromObject(object);

            // Pairの第一要素がバリデート対象か否かをチェック
            checkFirstElementType(validatePair.first);

            // Pairの第二要素がバリデート対象か否かをチェック
            checkSecondElementType(validatePair.second);

        } catch(PPLoggerException pastException) {
            // Errors from either side end up here. For example, Pair(null, "x") with default
            // settings returns the first-element null error, and the second side is not checked.
            exception = pastException;
        } catch(Throwable nullObject) {
            // Other throwables are turned into an error result with this validator's error name.
            exception = PPLoggerExceptionFactory.generateException(nullObject, errorName);
        }

        // A null result means the Pair and both of its sides passed.
        return exception;
    }
}
