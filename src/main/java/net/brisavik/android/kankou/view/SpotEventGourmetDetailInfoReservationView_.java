/*
 * Subclass that builds the reservation view in code or from XML, inflates its layout into itself,
 * binds the phone text field and attaches the icon's click listener. Constructors register the
 * instance on its own notifier. onFinishInflate inflates once and fires that notifier, which runs
 * onViewChanged. Before that, mReservationText is null and taps on the icon do nothing.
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

public final class SpotEventGourmetDetailInfoReservationView_
    extends SpotEventGourmetDetailInfoReservationView
    implements HasViews, OnViewChangedListener
{

    /**
     * Prevents a second inflation when onFinishInflate is reached both from build and from the
     * framework.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public SpotEventGourmetDetailInfoReservationView_(Context context) {
        super(context);
        init_();
    }

    public SpotEventGourmetDetailInfoReservationView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    /**
     * Calls onFinishInflate itself because a view made in code never receives it from XML
     * inflation.
     */
    public static SpotEventGourmetDetailInfoReservationView build(Context context) {
        SpotEventGourmetDetailInfoReservationView_ instance = new SpotEventGourmetDetailInfoReservationView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_detail_info_reservation, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Swaps in this instance's notifier only for the registration, then puts the previous one
        // back.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    public static SpotEventGourmetDetailInfoReservationView build(Context context, AttributeSet attrs) {
        SpotEventGourmetDetailInfoReservationView_ instance = new SpotEventGourmetDetailInfoReservationView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        mReservationText = ((TextView) hasViews.internalFindViewById(R.id.detail_info_reservation_tel_text));
        // The icon is found and wired here, not in the parent, which only declares the handler.
        View view_ = hasViews.internalFindViewById(R.id.spot_event_detail_info_reservation_icon);
        // If the layout lacks the icon, no listener is attached and taps are simply not reported.
        if (view_!= null) {
            view_.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    // Forwards to the parent's onClick, which posts the event on the bus.
                    SpotEventGourmetDetailInfoReservationView_.this.onClick(view);
                }

            });
        }
    }

}
