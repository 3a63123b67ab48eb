/*
 * Adds a map mode to tab switching. An extra map helper is registered by tag for lookup but not
 * added to the tab list, so it has no strip position. setMode switches to it for any mode other
 * than MODE_NORMAL, and back to the tab at the current index for MODE_NORMAL. In MODE_MAP, strip
 * clicks record the index and notify a separate listener without switching fragments.
 */
package net.brisavik.android.kankou.util;

import android.support.v4.app.FragmentActivity;

import net.brisavik.android.kankou.ui.SlidingTabStrip;

public class SwitchMapFragmentHelper extends SwitchFragmentHelper {
    public static final int MODE_NORMAL = 0x00;
    public static final int MODE_MAP = 0x01;
    protected int mMode;
    private MapFragmentHelper mMapFragmentHelper;
    private OnTabSelectedListener mOnTabSelectedListener;

    public interface OnTabSelectedListener {
        void onTabSelected(SwitchMapFragmentHelper helper, int position);
    }

    public class MapFragmentHelper extends FragmentHelper {
        public MapFragmentHelper() {
            super();
        }
    }

    public SwitchMapFragmentHelper(FragmentActivity activity) {
        super(activity);
    }

    public int getMode() {
        return mMode;
    }

    /**
     * Example: in map mode, clicks move mSelectedTab to 2; setMode(MODE_NORMAL) then selects tab
     * 2. The map helper must be set before any other mode is chosen.
     */
    public void setMode(int mode) {
        mMode = mode;
        switch (mMode) {
            case MODE_NORMAL:
                selectTab(mSelectedTab);
                break;
            default:
                selectTab(mMapFragmentHelper);
                break;
        }
    }

    public MapFragmentHelper newMapFragmentHelper() {
        return new MapFragmentHelper();
    }

    /**
     * Give the helper its fragment tag, directly or through setTabListener, before calling this,
     * because the lookup map is keyed by that tag now.
     */
    public void setMapFragmentHelper(MapFragmentHelper mapFragmentHelper) {
        mMapFragmentHelper = mapFragmentHelper;
        mFragmentHelperMap.put(mapFragmentHelper.getFragmentTag(), mapFragmentHelper);
    }

    @Override
    public void onTabClicked(int position, SlidingTabStrip.TabStripSelectedListener l) {
        // Any mode other than MODE_MAP keeps the parent's click behaviour.
        switch (mMode) {
            default:
                super.onTabClicked(position, l);
                break;
            case MODE_MAP:
                // In map mode a click does not switch fragments. It only records the index and
                // notifies the listener, if one is set.
                if (mSelectedTab != position) {
                    mSelectedTab = position;
                    if (mOnTabSelectedListener != null) {
                        mOnTabSelectedListener.onTabSelected(this, position);
                    }
                }
                l.onTabSelected(position);
        }
    }

    /**
     * Reports the current index at once. This listener is separate from the parent's list
     * listener.
     */
    public void setOnTabSelectedListener(OnTabSelectedListener listener) {
        mOnTabSelectedListener = listener;
        if (mOnTabSelectedListener != null) {
            mOnTabSelectedListener.onTabSelected(this, mSelectedTab);
        }
    }
}
