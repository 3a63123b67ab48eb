/*
 * Response model for a member's stored credit cards, the brand support table and two display and
 * validation strings, on top of the shared error fields. Parceling writes error, verErrorCd, the
 * card list, the nested CardBrand and then the two strings, and the Parcel constructor reads them
 * back in that order.
 */
package net.brisavik.android.auth.json.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public final class CardInfo extends AbstractAuth implements Parcelable {
    /**
     * Starts as an empty list because the Parcel constructor fills it in place with readList
     * instead of assigning a new list.
     */
    public ArrayList<CreditCard> creditCard = new ArrayList<>();
    public CardBrand cardBrand; //カードブランド対応状況
    public String cardInfoDispKbn; //カード情報表示区分
    public String cardValidateTranId; //カード検証トランザクションID

    public CardInfo() {
    }

    public CardInfo(Parcel in) {
        error = in.createTypedArrayList(Error.CREATOR);
        verErrorCd = in.readString();
        in.readList(creditCard, CreditCard.class.getClassLoader());
        cardBrand = in.readParcelable(CardInfo.class.getClassLoader());
        cardInfoDispKbn = in.readString();
        cardValidateTranId = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(error);
        dest.writeString(verErrorCd);
        dest.writeList(creditCard);
        dest.writeParcelable(cardBrand, flags);
        dest.writeString(cardInfoDispKbn);
        dest.writeString(cardValidateTranId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CardInfo> CREATOR = new Creator<CardInfo>() {
        @Override
        public CardInfo createFromParcel(Parcel in) {
            return new CardInfo(in);
        }

        @Override
        public CardInfo[] newArray(int size) {
            return new CardInfo[size];
        }
    };
}
