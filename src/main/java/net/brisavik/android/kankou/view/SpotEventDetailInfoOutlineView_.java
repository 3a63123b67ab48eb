/*
 * Inflates the info-outline layout into a SpotEventDetailInfoOutlineView and fills its view fields
 * with the children found in that layout. Each constructor registers this instance as the only
 * listener on its own OnViewChangedNotifier. onFinishInflate then inflates the layout once and
 * fires the notifier, which calls onViewChanged. onViewChanged looks up each child by id through
 * internalFindViewById and assigns it to the matching parent field. The build factories call
 * onFinishInflate themselves, so an instance created in code has its children and fields ready
 * when it is returned.
 */
package net.brisavik.android.kankou.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import net.brisavik.android.kankou.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SpotEventDetailInfoOutlineView_
  extends SpotEventDetailInfoOutlineView
  implements HasViews, OnViewChangedListener
{

  /**
   * Set on the first onFinishInflate so that a later call does not inflate the layout again; a
   * second inflate would add a duplicate set of children.
   */
  private boolean alreadyInflated_ = false;

  /**
   * Owned by this instance and holding only this view as listener, so notifyViewChanged reaches
   * this view's onViewChanged and no other.
   */
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  public SpotEventDetailInfoOutlineView_(Context context) {
    super(context);
    init_();
  }

  public SpotEventDetailInfoOutlineView_(Context context, AttributeSet attrs) {
    super(context, attrs);
    init_();
  }

  /**
   * Calling new alone leaves the view empty, because nothing has inflated it yet; the
   * onFinishInflate call here inflates the layout and binds the fields before the instance is
   * returned.
   */
  public static SpotEventDetailInfoOutlineView build(Context context) {
    SpotEventDetailInfoOutlineView_ instance = new SpotEventDetailInfoOutlineView_(context);
    instance.onFinishInflate();
    return instance;
  }

  @Override
  public void onFinishInflate() {
    if (!alreadyInflated_) {
      alreadyInflated_ = true;
      inflate(getContext(), R.layout.view_detail_info_outline, this);
      // Must follow inflate, because onViewChanged finds children by id and they exist only after
      // the layout has been added to this view.
      onViewChangedNotifier_.notifyViewChanged(this);
    }
    // The superclass hook runs on every call, including repeat calls that skipped inflation.
    super.onFinishInflate();
  }

  private void init_() {
    // registerOnViewChangedListener adds to whichever notifier is current, so this view's own
    // notifier is swapped in, the listener is registered, and the previous notifier is put back
    // for any other view being set up.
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
    // The cast is unchecked, so a wrong type surfaces as a ClassCastException at the caller's
    // assignment; an id missing from the layout yields null.
    return ((T) findViewById(id));
  }

  /**
   * Same as build(Context), but passes the attribute set to the superclass constructor.
   */
  public static SpotEventDetailInfoOutlineView build(Context context, AttributeSet attrs) {
    SpotEventDetailInfoOutlineView_ instance = new SpotEventDetailInfoOutlineView_(context, attrs);
    instance.onFinishInflate();
    return instance;
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    // Each field is assigned straight from its lookup, so a field whose id is not in the inflated
    // layout is left null.
    mAddressView = ((SpotEventGourmetDetailInfoAddressView) hasViews.internalFindViewById(R.id.fragment_detail_info_address));
    mEventPeriod = ((SpotEventGourmetDetailInfoAnyView) hasViews.internalFindViewById(R.id.fragment_detail_info_event_period));
    mEventPlace = ((SpotEventGourmetDetailInfoAnyView) hasViews.internalFindViewById(R.id.fragment_detail_info_event_place));
    mAccessView = ((SpotEventGourmetDetailInfoAccessView) hasViews.internalFindViewById(R.id.fragment_detail_info_access));
    mSpotPeriodView = ((SpotEventGourmetDetailInfoAnyView) hasViews.internalFindViewById(R.id.fragment_detail_info_spot_period));
    mPriceRangeView = ((SpotEventGourmetDetailInfoPriceRangeView) hasViews.internalFindViewById(R.id.fragment_detail_info_price_range));
    mChargeView = ((SpotEventGourmetDetailInfoAnyView) hasViews.internalFindViewById(R.id.fragment_detail_info_charge));
    mCategoryView = ((LinearLayout) hasViews.internalFindViewById(R.id.fragment_detail_info_category_layout));
    mFacilityLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.fragment_detail_info_facility_layout));
    mOtherView = ((SpotEventGourmetDetailInfoAnyView) hasViews.internalFindViewById(R.id.fragment_detail_info_other));
    mContactView = ((SpotEventGourmetDetailInfoContactView) hasViews.internalFindViewById(R.id.fragment_detail_info_contact));
    mReservationView = ((SpotEventGourmetDetailInfoReservationView) hasViews.internalFindViewById(R.id.fragment_detail_info_reservation));
    mHpView = ((SpotEventGourmetDetailInfoHpView) hasViews.internalFindViewById(R.id.fragment_detail_info_hp));
    mUpdateView = ((SpotEventGourmetDetailInfoSourceView) hasViews.internalFindViewById(R.id.fragment_detail_info_update));
    mTypeScoreView = ((SpotEventGourmetDetailInfoTypeScoreView) hasViews.internalFindViewById(R.id.fragment_detail_info_type_score));
    mScoreView = ((SpotEventGourmetDetailInfoScoreView) hasViews.internalFindViewById(R.id.fragment_detail_info_score));
    mAdvertiseView = ((SpotEventGourmetDetailInfoAdvertiseView) hasViews.internalFindViewById(R.id.fragment_detail_info_advertise));
  }

}
