/*
 * Checks that a value is a List and, when configured, that its size lies within a minimum and a
 * maximum and that each element is non-null and passes a nested validator. validation runs the
 * checks in a fixed order: null, cast, minimum, maximum, then elements. The private helpers signal
 * failure by throwing a PPLoggerException, which validation catches and returns, so callers get an
 * exception object or null. Setters configure the instance before use, and negative bounds switch
 * a bound off.
 */
package jp.evvetro.android.logger.validation.validator;

import java.util.List;

import jp.evvetro.android.logger.error.exception.PPLoggerException;
import jp.evvetro.android.logger.error.exception.PPLoggerExceptionFactory;

/**
 * リストのチェックをする為に処理を追加したデータ型別チェッククラス
 */
public class PPLoggerListValidator extends PPLoggerAbstDataValidator {

    /**
     * リストの要素一つ一つをチェックする為のバリデータ
     */
    private PPLoggerAbstDataValidator elementValidator;

    /**
     * リストの要素にNullの存在を許可する場合はtrue
     */
    private boolean isElementNullable = false;

    /**
     * リストの最大量が設定されている場合はtrue
     */
    private boolean isCheckMaxRange = false;

    /**
     * リストの最大量
     */
    private int maxElementCount;

    /**
     * リストの最小量が設定されている場合はtrue
     */
    private boolean isCheckMinimumRange = false;

    /**
     * リストの最小量
     */
    private int minimumElementCount;

    /**
     * Constructor
     *
     * @param errorName エラー名
     */
    public PPLoggerListValidator(String errorName) {
        super(errorName);
    }

    /**
     * リストへキャスト
     * @param object List型へキャストするオブジェクト
     * @return List
     * @throws PPLoggerException リストへキャストに失敗
     */
    private List<?> castListFromObject(Object object) throws PPLoggerException {
        // The cast is checked at runtime against List only, so a Set fails here, while the element
        // types are not checked by the cast.
        try {
            return (List<?>)object;
        } catch(ClassCastException castException) {
            // Wrapping with this validator's error name lets a wrong type reach validation's
            // PPLoggerException branch.
            throw PPLoggerExceptionFactory.generateException(castException, errorName);
        }
    }

    /**
     * リストの各要素がバリデート対象か否かをチェックする
     * @param object リスト
     * @throws PPLoggerException 要素のバリデートに失敗
     */
    private void checkElementType(List<?> object) throws PPLoggerException {

        // リストの各要素をバリデーションする
        for(int index = 0, listSize = object.size(); index < listSize; ++index) {

            // The loop stops at the first failing element, so later elements are not examined.
            Object element = object.get(index);

            // リストの各要素がnullOK or nullNG
            if(!isElementNullable && element == null) {
                // The index is zero-based, so a null third element gives "No.2 element is Null
                // object.".
                final String objectName = "No." + index + " element is Null object.";
                throw PPLoggerExceptionFactory.generateException(new NullPointerException(objectName), errorName);
            }

            // 各要素のバリデーター設定とチェック対象に値が保持されていた場合バリデーションを行う
            if(element != null && elementValidator != null) {

                // The nested validator returns rather than throws its error. Rethrowing it
                // unchanged keeps the element validator's error name, not this list's.
                PPLoggerException exception = elementValidator.validation(element);

                // エラーを感知した場合エラーを投げる
                if(exception != null) {
                    throw exception;
                }
            }
        }
    }

    /**
     * リストの要素の最大量をチェックする
     * @param object リスト
     * @throws PPLoggerException 要素の最大量チェックの結果が異常
     */
    private void checkListMaxElementCount(List<?> object) throws PPLoggerException {
        StringBuilder exceptionName = new StringBuilder("");

        // With a maximum of 3, an ArrayList of 4 fails with "java.util.ArrayList(Size:4) is
        // greater than the Maximum(3) Element Count.", while a list of exactly 3 passes.
        if(isCheckMaxRange && object.size() > maxElementCount) {

            exceptionName.append(object.getClass().getName());
            exceptionName.append("(Size:").append(object.size()).append(") is greater than the Maximum(");
            exceptionName.append(maxElementCount).append(") Element Count.");

            final String objectName = exceptionName.toString();
            throw PPLoggerExceptionFactory.generateException(new IndexOutOfBoundsException(objectName), errorName);
        }
    }

