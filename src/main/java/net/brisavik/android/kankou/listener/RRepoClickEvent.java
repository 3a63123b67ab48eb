/*
 * Wraps one RyoteiSearch.Ryotei result set at construction and read back through getRyotei.
 */
package net.brisavik.android.kankou.listener;

import net.brisavik.android.kankou.rest.RyoteiSearch;

public class RRepoClickEvent {

    private RyoteiSearch.Ryotei mRyotei;

    public RyoteiSearch.Ryotei getRyotei() {
        return mRyotei;
    }

    public RRepoClickEvent(RyoteiSearch.Ryotei ryotei) {
        this.mRyotei = ryotei;
    }
}
