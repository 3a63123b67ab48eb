package net.brisavik.android.kankou.scroll;

/**
 * Told which way a watched scroll view moves.
 */
public interface ScrollDirectionListener {
    void onScrollDown();

    void onScrollUp();
}
