/*
 * Holds up to five pairs of cancellation-policy date and text strings plus a fee string, and
 * copies them into and out of an Android Parcel so the bean can be passed between components. A
 * Parcel carries no field names, so the Parcel constructor and writeToParcel must handle the
 * eleven fields in exactly the same order. CREATOR sends createFromParcel to that constructor.
 */
package net.brisavik.android.auth.json.model.reservation;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * <PRE>
 * 宿泊施設キャンセルポリシーデータ Bean.
 *
 * </PRE>
 */
public final class Cancel implements Parcelable {

	/** キャンセルポリシー日付1 */
	public String canKgn1;

	/** キャンセルポリシー文言1 */
	public String canNyo1;

	/** キャンセルポリシー日付2 */
	public String canKgn2;

	/** キャンセルポリシー文言2 */
	public String canNyo2;

	/** キャンセルポリシー日付3 */
	public String canKgn3;

	/** キャンセルポリシー文言3 */
	public String canNyo3;

	/** キャンセルポリシー日付4 */
	public String canKgn4;

	/** キャンセルポリシー文言4 */
	public String canNyo4;

	/** キャンセルポリシー日付5 */
	public String canKgn5;

	/** キャンセルポリシー文言5 */
	public String canNyo5;

	/** キャンセル料 */
	public String canCsk;

	/**
	 * コンストラクタ.
	 */
	public Cancel() {}

	/**
	 * コンストラクタ.
	 * @param in in
	 */
	public Cancel(final Parcel in) {
		// Reads in the same order that writeToParcel writes. readString returns null wherever a
		// null was written, so unset policy slots round-trip as null.
		canKgn1 = in.readString();
		canNyo1 = in.readString();
		canKgn2 = in.readString();
		canNyo2 = in.readString();
		canKgn3 = in.readString();
		canNyo3 = in.readString();
		canKgn4 = in.readString();
		canNyo4 = in.readString();
		canKgn5 = in.readString();
		canNyo5 = in.readString();
		canCsk = in.readString();
	}

	/* (non-Javadoc)
	 * @see android.os.Parcelable#describeContents()
	 */
	@Override
	public int describeContents() {
		// No file descriptors are carried, so no content flags are set.
		return 0;
	}

	/* (non-Javadoc)
	 * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
	 */
	@Override
	public void writeToParcel(final Parcel dest, final int flags) {
		dest.writeString(canKgn1);
		dest.writeString(canNyo1);
		dest.writeString(canKgn2);
		dest.writeString(canNyo2);
		dest.writeString(canKgn3);
		dest.writeString(canNyo3);
		dest.writeString(canKgn4);
		dest.writeString(canNyo4);
		dest.writeString(canKgn5);
		dest.writeString(canNyo5);
		dest.writeString(canCsk);
	}

	/**
	 * The platform looks up this static field by its exact name to rebuild instances. newArray
	 * only allocates an empty array of the given size.
	 */
	public static final Parcelable.Creator<Cancel> CREATOR = new Parcelable.Creator<Cancel>() {
		@Override
		public Cancel createFromParcel(final Parcel in) {
			return new Cancel(in);
		}

		@Override
		public Cancel[] newArray(final int size) {
			return new Cancel[size];
		}
	};
}
