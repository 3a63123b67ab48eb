/*
 * A white panel that centres a large indeterminate spinner with an optional caption to its right.
 * Every constructor calls initialize, which builds the horizontal row once and takes the caption
 * from the XML text attribute. Both setText overloads hide the caption when there is nothing to
 * show, so the spinner then stays centred on its own.
 */
package jp.co.velravik.rs1.androidlib.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.co.velravik.rs1.androidlib.R;
import jp.co.velravik.rs1.androidlib.commons.DisplayUtils;

/**
 * ロード時画面
 *
 */
public class LoadingView extends RelativeLayout {

    /**
     * テキストの大きさ（単位：sp）
     */
    private static final int TEXT_SIZE_SP = 13;

    /**
     * テキストView
     */
    private TextView mTextView;

    /**
     * ProgressBar
     */
    private ProgressBar mProgressBar;

    /**
     * コンストラクタ
     *
     * @param context Context
     */
    public LoadingView(Context context) {
        super(context);
        initialize(context, null);
    }

    /**
     * コンストラクタ
     *
     * @param context Context
     * @param attrs 属性
     */
    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs);
    }

    /**
     * コンストラクタ
     *
     * @param context Context
     * @param attrs 属性
     * @param defStyle style定義
     */
    public LoadingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context, attrs);
    }

    /**
     * 初期化
     * @param context コンテキスト
     * @param attrs 属性
     */
    private void initialize(Context context, AttributeSet attrs) {

        this.setBackgroundColor(Color.WHITE);
        // Centring the RelativeLayout's content places the wrap-content row in the middle of the
        // panel.
        this.setGravity(Gravity.CENTER);

        LinearLayout ll = new LinearLayout(context);
        ll.setOrientation(LinearLayout.HORIZONTAL);
        // The caption is vertically centred against the spinner, which is taller.
        ll.setGravity(Gravity.CENTER_VERTICAL);

        mProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleLarge);
        mProgressBar.setIndeterminate(true);

        LinearLayout.LayoutParams llparam = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        ll.addView(mProgressBar, llparam);

        mTextView = new TextView(context);
        mTextView.setTextColor(Color.BLACK);
        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP);
        mTextView.setShadowLayer(1.0f, 0.0f, 1.0f, Color.WHITE);

        llparam = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // The 2dp gap is converted through DisplayUtils.dipToPx, so the spacing scales with screen
        // density.
        llparam.leftMargin = DisplayUtils.dipToPx(context, 2);
        ll.addView(mTextView, llparam);

        RelativeLayout.LayoutParams rllparam = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        this.addView(ll, rllparam);

        // A view created from code starts with a hidden caption. From XML, a missing text
        // attribute reads as null and likewise hides it. The TypedArray is recycled after the
        // single read.
        if (attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.jp_co_velravik_rs1_androidlib_view_LoadingView);
            setText(array.getString(R.styleable.jp_co_velravik_rs1_androidlib_view_LoadingView_text));
            array.recycle();
        } else {
            setText((CharSequence) null);
        }
    }

    /**
     * 文字の設定
     *
     * @param textId テキスト ID
     */
    public void setText(int textId) {
        // A textId of 0 is treated as no resource: the caption is cleared and hidden. Any other id
        // is resolved by TextView.setText(int) and shown.
        if (textId == 0) {
            mTextView.setText(null);
            mTextView.setVisibility(View.GONE);
        } else {
            mTextView.setText(textId);
            mTextView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 文字の設定
     *
     * @param text テキスト
     */
    public void setText(CharSequence text) {
        mTextView.setText(text);
        // GONE rather than INVISIBLE, so an empty caption takes no space and the spinner stays
        // centred alone.
        if (text == null || text.length() <= 0) {
            mTextView.setVisibility(View.GONE);
        } else {
            mTextView.setVisibility(View.VISIBLE);
        }
    }

}
