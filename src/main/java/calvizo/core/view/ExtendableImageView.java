/*
 * Displays an image that can be dragged with one finger, pinch-zoomed with two and cycled through
 * preset zoom levels by double tap, with a fling that continues after release. onTouchEvent
 * updates the shared mMatrix from touch deltas. Meanwhile, a Handler loop started in initView, and
 * restarted when the window becomes visible, calls redraw every mInterval milliseconds to apply
 * the decaying mSpeed while no gesture is active. Both paths pass the matrix through
 * correctPosition, which clamps the scale and pins the translation to the edges, before
 * setImageMatrix. onMeasure computes the fit-to-view ratio that serves as the first double-tap
 * scale and the reference for those edge rules.
 */
package calvizo.core.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;

import android.view.MotionEvent;
import android.widget.ImageView;

import java.lang.reflect.Method;

import calvizo.core.R;

@TargetApi(Build.VERSION_CODES.DONUT)
public class ExtendableImageView extends ImageView {
    /**
     * Default clamp range for the matrix scale in correctPosition; XML attributes may replace it,
     * and onMeasure may widen it to include the fit ratio.
     */
    private static final float DEFAULT_MIN_SCALE_RATIO = 1.0f;
    private static final float DEFAULT_MAX_SCALE_RATIO = 5.0f;

    /**
     * Touch state: MODE_NONE lets redraw apply inertia, MODE_ONE_POINT drags, and MODE_TWO_POINT
     * drags by the fingers' midpoint and also scales.
     */
    private static final int MODE_NONE = 0;
    private static final int MODE_ONE_POINT = 1;
    private static final int MODE_TWO_POINT = 2;

    public static final int ACTION_MASK = MotionEvent.ACTION_MASK;

    /** MotionEvent#ACTION_POINTER_DOWN is "5" */
    public static final int ACTION_POINTER_DOWN = MotionEvent.ACTION_POINTER_DOWN;

    /** MotionEvent#ACTION_POINTER_UP is "6" */
    public static final int ACTION_POINTER_UP = MotionEvent.ACTION_POINTER_UP;

    /**
     * Reflected MotionEvent getX(int) and getY(int), looked up in initView only when SDK_INT is
     * above 4; while null, getEventX and getEventY fall back to the first pointer's coordinates.
     */
    private Method getXMethod;

    private Method getYMethod;

    /**
     * Default delay in milliseconds between the inertia steps posted by startInertia's runnable.
     */
    private static final int DEFAULT_INTERVAL = 20;


    /**
     * Default factor applied to mSpeed on each inertia step; a speed of 10 px becomes 8, 6.4, 5.12
     * and so on until it drops below 1 and is zeroed.
     */
    private static final float DEFAULT_DECREASE_RATIO = 0.8f;

    /**
     * Bitmap last passed to setImageBitmap; onMeasure and correctPosition read its size, and it
     * stays null if the image is set through any other setter.
     */
    private Bitmap mBitmap;

    /** Inertia handler. */
    private Handler mHandler = null;

    /** Current position matrix. */
    private final Matrix mMatrix = new Matrix();

    /** Current middle point of two fingers pressing the screen. */
    private final PointF mMiddlePoint = new PointF();

    /** Current ratio pinch detected. */
    private float mCurrentRatio = 1.0f;

    /** Previous distance between two fingers pressing the screen, is set when pointer down. */
    private float mPreviousDist;

    /** Previous point where touch started, is set when touch down. */
    private final PointF mPreviousPoint = new PointF();

    /** Scroll speed. Increase after touch down, decrease in inertia scroll. */
    private PointF mSpeed = new PointF();

    /** Decreasing speed at inertia scroll. */
    private float mDecreaseRatio = DEFAULT_DECREASE_RATIO;

    /** Inertia scroll interval in millisecond. */
    private int mInterval = DEFAULT_INTERVAL;

    /** Min scaling ratio this view supports. */
    private float mMinScaleRatio = DEFAULT_MIN_SCALE_RATIO;

    /** Max scaling ratio this view supports. */
    private float mMaxScaleRatio = DEFAULT_MAX_SCALE_RATIO;

    /** Scaling mode. */
    private int mMode = MODE_NONE;

    /** 0–n: next scale index is (mDoubleTapScaleIndex + 1) % mDoubleTapScales.length. */
    private int mDoubleTapScaleIndex = 0;

