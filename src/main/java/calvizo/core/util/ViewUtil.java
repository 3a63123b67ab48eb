package calvizo.core.util;

import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.TypedValue;

/**
 * スタイル属性として宣言されていない属性を名前で読む。値が @参照ならリソースから解決する。
 */
public final class ViewUtil {

    private ViewUtil() {
    }

    public static int getAttributeInteger(Resources res, AttributeSet attrs, String namespace,
            String name, int defaultValue) {
        int resId = attrs.getAttributeResourceValue(namespace, name, 0);
        if (resId != 0) {
            return res.getInteger(resId);
        }
        return attrs.getAttributeIntValue(namespace, name, defaultValue);
    }

    public static float getAttributeDimension(Resources res, AttributeSet attrs, String namespace,
            String name, float defaultValue) {
        int resId = attrs.getAttributeResourceValue(namespace, name, 0);
        if (resId != 0) {
            return res.getDimension(resId);
        }
        String value = attrs.getAttributeValue(namespace, name);
        if (value == null) {
            return defaultValue;
        }
        String[] suffixes = {"dip", "dp", "sp", "pt", "px"};
        int[] units = {TypedValue.COMPLEX_UNIT_DIP, TypedValue.COMPLEX_UNIT_DIP, TypedValue.COMPLEX_UNIT_SP,
                TypedValue.COMPLEX_UNIT_PT, TypedValue.COMPLEX_UNIT_PX};
        for (int i = 0; i < suffixes.length; i++) {
            if (value.endsWith(suffixes[i])) {
                float number = Float.parseFloat(value.substring(0, value.length() - suffixes[i].length()));
                return TypedValue.applyDimension(units[i], number, res.getDisplayMetrics());
            }
        }
        return Float.parseFloat(value);
    }

    public static boolean getAttributeBoolean(Resources res, AttributeSet attrs, String namespace,
            String name, boolean defaultValue) {
        int resId = attrs.getAttributeResourceValue(namespace, name, 0);
        if (resId != 0) {
            return res.getBoolean(resId);
        }
        return attrs.getAttributeBooleanValue(namespace, name, defaultValue);
    }

    public static int getAttributeColor(Resources res, AttributeSet attrs, String namespace,
            String name, int defaultValue) {
        int resId = attrs.getAttributeResourceValue(namespace, name, 0);
        if (resId != 0) {
            return res.getColor(resId);
        }
        return attrs.getAttributeIntValue(namespace, name, defaultValue);
    }

    /**
     * @return 属性の文字列。無ければ null
     */
    public static String getAttributeString(Resources res, AttributeSet attrs, String namespace,
            String name) {
        int resId = attrs.getAttributeResourceValue(namespace, name, 0);
        if (resId != 0) {
            return res.getString(resId);
        }
        return attrs.getAttributeValue(namespace, name);
    }
}
