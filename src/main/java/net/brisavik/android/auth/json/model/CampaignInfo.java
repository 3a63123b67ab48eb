/*
 * Response model that adds a point string to the shared error fields and parcels all three. The
 * inherited error list and verErrorCd go first, as in the other AbstractAuth subclasses, then
 * point; the constructor must read them in exactly that order.
 */
package net.brisavik.android.auth.json.model;

import android.os.Parcel;
import android.os.Parcelable;

public class CampaignInfo extends AbstractAuth implements Parcelable {

    public String point; //ポイント

    public CampaignInfo() {
    }

    public CampaignInfo(Parcel in) {
        // A null error list is written as a marker and comes back here as null, not as an empty
        // list.
        error = in.createTypedArrayList(Error.CREATOR);
        verErrorCd = in.readString();
        point = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(error);
        dest.writeString(verErrorCd);
        dest.writeString(point);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CampaignInfo> CREATOR = new Creator<CampaignInfo>() {
        @Override
        public CampaignInfo createFromParcel(Parcel in) {
            return new CampaignInfo(in);
        }

        @Override
        public CampaignInfo[] newArray(int size) {
            return new CampaignInfo[size];
        }
    };
}
