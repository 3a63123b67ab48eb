package calvizo.core.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import java.lang.reflect.Method;

import calvizo.core.R;
import calvizo.core.util.ConfigUtil;
import calvizo.core.util.ViewUtil;

/**
 * ImageView that draws a drop shadow behind its image.
 */
@TargetApi(Build.VERSION_CODES.DONUT)
public class ShadowImageView extends ImageView {

  /** Logical view layer type for software rendering. */
  private static final int VIEW_LAYER_TYPE_SOFTWARE = 1;
  private static final int MEASURED_STATE_TOO_SMALL = 0x01000000;
  private static final int MEASURED_STATE_MASK = 0xff000000;

  int mPaddingBottom;
  int mPaddingLeft;
  int mPaddingTop;
  int mPaddingRight;
  boolean mAdjustViewBounds;
  boolean mCropToPadding;
  boolean mAdjustViewBoundsCompat;
  Matrix mDrawMatrix;
  Drawable mDrawable;
  int mDrawableHeight;
  int mDrawableWidth;
  Paint mShadowPaint;
  int mShadowWidth = 15;
  int mShadowColor = Color.BLACK;
  float mShadowRadius = 6.0f;
  float mShadowDx = 10.0f;
  float mShadowDy = 10.0f;
  
  private final int mMaxWidth;
  private final int mMaxHeight;
  private Matrix mCanvasMatrix;

  /**
   * Constructor.
   * 
   * @param context context
   */
  public ShadowImageView(Context context) {
    super(context);
    mMaxWidth = Integer.MAX_VALUE;
    mMaxHeight = Integer.MAX_VALUE;
    this.setShadowPadding();
    mCanvasMatrix = new Matrix();
  }

  /**
   * Constructor.
   * 
   * @param context context
   * @param attrs attribute set
   */
  public ShadowImageView(Context context, AttributeSet attrs) {
    super(context, attrs);
    mMaxWidth = Integer.MAX_VALUE;
    mMaxHeight = Integer.MAX_VALUE;
    this.setShadowParams(attrs);
    this.setShadowPadding();
    mCanvasMatrix = new Matrix();
  }

