/*
 * Holds one member address (postal code in two parts, prefecture name and code, street address and
 * phone) as six strings, so MemberInfo can carry a list of them.
 */
package net.brisavik.android.auth.json.model;

import android.os.Parcel;
import android.os.Parcelable;

public final class MemberAddress implements Parcelable {
    /**
     * The two halves of the postal code are kept as separate strings; this class never joins them.
     */
    public String ybnNo1; //郵便番号1
    public String ybnNo2; //郵便番号2
    public String kenName; //都道府県名
    public String address; //住所
    public String tel; //電話番号
    public String kenCd; //都道府県コード

    public MemberAddress() {
    }

    public MemberAddress(Parcel in) {
        // The read order matches the write order below, including kenCd last even though its
        // meaning sits beside kenName.
        ybnNo1 = in.readString();
        ybnNo2 = in.readString();
        kenName = in.readString();
        address = in.readString();
        tel = in.readString();
        kenCd = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(ybnNo1);
        dest.writeString(ybnNo2);
        dest.writeString(kenName);
        dest.writeString(address);
        dest.writeString(tel);
        dest.writeString(kenCd);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MemberAddress> CREATOR = new Creator<MemberAddress>() {
        @Override
        public MemberAddress createFromParcel(Parcel in) {
            return new MemberAddress(in);
        }

        @Override
        public MemberAddress[] newArray(int size) {
            return new MemberAddress[size];
        }
    };
}
