/*
 * Shows five travel-type recommendation scores, each as a star image and its number. setParam
 * passes the five GraphTravelType values to the five image/text pairs in a fixed order. setScore
 * then maps each score to a star drawable through getScoreResourceId. The fields are bound by the
 * underscore subclass, so setParam needs an inflated instance.
 */
package net.brisavik.android.kankou.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.brisavik.android.kankou.R;
import net.brisavik.android.kankou.rest.SpotDetail;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

// 旅行タイプ別お勧め度
@EViewGroup(R.layout.view_detail_info_type_score)
public class SpotEventGourmetDetailInfoTypeScoreView extends LinearLayout {

    @ViewById(R.id.detail_type_score_image_1)
    ImageView mScoreImage1;

    @ViewById(R.id.detail_type_score_text_1)
    TextView mScoreText1;

    @ViewById(R.id.detail_type_score_image_2)
    ImageView mScoreImage2;

    @ViewById(R.id.detail_type_score_text_2)
    TextView mScoreText2;

    @ViewById(R.id.detail_type_score_image_3)
    ImageView mScoreImage3;

    @ViewById(R.id.detail_type_score_text_3)
    TextView mScoreText3;

    @ViewById(R.id.detail_type_score_image_4)
    ImageView mScoreImage4;

    @ViewById(R.id.detail_type_score_text_4)
    TextView mScoreText4;

    @ViewById(R.id.detail_type_score_image_5)
    ImageView mScoreImage5;

    @ViewById(R.id.detail_type_score_text_5)
    TextView mScoreText5;

    public SpotEventGourmetDetailInfoTypeScoreView(Context context) {
        super(context);
    }

    public SpotEventGourmetDetailInfoTypeScoreView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setParam(SpotDetail.GraphTravelType type){
        setScore(mScoreImage1, mScoreText1, type.typeLone);
        setScore(mScoreImage2, mScoreText2, type.typeCouple);
        setScore(mScoreImage3, mScoreText3, type.typeFriends);
        setScore(mScoreImage4, mScoreText4, type.typeSenior);
        setScore(mScoreImage5, mScoreText5, type.typeOne);
    }

    private void setScore(ImageView image, TextView text, float score){
        // For example, a score of 3.5 gives ic_star3 here and the text "3.5" below.
        image.setImageResource(getScoreResourceId(score));
        text.setText(String.valueOf(score));
        // Scores from 4.5 up, such as 4.7, get a bold typeface; lower scores leave the typeface as
        // it is.
        if(4.5 <= score) text.setTypeface(null, Typeface.BOLD);
    }

    private int getScoreResourceId(float score){
        // Brackets: exactly 0 gives ic_star0, 0.1 up to below 2 gives ic_star1, each further whole
        // step adds a star up to ic_star4 for 4 up to below 5, and exactly 5 gives ic_star5.
        if(score == 0)                            return R.drawable.ic_star0;
        if(0.1F <= score && score < 2)            return R.drawable.ic_star1;
        if(2.0F <= score && score < 3)            return R.drawable.ic_star2;
        if(3.0F <= score && score < 4)            return R.drawable.ic_star3;
        if(4.0F <= score && score < 5)            return R.drawable.ic_star4;
        if(score == 5)                            return R.drawable.ic_star5;
        // Any score outside those brackets, such as 0.05, a negative value or 5.5, falls through
        // to 0, which is none of the star drawable ids.
        return 0;
    }

}
