/*
 * Describes one bookable plan: names, several flag strings, a payment code, point rates, meal,
 * check-in and check-out times, stay-length limits, a price memo and todayDate, plus nested
 * Deposit, Cancel, Yad and Warning beans. It copies everything into a Parcel, writing the strings
 * with writeString and each nested bean with writeParcelable. The Parcel constructor reads them
 * back in the identical order. Each nested bean is rebuilt through its own CREATOR, so a Plan
 * round-trip carries the full deposit and cancellation data with it.
 */
package net.brisavik.android.auth.json.model.reservation;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * <PRE>
 * 予約プランデータ Bean.
 *
 * </PRE>
 */
public final class Plan implements Parcelable {

	public String stgpFeasibilityFlg;

	/** プラン名 */
	public String planName;

	/** 部屋タイプ名 */
	public String roomTypeName;

	public String midnightFlg;

	/** クローズドプラン */
	public String closedPlanFlg;

	/** 秘匿プラン */
	public String secretPlanFlg;

	/** 日帰りプラン */
	public String dayUseFlg;

	/** 決済種別コード */
	public String settleCd;

	/** プランポイント */
	public String pointRate;

	/** 提供食事名 */
	public String mealType;

	/** チェックイン開始時刻 */
	public String checkInStartTime;

	/** チェックイン終了時刻 */
	public String checkInLastTime;

	/** チェックアウト時刻 */
	public String checkOutLastTime;

	/** 連泊（最小） */
	public String renpakuMin;

	/** 連泊（最大） */
	public String renpakuMax;

	/** 連泊メッセージ */
	public String renpakuMsg;

	public String childOkFlg;

	public String rsvEndDay;

	public String rsvCancelEndDay;

	public String questContents;

	public String ansNcssryFlg;

	public String yadRequestFlg;

	/** デフォルトポイントレート */
	public String defaultPointRate;

	public String stgpPointRate;

	public String pointCampaignRate;

	public String pointIconKbn;

	public String pamphKakuninFlg;

	/** 宿泊施設デポジットデータ */
	public Deposit deposit;

	/** 宿泊施設キャンセルポリシーデータ */
	public Cancel cancel;

	/** 料金メモ */
	public String priceMemo;

	public Yad yad;

	public Warning warning;

	public String todayDate;

	public Plan() {}

	/**
	 * Twenty-seven strings come first, then deposit and cancel, then priceMemo, yad and warning,
	 * with todayDate last. This is the exact order that writeToParcel uses.
	 */
	public Plan(final Parcel in) {
		stgpFeasibilityFlg = in.readString();
		planName = in.readString();
		roomTypeName = in.readString();
		midnightFlg = in.readString();
		closedPlanFlg = in.readString();
		secretPlanFlg = in.readString();
		dayUseFlg = in.readString();
		settleCd = in.readString();
		pointRate = in.readString();
		mealType = in.readString();
		checkInStartTime = in.readString();
		checkInLastTime = in.readString();
		checkOutLastTime = in.readString();
		renpakuMin = in.readString();
		renpakuMax = in.readString();
		renpakuMsg = in.readString();
		childOkFlg = in.readString();
		rsvEndDay = in.readString();
		rsvCancelEndDay = in.readString();
		questContents = in.readString();
		ansNcssryFlg = in.readString();
		yadRequestFlg = in.readString();
		defaultPointRate = in.readString();
		stgpPointRate = in.readString();
		pointCampaignRate = in.readString();
		pointIconKbn = in.readString();
		pamphKakuninFlg = in.readString();
		// readParcelable reads the class name that writeParcelable recorded, resolves it with
		// Plan's class loader and then calls that class's CREATOR. A null written for an absent
		// bean comes back as null. The cast succeeds only if the written type matches.
		deposit = (Deposit) in.readParcelable(Plan.class.getClassLoader());
		cancel = (Cancel) in.readParcelable(Plan.class.getClassLoader());
		priceMemo = in.readString();
		yad = (Yad) in.readParcelable(Plan.class.getClassLoader());
		warning = (Warning) in.readParcelable(Plan.class.getClassLoader());
		todayDate = in.readString();
	}

	/* (non-Javadoc)
	 * @see android.os.Parcelable#describeContents()
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/* (non-Javadoc)
	 * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
	 */
	@Override
	public void writeToParcel(final Parcel dest, final int flags) {
		dest.writeString(stgpFeasibilityFlg);
		dest.writeString(planName);
		dest.writeString(roomTypeName);
		dest.writeString(midnightFlg);
		dest.writeString(closedPlanFlg);
		dest.writeString(secretPlanFlg);
		dest.writeString(dayUseFlg);
		dest.writeString(settleCd);
		dest.writeString(pointRate);
		dest.writeString(mealType);
		dest.writeString(checkInStartTime);
		dest.writeString(checkInLastTime);
		dest.writeString(checkOutLastTime);
		dest.writeString(renpakuMin);
		dest.writeString(renpakuMax);
		dest.writeString(renpakuMsg);
		dest.writeString(childOkFlg);
		dest.writeString(rsvEndDay);
		dest.writeString(rsvCancelEndDay);
		dest.writeString(questContents);
		dest.writeString(ansNcssryFlg);
		dest.writeString(yadRequestFlg);
		dest.writeString(defaultPointRate);
		dest.writeString(stgpPointRate);
		dest.writeString(pointCampaignRate);
		dest.writeString(pointIconKbn);
		dest.writeString(pamphKakuninFlg);
		// writeParcelable records the runtime class name before the bean's own fields and passes
		// flags on to the nested writeToParcel. A null deposit is written as a null marker and
		// does not fail.
		dest.writeParcelable(deposit, flags);
		dest.writeParcelable(cancel, flags);
		dest.writeString(priceMemo);
		dest.writeParcelable(yad, flags);
		dest.writeParcelable(warning, flags);
		dest.writeString(todayDate);
	}

	/**
	 * This is the platform's entry point for unparceling, for example when a Plan is read from an
	 * Intent extra. createFromParcel delegates to the Parcel constructor.
	 */
	public static final Parcelable.Creator<Plan> CREATOR = new Parcelable.Creator<Plan>() {
		@Override
		public Plan createFromParcel(final Parcel in) {
			return new Plan(in);
		}

		@Override
		public Plan[] newArray(final int size) {
			return new Plan[size];
		}
	};
}
