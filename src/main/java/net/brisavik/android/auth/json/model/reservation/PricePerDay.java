/*
 * Holds one night of a stay: its sequence number, the night's total and a list of per-room prices.
 * The list goes into the Parcel as a typed list of PricePerRoom. The constructor and writeToParcel
 * keep the same three-step order.
 */
package net.brisavik.android.auth.json.model.reservation;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * <PRE>
 * 1宿泊分の料金データ Bean.
 *
 * </PRE>
 */
public final class PricePerDay implements Parcelable {

	/** 宿泊順序 */
	public String staySeq;

	/** 1泊あたりの合計料金 */
	public String totalPricePerStay;

	/** 1泊あたりの部屋毎料金を格納した配列 */
	public List<PricePerRoom> rsvDetailPerRoom;

	/**
	 * コンストラクタ.
	 */
	public PricePerDay() {}

	/**
	 * コンストラクタ.
	 * @param in in
	 */
	public PricePerDay(final Parcel in) {
		staySeq = in.readString();
		totalPricePerStay = in.readString();
		// createTypedArrayList rebuilds each element with PricePerRoom.CREATOR. If writeTypedList
		// was given null, this returns null, not an empty list.
		rsvDetailPerRoom = in.createTypedArrayList(PricePerRoom.CREATOR);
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
		dest.writeString(staySeq);
		dest.writeString(totalPricePerStay);
		dest.writeTypedList(rsvDetailPerRoom);
	}

	public static final Parcelable.Creator<PricePerDay> CREATOR = new Parcelable.Creator<PricePerDay>() {
		@Override
		public PricePerDay createFromParcel(final Parcel in) {
			return new PricePerDay(in);
		}

		@Override
		public PricePerDay[] newArray(final int size) {
			return new PricePerDay[size];
		}
	};
}