    /**
     * Zoom levels cycled by double tap. onMeasure overwrites element 0 with the fit ratio, and
     * correctPosition treats element 0 as the scale at which the image is pinned to the top-left.
     */
    private float[] mDoubleTapScales = { 1.0f, 2.0f, 3.0f };

    /**
     * Time of the last single tap down; reset to 0 after a double tap so a third quick tap starts
     * a new pair.
     */
    private long mPreviousTapDownTime = 0;

    private long mDoubleTapInterval = 250; // 250 msec.

    /**
     * Bitmap size at the fit ratio, set in onMeasure; while it is 0, correctPosition bounds the
     * image by the view size instead.
     */
    private int mScreenWidth = 0;

    private int mScreenHeight = 0;


    /**
     * initView is called with no attributes, so the defaults apply.
     */
    public ExtendableImageView(Context context) {
        super(context);
        initView(null);
    }

    public ExtendableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(attrs);
    }

    public ExtendableImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(attrs);
    }

    /**
     * Forces matrix scaling so setImageMatrix takes effect, reads the four optional attributes,
     * starts the inertia loop and looks up the per-pointer coordinate methods.
     */
    private void initView(AttributeSet attrs) {
        setScaleType(ScaleType.MATRIX);

        if (attrs != null) {
            TypedArray a = null;
            try {
                a = getContext().obtainStyledAttributes(attrs,
                        R.styleable.ExtendableImageView);
                // Each attribute is read from the styleable first; if absent, it is read from an
                // unnamespaced attribute of the same name, then falls back to the default.
                if (a.hasValue(R.styleable.ExtendableImageView_interval)) {
                    mInterval = a.getInt(R.styleable.ExtendableImageView_interval, DEFAULT_INTERVAL);
                } else {
                    mInterval = attrs.getAttributeIntValue(null, "interval", DEFAULT_INTERVAL);
                }
                if (a.hasValue(R.styleable.ExtendableImageView_decreaseRatio)) {
                    mDecreaseRatio = a.getFloat(R.styleable.ExtendableImageView_decreaseRatio, DEFAULT_DECREASE_RATIO);
                } else {
                    mDecreaseRatio = attrs.getAttributeFloatValue(null, "decreaseRatio",
                            DEFAULT_DECREASE_RATIO);
                }
                if (a.hasValue(R.styleable.ExtendableImageView_minScaleRatio)) {
                    mMinScaleRatio = a.getFloat(R.styleable.ExtendableImageView_minScaleRatio, DEFAULT_MIN_SCALE_RATIO);
                } else {
                    mMinScaleRatio = attrs.getAttributeFloatValue(null, "minScaleRatio",
                            DEFAULT_MIN_SCALE_RATIO);
                }
                if (a.hasValue(R.styleable.ExtendableImageView_maxScaleRatio)) {
                    mMaxScaleRatio = a.getFloat(R.styleable.ExtendableImageView_maxScaleRatio, DEFAULT_MAX_SCALE_RATIO);
                } else {
                    mMaxScaleRatio = attrs.getAttributeFloatValue(null, "maxScaleRatio",
                            DEFAULT_MAX_SCALE_RATIO);
                }
            } finally {
                // The TypedArray is recycled even if reading an attribute throws.
                if (a != null) {
                    a.recycle();
                }
            }
        }

        startInertia();

        if (Build.VERSION.SDK_INT > 4) {
            // actually Build.VERSION_CODES.ECLAIR is "5".
            try {
                // On these versions a failed lookup aborts construction with
                // IllegalStateException.
                getXMethod = MotionEvent.class.getMethod("getX", new Class<?>[] { int.class });
                getYMethod = MotionEvent.class.getMethod("getY", new Class<?>[] { int.class });
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Creates the inertia loop only when none is active. The runnable compares mHandler with the
     * Handler it was created with, both before redrawing and before reposting, so clearing or
     * replacing mHandler stops the old loop at its next tick without removing its callbacks.
     */
    private void startInertia() {
        if (mHandler == null) { // first show
            final Handler handler = new Handler();
            final Runnable r = new Runnable() {
                @Override
                public void run() {
                    if (mHandler == handler) {
                        redraw();
                        if (mHandler == handler) {
                            handler.postDelayed(this, mInterval);
                        }
                    }
                }
            };
            mHandler = handler;
            mHandler.postDelayed(r, mInterval); // start run() due to view show.
        }
    }

    /**
     * Returns the given pointer's x through reflection; if the method is absent or the call fails,
     * it returns the first pointer's x, in which case getPointsDist yields 0 and two-finger mode
     * is not entered.
     */
    private float getEventX(MotionEvent event, int pointerIndex) {
        if (getXMethod != null) {
            try {
                return (Float) getXMethod.invoke(event, pointerIndex);
            } catch (Exception e) {
                // nothing
            }
        }
        return event.getX();
    }

    /**
     * Same lookup and fallback as getEventX, for y.
     */
    private float getEventY(MotionEvent event, int pointerIndex) {
        if (getYMethod != null) {
            try {
                return (Float) getYMethod.invoke(event, pointerIndex);
            } catch (Exception e) {
                // nothing
            }
        }
        return event.getY();
    }

    /**
     * Redraw this view using current matrix.
     */
    private void redraw() {
        // Inertia applies only while no gesture is active; during a drag onTouchEvent moves the
        // matrix itself.
        if (mMode == MODE_NONE) {
            final PointF speed = mSpeed;

            mPreviousPoint.set(mPreviousPoint.x + speed.x, mPreviousPoint.y + speed.y);
            // Speeds between -1 and 1 are zeroed so the fling ends in finitely many steps; with
            // decay 0.8, a speed of 20 px per tick reaches zero on the 14th tick.
            speed.set(speed.x * mDecreaseRatio, speed.y * mDecreaseRatio);
            if (-1 < speed.x && speed.x < 1) {
                speed.x = 0;
            }
            if (-1 < speed.y && speed.y < 1) {
                speed.y = 0;
            }
            // The translation uses the already-decayed speed, and the loop keeps clamping and
            // reapplying the matrix even once the speed is 0.
            mMatrix.postTranslate(speed.x, speed.y); // real moving.
            correctPosition();
            setImageMatrix(mMatrix);
        }
    }

    /**
     * Correct picture position not to leak empty screen.
     */
    private void correctPosition() {
        // The scale is read from MSCALE_X alone, which holds because every matrix update here
        // scales x and y equally.
        final float[] values = new float[9];
        mMatrix.getValues(values);
        float x = values[Matrix.MTRANS_X];
        float y = values[Matrix.MTRANS_Y];

        float scale = values[Matrix.MSCALE_X];

        // Correct scale
        boolean rebound = false;
        // An out-of-range scale is reset about the last pinch midpoint; setScale replaces the
        // whole matrix, so values is refreshed before the edge checks write into it.
        if (scale < mMinScaleRatio) {
            scale = mMinScaleRatio;
            rebound = true;
        } else if (scale > mMaxScaleRatio) {
            scale = mMaxScaleRatio;
            rebound = true;
        }
        if (rebound) {
            mMatrix.setScale(scale, scale, mMiddlePoint.x, mMiddlePoint.y);

            mMatrix.getValues(values);
        }

        // Bounds are the bitmap's fitted size from onMeasure when known, else the view size; for
        // example, an 800x600 bitmap in a 480x800 view fits at 0.6, giving vw 480 and vh 360.
        final float vw = mScreenWidth == 0 ? getWidth() : mScreenWidth;
        final float vh = mScreenHeight == 0 ? getHeight() : mScreenHeight;

        // iw and ih are the image's displayed size at the current scale, and tx and ty its right
        // and bottom edges; without a fitted size, the view size is scaled instead.
        final float iw = mScreenWidth == 0 || mBitmap == null ? vw * scale : mBitmap.getWidth() * scale;
        final float ih = mScreenHeight == 0 || mBitmap == null ? vh * scale : mBitmap.getHeight() * scale;
        final float tx = iw + x;
        final float ty = ih + y;

        boolean correct = false;

        // At exactly the first double-tap scale, which onMeasure sets to the fit ratio, the image
        // is pinned to the top-left corner and cannot be dragged.
        if (Float.compare(scale, mDoubleTapScales[0]) == 0) {
            if (x != 0) {
                x = 0;
                correct = true;
            }
            if (y != 0) {
                y = 0;
                correct = true;
            }
        } else {
            // Below the fit scale, the image stays inside the view: x is kept within [0, vw -
            // iw]. The x < 0 check runs last, so it wins.
            if (scale < mDoubleTapScales[0]) {
                if (tx > vw) {
                    x = vw - iw;
                    correct = true;
                }
                if (x < 0) {
                    x = 0;
                    correct = true;
                }
                if (ty > vh) {
                    y = vh - ih;
                    correct = true;
                }
                if (y < 0) {
                    y = 0;
                    correct = true;
                }
            } else {
                // Above the fit scale, the image must cover the view. With vw = 480 and iw = 960, x
                // is kept within [-480, 0].
                if (x > 0) {
                    x = 0;
                    correct = true;
                } else if (tx < vw) {
                    x = vw - iw;
                    correct = true;
                }
                if (y > 0) {
                    y = 0;
                    correct = true;
                } else if (ty < vh) {
                    y = vh - ih;
                    correct = true;
                }
            }
        }
        // The matrix is rewritten only when a clamp changed x or y, keeping the scale entries as
        // read.
        if (correct) {
            values[Matrix.MTRANS_X] = x;
            values[Matrix.MTRANS_Y] = y;
            mMatrix.setValues(values);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // ACTION_DOWN either completes a double tap or starts a drag, and a second pointer enters
        // pinch mode. A move translates by the change in the tracked point and, when pinching,
        // also scales. Any lifted finger ends the gesture and hands over to inertia.
        switch (event.getAction() & ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                final long currentTime = System.currentTimeMillis();
                // A double tap advances to the next preset scale and wraps to index 0 after the
                // last; with scales {fit, 2, 3}, taps give 2x, then 3x, then fit at the top-left.
                // mMode is left unchanged, so this tap does not start a drag.
                if (currentTime - mPreviousTapDownTime < mDoubleTapInterval) { // double tap.
                    mPreviousTapDownTime = 0;
                    mDoubleTapScaleIndex++;
                    if (mDoubleTapScaleIndex >= mDoubleTapScales.length) {
                        mDoubleTapScaleIndex = 0;
                        // Reset scroll position at screen top-left corner.
                        final float[] values = new float[9];
                        mMatrix.getValues(values);
                        values[Matrix.MTRANS_X] = 0;
                        values[Matrix.MTRANS_Y] = 0;
                        mMatrix.setValues(values);
                        final float scale = mDoubleTapScales[mDoubleTapScaleIndex]; // at index-0
                        mMatrix.setScale(scale, scale);
                    } else {
                        final float scale = mDoubleTapScales[mDoubleTapScaleIndex];
                        // Zooms other than index 0 are applied about the tap point.
                        mMatrix.setScale(scale, scale, event.getX(), event.getY());
                    }
                } else {
                    mPreviousTapDownTime = currentTime;
                    // A fresh tap cancels any running fling by zeroing the speed, and records the
                    // drag origin.
                    mSpeed.set(0, 0);
                    mPreviousPoint.set(event.getX(), event.getY());
                    mMode = MODE_ONE_POINT;
                }
                break;
            case MotionEvent.ACTION_UP:
            case ACTION_POINTER_UP:
                // Lifting any finger ends both dragging and pinching; the inertia loop then
                // continues with the last move's speed.
                mMode = MODE_NONE;
                break;
            case ACTION_POINTER_DOWN:
                // Fingers closer than 10 px are not treated as a pinch, and the drag origin is
                // reset to the first pointer. Otherwise the origin becomes the midpoint, so the
                // next move does not jump.
                mPreviousDist = getPointsDist(event);
                if (mPreviousDist > 10f) { // if "two fingers down".
                    updateMiddlePoint(mPreviousPoint, event);
                    mMode = MODE_TWO_POINT;
                } else {
                    mPreviousPoint.set(event.getX(), event.getY());
                }
                break;
            case MotionEvent.ACTION_MOVE:
                final PointF newPoint;
                // In pinch mode the tracked point is the midpoint of the first two pointers, so
                // pinching also pans.
                if (mMode == MODE_ONE_POINT) { // one finger moving
                    newPoint = new PointF(event.getX(), event.getY());
                } else if (mMode == MODE_TWO_POINT) {
                    newPoint = new PointF();
                    updateMiddlePoint(newPoint, event);
                } else {
                    // With no active gesture, the event is not consumed and the matrix is left
                    // untouched.
                    return false;
                }

                // try moving
                final float dx = newPoint.x - mPreviousPoint.x;
                final float dy = newPoint.y - mPreviousPoint.y;
                mMatrix.postTranslate(dx, dy);

                // try scaling
                // Zoom in/out if two fingers are selected.
                if (mMode == MODE_TWO_POINT) {
                    // points min 2, after touch events occur ACTION_POINTER_DOWN
                    final float dist = getPointsDist(event);
                    updateMiddlePoint(mMiddlePoint, event);
                    // Scaling is incremental: each move multiplies by the ratio of the new finger
                    // distance to the previous one, so going from 200 px to 220 px scales by 1.1
                    // about the current midpoint, and correctPosition then clamps the total.
                    final float incRat = dist / mPreviousDist;
                    final float nextRatio = mCurrentRatio * incRat;
                    mPreviousDist = dist;

                    mCurrentRatio = nextRatio;
                    mMatrix.postScale(incRat, incRat, mMiddlePoint.x, mMiddlePoint.y);
                }

                // The last move's displacement becomes the fling speed per inertia tick.
                mSpeed = new PointF(newPoint.x - mPreviousPoint.x, newPoint.y - mPreviousPoint.y);
                mPreviousPoint.set(newPoint.x, newPoint.y);
                break;
            default:
                break;
        }

        // Every event reaching this point reclamps and reapplies the matrix, even when nothing
        // changed.
        correctPosition();

        setImageMatrix(mMatrix);

        return true;
    }

    /**
     * get distance of two points.
     *
     * @param event
     * @return distance.
     */
    private float getPointsDist(final MotionEvent event) {
        // Only pointers 0 and 1 are used, so a third finger does not affect the pinch.
        final float dx = getEventX(event, 0) - getEventX(event, 1);
        final float dy = getEventY(event, 0) - getEventY(event, 1);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * Calculate middle point of two fingers and set it to newPoint.
     *
     * @param newPoint
     *            the object to be updated.
     * @param event
     *            touch event
     */
    private void updateMiddlePoint(final PointF newPoint, final MotionEvent event) {
        final float x = getEventX(event, 0) + getEventX(event, 1);
        final float y = getEventY(event, 0) + getEventY(event, 1);
        newPoint.set(x / 2, y / 2);
    }

    /**
     * The array is kept rather than copied, and onMeasure later writes the fit ratio into its
     * element 0; it needs at least one element, since correctPosition reads index 0.
     */
    public void setDoubleTapScales(float[] doubleTapScales) {
        this.mDoubleTapScales = doubleTapScales;
    }

    public void setDoubleTapInterval(long doubleTapInterval) {
        this.mDoubleTapInterval = doubleTapInterval;
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);

        // Becoming visible restarts the loop only if it had been stopped; any other visibility
        // clears mHandler, which ends the pending runnable at its next tick.
        if (visibility == VISIBLE) {
            startInertia();
        } else {
            mHandler = null;
        }
    }

    @Override
    protected void finalize() throws Throwable {
        dispose();
        super.finalize();
    }

    private void dispose() {
        mHandler = null; // free tho unimportant.
    }


    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);

        // Recorded for onMeasure, which fits it to the view on the next measure pass.
        mBitmap = bm;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Fits the bitmap inside the measured view using the smaller of the width and height
        // ratios; for example, 800x600 in 480x800 gives min(0.6, 1.33) = 0.6. A dimension of 1 px
        // or less is ignored, and if both are ignored nothing changes.
        if (mBitmap != null) {
            final int height = getMeasuredHeight();
            final int width = getMeasuredWidth();

            final int contentWidth = mBitmap.getWidth();
            final int contentHeight = mBitmap.getHeight();

            if (contentWidth <= 0 || contentHeight <= 0) {
                return;
            }

            float ratio = -1;

            if (width > 1 && height > 1) {
                ratio = (float) width / contentWidth;
                final float heightRatio = (float) height / contentHeight;
                ratio = ratio < heightRatio ? ratio : heightRatio;
            } else if (width > 1) {
                ratio = (float) width / contentWidth;
            } else if (height > 1) {
                ratio = (float) height / contentHeight;
            }

            // The clamp range is widened to include the fit ratio, so fitting never triggers a
            // rebound, and the fit ratio also becomes the first double-tap scale.
            if (ratio > 0) {
                if (ratio < mMinScaleRatio) {
                    mMinScaleRatio = ratio;
                } else if (ratio > mMaxScaleRatio) {
                    mMaxScaleRatio = ratio;
                }

                if (mDoubleTapScales.length > 0) {
                    mDoubleTapScales[0] = ratio;
                }

                // These become the fitted bounds that correctPosition uses; the matrix is then
                // reset to the plain fit at the top-left, discarding any zoom or pan on each
                // measure pass that has a bitmap.
                mScreenWidth = (int) (mBitmap.getWidth() * ratio);
                mScreenHeight = (int) (mBitmap.getHeight() * ratio);

                // fit the bitmap into the view
                mMatrix.setScale(ratio, ratio);
                setImageMatrix(mMatrix);
            }
        }
    }

}
