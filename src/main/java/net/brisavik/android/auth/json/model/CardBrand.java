/*
 * Holds one support-status string per card brand (Visa, Mastercard, Diners, JCB, American Express)
 * and parcels them as five strings. CardInfo embeds it through writeParcelable, so this CREATOR
 * rebuilds it on the read side.
 */
package net.brisavik.android.auth.json.model;

import android.os.Parcel;
import android.os.Parcelable;

public final class CardBrand implements Parcelable {
    public String cardBrandVisa; //Visa対応状態
    public String cardBrandMast; //MASTER_CARD対応状態
    public String cardBrandDns; //DINERS対応状態
    public String cardBrandJcb; //JCB_CARD対応状態
    public String cardBrandAmex; //AMERICAN_EXPRESS_CARD対応状態

    public CardBrand() {
    }

    public CardBrand(Parcel in) {
        // The read order must match writeToParcel field for field; swapping two lines would
        // quietly put one brand's status into another brand's field, since all five are strings.
        cardBrandVisa = in.readString();
        cardBrandMast = in.readString();
        cardBrandDns = in.readString();
        cardBrandJcb = in.readString();
        cardBrandAmex = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(cardBrandVisa);
        dest.writeString(cardBrandMast);
        dest.writeString(cardBrandDns);
        dest.writeString(cardBrandJcb);
        dest.writeString(cardBrandAmex);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CardBrand> CREATOR = new Creator<CardBrand>() {
        @Override
        public CardBrand createFromParcel(Parcel in) {
            return new CardBrand(in);
        }

        @Override
        public CardBrand[] newArray(int size) {
            return new CardBrand[size];
        }
    };
}
