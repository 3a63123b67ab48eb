/*
 * Drives tab-style switching between the fragments of one activity. Tabs are FragmentHelper
 * entries kept both in order and by fragment tag. A selection, whether from code or from a
 * tab-strip click, is routed to a headless controller fragment. Its handler later looks the tag
 * up, records the selected index and calls the unselect, select or reselect callbacks of the tab
 * listeners on one fragment transaction, buffering these messages between onPause and onResume.
 * commit() installs the controller, which on activity creation picks the starting tab, and the
 * activity must implement SwitchControllerFragmentListener for any of this to act.
 */
package net.brisavik.android.kankou.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import net.brisavik.android.kankou.ui.SlidingTabStrip;

public class SwitchFragmentHelper implements SlidingTabStrip.TabStripListener {
    private static final String TAG = SwitchFragmentHelper.class.getSimpleName();
    /**
     * When true, the controller also writes the selected index to the activity's private
     * preferences on each instance-state save, so a fresh launch can start on it; the one-argument
     * constructor passes true.
     */
    protected final boolean mSaveTabIndex;
    /**
     * Held weakly and null until setSlidingTabStrip runs, so callers check both for a null
     * reference and for a cleared one.
     */
    protected WeakReference<SlidingTabStrip> mTabStrip;
    protected final WeakReference<FragmentActivity> mActivity;
    /**
     * Written only by the controller's handler when a switch message is processed, and compared by
     * identity there to tell a reselect from a change of tab.
     */
    protected FragmentHelper mSelectedFragmentHelper;
    /**
     * Both stay null unless set; a null index is not stored in the controller's arguments, and the
     * controller then reads it as -1. Only the values present when commit() first creates the
     * controller are used.
     */
    protected Integer mInitialTab;
    protected Integer mDefaultTab;
    /**
     * Keyed by the fragment tag held at the moment addTab runs; a second tab with the same tag
     * replaces the first here, while both stay in mTabs.
     */
    protected HashMap<String,FragmentHelper> mFragmentHelperMap = new HashMap<String,FragmentHelper>();
    /**
     * Tab order as shown on the strip; click positions, mSelectedTab and the saved index are all
     * indexes into this list.
     */
    protected ArrayList<FragmentHelper> mTabs = new ArrayList<FragmentHelper>();
    /**
     * Starts at 0 and is set by the handler to the index in mTabs whose tag matches the helper
     * switched to.
     */
    protected int mSelectedTab;
    private OnTabSelectedListener mOnTabSelectedListener;

    /**
     * Each callback receives the same open transaction, which the handler commits after the
     * callbacks return, and only if one of them added an operation.
     */
    public interface SwitchFragmentListener {
        public void onTabSelected(FragmentHelper fragmentHelper, FragmentTransaction transaction);
        public void onTabUnselected(FragmentHelper fragmentHelper, FragmentTransaction transaction);
        public void onTabReselected(FragmentHelper fragmentHelper, FragmentTransaction transaction);
    }

    /**
     * When a tab listener also implements this, setTabListener takes its tag as the tab's fragment
     * tag.
     */
    public interface FragmentInstantiateListener {
        Fragment instantiateFragment(Bundle args);
        String getTag();
    }

    /**
     * The controller fragment and its handler reach the helper only through the activity's
     * implementation of this; for an activity without it they do nothing.
     */
    public interface SwitchControllerFragmentListener {
        SwitchFragmentHelper getSwitchFragmentHelper();
    }

    /**
     * One tab entry. Its fragment tag is its identity for selection, since a switch travels as a
     * tag string inside a handler message.
     */
    public class FragmentHelper {
        private int mTabId;
        String mFragmentTag;
        CharSequence mText;
        int mIconResId;
        SwitchFragmentListener mListener;
        Object mTag = null;
        private Bundle mArgs;

        SwitchFragmentListener getTabListener() {
            return mListener;
        }

