/*
 * Subclass of SpotEventGourmetDetailInfoContactView that inflates
 * R.layout.view_detail_info_contact into itself. Each constructor registers the instance with a
 * private OnViewChangedNotifier. The first onFinishInflate inflates and notifies, and
 * onViewChanged then binds mContactText and connects the phone icon to the parent's onClick. The
 * build methods call onFinishInflate directly, so a view created in code is ready for
 * setTellNoText when build returns.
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

public final class SpotEventGourmetDetailInfoContactView_ extends SpotEventGourmetDetailInfoContactView
    implements HasViews, OnViewChangedListener
{

    /**
     * Ensures the layout is inflated and the views bound only on the first onFinishInflate.
     */
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public SpotEventGourmetDetailInfoContactView_(Context context) {
        super(context);
        init_();
    }

    public SpotEventGourmetDetailInfoContactView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public static SpotEventGourmetDetailInfoContactView build(Context context) {
        SpotEventGourmetDetailInfoContactView_ instance = new SpotEventGourmetDetailInfoContactView_(context);
        instance.onFinishInflate();
        return instance;
    }

    /**
     * Inflation happens once, but super.onFinishInflate runs on every call.
     */
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_detail_info_contact, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Registration goes to this view's notifier; the notifier that was current before is
        // restored right after.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    public static SpotEventGourmetDetailInfoContactView build(Context context, AttributeSet attrs) {
        SpotEventGourmetDetailInfoContactView_ instance = new SpotEventGourmetDetailInfoContactView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public void onViewChanged(HasViews hasViews) {
        mContactText = ((TextView) hasViews.internalFindViewById(R.id.detail_info_contact_text));
        View view_spot_event_detail_info_tel_icon = hasViews.internalFindViewById(R.id.spot_event_detail_info_tel_icon);
        // The listener is attached only when the icon exists in the layout.
        if (view_spot_event_detail_info_tel_icon!= null) {
            view_spot_event_detail_info_tel_icon.setOnClickListener(new OnClickListener() {


                public void onClick(View view) {
                    // Qualified call, because a plain onClick here would resolve to the listener's
                    // own method.
                    SpotEventGourmetDetailInfoContactView_.this.onClick(view);
                }

            }
            );
        }
    }

}
