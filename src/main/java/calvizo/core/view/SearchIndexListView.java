/*
 * Draws the adapter's section labels as a column near the right edge of the list and lets a tap on
 * a label jump to that section. setAdapter caches the sections when the adapter implements
 * SectionIndexer, and draw paints them over the list, highlighting mCurrentSectionIndex.
 * onTouchEvent records a section's first position on ACTION_DOWN over a label and selects it on
 * ACTION_UP. The wrapping scroll listener installed in init keeps the highlight following the
 * first visible item.
 */
package calvizo.core.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

import calvizo.core.R;

/**
 * Extendable ListView with search index bar on the right side corner.
 */
@TargetApi(Build.VERSION_CODES.DONUT)
public class SearchIndexListView extends ListView {

    /**
     * Set together with mSections in setAdapter, and null when the adapter is not a
     * SectionIndexer; the scroll listener also reads it.
     */
    SectionIndexer mSectionIndexer;

    /**
     * Section labels fetched once in setAdapter; later changes to the indexer's sections appear
     * only after setAdapter runs again.
     */
    private Object[] mSections;

    /**
     * Both paints are created in init; attrs only change their size and colours.
     */
    private Paint mSelectedIndexTextPaint;

    private Paint mIndexTextPaint;

    private static final int DEFAULT_TEXT_SIZE = 24;

    private static final int DEFAULT_INDEX_TEXT_COLOR = 0xff999999;

    private static final int DEFAULT_SELECTED_INDEX_TEXT_COLOR = 0xffffffff;

    /**
     * Label size in whole pixels, used to place the column and its touch areas, while the paints
     * get the unrounded dimension.
     */
    private int mTextPixelSize = DEFAULT_TEXT_SIZE;

    /**
     * Gap between the column and the right edge; at construction mTopMargin copies it as 10 and
     * mTouchMargin takes half of it, 5.
     */
    int mRightMargin = 10;

    private int mWidth;

    private int mTopMargin = mRightMargin;
    
    /**
     * List position chosen on ACTION_DOWN over a label and applied on ACTION_UP; -1 means none is
     * pending.
     */
    private int mSelectedPosition = -1;

    private int mTouchMargin = mRightMargin / 2;



    /** MotionEvent#ACTION_MASK is "255" (0xff) */
    public static final int ACTION_MASK = MotionEvent.ACTION_MASK;

    /**
     * Index of the highlighted label, updated by a label tap and by scrolling.
     */
    int mCurrentSectionIndex = 0;


    public SearchIndexListView(Context context) {
        super(context);

        init(context, null);
    }