        FragmentInstantiateListener getFragmentInstantiateListener() {
            SwitchFragmentListener l = mListener;
            if (l instanceof FragmentInstantiateListener) {
                return (FragmentInstantiateListener) l;
            }
            return null;
        }

        public CharSequence getText() {
            return mText;
        }

        public FragmentHelper setText(CharSequence text) {
            mText = text;
            return this;
        }

        /**
         * If the activity has already been collected, the text is left unchanged.
         */
        public FragmentHelper setText(int resId) {
            final FragmentActivity activity = mActivity.get();
            if (activity != null) {
                mText = activity.getString(resId);
            }
            return this;
        }

        /**
         * The content-description, custom-view and icon accessors keep no value: the getters
         * return null and the setters only return this for chaining.
         */
        public CharSequence getContentDescription() {
            return null;
        }

        public View getCustomView() {
            return null;
        }

        public Drawable getIcon() {
            return null;
        }

        public FragmentHelper setArgs(Bundle args) {
            mArgs = args;
            return this;
        }

        public Bundle getArgs() {
            return mArgs;
        }

        public FragmentHelper setContentDescription(int resId) {
            return this;
        }

        public FragmentHelper setContentDescription(CharSequence contentDesc) {
            return this;
        }

        public FragmentHelper setCustomView(int layoutResId) {
            return this;
        }

        public FragmentHelper setCustomView(View view) {
            return this;
        }

        public FragmentHelper setIcon(int resId) {
            return this;
        }

        public FragmentHelper setIcon(Drawable icon) {
            return this;
        }

        public FragmentHelper setTag(Object tag) {
            mTag = tag;
            return this;
        }

        public Object getTag() {
            return mTag;
        }

        public FragmentHelper setFragmentTag(String fragmentTag) {
            mFragmentTag = fragmentTag;
            return this;
        }

        public String getFragmentTag() {
            return mFragmentTag;
        }

        /**
         * Call before addTab. When the listener also instantiates fragments, its tag overwrites
         * any tag set earlier, and addTab keys the lookup map by whatever tag is present at that
         * time.
         */
        public FragmentHelper setTabListener(SwitchFragmentListener listener) {
            mListener = listener;
            if (mListener instanceof FragmentInstantiateListener) {
                mFragmentTag = ((FragmentInstantiateListener) mListener).getTag();
            }
            return this;
        }

        /**
         * Goes through the outer helper, so the switch is queued on the controller's handler
         * rather than done here.
         */
        public FragmentHelper select() {
            SwitchFragmentHelper.this.selectTab(this);
            return this;
        }

        public int getTabId() {
            return mTabId;
        }

        public FragmentHelper setTabId(int tabId) {
            mTabId = tabId;
            return this;
        }

    }

    public SwitchFragmentHelper(FragmentActivity activity) {
        this(activity, true);
    }

    public SwitchFragmentHelper(FragmentActivity activity, boolean saveTabIndex) {
        mActivity = new WeakReference<FragmentActivity>(activity);
        mSaveTabIndex = saveTabIndex;
    }

    /**
     * Makes this helper the strip's source of tab count, titles and click events; the strip itself
     * is held weakly.
     */
    public void setSlidingTabStrip(SlidingTabStrip tabStrip) {
        mTabStrip = new WeakReference<SlidingTabStrip>(tabStrip);
        tabStrip.setTabStripListener(this);
    }

    public void setDefaultTab(int tabIndex) {
        mDefaultTab = Integer.valueOf(tabIndex);
    }

    public void setInitialTab(int tabIndex) {
        mInitialTab = Integer.valueOf(tabIndex);
    }

    /**
     * Call after all tabs are added. It installs or reattaches the controller fragment, then asks
     * the strip, if it is still present, to rebuild from getCount and getPageTitle.
     */
    public void commit() {
        instantiateFragment();
        SlidingTabStrip stabs;
        if (mTabStrip != null && (stabs = mTabStrip.get()) != null) {
            stabs.notifyDataSetChanged();
        }
    }

