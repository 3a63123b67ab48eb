/*
 * Carries a representative guest's name in kanji and kana, a postal code split in two, prefecture,
 * address, phone and age band, and copies these ten strings into and out of a Parcel. The Parcel
 * constructor and writeToParcel keep one fixed field order, and CREATOR delegates to that
 * constructor when the platform unparcels an instance.
 */
package net.brisavik.android.auth.json.model.reservation;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * <PRE>
 * 宿泊施設宿泊者名データ Bean.
 *
 * </PRE>
 */
public final class CapMember implements Parcelable {

	/** 代表者名字 */
	public String capName1Kj;

	/** 代表者名前 */
	public String capName2Kj;

	/** 代表者名字カナ */
	public String capName1Kn;

	/** 代表者名前カナ */
	public String capName2Kn;

	/** 代表者郵便番号1 */
	public String zip1;

	/** 代表者郵便番号2 */
	public String zip2;

	/** 代表者都道府県名 */
	public String prefectures;

	/** 代表者住所 */
	public String address;

	/** 代表者TEL */
	public String tel;

	/** 代表者年代 */
	public String ages;

	/**
	 * コンストラクタ.
	 */
	public CapMember() {}

	/**
	 * コンストラクタ.
	 * @param in in
	 */
	public CapMember(final Parcel in) {
		// The order must mirror writeToParcel field for field. Adding a field to only one of the
		// two shifts every later value into the wrong field.
		capName1Kj = in.readString();
		capName2Kj = in.readString();
		capName1Kn = in.readString();
		capName2Kn = in.readString();
		zip1 = in.readString();
		zip2 = in.readString();
		prefectures = in.readString();
		address = in.readString();
		tel = in.readString();
		ages = in.readString();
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
		dest.writeString(capName1Kj);
		dest.writeString(capName2Kj);
		dest.writeString(capName1Kn);
		dest.writeString(capName2Kn);
		dest.writeString(zip1);
		dest.writeString(zip2);
		dest.writeString(prefectures);
		dest.writeString(address);
		dest.writeString(tel);
		dest.writeString(ages);
	}

	/**
	 * The platform finds this field by reflection under this exact name, so renaming or removing
	 * it breaks unparceling.
	 */
	public static final Parcelable.Creator<CapMember> CREATOR = new Parcelable.Creator<CapMember>() {
		@Override
		public CapMember createFromParcel(final Parcel in) {
			return new CapMember(in);
		}

		@Override
		public CapMember[] newArray(final int size) {
			return new CapMember[size];
		}
	};
}
