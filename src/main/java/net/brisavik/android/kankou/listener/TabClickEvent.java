/*
 * Carries the selected tab index given at construction, read back with getSelectIndex.
 */
package net.brisavik.android.kankou.listener;

public class TabClickEvent {
    int selectIndex;

    public TabClickEvent(int selectIndex) {
        this.selectIndex = selectIndex;
    }

    public int getSelectIndex() {
        return selectIndex;
    }
}
