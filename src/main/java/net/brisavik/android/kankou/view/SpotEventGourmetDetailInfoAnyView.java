/*
 * Labelled info bar with a title and one value text, whose content depends on which setter the
 * caller picks. setTitleText and setValueText set plain strings. The period and price setters
 * build multi-line text from SpotDetail lists or from a single period. buffer is scratch space
 * shared by the list setters and reset on each call.
 */
package net.brisavik.android.kankou.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import net.brisavik.android.kankou.R;
import net.brisavik.android.kankou.rest.SpotDetail;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

/**
 * 任意フォーマットの詳細情報バー
 */
@EViewGroup(R.layout.view_detail_any_info)
public class SpotEventGourmetDetailInfoAnyView extends LinearLayout {
    @ViewById(R.id.view_detail_info_any_title_text)
    TextView mTitleText;

    @ViewById(R.id.detail_any_info_text)
    TextView mValueText;

    /**
     * Reassigned at the start of each list setter, so its content never carries over between
     * calls.
     */
    StringBuffer buffer;

    public SpotEventGourmetDetailInfoAnyView(Context context) {
        super(context);
    }

    public SpotEventGourmetDetailInfoAnyView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * An empty title keeps the current text.
     */
    public void setTitleText(String titleText) {
        if (TextUtils.isEmpty(titleText)) {
            return;
        }
        mTitleText.setText(titleText);
    }

    /**
     * An empty value hides the text but still sets it. A later non-empty value makes it visible
     * again.
     */
    public void setValueText(String valueText) {
        if (TextUtils.isEmpty(valueText)) {
            mValueText.setVisibility(View.GONE);
        } else {
            mValueText.setVisibility(View.VISIBLE);
        }
        mValueText.setText(valueText);
    }

    public void setSpotPeriodText(List<SpotDetail.Period> periodList) {
        buffer = new StringBuffer();

        // Each period becomes a line "kind：info". For example, two periods give "A：x\nB：y\n", and
        // trim drops the final newline.
        for (SpotDetail.Period period : periodList) {
            buffer.append(String.format("%s：%s\n", period.periodKind, period.periodInfo));
        }
        mValueText.setText(buffer.toString().trim());
    }

    public void setEventPeriodText(SpotDetail.Period evtPeriod) {
        // Kind and info go on separate lines. When kind is empty, the existing text stays and info
        // is appended after a newline.
        if (!TextUtils.isEmpty(evtPeriod.periodKind)) {
            mValueText.setText(evtPeriod.periodKind);
        }

        if (!TextUtils.isEmpty(evtPeriod.periodInfo)) {
            mValueText.append("\n");
            mValueText.append(evtPeriod.periodInfo);
        }
    }

    public void setPriceRangeText(List<SpotDetail.Price> priceList) {
        buffer = new StringBuffer();

        // A null or empty list returns before touching mValueText, so the earlier text stays.
        if (priceList == null || priceList.size() == 0) {
            return;
        }

        for (SpotDetail.Price price : priceList) {

            // Kind and info are each optional: kind adds "kind：" and info adds "info\n". For
            // example, kind "Adult" with info "500" gives "Adult：500".
            if (!TextUtils.isEmpty(price.priceKind)) {
                buffer.append(price.priceKind);
                buffer.append("：");
            }

            if (!TextUtils.isEmpty(price.priceInfo)) {
                buffer.append(String.format("%s\n", price.priceInfo));
            }
        }

        mValueText.setText(buffer.toString().trim());
    }
}