    /**
     * The controller is headless, added with a tag and no container. One already registered under
     * that tag is attached instead of replaced, so it keeps its first arguments. The commit is
     * asynchronous, so a selectTab made right after commit() may find no controller yet.
     */
    private void instantiateFragment() {
        final FragmentActivity activity = mActivity.get();
        if (activity != null) {
            final android.support.v4.app.FragmentManager fm = activity.getSupportFragmentManager();
            final FragmentTransaction ft = fm.beginTransaction();
            final Fragment f = fm.findFragmentByTag(SwitchControllerFragment.FRAGMENT_TAG);
            if (f == null || !(f instanceof SwitchControllerFragment)) {
                ft.add(SwitchControllerFragment.newInstance(mInitialTab, mDefaultTab), SwitchControllerFragment.FRAGMENT_TAG);
            } else {
                ft.attach(f);
            }
            ft.commit();
        }
    }

    public FragmentHelper newFragmentHelper() {
        return new FragmentHelper();
    }

    /**
     * Appends the tab to the order and registers it under its current fragment tag; see
     * setTabListener for the ordering this needs.
     */
    public void addTab(FragmentHelper fragmentHelper) {
        mFragmentHelperMap.put(fragmentHelper.mFragmentTag, fragmentHelper);
        mTabs.add(fragmentHelper);
    }

    public FragmentHelper getSelectedFragmentHelper() {
        return mSelectedFragmentHelper;
    }

    public int getSelectedTab() {
        return mSelectedTab;
    }

    /**
     * Indexes mTabs with mSelectedTab, so at least one tab must have been added.
     */
    public int getSelectedTabId() {
        return mTabs.get(mSelectedTab).getTabId();
    }

    public void selectTab(int selectTab) {
        selectTab(selectTab, true);
    }

    /**
     * Positions at or past the tab count are ignored; for example, with three tabs, 3 does nothing
     * and 2 selects the last tab.
     */
    protected void selectTab(int selectTab, boolean switchFragment) {
        if (selectTab < mTabs.size()) {
            selectTab(mTabs.get(selectTab), switchFragment);
        }
    }

    public void selectTab(String fragmentTag) {
        selectTab(mFragmentHelperMap.get(fragmentTag));
    }

    protected void selectTab(FragmentHelper fragmentHelper) {
        selectTab(fragmentHelper, true);
    }

    /**
     * Finds the controller by tag on every call instead of holding it, since the fragment manager
     * may recreate it. If the activity is gone or no controller is registered, the request is
     * dropped.
     */
    private void selectTab(FragmentHelper fragmentHelper, boolean switchFragment) {
        if (mActivity != null) {
            final FragmentActivity activity = mActivity.get();
            if (activity != null) {
                final android.support.v4.app.FragmentManager fm = activity.getSupportFragmentManager();
                final Fragment f = fm.findFragmentByTag(SwitchControllerFragment.FRAGMENT_TAG);
                if (f instanceof SwitchControllerFragment) {
                    ((SwitchControllerFragment) f).selectTab(fragmentHelper, switchFragment);
                }
            }
        }
    }

    /**
     * Order: the list listener hears the position first, then the switch is queued, then the strip
     * is told to mark the position. The switch runs later on the handler, so mSelectedTab still
     * holds the old index while the listener runs.
     */
    @Override
    public void onTabClicked(int position, SlidingTabStrip.TabStripSelectedListener l) {
        if (mOnTabSelectedListener != null) {
            mOnTabSelectedListener.onListTabSelected(this, position);
        }
        selectTab(position, false);
        l.onTabSelected(position);
    }

    @Override
    public int getCount() {
        return mTabs.size();
    }


    @Override
    public int getPageIconResId(int position) {
        return 0;
    }


