/*
 * Shows a breakfast, lunch and dinner price range in three text views of an inflated layout.
 * setParam hands each meal of a PriceRange to its own setter. Each setter first runs its matching
 * empty check and hides its row when there is nothing to show; otherwise it builds a range string
 * from the lower and upper amounts. The three setters repeat the same steps for different meal
 * types and share getCurrencyFormatString for digit grouping. setParam needs the view fields to be
 * bound to the layout first.
 */
package net.brisavik.android.kankou.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.NumberFormat;

import net.brisavik.android.kankou.R;
import net.brisavik.android.kankou.rest.SpotDetail;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.view_detail_info_price_range)
public class SpotEventGourmetDetailInfoPriceRangeView extends LinearLayout {

    @ViewById(R.id.view_detail_info_price_range_layout)
    RelativeLayout mRelativeLayout;

    @ViewById(R.id.view_detail_info_price_range_breakfast_text)
    TextView mBreakFastText;

    @ViewById(R.id.view_detail_info_price_range_lunch_text)
    TextView mLunchText;

    @ViewById(R.id.view_detail_info_price_range_dinner_text)
    TextView mDinnerText;


    public SpotEventGourmetDetailInfoPriceRangeView(Context context) {
        super(context);
    }

    public SpotEventGourmetDetailInfoPriceRangeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * priceRange itself must not be null, because its meal fields are read directly; a null meal
     * inside it is handled by the matching setter.
     */
    public void setParam(SpotDetail.TrendOfVisitors.PriceRange priceRange) {
        setBreakfast(priceRange.breakfast);
        setLunch(priceRange.lunch);
        setDinner(priceRange.dinner);
    }

    private void setBreakfast(SpotDetail.TrendOfVisitors.PriceRange.Breakfast breakfast) {
        // GONE removes the row from layout entirely. Nothing here sets it back to visible, so a
        // row hidden by one call stays hidden even if a later call brings amounts.
        if (isEmptyBreakfast(breakfast)) {
            mBreakFastText.setVisibility(View.GONE);
            return;
        }
        // The string is built as an optional lower part, then the separator, then an optional
        // upper part. For example, lower 500 and upper 0 gives the sign, 500 and the separator,
        // with nothing after it. Lower 0 and upper 1200 gives the separator, the sign and 1,200.
        StringBuffer stringBuffer = new StringBuffer();
        if (breakfast.lowerAmount > 0) {
            stringBuffer.append("\u00A5");
            stringBuffer.append(getCurrencyFormatString(breakfast.lowerAmount));
        }
        stringBuffer.append("\u301C");
        if (breakfast.upperAmount > 0) {
            stringBuffer.append("\u00A5");
            stringBuffer.append(getCurrencyFormatString(breakfast.upperAmount));
        }
        mBreakFastText.setText(stringBuffer.toString());
    }

    /**
     * Empty means missing, or both bounds zero. A range with only one positive bound is still
     * shown, open on the other side.
     */
    private boolean isEmptyBreakfast(SpotDetail.TrendOfVisitors.PriceRange.Breakfast breakfast) {
        if (breakfast == null) {
            return true;
        }
        if (breakfast.lowerAmount == 0 && breakfast.upperAmount == 0) {
            return true;
        }
        return false;
    }

    /**
     * Uses the same steps as setBreakfast, applied to the lunch row.
     */
    private void setLunch(SpotDetail.TrendOfVisitors.PriceRange.Lunch lunch) {
        if (isEmptyLunch(lunch)) {
            mLunchText.setVisibility(View.GONE);
            return;
        }
        StringBuffer stringBuffer = new StringBuffer();
        if (lunch.lowerAmount > 0) {
            stringBuffer.append("\u00A5");
            stringBuffer.append(getCurrencyFormatString(lunch.lowerAmount));
        }
        stringBuffer.append("\u301C");
        if (lunch.upperAmount > 0) {
            stringBuffer.append("\u00A5");
            stringBuffer.append(getCurrencyFormatString(lunch.upperAmount));
        }
        mLunchText.setText(stringBuffer.toString());
    }

    private boolean isEmptyLunch(SpotDetail.TrendOfVisitors.PriceRange.Lunch lunch) {
        if (lunch == null) {
            return true;
        }
        if (lunch.lowerAmount == 0 && lunch.upperAmount == 0) {
            return true;
        }
        return false;
    }

    /**
     * Uses the same steps as setBreakfast, applied to the dinner row.
     */
    private void setDinner(SpotDetail.TrendOfVisitors.PriceRange.Dinner dinner) {
        if (isEmptyDinner(dinner)) {
            mDinnerText.setVisibility(View.GONE);
            return;
        }
        StringBuffer stringBuffer = new StringBuffer();
        if (dinner.lowerAmount > 0) {
            stringBuffer.append("\u00A5");
            stringBuffer.append(getCurrencyFormatString(dinner.lowerAmount));
        }
        stringBuffer.append("\u301C");
        if (dinner.upperAmount > 0) {
            stringBuffer.append("\u00A5");
            stringBuffer.append(getCurrencyFormatString(dinner.upperAmount));
        }
        mDinnerText.setText(stringBuffer.toString());
    }

    private boolean isEmptyDinner(SpotDetail.TrendOfVisitors.PriceRange.Dinner dinner) {
        if (dinner == null) {
            return true;
        }
        if (dinner.lowerAmount == 0 && dinner.upperAmount == 0) {
            return true;
        }
        return false;
    }

    /**
     * Uses the default locale's number format, so grouping follows the device locale; for example,
     * 12000 becomes 12,000 under an English locale. No sign is added here, so callers prepend it.
     */
    private String getCurrencyFormatString(int param) {
        return NumberFormat.getNumberInstance().format(param);
    }
}
