/*
 * Subclass of SpotEventGourmetDetailInfoAccessView that inflates view_detail_info_access into
 * itself, binds mLayout and mTextView, and sends taps on the access icon to iconClicked. Its
 * constructors register it on its own OnViewChangedNotifier, and onFinishInflate inflates once,
 * then notifies, which runs onViewChanged. setText relies on mTextView, so it works only after
 * that binding.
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

public final class SpotEventGourmetDetailInfoAccessView_
    extends SpotEventGourmetDetailInfoAccessView
    implements HasViews, OnViewChangedListener
{

    /**
     * Prevents a second inflation when both build and the framework call onFinishInflate.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public SpotEventGourmetDetailInfoAccessView_(Context context) {
        super(context);
        init_();
    }

    public SpotEventGourmetDetailInfoAccessView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    /**
     * build creates the view in code and calls onFinishInflate itself, because otherwise only XML
     * inflation triggers it.
     */
    public static SpotEventGourmetDetailInfoAccessView build(Context context) {
        SpotEventGourmetDetailInfoAccessView_ instance = new SpotEventGourmetDetailInfoAccessView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // Adds the layout as children of this view; notifying afterwards lets onViewChanged
            // find them.
            inflate(getContext(), R.layout.view_detail_info_access, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Registers this instance on its own notifier by making that notifier current briefly,
        // then restores the previous one.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast; a wrong view type fails at the caller's cast.
        return ((T) findViewById(id));
    }

    public static SpotEventGourmetDetailInfoAccessView build(Context context, AttributeSet attrs) {
        SpotEventGourmetDetailInfoAccessView_ instance = new SpotEventGourmetDetailInfoAccessView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        mLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.view_detail_info_layout));
        mTextView = ((TextView) hasViews.internalFindViewById(R.id.detail_info_access_text));
        // The icon is only given a listener, not stored; if it is absent from the layout, nothing
        // handles those taps.
        View spot_event_detail_info_access_icon = hasViews.internalFindViewById(R.id.spot_event_detail_info_access_icon);
        if (spot_event_detail_info_access_icon!= null) {
            spot_event_detail_info_access_icon.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    iconClicked(view);
                }

            });
        }
    }

}
