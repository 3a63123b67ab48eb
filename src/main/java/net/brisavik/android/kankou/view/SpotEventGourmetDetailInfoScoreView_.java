/*
 * Subclass that builds the review-summary view in code or from XML, inflates its layout into
 * itself, binds the parent's eight view fields and attaches the score-layout click listener.
 * Constructors register the instance on its own notifier. onFinishInflate inflates once and fires
 * that notifier, which calls onViewChanged. Until then every field is null, so setGraphParam,
 * setRating and setRatingCount must only be used after this step.
 */
package net.brisavik.android.kankou.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import net.brisavik.android.kankou.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SpotEventGourmetDetailInfoScoreView_
    extends SpotEventGourmetDetailInfoScoreView
    implements HasViews, OnViewChangedListener
{

    /**
     * Ensures the layout is inflated into this view at most once, however often onFinishInflate
     * runs.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public SpotEventGourmetDetailInfoScoreView_(Context context) {
        super(context);
        init_();
    }

    public SpotEventGourmetDetailInfoScoreView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    /**
     * Views made in code get no inflation callback, so build triggers onFinishInflate itself
     * before returning.
     */
    public static SpotEventGourmetDetailInfoScoreView build(Context context) {
        SpotEventGourmetDetailInfoScoreView_ instance = new SpotEventGourmetDetailInfoScoreView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // Inflating the layout also creates the five nested partition rows; their own fields
            // are bound by their own inflation, not here.
            inflate(getContext(), R.layout.view_detail_info_score, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // The static notifier is swapped only around the registration, then restored, so other
        // views keep their own notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast; the caller's target type is trusted, and a mismatch throws
        // ClassCastException at the cast site.
        return ((T) findViewById(id));
    }

    public static SpotEventGourmetDetailInfoScoreView build(Context context, AttributeSet attrs) {
        SpotEventGourmetDetailInfoScoreView_ instance = new SpotEventGourmetDetailInfoScoreView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The five rows are cast to the partition view type, which also accepts its subclass.
        mScoreView5 = ((SpotEventGourmetDetailInfoScorePartitionView) hasViews.internalFindViewById(R.id.detail_info_score_partition_rank_5));
        mScoreView4 = ((SpotEventGourmetDetailInfoScorePartitionView) hasViews.internalFindViewById(R.id.detail_info_score_partition_rank_4));
        mScoreView3 = ((SpotEventGourmetDetailInfoScorePartitionView) hasViews.internalFindViewById(R.id.detail_info_score_partition_rank_3));
        mScoreView2 = ((SpotEventGourmetDetailInfoScorePartitionView) hasViews.internalFindViewById(R.id.detail_info_score_partition_rank_2));
        mScoreView1 = ((SpotEventGourmetDetailInfoScorePartitionView) hasViews.internalFindViewById(R.id.detail_info_score_partition_rank_1));
        mScoreText = ((TextView) hasViews.internalFindViewById(R.id.detail_info_score_partition_score_text));
        mRatingBar = ((RatingBar) hasViews.internalFindViewById(R.id.view_detail_info_score_rating));
        mCountText = ((TextView) hasViews.internalFindViewById(R.id.detail_info_score_partition_review_count));
        View view;
        // Looks up the score layout only to attach the listener; it is not stored in a field.
        view = hasViews.internalFindViewById(R.id.detail_info_score_partition_score_layout);
        // A missing score layout means no listener is set and taps are ignored.
        if (view!= null) {
            view.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    // Forwards to the parent's reviewCountClick, which posts the event.
                    SpotEventGourmetDetailInfoScoreView_.this.reviewCountClick(view);
                }

            });
        }
    }

}
