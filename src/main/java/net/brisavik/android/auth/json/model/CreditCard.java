/*
 * Holds one stored credit card as fourteen strings: number, expiry year and month, brand code and
 * name, partner card code, name and class, payment method, default flag, owner, save flag,
 * tracking ID and BIN. CardInfo carries a list of these, writing each through writeToParcel and
 * rebuilding each through CREATOR.
 */
package net.brisavik.android.auth.json.model;

import android.os.Parcel;
import android.os.Parcelable;

public final class CreditCard implements Parcelable {
        /**
         * Stored and parceled exactly as assigned; this class does no formatting or checking of
         * the value.
         */
        public String creditCardNo; //クレジットカード番号
        /**
         * Year and month are separate strings; this class neither combines nor validates them.
         */
        public String creditCardLimitYear; //有効年
        public String creditCardLimitMonth; //有効月
        public String cardBrandCd; // カードブランドコード
        public String cardBrandName; //カードブランド名
        public String partnerCardCd; //提携カードコード
        public String partnerCardName; //提携カード名
        public String partnerClass; //提携クラス
        public String creditPaymentNo; //クレジットカード支払い方法
        public String priorityFlg; //デフォルト指定区分
        public String creditCardOwner; // カード名義人
        public String creditCardSaveFlg; //クレジットカード保存フラグ
        public String trackingId; // トラッキングID
        public String binNumber; //BIN番号

        public CreditCard() {
        }

        public CreditCard(Parcel in) {
            // Fourteen reads in the exact order of the fourteen writes below; a new field must go
            // in at the same position on both sides, or every later field shifts.
            creditCardNo = in.readString();
            creditCardLimitYear = in.readString();
            creditCardLimitMonth = in.readString();
            cardBrandCd = in.readString();
            cardBrandName = in.readString();
            partnerCardCd = in.readString();
            partnerCardName = in.readString();
            partnerClass = in.readString();
            creditPaymentNo = in.readString();
            priorityFlg = in.readString();
            creditCardOwner = in.readString();
            creditCardSaveFlg = in.readString();
            trackingId = in.readString();
            binNumber = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(creditCardNo);
            dest.writeString(creditCardLimitYear);
            dest.writeString(creditCardLimitMonth);
            dest.writeString(cardBrandCd);
            dest.writeString(cardBrandName);
            dest.writeString(partnerCardCd);
            dest.writeString(partnerCardName);
            dest.writeString(partnerClass);
            dest.writeString(creditPaymentNo);
            dest.writeString(priorityFlg);
            dest.writeString(creditCardOwner);
            dest.writeString(creditCardSaveFlg);
            dest.writeString(trackingId);
            dest.writeString(binNumber);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Lets CardInfo's readList and any other Parcel reader rebuild instances; newArray
         * supports typed arrays.
         */
        public static final Creator<CreditCard> CREATOR = new Creator<CreditCard>() {
            @Override
            public CreditCard createFromParcel(Parcel in) {
                return new CreditCard(in);
            }

            @Override
            public CreditCard[] newArray(int size) {
                return new CreditCard[size];
            }
        };
}
