/*
 * Holds the data of a reservation confirmation response and moves it between Android components as
 * a Parcelable, with the error list and verErrorCd coming from AbstractAuth. Writing and reading
 * go through one fixed sequence: writeToParcel puts each value into the Parcel in declaration
 * order, and the Parcel constructor takes them back in that same order. CREATOR connects the two,
 * since Android calls createFromParcel, which runs that constructor. Strings travel as strings,
 * the lists as typed lists, nested objects as Parcelables with their class name, and the Integer
 * counters as Serializable values so that null can cross over.
 */
package net.brisavik.android.auth.json.model.reservation;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import net.brisavik.android.auth.json.model.AbstractAuth;
import net.brisavik.android.auth.json.model.CreditCard;

/**
 * Carries no behaviour beyond parcelling, and its fields are public and mutable. A field added
 * here must also be written in writeToParcel and read in the Parcel constructor, each at the same
 * position in the sequence.
 */
public final class ReservationConfirm extends AbstractAuth implements Parcelable {
    public String sessionKey;
    public String yadName;
    public String planName;
    public String roomTypeName;
    public String midnightFlg;
    public String settleCd;
    public String mealType;
    public String checkinDate;
    public String stayCnt;
    public String checkinTime;
    public String roomCnt;
    /**
     * Travels as a typed list of PersonsPerRoom, so no class name is written per element. A null
     * list is written as length -1 and read back as null, not as an empty list.
     */
    public List<PersonsPerRoom> rsvInfo;
    public String priceNinmaiFlg;
    public List<PricePerDay> rsvDetailInfo;
    public String totalPrice;
    public String serviceFlg;
    public String serviceRate;
    public String service;
    public String useCommonPoint;
    public String usePoint;
    public String discountCouponId;
    public String discountCouponName;
    public String discountPrice;
    public String payReal;
    public String priceMemo;
    public String rsvChangeEndDay;
    public String rsvCancelEndDay;
    /**
     * Written with writeParcelable, which puts the concrete class name before the contents. The
     * reader resolves that class through the class loader passed to readParcelable.
     */
    public CapMember cap;
    public String memberEMail;
    public String memberName;
    public Deposit deposit;
    public Cancel cancel;
    public String creditCardSettle;
    public CreditCard creditCardInfo;
    public String questContents;
    public String reply;
    public String yadRequest;
    public String pamphFlg;
    public String cldmPermission;
    public String mailMagRcvFlg;
    public String prefectureCd;
    public String closedMailmagRcvFlg;
    public String capMailmagRcvFlg;
    public String pointRate;
    public String orderId;
    public String orderRowno;
    public String cardIlleUsedLevel;
    public String cardValidateTranId;
    /**
     * Boxed rather than int so that an absent value can stay null. That is why these counters go
     * through writeSerializable instead of writeInt.
     */
    public Integer commonGetPoint;
    public Integer commonCmpGetPoint;
    public Integer restCommonGetPoint;
    public Integer limitedGetPoint;
    public Integer totalGetPoint;
    public String pointInfoPageUrl;
    public String stgpFeasibilityFlg;
    public String memberStageName;
    public Integer stgpGetPoint;
    public Integer totalGetScore;
    public String scoreInfoPageUrl;
    public String memberStageCd;
    public String stageGroupCd;
    public String defaultPointRate;
    public String stgpPointRate;
    public String pointCampaignRate;
    public String pointIconKbn;
    public String siteCatalystPointCampaignRate;

    /** Default Constructor */
    public ReservationConfirm() { }

    /**
     * Describe the kinds of special objects contained in this Parcelable's.
     * @return Description of special objects included in the Parcelable instance of,
     *         the flags used to return a bit mask of CONTENTS_FILE_DESCRIPTOR.
     */
    @Override
    public int describeContents() {
        // Zero means the parcel holds no file descriptors. No field here is a descriptor.
        return 0;
    }

