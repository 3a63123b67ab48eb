package net.brisavik.android.auth.json.model.reservation;

import android.os.Parcel;
import android.os.Parcelable;

import net.brisavik.android.auth.json.model.AbstractAuth;

/**
 * Point-usage figures for a reservation. All are kept as strings, with no parsing or range checks
 * here.
 */
public final class ReservationPointCheck extends AbstractAuth implements Parcelable {
    public String payPrice;
    public String payRealPrice;
    public String discountPrice;
    public String usePoint;
    public String realUsePoint;
    public String pointMaxUse;

    /** Default Constructor */
    public ReservationPointCheck() { }

    /**
     * Describe the kinds of special objects contained in this Parcelable's.
     * @return Description of special objects included in the Parcelable instance of,
     *         the flags used to return a bit mask of CONTENTS_FILE_DESCRIPTOR.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Create an object of this class.<br>
     * Used {@link Parcel} of initialization.
     * @param parcel the {@link Parcel}.
     */
    public ReservationPointCheck(final Parcel parcel) {
        super();
        // The read order mirrors writeToParcel field for field: the inherited error and verErrorCd
        // first, then the six price and point strings. Because Parcel values are positional,
        // swapping two strings here would not fail but would silently exchange their values.
        error         = parcel.createTypedArrayList(
                Error.CREATOR);
        verErrorCd    = parcel.readString();
        payPrice      = parcel.readString();
        payRealPrice  = parcel.readString();
        discountPrice = parcel.readString();
        usePoint      = parcel.readString();
        realUsePoint  = parcel.readString();
        pointMaxUse   = parcel.readString();
    }

    /**
     * Write the contents of this Parcelable instance to the specified Parcel.
     * @param out Parcel to write to.
     * @param flags The flags of this object.
     */
    @Override
    public void writeToParcel(final Parcel out, int flags) {
        // Keep in step with the Parcel constructor, which reads these in the same order.
        out.writeTypedList(error);
        out.writeString(verErrorCd);
        out.writeString(payPrice);
        out.writeString(payRealPrice);
        out.writeString(discountPrice);
        out.writeString(usePoint);
        out.writeString(realUsePoint);
        out.writeString(pointMaxUse);
    }

    /** Used for recreating instances of this class on the receiver side for inter-process communication. */
    public static final Parcelable.Creator<ReservationPointCheck>
            CREATOR = new Parcelable.Creator<ReservationPointCheck>() {
        /**
         * Create an instance of this class.<br>
         * Used as an interface to a {@link Parcel}.
         * @param in the specific {@link Parcel}.
         * @return the {@link ReservationPointCheck} instance.
         */
        @Override
        public ReservationPointCheck createFromParcel(final Parcel in) {
            return new ReservationPointCheck(in);
        }
        /**
         * Array of {@link ReservationPointCheck}.<br>
         * Used as an interface to a {@link Parcel}.
         * @param size the specific size.
         * @return the {@link ReservationPointCheck} instances.
         */
        @Override
        public ReservationPointCheck[] newArray(final int size) {
            return new ReservationPointCheck[size];
        }
    };
}
