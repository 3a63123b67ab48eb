package net.brisavik.android.kankou.scroll;

import android.view.View;

/**
 * Static view property setters.
 */
public final class ViewHelper {

    private ViewHelper() {
    }

    public static void setTranslationY(View view, float translationY) {
        view.setTranslationY(translationY);
    }
}
