package net.brisavik.android.kankou.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import net.brisavik.android.kankou.R;

/**
 * A simple implementation of an Action Bar, a "title bar" to offer app context and navigation.
 */
public final class ActionBar extends LinearLayout implements View.OnClickListener {

    /** {@code ActionBar} のクリックイベントを処理するためのコールバック。 */
    public interface Callbacks {

        /**
         * {@code ActionBar} のボタンがクリックされた際に呼ばれる。
         *
         * @param view クリック対象となった {@code View}。
         */
        void onActionButtonClick(View view);

    }

    private View mHomeLayout;
    private View mTitleLayout;
    private ImageButton mHomeButton;
    private ImageView mLogoView;
    private TextView mAppTitleView;
    private TextView mTitleView;
    private ProgressBar mProgressBar;
    private ProgressBar mIndeterminateProgressBar;

    private Callbacks mCallbacks;
    /**
     * Stays 0 until setTotal runs; any value of 0 or below means no count suffix is shown.
     */
    private int mTotal = 0;
    /**
     * Raw title without the count suffix, so setTotal can rebuild the text on each call.
     */
    private CharSequence mTitle;

    public ActionBar(Context context) {
        super(context);
        init();
    }

    public ActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Child order is fixed here: home area first, then title area; every action and toolbar view
     * added later is appended to the right of these.
     */
    private void init() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with this as parent but not attached, so the XML layout params are resolved
        // against LinearLayout before addView.
        mHomeLayout = inflater.inflate(R.layout.actionbar_home, this, false);
        mHomeButton = (ImageButton) mHomeLayout.findViewById(R.id.actionbar_home);
        mHomeButton.setOnClickListener(this);
        // Replaces the inflated params so the home area fills the bar height.
        mHomeLayout.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        addView(mHomeLayout);

        mTitleLayout = inflater.inflate(R.layout.actionbar_title, this, false);
        mLogoView = (ImageView) mTitleLayout.findViewById(R.id.actionbar_logo);
        mAppTitleView = (TextView) mTitleLayout.findViewById(R.id.actionbar_app_title);
        mTitleView = (TextView) mTitleLayout.findViewById(R.id.actionbar_title);
        mProgressBar = (ProgressBar) mTitleLayout.findViewById(R.id.actionbar_progress_horizontal);
        mIndeterminateProgressBar = (ProgressBar) mTitleLayout.findViewById(R.id.actionbar_progress_circular);

