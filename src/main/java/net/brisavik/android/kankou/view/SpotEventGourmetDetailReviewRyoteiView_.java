/*
 * Subclass that inflates the plan-entry layout into itself, binds its seven views and wires the
 * entry layout's click to pictureClick. Each constructor registers the instance with its own
 * notifier. onFinishInflate inflates the layout once and fires that notifier, and onViewChanged
 * then does the lookups and sets the listener. Views made in code should come from build, because
 * build runs onFinishInflate.
 */
package net.brisavik.android.kankou.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import net.brisavik.android.kankou.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import calvizo.core.view.EllipsizingTextView;

public final class SpotEventGourmetDetailReviewRyoteiView_
    extends SpotEventGourmetDetailReviewRyoteiView
    implements HasViews, OnViewChangedListener
{

    /**
     * Makes inflation happen only once, even if onFinishInflate is called again.
     */
    private boolean alreadyInflated_ = false;

    /**
     * Notifier belonging to this instance; init_ registers the view on it, and onFinishInflate
     * fires it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public SpotEventGourmetDetailReviewRyoteiView_(Context context) {
        super(context);
        init_();
    }

    public SpotEventGourmetDetailReviewRyoteiView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    /**
     * Calling onFinishInflate here inflates and binds in one step, so setParam can follow right
     * away.
     */
    public static SpotEventGourmetDetailReviewRyoteiView build(Context context) {
        SpotEventGourmetDetailReviewRyoteiView_ instance = new SpotEventGourmetDetailReviewRyoteiView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_detail_review_r_plan_repo, this);
            // Fires only after inflation, so the lookups in onViewChanged can find the new
            // children.
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Putting the previous notifier back keeps other views' registrations off this one.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast to the caller's expected type; the type is checked only at the caller's
        // cast or assignment.
        return (T) findViewById(id);
    }

    /**
     * A convenience builder for creating SpotEventGourmetDetailReviewRyoteiView objects.
     */
    public static SpotEventGourmetDetailReviewRyoteiView build(Context context, AttributeSet attrs) {
        // Works like the one-argument build, with the layout attributes passed on to LinearLayout.
        SpotEventGourmetDetailReviewRyoteiView_ instance = new SpotEventGourmetDetailReviewRyoteiView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        mPictureImage = (ImageView) hasViews.internalFindViewById(R.id.detail_review_r_plan_picture);
        // The title and date views are cast to EllipsizingTextView, so the layout must declare
        // that class for these ids or the cast throws.
        mTitleText = (EllipsizingTextView) hasViews.internalFindViewById(R.id.view_detail_review_rplan_repo_title_text);
        mDateText = (EllipsizingTextView) hasViews.internalFindViewById(R.id.view_detail_review_rplan_repo_date_text);
        mReviewCountText = (TextView) hasViews.internalFindViewById(R.id.view_detail_review_rplan_repo_review_count_text);
        mClipCountText = (TextView) hasViews.internalFindViewById(R.id.view_detail_review_rplan_repo_clip_count_text);
        mReferenceCountText = (TextView) hasViews.internalFindViewById(R.id.view_detail_review_rplan_repo_reference_count_text);
        mNicnameText = (TextView) hasViews.internalFindViewById(R.id.view_detail_review_rplan_repo_nickname_text);
        // The whole entry layout, not just the picture, receives the click; if the id is missing,
        // no listener is set.
        View view = hasViews.internalFindViewById(R.id.view_detail_review_rplan_repo_layout);
        if (view!= null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SpotEventGourmetDetailReviewRyoteiView_.this.pictureClick(view);
                }
            });
        }
    }

}
