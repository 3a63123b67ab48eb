/*
 * Fills a fixed column of detail rows for a spot or event from a SpotDetail and a DetailType,
 * hiding each row whose data is missing. The child views are bound through AndroidAnnotations from
 * the view_detail_info_outline layout. setParam stores both arguments and then calls one setter
 * per row in a fixed order; each setter tests its data through the isEmpty helpers and either
 * hides its row or passes the data on. Category and facility rows are built at runtime by
 * inflating one generic row per run of equal kinds. The advertisement row is fed separately
 * through setAdvertiseView and updateAdvertiseView.
 */
package net.brisavik.android.kankou.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import net.brisavik.android.ad.model.ClickAd;
import net.brisavik.android.kankou.R;
import net.brisavik.android.kankou.rest.DetailType;
import net.brisavik.android.kankou.rest.SpotDetail;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.view_detail_info_outline)
public class SpotEventDetailInfoOutlineView extends LinearLayout {

    /**
     * Set only by setParam. The row setters and isEmpty helpers other than isEmptyParam read the
     * detail without a null check, so they need a prior setParam with non-null arguments.
     */
    private SpotDetail mSpotDetail;
    private DetailType mDetailType;

    @ViewById(R.id.fragment_detail_info_address)
    SpotEventGourmetDetailInfoAddressView mAddressView;
    @ViewById(R.id.fragment_detail_info_event_period)
    SpotEventGourmetDetailInfoAnyView mEventPeriod;
    @ViewById(R.id.fragment_detail_info_event_place)
    SpotEventGourmetDetailInfoAnyView mEventPlace;
    @ViewById(R.id.fragment_detail_info_access)
    SpotEventGourmetDetailInfoAccessView mAccessView;
    @ViewById(R.id.fragment_detail_info_spot_period)
    SpotEventGourmetDetailInfoAnyView mSpotPeriodView;
    @ViewById(R.id.fragment_detail_info_charge)
    SpotEventGourmetDetailInfoAnyView mChargeView;
    @ViewById(R.id.fragment_detail_info_category_layout)
    LinearLayout mCategoryView;
    @ViewById(R.id.fragment_detail_info_facility_layout)
    LinearLayout mFacilityLayout;
    @ViewById(R.id.fragment_detail_info_other)
    SpotEventGourmetDetailInfoAnyView mOtherView;
    @ViewById(R.id.fragment_detail_info_contact)
    SpotEventGourmetDetailInfoContactView mContactView;
    @ViewById(R.id.fragment_detail_info_reservation)
    SpotEventGourmetDetailInfoReservationView mReservationView;
    @ViewById(R.id.fragment_detail_info_hp)
    SpotEventGourmetDetailInfoHpView mHpView;
    @ViewById(R.id.fragment_detail_info_update)
    SpotEventGourmetDetailInfoSourceView mUpdateView;
    @ViewById(R.id.fragment_detail_info_price_range)
    SpotEventGourmetDetailInfoPriceRangeView mPriceRangeView;
    @ViewById(R.id.fragment_detail_info_score)
    SpotEventGourmetDetailInfoScoreView mScoreView;
    @ViewById(R.id.fragment_detail_info_type_score)
    SpotEventGourmetDetailInfoTypeScoreView mTypeScoreView;
    @ViewById(R.id.fragment_detail_info_advertise)
    SpotEventGourmetDetailInfoAdvertiseView mAdvertiseView;

    public SpotEventDetailInfoOutlineView(Context context) {
        super(context);
    }

    public SpotEventDetailInfoOutlineView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setParam(SpotDetail spotDetail, DetailType detailType) {
        mSpotDetail = spotDetail;
        mDetailType = detailType;
        // With a null detail or type, no row is updated and every row stays as it was.
        if (isEmptyParam()) {
            return;
        }

        // These setters only ever hide rows, except the score row, which is also made visible.
        // Reusing this view for a second detail therefore keeps rows hidden by the first, and
        // category and facility rows are appended rather than replaced.
        setAddressView();
        setEventPeriod();
        setEventPlace();
        setAccessView();
        setSpotPeriodView();
        setPriceRangeView();
        setChargeView();
        setCategoryView();
        setFacilityView();
        setOtherView();
        setContactView();
        setReservationView();
        setHpView();
        setUpdateView();
        setTypeScoreView();
        setScoreView();
    }

