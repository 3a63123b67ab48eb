package net.brisavik.android.kankou.util;

import android.text.TextUtils;

import java.util.List;

/**
 * A label shown in a picker list with the code it stands for.
 */
public final class StringItem {

    public final String label;
    public final String value;

    public StringItem(String label, String value) {
        this.label = label;
        this.value = value;
    }

    /**
     * @return the index of the first item with this value, or -1
     */
    public static int getPosition(List<StringItem> items, String value) {
        for (int i = 0; i < items.size(); i++) {
            if (TextUtils.equals(items.get(i).value, value)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public String toString() {
        return label;
    }
}
