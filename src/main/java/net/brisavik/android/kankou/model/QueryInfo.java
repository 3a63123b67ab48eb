/*
 * Carries a count, a total and a version string as a Parcelable so it can be passed between
 * Android components.
 */
package net.brisavik.android.kankou.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 問い合わせ情報.
 */
public class QueryInfo implements Parcelable {
	public int count;

	public int total;

	public String version;

	public QueryInfo() {
	}

	/**
	 * Used by CREATOR; it reads version, count and total in the order writeToParcel writes them.
	 */
	QueryInfo(Parcel in) {
		this.version = in.readString();
		this.count = in.readInt();
		this.total = in.readInt();
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.version);
		dest.writeInt(this.count);
		dest.writeInt(this.total);
	}

	public static final Parcelable.Creator CREATOR = new Parcelable.Creator<QueryInfo>() {

		public QueryInfo createFromParcel(Parcel source) {
			return new QueryInfo(source);
		}

		public QueryInfo[] newArray(int size) {
			return new QueryInfo[size];
		}
	};
}
