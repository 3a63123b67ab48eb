/*
 * Inflates the picture-overlay layout into a SpotEventDetailPictureOverlayView and binds its six
 * view fields. Setup is the same as for the other bound views here. The constructor registers this
 * view on a private notifier. onFinishInflate inflates once and fires that notifier, and
 * onViewChanged fills the fields by id. The build factories run onFinishInflate so the fields are
 * set before setParam can be called.
 */
package net.brisavik.android.kankou.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import net.brisavik.android.kankou.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SpotEventDetailPictureOverlayView_
  extends SpotEventDetailPictureOverlayView
  implements HasViews, OnViewChangedListener
{

  /**
   * Keeps inflation to a single pass when onFinishInflate is called more than once.
   */
  private boolean alreadyInflated_ = false;

  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  public SpotEventDetailPictureOverlayView_(Context context) {
    super(context);
    init_();
  }

  public SpotEventDetailPictureOverlayView_(Context context, AttributeSet attrs) {
    super(context, attrs);
    init_();
  }

  /**
   * Inflation and binding happen inside this call; a bare constructor leaves the title, score and
   * day fields null until onFinishInflate runs.
   */
  public static SpotEventDetailPictureOverlayView build(Context context) {
    SpotEventDetailPictureOverlayView_ instance = new SpotEventDetailPictureOverlayView_(context);
    instance.onFinishInflate();
    return instance;
  }

  @Override
  public void onFinishInflate() {
    if (!alreadyInflated_) {
      alreadyInflated_ = true;
      // Layout must be attached before notifying, since onViewChanged looks children up by id.
      inflate(getContext(), R.layout.view_detail_picture_overlay, this);
      onViewChangedNotifier_.notifyViewChanged(this);
    }
    super.onFinishInflate();
  }

  private void init_() {
    // Temporarily makes this view's notifier current so the static registration lands on it, then
    // restores the previous one.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }

  @SuppressWarnings({
      "unchecked",
      "TypeParameterUnusedInFormals"
  })
  @Override
  public <T extends View>
      T internalFindViewById(int id) {
    // Returns null for an id that is not in the inflated layout; the cast is unchecked.
    return ((T) findViewById(id));
  }

  public static SpotEventDetailPictureOverlayView build(Context context, AttributeSet attrs) {
    SpotEventDetailPictureOverlayView_ instance = new SpotEventDetailPictureOverlayView_(context, attrs);
    instance.onFinishInflate();
    return instance;
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    // The score and day fields assigned here are the ones setParam toggles between for event and
    // non-event details.
    mTitleText = ((TextView) hasViews.internalFindViewById(R.id.view_detail_overlay_title_text));
    mScoreLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.view_detail_overlay_score_layout));
    mScoreText = ((TextView) hasViews.internalFindViewById(R.id.view_detail_overlay_score_text));
    mScoreRatingBar = ((RatingBar) hasViews.internalFindViewById(R.id.view_detail_overlay_score_ratingbar));
    mScoreCountText = ((TextView) hasViews.internalFindViewById(R.id.view_detail_overlay_score_count_text));
    mDayText = ((TextView) hasViews.internalFindViewById(R.id.view_detail_overlay_day_text));
  }

}
