/*
 * Renders the overlay on a detail picture: a title line plus either the first event period and
 * place, or a score block made of text, a rating bar and a review count. setParam picks the
 * variant from DetailType. EVENT shows the day text and hides the score layout; every other type
 * does the reverse. The view fields come from the layout through @ViewById, so setParam may only
 * run after they are bound.
 */
package net.brisavik.android.kankou.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import java.util.List;

import net.brisavik.android.kankou.R;
import net.brisavik.android.kankou.rest.DetailType;
import net.brisavik.android.kankou.rest.SpotDetail;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.view_detail_picture_overlay)
public class SpotEventDetailPictureOverlayView extends LinearLayout {

    @ViewById(R.id.view_detail_overlay_title_text)
    TextView mTitleText;
    @ViewById(R.id.view_detail_overlay_score_layout)
    LinearLayout mScoreLayout;
    @ViewById(R.id.view_detail_overlay_score_text)
    TextView mScoreText;
    @ViewById(R.id.view_detail_overlay_score_ratingbar)
    RatingBar mScoreRatingBar;
    @ViewById(R.id.view_detail_overlay_score_count_text)
    TextView mScoreCountText;
    @ViewById(R.id.view_detail_overlay_day_text)
    TextView mDayText;

    public SpotEventDetailPictureOverlayView(Context context) {
        super(context);
    }

    public SpotEventDetailPictureOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Visibility is set before setPlace runs, because setPlace appends only while mDayText is
     * visible, and for EVENT it has just been made visible.
     */
    public void setParam(SpotDetail spotDetail, DetailType detailType) {
        setNameText(spotDetail.sptName);
        setScoreLayoutVisibility(detailType);
        if (detailType == DetailType.EVENT) {
            setDayText(spotDetail.period);
            setPlace(spotDetail.place);
        } else {
            setScoreText(spotDetail.totalKuchikomiRating);
            setScoreRatingBar(spotDetail.totalKuchikomiRating);
            setScoreCountText(spotDetail.totalkuchikomiCount);
        }
    }

    private void setScoreLayoutVisibility(DetailType detailType) {
        if (detailType == DetailType.EVENT) {
            mScoreLayout.setVisibility(GONE);
            mDayText.setVisibility(VISIBLE);
        } else {
            mScoreLayout.setVisibility(VISIBLE);
            mDayText.setVisibility(GONE);
        }
    }

    private void setNameText(String name) {
        mTitleText.setText(name);
    }

    private void setScoreText(String rating) {
        // An empty rating or exactly "0.0" shows "-.-"; any other string, such as "3.5", is shown
        // as given.
        if (TextUtils.isEmpty(rating) || rating.equals("0.0")) {
            mScoreText.setText("-.-");
        } else {
            mScoreText.setText(rating);
        }
    }

    private void setScoreRatingBar(String rating) {
        // An empty rating hides the bar. A non-empty string that is not a number makes
        // Float.valueOf throw NumberFormatException. "0.0" yields a rating of 0 while the text
        // shows "-.-".
        if (TextUtils.isEmpty(rating)) {
            mScoreRatingBar.setVisibility(GONE);
            return;
        }

        float ratingValue = Float.valueOf(rating);
        mScoreRatingBar.setRating(ratingValue);
    }

    private void setScoreCountText(int count) {
        // For example, a count of 12 shows "(12件)".
        mScoreCountText.setText("(" + count + "件)");
    }

    private void setDayText(List<SpotDetail.Period> periods) {
        // An empty list leaves the day text as it was. Otherwise only the first period's
        // periodKind is shown.
        if (periods.isEmpty()) {
            return;
        }

        SpotDetail.Period period = periods.get(0);
        mDayText.setText(period.periodKind);
    }

    private void setPlace(String place) {
        if (TextUtils.isEmpty(place)) {
            return;
        }

        // Non-event details keep mDayText GONE, so nothing is appended for them.
        if (mDayText.getVisibility() == GONE) {
            return;
        }

        // The place is appended on a new line under the day text, so day "A" and place "B" read
        // "A\nB".
        final String format = "\n%s";
        mDayText.append(String.format(format, place));
    }
}
