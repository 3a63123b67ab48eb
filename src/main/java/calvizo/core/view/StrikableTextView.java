/*
 * Draws a TextView with an optional horizontal line across its full width. The line's colour,
 * stroke width and visibility come from styled attributes, plain unprefixed XML attributes or the
 * setters.
 */
package calvizo.core.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.TextView;

import calvizo.core.R;

/**
 * 取り消し線付きテキスト
 * ■利用情報
 * ・利用したい箇所の属性に以下タグを追加してください
 * ・属性 : r2:line_color
 * ・属性 : r2:stroke_width
 * ・属性 : r2:strike_line   デフォルトはfalse(テキストの半分の線に必須)
 */
@TargetApi(Build.VERSION_CODES.DONUT)
public class StrikableTextView extends TextView {
    /** 取り消し線の色 */
    int mLineColor;
    /** ストロークの幅 */
    float mStrokeWidth;
    /** 取り消し線を表示するかどうか */
    boolean mStrikeLine = false;
    
    Paint mPaint;

    public StrikableTextView(Context context) {
        super(context);
        this.loadAttrs(null);
    }
    
    public StrikableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.loadAttrs(attrs);
    }

    public StrikableTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.loadAttrs(attrs);
    }
    
    /**
     * Each value comes first from the styled StrikableTextView attributes and otherwise from the
     * unprefixed attribute; with attrs null the fields keep their Java defaults of colour 0, width
     * 0 and no line.
     */
    private void loadAttrs(AttributeSet attrs) {
    	if (attrs != null) {
        	TypedArray a = null;
			try {
				a = getContext().obtainStyledAttributes(attrs, R.styleable.StrikableTextView);
	    		if (a.hasValue(R.styleable.StrikableTextView_line_color)) {
	    			mLineColor = a.getColor(R.styleable.StrikableTextView_line_color, Color.WHITE);
	    		} else {
	    			String lineColor = attrs.getAttributeValue(null, "line_color");
	    			if (lineColor == null) {
	    				mLineColor = Color.WHITE;
	    			} else {
	        			// Color.parseColor throws IllegalArgumentException for text it cannot
	        			// parse.
	        			mLineColor = Color.parseColor(lineColor);
	    			}
	    		}
	    		if (a.hasValue(R.styleable.StrikableTextView_stroke_width)) {
	    			mStrokeWidth = a.getDimension(R.styleable.StrikableTextView_stroke_width, 1.0f);
	    		} else {
	    			// The plain attribute is read as a raw float in pixels, while the styled value
	    			// is a dimension already converted to pixels.
	    			mStrokeWidth = attrs.getAttributeFloatValue(null, "stroke_width", 1.0f);
				}
	    		if (a.hasValue(R.styleable.StrikableTextView_strike_line)) {
	    			mStrikeLine = a.getBoolean(R.styleable.StrikableTextView_strike_line, false);
	    		} else {
	    			mStrikeLine = attrs.getAttributeBooleanValue(null, "strike_line", false);
				}
	    	} finally {
	    		if (a != null) {
	    			a.recycle();
	    		}
	    	}
    	}
    	// Created outside the attrs check, so onDraw has a paint even after the code-only
    	// constructor.
    	mPaint = new Paint();
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
    	super.onDraw(canvas);
    	if (mStrikeLine) {
    		mPaint.setColor(mLineColor);
    		mPaint.setStrokeWidth(mStrokeWidth);
    		// The line sits a little below the middle: a 36 px tall view gets y = 20.
    		int y = (int) (getHeight() / 1.8);
    		canvas.drawLine(0, y, getWidth(), y, mPaint);
    	}
    }
    
    /**
     * The setters only store values and do not invalidate the view, so the line changes on the
     * next redraw.
     */
    public void setLineColor(int lineColor) {
		this.mLineColor = lineColor;
	}
    
    public void setStrokeWidth(float strokeWidth) {
		this.mStrokeWidth = strokeWidth;
	}
    
    public void setStrikeLine(boolean strikeLine) {
		this.mStrikeLine = strikeLine;
	}
}
