/*
 * Subclass that builds the price-range view either in code or from XML, inflates its layout into
 * itself and binds the parent's fields. Each constructor registers the instance as a listener on
 * its own notifier. onFinishInflate inflates the layout once and fires that notifier, which calls
 * back onViewChanged to look up each child by id. Until that happens the parent's text-view fields
 * are null, so setParam must wait until after it.
 */
package net.brisavik.android.kankou.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.brisavik.android.kankou.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SpotEventGourmetDetailInfoPriceRangeView_
    extends SpotEventGourmetDetailInfoPriceRangeView
    implements HasViews, OnViewChangedListener
{

    /**
     * Guards against inflating twice when both build and the framework call onFinishInflate.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public SpotEventGourmetDetailInfoPriceRangeView_(Context context) {
        super(context);
        init_();
    }

    public SpotEventGourmetDetailInfoPriceRangeView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    /**
     * A view created in code is not inflated from XML, so onFinishInflate is called here by hand
     * to inflate and bind before the instance is returned.
     */
    public static SpotEventGourmetDetailInfoPriceRangeView build(Context context) {
        SpotEventGourmetDetailInfoPriceRangeView_ instance = new SpotEventGourmetDetailInfoPriceRangeView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_detail_info_price_range, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Temporarily installs this instance's notifier as the current one so the registration
        // goes to it. It then restores the previous notifier so that other views being built keep
        // theirs.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: the caller receives whatever type it casts to, and a mismatch surfaces
        // there as a ClassCastException.
        return ((T) findViewById(id));
    }

    public static SpotEventGourmetDetailInfoPriceRangeView build(Context context, AttributeSet attrs) {
        SpotEventGourmetDetailInfoPriceRangeView_ instance = new SpotEventGourmetDetailInfoPriceRangeView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // findViewById returns null for an id absent from the layout, which leaves that field
        // null.
        mRelativeLayout = ((RelativeLayout) hasViews.internalFindViewById(R.id.view_detail_info_price_range_layout));
        mBreakFastText = ((TextView) hasViews.internalFindViewById(R.id.view_detail_info_price_range_breakfast_text));
        mLunchText = ((TextView) hasViews.internalFindViewById(R.id.view_detail_info_price_range_lunch_text));
        mDinnerText = ((TextView) hasViews.internalFindViewById(R.id.view_detail_info_price_range_dinner_text));
    }

}
