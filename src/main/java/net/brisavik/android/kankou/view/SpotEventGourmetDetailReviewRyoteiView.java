/*
 * Shows one travel-plan entry: its picture, title, date range, three counts and the poster's
 * nickname, all taken from a RyoteiSearch.Ryotei in setParam. Tapping the entry layout posts an
 * RRepoClickEvent on the BusHolder bus, carrying that same Ryotei. The underscore subclass binds
 * the views and wires the click, so setParam needs an inflated instance.
 */
package net.brisavik.android.kankou.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import net.brisavik.android.kankou.BusHolder;
import net.brisavik.android.kankou.R;
import net.brisavik.android.kankou.listener.RRepoClickEvent;
import net.brisavik.android.kankou.rest.RyoteiSearch;
import net.brisavik.android.kankou.util.DateUtil;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

import calvizo.core.view.EllipsizingTextView;

// Rプラン
@EViewGroup(R.layout.view_detail_review_r_plan_repo)
public class SpotEventGourmetDetailReviewRyoteiView extends LinearLayout {

    @ViewById(R.id.detail_review_r_plan_picture)
    ImageView mPictureImage;

    @ViewById(R.id.view_detail_review_rplan_repo_title_text)
    EllipsizingTextView mTitleText;

    @ViewById(R.id.view_detail_review_rplan_repo_date_text)
    EllipsizingTextView mDateText;

    @ViewById(R.id.view_detail_review_rplan_repo_review_count_text)
    TextView mReviewCountText;

    @ViewById(R.id.view_detail_review_rplan_repo_clip_count_text)
    TextView mClipCountText;

    @ViewById(R.id.view_detail_review_rplan_repo_reference_count_text)
    TextView mReferenceCountText;

    @ViewById(R.id.view_detail_review_rplan_repo_nickname_text)
    TextView mNicnameText;

    /**
     * Null until setParam runs, so a tap before that posts an event with a null entry.
     */
    private RyoteiSearch.Ryotei mRyotei;

    public SpotEventGourmetDetailReviewRyoteiView(Context context) {
        super(context);
    }

    public SpotEventGourmetDetailReviewRyoteiView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Click(R.id.view_detail_review_rplan_repo_layout)
    void pictureClick(View v){
        // Posts whichever entry was last passed to setParam, so reusing this view with a new entry
        // changes what a tap sends.
        BusHolder.get().post(new RRepoClickEvent(mRyotei));
    }

    public void setParam(RyoteiSearch.Ryotei ryotei){
        mRyotei = ryotei;
        setPictureView(ryotei.imgUrlL);
        setTitleText(ryotei.title);
        setDateText(ryotei.ryoteiStartDate, ryotei.ryoteiEndDate);
        setReviewCountText(ryotei.reviewCnt);
        setClipCountText(ryotei.clipCnt);
        setReferenceCountText(ryotei.referenceCnt);
        setNickNameText(ryotei.nickName);
    }

    private void setPictureView(String url){
        // Picasso loads the image asynchronously and sets it into mPictureImage when it arrives.
        Picasso.with(getContext()).load(url).into(mPictureImage);
    }

    private void setTitleText(String s){
        mTitleText.setText(s);
    }

    private void setDateText(String startDate, String endDate){
        // Both dates go through DateUtil.getFormatYMD and are joined by a wave dash, giving
        // start〜end.
        String date = String.format("%s\u301c%s", DateUtil.getFormatYMD(getContext(), startDate), DateUtil.getFormatYMD(getContext(), endDate));
        mDateText.setText(date);
    }

    private void setReviewCountText(int num){
        // Plain decimal text with no grouping separators; for example, 1200 becomes "1200".
        mReviewCountText.setText(Integer.toString(num));
    }

    private void setClipCountText(int num){
        mClipCountText.setText(Integer.toString(num));
    }

    private void setReferenceCountText(int num){
        mReferenceCountText.setText(Integer.toString(num));
    }

    private void setNickNameText(String s){
        mNicnameText.setText(s);
    }
}
