/*
 * Carries a product code and its benefits text as a Parcelable so MailAddress can hold a list of
 * them. The Parcel constructor reads the two strings in the same order writeToParcel writes them,
 * because a Parcel stores no field names.
 */
package net.brisavik.android.auth.json.model;

import android.os.Parcel;
import android.os.Parcelable;

public class BenefitsInfo implements Parcelable {

    public String productCd;
    public String benefitsInfo;

    public BenefitsInfo() {
    }

    public BenefitsInfo(Parcel in) {
        productCd = in.readString();
        benefitsInfo = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(productCd);
        dest.writeString(benefitsInfo);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<BenefitsInfo> CREATOR = new Creator<BenefitsInfo>() {
        @Override
        public BenefitsInfo createFromParcel(Parcel in) {
            return new BenefitsInfo(in);
        }

        @Override
        public BenefitsInfo[] newArray(int size) {
            return new BenefitsInfo[size];
        }
    };
}