    /**
     * Create an object of this class.<br>
     * Used {@link Parcel} of initialization.
     * @param parcel the {@link Parcel}.
     */
    public ReservationConfirm(final Parcel parcel) {
        // From here on, each read must mirror a write in writeToParcel at the same position.
        // Parcel keeps no field names, so one missing or swapped read makes every later value land
        // in the wrong field. For example, if one extra string were written before stayCnt but not
        // read, stayCnt would receive that string and checkinTime would receive stayCnt.
        super();
        // The inherited fields come first because writeToParcel writes error and verErrorCd before
        // its own fields. They are rebuilt through Error.CREATOR.
        error       = parcel.createTypedArrayList(Error.CREATOR);
        verErrorCd  = parcel.readString();
        sessionKey  = parcel.readString();
        yadName     = parcel.readString();
        planName    = parcel.readString();
        roomTypeName= parcel.readString();
        midnightFlg = parcel.readString();
        settleCd    = parcel.readString();
        mealType    = parcel.readString();
        checkinDate = parcel.readString();
        stayCnt     = parcel.readString();
        checkinTime = parcel.readString();
        roomCnt     = parcel.readString();
        // Rebuilds the list with PersonsPerRoom.CREATOR. The element type must match the one
        // written by writeTypedList(rsvInfo), because the Parcel does not record it.
        rsvInfo     = parcel.createTypedArrayList(
                PersonsPerRoom.CREATOR);
        priceNinmaiFlg    = parcel.readString();
        rsvDetailInfo     = parcel.createTypedArrayList(
                PricePerDay.CREATOR);
        totalPrice        = parcel.readString();
        serviceFlg        = parcel.readString();
        serviceRate       = parcel.readString();
        service           = parcel.readString();
        useCommonPoint    = parcel.readString();
        usePoint          = parcel.readString();
        discountCouponId  = parcel.readString();
        discountCouponName= parcel.readString();
        discountPrice     = parcel.readString();
        payReal           = parcel.readString();
        priceMemo         = parcel.readString();
        rsvChangeEndDay   = parcel.readString();
        rsvCancelEndDay   = parcel.readString();
        // Reads CapMember, Deposit, Cancel and CreditCard with ReservationPlan's class loader. The
        // loader is used to find the class named in the parcel and its CREATOR. A null written by
        // writeParcelable comes back here as null.
        cap               = parcel.readParcelable(
                ReservationPlan.class.getClassLoader());
        memberEMail       = parcel.readString();
        memberName        = parcel.readString();
        deposit           = parcel.readParcelable(
                ReservationPlan.class.getClassLoader());
        cancel            = parcel.readParcelable(
                ReservationPlan.class.getClassLoader());
        creditCardSettle  = parcel.readString();
        creditCardInfo    = parcel.readParcelable(
                ReservationPlan.class.getClassLoader());
        questContents     = parcel.readString();
        reply             = parcel.readString();
        yadRequest        = parcel.readString();
        pamphFlg          = parcel.readString();
        cldmPermission    = parcel.readString();
        mailMagRcvFlg     = parcel.readString();
        prefectureCd      = parcel.readString();
        closedMailmagRcvFlg = parcel.readString();
        capMailmagRcvFlg  = parcel.readString();
        pointRate         = parcel.readString();
        orderId           = parcel.readString();
        orderRowno        = parcel.readString();
        cardIlleUsedLevel = parcel.readString();
        cardValidateTranId= parcel.readString();
        // readSerializable returns an Object, so the cast restores the Integer. A null that was
        // written comes back as null, and casting null to Integer does not throw.
        commonGetPoint    = (Integer) parcel.readSerializable();
        commonCmpGetPoint = (Integer) parcel.readSerializable();
        restCommonGetPoint= (Integer) parcel.readSerializable();
        limitedGetPoint   = (Integer) parcel.readSerializable();
        totalGetPoint     = (Integer) parcel.readSerializable();
        pointInfoPageUrl  = parcel.readString();
        stgpFeasibilityFlg= parcel.readString();
        memberStageName   = parcel.readString();
        stgpGetPoint      = (Integer) parcel.readSerializable();
        totalGetScore     = (Integer) parcel.readSerializable();
        scoreInfoPageUrl  = parcel.readString();
        memberStageCd     = parcel.readString();
        stageGroupCd      = parcel.readString();
        defaultPointRate  = parcel.readString();
        stgpPointRate     = parcel.readString();
        pointCampaignRate = parcel.readString();
        pointIconKbn      = parcel.readString();
        siteCatalystPointCampaignRate = parcel.readString();
    }

