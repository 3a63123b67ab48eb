/*
 * Checks that a value is a String that meets the configured rules: not empty unless allowed, an
 * exact length when one is set, and a full regular-expression match when a pattern is set.
 * validation applies these rules in that order after the null check and the cast, and the first
 * broken rule ends the run. The failure comes back as a PPLoggerException return value. Both
 * data-source factories build their validators from this class.
 */
package jp.evvetro.android.logger.validation.validator;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import jp.evvetro.android.logger.error.exception.PPLoggerException;
import jp.evvetro.android.logger.error.exception.PPLoggerExceptionFactory;

/**
 * 文字列のチェックをする為に処理を追加したデータ型別チェッククラス
 */
public class PPLoggerStringValidator extends PPLoggerAbstDataValidator {

    /**
     * 文字列の長さが設定されている場合はtrue
     */
    private boolean isCheckStringLength = false;

    /**
     * 文字列の長さ
     */
    private int stringLength;

    /**
     * 検証用正規表現パターン
     */
    private String regularPattern;

    /**
     * 空文字列許可の場合はtrue
     */
    private boolean isEnableEmpty = false;

    /**
     * Constructor
     *
     * @param errorName エラー名
     */
    public PPLoggerStringValidator(String errorName) {
        super(errorName);
    }

    /**
     * 文字列へキャスト
     * @param object String型へキャストするオブジェクト
     * @return 文字列
     * @throws PPLoggerException 文字列へキャストに失敗
     */
    private String castStringFromObject(Object object) throws PPLoggerException {

        try {
            // Only an actual String passes; a StringBuilder or a number fails rather than being
            // converted.
            return (String)object;
        } catch(ClassCastException castException) {
            throw PPLoggerExceptionFactory.generateException(castException, errorName);
        }
    }

    /**
     * 空文字列をチェックする
     * @param object 文字列
     * @throws PPLoggerException 空文字列を許容しないのに空文字列を与えた時
     */
    private void checkNonEmptyAndStringEmpty(String object) throws PPLoggerException {

        // Empty strings are rejected by default. After setEnableEmpty(true), an empty string goes
        // on to the length and pattern checks.
        if (!isEnableEmpty && object.length() == 0) {
            final String objectName = object.getClass().getName() + " is Empty.";
            throw PPLoggerExceptionFactory.generateException(new IndexOutOfBoundsException(objectName), errorName);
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

    /**
     * 正規表現チェック
     * @param object 文字列
     * @throws PPLoggerException 正規表現によって異常が検出された時
     */
    private void checkRegularExpression(String object) throws PPLoggerException {

        if(regularPattern == null) {
            return;
        }

        if(object == null) {
            throw throwNullPointerException();
        }

        // The pattern is compiled on every call. A malformed pattern throws
        // PatternSyntaxException, which validation's general catch then wraps.
        Pattern pattern = Pattern.compile(regularPattern);
        Matcher matcher = pattern.matcher(object);
        // matches needs the whole string to fit, so with "^[a-z_]*$" the value "abc1" fails even
        // though its prefix "abc" fits.
        if (!matcher.matches()) {
            String objectName = object.getClass().getName();
            String exceptionMessage = object + " (Class:" + objectName + ") pattern mismatch.";
            // A mismatch is reported as a PatternSyntaxException carrying the value, the pattern
            // and index 0, wrapped under this validator's error name.
            throw PPLoggerExceptionFactory.generateException(
                    new PatternSyntaxException(exceptionMessage, regularPattern, 0),
                    errorName);
        }
    }

    /**
     * 文字列の長さのチェック
     * @param object 文字列
     * @throws PPLoggerException 文字列の長さが違う時
     */
    private void checkStringLength(String object) throws PPLoggerException {
        StringBuilder exceptionName = new StringBuilder("");

        // The set length is exact, not a maximum: with a length of 4, "abcd" passes while "abc"
        // and "abcde" fail.
        if(isCheckStringLength && object.length() != stringLength) {

            exceptionName.append(object.getClass().getName());
            exceptionName.append(" (Length:").append(object.length()).append(") is not the length of the assumed.");

            final String objectName = exceptionName.toString();
            throw PPLoggerExceptionFactory.generateException(new IndexOutOfBoundsException(objectName), errorName);
        }
    }

    /**
     * 空文字列を許容するか否かを設定する
     * @param targetNullable 空文字列を許容する場合はtrue
     */
    @SuppressWarnings("unused")
    public void setEnableEmpty(boolean targetNullable) {
        isEnableEmpty = targetNullable;
    }

    /**
     * 文字列の長さを設定する
     * @param lengthValue 文字列の長さ
     */
    @SuppressWarnings("unused")
    public void setStringLength(int lengthValue) {
        // A negative value turns the length check off. Zero demands an empty string, which also
        // needs setEnableEmpty(true) to pass the earlier empty check.
        if (lengthValue < 0) {
            isCheckStringLength = false;
            return;
        }

        isCheckStringLength = true;
        stringLength = lengthValue;
    }

    /**
     * 正規表現セット
     * @param pattern 正規表現
     */
    public void setStringPattern(String pattern) {
        // Setting the pattern to null turns the pattern check off.
        regularPattern = pattern;
    }

    @Override
    public PPLoggerException validation(Object object) {
        PPLoggerException exception = null;

        try {
            // nullOK or nullNG
            checkNonNullAndNullObject(object);

            // An allowed null skips every string rule, including the pattern.
            if(object == null) {
                return null;
            }

            // 文字列へキャスト
            String validateString = castStringFromObject(object);

            // 空文字列許可 or 空文字列NG
            checkNonEmptyAndStringEmpty(validateString);

            // 長さを確認
            checkStringLength(validateString);

            // 正規表現
            checkRegularExpression(validateString);

        } catch(PPLoggerException pastException) {
            exception = pastException;
        } catch(Throwable nullObject) {
            // Unexpected throwables, such as one from a malformed pattern, become the error result
            // under this validator's error name.
            exception = PPLoggerExceptionFactory.generateException(nullObject, errorName);
        }

        // A null result means every configured rule passed.
        return exception;
    }
}
