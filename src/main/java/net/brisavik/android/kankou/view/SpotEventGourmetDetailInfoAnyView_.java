/*
 * Subclass of SpotEventGourmetDetailInfoAnyView that inflates R.layout.view_detail_any_info into
 * itself and fills mTitleText and mValueText from it. The constructors register the instance with
 * a private OnViewChangedNotifier. onFinishInflate inflates once and notifies that notifier, which
 * reaches onViewChanged. build does the same for instances made in code, so the parent's setters
 * can be used as soon as build returns.
 */
package net.brisavik.android.kankou.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import net.brisavik.android.kankou.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SpotEventGourmetDetailInfoAnyView_ extends SpotEventGourmetDetailInfoAnyView
    implements HasViews, OnViewChangedListener
{

    /**
     * Guards against inflating the layout twice when onFinishInflate is reached more than once.
     */
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public SpotEventGourmetDetailInfoAnyView_(Context context) {
        super(context);
        init_();
    }

    public SpotEventGourmetDetailInfoAnyView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public static SpotEventGourmetDetailInfoAnyView build(Context context) {
        SpotEventGourmetDetailInfoAnyView_ instance = new SpotEventGourmetDetailInfoAnyView_(context);
        instance.onFinishInflate();
        return instance;
    }

    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_detail_any_info, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Temporarily makes this view's notifier current so the registration is recorded on it,
        // then restores the previous one.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    public static SpotEventGourmetDetailInfoAnyView build(Context context, AttributeSet attrs) {
        SpotEventGourmetDetailInfoAnyView_ instance = new SpotEventGourmetDetailInfoAnyView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    /**
     * No click handlers here; only the two text fields are bound, and they stay null until
     * inflation has run.
     */
    public void onViewChanged(HasViews hasViews) {
        mTitleText = ((TextView) hasViews.internalFindViewById(R.id.view_detail_info_any_title_text));
        mValueText = ((TextView) hasViews.internalFindViewById(R.id.detail_any_info_text));
    }

}
