/*
 * Holds the result of a reservation check: total price, service amounts, settlement and card
 * flags, a plan-check code, point availability and limits, and a double-booking flag. It extends
 * AbstractAuth and parcels the inherited error list and verErrorCd ahead of its own eighteen
 * strings. The Parcel constructor and writeToParcel must therefore agree on that full order,
 * inherited part included.
 */
package net.brisavik.android.auth.json.model.reservation;

import android.os.Parcel;
import android.os.Parcelable;

import net.brisavik.android.auth.json.model.AbstractAuth;

/**
 * <PRE>
 * 予約確認時Jsonモデル Bean
 * </PRE>
 *
 */
public final class ReservationCheck extends AbstractAuth implements Parcelable {

	/** 合計金額 */
	public String totalPrice;

	public String service;

	public String serviceRate;

	public String useMonthCommonAddPoint;

	/** 決済種別判定 */
	public String settleFlg;

	public String cardPaymentFlg;

	/** 予約時のプラン情報チェック結果コード */
	public String rsvPlanCheckCd;

	/** 利用可能合計ポイント */
	public String availableTotalPoint;

	public String realPointUseLimitOneRsv;

	public String realUsePointOneMonth;

	public String realPointUseLimitOneMonth;

	/** 利用可能ポイント */
	public String availablePoint;

	public String cardUsableFlg;

	public String pointCanUseFlg;

	public String realPointCanUseFlg;

	public String pointNotUseType;

	public String realPointNotUseType;

	public String doubleBookingFlg;

	public ReservationCheck() {}

	public ReservationCheck(final Parcel in) {
		// The inherited error list is read first, with each element rebuilt by
		// AbstractAuth.Error.CREATOR. A null list written by writeTypedList comes back as null,
		// not empty. verErrorCd, also inherited, follows before any field declared here.
		error = in.createTypedArrayList(AbstractAuth.Error.CREATOR);
		verErrorCd = in.readString();
		totalPrice = in.readString();
		service = in.readString();
		serviceRate = in.readString();
		useMonthCommonAddPoint = in.readString();
		settleFlg = in.readString();
		cardPaymentFlg = in.readString();
		rsvPlanCheckCd = in.readString();
		availableTotalPoint = in.readString();
		realPointUseLimitOneRsv = in.readString();
		realUsePointOneMonth = in.readString();
		realPointUseLimitOneMonth = in.readString();
		availablePoint = in.readString();
		cardUsableFlg = in.readString();
		pointCanUseFlg = in.readString();
		realPointCanUseFlg = in.readString();
		pointNotUseType = in.readString();
		realPointNotUseType = in.readString();
		doubleBookingFlg = in.readString();
	}

	@Override
	public void writeToParcel(final Parcel dest, final int flags) {
		// Inherited fields go first so that the layout matches the Parcel constructor. Any field
		// added here must be added there at the same position.
		dest.writeTypedList(error);
		dest.writeString(verErrorCd);
		dest.writeString(totalPrice);
		dest.writeString(service);
		dest.writeString(serviceRate);
		dest.writeString(useMonthCommonAddPoint);
		dest.writeString(settleFlg);
		dest.writeString(cardPaymentFlg);
		dest.writeString(rsvPlanCheckCd);
		dest.writeString(availableTotalPoint);
		dest.writeString(realPointUseLimitOneRsv);
		dest.writeString(realUsePointOneMonth);
		dest.writeString(realPointUseLimitOneMonth);
		dest.writeString(availablePoint);
		dest.writeString(cardUsableFlg);
		dest.writeString(pointCanUseFlg);
		dest.writeString(realPointCanUseFlg);
		dest.writeString(pointNotUseType);
		dest.writeString(realPointNotUseType);
		dest.writeString(doubleBookingFlg);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * createFromParcel sets the inherited fields through the Parcel constructor, so no separate
	 * AbstractAuth unparceling step is needed.
	 */
	public static final Parcelable.Creator<ReservationCheck> CREATOR = new Parcelable.Creator<ReservationCheck>() {
		@Override
		public ReservationCheck createFromParcel(final Parcel in) {
			return new ReservationCheck(in);
		}

		@Override
		public ReservationCheck[] newArray(final int size) {
			return new ReservationCheck[size];
		}
	};
}
