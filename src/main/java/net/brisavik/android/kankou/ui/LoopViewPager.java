package net.brisavik.android.kankou.ui;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * An endless pager: with two or more pages it shows its adapter's pages round and round, in
 * both directions. Positions are the pager's own; page i of the adapter sits at every position
 * p with p mod count == i.
 */
public class LoopViewPager extends JalanViewPager {

    /** Rounds of the adapter's pages the pager holds; it starts in the middle one. */
    private static final int ROUNDS = 1000;

    public LoopViewPager(Context context) {
        super(context);
    }

    public LoopViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        super.setAdapter(adapter == null ? null : new LoopAdapter(adapter));
        if (adapter != null) {
            toMiddle(adapter.getCount());
        }
    }

    private void toMiddle(int count) {
        if (count > 1) {
            setCurrentItem(count * (ROUNDS / 2), false);
        }
    }

    private final class LoopAdapter extends PagerAdapter {
        private final PagerAdapter mInner;
        private int mLastCount;

        LoopAdapter(PagerAdapter inner) {
            mInner = inner;
            mLastCount = inner.getCount();
            inner.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                    int count = mInner.getCount();
                    if (count != mLastCount) {
                        mLastCount = count;
                        toMiddle(count);
                    }
                }
            });
        }

        @Override
        public int getCount() {
            int count = mInner.getCount();
            return count > 1 ? count * ROUNDS : count;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return mInner.instantiateItem(container, position % mInner.getCount());
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            mInner.destroyItem(container, position % Math.max(1, mInner.getCount()), object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return mInner.isViewFromObject(view, object);
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public void startUpdate(ViewGroup container) {
            mInner.startUpdate(container);
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            mInner.finishUpdate(container);
        }

        @Override
        public Parcelable saveState() {
            return mInner.saveState();
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
            mInner.restoreState(state, loader);
        }
    }
}