    /**
     * Write the contents of this Parcelable instance to the specified Parcel.
     * @param out Parcel to write to.
     * @param flags The flags of this object.
     */
    @Override
    public void writeToParcel(final Parcel out, int flags) {
        // The first two writes are the AbstractAuth fields, matching the first two reads in the
        // Parcel constructor. Everything after them follows this class's field order.
        out.writeTypedList(error);
        out.writeString(verErrorCd);
        out.writeString(sessionKey);
        out.writeString(yadName);
        out.writeString(planName);
        out.writeString(roomTypeName);
        out.writeString(midnightFlg);
        out.writeString(settleCd);
        out.writeString(mealType);
        out.writeString(checkinDate);
        out.writeString(stayCnt);
        out.writeString(checkinTime);
        out.writeString(roomCnt);
        // Paired with createTypedArrayList(PersonsPerRoom.CREATOR) in the constructor.
        // rsvDetailInfo two lines below pairs with PricePerDay.CREATOR in the same way.
        out.writeTypedList(rsvInfo);
        out.writeString(priceNinmaiFlg);
        out.writeTypedList(rsvDetailInfo);
        out.writeString(totalPrice);
        out.writeString(serviceFlg);
        out.writeString(serviceRate);
        out.writeString(service);
        out.writeString(useCommonPoint);
        out.writeString(usePoint);
        out.writeString(discountCouponId);
        out.writeString(discountCouponName);
        out.writeString(discountPrice);
        out.writeString(payReal);
        out.writeString(priceMemo);
        out.writeString(rsvChangeEndDay);
        out.writeString(rsvCancelEndDay);
        // Passes flags on to the nested object's own writeToParcel. A null cap is written as a
        // null marker, so the reader stays aligned.
        out.writeParcelable(cap, flags);
        out.writeString(memberEMail);
        out.writeString(memberName);
        out.writeParcelable(deposit, flags);
        out.writeParcelable(cancel, flags);
        out.writeString(creditCardSettle);
        out.writeParcelable(creditCardInfo, flags);
        out.writeString(questContents);
        out.writeString(reply);
        out.writeString(yadRequest);
        out.writeString(pamphFlg);
        out.writeString(cldmPermission);
        out.writeString(mailMagRcvFlg);
        out.writeString(prefectureCd);
        out.writeString(closedMailmagRcvFlg);
        out.writeString(capMailmagRcvFlg);
        out.writeString(pointRate);
        out.writeString(orderId);
        out.writeString(orderRowno);
        out.writeString(cardIlleUsedLevel);
        out.writeString(cardValidateTranId);
        // The Integer counters are written as Serializable so the reader can tell null from a
        // value. This keeps them apart from the plain strings around them.
        out.writeSerializable(commonGetPoint);
        out.writeSerializable(commonCmpGetPoint);
        out.writeSerializable(restCommonGetPoint);
        out.writeSerializable(limitedGetPoint);
        out.writeSerializable(totalGetPoint);
        out.writeString(pointInfoPageUrl);
        out.writeString(stgpFeasibilityFlg);
        out.writeString(memberStageName);
        out.writeSerializable(stgpGetPoint);
        out.writeSerializable(totalGetScore);
        out.writeString(scoreInfoPageUrl);
        out.writeString(memberStageCd);
        out.writeString(stageGroupCd);
        out.writeString(defaultPointRate);
        out.writeString(stgpPointRate);
        out.writeString(pointCampaignRate);
        out.writeString(pointIconKbn);
        out.writeString(siteCatalystPointCampaignRate);
    }

    /** Used for recreating instances of this class on the receiver side for inter-process communication. */
    public static final Parcelable.Creator<ReservationConfirm>
            CREATOR = new Parcelable.Creator<ReservationConfirm>() {
        /**
         * Create an instance of this class.<br>
         * Used as an interface to a {@link Parcel}.
         * @param in the specific {@link Parcel}.
         * @return the {@link ReservationConfirm} instance.
         */
        @Override
        public ReservationConfirm createFromParcel(final Parcel in) {
            // Delegates to the Parcel constructor, so the read order lives only in that
            // constructor.
            return new ReservationConfirm(in);
        }
        /**
         * Array of {@link ReservationConfirm}.<br>
         * Used as an interface to a {@link Parcel}.
         * @param size the specific size.
         * @return the {@link ReservationConfirm} instances.
         */
        @Override
        public ReservationConfirm[] newArray(final int size) {
            // Returns an array whose slots are all null. The Parcel machinery fills them, one
            // createFromParcel call per element.
            return new ReservationConfirm[size];
        }
    };
}