    private SpotDetail getParam() {
        return mSpotDetail;

    }

    private void setAddressView() {
        // The address row is never hidden here; its view receives the whole detail.
        mAddressView.setParam(mSpotDetail);
    }

    private void setEventPeriod() {
        // Events show just the first period entry, while spots get the full list in
        // setSpotPeriodView.
        if (!isEvent() || isEmptyPeriod()) {
            mEventPeriod.setVisibility(View.GONE);

        } else {
            mEventPeriod.setTitleText("開催期間");
            // get(0) cannot fail here, since isEmptyPeriod returns false only for a non-empty
            // list.
            mEventPeriod.setEventPeriodText(mSpotDetail.period.get(0));
        }
    }

    private void setEventPlace() {
        // TextUtils.isEmpty hides the place row for both null and empty strings.
        if (!isEvent() || TextUtils.isEmpty(mSpotDetail.place)) {
            mEventPlace.setVisibility(View.GONE);

        } else {
            mEventPlace.setTitleText("開催場所");
            mEventPlace.setValueText(mSpotDetail.place);
        }
    }

    private void setAccessView() {
        // Null and empty lists both hide the access row; otherwise the entire list is passed on.
        if (mSpotDetail.trafficInfo == null || mSpotDetail.trafficInfo.size() == 0) {
            mAccessView.setVisibility(View.GONE);

        } else {
            mAccessView.setText(mSpotDetail.trafficInfo);
        }
    }

    public void setSpotPeriodView() {
        // For events the period belongs to the event-period row, so this spot-period row is always
        // hidden.
        if (isEvent()) {
            mSpotPeriodView.setVisibility(View.GONE);
            return;
        }
        if (mSpotDetail.period == null || mSpotDetail.period.isEmpty()) {
            mSpotPeriodView.setVisibility(View.GONE);
            return;
        }
        mSpotPeriodView.setTitleText("営業期間");
        mSpotPeriodView.setSpotPeriodText(mSpotDetail.period);
    }

    public void setPriceRangeView() {
        if (isEmptyPriceRange()) {
            mPriceRangeView.setVisibility(View.GONE);
            return;
        }

        // isEmptyPriceRange has already ruled out a null trendOfVisitors and a null priceRange, so
        // this chain is non-null.
        mPriceRangeView.setParam(getParam().trendOfVisitors.priceRange);
    }

    public void setChargeView() {
        if (isEmptyPrice()) {
            mChargeView.setVisibility(View.GONE);
            return;
        }
        // Only the title differs between event and spot; both show the same price field.
        if (isEvent()) {
            mChargeView.setTitleText("イベント料金");

        } else {
            mChargeView.setTitleText("料金");
        }
        mChargeView.setPriceRangeText(getParam().price);
    }

    private void setCategoryView() {
        if (isEmptyCategory()) {
            mCategoryView.setVisibility(View.GONE);
            return;
        }

        // Seeded with the first kind so the first item starts a group instead of flushing an empty
        // one.
        String categoryKind = getParam().category.get(0).categoryKind;
        StringBuffer sb = new StringBuffer();

        // categoryKindが同じものはlayoutをまとめる
        for (SpotDetail.Category category : getParam().category) {
            // Only adjacent items merge. Kinds A, A, B, A give three rows: A with two lines, then
            // B, then A. Each group's trailing newline is trimmed off.
            if (category.categoryKind.equals(categoryKind)) {
                sb.append(category.categoryInfo);
                sb.append("\n");

            } else {
                createCategoryView(categoryKind, sb.toString().trim());
                categoryKind = category.categoryKind;
                sb = new StringBuffer();
                sb.append(category.categoryInfo);
                sb.append("\n");
            }
        }
        // Flushes the last group, which the loop never emits because it writes a group only when
        // the kind changes.
        createCategoryView(categoryKind, sb.toString().trim());
    }

