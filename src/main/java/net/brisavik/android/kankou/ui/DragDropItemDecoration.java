package net.brisavik.android.kankou.ui;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

/**
 * Reorders the rows of a RecyclerView by dragging; the list's adapter is the listener. Added as
 * both item decoration and item touch listener, startDrag begins with a row the adapter lets go;
 * each move over a row it accepts moves the dragged row there, and lifting the finger reports the
 * drop from the first to the last position. The dragged row is shaded.
 */
public class DragDropItemDecoration extends RecyclerView.ItemDecoration implements RecyclerView.OnItemTouchListener {

    public interface OnItemDragDropListener {
        void onItemDrag(RecyclerView parent, View view, int position, long id);

        void onItemDrop(RecyclerView parent, int fromPosition, int toPosition, long id);

        boolean canDrag(RecyclerView parent, View view, int position, long id);

        boolean canDrop(RecyclerView parent, int fromPosition, int toPosition, long id);

        /** Moves the row and returns where it now is. */
        int moveItem(int fromPosition, int toPosition);
    }

    private final Paint mPaint = new Paint();
    private int mFromPosition = RecyclerView.NO_POSITION;
    private int mPosition = RecyclerView.NO_POSITION;
    private long mId;

    public DragDropItemDecoration() {
        mPaint.setColor(Color.argb(0x40, 0, 0, 0));
    }

    private static OnItemDragDropListener listener(RecyclerView parent) {
        return parent.getAdapter() instanceof OnItemDragDropListener ? (OnItemDragDropListener) parent.getAdapter() : null;
    }

    public boolean startDrag(RecyclerView parent, View view) {
        OnItemDragDropListener listener = listener(parent);
        int position = parent.getChildAdapterPosition(view);
        long id = parent.getChildItemId(view);
        if (listener == null || position == RecyclerView.NO_POSITION || !listener.canDrag(parent, view, position, id)) {
            return false;
        }
        mFromPosition = mPosition = position;
        mId = id;
        listener.onItemDrag(parent, view, position, id);
        parent.invalidate();
        return true;
    }

    public boolean isDragging() {
        return mFromPosition != RecyclerView.NO_POSITION;
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView parent, MotionEvent e) {
        return isDragging();
    }

    @Override
    public void onTouchEvent(RecyclerView parent, MotionEvent e) {
        OnItemDragDropListener listener = listener(parent);
        if (!isDragging() || listener == null) {
            return;
        }
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                View under = parent.findChildViewUnder(e.getX(), e.getY());
                int to = under == null ? RecyclerView.NO_POSITION : parent.getChildAdapterPosition(under);
                if (to != RecyclerView.NO_POSITION && to != mPosition && listener.canDrop(parent, mPosition, to, mId)) {
                    mPosition = listener.moveItem(mPosition, to);
                }
                parent.invalidate();
                break;
            case MotionEvent.ACTION_UP:
                if (mPosition != mFromPosition) {
                    listener.onItemDrop(parent, mFromPosition, mPosition, mId);
                }
                // fall through
            case MotionEvent.ACTION_CANCEL:
                mFromPosition = mPosition = RecyclerView.NO_POSITION;
                parent.invalidate();
                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        RecyclerView.ViewHolder holder = isDragging() ? parent.findViewHolderForAdapterPosition(mPosition) : null;
        if (holder != null) {
            View v = holder.itemView;
            c.drawRect(v.getLeft(), v.getTop() + v.getTranslationY(), v.getRight(), v.getBottom() + v.getTranslationY(), mPaint);
        }
    }
}
