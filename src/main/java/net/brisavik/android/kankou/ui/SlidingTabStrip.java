package net.brisavik.android.kankou.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of tabs, one per page of its {@link TabStripListener}. A tap asks the listener, which
 * switches the content and then reports the selection back through {@link TabStripSelectedListener}.
 */
public class SlidingTabStrip extends LinearLayout {

    public interface TabStripListener {
        int getCount();

        String getPageTitle(int position);

        int getPageIconResId(int position);

        void onTabClicked(int position, TabStripSelectedListener l);
    }

    public interface TabStripSelectedListener {
        void onTabSelected(int position);
    }

    private static final int COLOR_SELECTED = Color.rgb(0xE8, 0x5A, 0x00);
    private static final int COLOR_NORMAL = Color.rgb(0xF2, 0xF2, 0xF2);
    private static final int COLOR_DISABLED = Color.rgb(0xBB, 0xBB, 0xBB);

    private TabStripListener mListener;
    private int mSelected = -1;
    private final TabStripSelectedListener mSelectedListener = new TabStripSelectedListener() {
        @Override
        public void onTabSelected(int position) {
            mSelected = position;
            updateTabs();
        }
    };

    public SlidingTabStrip(Context context) {
        this(context, null);
    }

    public SlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setTabStripListener(TabStripListener listener) {
        mListener = listener;
        notifyDataSetChanged();
    }

    public void notifyDataSetChanged() {
        removeAllViews();
        if (mListener == null) {
            return;
        }
        for (int i = 0; i < mListener.getCount(); i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(mListener.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            int padding = (int) (10 * getResources().getDisplayMetrics().density);
            tab.setPadding(0, padding, 0, padding);
            int icon = mListener.getPageIconResId(i);
            if (icon != 0) {
                tab.setCompoundDrawablesWithIntrinsicBounds(0, icon, 0, 0);
            }
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClickTab(position);
                }
            });
            addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        updateTabs();
    }

    public void onClickTab(int position) {
        if (mListener != null && position >= 0 && position < getChildCount()) {
            mListener.onTabClicked(position, mSelectedListener);
        }
    }

    public void setTabEnabled(int position, boolean enabled) {
        if (position >= 0 && position < getChildCount()) {
            getChildAt(position).setEnabled(enabled);
            updateTabs();
        }
    }

    private void updateTabs() {
        for (int i = 0; i < getChildCount(); i++) {
            TextView tab = (TextView) getChildAt(i);
            tab.setSelected(i == mSelected);
            tab.setBackgroundColor(i == mSelected ? COLOR_SELECTED : COLOR_NORMAL);
            tab.setTextColor(!tab.isEnabled() ? COLOR_DISABLED : i == mSelected ? Color.WHITE : Color.DKGRAY);
        }
    }
}