    private void createCategoryView(String textViewTitle, String textViewValue) {
        // Inflated without a parent, so no layout params come from XML. They are built here with
        // full width and the detail margins before the row is added to the category container.
        LinearLayout layout = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.view_detail_any_info, null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(getMarginLeft(), 0, getMarginRight(), getMarginBottom());
        layout.setLayoutParams(params);

        TextView title = ((TextView) layout.findViewById(R.id.view_detail_info_any_title_text));
        TextView any = ((TextView) layout.findViewById(R.id.detail_any_info_text));
        title.setText(textViewTitle);
        any.setText(textViewValue);
        mCategoryView.addView(layout);
    }

    public void setFacilityView() {
        if (isEmptyFacility()) {
            mFacilityLayout.setVisibility(View.GONE);
            return;
        }

        String facilityKind = getParam().facility.get(0).facilityKind;
        StringBuffer sb = new StringBuffer();

        // facilityKindが同じものはlayoutをまとめる
        for (SpotDetail.Facility facility : getParam().facility) {
            // Same adjacent-run grouping as the categories, keyed by facilityKind.
            if (facility.facilityKind.equals(facilityKind)) {
                sb.append(facility.facilityInfo);
                sb.append("\n");

            } else {
                createFacilityView(facilityKind, sb.toString().trim());
                facilityKind = facility.facilityKind;
                sb = new StringBuffer();
                sb.append(facility.facilityInfo);
                sb.append("\n");
            }
        }
        createFacilityView(facilityKind, sb.toString().trim());
    }

    /**
     * Same row construction as createCategoryView, but added to the facility container.
     */
    private void createFacilityView(String textViewTitle, String textViewValue) {
        LinearLayout layout = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.view_detail_any_info, null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(getMarginLeft(), 0, getMarginRight(), getMarginBottom());
        layout.setLayoutParams(params);

        TextView title = ((TextView) layout.findViewById(R.id.view_detail_info_any_title_text));
        TextView any = ((TextView) layout.findViewById(R.id.detail_any_info_text));
        title.setText(textViewTitle);
        any.setText(textViewValue);
        mFacilityLayout.addView(layout);
    }

    private void setOtherView() {
        if (isEmptyOther()) {
            mOtherView.setVisibility(View.GONE);
            return;
        }

        StringBuffer sb = new StringBuffer();
        // Each entry becomes one "name：detail" line joined by a full-width colon, and the final
        // newline is trimmed.
        for (SpotDetail.OtherInfo otherInfo : getParam().otherInfo) {
            sb.append(otherInfo.infoName);
            sb.append("：");
            sb.append(otherInfo.infoDetail);
            sb.append("\n");
        }
        mOtherView.setTitleText("その他情報");
        mOtherView.setValueText(sb.toString().trim());
    }

    public void setContactView() {
        if (isEmptyContact()) {
            mContactView.setVisibility(View.GONE);
            return;
        }

        // Visibility depends on inquiryTelNo even for events, where that number is not displayed
        // and only the memo is.
        if (!isEvent()) {
            mContactView.setTellNoText(getParam().inquiryTelNo);
        }
        // The memo is passed as it is, possibly null or empty.
        mContactView.setTellNoMemoText(getParam().inquiryTelNoMemo);
    }

    public void setReservationView() {
        if (isEmptyReservation()) {
            mReservationView.setVisibility(GONE);
            return;
        }
        mReservationView.setReservationTelNoText(getParam().reservationTelNo);
        mReservationView.setReservationTelNoMemoText(getParam().reservationTelNoMemo);
    }

    public void setHpView() {
        if (isEmptyHpUrl()) {
            mHpView.setVisibility(View.GONE);
            return;
        }

        mHpView.setUrlText(getParam().hpUrl);
    }

    public void setUpdateView() {
        // Hidden only for a spot without a fooMooDetailUrl. Event rows are always shown and also
        // get the last update date.
        if (isEmptyFooMooDetailUrl() && !isEvent()) {
            mUpdateView.setVisibility(View.GONE);
            return;
        }

        // A spot reaches this point only when its URL is present. The view gets both the detail
        // and the type.
        mUpdateView.setParam(getParam(), mDetailType);

        if (!isEvent()) {
            return;
        }

        mUpdateView.setUpdateText(mSpotDetail.lastUpdateDate);
    }

