/*
 * Shows a 0 to 5 rating as five star images, each full, half or empty. setRating checks every star
 * against its own bounds, and setRatingImageView picks the image for one star.
 */
package net.brisavik.android.kankou.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import net.brisavik.android.kankou.R;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.view_detail_review_rating)
public class SpotEventDetailReviewRatingView extends LinearLayout {

    @ViewById(R.id.view_detail_review_rating_1)
    ImageView mRatingView1;
    @ViewById(R.id.view_detail_review_rating_2)
    ImageView mRatingView2;
    @ViewById(R.id.view_detail_review_rating_3)
    ImageView mRatingView3;
    @ViewById(R.id.view_detail_review_rating_4)
    ImageView mRatingView4;
    @ViewById(R.id.view_detail_review_rating_5)
    ImageView mRatingView5;

    public SpotEventDetailReviewRatingView(Context context) {
        super(context);
    }

    public SpotEventDetailReviewRatingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Star i is checked against upper bound i and lower bound i-1. For 3.5, stars 1 to 3 are full,
     * star 4 is half (3 < 3.5 < 4) and star 5 is empty. For 3.0, star 4 is empty.
     */
    public void setRating(float rating) {
        setRatingImageView(mRatingView1, rating, 1f, 0f);
        setRatingImageView(mRatingView2, rating, 2f, 1f);
        setRatingImageView(mRatingView3, rating, 3f, 2f);
        setRatingImageView(mRatingView4, rating, 4f, 3f);
        setRatingImageView(mRatingView5, rating, 5f, 4f);
    }

    /**
     * A rating at or above max gives a full star. Any rating strictly between small and max gives
     * a half star, so 3.1 and 3.9 both give a half fourth star. A rating at or below small gives
     * an empty star.
     */
    private void setRatingImageView(ImageView imageView, float rating, float max, float small) {
        if (max <= rating) {
            imageView.setImageResource(R.drawable.ic_review_star);
        } else if (small < rating) {
            imageView.setImageResource(R.drawable.ic_review_star_half);
        } else {
            imageView.setImageResource(R.drawable.ic_review_star_empty);
        }
    }
}
