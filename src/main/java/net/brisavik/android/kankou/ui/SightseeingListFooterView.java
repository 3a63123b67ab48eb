/*
 * Builds a list footer in code: a switcher showing either a load-more text or a small spinner with
 * a loading label, above a smaller description line. Callers set the two texts and call setLoading
 * to flip the switcher. The same call toggles the footer's enabled state, so the footer is enabled
 * only while not loading.
 */
package net.brisavik.android.kankou.ui;

import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.StringRes;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import net.brisavik.android.kankou.R;

public final class SightseeingListFooterView extends LinearLayout {

    private TextView moreTextView;
    private ViewSwitcher switcher;
    private TextView descriptionTextView;

    public SightseeingListFooterView(Context context) {
        super(context);
        initialize(context, null);
    }

    public SightseeingListFooterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs);
    }

    private void initialize(Context context, AttributeSet attrs) {
        setOrientation(VERTICAL);

        final float density = context.getResources().getDisplayMetrics().density;

        // Converts dp to px with rounding: 85 dp at density 1.5 gives 127.5 + 0.5 = 128 px. The
        // same pattern sizes the padding and the margin below.
        setMinimumHeight((int) (85 * density + 0.5f));

        final int padding = (int) (10 * density + 0.5f);
        setPadding(padding, padding, padding, padding);

        // Starts disabled and becomes enabled only when setLoading(false) is called.
        setEnabled(false);

        {
            moreTextView = new TextView(context);
            moreTextView.setTextColor(Color.parseColor("#000080"));
            moreTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        }
        {
            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(HORIZONTAL);
            layout.setGravity(Gravity.CENTER_VERTICAL);

            ProgressBar progressBar;
            // Small built-in progress style, set to spin indefinitely.
            progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
            progressBar.setIndeterminate(true);
            layout.addView(progressBar, new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT));

            TextView textView = new TextView(context);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
            textView.setText("読み込み中...");
            LinearLayout.LayoutParams lp;
            lp = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
            lp.setMargins((int) (4 * density + 0.5f), 0, 0, 0);
            layout.addView(textView, lp);

            switcher = new ViewSwitcher(context);
            switcher.setId(1);
            // Child order matters: index 0 is the load-more text and index 1 the progress row,
            // matching the indexes used by setDisplayedChild in setLoading.
            switcher.addView(moreTextView, 0,
                    new ViewGroup.LayoutParams(WRAP_CONTENT, WRAP_CONTENT));
            switcher.addView(layout, 1,
                    new ViewGroup.LayoutParams(WRAP_CONTENT, WRAP_CONTENT));

            addView(switcher);
        }
        {
            descriptionTextView = new TextView(context);
            descriptionTextView.setTextColor(context.getResources().getColor(R.color.silver));
            descriptionTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
            addView(descriptionTextView);
        }
    }

    public void setLoadMoreText(@StringRes int text) {
        moreTextView.setText(text);
    }

    public void setLoadMoreText(CharSequence text) {
        moreTextView.setText(text);
    }

    /**
     * Hides or shows both the load-more text and the progress row, since both live in the
     * switcher; the description line is unaffected.
     */
    public void setLoadMoreVisibility(int visibility) {
        switcher.setVisibility(visibility);
    }

    public void setDescriptionText(@StringRes int text) {
        descriptionTextView.setText(text);
    }

    public void setDescriptionText(CharSequence text) {
        descriptionTextView.setText(text);
    }

    /**
     * true shows the spinner row and disables the footer; false shows the load-more text and
     * enables it.
     */
    public void setLoading(boolean loading) {
        setEnabled(!loading);
        switcher.setDisplayedChild(loading ? 1 : 0);
    }

}