    /**
     * The strip title is the tab's text, so every tab needs text set before the strip asks for it.
     */
    @Override
    public String getPageTitle(int position) {
        return mTabs.get(position).getText().toString();
    }

    /**
     * Reports the current index at once, so the listener starts in step without waiting for a
     * click.
     */
    public void setOnListTabSelectedListener(OnTabSelectedListener listener) {
        mOnTabSelectedListener = listener;
        if (mOnTabSelectedListener != null) {
            mOnTabSelectedListener.onListTabSelected(this, mSelectedTab);
        }
    }

    public interface OnTabSelectedListener {
        void onListTabSelected(SwitchFragmentHelper helper, int position);
    }


    /**
     * Headless fragment that owns the switch handler, chooses the starting tab when the activity
     * is created, and saves the selected index.
     */
    static public class SwitchControllerFragment extends Fragment {
        private static final String KEY_INITIAL_INDEX = "key_initial_index";
        private static final String KEY_DEFAULT_INDEX = "key_default_index";
        private static final String KEY_SAVED_INDEX = "key_saved_index";
        private FragmentSwitchHandler mFragmentSwitchHandler = new FragmentSwitchHandler();
        public static final String FRAGMENT_TAG = "fragment_tag_controller";

        /**
         * Only non-null indexes are stored; a missing key is read back as -1, meaning unset.
         */
        public static Fragment newInstance(Integer initialIndex, Integer defaultIndex) {
            final Fragment switchSettlementFragment = new SwitchControllerFragment();
            final Bundle args = new Bundle();
            if (initialIndex != null) {
                args.putInt(KEY_INITIAL_INDEX, initialIndex.intValue());
            }
            if (defaultIndex != null) {
                args.putInt(KEY_DEFAULT_INDEX, defaultIndex.intValue());
            }
            switchSettlementFragment.setArguments(args);
            return switchSettlementFragment;
        }

        /**
         * Gives the handler the hosting activity; onDetach clears it again.
         */
        @Override
        public void onAttach(Context context) {
            super.onAttach(context);
            if (context instanceof FragmentActivity) {
                mFragmentSwitchHandler.setActivity((FragmentActivity)context);
            }
        }

        @Override
        public void onActivityCreated(@Nullable Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            final FragmentActivity activity = getActivity();
            if (activity instanceof SwitchControllerFragmentListener) {
                final Bundle args = getArguments();
                // -1 marks an index that newInstance did not store.
                final int initialIndex = args.getInt(KEY_INITIAL_INDEX, -1);
                final int defaultIndex = args.getInt(KEY_DEFAULT_INDEX, -1);
                final SharedPreferences prefs = activity.getPreferences(Context.MODE_PRIVATE);
                Integer savedTabIndex = prefs.getInt(KEY_SAVED_INDEX, -1);
                // Initial tab first, then the stored tab, then the default tab, else the first tab
                int tabIndex = initialIndex;
                // Example: no initial index (-1), stored 2 and default 1 give 2; with nothing
                // stored they give 1; with neither they give 0. An explicit initial index of 1
                // wins over both. After recreation, the bundle value is used and the initial index
                // is ignored.
                if (savedInstanceState == null) {
                    if (tabIndex < 0) {
                        if (savedTabIndex.intValue() >= 0) {
                            tabIndex = savedTabIndex;
                        } else if (defaultIndex >= 0) {
                            tabIndex = defaultIndex;
                        } else {
                            tabIndex = 0;
                        }
                    }
                } else {
                    // getInt returns 0 when the key is absent from the bundle.
                    tabIndex = savedInstanceState.getInt(KEY_SAVED_INDEX);
                }
                final SwitchFragmentHelper helper = ((SwitchControllerFragmentListener)activity).getSwitchFragmentHelper();
                if (helper != null) {
                    SlidingTabStrip stabs;
                    // With a live strip, the index goes through the strip's onClickTab. Without
                    // one, the tab is selected directly, so the index must lie within mTabs.
                    if (helper.mTabStrip != null && (stabs = helper.mTabStrip.get()) != null) {
                        stabs.onClickTab(tabIndex);
                    } else {
                        selectTab(helper.mTabs.get(tabIndex), false);
                    }
                }
            }
        }


        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            final FragmentActivity activity = getActivity();
            if (activity instanceof SwitchControllerFragmentListener) {
                // The index goes to the instance state and, when the helper saves the tab index,
                // to the activity's private preferences. The preferences copy is what a later
                // fresh launch of the same activity reads back.
                final SwitchFragmentHelper helper = ((SwitchControllerFragmentListener)activity).getSwitchFragmentHelper();
                final int selectedTabIndex = helper.getSelectedTab();
                outState.putInt(KEY_SAVED_INDEX, selectedTabIndex);
                if (helper.mSaveTabIndex) {
                    final SharedPreferences prefs = activity.getPreferences(Context.MODE_PRIVATE);
                    final SharedPreferences.Editor editor = prefs.edit();
                    editor.putInt(KEY_SAVED_INDEX, selectedTabIndex).commit();
                }
            }
        }

