/*
 * Pairs a limited-point amount with its expiry date, both strings, and parcels them in that order.
 * Point and PointInfo each hold a list of these, rebuilt element by element through this CREATOR.
 */
package net.brisavik.android.auth.json.model;

import android.os.Parcel;
import android.os.Parcelable;

public final class LimitedPoint implements Parcelable {

    public String limitedPoint; //限定ポイント
    public String limitedPointExpirationDate; //ポイント有効期限

    public LimitedPoint() {
    }

    public LimitedPoint(Parcel in) {
        // Amount comes before expiry date on both sides; reversing one side would swap the values
        // without raising any error.
        limitedPoint = in.readString();
        limitedPointExpirationDate = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(limitedPoint);
        dest.writeString(limitedPointExpirationDate);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<LimitedPoint> CREATOR = new Creator<LimitedPoint>() {
        @Override
        public LimitedPoint createFromParcel(Parcel in) {
            return new LimitedPoint(in);
        }

        @Override
        public LimitedPoint[] newArray(int size) {
            return new LimitedPoint[size];
        }
    };
}