  /**
   * Constructor.
   * 
   * @param context context
   * @param attrs attribute set
   * @param defStyle style
   */
  public ShadowImageView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    mMaxWidth = Integer.MAX_VALUE;
    mMaxHeight = Integer.MAX_VALUE;
    this.setShadowParams(attrs);
    this.setShadowPadding();
    // Only this constructor sets the compat flag. The other two leave it false, so those views may
    // grow past the first size estimate.
    mAdjustViewBoundsCompat = context.getApplicationInfo().targetSdkVersion <= Build.VERSION_CODES.JELLY_BEAN_MR1;
    mCanvasMatrix = new Matrix();
  }

  /**
   * Sets shadow parameters.
   * 
   * @param attrs attribute set
   */
  protected void setShadowParams(AttributeSet attrs) {
    Resources res = this.getResources();

    if (attrs != null) {
      // retrieve view params by styleable (attribute)
      TypedArray a = null;
      try {
        a = this.getContext().obtainStyledAttributes(attrs, R.styleable.ShadowImageView);

        // Indices 0 to 4 map to shadowWidth, shadowColor, shadowRadius, shadowDx and shadowDy, in
        // that order. Styled values bypass the -1 check in the setters. When a styled value is
        // missing, the raw attribute is read by name instead.
        if (a.hasValue(R.styleable.ShadowImageView_shadowWidth)) {
          this.mShadowWidth = a.getDimensionPixelSize(R.styleable.ShadowImageView_shadowWidth, 15);
        } else {
          this.setShadowWidth(ViewUtil.getAttributeInteger(res, attrs, null, "shadowWidth", -1));
        }

        if (a.hasValue(R.styleable.ShadowImageView_shadowColor)) {
          this.mShadowColor = a.getInt(R.styleable.ShadowImageView_shadowColor, Color.BLACK);
        } else {
          this.setShadowColor(ViewUtil.getAttributeInteger(res, attrs, null, "shadowColor", -1));
        }

        if (a.hasValue(R.styleable.ShadowImageView_shadowRadius)) {
          this.mShadowRadius = a.getDimension(R.styleable.ShadowImageView_shadowRadius, 6.0f);
        } else {
          this
              .setShadowRadius(ViewUtil.getAttributeDimension(res, attrs, null, "shadowRadius",
                  -1f));
        }

        if (a.hasValue(R.styleable.ShadowImageView_shadowDx)) {
          this.mShadowDx = a.getDimension(R.styleable.ShadowImageView_shadowDx, 10.0f);
        } else {
          this.setShadowDx(ViewUtil.getAttributeDimension(res, attrs, null, "shadowDx", -1f));
        }

        if (a.hasValue(R.styleable.ShadowImageView_shadowDy)) {
          this.mShadowDy = a.getDimension(R.styleable.ShadowImageView_shadowDy, 10.0f);
        } else {
          this.setShadowDy(ViewUtil.getAttributeDimension(res, attrs, null, "shadowDy", -1f));
        }
      } finally {
        if (a != null) {
          a.recycle();
        }
      }
    }
  }

  @Override
  protected void onDraw(Canvas canvas) {
    // mShadowPaint is created in init() during measure, so drawing relies on at least one measure
    // pass.
    if (this.mDrawable == null) {
      return;
    }

    if ((this.mDrawableWidth == 0) || (this.mDrawableHeight == 0)) {
      return; // nothing to draw
    }

    this.mDrawMatrix = this.getImageMatrix();
    if ((this.mDrawMatrix == null) && (this.mPaddingTop == 0) && (this.mPaddingLeft == 0)) {
      this.mDrawable.draw(canvas);
    } else {
      int saveCount = canvas.getSaveCount();
      canvas.save();

      canvas.translate(this.mPaddingLeft, this.mPaddingTop);

      // image matrix
      float[] canvasMatrixValues = new float[9];
      if (this.mDrawMatrix != null) {
        canvas.concat(this.mDrawMatrix);
      }
      canvas.getMatrix().getValues(canvasMatrixValues);

      // draw solid rectangle to realize shadow
      final float canvasScaleX = canvasMatrixValues[Matrix.MSCALE_X];
      final float canvasScaleY = canvasMatrixValues[Matrix.MSCALE_Y];
      final Rect drawnBounds = this.mDrawable.copyBounds();

      // shadow with (src + shadow area)
      if (drawnBounds.isEmpty() == false) {
        // When the canvas scales the image down, the shadow follows the scaled intrinsic size. For
        // example, a width of 200 at scale 0.5 gives 100. Otherwise it fills the measured size
        // minus the shadow width, so 315 - 15 gives 300.
        float dimensionNeeded = this.mDrawable.getIntrinsicWidth() * canvasScaleX;
        float dimensionAvailable = this.getMeasuredWidth() - this.mShadowWidth;
        final float destWidth = (canvasScaleX < 1.0) ? dimensionNeeded : dimensionAvailable;

        dimensionNeeded = this.mDrawable.getIntrinsicHeight() * canvasScaleY;
        dimensionAvailable = this.getMeasuredHeight() - this.mShadowWidth;
        final float destHeight = (canvasScaleY < 1.0) ? dimensionNeeded : dimensionAvailable;

        // reset image scale
        canvas.getMatrix().getValues(canvasMatrixValues);
        canvasMatrixValues[Matrix.MSCALE_X] = 1;
        canvasMatrixValues[Matrix.MSCALE_Y] = 1;
        this.mCanvasMatrix.setValues(canvasMatrixValues);
        canvas.setMatrix(this.mCanvasMatrix);

        canvas.drawRect(drawnBounds.left, drawnBounds.top, drawnBounds.left + destWidth,
            drawnBounds.top + destHeight, this.mShadowPaint);

        // re-read canvas matrix
        canvas.getMatrix().getValues(canvasMatrixValues);
      }

      // draw image
      canvasMatrixValues[Matrix.MSCALE_X] = canvasScaleX;
      canvasMatrixValues[Matrix.MSCALE_Y] = canvasScaleY;
      this.mCanvasMatrix.setValues(canvasMatrixValues);
      canvas.setMatrix(this.mCanvasMatrix);
      this.mDrawable.draw(canvas);

      // Also undoes the setMatrix calls above, not just the translate and concat.
      canvas.restoreToCount(saveCount);
    }
  }

  /**
   * Returns shadow paint.
   * 
   * @return shadow paint
   */
  public Paint getShadowPaint() {
    return this.mShadowPaint;
  }

  /**
   * Sets shadow paint.
   * 
   * @param shadowPaint shadow paint
   */
  public void setShadowPaint(Paint shadowPaint) {
    this.mShadowPaint = shadowPaint;
  }

  /**
   * Returns shadow thickness.
   * 
   * @return shadow thickness
   */
  public int getShadowWidth() {
    return this.mShadowWidth;
  }

  /**
   * Sets shadow thickness.
   * 
   * @param shadowWidth shadow thickness
   */
  public void setShadowWidth(int shadowWidth) {
    // -1 means "not given" and keeps the current value. The XML fallbacks pass -1 when an
    // attribute is absent.
    if (shadowWidth != -1) {
      this.mShadowWidth = shadowWidth;
    }
  }

  /**
   * Returns shadow color.
   * 
   * @return shadow color
   */
  public int getShadowColor() {
    return this.mShadowColor;
  }

  /**
   * Sets shadow color.
   * 
   * @param shadowColor shadow color
   */
  public void setShadowColor(int shadowColor) {
    // Because -1 is the "not given" marker, the int color 0xFFFFFFFF (opaque white) cannot be set
    // through this method.
    if (shadowColor != -1) {
      this.mShadowColor = shadowColor;
    }
  }

  /**
   * Returns shadow radius.
   * 
   * @return shadow radius
   */
  public float getShadowRadius() {
    return this.mShadowRadius;
  }

  /**
   * Sets shadow radius.
   * 
   * @param shadowRadius shadow radius
   */
  public void setShadowRadius(float shadowRadius) {
    if (shadowRadius != -1) {
      this.mShadowRadius = shadowRadius;
    }
  }

  /**
   * Returns shadow distance at X-axis.
   * 
   * @return shadow distance at X-axis
   */
  public float getShadowDx() {
    return this.mShadowDx;
  }

  /**
   * Sets shadow distance at X-axis.
   * 
   * @param shadowDx shadow distance at X-axis
   */
  public void setShadowDx(float shadowDx) {
    if (shadowDx != -1) {
      this.mShadowDx = shadowDx;
    }
  }

  /**
   * Returns shadow distance at Y-axis.
   * 
   * @return shadow distance at Y-axis
   */
  public float getShadowDy() {
    return this.mShadowDy;
  }

  /**
   * Sets shadow distance at Y-axis.
   * 
   * @param shadowDy shadow distance at Y-axis
   */
  public void setShadowDy(float shadowDy) {
    if (shadowDy != -1) {
      this.mShadowDy = shadowDy;
    }
  }

  /**
   * Initialize settings.
   */
  protected void init() {
    // The paint and its shadow layer are built only once. Shadow values changed after the first
    // measure do not reach the paint. A paint supplied through setShadowPaint before the first
    // measure skips both the layer-type switch and setShadowLayer.
    if (this.mShadowPaint == null) {
      this.mShadowPaint = new Paint();

      // disable hardware acceleration needed for shadow effect
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
        try {
          // Looked up by reflection so this class carries no direct reference to an API 11 method.
          // If the lookup or call fails, the view stays on its current layer type and the failure
          // is only logged in debug builds.
          Method disableHardwareAccelerationLayer =
              View.class.getMethod("setLayerType", int.class, Paint.class);
          disableHardwareAccelerationLayer.invoke(this, VIEW_LAYER_TYPE_SOFTWARE, null);
        } catch (Exception e) {
          if (ConfigUtil.isDebug()) {
            Log.w("r2core", "Failed to create an instance: " + e.getMessage());
          }
        }
      }

      // set shadow layer
      this.mShadowPaint.setShadowLayer(mShadowRadius, mShadowDx, mShadowDy, mShadowColor);
    }

    // cache current padding
    this.mPaddingTop = this.getPaddingTop();
    this.mPaddingLeft = this.getPaddingLeft();
    this.mPaddingRight = this.getPaddingRight();
    this.mPaddingBottom = this.getPaddingBottom();
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int widthMode = MeasureSpec.getMode(widthMeasureSpec);
    int heightMode = MeasureSpec.getMode(heightMeasureSpec);

    // Desired aspect ratio of the view's contents (not including padding)
    float desiredAspect = 0.0f;

    // We are allowed to change the view's width
    boolean resizeWidth = false;

    // We are allowed to change the view's height
    boolean resizeHeight = false;

    int drawableWidth;
    int drawableHeight;

    if (this.mDrawable == null) {
      // If no drawable, its intrinsic size is 0.
      this.mDrawableWidth = -1;
      this.mDrawableHeight = -1;
      drawableWidth = 0;
      drawableHeight = 0;
    } else {
      // get drawable size
      drawableWidth = this.mDrawableWidth;
      drawableHeight = this.mDrawableHeight;
      // Clamp to at least 1 so the aspect ratio below never divides by zero, even for drawables
      // with no intrinsic size.
      if (drawableWidth <= 0) {
        drawableWidth = 1;
      }
      if (drawableHeight <= 0) {
        drawableHeight = 1;
      }

      // We are supposed to adjust view bounds to match the aspect ratio of our drawable. See if
      // that is possible.
      if (this.mAdjustViewBounds) {
        resizeWidth = widthMode != MeasureSpec.EXACTLY;
        resizeHeight = heightMode != MeasureSpec.EXACTLY;

        // For example, a 200x100 drawable gives an aspect of 2.0. A content height of 150 then
        // gives a content width of 300 plus the horizontal padding.
        desiredAspect = (float) drawableWidth / (float) drawableHeight;
      }
    }

    int wantedWidth;
    int wantedHeight;
    int pleft = this.getPaddingLeft();
    int pright = this.getPaddingRight();
    int ptop = this.getPaddingTop();
    int pbottom = this.getPaddingBottom();

    if (resizeWidth || resizeHeight) {
      // Get the max possible width given our constraints
      wantedWidth = this.resolveAdjustedSize(drawableWidth + pleft + pright, this.mMaxWidth,
          widthMeasureSpec);

      // Get the max possible height given our constraints
      wantedHeight = this.resolveAdjustedSize(drawableHeight + ptop + pbottom,
          this.mMaxHeight, heightMeasureSpec);

      if (desiredAspect != 0.0f) {
        // See what our actual aspect ratio is
        final float actualAspect =
            (float) (wantedWidth - pleft - pright) / (wantedHeight - ptop - pbottom);

        // A small tolerance avoids resizing because of float rounding alone.
        if (Math.abs(actualAspect - desiredAspect) > 0.0000001) {
          boolean done = false;

          // Try adjusting width to be proportional to height
          if (resizeWidth) {
            final int newWidth = (int) (desiredAspect * (wantedHeight - ptop - pbottom)) + pleft
                + pright;

            // Allow the width to outgrow its original estimate if height is fixed.
            if (!resizeHeight && !this.mAdjustViewBoundsCompat) {
              wantedWidth = this.resolveAdjustedSize(newWidth, this.mMaxWidth, widthMeasureSpec);
            }

            if (newWidth <= wantedWidth) {
              wantedWidth = newWidth;
              done = true;
            }
          }

          // Try adjusting height to be proportional to width
          if (!done && resizeHeight) {
            final int newHeight = (int) ((wantedWidth - pleft - pright) / desiredAspect) + ptop
                + pbottom;
            wantedHeight = newHeight;

            // Allow the height to outgrow its original estimate if width is fixed.
            if (!resizeWidth && !this.mAdjustViewBoundsCompat) {
              wantedHeight = this.resolveAdjustedSize(newHeight, this.mMaxHeight,
                  heightMeasureSpec);
            }
          }
        }
      }
    } else {
      // We are either don't want to preserve the drawables aspect ratio, or we are not allowed to
      // change view dimensions. Just measure in the normal way.
      wantedWidth = Math.max(drawableWidth + pleft + pright, this.getSuggestedMinimumWidth());
      wantedHeight =
          Math.max(drawableHeight + ptop + pbottom, this.getSuggestedMinimumHeight());

      wantedWidth = resolveSizeAndStateLocal(wantedWidth, widthMeasureSpec, 0);
      wantedHeight = resolveSizeAndStateLocal(wantedHeight, heightMeasureSpec, 0);
    }

    // init view (include: shadow settings, padding)
    this.init();

    // set measured dimension
    this.setMeasuredDimension(wantedWidth, wantedHeight);
  }

  /**
   * Set shadow padding.
   */
  protected void setShadowPadding() {
    // Runs from the constructors before init() has cached any padding, so the cached fields are
    // still zero there. The view then gets left/top 0 and right/bottom equal to the shadow width,
    // which reserves room for the offset shadow.
    super.setPadding(this.mPaddingLeft, this.mPaddingTop, this.mPaddingRight + this.mShadowWidth,
        this.mPaddingBottom + this.mShadowWidth);
    // Keep the cached values in step with what was just passed to super.setPadding. init() later
    // overwrites them with the real padding, which already includes the shadow width.
    this.mPaddingRight += this.mShadowWidth;
    this.mPaddingBottom += this.mShadowWidth;
  }

  @Override
  public void setImageBitmap(Bitmap bm) {
    super.setImageBitmap(bm);
  }

  @Override
  public void setImageResource(int resId) {
    super.setImageResource(resId);
    this.setImageDrawable(this.getDrawable());
  }

  @Override
  public void setImageDrawable(Drawable drawable) {
    super.setImageDrawable(drawable);

    // set image drawable
    if (this.mDrawable != drawable) {
      this.mDrawable = drawable;

      // shadow settings
      if (this.mDrawable != null) {
        this.mDrawableHeight = this.mDrawable.getIntrinsicHeight();
        this.mDrawableWidth = this.mDrawable.getIntrinsicWidth();
      }
    }
  }

  /**
   * Resolves the adjusted size.
   * 
   * @param size size
   * @param maxSize max size
   * @param measureSpec measure spec
   * @return adjusted size
   */
  private int resolveAdjustedSize(int size, int maxSize, int measureSpec) {
    int result = size;
    int specMode = MeasureSpec.getMode(measureSpec);
    int specSize = MeasureSpec.getSize(measureSpec);
    // UNSPECIFIED caps only at maxSize, AT_MOST also caps at the spec size, and EXACTLY ignores
    // both the requested size and maxSize.
    switch (specMode) {
      case MeasureSpec.UNSPECIFIED:
        result = Math.min(size, maxSize);
        break;

      case MeasureSpec.AT_MOST:
        result = Math.min(Math.min(size, specSize), maxSize);
        break;

      case MeasureSpec.EXACTLY:
        result = specSize;
        break;
    }

    return result;
  }

  /**
   * Resolves size and state locally.
   * 
   * @param size size
   * @param measureSpec measure spec
   * @param childMeasuredState child measured state
   * @return resolved size and state
   */
  public static int resolveSizeAndStateLocal(int size, int measureSpec, int childMeasuredState) {
    int result = size;
    int specMode = MeasureSpec.getMode(measureSpec);
    int specSize = MeasureSpec.getSize(measureSpec);
    switch (specMode) {
      case MeasureSpec.UNSPECIFIED:
        result = size;
        break;
      case MeasureSpec.AT_MOST:
        if (specSize < size) {
          // The too-small flag sits in the high byte of the result. Since the result goes straight
          // to setMeasuredDimension here, that flag travels with the size.
          result = specSize | MEASURED_STATE_TOO_SMALL;
        } else {
          result = size;
        }
        break;
      case MeasureSpec.EXACTLY:
        result = specSize;
        break;
    }
    // Only the state bits of the child state are merged. Its size bits are dropped.
    return result | (childMeasuredState & MEASURED_STATE_MASK);
  }

  @Override
  public void setAdjustViewBounds(boolean adjustViewBounds) {
    super.setAdjustViewBounds(adjustViewBounds);
    this.mAdjustViewBounds = adjustViewBounds;
  }
  
}
