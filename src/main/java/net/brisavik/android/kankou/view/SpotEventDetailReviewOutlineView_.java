/*
 * Inflates the review-outline layout into a SpotEventDetailReviewOutlineView, binds its slot and
 * layout fields, and wires the more-text click. Each constructor registers this view on a private
 * notifier. onFinishInflate inflates the layout once and fires that notifier. onViewChanged then
 * assigns every field by id and attaches a click listener that forwards to moreClick. setParam
 * depends on these fields, so it must run after onFinishInflate.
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

public final class SpotEventDetailReviewOutlineView_
  extends SpotEventDetailReviewOutlineView
  implements HasViews, OnViewChangedListener
{

  /**
   * Guards against a second inflation, which would duplicate the review and ryotei slots.
   */
  private boolean alreadyInflated_ = false;

  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  public SpotEventDetailReviewOutlineView_(Context context) {
    super(context);
    init_();
  }

  public SpotEventDetailReviewOutlineView_(Context context, AttributeSet attrs) {
    super(context, attrs);
    init_();
  }

  /**
   * Code-created instances get their children here; without this call, setParam would meet null
   * slot fields.
   */
  public static SpotEventDetailReviewOutlineView build(Context context) {
    SpotEventDetailReviewOutlineView_ instance = new SpotEventDetailReviewOutlineView_(context);
    instance.onFinishInflate();
    return instance;
  }

  @Override
  public void onFinishInflate() {
    if (!alreadyInflated_) {
      alreadyInflated_ = true;
      inflate(getContext(), R.layout.view_detail_review_outline, this);
      // Triggers onViewChanged, which depends on the layout inflated on the line before.
      onViewChangedNotifier_.notifyViewChanged(this);
    }
    super.onFinishInflate();
  }

  private void init_() {
    // Registration goes to the currently installed notifier, so this view's own notifier is
    // swapped in for the call and the previous one restored.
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
    // Unchecked cast; null when the id is absent from the inflated layout.
    return ((T) findViewById(id));
  }

  public static SpotEventDetailReviewOutlineView build(Context context, AttributeSet attrs) {
    SpotEventDetailReviewOutlineView_ instance = new SpotEventDetailReviewOutlineView_(context, attrs);
    instance.onFinishInflate();
    return instance;
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    mReviewView1 = ((SpotEventGourmetDetailReviewView) hasViews.internalFindViewById(R.id.fragment_detail_review_1));
    mReviewView2 = ((SpotEventGourmetDetailReviewView) hasViews.internalFindViewById(R.id.fragment_detail_review_2));
    mReviewView3 = ((SpotEventGourmetDetailReviewView) hasViews.internalFindViewById(R.id.fragment_detail_review_3));
    mReviewView4 = ((SpotEventGourmetDetailReviewView) hasViews.internalFindViewById(R.id.fragment_detail_review_4));
    mReviewView5 = ((SpotEventGourmetDetailReviewView) hasViews.internalFindViewById(R.id.fragment_detail_review_5));
    mMoreText = ((TextView) hasViews.internalFindViewById(R.id.fragment_detail_review_more_text));
    mRyoteiLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.fragment_detail_review_travel_layout));
    // The ryotei ids here mix ryotei_view and travel_view names exactly as the field annotations
    // do.
    mRyoteiView1 = ((SpotEventGourmetDetailReviewRyoteiView) hasViews.internalFindViewById(R.id.fragment_detail_review_ryotei_view1));
    mRyoteiView2 = ((SpotEventGourmetDetailReviewRyoteiView) hasViews.internalFindViewById(R.id.fragment_detail_review_ryotei_view2));
    mRyoteiView3 = ((SpotEventGourmetDetailReviewRyoteiView) hasViews.internalFindViewById(R.id.fragment_detail_review_travel_view3));
    mRyoteiView4 = ((SpotEventGourmetDetailReviewRyoteiView) hasViews.internalFindViewById(R.id.fragment_detail_review_travel_view4));
    mRyoteiView5 = ((SpotEventGourmetDetailReviewRyoteiView) hasViews.internalFindViewById(R.id.fragment_detail_review_travel_view5));
    mEmptyView = ((SpotEventGourmetDetailReviewEmptyView) hasViews.internalFindViewById(R.id.fragment_detail_review_empty_view));
    // The listener is attached only when the more text exists in the layout; without it, no click
    // can reach moreClick.
    if (mMoreText != null) {
      mMoreText.setOnClickListener(new OnClickListener() {


        @Override
        public void onClick(View view) {
          // Delegates to the outer view so the click handling stays in moreClick, which posts the
          // bus event.
          SpotEventDetailReviewOutlineView_.this.moreClick(view);
        }

      }
      );
    }
  }

}
