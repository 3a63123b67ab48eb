/*
 * Draws a two-state slide switch as a CompoundButton: a slider drawable sits between an on
 * background, which runs from the left edge to the slider's centre, and an off background that
 * fills the rest, with optional labels at the quarter and three-quarter points. init reads
 * drawables, sizes, colours and labels from styled attributes or from plain unprefixed XML
 * attributes. onMeasure then puts the slider at the left end when checked and the right end when
 * not. onTouchEvent moves mSliderPosition and decides the checked state on release, setChecked
 * animates the slider through a Scroller, and startDrawing runs a Handler loop that invalidates
 * until the scroll ends and no touch is active.
 */
package calvizo.core.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Scroller;

import calvizo.core.R;
import calvizo.core.util.StringUtil;
import calvizo.core.util.ViewUtil;

/**
 * The slider's x runs from 0, where the button is checked, to mWidth - mSliderWidth, where it is
 * unchecked; onMeasure, setChecked and isSliderState all rely on this left-means-checked rule.
 */
@Deprecated
@TargetApi(Build.VERSION_CODES.DONUT)
public class SlideButton extends CompoundButton {

	/** モード：なし */
	private static final int NONE = 0;
	/** モード：トグルボタンのどこかをタッチ */
	private static final int TOUCHED = 1;
	/** モード：トグルボタンのスライダーをタッチ */
	private static final int TOUCHED_SLIDER = 2;
	/** モード：トグルボタンのスライダーをスライド中 */
	private static final int DRAGGING = 3;
	
	/** スライダーの選択状態とみなすタッチイベント */
	public static final int TOUCH_MODE_BACKGROUND = 1;
	/** スライダーの選択状態とみなすタッチイベント */
	public static final int TOUCH_MODE_SLIDER = 2;
	/** スライダーの選択状態とみなすタッチイベント */
	public static final int TOUCH_MODE_TOGGLE = 3;
	
	/** モード状態 */
	int mMode = NONE;
	/** 開始Ｘ軸 */
	float mStartSliderPosition;
	/** 前回イベントＸ軸 */
	float mPrevX = 0;
	/** トグルの高さ */
	int mHeight;
	/** トグルの幅 */
	int mWidth;
	/** スライダーの幅 */
	int mSliderWidth = SLIDER_WIDTH_DEFAULT;
	
	/** スライダーポジション */
	int mSliderPosition;
	/** テキストサイズ */
	float mTextSize = 24;
	/** テキスト幅 */
	int mOnTextWidth, mOffTextWidth;
	/** テキスト高さ */
	int mOnTextHeight;
	
	/** テキストをスライダーの上に描画するかどうか */
	boolean mIsTextOnTop = true;
	/** スライダーをタッチ状態とみなすイベント */
	int mTouchMode = TOUCH_MODE_BACKGROUND;
	
	Context mContext;
	/**
	 * Non-null only while a redraw runnable from startDrawing is pending; setting it to null stops
	 * that loop at its next run.
	 */
	private Handler mHandler;
	/**
	 * Delay in milliseconds between redraws in the startDrawing loop.
	 */
	private int mInterval = 20;
	/**
	 * Animates the slider toward its end position after setChecked; it stays null when init
	 * received no attributes, and setChecked and the redraw runnable check for that.
	 */
	Scroller mScroller;
	/** スライダーの幅 */
	private static final int SLIDER_WIDTH_DEFAULT = 40;
	/** スライダーを移動するイベントとみなす初期登録時のＭＯＶＥのＸ方向幅 */
	public static final int IGNORED_DRAG_DISTANCE = 30;
	
	Rect mOnBackgroundRect;
	Rect mDisabledOnBackgroundRect;
	Rect mSliderRect;
	Rect mDisabledSliderRect;
	Rect mDraggedSliderRect;
	Rect mOffBackgroundRect;
	Rect mDisabledOffBackgroundRect;
	
