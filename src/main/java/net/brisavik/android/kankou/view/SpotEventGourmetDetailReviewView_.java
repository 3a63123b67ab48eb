/*
 * Subclass of the review view that inflates R.layout.view_detail_review into itself, then looks up
 * the annotated child views and attaches the two click handlers. Each constructor registers this
 * instance with its own OnViewChangedNotifier. onFinishInflate inflates once and fires that
 * notifier, which calls onViewChanged to assign the fields. The static build methods construct and
 * call onFinishInflate directly, so views created in code are fully bound before setParam is
 * called.
 */
package net.brisavik.android.kankou.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.brisavik.android.kankou.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Instances should come from build or from XML inflation, since both paths end in onFinishInflate,
 * which is what binds the views.
 */
public final class SpotEventGourmetDetailReviewView_ extends SpotEventGourmetDetailReviewView implements HasViews, OnViewChangedListener
{

    /**
     * Guards against inflating twice, because onFinishInflate can be reached from both build and
     * layout inflation.
     */
    private boolean alreadyInflated_ = false;

    /**
     * Per-instance notifier; onViewChanged is registered on it and runs when it is notified.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public SpotEventGourmetDetailReviewView_(Context context) {
        super(context);
        init_();
    }

    public SpotEventGourmetDetailReviewView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public static SpotEventGourmetDetailReviewView build(Context context) {
        SpotEventGourmetDetailReviewView_ instance = new SpotEventGourmetDetailReviewView_(context);
        // Calls onFinishInflate by hand because a view built in code is never inflated, so nothing
        // else would trigger it.
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // Inflates the layout with this view as the parent, then notifies listeners so the
            // fields are assigned before super.onFinishInflate returns.
            inflate(getContext(), R.layout.view_detail_review, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Swaps this instance's notifier in as the current one only while registering, then
        // restores the previous notifier so other instances under construction keep theirs.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The unchecked cast is to the type the caller expects; a mismatch only fails at the cast
        // in onViewChanged.
        return (T) findViewById(id);
    }

    public static SpotEventGourmetDetailReviewView build(Context context, AttributeSet attrs) {
        SpotEventGourmetDetailReviewView_ instance = new SpotEventGourmetDetailReviewView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each id is looked up in the inflated hierarchy; an id missing from the layout leaves its
        // field null.
        mTitleText = ((TextView) hasViews.internalFindViewById(R.id.view_detail_review_title_text));
        mRatingText = ((TextView) hasViews.internalFindViewById(R.id.view_detail_review_rating_text));
        mRatingView = ((SpotEventDetailReviewRatingView)hasViews.internalFindViewById(R.id.view_detail_review_rating_view));
        mCompanionText = ((TextView) hasViews.internalFindViewById(R.id.view_detail_review_companion_text));
        mPublishDateText = ((TextView) hasViews.internalFindViewById(R.id.view_detail_review_publish_date_text));
        mPictureImage = ((ImageView) hasViews.internalFindViewById(R.id.view_detail_review_picture_image));
        mGourmetScoreText = ((TextView) hasViews.internalFindViewById(R.id.view_detail_review_gourmet_score_text));
        mGourmetBudgetText = ((TextView) hasViews.internalFindViewById(R.id.view_detail_review_gourmet_budget_text));
        mCommentText = ((TextView) hasViews.internalFindViewById(R.id.view_detail_review_gourmet_comment_text));
        mMoreLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.view_detail_review_gourmet_more_layout));
        mCongestionText = ((TextView) hasViews.internalFindViewById(R.id.view_detail_review_congestion_text));
        mHoursText = ((TextView) hasViews.internalFindViewById(R.id.view_detail_review_hours_text));
        mFamilyText = ((TextView) hasViews.internalFindViewById(R.id.view_detail_review_family_text));
        mChideText = ((TextView) hasViews.internalFindViewById(R.id.view_detail_review_age_child_text));
        mNumberPeopleText = ((TextView) hasViews.internalFindViewById(R.id.view_detail_review_number_people_text));
        mPostDateText = ((TextView) hasViews.internalFindViewById(R.id.view_detail_review_post_date_text));
        mUserText = ((TextView) hasViews.internalFindViewById(R.id.view_detail_review_user_text));

        // Click handlers are attached only when their view exists. They delegate to moreClick and
        // pictureClick in the parent class.
        if (mMoreLayout != null) {
            mMoreLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    SpotEventGourmetDetailReviewView_.this.moreClick(view);
                }

            });
        }

        if (mPictureImage != null) {
            mPictureImage.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    SpotEventGourmetDetailReviewView_.this.pictureClick(view);
                }

            });
        }
    }

}