    private boolean isEvent() {
        return mDetailType == DetailType.EVENT;
    }

    public void setTypeScoreView() {
        // The travel-type chart is never shown for events.
        if (isEvent()) {
            mTypeScoreView.setVisibility(View.GONE);
            return;
        }
        if (isEmptyGraphTravelType()) {
            mTypeScoreView.setVisibility(View.GONE);
            return;
        }

        // graphTravelType is handed over whole; only its null-ness is checked here.
        mTypeScoreView.setParam(getParam().graphTravelType);
    }

    public void setScoreView() {
        if (isEmptyGraphEvalSatisfaction()) {
            mScoreView.setVisibility(View.GONE);
            return;
        }

        // The only setter that also sets VISIBLE, so this row reappears once graph data is
        // present.
        mScoreView.setVisibility(View.VISIBLE);
        mScoreView.setGraphParam(getParam().graphEvalSatisfaction);
        mScoreView.setRating(getParam().totalKuchikomiRating);
        mScoreView.setRatingCount(getParam().totalkuchikomiCount);
    }

    /**
     * Independent of setParam, which neither hides nor fills the advertisement row.
     */
    public void setAdvertiseView(String sbServiceName, List<ClickAd> ads) {
        mAdvertiseView.setParam(sbServiceName, ads);
    }

    /**
     * Guards setParam only; the other helpers assume a non-null detail.
     */
    private boolean isEmptyParam() {
        return mSpotDetail == null || mDetailType == null;
    }

    private boolean isEmptyPeriod() {
        return mSpotDetail.period == null || mSpotDetail.period.isEmpty();
    }

    private boolean isEmptyTrendOfVisitors() {
        return mSpotDetail.trendOfVisitors == null;
    }

    /**
     * Empty when any level is missing, or when none of breakfast, lunch and dinner is set. One
     * non-null meal is enough to show the row.
     */
    private boolean isEmptyPriceRange() {
        if (isEmptyTrendOfVisitors()) return true;

        // 未定義のpriceRangeの場合
        if (getParam().trendOfVisitors.priceRange == null) return true;

        // Rangeが1つも存在しない場合
        return (getParam().trendOfVisitors.priceRange.breakfast == null &&
                getParam().trendOfVisitors.priceRange.lunch == null &&
                getParam().trendOfVisitors.priceRange.dinner == null);
    }

    private boolean isEmptyContact() {
        return TextUtils.isEmpty(getParam().inquiryTelNo);
    }

    private boolean isEmptyReservation() {
        return TextUtils.isEmpty(getParam().reservationTelNo);
    }

    private boolean isEmptyOther() {
        return getParam().otherInfo == null || getParam().otherInfo.size() == 0;
    }

    private boolean isEmptyCategory() {
        return getParam().category == null || getParam().category.size() == 0;
    }

    private boolean isEmptyFacility() {
        return getParam().facility == null || getParam().facility.size() == 0;
    }

    private boolean isEmptyHpUrl() {
        return TextUtils.isEmpty(getParam().hpUrl);
    }

    private boolean isEmptyPrice() {
        return getParam().price == null || getParam().price.isEmpty();
    }

    private boolean isEmptyGraphTravelType() {
        return getParam().graphTravelType == null;
    }

    private boolean isEmptyGraphEvalSatisfaction() {
        return getParam().graphEvalSatisfaction == null;
    }

    private boolean isEmptyFooMooDetailUrl() {
        return TextUtils.isEmpty(getParam().fooMooDetailUrl);
    }

    /**
     * Pixel margins read from dimension resources on each call and applied to every generated
     * category and facility row.
     */
    private int getMarginBottom() {
        return getResources().getDimensionPixelSize(R.dimen.detail_info_bottom_margin);
    }

    private int getMarginLeft() {
        return getResources().getDimensionPixelSize(R.dimen.detail_info_left_margin);
    }

    private int getMarginRight() {
        return getResources().getDimensionPixelSize(R.dimen.detail_info_right_margin);
    }

    public void updateAdvertiseView() {
        mAdvertiseView.updateViews();
    }
}
