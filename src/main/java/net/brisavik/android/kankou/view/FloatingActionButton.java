/*
 * Image button that hides by sliding off its bottom edge and shows by sliding back, and can drive
 * this from an ObservableScrollView. Construction reads the shadow flag and sets the elevation.
 * show and hide go through toggle, which translates by the view's height plus its bottom margin
 * and defers to the next pre-draw when the view has not been measured yet. The inner scroll
 * detector compares each scroll position with the previous one. It hides the button when the
 * position grows by more than the threshold and shows it when the position shrinks, and it
 * forwards events to optional listeners.
 */
package net.brisavik.android.kankou.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.support.annotation.DimenRes;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatImageButton;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ScrollView;

import net.brisavik.android.kankou.R;
import net.brisavik.android.kankou.scroll.ObservableScrollView;
import net.brisavik.android.kankou.scroll.ScrollDirectionListener;
import net.brisavik.android.kankou.scroll.ViewHelper;
import net.brisavik.android.kankou.scroll.ViewPropertyAnimator;

/**
 * Android Floating Action Button.
 */

public class FloatingActionButton extends AppCompatImageButton {
    private static final int TRANSLATE_DURATION_MILLIS = 200;

    private final Interpolator mInterpolator = new
            AccelerateDecelerateInterpolator();
    /**
     * Logical visibility target. It is updated before any deferred animation runs, so it reflects
     * the requested state, not what is on screen.
     */
    private boolean mVisible;
    private boolean mShadow;
    /**
     * Shared by every detector created by attachToScrollView, because the inner class reads and
     * writes these outer fields rather than its own.
     */
    private int mLastScrollY;
    private int mScrollThreshold;

    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public FloatingActionButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    @Override
    public void setOnClickListener(View.OnClickListener l) {
        super.setOnClickListener(l);
    }

    public FloatingActionButton(Context context) {
        this(context, null);
    }

    /**
     * Defaults to visible with shadow, and attributes can only turn the shadow off.
     * updateBackground must run after the attributes are read so the elevation reflects the final
     * flag.
     */
    private void init(Context context, AttributeSet attrs) {
        mVisible = true;
        mShadow = true;
        Resources resources = getResources();
        mScrollThreshold = resources.getDimensionPixelOffset(R.dimen
                .fab_scroll_threshold);

        if (attrs != null) {
            initAttributes(context, attrs);
        }

        updateBackground();
    }

    private void initAttributes(Context context, AttributeSet attributeSet) {
        TypedArray attr = getTypedArray(context, attributeSet, R.styleable.FloatingActionButton);
        if (attr != null) {
            try {
                // Styleable index 3 supplies the shadow flag, defaulting to true when the
                // attribute is absent. recycle in finally releases the TypedArray even if reading
                // fails.
                mShadow = attr.getBoolean(3, true);
            } finally {
                attr.recycle();
            }
        }
    }

    private TypedArray getTypedArray(Context context, AttributeSet attributeSet, int[] attr) {
        return context.obtainStyledAttributes(attributeSet, attr, 0, 0);
    }

    private int getDimension(@DimenRes int id) {
        return getResources().getDimensionPixelSize(id);
    }

    private void updateBackground() {
        // With shadow on, an elevation already set (for example from XML) is kept, and only a zero
        // elevation is replaced by the fab_elevation_lollipop dimension. With shadow off,
        // elevation is forced to 0.
        setElevation(mShadow ? getElevation() > 0 ? getElevation() : getDimension(R.dimen.fab_elevation_lollipop) : 0);
    }

