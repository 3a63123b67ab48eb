package net.brisavik.android.kankou.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The app's ViewPager, with its own page change listener type.
 */
public class JalanViewPager extends ViewPager {

    public interface OnPageChangeListener extends ViewPager.OnPageChangeListener {
    }

    public JalanViewPager(Context context) {
        super(context);
    }

    public JalanViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnPageChangeListener(OnPageChangeListener listener) {
        clearOnPageChangeListeners();
        addOnPageChangeListener(listener);
    }
}