	/**
	 * Disabled variants default to greyscale copies of the enabled drawables, and the dragged
	 * slider defaults to the very same instance as mSliderDrawable.
	 */
	Drawable mDisabledOnBackgroundDrawable;
	Drawable mOnBackgroundDrawable;
	Drawable mDisabledSliderDrawable;
	Drawable mSliderDrawable;
	Drawable mDraggedSliderDrawable;
	Drawable mDisabledOffBackgroundDrawable;
	Drawable mOffBackgroundDrawable;
	
	String mOffText;
	String mOnText;
	/**
	 * Each label has two paints: while the slider is on the left, drawText uses the checked paint
	 * for the on label and the plain paint for the off label, and the reverse otherwise; both off
	 * paints use offTextColor.
	 */
	Paint mOnTextPaint;
	Paint mOnCheckedTextPaint;
	Paint mOffTextPaint;
	Paint mOffCheckedTextPaint;

	public SlideButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.init(context, attrs);
	}
	
	public SlideButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.init(context, attrs);
	}

	/**
	 * Every setting is looked up first in the styled SlideButton attributes and, when absent
	 * there, in an unprefixed attribute of the same name or a ResId-suffixed name.
	 */
	private void init(Context context, AttributeSet attrs) {
		mContext = context;
		Resources res = mContext.getResources();
		// With no attributes the method returns before any drawable, paint or mScroller is
		// created.
		if (attrs == null) {
			return;
		}
		
    	TypedArray a = null;
    	try {
			a = mContext.obtainStyledAttributes(attrs, R.styleable.SlideButton);
		
			// The slider, on background and off background are required: each getter throws
			// IllegalStateException when neither source supplies a drawable.
			mOffBackgroundDrawable = this.getOffBackgroundDrawable(attrs, res, a);
			if (a.hasValue(R.styleable.SlideButton_disabledOffBackground)) {
				mDisabledOffBackgroundDrawable = a.getDrawable(R.styleable.SlideButton_disabledOffBackground);
			} else {
				int resId = attrs.getAttributeResourceValue(null, "disabledOffBackgroundResId", 0);
				if (resId != 0) {
					mDisabledOffBackgroundDrawable = res.getDrawable(resId);
				}
			}
			if (mDisabledOffBackgroundDrawable == null) {
				// A second load gives a separate Drawable instance, so the greyscale filter from
				// createDisabledDrawable does not land on mOffBackgroundDrawable; the on
				// background and slider below follow the same pattern.
				mDisabledOffBackgroundDrawable = createDisabledDrawable(getOffBackgroundDrawable(attrs, res, a));
			}
			mOnBackgroundDrawable = getOnBackgroundDrawable(attrs, res, a);
			if (a.hasValue(R.styleable.SlideButton_disabledOnBackground)) {
				mDisabledOnBackgroundDrawable = a.getDrawable(R.styleable.SlideButton_disabledOnBackground);
			} else {
				int resId = attrs.getAttributeResourceValue(null, "disabledOnBackgroundResId", 0);
				if (resId != 0) {
					mDisabledOnBackgroundDrawable = res.getDrawable(resId);
				}
			}
			if (mDisabledOnBackgroundDrawable == null) {
				mDisabledOnBackgroundDrawable = createDisabledDrawable(getOnBackgroundDrawable(attrs, res, a));
			}
			mSliderDrawable = getSliderDrawable(attrs, res, a);
			if (a.hasValue(R.styleable.SlideButton_disabledSlider)) {
				mDisabledSliderDrawable = a.getDrawable(R.styleable.SlideButton_disabledSlider);
			} else {
				int resId = attrs.getAttributeResourceValue(null, "disabledSliderResId", 0);
				if (resId != 0) {
					mDisabledSliderDrawable = res.getDrawable(resId);
				}
			}
			if (mDisabledSliderDrawable == null) {
				mDisabledSliderDrawable = createDisabledDrawable(getSliderDrawable(attrs, res, a));
			}
			if (a.hasValue(R.styleable.SlideButton_draggedSlider)) {
				mDraggedSliderDrawable = a.getDrawable(R.styleable.SlideButton_draggedSlider);
			} else {
				int resId = attrs.getAttributeResourceValue(null, "draggedSliderResId", 0);
				if (resId != 0) {
					mDraggedSliderDrawable = res.getDrawable(resId);
				}
			}
			if (mDraggedSliderDrawable == null) {
				// With no dragged image, dragging draws the normal slider drawable.
				mDraggedSliderDrawable = mSliderDrawable;
			}

			if (a.hasValue(R.styleable.SlideButton_drawTextOnTop)) {
				mIsTextOnTop = a.getBoolean(R.styleable.SlideButton_drawTextOnTop, true);
			} else {
				mIsTextOnTop = ViewUtil.getAttributeBoolean(res, attrs, null, "drawTextOnTop", true);
			}
			if (a.hasValue(R.styleable.SlideButton_sliderWidth)) {
				mSliderWidth = (int) a.getDimension(R.styleable.SlideButton_sliderWidth, SLIDER_WIDTH_DEFAULT);
			} else {
				String sliderWidth = ViewUtil.getAttributeString(res, attrs, null, "sliderWidth");
				if (StringUtil.isNotBlank(sliderWidth)) {
					// A plain-attribute width ending in dip or dp is scaled by display density,
					// e.g. 20dp at density 2.0 gives 40 px; other text is parsed as whole pixels,
					// and non-numeric text throws NumberFormatException.
					if (sliderWidth.endsWith("dip") || sliderWidth.endsWith("dp")) {
						sliderWidth = sliderWidth.replace("dip", "").replace("dp", "");
						mSliderWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, Float.parseFloat(sliderWidth), res.getDisplayMetrics());
					} else {
						mSliderWidth = Integer.parseInt(sliderWidth);
					}
				}
			}
			if (a.hasValue(R.styleable.SlideButton_touchMode)) {
				mTouchMode = a.getInt(R.styleable.SlideButton_touchMode, TOUCH_MODE_BACKGROUND);
			} else {
				// Only this plain-attribute path range-checks the value; anything other than 1, 2
				// or 3 falls back to TOUCH_MODE_BACKGROUND.
				mTouchMode = ViewUtil.getAttributeInteger(res, attrs, null, "touchMode", TOUCH_MODE_BACKGROUND);
				switch (mTouchMode) {
				case TOUCH_MODE_BACKGROUND:
				case TOUCH_MODE_SLIDER:
				case TOUCH_MODE_TOGGLE:
					break;
				default:
					mTouchMode = TOUCH_MODE_BACKGROUND;
					break;
				}
			}
			
			// draw positions each drawable by writing into these copies of its bounds and handing
			// them back with setBounds.
			mDisabledOffBackgroundRect = mDisabledOffBackgroundDrawable.copyBounds();
			mDisabledOnBackgroundRect = mDisabledOnBackgroundDrawable.copyBounds();
			mDisabledSliderRect = mDisabledSliderDrawable.copyBounds();
			mDraggedSliderRect = mDraggedSliderDrawable.copyBounds();
			mOffBackgroundRect = mOffBackgroundDrawable.copyBounds();
			mOnBackgroundRect = mOnBackgroundDrawable.copyBounds();
			mSliderRect = mSliderDrawable.copyBounds();
			
			int offTextColor;
			if (a.hasValue(R.styleable.SlideButton_offTextColor)) {
				offTextColor = a.getColor(R.styleable.SlideButton_offTextColor, Color.WHITE);
			} else {
				offTextColor = ViewUtil.getAttributeColor(res, attrs, null, "offTextColor", Color.WHITE);
			}
			int onTextColor;
			if (a.hasValue(R.styleable.SlideButton_onTextColor)) {
				onTextColor = a.getColor(R.styleable.SlideButton_onTextColor, Color.WHITE);
			} else {
				onTextColor = ViewUtil.getAttributeColor(res, attrs, null, "onTextColor", Color.WHITE);
			}
			int onCheckedTextColor;
			if (a.hasValue(R.styleable.SlideButton_onCheckedTextColor)) {
				onCheckedTextColor = a.getColor(R.styleable.SlideButton_onCheckedTextColor, Color.WHITE);
			} else {
				onCheckedTextColor = ViewUtil.getAttributeColor(res, attrs, null, "onCheckedTextColor", Color.WHITE);
			}
			if (a.hasValue(R.styleable.SlideButton_textSize)) {
				mTextSize = a.getDimension(R.styleable.SlideButton_textSize, 24);
			} else {
				String textSize = ViewUtil.getAttributeString(res, attrs, null, "textSize");
				if (StringUtil.isNotBlank(textSize)) {
					// unit stays -1 for a px suffix or no suffix, and the number is then taken as
					// raw pixels; sp, pt and dip are scaled with the display metrics.
					int unit = -1;
					if (textSize.endsWith("px")) {
						textSize = textSize.replace("px", "");
					} else if (textSize.endsWith("sp")) {
						textSize = textSize.replace("sp", "");
						unit = TypedValue.COMPLEX_UNIT_SP;
					} else if (textSize.endsWith("pt")) {
						textSize = textSize.replace("pt", "");
						unit = TypedValue.COMPLEX_UNIT_PT;
					} else if (textSize.endsWith("dip")) {
						textSize = textSize.replace("dip", "");
						unit = TypedValue.COMPLEX_UNIT_DIP;
					}
					if (unit != -1) {
						mTextSize = TypedValue.applyDimension(unit, Float.parseFloat(textSize), res.getDisplayMetrics());
					} else {
						mTextSize = Float.parseFloat(textSize);
					}
				}
			}
			if (a.hasValue(R.styleable.SlideButton_offText)) {
				mOffText = a.getString(R.styleable.SlideButton_offText);
            } else {
		        mOffText = ViewUtil.getAttributeString(res, attrs, null, "offText");
            }
			if (mOffText != null) {
				mOffTextPaint = new Paint();
				mOffTextPaint.setAntiAlias(true);
				mOffTextPaint.setTextSize(mTextSize);
				mOffTextPaint.setColor(offTextColor);
				// Half the label width is stored so drawText can subtract it from the label's
				// centre point: a 60 px label gives 30, and on a 200 px wide button the off label
				// starts at 150 - 30 = 120.
				mOffTextWidth = (int) (mOffTextPaint.measureText(mOffText) / 2);
				mOffCheckedTextPaint = new Paint();
				mOffCheckedTextPaint.setAntiAlias(true);
				mOffCheckedTextPaint.setTextSize(mTextSize);
				mOffCheckedTextPaint.setColor(offTextColor);
			}
			if (a.hasValue(R.styleable.SlideButton_onText)) {
				mOnText = a.getString(R.styleable.SlideButton_onText);
            } else {
		        mOnText = ViewUtil.getAttributeString(res, attrs, null, "onText");
            }
			if (mOnText != null) {
				mOnTextPaint = new Paint();
				mOnTextPaint.setAntiAlias(true);
				mOnTextPaint.setTextSize(mTextSize);
				mOnTextPaint.setColor(onTextColor);
				mOnTextWidth = (int) (mOnTextPaint.measureText(mOnText) / 2);
				Paint.FontMetrics metrics = mOnTextPaint.getFontMetrics();
				// ascent is negative and descent positive, so this is normally negative, and
				// subtracting it in drawText moves the baseline below the vertical centre; ascent
				// -22 and descent 6 give -8 and a baseline at mHeight / 2 + 8. The off label
				// reuses this offset.
				mOnTextHeight = (int) ((metrics.ascent + metrics.descent) / 2);
				mOnCheckedTextPaint = new Paint();
				mOnCheckedTextPaint.setAntiAlias(true);
				mOnCheckedTextPaint.setTextSize(mTextSize);
				mOnCheckedTextPaint.setColor(onCheckedTextColor);
			}

			mScroller = new Scroller(mContext);

			// mScroller must exist first, because setChecked skips all slider work while it is
			// null. mWidth is still 0 here, so this position is provisional until onMeasure resets
			// it, and forceFinished keeps the first draw from animating.
			setChecked(isChecked());
			mScroller.forceFinished(true);
    	} finally {
    		if (a != null) {
    			a.recycle();
    		}
    	}

    }

	private Drawable getSliderDrawable(AttributeSet attrs, Resources res, TypedArray a) {
		Drawable drawable = null;
		if (a.hasValue(R.styleable.SlideButton_slider)) {
			drawable = a.getDrawable(R.styleable.SlideButton_slider);
		} else {
			int sliderResId = attrs.getAttributeResourceValue(null, "sliderResId", 0);
			if (sliderResId != 0) {
				drawable = res.getDrawable(sliderResId);
			}
		}
		if (drawable == null) {
			throw new IllegalStateException("sliderResId is not set.");
		}
		return drawable;
	}

	private Drawable getOnBackgroundDrawable(AttributeSet attrs, Resources res, TypedArray a) {
		Drawable drawable = null;
		if (a.hasValue(R.styleable.SlideButton_onBackground)) {
			drawable = a.getDrawable(R.styleable.SlideButton_onBackground);
		} else {
			int onBackgroundResId = attrs.getAttributeResourceValue(null, "onBackgroundResId", 0);
			if (onBackgroundResId != 0) {
				drawable = res.getDrawable(onBackgroundResId);
			}
		}
		if (drawable == null) {
			throw new IllegalStateException("onBackgroundResId is not set.");
		}
		return drawable;
	}

	private Drawable getOffBackgroundDrawable(AttributeSet attrs, Resources res, TypedArray a) {
		Drawable drawable = null;
		if (a.hasValue(R.styleable.SlideButton_offBackground)) {
			drawable = a.getDrawable(R.styleable.SlideButton_offBackground);
		} else {
			int offBackgroundResId = attrs.getAttributeResourceValue(null, "offBackgroundResId", 0);
			if (offBackgroundResId != 0) {
				drawable = res.getDrawable(offBackgroundResId);
			}
		}
		if (drawable == null) {
			throw new IllegalStateException("offBackgroundResId is not set.");
		}
		return drawable;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		mHeight = getMeasuredHeight();
		mWidth = getMeasuredWidth();
		
		// Every measure pass snaps the slider to the end that matches the checked state, replacing
		// any drag or scroll position; width 120 and slider 40 put an unchecked slider at 80.
		if (isChecked()) {
			mSliderPosition = 0;
		} else {
			mSliderPosition = mWidth - mSliderWidth;
		}
	}

	@Override
	public void draw(Canvas canvas) {
		// draw is overridden without calling super, so only what is painted here appears. While
		// the Scroller runs, its current x replaces mSliderPosition, which already holds the
		// scroll's end point.
		int sliderPosition;
		if (mScroller.isFinished()) {
			sliderPosition = mSliderPosition;
		} else {
			mScroller.computeScrollOffset();
			sliderPosition = mScroller.getCurrX();
		}

		// The split between the two backgrounds is the slider's centre, e.g. slider at 30 with
		// width 40 splits at 50; the off background is drawn first and the on background over it.
		int onBackgroundEndX = (sliderPosition + (mSliderWidth / 2));
		if (isEnabled()) {
			mOnBackgroundRect.right = onBackgroundEndX;
			mOnBackgroundRect.bottom = mHeight;
			mOffBackgroundRect.left = onBackgroundEndX;
			mOffBackgroundRect.bottom = mHeight;
			mOffBackgroundRect.right = mWidth;
			mOffBackgroundDrawable.setBounds(mOffBackgroundRect);
			mOffBackgroundDrawable.draw(canvas);
			mOnBackgroundDrawable.setBounds(mOnBackgroundRect);
			mOnBackgroundDrawable.draw(canvas);
		} else {
			mDisabledOnBackgroundRect.right = onBackgroundEndX;
			mDisabledOnBackgroundRect.bottom = mHeight;
			mDisabledOffBackgroundRect.left = onBackgroundEndX;
			mDisabledOffBackgroundRect.bottom = mHeight;
			mDisabledOffBackgroundRect.right = mWidth;
			mDisabledOffBackgroundDrawable.setBounds(mDisabledOffBackgroundRect);
			mDisabledOffBackgroundDrawable.draw(canvas);
			mDisabledOnBackgroundDrawable.setBounds(mDisabledOnBackgroundRect);
			mDisabledOnBackgroundDrawable.draw(canvas);
		}

		// With mIsTextOnTop the labels are drawn after the slider and appear over it; otherwise
		// the slider covers them.
		if (mIsTextOnTop) {
			drawSlider(canvas, sliderPosition);
			drawText(canvas);
		} else {
			drawText(canvas);
			drawSlider(canvas, sliderPosition);
		}
	}

	private void drawSlider(Canvas canvas, int sliderPosition) {
		// The dragged image takes precedence over the enabled and disabled ones; onTouchEvent
		// reaches DRAGGING only while the view is enabled.
		if (mMode == DRAGGING) {
			mDraggedSliderRect.left = sliderPosition;
			mDraggedSliderRect.bottom = mHeight;
			mDraggedSliderRect.right = sliderPosition + mSliderWidth;
			mDraggedSliderDrawable.setBounds(mDraggedSliderRect);
			mDraggedSliderDrawable.draw(canvas);
		} else if (isEnabled()) {
			mSliderRect.left = sliderPosition;
			mSliderRect.bottom = mHeight;
			mSliderRect.right = sliderPosition + mSliderWidth;
			mSliderDrawable.setBounds(mSliderRect);
			mSliderDrawable.draw(canvas);
		} else {
			mDisabledSliderRect.left = sliderPosition;
			mDisabledSliderRect.bottom = mHeight;
			mDisabledSliderRect.right = sliderPosition + mSliderWidth;
			mDisabledSliderDrawable.setBounds(mDisabledSliderRect);
			mDisabledSliderDrawable.draw(canvas);
		}
	}
	
	private void drawText(Canvas canvas) {
		boolean isSliderState = isSliderState();
		if (mOnText != null) {
			// Each label is centred horizontally on its half: the on label around mWidth / 4, the
			// off label around three quarters of the width.
			canvas.drawText(mOnText, (mWidth / 4) - mOnTextWidth, (mHeight / 2) - mOnTextHeight,
					(isSliderState ? mOnCheckedTextPaint : mOnTextPaint));
		}
		if (mOffText != null) {
			canvas.drawText(mOffText, (mWidth * 3 / 4) - mOffTextWidth, (mHeight / 2)  - mOnTextHeight,
					(isSliderState ? mOffTextPaint : mOffCheckedTextPaint));
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A disabled button returns false and takes no events; an enabled one returns true for
		// every action so it receives the whole gesture.
		if (!isEnabled()) {
			return false;
		}
		// Release bounds are the view's own drawing rectangle, compared in isInBounds with the
		// event's view-relative coordinates.
		Rect r = new Rect();
		getDrawingRect(r);
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			mPrevX = event.getX();
			mStartSliderPosition = event.getX();
			// スライダーに対するダウンイベントの場合
			if (mSliderPosition < mPrevX && mPrevX < (mSliderPosition + mSliderWidth)) {
				mMode = TOUCHED_SLIDER;
			} else {
				mMode = TOUCHED;
			}
			this.startDrawing();
			break;
		case MotionEvent.ACTION_MOVE:
			// 背景のタッチ中の場合無視
			if (mMode == TOUCHED) {
				break;
			}
			// 一定の動きまでは背景のタッチとみなす
			if (Math.abs(mStartSliderPosition - event.getX()) >= IGNORED_DRAG_DISTANCE) {
				mMode = DRAGGING;
			} else {
				mMode = TOUCHED_SLIDER;
			}
			if (!mScroller.isFinished()) {
				mScroller.abortAnimation();
			}
			float x = event.getX();
			float difference = x - mPrevX;
			mPrevX = x;

			// Adding a float to the int field truncates each step: position 10 plus a 2.7 px move
			// gives 12. The result is then clamped to the track, 0 to 80 for width 120 and slider
			// 40.
			mSliderPosition += difference;
			if (mSliderPosition < 0) {
				mSliderPosition = 0;
			} else if (mSliderPosition > mWidth - mSliderWidth) {
				mSliderPosition = mWidth - mSliderWidth;
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			// A cancelled gesture settles on the side the slider's centre is on and animates the
			// slider to that end.
			setChecked(isSliderState());
			mMode = NONE;
			break;
		case MotionEvent.ACTION_UP:
			switch (mMode) {
			// In TOUCH_MODE_SLIDER a background tap changes nothing, and the slider did not move
			// during it.
			case TOUCHED:
				switch (mTouchMode) {
				case TOUCH_MODE_BACKGROUND:
				case TOUCH_MODE_TOGGLE:
					setCheckedInBounds(r, event);
					break;
				}
				break;
			case DRAGGING:
				// A drag settles on the side the slider's centre ended on, whatever the touch
				// mode.
				if (isSliderState()){
					setChecked(true);
				} else {
					setChecked(false);
				}
				break;		
			case TOUCHED_SLIDER:
				switch (mTouchMode) {
				case TOUCH_MODE_SLIDER:
				case TOUCH_MODE_TOGGLE:
					setCheckedInBounds(r, event);
					break;
				// Here a tap on the slider does not toggle: the state follows where the slider now
				// sits, or the previous state is restored when the release is outside the view.
				case TOUCH_MODE_BACKGROUND:
					if (isInBounds(r, event)) {
						setChecked(isSliderState());
					} else {
						setChecked(isChecked());
					}
					break;
				}
				break;
			}
			mMode = NONE;
			break;
		}
		return true;
	}

	/**
	 * スライダーの位置を取得
	 * @return Trueはスライダーがトグルの左半分にある場合
	 */
	private boolean isSliderState() {
		// Doubling avoids halving the width: the result is true when the slider's centre is left
		// of the middle. With width 120 and slider 40, position 39 gives 118 < 120 (true) and
		// position 40 gives 120 (false).
		return (mSliderPosition * 2) + mSliderWidth < mWidth;
	}
	
	/**
	 * チェック状態のセット
	 * @param checked チェック状態
	 * @param animate アニメーション有無
	 */
	public void setChecked(boolean checked, boolean animate) {
		// Without animation the scroll ends at once, so the next draw uses mSliderPosition, which
		// setChecked has already set to the end point.
		this.setChecked(checked);
		if (animate == false) {
			mScroller.forceFinished(true);
		}
	}
	
	@Override
	/**
	 * チェック状態のセット
	 * @param checked チェック状態
	 */
	public void setChecked(boolean checked) {
		super.setChecked(checked);
		// The superclass constructor can call setChecked before init has created mScroller, hence
		// the null check. The scroll runs from the current position to 0 when checked or to mWidth
		// - mSliderWidth when not.
		if (mScroller != null) {
			if (!mScroller.isFinished()) {
				mScroller.abortAnimation();
			}
			if (checked) {
				mScroller.startScroll(mSliderPosition, 0, -mSliderPosition, 0);
			} else {
				mScroller.startScroll(mSliderPosition, 0, -mSliderPosition + mWidth - mSliderWidth, 0);
			}
			mScroller.computeScrollOffset();
			// mSliderPosition takes the end point at once, so touch handling and isSliderState see
			// the final position while draw still animates from the Scroller.
			mSliderPosition = mScroller.getFinalX();
			this.startDrawing();
		}
	}

	/**
	 * テキストをスライダーの上に描画するかどうかを変更
	 * @param isTextOnTop
	 */
	public void setTextOnTop(boolean isTextOnTop) {
		// Takes effect on the next draw; no redraw is requested here.
		mIsTextOnTop = isTextOnTop;
	}

	/**
	 * スライダーの幅を変更
	 * @param sliderWidth
	 */
	public void setSliderWidth(int sliderWidth) {
		// Used by the next onMeasure and draw; nothing here requests a layout or redraw.
		mSliderWidth = sliderWidth;
	}
	
	/**
	 * リフレッシュインターバルを変更
	 * @param interval
	 */
	public void setInterval(int interval) {
		mInterval = interval;
	}
	
	/**
	 * スライダーがチェック状態とみなすイベントを変更
	 * @param touchMode
	 */
	public void setSliderTouchMode(int touchMode) {
		// Values other than the three TOUCH_MODE constants fall back to TOUCH_MODE_BACKGROUND.
		switch (touchMode) {
		case TOUCH_MODE_BACKGROUND:
		case TOUCH_MODE_SLIDER:
		case TOUCH_MODE_TOGGLE:
			mTouchMode = touchMode;
			break;
		default:
			mTouchMode = TOUCH_MODE_BACKGROUND;
			break;
			
		}
	}
	
    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Clearing mHandler makes the pending redraw runnable return without reposting, which ends
        // the loop; the next startDrawing creates a new Handler.
        switch (visibility) {
        case View.GONE:
        case View.INVISIBLE:
            mHandler = null;
            break;
        }
    }

	/** レンダリング実行 */
	private void startDrawing() {
		// ハンドラにより描画の最新化を図る
		if (mHandler == null) {
			// A non-null mHandler means a loop is already pending, so repeated calls do not start
			// a second one.
			Runnable drawingRunnable = new Runnable() {

				@Override
				public void run() {
					// ハンドラが存在しない場合や描画可能オブジェクトがない場合はループ処理を行わない
					if (mHandler == null) {
						return;
					}
					if (mScroller == null) {
						return;
					}
					invalidate();
					// The loop keeps going while a scroll animates or a touch is active, so a drag
					// is redrawn every mInterval ms; once both are done, mHandler is cleared so a
					// later call can start a new loop.
					if (mScroller.isFinished() && (mMode == NONE)) {
						mHandler = null;
					} else {
						mHandler.postDelayed(this, mInterval);
					}
				}
			};
			// new Handler() binds to the calling thread's Looper, so the runnable runs on that
			// thread.
			mHandler = new Handler();
			mHandler.postDelayed(drawingRunnable, mInterval);
		}
	}

	/**
	 * 無効状態のドローアブルの作成
	 * @param drawable
	 * @return 無効状態にカラーフィルタが設定されたドローアブル
	 */
	private Drawable createDisabledDrawable(Drawable drawable) {
		// Saturation 0 gives greyscale. The passed drawable is mutated so the filter stays off the shared state.
		drawable = drawable.mutate();
		ColorMatrix cm = new ColorMatrix();
		cm.setSaturation(0);
		drawable.setColorFilter(new ColorMatrixColorFilter(cm));
		return drawable;
	}
	
	private boolean isInBounds(Rect r, MotionEvent event) {
		// The coordinates are truncated to int first, and Rect.contains excludes the right and
		// bottom edges.
		return r.contains((int) event.getX(), (int) event.getY());
	}
	/**
	 * Even when the state does not change, setChecked starts a new scroll, so a slider moved
	 * during the press returns to the end for that state.
	 */
	private void setCheckedInBounds(Rect r, MotionEvent event) {
		// 表内に収まっていた場合、リリースイベントとする
		if (isInBounds(r, event)) {
			setChecked(!isChecked());
		} else {
			// 以外の場合、元々のcheckedを引き継ぐ
			setChecked(isChecked());
		}
	}
}
