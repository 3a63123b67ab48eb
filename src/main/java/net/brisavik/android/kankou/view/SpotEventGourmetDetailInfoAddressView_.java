/*
 * Subclass of SpotEventGourmetDetailInfoAddressView that inflates
 * R.layout.view_detail_info_address into itself and binds the parent's fields. Each constructor
 * registers the instance as a listener on its own OnViewChangedNotifier. onFinishInflate inflates
 * the layout once and notifies that notifier, which calls onViewChanged to look up mAddressText,
 * mIndicationText and the icon, and to route icon taps to onIconClick. The static build methods
 * construct an instance and call onFinishInflate themselves, so a view made in code is bound the
 * same way as one inflated from XML.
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

public final class SpotEventGourmetDetailInfoAddressView_ extends SpotEventGourmetDetailInfoAddressView
    implements HasViews, OnViewChangedListener
{

    /**
     * Set on the first onFinishInflate, so the layout is added only once even when both build and
     * the framework call onFinishInflate.
     */
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public SpotEventGourmetDetailInfoAddressView_(Context context) {
        super(context);
        init_();
    }

    public SpotEventGourmetDetailInfoAddressView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public static SpotEventGourmetDetailInfoAddressView build(Context context) {
        SpotEventGourmetDetailInfoAddressView_ instance = new SpotEventGourmetDetailInfoAddressView_(context);
        instance.onFinishInflate();
        return instance;
    }

    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_detail_info_address, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Swaps in this view's notifier so the registration lands on it, then puts back whatever
        // notifier was current before.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    public static SpotEventGourmetDetailInfoAddressView build(Context context, AttributeSet attrs) {
        SpotEventGourmetDetailInfoAddressView_ instance = new SpotEventGourmetDetailInfoAddressView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public void onViewChanged(HasViews hasViews) {
        mAddressText = ((TextView) hasViews.internalFindViewById(R.id.detail_info_address_text));
        mIndicationText = ((TextView) hasViews.internalFindViewById(R.id.detail_info_Indication_text));
        View view_spot_event_detail_info_icon = hasViews.internalFindViewById(R.id.spot_event_detail_info_icon);
        // The icon is optional in the layout, so the click listener is attached only when the
        // lookup found a view.
        if (view_spot_event_detail_info_icon!= null) {
            view_spot_event_detail_info_icon.setOnClickListener(new OnClickListener() {


                public void onClick(View view) {
                    onIconClick(view);
                }

            }
            );
        }
    }

}
