/*
 * Subclass of SpotEventGourmetDetailInfoAdvertiseView that inflates
 * R.layout.view_detail_info_advertise into itself and binds the parent's five view fields. Each
 * constructor registers the instance with a private OnViewChangedNotifier. onFinishInflate
 * inflates once and notifies, which reaches onViewChanged. onViewChanged binds the views, connects
 * taps on the ad layout to the parent's onClick, and finally calls afterViews, where mRandom is
 * created. The build methods run onFinishInflate directly, so an instance they return can take
 * setParam at once.
 */
package net.brisavik.android.kankou.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.brisavik.android.kankou.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SpotEventGourmetDetailInfoAdvertiseView_ extends SpotEventGourmetDetailInfoAdvertiseView
    implements HasViews, OnViewChangedListener
{

    /**
     * Set on the first onFinishInflate, so the layout is inflated only once per instance.
     */
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public SpotEventGourmetDetailInfoAdvertiseView_(Context context) {
        super(context);
        init_();
    }

    public SpotEventGourmetDetailInfoAdvertiseView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public static SpotEventGourmetDetailInfoAdvertiseView build(Context context) {
        SpotEventGourmetDetailInfoAdvertiseView_ instance = new SpotEventGourmetDetailInfoAdvertiseView_(context);
        instance.onFinishInflate();
        return instance;
    }

    /**
     * Inflation happens only on the first call, but super.onFinishInflate runs on every call.
     */
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_detail_info_advertise, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Registers on this view's own notifier, then restores the notifier that was current
        // before.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    public static SpotEventGourmetDetailInfoAdvertiseView build(Context context, AttributeSet attrs) {
        SpotEventGourmetDetailInfoAdvertiseView_ instance = new SpotEventGourmetDetailInfoAdvertiseView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public void onViewChanged(HasViews hasViews) {
        // mLayout and the click target come from the same id; the listener is set only when the
        // view exists.
        mLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.detail_info_advertise_layout));
        mTitleText = ((TextView) hasViews.internalFindViewById(R.id.detail_info_advertise_title_text));
        mHotelImage = ((ImageView) hasViews.internalFindViewById(R.id.detail_info_advertise_hotel_image));
        mHotelText = ((TextView) hasViews.internalFindViewById(R.id.detail_info_advertise_hotel_text));
        mSummaryText = ((TextView) hasViews.internalFindViewById(R.id.detail_info_advertise_summary_text));
        View view_detail_info_advertise_layout = hasViews.internalFindViewById(R.id.detail_info_advertise_layout);
        if (view_detail_info_advertise_layout!= null) {
            view_detail_info_advertise_layout.setOnClickListener(new OnClickListener() {


                public void onClick(View view) {
                    // Qualified with the outer class because an unqualified onClick inside the
                    // anonymous listener would call the listener itself.
                    SpotEventGourmetDetailInfoAdvertiseView_.this.onClick(view);
                }

            }
            );
        }
        // Called last so that every field is bound before afterViews runs.
        afterViews();
    }

}
