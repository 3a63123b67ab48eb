/*
 * Holds one room's price for a night: the room branch number, the adult price, five child-category
 * prices and the room total, all as strings, and copies them into and out of a Parcel. PricePerDay
 * writes it as a list element with writeTypedList and reads it back through this CREATOR.
 */
package net.brisavik.android.auth.json.model.reservation;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * <PRE>
 * 部屋毎の料金データ Bean.
 *
 * </PRE>
 */
public final class PricePerRoom implements Parcelable {

	/** 予約部屋枝番 */
	public String roomSeq;

	/** 料金：大人 */
	public String adultPrice;

	/** 料金：子供１ */
	public String child1Price;

	/** 料金：子供２ */
	public String child2Price;

	/** 料金：子供３ */
	public String child3Price;

	/** 料金：子供４ */
	public String child4Price;

	/** 料金：子供５ */
	public String child5Price;

	/** 料金：合計（部屋単位） */
	public String totalPricePerRoom;

	/**
	 * コンストラクタ.
	 */
	public PricePerRoom() {}

	/**
	 * コンストラクタ.
	 * @param in in
	 */
	public PricePerRoom(final Parcel in) {
		// The order must mirror writeToParcel. Nothing here checks totalPricePerRoom against the
		// other prices; the value is kept as received.
		roomSeq = in.readString();
		adultPrice = in.readString();
		child1Price = in.readString();
		child2Price = in.readString();
		child3Price = in.readString();
		child4Price = in.readString();
		child5Price = in.readString();
		totalPricePerRoom = in.readString();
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
		dest.writeString(roomSeq);
		dest.writeString(adultPrice);
		dest.writeString(child1Price);
		dest.writeString(child2Price);
		dest.writeString(child3Price);
		dest.writeString(child4Price);
		dest.writeString(child5Price);
		dest.writeString(totalPricePerRoom);
	}

	/**
	 * PricePerDay passes this CREATOR to createTypedArrayList, so it must stay public and keep
	 * this name.
	 */
	public static final Parcelable.Creator<PricePerRoom> CREATOR = new Parcelable.Creator<PricePerRoom>() {
		@Override
		public PricePerRoom createFromParcel(final Parcel in) {
			return new PricePerRoom(in);
		}

		@Override
		public PricePerRoom[] newArray(final int size) {
			return new PricePerRoom[size];
		}
	};
}
