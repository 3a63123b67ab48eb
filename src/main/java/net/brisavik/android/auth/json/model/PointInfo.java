/*
 * Response model for a member's point status: a status code, the nested Point summary, a top-level
 * LimitedPoint list and a list of discount coupons, after the shared error fields. Both directions
 * follow the same order: error, verErrorCd, capStatusCd, point, then the two typed lists.
 */
package net.brisavik.android.auth.json.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public final class PointInfo extends AbstractAuth implements Parcelable {

    public String capStatusCd; //CAPステータスコード

    public Point point; //ポイント情報

    /**
     * Independent of point.limitedPointList; each is written and read on its own, so the two may
     * differ and either may be null.
     */
    public List<LimitedPoint> limitedPointList; // 限定ポイント配列

    public List<DiscountCoupon> discountCoupon; //割引クーポン

    public PointInfo() {
    }

    public PointInfo(Parcel in) {
        error = in.createTypedArrayList(Error.CREATOR);
        verErrorCd = in.readString();
        capStatusCd = in.readString();
        point = in.readParcelable(PointInfo.class.getClassLoader());
        limitedPointList = in.createTypedArrayList(LimitedPoint.CREATOR);
        discountCoupon = in.createTypedArrayList(DiscountCoupon.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(error);
        dest.writeString(verErrorCd);
        dest.writeString(capStatusCd);
        dest.writeParcelable(point, flags);
        dest.writeTypedList(limitedPointList);
        dest.writeTypedList(discountCoupon);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PointInfo> CREATOR = new Creator<PointInfo>() {
        @Override
        public PointInfo createFromParcel(Parcel in) {
            return new PointInfo(in);
        }

        @Override
        public PointInfo[] newArray(int size) {
            return new PointInfo[size];
        }
    };
}
