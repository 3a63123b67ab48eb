/*
 * Describes one discount coupon (ID, name, discount amount and a card settlement flag) and parcels
 * the four strings. PointInfo carries a list of these through writeTypedList and
 * createTypedArrayList with this CREATOR.
 */
package net.brisavik.android.auth.json.model;

import android.os.Parcel;
import android.os.Parcelable;

public final class DiscountCoupon implements Parcelable {
        public String discountCouponId; //クーポンID
        public String discountCouponName; //クーポン名称
        /**
         * The amount is a String, so any arithmetic on it needs parsing by the caller; a null or
         * non-numeric value passes through parceling unchanged.
         */
        public String discountPrice; //クーポン割引額
        public String cardSettleFlg; //カード決済フラグ

        public DiscountCoupon() {
        }

        public DiscountCoupon(Parcel in) {
            discountCouponId = in.readString();
            discountCouponName = in.readString();
            discountPrice = in.readString();
            cardSettleFlg = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(discountCouponId);
            dest.writeString(discountCouponName);
            dest.writeString(discountPrice);
            dest.writeString(cardSettleFlg);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<DiscountCoupon> CREATOR = new Creator<DiscountCoupon>() {
            @Override
            public DiscountCoupon createFromParcel(Parcel in) {
                return new DiscountCoupon(in);
            }

            @Override
            public DiscountCoupon[] newArray(int size) {
                return new DiscountCoupon[size];
            }
        };
}