    /**
     * Bottom margin in pixels, or 0 when the layout params carry no margins, so a hidden button
     * also moves past its margin.
     */
    private int getMarginBottom() {
        int marginBottom = 0;
        final ViewGroup.LayoutParams layoutParams = getLayoutParams();
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            marginBottom = ((ViewGroup.MarginLayoutParams) layoutParams).bottomMargin;
        }
        return marginBottom;
    }

    /**
     * Whether the FAB is currently visible or not.
     *
     * @return visible true if the FAB is visible.
     */

    public boolean isVisible() {
        return mVisible;
    }

    /**
     * Show the FAB.
     */

    public void show() {
        show(true);
    }

    /**
     * Hide the FAB.
     */

    public void hide() {
        hide(true);
    }

    /**
     * Show the FAB optionally with an animation.
     */

    public void show(boolean animate) {
        toggle(true, animate, false);
    }

    /**
     * Hide the FAB optionally with an animation.
     */

    public void hide(boolean animate) {
        toggle(false, animate, false);
    }

    /**
     * Only the deferred pre-draw retry sets force. It bypasses the unchanged-state check because
     * mVisible was already updated before deferring.
     */
    private void toggle(final boolean visible, final boolean animate, boolean force) {
        if (mVisible != visible || force) {
            mVisible = visible;
            int height = getHeight();
            // Before layout the height is 0, so a hide would translate by the margin alone.
            // Instead the work waits for the next pre-draw, when the height is known.
            if (height == 0 && !force) {
                ViewTreeObserver vto = getViewTreeObserver();
                if (vto.isAlive()) {
                    vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            ViewTreeObserver currentVto = getViewTreeObserver();
                            if (currentVto.isAlive()) {
                                // One-shot: the listener removes itself before retrying, and
                                // returning true lets that frame draw.
                                currentVto.removeOnPreDrawListener(this);
                            }
                            toggle(visible, animate, true);
                            return true;
                        }
                    });
                    return;
                }
            }
            // Example: hiding a 56 px button with a 16 px bottom margin translates it down 72 px,
            // and showing it translates it back to 0.
            int translationY = visible ? 0 : height + getMarginBottom();
            if (animate) {
                ViewPropertyAnimator.animate(this).setInterpolator(mInterpolator)
                        .setDuration(TRANSLATE_DURATION_MILLIS).translationY(translationY);
            } else {
                ViewHelper.setTranslationY(this, translationY);
            }
        }
    }

    /**
     * Attaches the {@link ObservableScrollView} to the {@link FloatingActionButton}
     * to automatically hide/show the button when the users scrolls.
     *
     * @param observableScrollView the observableScrollView to attach
     * @param directionListener    the {@link ScrollDirectionListener} to listen the scroll direction.
     * @param scrollChangedListener the {@link ObservableScrollView.OnScrollChangedListener} to observe the onScrollChanged event
     */

    public void attachToScrollView(@NonNull ObservableScrollView
                                           observableScrollView, ScrollDirectionListener directionListener, ObservableScrollView.OnScrollChangedListener scrollChangedListener) {


        // Each call creates a new detector and replaces the scroll view's single listener. Either
        // optional listener may be null.
        ScrollViewScrollDetectorImpl scrollDetector = new ScrollViewScrollDetectorImpl();
        scrollDetector.setScrollDirectionListener(directionListener);
        scrollDetector.setOnScrollChangedListener(scrollChangedListener);
        scrollDetector.setScrollThreshold(mScrollThreshold);
        observableScrollView.setOnScrollChangedListener(scrollDetector);
    }

    public void attachToScrollView(@NonNull ObservableScrollView observableScrollView) {
        attachToScrollView(observableScrollView, null, null);
    }

    private class ScrollViewScrollDetectorImpl implements ObservableScrollView.OnScrollChangedListener {
        private ScrollDirectionListener mScrollDirectionListener;
        private ObservableScrollView.OnScrollChangedListener mOnScrollChangedListener;

        private void setScrollDirectionListener(ScrollDirectionListener
                                                        scrollDirectionListener) {
            mScrollDirectionListener = scrollDirectionListener;
        }

        public void setOnScrollChangedListener(ObservableScrollView.OnScrollChangedListener onScrollChangedListener) {
            mOnScrollChangedListener = onScrollChangedListener;
        }

        public void setScrollThreshold(int scrollThreshold) {
            // Writes the outer button's threshold field, which every detector of this button
            // reads.
            mScrollThreshold = scrollThreshold;
        }

        public void onScrollDown() {
            FloatingActionButton.this.show();
            if (mScrollDirectionListener != null) {
                mScrollDirectionListener.onScrollDown();
            }
        }

        public void onScrollUp() {
            FloatingActionButton.this.hide();
            if (mScrollDirectionListener != null) {
                mScrollDirectionListener.onScrollUp();
            }
        }

        @Override
        public void onScrollChanged(ScrollView scrollView, int x, int y, int oldX, int oldY) {
            // The external listener sees every scroll event, before the threshold test and
            // regardless of its result.
            if (mOnScrollChangedListener != null) {mOnScrollChangedListener.onScrollChanged(scrollView, x, y, oldX, oldY);}
            // Because mLastScrollY is updated on every event, the threshold bounds the distance
            // between consecutive callbacks. With a 10 px threshold, a jump from 100 to 115 hides
            // the button, while steady 5 px steps never change it.
            boolean scrollThresholdReached = Math.abs(y - mLastScrollY) > mScrollThreshold;
            if (scrollThresholdReached) {
                // Increasing y means the content moved toward its end, which is reported as
                // onScrollUp and hides the button. A decrease shows it.
                if (y > mLastScrollY) {
                    onScrollUp();
                } else {
                    onScrollDown();
                }
            }
            mLastScrollY = y;
        }
    }
}
