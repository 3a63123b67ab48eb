/*
 * Tab listener that shows one fragment of class T in a container, by default android.R.id.content,
 * and supplies the tag that identifies its tab. On the first selection it reuses a fragment
 * already registered under that tag, or creates one from the class with the tab's arguments, and
 * then keeps it in mFragment. Unselecting removes that fragment in the given transaction, and
 * reselecting does nothing.
 */
package net.brisavik.android.kankou.util;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import java.lang.ref.WeakReference;

public class SwitchFragmentListener<T extends Fragment> implements SwitchFragmentHelper.SwitchFragmentListener, SwitchFragmentHelper.FragmentInstantiateListener {
    private static final String TAG = SwitchFragmentListener.class.getSimpleName();
    private Fragment mFragment;
    private final WeakReference<FragmentActivity> mActivity;
    private final int mContainerId;
    private final Class<T> mClass;
    private final String mTag;

    public SwitchFragmentListener(FragmentActivity activity, int containerId, String tag, Class<T> clz) {
        mActivity = new WeakReference<FragmentActivity>(activity);
        mContainerId = containerId;
        mTag = tag;
        mClass = clz;
    }

    public SwitchFragmentListener(FragmentActivity activity, String tag, Class<T> clz) {
        mActivity = new WeakReference<FragmentActivity>(activity);
        mContainerId = android.R.id.content;
        mTag = tag;
        mClass = clz;
    }

    @Override
    public void onTabSelected(SwitchFragmentHelper.FragmentHelper fragmentHelper, FragmentTransaction transaction) {
        if (mFragment == null) {
            mFragment = instantiateFragment(fragmentHelper.getArgs());
        }
        // A removed fragment is neither detached nor added, so each selection after an unselect
        // takes the replace branch and reinserts the same instance; attach applies only to a
        // fragment that is still added or is detached.
        if (mFragment.isDetached() || mFragment.isAdded()) {
             transaction.attach(mFragment);
        } else {
             transaction.replace(mContainerId, mFragment, mTag);
        }
    }

    @Override
    public void onTabUnselected(SwitchFragmentHelper.FragmentHelper fragmentHelper, FragmentTransaction transaction) {
        if (mFragment != null) {
            transaction.remove(mFragment);
        }
    }

    @Override
    public void onTabReselected(SwitchFragmentHelper.FragmentHelper fragmentHelper, FragmentTransaction transaction) {

    }

    /**
     * Returns null when the activity has been collected.
     */
    @Override
    public Fragment instantiateFragment(Bundle args) {
        final FragmentActivity activity = mActivity.get();
        if (activity != null) {
            android.support.v4.app.FragmentManager fm = activity.getSupportFragmentManager();
            Fragment fragment = fm.findFragmentByTag(mTag);
            if (fragment != null) {
                return fragment;
            }
            return Fragment.instantiate(activity, mClass.getName(), args);
        }
        return null;
    }

    @Override
    public String getTag() {
        return mTag;
    }
}
