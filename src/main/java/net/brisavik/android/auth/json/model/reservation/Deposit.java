/*
 * Holds a facility's deposit details (amount, payment date, method, recipient and booking memo,
 * plus four further dep strings) and moves all nine as strings through a Parcel. The constructor
 * reads and writeToParcel writes in one shared order, and CREATOR builds instances through that
 * constructor.
 */
package net.brisavik.android.auth.json.model.reservation;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * <PRE>
 * 宿泊施設デポジットデータ Bean.
 *
 * </PRE>
 */
public final class Deposit implements Parcelable {

	public String depSv;

	public String depGw;

	public String depYeb;

	public String depOt;

	/** デポジット額 */
	public String depValue;

	/** デポジット支払日 */
	public String depTerm;

	/** デポジット支払方法 */
	public String depMethod;

	/** デポジット送金先 */
	public String depTo;

	/** 予約時の確認メモ */
	public String depConfirm;

	/**
	 * コンストラクタ.
	 */
	public Deposit() {}

	/**
	 * コンストラクタ.
	 * @param in in
	 */
	public Deposit(final Parcel in) {
		// The four uncommented dep fields come first on the wire, matching writeToParcel. A null
		// field is written and read back as null.
		depSv = in.readString();
		depGw = in.readString();
		depYeb = in.readString();
		depOt = in.readString();
		depValue = in.readString();
		depTerm = in.readString();
		depMethod = in.readString();
		depTo = in.readString();
		depConfirm = in.readString();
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
		// Any new field must be appended here and in the Parcel constructor at the same position.
		dest.writeString(depSv);
		dest.writeString(depGw);
		dest.writeString(depYeb);
		dest.writeString(depOt);
		dest.writeString(depValue);
		dest.writeString(depTerm);
		dest.writeString(depMethod);
		dest.writeString(depTo);
		dest.writeString(depConfirm);
	}

	public static final Parcelable.Creator<Deposit> CREATOR = new Parcelable.Creator<Deposit>() {
		@Override
		public Deposit createFromParcel(final Parcel in) {
			return new Deposit(in);
		}

		@Override
		public Deposit[] newArray(final int size) {
			return new Deposit[size];
		}
	};
}
