/*
 * Draws one row of a score breakdown: a rank label, a percent label and two weighted layouts side
 * by side. setParam writes the percent text and sets the weights of both layouts from the same
 * value, so together they split the row.
 */
package net.brisavik.android.kankou.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.brisavik.android.kankou.R;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.view_detail_info_score_partition)
public class SpotEventGourmetDetailInfoScorePartitionView extends LinearLayout {

    @ViewById(R.id.detail_review_score_partition_ranking_text)
    TextView rankingText;

    @ViewById(R.id.detail_review_score_partition_percent_text)
    TextView mPercentText;

    @ViewById(R.id.detail_review_score_partition_value_layout)
    LinearLayout mValueLayout;

    @ViewById(R.id.detail_review_score_partition_padding_layout)
    LinearLayout mPaddingLayout;


    public SpotEventGourmetDetailInfoScorePartitionView(Context context) {
        super(context);
    }

    public SpotEventGourmetDetailInfoScorePartitionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRankingText(String s) {
        rankingText.setText(s);
    }

    /**
     * Expects a percentage; all three steps use the same value.
     */
    public void setParam(int value) {
        setPercentText(value);
        setValueLayout(value);
        setPaddingLayout(value);
    }

    private void setPercentText(int value) {
        // For 30 this shows "30%", because %% yields a literal percent sign.
        mPercentText.setText(String.format("%d%%", value));
    }

    private void setValueLayout(int value) {
        // Replaces the layout params with a LinearLayout weight of 100 minus value. For 30, this
        // layout gets weight 70 and the padding layout gets 30. For values from 0 to 100 the two
        // weights sum to 100, so each share of the row is proportional.
        mValueLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 100 - value));
    }

    private void setPaddingLayout(int value) {
        // Takes weight equal to value, the counterpart of the weight set in setValueLayout.
        mPaddingLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, value));
    }

}
