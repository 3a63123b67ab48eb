/*
 * Styles a text view in code as a right-aligned list header and formats a count label for it.
 * setLabel builds a spanned string in which the optional label and the count are drawn larger than
 * the trailing suffix. clearLabel empties it.
 */
package net.brisavik.android.kankou.ui;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.AppCompatTextView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;

public final class SightseeingListHeaderView extends AppCompatTextView {

    public SightseeingListHeaderView(Context context) {
        super(context);
        initialize(context, null);
    }

    public SightseeingListHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs);
    }

    public SightseeingListHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context, attrs);
    }

    private void initialize(Context context, AttributeSet attrs) {
        final float density = context.getResources().getDisplayMetrics().density;

        // Converts 36 dp to px with rounding, as for the right padding below.
        setMinimumHeight((int) (36 * density + 0.5f));

        setBackgroundColor(Color.parseColor("#F6F8F8"));

        setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

        final int rightPadding = (int) (9 * density + 0.5f);
        setPadding(0, 0, rightPadding, 0);

        setTextColor(Color.parseColor("#00A65E"));
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
    }

    public void setLabel(int count) {
        setLabel(null, count);
    }

    /**
     * Label "Spots" with count 12 becomes "Spots 12 " plus the suffix. A null or empty label gives
     * "12 " plus the suffix, with no leading space.
     */
    public void setLabel(String label, int count) {
        final float density = getResources().getDisplayMetrics().density;

        SpannableStringBuilder builder = new SpannableStringBuilder();
        if (label != null) {
            builder.append(label);
        }
        if (builder.length() > 0) {
            builder.append(' ');
        }
        builder.append(String.valueOf(count));
        // The size span covers only the text built so far. With SPAN_EXCLUSIVE_EXCLUSIVE, the
        // space and suffix appended next stay at the view's 12 dp size. AbsoluteSizeSpan takes
        // pixels here, hence the density scaling.
        builder.setSpan(new AbsoluteSizeSpan((int) (15 * density + 0.5f)), 0, builder.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.append(' ').append("\u4ef6"); //"件"
        setText(builder);
    }

    public void clearLabel() {
        setText("");
    }

}
