package net.brisavik.android.kankou.ui;

import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * Draws the row of the nearest pinned view type above the first visible row at the top of the
 * list, pushed up by the next pinned row as it scrolls in. The adapter names the pinned types.
 */
public class PinnedHeaderItemDecoration extends RecyclerView.ItemDecoration {

    public interface PinnedHeaderAdapter {
        boolean isPinnedViewType(int viewType);
    }

    private RecyclerView.ViewHolder mPinnedHolder;
    private int mPinnedPosition = RecyclerView.NO_POSITION;

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        RecyclerView.Adapter adapter = parent.getAdapter();
        if (!(adapter instanceof PinnedHeaderAdapter) || parent.getChildCount() == 0) {
            return;
        }
        PinnedHeaderAdapter pinned = (PinnedHeaderAdapter) adapter;
        int first = parent.getChildAdapterPosition(parent.getChildAt(0));
        int position = first;
        while (position >= 0 && !pinned.isPinnedViewType(adapter.getItemViewType(position))) {
            position--;
        }
        if (first == RecyclerView.NO_POSITION || position < 0) {
            return;
        }
        View header = getPinnedView(parent, adapter, position);
        int offset = 0;
        for (int i = 1; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int childPosition = parent.getChildAdapterPosition(child);
            if (childPosition != RecyclerView.NO_POSITION && childPosition > position
                    && pinned.isPinnedViewType(adapter.getItemViewType(childPosition))) {
                offset = Math.min(0, child.getTop() - header.getHeight());
                break;
            }
        }
        c.save();
        c.translate(parent.getPaddingLeft(), offset);
        header.draw(c);
        c.restore();
    }

    @SuppressWarnings("unchecked")
    private View getPinnedView(RecyclerView parent, RecyclerView.Adapter adapter, int position) {
        int viewType = adapter.getItemViewType(position);
        if (mPinnedHolder == null || mPinnedHolder.getItemViewType() != viewType) {
            mPinnedHolder = adapter.createViewHolder(parent, viewType);
            mPinnedPosition = RecyclerView.NO_POSITION;
        }
        View view = mPinnedHolder.itemView;
        if (mPinnedPosition != position || view.isLayoutRequested()) {
            adapter.bindViewHolder(mPinnedHolder, position);
            mPinnedPosition = position;
            int width = parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            int heightSpec = lp != null && lp.height > 0
                    ? View.MeasureSpec.makeMeasureSpec(lp.height, View.MeasureSpec.EXACTLY)
                    : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), heightSpec);
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        }
        return view;
    }
}
