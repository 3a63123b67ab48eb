/*
 * Subclass that builds the score-partition row in code or from XML, inflates its layout into
 * itself and binds the four parent fields. Constructors register the instance on its own notifier.
 * onFinishInflate inflates once and fires that notifier, which calls onViewChanged. setRankingText
 * and setParam dereference those fields, so they must only be called after this binding.
 */
package net.brisavik.android.kankou.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.brisavik.android.kankou.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SpotEventGourmetDetailInfoScorePartitionView_
    extends SpotEventGourmetDetailInfoScorePartitionView
    implements HasViews, OnViewChangedListener
{

    /**
     * Set on the first onFinishInflate so later calls skip inflation and only reach the
     * superclass.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public SpotEventGourmetDetailInfoScorePartitionView_(Context context) {
        super(context);
        init_();
    }

    public SpotEventGourmetDetailInfoScorePartitionView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    /**
     * The row is never inflated from XML when built this way, so onFinishInflate is invoked
     * directly to inflate and bind.
     */
    public static SpotEventGourmetDetailInfoScorePartitionView build(Context context) {
        SpotEventGourmetDetailInfoScorePartitionView_ instance = new SpotEventGourmetDetailInfoScorePartitionView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_detail_info_score_partition, this);
            // Must follow inflate, because onViewChanged looks up children that only exist once
            // the layout is inflated.
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Redirects registration to this instance's notifier and restores the previous one, so the
        // listener is tied only to this view.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast; a wrong target type fails at the caller with ClassCastException.
        return ((T) findViewById(id));
    }

    public static SpotEventGourmetDetailInfoScorePartitionView build(Context context, AttributeSet attrs) {
        SpotEventGourmetDetailInfoScorePartitionView_ instance = new SpotEventGourmetDetailInfoScorePartitionView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup returns null if the id is missing, which leaves that field null.
        rankingText = ((TextView) hasViews.internalFindViewById(R.id.detail_review_score_partition_ranking_text));
        mPercentText = ((TextView) hasViews.internalFindViewById(R.id.detail_review_score_partition_percent_text));
        mValueLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.detail_review_score_partition_value_layout));
        mPaddingLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.detail_review_score_partition_padding_layout));
    }

}