    /**
     * リストの要素の最小量をチェックする
     * @param object リスト
     * @throws PPLoggerException 要素の最小量チェックの結果が異常
     */
    private void checkListMinimumElementCount(List<?> object) throws PPLoggerException {
        StringBuilder exceptionName = new StringBuilder("");

        // The minimum is inclusive: with a minimum of 2, an empty list fails and sizes of 2 or
        // more pass. Because the minimum is checked first, a list breaking both bounds reports the
        // minimum.
        if(isCheckMinimumRange && object.size() < minimumElementCount) {

            exceptionName.append(object.getClass().getName());
            exceptionName.append("(Size:").append(object.size()).append(") is less than the Minimum(");
            exceptionName.append(minimumElementCount).append(") Element Count.");

            final String objectName = exceptionName.toString();
            throw PPLoggerExceptionFactory.generateException(new IndexOutOfBoundsException(objectName), errorName);
        }
    }

    /**
     * Null/NullOKの判定をする
     * @param object 検証対象
     * @throws PPLoggerException Nullを許容しないのにNullを与えた時
     */
    private void checkNonNullAndNullObject(Object object) throws PPLoggerException {

        // This nullability flag covers only the list itself; element nulls follow
        // isElementNullable.
        if (!isNullable && object == null) {
            throw throwNullPointerException();
        }
    }

    /**
     * リストの要素のNullOKを設定する
     * @param targetNullable リストの要素にNullOKを設定する場合はtrue
     */
    @SuppressWarnings("unused")
    public void setElementNullable(boolean targetNullable) {
        isElementNullable = targetNullable;
    }

    /**
     * リストの要素をチェックする為のバリデータを設定する
     * @param validator リストの要素をチェックする為のバリデータ
     */
    @SuppressWarnings("unused")
    public void setElementValidator(PPLoggerAbstDataValidator validator) {
        elementValidator = validator;
    }

    /**
     * リストの要素の最大量を設定する
     * @param maxValue リストの要素の最大量
     */
    @SuppressWarnings("unused")
    public void setListElementMaxRange(int maxValue) {
        // A negative value turns the maximum check off but leaves the old maximum stored. Zero is
        // a real bound that admits only empty lists.
        if (maxValue < 0) {
            isCheckMaxRange = false;
            return;
        }

        isCheckMaxRange = true;
        maxElementCount = maxValue;
    }

    /**
     * リストの要素の最小量を設定する
     * @param minimumValue リストの要素の最小量
     */
    @SuppressWarnings("unused")
    public void setListElementMinimumRange(int minimumValue) {
        // A negative value disables the minimum check. Zero enables it but cannot fail, since a
        // size is never below zero.
        if (minimumValue < 0) {
            isCheckMinimumRange = false;
            return;
        }

        isCheckMinimumRange = true;
        minimumElementCount = minimumValue;
    }

    @Override
    public PPLoggerException validation(Object object) {
        PPLoggerException exception = null;

        try {
            // nullOK or nullNG
            checkNonNullAndNullObject(object);

            // An allowed null passes at once, because every later step needs a non-null list.
            if(object == null) {
                return null;
            }

            // リストへキャスト
            List<?> validateList = castListFromObject(object);

            // 最小量の確認
            checkListMinimumElementCount(validateList);

            // 最大量の確認
            checkListMaxElementCount(validateList);

            // 各要素がバリデート対象か否かをチェック
            checkElementType(validateList);

        } catch(PPLoggerException pastException) {
            // Failures from the helpers and from element validators arrive here and become the
            // result.
            exception = pastException;
        } catch(Throwable nullObject) {
            // Any other throwable raised during the checks is turned into a PPLoggerException
            // under this validator's error name.
            exception = PPLoggerExceptionFactory.generateException(nullObject, errorName);
        }

        return exception;
    }
}
