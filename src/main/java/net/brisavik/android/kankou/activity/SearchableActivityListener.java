package net.brisavik.android.kankou.activity;

import android.view.View;

/**
 * An activity that runs a keyword search typed into one of its fragments.
 */
public interface SearchableActivityListener {
    void startKeywordSearch(View view, String keyword);
}
