/*
 * Shows a review summary: a five-row satisfaction breakdown, the score text with a star bar and a
 * review count, and posts an event when the score area is tapped. setGraphParam fills one
 * partition row per star level, from 5 down to 1, each with its rank label and percentage.
 * setRating shows the score string, rounds it down to a half step for the star bar and bolds high
 * scores. Fields are bound by the subclass after inflation, so these setters must come after that.
 */
package net.brisavik.android.kankou.view;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import net.brisavik.android.kankou.BusHolder;
import net.brisavik.android.kankou.R;
import net.brisavik.android.kankou.listener.MoreReviewClickEvent;
import net.brisavik.android.kankou.rest.SpotDetail;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.view_detail_info_score)
public class SpotEventGourmetDetailInfoScoreView extends LinearLayout {

    @ViewById(R.id.detail_info_score_partition_rank_5)
    SpotEventGourmetDetailInfoScorePartitionView mScoreView5;

    @ViewById(R.id.detail_info_score_partition_rank_4)
    SpotEventGourmetDetailInfoScorePartitionView mScoreView4;

    @ViewById(R.id.detail_info_score_partition_rank_3)
    SpotEventGourmetDetailInfoScorePartitionView mScoreView3;

    @ViewById(R.id.detail_info_score_partition_rank_2)
    SpotEventGourmetDetailInfoScorePartitionView mScoreView2;

    @ViewById(R.id.detail_info_score_partition_rank_1)
    SpotEventGourmetDetailInfoScorePartitionView mScoreView1;

    @ViewById(R.id.detail_info_score_partition_score_text)
    TextView mScoreText;

    @ViewById(R.id.view_detail_info_score_rating)
    RatingBar mRatingBar;

    @ViewById(R.id.detail_info_score_partition_review_count)
    TextView mCountText;


    public SpotEventGourmetDetailInfoScoreView(Context context) {
        super(context);
    }

    public SpotEventGourmetDetailInfoScoreView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * graphParam must not be null; each satisfaction field goes to the row with the same number.
     */
    public void setGraphParam(SpotDetail.GraphEvalSatisfaction graphParam) {
        setSatisfaction05(graphParam.satisfaction05);
        setSatisfaction04(graphParam.satisfaction04);
        setSatisfaction03(graphParam.satisfaction03);
        setSatisfaction02(graphParam.satisfaction02);
        setSatisfaction01(graphParam.satisfaction01);
    }

    private void setSatisfaction05(int percent) {
        // The rank label is fixed per row, regardless of data.
        mScoreView5.setRankingText("5");
        mScoreView5.setParam(percent);
    }

    private void setSatisfaction04(int percent) {
        mScoreView4.setRankingText("4");
        mScoreView4.setParam(percent);
    }

    private void setSatisfaction03(int percent) {
        mScoreView3.setRankingText("3");
        mScoreView3.setParam(percent);
    }

    private void setSatisfaction02(int percent) {
        mScoreView2.setRankingText("2");
        mScoreView2.setParam(percent);
    }

    private void setSatisfaction01(int percent) {
        mScoreView1.setRankingText("1");
        mScoreView1.setParam(percent);
    }

    /**
     * An empty or null rating keeps the previous score. For "3.7" the text shows 3.7, the bar
     * draws 3.5 stars and the text is not bold; "4.6" draws 4.5 stars and is bold.
     */
    public void setRating(String rating) {
        if (TextUtils.isEmpty(rating)) {
            return;
        }

        mScoreText.setText(rating);

        // A non-numeric string throws NumberFormatException here, after the text has already been
        // set.
        float floatRate = Float.valueOf(rating);
        mRatingBar.setRating(editRating(floatRate));
        // Bolding checks the raw value, not the rounded one. The typeface is never reset here, so
        // a later lower score stays bold.
        if (floatRate >= 4.5) {
            mScoreText.setTypeface(null, Typeface.BOLD);
        }
    }

    public void setRatingCount(int ratingCount) {
        // %d is formatted with the default locale.
        mCountText.setText(String.format("%d件のクチコミ", ratingCount));
    }

    /**
     * スター評価の範囲に有効数字を作る
     */
    private float editRating(float f) {
        // Rounds down to the nearest 0.5 for values strictly between 1.0 and 5.0; for example, 2.3
        // gives 2.0 and 4.99 gives 4.5. Values up to 1.0, and from 5.0 upward, match no branch and
        // are returned unchanged.
        if (1.0f < f && f < 1.5) {
            return (float)1.0;
        }
        if (1.5 <= f && f < 2.0f) {
            return (float)1.5;
        }
        if (2.0f <= f && f < 2.5) {
            return (float)2.0;
        }
        if (2.5 <= f && f < 3.0f) {
            return (float)2.5;
        }
        if (3.0f <= f && f < 3.5) {
            return (float)3.0;
        }
        if (3.5 <= f && f < 4.0f) {
            return (float)3.5;
        }
        if (4.0f <= f && f < 4.5) {
            return (float)4.0;
        }
        if (4.5 <= f && f < 5.0f) {
            return (float)4.5;
        }
        return f;
    }

    @Click(R.id.detail_info_score_partition_score_layout)
    void reviewCountClick(View view_) {
        BusHolder.get().post(new MoreReviewClickEvent());
    }
}
