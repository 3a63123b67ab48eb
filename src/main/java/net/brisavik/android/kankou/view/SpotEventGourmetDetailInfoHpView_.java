/*
 * Subclass of SpotEventGourmetDetailInfoHpView that inflates R.layout.view_detail_info_hp into
 * itself. Each constructor registers the instance with a private OnViewChangedNotifier. The first
 * onFinishInflate inflates and notifies, and onViewChanged then binds mHpUrlText and routes taps
 * on the homepage icon to the parent's onClick. The build methods call onFinishInflate themselves,
 * so setUrlText works on an instance as soon as build returns.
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

public final class SpotEventGourmetDetailInfoHpView_ extends SpotEventGourmetDetailInfoHpView
    implements HasViews, OnViewChangedListener
{

    /**
     * Set on the first onFinishInflate, so later calls skip inflation and binding.
     */
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public SpotEventGourmetDetailInfoHpView_(Context context) {
        super(context);
        init_();
    }

    public SpotEventGourmetDetailInfoHpView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public static SpotEventGourmetDetailInfoHpView build(Context context) {
        SpotEventGourmetDetailInfoHpView_ instance = new SpotEventGourmetDetailInfoHpView_(context);
        instance.onFinishInflate();
        return instance;
    }

    /**
     * The layout is inflated only on the first call, while super.onFinishInflate runs on every
     * call.
     */
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_detail_info_hp, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // This view's notifier is made current only for the registration call, then the previous
        // one is restored.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    public static SpotEventGourmetDetailInfoHpView build(Context context, AttributeSet attrs) {
        SpotEventGourmetDetailInfoHpView_ instance = new SpotEventGourmetDetailInfoHpView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public void onViewChanged(HasViews hasViews) {
        mHpUrlText = ((TextView) hasViews.internalFindViewById(R.id.detail_info_url_text));
        View view_spot_event_detail_info_hp_icon = hasViews.internalFindViewById(R.id.spot_event_detail_info_hp_icon);
        // The listener is set only when the icon was found in the inflated layout.
        if (view_spot_event_detail_info_hp_icon!= null) {
            view_spot_event_detail_info_hp_icon.setOnClickListener(new OnClickListener() {


                public void onClick(View view) {
                    // Qualified so that the call reaches the view's onClick rather than the
                    // anonymous listener's own onClick.
                    SpotEventGourmetDetailInfoHpView_.this.onClick(view);
                }

            }
            );
        }
    }

}
