/*
 * Subclass of SpotEventGourmetDetailActionView that inflates view_detail_actions into itself. It
 * binds the telephone, favorite and review layouts and icons, and sends each layout's click to the
 * matching handler in the parent. Construction registers this instance on its own
 * OnViewChangedNotifier. onFinishInflate inflates once and notifies, and the resulting
 * onViewChanged call does the binding. Code that creates the view should use build, since only
 * that path calls onFinishInflate outside XML inflation.
 */
package net.brisavik.android.kankou.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import net.brisavik.android.kankou.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SpotEventGourmetDetailActionView_
    extends SpotEventGourmetDetailActionView
    implements HasViews, OnViewChangedListener
{

    /**
     * Makes onFinishInflate idempotent: the layout is added and bound at most once per instance.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public SpotEventGourmetDetailActionView_(Context context) {
        super(context);
        init_();
    }

    public SpotEventGourmetDetailActionView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    /**
     * Runs onFinishInflate itself because a view constructed in code does not get that callback
     * from the framework.
     */
    public static SpotEventGourmetDetailActionView build(Context context) {
        SpotEventGourmetDetailActionView_ instance = new SpotEventGourmetDetailActionView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // Inflating with this as root attaches the layout's views as children of this
            // LinearLayout.
            inflate(getContext(), R.layout.view_detail_actions, this);
            // Notifying triggers onViewChanged on the listener registered by init_, which needs
            // the children just added.
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // The swap ensures the registration goes to this instance's notifier rather than whichever
        // is current, and restoring it leaves other views' construction unaffected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast; a type mismatch appears as ClassCastException at the caller's cast.
        return ((T) findViewById(id));
    }

    public static SpotEventGourmetDetailActionView build(Context context, AttributeSet attrs) {
        SpotEventGourmetDetailActionView_ instance = new SpotEventGourmetDetailActionView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Any field whose id is absent from the layout is set to null.
        mTelLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.detail_action_tel_layout));
        mTelImage = ((ImageView) hasViews.internalFindViewById(R.id.detail_action_tel_image));
        mFavoriteLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.detail_action_favorite_layout));
        mFavoriteImage = ((ImageView) hasViews.internalFindViewById(R.id.detail_action_favorite_image));
        mFavoriteOnImage = ((ImageView) hasViews.internalFindViewById(R.id.detail_action_favorite_on_image));
        mReviewLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.detail_action_review_layout));
        // The listener goes on the same object stored in mTelLayout, so once initTelLayout
        // disables that layout, Android stops delivering its clicks.
        if (mTelLayout!= null) {
            mTelLayout.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    telButtonClicked(view);
                }

            });
        }
        if (mFavoriteLayout!= null) {
            mFavoriteLayout.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    favoriteLayoutClicked(view);
                }

            });
        }
        // The review layout's handler is telReviewClicked, which posts the review event.
        if (mReviewLayout!= null) {
            mReviewLayout.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    telReviewClicked(view);
                }

            });
        }
    }

}
