/*
 * Validates method arguments and throws IllegalArgumentException with a message that lists the
 * offending parameters. The public checks collect names into a StringBuilder through appendName,
 * and failIfAny throws only if something was collected, appending a closing phrase. checkArguments
 * rejects null elements first; it then uses checkNonEmptyElements and appendIfEmpty to reject
 * empty strings, collections and maps.
 */
package jp.evvetro.android.obfuscated.util;

import android.text.TextUtils;

import java.util.AbstractCollection;
import java.util.AbstractMap;
import java.util.Collection;
import java.util.Map;

/*
 * 引数検証を実行します。
 */
public final class ParamValidator {

    /**
     * Walks from the object's runtime class up to Object. It appends the runtime class name when a
     * level is exactly AbstractCollection, AbstractMap or String and the object is empty. An empty
     * ArrayList matches at AbstractCollection and adds "java.util.ArrayList". Collections or maps
     * that do not extend those abstract classes are not checked.
     */
    private static void appendIfEmpty(Object o, Class<?> cls, StringBuilder builder) {
        while (true) {
            if (cls.equals(Object.class)) {
                break;
            }
            String invalidName = null;
            if (cls.equals(AbstractCollection.class)) {
                Collection collection = (Collection) o;
                if (collection.size() == 0) {
                    invalidName = o.getClass().getName();
                }
            } else if (cls.equals(AbstractMap.class)) {
                Map map = (Map) o;
                if (map.size() == 0) {
                    invalidName = o.getClass().getName();
                }
            } else if (cls.equals(String.class)) {
                String string = (String) o;
                if (string.length() == 0) {
                    invalidName = o.getClass().getName();
                }
            }
            if (invalidName != null) {
                appendName(invalidName, builder);
            }
            cls = cls.getSuperclass();
            // getSuperclass returns null for interfaces and primitive types, which ends the walk
            // when Object is never reached.
            if (cls == null) {
                break;
            }
        }
    }

    private static void appendName(String name, StringBuilder builder) {
        // Entries are separated by ", ", so names accumulate as in "No.1, No.3".
        if (builder.length() > 0) {
            builder.append(", ");
        }
        builder.append(name);
    }

    private static void failIfAny(StringBuilder builder, String msg) {
        if (builder.length() > 0) {
            // The closing text follows the names directly, as in "No.2 Parameter is Null.".
            builder.append(msg);
            throw new IllegalArgumentException(builder.toString());
        }
    }

    /**
     * 文字の配列の引数をチェックします。<br>
     * 指定の配列内がEmpty or Nullの場合は IllegalArgumentExceptionを投げ出します。
     * 
     * @param values 引数
     * @throws IllegalArgumentException 配列がEmpty or Nullを含む場合
     */
    public static void checkStrings(Collection<String> values) throws IllegalArgumentException {
        if (values == null) {
            return;
        }
        // The builder starts with the collection's class name, so it is never empty, and the first
        // null or empty element throws at once with a message like "java.util.ArrayList Parameter
        // is Empty.".
        StringBuilder builder = new StringBuilder(values.getClass().getName());
        for (String value : values) {
            if (TextUtils.isEmpty(value)) {
                failIfAny(builder, " Parameter is Empty.");
            }
        }
    }

    /**
     * 引数の配列の引数をチェックします。<br>
     * 指定の配列内がEmpty or Nullの場合は IllegalArgumentExceptionを投げ出します。
     * 
     * @param args 引数
     * @throws IllegalArgumentException 配列がEmpty or Nullを含む場合
     */
    public static void checkArguments(Object[] args) throws IllegalArgumentException {
        try {
            StringBuilder builder = new StringBuilder();
            // args itself must not be null, since args.length is read without a check. Every null
            // element is named by its 1-based position before anything is thrown.
            for (int i = 0; i < args.length; i++) {
                if (args[i] == null) {
                    appendName(String.valueOf("No." + (i + 1)), builder);
                }
            }
            failIfAny(builder, " Parameter is Null.");
        } catch (IllegalArgumentException e) {
            throw e;
        }

        try {
            // Runs only when no element was null, so null and empty errors are never reported
            // together.
            checkNonEmptyElements(args);
        } catch (IllegalArgumentException e) {
            throw e;
        }
    }

    private static void checkNonEmptyElements(Object[] args) throws IllegalArgumentException {
        StringBuilder builder = new StringBuilder();
        for (Object o : args) {
            if (o != null) {
                appendIfEmpty(o, o.getClass(), builder);
            }
        }
        failIfAny(builder, " Parameter is Empty.");
    }
}
