/*
 * Two-tab header for the guide and event detail screen. Tapping a tab highlights it and posts a
 * TabClickEvent with its index (0 left, 1 right) on the bus from BusHolder.get(), while
 * setSelectIndex changes only the highlight and posts nothing. Every path goes through
 * setTabVisibility, which shows one indicator, hides the other and colors each label from its own
 * indicator's visibility, so text color and indicator stay in step.
 */
package net.brisavik.android.kankou.view;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.brisavik.android.kankou.BusHolder;
import net.brisavik.android.kankou.R;
import net.brisavik.android.kankou.listener.TabClickEvent;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

/**
 * ガイド・イベント詳細のTabView
 */

@EViewGroup(R.layout.view_fragment_tab_up)
public class SpotEventDetailTabView extends LinearLayout {

    /**
     * 左TAB
     */
    @ViewById(R.id.view_fragment_tab_layout_left_text)
    TextView mLeftText;

    /**
     * 左TABインジゲータ
     */
    @ViewById(R.id.view_fragment_tab_layout_indicator_left)
    View indicatorLeftView;

    /**
     * 右TABインジゲータ
     */
    @ViewById(R.id.view_fragment_tab_layout_indicator_right)
    View indicatorRightView;

    /**
     * 右TAB
     */
    @ViewById(R.id.view_fragment_tab_layout_right_text)
    TextView mRightText;

    public SpotEventDetailTabView(Context context) {
        super(context);
    }

    public SpotEventDetailTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 左TABのクリック
     *
     * @param view viewObj
     */
    @Click(R.id.view_fragment_tab_layout_left)
    void onClickLeftLayout(View view) {
        // Highlights first, then posts index 0; there is no check for an already selected tab, so
        // repeated taps post repeated events.
        setTabVisibility(View.VISIBLE, View.GONE);
        BusHolder.get().post(new TabClickEvent(0));
    }

    /**
     * 右TABのクリック
     *
     * @param view viewObj
     */
    @Click(R.id.view_fragment_tab_layout_right)
    void onClickRightLayout(View view) {
        setTabVisibility(View.GONE, View.VISIBLE);
        BusHolder.get().post(new TabClickEvent(1));
    }

    /**
     * TABの選択状態
     *
     * @param index 選択したTABのindex
     */
    public void setSelectIndex(int index) {

        // 左位置のTABの場合
        if (index == 0) {
            // Only 0 selects the left tab; any other index, such as 1 or -1, takes the right-tab
            // branch.
            setTabVisibility(View.VISIBLE, View.GONE);
            return;

        } else {
            // 右位置のTABの場合
            setTabVisibility(View.GONE, View.VISIBLE);
        }

    }

    /**
     * TABの表示有無
     *
     * @param leftTabVisibility  左TABの表示有無
     * @param rightTabVisibility 右TABの表示有無
     */
    private void setTabVisibility(int leftTabVisibility, int rightTabVisibility) {

        // Callers pass only View.VISIBLE or View.GONE here, one of each, so exactly one indicator
        // shows.
        indicatorLeftView.setVisibility(leftTabVisibility);
        indicatorRightView.setVisibility(rightTabVisibility);
        mLeftText.setTextColor(getTextColor(leftTabVisibility));
        mRightText.setTextColor(getTextColor(rightTabVisibility));
    }

    /**
     * Color
     *
     * @param visibility TabのVISIBLE状態
     * @return color
     */
    private int getTextColor(int visibility) {

        // Gray is used for any value other than View.VISIBLE; ContextCompat resolves the resource
        // id to a color int for the current context.
        int tabTextColor = R.color.kankouGrayText;

        if (visibility == View.VISIBLE) {
            tabTextColor = R.color.kankouGreenText;
        }

        return ContextCompat.getColor(getContext(), tabTextColor);
    }
}
