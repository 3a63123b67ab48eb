/*
 * Subclass that inflates the empty-review layout into itself and wires the post-rating button to
 * imageClick. The constructors register the instance with its own notifier. onFinishInflate
 * inflates once and fires that notifier, and onViewChanged finds the button and sets its listener.
 * Instances made in code should come from build, which runs onFinishInflate.
 */
package net.brisavik.android.kankou.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import net.brisavik.android.kankou.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SpotEventGourmetDetailReviewEmptyView_
    extends SpotEventGourmetDetailReviewEmptyView
    implements HasViews, OnViewChangedListener
{

    /**
     * Keeps a second onFinishInflate from inflating the layout again and adding another set of
     * children.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public SpotEventGourmetDetailReviewEmptyView_(Context context) {
        super(context);
        init_();
    }

    public SpotEventGourmetDetailReviewEmptyView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public static SpotEventGourmetDetailReviewEmptyView build(Context context) {
        SpotEventGourmetDetailReviewEmptyView_ instance = new SpotEventGourmetDetailReviewEmptyView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_detail_review_empty, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Registration goes to the static current notifier, so this instance's notifier is
        // installed just for the call and the previous one is put back.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast; here the result is used only as a plain View.
        return (T) findViewById(id);
    }

    /**
     * A convenience builder for creating SpotEventGourmetDetailReviewEmptyView objects.
     */
    public static SpotEventGourmetDetailReviewEmptyView build(Context context, AttributeSet attrs) {
        // Variant of build that hands the attribute set on to LinearLayout.
        SpotEventGourmetDetailReviewEmptyView_ instance = new SpotEventGourmetDetailReviewEmptyView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        View view = hasViews.internalFindViewById(R.id.detail_review_empty_post_rating_button);
        // If the layout has no such button, no listener is set and imageClick can never run.
        if (view!= null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SpotEventGourmetDetailReviewEmptyView_.this.imageClick(view);
                }
            });
        }
    }

}
