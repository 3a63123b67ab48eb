/*
 * Holds, for one reserved room identified by its branch number, the counts of men, women and five
 * child categories, and moves them through a Parcel. All counts are kept as strings, and nothing
 * here parses them. The constructor and writeToParcel share one fixed order, and CREATOR calls the
 * constructor.
 */
package net.brisavik.android.auth.json.model.reservation;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * <PRE>
 * 予約部屋ごとの宿泊者数データ Bean.
 *
 * </PRE>
 */
public final class PersonsPerRoom implements Parcelable {

	/** 予約部屋枝番 */
	public String roomSeq;

	/** 男性人数 */
	public String manCnt;

	/** 女性人数 */
	public String womanCnt;

	/** 子供1人数 */
	public String child1Num;

	/** 子供2人数 */
	public String child2Num;

	/** 子供3人数 */
	public String child3Num;

	/** 子供4人数 */
	public String child4Num;

	/** 子供5人数 */
	public String child5Num;

	/**
	 * コンストラクタ.
	 */
	public PersonsPerRoom() {}

	/**
	 * コンストラクタ.
	 * @param in in
	 */
	public PersonsPerRoom(final Parcel in) {
		// roomSeq is read first because writeToParcel writes it first. The seven counts follow in
		// the same sequence.
		roomSeq = in.readString();
		manCnt = in.readString();
		womanCnt = in.readString();
		child1Num = in.readString();
		child2Num = in.readString();
		child3Num = in.readString();
		child4Num = in.readString();
		child5Num = in.readString();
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
		dest.writeString(manCnt);
		dest.writeString(womanCnt);
		dest.writeString(child1Num);
		dest.writeString(child2Num);
		dest.writeString(child3Num);
		dest.writeString(child4Num);
		dest.writeString(child5Num);
	}

	/**
	 * newArray is called when an array of these beans is unparceled, and it only allocates the
	 * array.
	 */
	public static final Parcelable.Creator<PersonsPerRoom> CREATOR = new Parcelable.Creator<PersonsPerRoom>() {
		@Override
		public PersonsPerRoom createFromParcel(final Parcel in) {
			return new PersonsPerRoom(in);
		}

		@Override
		public PersonsPerRoom[] newArray(final int size) {
			return new PersonsPerRoom[size];
		}
	};
}