        @Override
        public void onResume() {
            super.onResume();
            // Buffered switch messages are sent again here, so a selection made while paused takes
            // effect on resume.
            mFragmentSwitchHandler.resume();
        }

        @Override
        public void onPause() {
            // Pausing before super means every message handled from now on is buffered.
            mFragmentSwitchHandler.pause();
            super.onPause();
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
        }

        @Override
        public void onDetach() {
            // A reference to null makes get() return null, so messages handled after detach change
            // nothing.
            mFragmentSwitchHandler.setActivity(null);
            super.onDetach();
        }

        /**
         * Starts unpaused, so messages handled before the first pause are processed straight away.
         */
        static public abstract class PauseHandler extends Handler {
            final Vector<Message> messageQueueBuffer = new Vector<Message>();
            private boolean paused;

            /**
             * Resume the handler.
             */
            public final void resume() {
                paused = false;

                // Takes the oldest copy first, so messages are re-sent in arrival order.
                // sendMessage only queues them on the looper, so they are handled after resume
                // returns, and they would be buffered again if a pause came first.
                while (messageQueueBuffer.size() > 0) {
                    final Message msg = messageQueueBuffer.elementAt(0);
                    messageQueueBuffer.removeElementAt(0);
                    sendMessage(msg);
                }
            }

            /**
             * Pause the handler.
             */
            public final void pause() {
                paused = true;
            }

            /**
             * Processes the message, or buffers a copy of it while paused.
             */
            @Override
            public final void handleMessage(Message msg) {
                if (paused) {
                    if (storeMessage(msg)) {
                        // The copy is kept because the looper recycles the original message once
                        // handleMessage returns.
                        Message msgCopy = new Message();
                        msgCopy.copyFrom(msg);
                        messageQueueBuffer.add(msgCopy);
                    }
                } else {
                    processMessage(msg);
                }
            }

            /**
             * Called to store a message in the buffer when the handler is in a paused state.
             */
            protected abstract boolean storeMessage(Message message);

            /**
             * Called to process messages when the handler is not in a paused state.
             */
            protected abstract void processMessage(Message message);
        }

        /**
         * Carries tab switches as messages whose obj is the fragment tag.
         */
        static public class FragmentSwitchHandler extends PauseHandler {
            private static final String BUNDLE_KEY_NOTIFY = "key_notify";
            public static final int MESSAGE_WHAT_SWITCH_FRAGMENT = 1;

            WeakReference<FragmentActivity> mActivityRef;

            public void setActivity(FragmentActivity activity) {
                mActivityRef = new WeakReference<FragmentActivity>(activity);
            }

