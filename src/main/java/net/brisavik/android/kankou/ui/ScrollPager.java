/*
 * Slides a wrapped content view sideways to reveal a view behind it, like a drawer. open and close
 * start a Scroller. computeScroll runs on each draw, finds the children tagged "Wrap" and "Behind"
 * if they are not set yet, and copies the scroller's current x onto the wrapped view until the
 * scroll ends. mIsOpened holds the target state, so repeated open or close calls do nothing. An
 * animated close finishes through a delayed second scroll that is posted back to the creating
 * thread.
 */
package net.brisavik.android.kankou.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.Scroller;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import net.brisavik.android.kankou.R;

public class ScrollPager extends FrameLayout {
    private View mWrapView;
    private View mBehindView;
    private boolean mIsOpened = false;
    /**
     * Pixels of the wrapped view left showing at the right edge when open. It is read from the
     * first ScrollPager styleable attribute and falls back to 80 px.
     */
    public int mRightSpaceWidth;
    private Scroller mScroller;
    /**
     * Non-null only while an animated close waits for its second stage.
     */
    private ScheduledExecutorService mAnimationTimer;

    private static final int DEFAULT_SPACE = 80;
    private static final int DURATION = 250;
    private static final int TIME_INTERVAL = 250;
    private static final int CONST_ZERO = 0;

    public ScrollPager(Context context) {
        this(context, null);
    }

    public ScrollPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.ScrollPager);
        mRightSpaceWidth = typedArray.getDimensionPixelSize(
                0, DEFAULT_SPACE);
        typedArray.recycle();
        mScroller = new Scroller(context, new AccelerateDecelerateInterpolator());
    }

    @Override
    public void computeScroll() {
        // Views are looked up by tag on the first draw if the setters were not used.
        if (null == mWrapView) {
            mWrapView = findViewWithTag("Wrap");
        }
        if (null == mBehindView) {
            mBehindView = findViewWithTag("Behind");
        }

        // computeScrollOffset is true while a scroll runs, and postInvalidate asks for another
        // frame, so this method keeps being called until the scroll ends.
        if (mScroller.computeScrollOffset()) {
            int x = mScroller.getCurrX();
            mWrapView.scrollTo(x, CONST_ZERO);
            postInvalidate();
        }
    }

    /**
     * Only removes the previous view from this layout; the new view is stored but not added here.
     */
    public void setBehindView(View view) {
        if (null != mBehindView) {
            removeView(mBehindView);
        }
        this.mBehindView = view;
    }

    public void setWrapView(View view) {
        if (null != mWrapView) {
            removeView(mWrapView);
        }
        this.mWrapView = view;
    }

    public boolean isOpened() {
        return mIsOpened;
    }

    public void open() {
        if (mIsOpened) {
            return;
        }
        // Scroll x goes from 0 to -(width - space), and a negative scroll moves content right.
        // With width 1080 and space 80, the wrapped view ends at x = -1000, leaving 80 px visible.
        mScroller.startScroll(0, 0, -(getMeasuredWidth() - mRightSpaceWidth),
                0, DURATION);

        invalidate();
        mIsOpened = true;
    }

    public void close(boolean animation) {
        if (!mIsOpened) {
            return;
        }
        // The animated path first slides a further space pixels to x = -width, fully hiding the
        // wrapped view, and leaves mIsOpened true until the timer scrolls back to 0.
        if (animation) {
            mScroller.startScroll(-(getMeasuredWidth() - mRightSpaceWidth), 0,
                    -mRightSpaceWidth, 0, DURATION);

            invalidate();

            startAnimationTimer();
        } else {
            // Returns straight from -(width - space) to 0, still animated over DURATION.
            mScroller.startScroll(-(getMeasuredWidth() - mRightSpaceWidth), 0,
                    getMeasuredWidth() - mRightSpaceWidth, 0, DURATION);

            invalidate();
            mIsOpened = false;
        }
    }

    void startAnimationTimer() {
        stopAnimationTimer();

        // The Handler binds to the calling thread's looper, so this must be called on a thread
        // with a Looper, normally the UI thread, and the scroll below runs there.
        final Handler handler = new Handler();

        mAnimationTimer = Executors.newSingleThreadScheduledExecutor();
        mAnimationTimer.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Shutting the executor down on the first tick makes the fixed-rate
                        // schedule act once, 250 ms after close. The mIsOpened check stops any
                        // later post from starting a second scroll.
                        stopAnimationTimer();
                        if (mIsOpened) {
                            mScroller.startScroll(-getMeasuredWidth(), 0,
                                    getMeasuredWidth(), 0, DURATION);
                            invalidate();
                            mIsOpened = false;
                        }
                    }
                });
            }
        }, TIME_INTERVAL, TIME_INTERVAL, TimeUnit.MILLISECONDS);
    }

    /**
     * Does nothing when no timer exists; shutdownNow cancels a pending tick.
     */
    void stopAnimationTimer() {
        if (null != mAnimationTimer) {
            mAnimationTimer.shutdownNow();
            mAnimationTimer = null;
        }
    }

}
