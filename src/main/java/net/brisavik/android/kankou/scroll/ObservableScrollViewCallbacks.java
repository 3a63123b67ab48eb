package net.brisavik.android.kankou.scroll;

/**
 * Told of each scroll of an {@link ObservableScrollView}; scrollY is negative while it is pulled
 * down past its top.
 */
public interface ObservableScrollViewCallbacks {
    void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging);
}