        addView(mTitleLayout);
    }

    /**
     * Intercept button clicks in the view hierarchy (including Home button),
     * just pass on to the associated {@code ActionBar.Callbacks}.
     * @see ActionBar.Callbacks
     */
    @Override
    public void onClick(View view) {
        // With no callbacks set, clicks on the home button and on every added action are dropped.
        if (mCallbacks != null) {
            mCallbacks.onActionButtonClick(view);
        }
    }

    /**
     * ActionBar のコールバックを設定する。
     * <p>このコールバックにより、Home Logo および Action Button のクリックを検知する事が可能となる。</p>
     * @param callbacks 設定するコールバック
     * @return 自身と同じ ActionBar
     */
    public ActionBar setCallbacks(Callbacks callbacks) {
        // Replaces any earlier callbacks; null turns click delivery off. Returns this so calls can
        // be chained.
        mCallbacks = callbacks;
        return this;
    }

    /**
     * Add a "push-style" action ImageButton to the ActionBar display.
     * Generally used for graphical actions (such as "Share").
     * Use the {@code R.attr.actionbarButtonStyle} attribute to control styling.
     */
    public ImageButton addActionImageButton(int icon) {
        final ImageButton result = new ImageButton(getContext(), null, R.attr.actionbarButtonStyle);
        result.setImageResource(icon);
        // Width equals the bar height, so the button is square.
        addActionView(result, getContext().getResources().getDimensionPixelSize(R.dimen.actionbar_height));
        return result;
    }

    /**
     * Add a "toggle-style" action Toggle Button to the ActionBar display.
     * Used for stateful actions (such as "Favorite").
     * Use the {@code R.attr.actionbarButtonStyle} attribute to control styling.
     */
    public ToggleButton addActionToggleButton(int icon, CharSequence textOff, CharSequence textOn) {
        final ToggleButton result = new ToggleButton(getContext(), null, R.attr.actionbarButtonStyle);
        // An icon of 0 keeps the background from the button style.
        if (icon != 0) {
            result.setBackgroundResource(icon);
        }
        // Null texts keep the ToggleButton defaults.
        if (textOff != null) {
            result.setTextOff(textOff);
        }
        if (textOn != null) {
            result.setTextOn(textOn);
        }
        addActionView(result, getContext().getResources().getDimensionPixelSize(R.dimen.actionbar_height));
        return result;
    }

    /**
     * Add a custom View to the ActionBar display, preceded by a separator.
     * Use the {@code R.attr.actionbarSeparatorStyle} attribute to control styling the separator.
     */
    public void addActionView(View actionView, int width) {
        // Each action view gets its own separator, so n actions add 2n children.
        final ImageView sep = new ImageView(getContext(), null, R.attr.actionbarSeparatorStyle);
        sep.setLayoutParams(new LayoutParams(
                getContext().getResources().getDimensionPixelSize(R.dimen.actionbar_separator_width),
                LayoutParams.MATCH_PARENT));
        addView(sep);

        // A width of 0 or below falls back to WRAP_CONTENT; a positive width is in pixels.
        actionView.setLayoutParams(new LayoutParams(
                width > 0 ? width : LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        // Routes clicks through onClick, so callers tell actions apart by the returned or passed
        // view.
        actionView.setOnClickListener(this);
        addView(actionView);
    }

    /**
     * Add a toolbar-style button.
     * Uses the {@code R.attr.toolbarButtonStyle} attribute to control styling.
     *
     * @param icon     ボタンアイコンの ID。0が設定された場合は画像を設定しない。
     * @param titleRes ボタンテキストの ID。
     */
    public Button addActionToolbarButton(int icon, int titleRes) {
        return addActionToolbarButton(icon, getContext().getString(titleRes), R.attr.toolbarButtonStyle);
    }

    /**
     * Add a toolbar-style button.
     *
     * @param icon     ボタンアイコンの ID。0が設定された場合は画像を設定しない。
     * @param titleRes ボタンテキストの ID。
     * @param style    Button のスタイル。
     */
    public Button addActionToolbarButton(int icon, int titleRes, int style) {
        return addActionToolbarButton(icon, getContext().getString(titleRes), style);
    }

    /**
     * Add a toolbar-style button.
     * Uses the {@code R.attr.toolbarButtonStyle} attribute to control styling.
     *
     * @param icon  ボタンアイコンの ID。0が設定された場合は画像を設定しない。
     * @param title ボタンテキスト。
     */
    public Button addActionToolbarButton(int icon, CharSequence title) {
        return addActionToolbarButton(icon, title, R.attr.toolbarButtonStyle);
    }

    /**
     * Add a toolbar-style button.
     *
     * @param icon ボタンアイコンの ID。0が設定された場合は画像を設定しない。
     * @param title ボタンテキスト。
     * @param style Button のスタイル。
     */
    public Button addActionToolbarButton(int icon, CharSequence title, int style) {
        // Unlike addActionView, no separator is added and the button keeps its own wrap-content
        // height.
        Button result = new Button(getContext(), null, style);
        result.setText(title);
        if (icon != 0) {
            // The icon sits left of the text at its intrinsic size.
            result.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
        }

        LayoutParams params = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.rightMargin = getResources().getDimensionPixelSize(R.dimen.actionbar_layout_adjustment);

        result.setLayoutParams(params);

        result.setOnClickListener(this);
        addView(result);
        return result;
    }

    /**
     * Set whether or not the Home button area should be displayed.
     */
    public void setDisplayShowHomeEnabled(boolean enable) {
        mHomeLayout.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    /**
     * 0が設定された場合はロゴの表示を行わない。
     *
     * @param icon ロゴ画像の ID 。
     */
    public void setLogo(int icon) {
        mLogoView.setImageResource(icon);
        // An icon of 0 hides the view instead of showing an empty image.
        mLogoView.setVisibility((icon != 0) ? View.VISIBLE : View.GONE);
    }

    /**
     * {@code null}が設定された場合はロゴの表示を行わない。
     *
     * @param drawable ロゴ drawable 。
     */
    public void setLogo(Drawable drawable) {
        mLogoView.setImageDrawable(drawable);
        mLogoView.setVisibility((drawable != null) ? View.VISIBLE : View.GONE);
    }

    /**
     * Provide the ActionBar's "current title" (such as a page title, album name, account name) as a resource string.
     * @param resource the resource ID of the new string, or 0 to clear the title
     */
    public void setTitle(int resource) {
        // A resource of 0 clears the title through setTitle(null).
        if (resource != 0) {
            setTitle(getResources().getString(resource));
        } else {
            setTitle(null);
        }
    }

    /**
     * アプリ名用のタイトル設定を行う。
     *
     * @param title タイトル。
     */
    public void setAppTitle(CharSequence title) {
        // Null or text without '\n' stays on one line; the view is always made visible, even for
        // null.
        if (title == null || title.toString().indexOf('\n') == -1) {
            mAppTitleView.setSingleLine(true);
        } else {
            mAppTitleView.setSingleLine(false);
        }
        mAppTitleView.setText(title);
        mAppTitleView.setVisibility(View.VISIBLE);
    }

    /**
     * Provide the ActionBar's "current title" (such as a page title, album name, account name) as a String.
     */
    public void setTitle(CharSequence title) {
        if (title == null || title.toString().indexOf('\n') == -1) {
            // 改行を含まない場合は1行表示とする。
            mTitleView.setSingleLine(true);
        } else {
            // 改行を含む場合は複数行表示を許可する。
            mTitleView.setSingleLine(false);
        }
        mTitleView.setText(title);
        // Stored so setTotal can rebuild the text later.
        mTitle = title;

        // The title area takes the remaining width.
        LayoutParams params = new LayoutParams(0, LayoutParams.MATCH_PARENT);
        params.weight = 1;
        // Just a little extra margin
        params.leftMargin = getResources().getDimensionPixelSize(R.dimen.actionbar_layout_adjustment);
        mTitleLayout.setLayoutParams(params);
    }

    /**
     * ActionBar に表示するタイトルとその総件数を設定する。
     * <p>
     * {@code total} が 0 以下の場合、{@link #setTitle(CharSequence)} と等しい。
     * {@code total} が 1 以上の場合、{@code タイトル (総件数 件)} という定型文での表示となる。
     * </p>
     * @param title ActionBar に表示するテキスト
     * @param total 総件数を示す整数
     */
    public void setTitle(CharSequence title, int total) {
        // Must be assigned before setTotal, which builds the text from mTitle.
        mTitle = title;
        setTotal(total);
    }

    /**
     * ActionBar に表示するタイトルを更新する。
     * @param total 総件数を示す整数
     */
    public void setTotal(int total) {
        mTotal = total;
        if (total > 0) {
            // Only the text changes here; line mode and layout params keep the values from the
            // last setTitle(CharSequence) call. For example, "Spots" with 12 gives "Spots (12 件)".
            mTitleView.setText(mTitle + " (" + mTotal + " 件)");
        } else {
            // Resets the plain title, which also reapplies line mode and layout params.
            setTitle(mTitle);
        }
    }

    /**
     * Return the current ActionBar "title" string.
     */
    public CharSequence getTitle() {
        // Returns the displayed text, so it includes the count suffix while a positive total is
        // set.
        return mTitleView.getText();
    }

    /**
     * Set the visibility of the progress bar.
     * @param visibility Visibility mode. Can be {@link View#VISIBLE},
     *                   {@link View#INVISIBLE}, or {@link View#GONE}.
     */
    public void setProgressBarVisibility(int visibility) {
        mProgressBar.setVisibility(visibility);
    }

    /**
     * Get the visibility of the progress bar.
     *
     * @return Visibility mode. Can be {@link View#VISIBLE},
     *         {@link View#INVISIBLE}, or {@link View#GONE}.
     */
    public int getProgressBarVisibility() {
        return mProgressBar.getVisibility();
    }

    /**
     * Set the indeterminate mode for the progress bar. In indeterminate
     * mode, the progress is ignored and the progress bar shows an infinite
     * animation instead.
     *
     * @param indeterminate true to enable indeterminate mode, false to disable it.
     */
    public void setProgressBarIndeterminate(boolean indeterminate) {
        mProgressBar.setIndeterminate(indeterminate);
    }

    /**
     * Get the indeterminate mode for the progress bar.
     *
     * @return true if the progress bar is in indeterminate mode, false otherwise.
     */
    public boolean isProgressBarIndeterminate() {
        return mProgressBar.isIndeterminate();
    }

    /**
     * Set the progress bar's maximum range value.
     * @param max the upper range of this progress bar
     */
    public void setProgressBarMax(int max) {
        mProgressBar.setMax(max);
    }

    /**
     * Get the progress bar's current maximum range value.
     *
     * @return the upper range of this progress bar
     */
    public int getProgressBarMax() {
        return mProgressBar.getMax();
    }

    /**
     * Set the progress bar's current progress.
     * @param progress the new progress, between 0 and {@link #setProgressBarMax(int)}
     */
    public void setProgress(int progress) {
        // Expected range is 0 to the value set with setProgressBarMax.
        mProgressBar.setProgress(progress);
    }

    /**
     * Get the progress bar's current progress value.
     * @return the current progress, between 0 and {@link #setProgressBarMax(int)}
     */
    public int getProgressProgress() {
        return mProgressBar.getProgress();
    }

    /**
     * Set the visibility of the indeterminate progress bar (e.g. "spinner" style)
     * @param visibility Visibility mode. Can be {@link View#VISIBLE},
     *                   {@link View#INVISIBLE}, or {@link View#GONE}.
     */
    public void setIndeterminateProgressBarVisibility(int visibility) {
        mIndeterminateProgressBar.setVisibility(visibility);
    }

    /**
     * Get the visibility of the indeterminate progress bar.
     * @return Visibility mode. Can be {@link View#VISIBLE},
     *         {@link View#INVISIBLE}, or {@link View#GONE}.
     */
    public int getIndeterminateProgressBarVisibility() {
        return mIndeterminateProgressBar.getVisibility();
    }

}
