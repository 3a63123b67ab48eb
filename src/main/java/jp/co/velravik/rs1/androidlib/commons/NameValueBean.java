package jp.co.velravik.rs1.androidlib.commons;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 名前と値の組です(画像のキャプションと URL など)。
 */
public class NameValueBean implements Parcelable {

    /** 名前 */
    public String name;

    /** 値 */
    public String value;

    public NameValueBean() {
    }

    public NameValueBean(final String name, final String value) {
        this.name = name;
        this.value = value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(name);
        dest.writeString(value);
    }

    public static final Parcelable.Creator<NameValueBean> CREATOR = new Parcelable.Creator<NameValueBean>() {
        @Override
        public NameValueBean createFromParcel(final Parcel source) {
            return new NameValueBean(source.readString(), source.readString());
        }

        @Override
        public NameValueBean[] newArray(final int size) {
            return new NameValueBean[size];
        }
    };
}
