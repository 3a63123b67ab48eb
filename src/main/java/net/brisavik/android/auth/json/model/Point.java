/*
 * Point summary: earned, common-earned and total amounts, a usage limit, a soon-to-expire amount
 * and a list of LimitedPoint entries. It parcels five strings followed by the typed list, and
 * MailAddress and PointInfo nest it through writeParcelable.
 */
package net.brisavik.android.auth.json.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public final class Point implements Parcelable {

    public String totalGetPoint; //獲得ポイント
    public String pointUseLimit; //ポイント利用期限
    public String expirePoint; //有効期限間近ポイント
    public String totalCommonGetPoint; //共通獲得ポイント
    public String totalPoint; //合計ポイント
    /**
     * Separate from PointInfo's own limitedPointList; the two lists are parceled independently.
     */
    public List<LimitedPoint> limitedPointList; // 限定ポイント配列

    public Point() {
    }

    public Point(Parcel in) {
        totalGetPoint = in.readString();
        pointUseLimit = in.readString();
        expirePoint = in.readString();
        totalCommonGetPoint = in.readString();
        totalPoint = in.readString();
        // Read last because it is written last; a null list is restored as null.
        limitedPointList = in.createTypedArrayList(LimitedPoint.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(totalGetPoint);
        dest.writeString(pointUseLimit);
        dest.writeString(expirePoint);
        dest.writeString(totalCommonGetPoint);
        dest.writeString(totalPoint);
        dest.writeTypedList(limitedPointList);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Point> CREATOR = new Creator<Point>() {
        @Override
        public Point createFromParcel(Parcel in) {
            return new Point(in);
        }

        @Override
        public Point[] newArray(int size) {
            return new Point[size];
        }
    };
}