    public SearchIndexListView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context, attrs);
    }

    public SearchIndexListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init(context, attrs);
    }

    /**
     * Paints are created with defaults first, so they apply when attrs is null or an attribute is
     * absent.
     */
    private void init(Context context, AttributeSet attrs) {
        mSelectedIndexTextPaint = new Paint();
        mSelectedIndexTextPaint.setAntiAlias(true);
        mSelectedIndexTextPaint.setTextSize(DEFAULT_TEXT_SIZE);
        mSelectedIndexTextPaint.setColor(DEFAULT_SELECTED_INDEX_TEXT_COLOR);
        mIndexTextPaint = new Paint();
        mIndexTextPaint.setAntiAlias(true);
        mIndexTextPaint.setTextSize(DEFAULT_TEXT_SIZE);
        mIndexTextPaint.setColor(DEFAULT_INDEX_TEXT_COLOR);
        if (attrs != null) {
            TypedArray a = null;
            try {
                a = context.obtainStyledAttributes(attrs,
                        R.styleable.SearchIndexListView);

                float indexTextSize;
                if (a.hasValue(R.styleable.SearchIndexListView_indexTextFontSize)) {
                    // getDimension keeps the fractional size for the paints, while
                    // getDimensionPixelSize rounds it for layout; for example, 13.4 px draws at
                    // 13.4 but lays out as 13.
                    indexTextSize = a.getDimension(R.styleable.SearchIndexListView_indexTextFontSize, DEFAULT_TEXT_SIZE);
                    mTextPixelSize = a.getDimensionPixelSize(R.styleable.SearchIndexListView_indexTextFontSize, DEFAULT_TEXT_SIZE);
                } else {
                    // Without the styleable value, an unnamespaced attribute holding a dimension
                    // resource id is tried; -1 means absent and keeps the default of 24.
                    final Resources resources = context.getResources();
                    final int indexTextSizeResId = attrs.getAttributeResourceValue(null,
                            "indexTextFontSize",
                            -1);
                    indexTextSize = indexTextSizeResId == -1 ? DEFAULT_TEXT_SIZE : resources
                            .getDimension(indexTextSizeResId);
                    mTextPixelSize = indexTextSizeResId == -1 ? DEFAULT_TEXT_SIZE : resources
                            .getDimensionPixelSize(indexTextSizeResId);
                }

                final int indexTextColor;
                if (a.hasValue(R.styleable.SearchIndexListView_indexTextColor)) {
                    indexTextColor = a.getColor(R.styleable.SearchIndexListView_indexTextColor, DEFAULT_INDEX_TEXT_COLOR);
                } else {
                    // The unnamespaced fallback reads a literal integer colour, not a colour
                    // resource.
                    indexTextColor = attrs.getAttributeIntValue(null, "indexTextColor",
                            DEFAULT_INDEX_TEXT_COLOR);
                }

                final int selectedIndexTextColor;
                if (a.hasValue(R.styleable.SearchIndexListView_selectedIndexTextColor)) {
                    selectedIndexTextColor = a.getColor(R.styleable.SearchIndexListView_selectedIndexTextColor, DEFAULT_SELECTED_INDEX_TEXT_COLOR);
                } else {
                    selectedIndexTextColor = attrs
                            .getAttributeIntValue(null, "selectedIndexTextColor",
                                    DEFAULT_SELECTED_INDEX_TEXT_COLOR);
                }

                mSelectedIndexTextPaint.setTextSize(indexTextSize);
                mSelectedIndexTextPaint.setColor(selectedIndexTextColor);
                mIndexTextPaint.setTextSize(indexTextSize);
                mIndexTextPaint.setColor(indexTextColor);
            } finally {
                if (a != null) {
                    a.recycle();
                }
            }
        }

        // Installs the wrapping listener even with no user listener, so section tracking runs from
        // the start.
        setOnScrollListener(null);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);

        // Adapters that are not a SectionIndexer clear the sections.
        if (adapter instanceof SectionIndexer) {
            mSectionIndexer = (SectionIndexer) adapter;
            mSections = mSectionIndexer.getSections();
        } else {
            mSectionIndexer = null;
            mSections = null;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The width is cached for draw and onTouchEvent, which place the label column relative to
        // the right edge.
        mWidth = getMeasuredWidth();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        if (mSections == null) {
            return;
        }

        // All labels share one x, and label i's baseline is at (i + 1) * (size + top margin); with
        // size 24, margin 10 and width 480, x is 446 and the baselines are 34, 68, 102.
        final int x = mWidth - mTextPixelSize - mRightMargin;
        final int offset = mTextPixelSize + mTopMargin;
        for (int i = 0, max = mSections.length; i < max; i++) {
            String section = mSections[i].toString();
            canvas.drawText(section, x, (i + 1) * offset, mCurrentSectionIndex == i ? mSelectedIndexTextPaint : mIndexTextPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction() & ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                float x = event.getX();
                float left = mWidth - mTextPixelSize - mRightMargin;
                // A down inside the column band, which runs from mTouchMargin left of the label x
                // to its right edge, picks the first label whose band spans from size above its
                // baseline to mTouchMargin below. With 24 and 10, label 0 covers y 10 to 39 and
                // label 1 covers 44 to 73, and gaps fall through to the list.
                if (mSections != null && !(x < left - mTouchMargin || left + mTextPixelSize < x)) {
                    float y = event.getY();
                    int offset = mTextPixelSize + mTopMargin;
                    for (int i = 0, max = mSections.length, top = offset; i < max; i++, top += offset) {
                        if (top - mTextPixelSize <= y && y <= top + mTouchMargin) {
                            // The down is consumed without being passed to the list.
                            mSelectedPosition = mSectionIndexer.getPositionForSection(i);
                            return true;
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // The highlight is recomputed from the chosen position rather than taken from the
                // tapped label; the list then jumps there and the pending selection is cleared.
                if (mSelectedPosition >= 0) {
                    if (mSectionIndexer != null) {
                        mCurrentSectionIndex = mSectionIndexer.getSectionForPosition(mSelectedPosition);
                    }
                    setSelection(mSelectedPosition);
                    mSelectedPosition = -1;
                    return true;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture drops the pending selection without jumping.
                mSelectedPosition = -1;
                break;
        }

        // Events not consumed above go to the normal list handling.
        return super.onTouchEvent(event);
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        // Every listener, including null, is wrapped, so section tracking keeps running alongside
        // it.
        super.setOnScrollListener(new IndexableOnScrollListener(l));
    }

    public void setTopMargin(int topMargin) {
        this.mTopMargin = topMargin;
    }

    public void setTouchMargin(int touchMargin) {
        this.mTouchMargin = touchMargin;
    }

    /**
     * Forwards scroll callbacks to the wrapped listener, if any, then updates the highlighted
     * section from the first visible item.
     */
    static class IndexableOnScrollListener implements OnScrollListener {

        OnScrollListener mListener;

        IndexableOnScrollListener(OnScrollListener l) {
            this.mListener = l;
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (mListener != null) {
                mListener.onScrollStateChanged(view, scrollState);
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                int totalItemCount) {
            if (mListener != null) {
                mListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }

            // The highlight is not updated once the last item is visible (for example, 50 items
            // with 10 visible from item 40), so a section chosen near the end stays highlighted.
            if (firstVisibleItem + visibleItemCount < totalItemCount) {
                updateCurrentSectionIndex(view, firstVisibleItem);
            }
        }

        private void updateCurrentSectionIndex(AbsListView view, int index) {
            // The cast holds when this listener was installed through this class's
            // setOnScrollListener.
            SearchIndexListView v = (SearchIndexListView) view;
            if (v.mSectionIndexer != null) {
                v.mCurrentSectionIndex = v.mSectionIndexer.getSectionForPosition(index);
            }
        }
    }

}
