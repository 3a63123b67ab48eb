/*
 * Subclass that inflates the type-score layout into itself and binds the five star images and five
 * score texts. The constructors register the instance with its own notifier. onFinishInflate
 * inflates once and fires that notifier, and onViewChanged then looks up all ten views. build is
 * the way to create one in code, because it runs onFinishInflate, which the framework calls only
 * for views inflated from XML.
 */
package net.brisavik.android.kankou.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import net.brisavik.android.kankou.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SpotEventGourmetDetailInfoTypeScoreView_
    extends SpotEventGourmetDetailInfoTypeScoreView
    implements HasViews, OnViewChangedListener
{

    /**
     * Guards inflation so that repeated onFinishInflate calls add the layout only once.
     */
    private boolean alreadyInflated_ = false;

    /**
     * Per-instance notifier; init_ registers this view on it, and onFinishInflate fires it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public SpotEventGourmetDetailInfoTypeScoreView_(Context context) {
        super(context);
        init_();
    }

    public SpotEventGourmetDetailInfoTypeScoreView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    /**
     * Calling onFinishInflate here inflates and binds in one step, so the returned view is ready
     * for setParam.
     */
    public static SpotEventGourmetDetailInfoTypeScoreView build(Context context) {
        SpotEventGourmetDetailInfoTypeScoreView_ instance = new SpotEventGourmetDetailInfoTypeScoreView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_detail_info_type_score, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        // The superclass call runs on every call, whether or not the layout was inflated just now.
        super.onFinishInflate();
    }

    private void init_() {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Restoring the previous notifier keeps registrations made later by other views off this
        // instance's notifier.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast to whatever type the caller assigns the result to.
        return (T) findViewById(id);
    }

    /**
     * A convenience builder for creating SpotEventGourmetDetailInfoTypeScoreView objects.
     */
    public static SpotEventGourmetDetailInfoTypeScoreView build(Context context, AttributeSet attrs) {
        // Works like the one-argument build but passes the layout attributes on to LinearLayout.
        SpotEventGourmetDetailInfoTypeScoreView_ instance = new SpotEventGourmetDetailInfoTypeScoreView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The ten lookups follow the row order. An id missing from the layout leaves its field
        // null, and setScore would then throw a NullPointerException for that row.
        mScoreImage1 = (ImageView) hasViews.internalFindViewById(R.id.detail_type_score_image_1);
        mScoreText1 = (TextView) hasViews.internalFindViewById(R.id.detail_type_score_text_1);
        mScoreImage2 = (ImageView) hasViews.internalFindViewById(R.id.detail_type_score_image_2);
        mScoreText2 = (TextView) hasViews.internalFindViewById(R.id.detail_type_score_text_2);
        mScoreImage3 = (ImageView) hasViews.internalFindViewById(R.id.detail_type_score_image_3);
        mScoreText3 = (TextView) hasViews.internalFindViewById(R.id.detail_type_score_text_3);
        mScoreImage4 = (ImageView) hasViews.internalFindViewById(R.id.detail_type_score_image_4);
        mScoreText4 = (TextView) hasViews.internalFindViewById(R.id.detail_type_score_text_4);
        mScoreImage5 = (ImageView) hasViews.internalFindViewById(R.id.detail_type_score_image_5);
        mScoreText5 = (TextView) hasViews.internalFindViewById(R.id.detail_type_score_text_5);
    }

}