            /**
             * The flag travels in the message's data bundle. The message joins the end of the
             * queue, so no switch happens during this call.
             */
            public Message sendSwitchFragmentMessage(String fragmentTag, boolean switchFragment) {
                final Message message = Message.obtain(this, FragmentSwitchHandler.MESSAGE_WHAT_SWITCH_FRAGMENT, fragmentTag);
                final Bundle data = new Bundle();
                data.putBoolean(BUNDLE_KEY_NOTIFY, switchFragment);
                message.setData(data);
                sendMessage(message);
                return message;
            }

            @Override
            protected boolean storeMessage(Message msg) {
                return true;
            }

            @Override
            protected void processMessage(Message msg) {
                switch (msg.what) {
                    case MESSAGE_WHAT_SWITCH_FRAGMENT:
                        if (mActivityRef != null) {
                            final FragmentActivity activity = mActivityRef.get();
                            if (activity instanceof SwitchControllerFragmentListener) {
                                final SwitchFragmentHelper fragmentHelper = ((SwitchControllerFragmentListener)activity).getSwitchFragmentHelper();
                                final String tag = (String) msg.obj;
                                // An unknown tag yields null: the index stays as it was, the
                                // current tab is unselected and nothing new is selected.
                                final FragmentHelper selectedFragmentHelper = fragmentHelper.mFragmentHelperMap.get(tag);
                                final android.support.v4.app.FragmentManager fm = activity.getSupportFragmentManager();
                                final FragmentTransaction ft = fm.beginTransaction().disallowAddToBackStack();
                                if (selectedFragmentHelper != null && selectedFragmentHelper.getFragmentTag() != null) {
                                    // Scans every tab and keeps the last index with an equal tag.
                                    // A helper registered only in the map matches no index, so
                                    // mSelectedTab keeps its old value.
                                    for (int i=0; i<fragmentHelper.mTabs.size(); i++) {
                                        if (fragmentHelper.mTabs.get(i).getFragmentTag() != null) {
                                            if (fragmentHelper.mTabs.get(i).getFragmentTag().equals(selectedFragmentHelper.getFragmentTag())) {
                                                fragmentHelper.mSelectedTab = i;
                                            }
                                        }
                                    }
                                }
                                // Identity decides the case. The same helper gets onTabReselected;
                                // otherwise the old helper is unselected before the new one is
                                // selected, all on the one transaction. Every helper reached here
                                // needs a tab listener.
                                if (fragmentHelper.mSelectedFragmentHelper == selectedFragmentHelper) {
                                    if (fragmentHelper.mSelectedFragmentHelper != null) {
                                        fragmentHelper.mSelectedFragmentHelper.getTabListener().onTabReselected(fragmentHelper.mSelectedFragmentHelper, ft);
                                    }
                                } else {
                                    if (fragmentHelper.mSelectedFragmentHelper != null) {
                                        fragmentHelper.mSelectedFragmentHelper.getTabListener().onTabUnselected(fragmentHelper.mSelectedFragmentHelper, ft);
                                    }
                                    fragmentHelper.mSelectedFragmentHelper = selectedFragmentHelper;
                                    if (fragmentHelper.mSelectedFragmentHelper != null) {
                                        fragmentHelper.mSelectedFragmentHelper.getTabListener().onTabSelected(fragmentHelper.mSelectedFragmentHelper, ft);
                                    }
                                }
                                // Commits only if a callback added an operation; for example, a
                                // reselect whose listener adds nothing produces no commit.
                                if (!ft.isEmpty()) {
                                    ft.commit();
                                }
                            }
                        }
                        break;
                }
            }
        }

        /**
         * Passes the tab's fragment tag to the handler; the tab object itself is not kept.
         */
        protected void selectTab(FragmentHelper tab, boolean switchFragment) {
            mFragmentSwitchHandler.sendSwitchFragmentMessage(tab.getFragmentTag(), switchFragment);
        }
    }
}
