/*
 * Subclass of SpotEventDetailReviewRatingView that inflates the view_detail_review_rating layout
 * into itself and binds the five rating ImageViews. Each constructor registers the instance on its
 * own OnViewChangedNotifier. onFinishInflate can be called by the framework after XML inflation or
 * by build. It inflates the layout once and then notifies, which runs onViewChanged to fill the
 * mRatingView fields.
 */
package net.brisavik.android.kankou.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import net.brisavik.android.kankou.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SpotEventDetailReviewRatingView_
    extends SpotEventDetailReviewRatingView
    implements HasViews, OnViewChangedListener
{

    /**
     * Guards against inflating twice when onFinishInflate is reached from both build and the
     * framework.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public SpotEventDetailReviewRatingView_(Context context) {
        super(context);
        init_();
    }

    public SpotEventDetailReviewRatingView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    /**
     * An instance created in code never gets onFinishInflate from the framework, so build calls it
     * to inflate and bind before returning.
     */
    public static SpotEventDetailReviewRatingView build(Context context) {
        SpotEventDetailReviewRatingView_ instance = new SpotEventDetailReviewRatingView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_detail_review_rating, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Swaps in this instance's notifier so the static registration lands on it, then restores
        // the previous notifier so other views being built keep theirs.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: a view of another type only fails with ClassCastException where the
        // caller casts or assigns the result.
        return ((T) findViewById(id));
    }

    public static SpotEventDetailReviewRatingView build(Context context, AttributeSet attrs) {
        SpotEventDetailReviewRatingView_ instance = new SpotEventDetailReviewRatingView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each field is null if its id is missing from the inflated layout.
        mRatingView1 = ((ImageView) hasViews.internalFindViewById(R.id.view_detail_review_rating_1));
        mRatingView2 = ((ImageView) hasViews.internalFindViewById(R.id.view_detail_review_rating_2));
        mRatingView3 = ((ImageView) hasViews.internalFindViewById(R.id.view_detail_review_rating_3));
        mRatingView4 = ((ImageView) hasViews.internalFindViewById(R.id.view_detail_review_rating_4));
        mRatingView5 = ((ImageView) hasViews.internalFindViewById(R.id.view_detail_review_rating_5));
    }

}
