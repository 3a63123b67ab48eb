package net.brisavik.android.auth.json.model.reservation;

import android.os.Parcel;
import android.os.Parcelable;

import net.brisavik.android.auth.json.model.AbstractAuth;

/**
 * Carries a single Plan alongside the inherited error fields.
 */
public final class ReservationPlan extends AbstractAuth implements Parcelable {
    public Plan plan;

    /** Default Constructor */
    public ReservationPlan() { }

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
    public ReservationPlan(final Parcel parcel) {
        super();
        // Reads must follow writeToParcel exactly: the error list, then verErrorCd, then plan. A
        // null plan written by writeParcelable reads back as null.
        error      = parcel.createTypedArrayList(
                Error.CREATOR);
        verErrorCd = parcel.readString();
        plan       = parcel.readParcelable(
                ReservationPlan.class.getClassLoader());
    }

    /**
     * Write the contents of this Parcelable instance to the specified Parcel.
     * @param out Parcel to write to.
     * @param flags The flags of this object.
     */
    @Override
    public void writeToParcel(final Parcel out, int flags) {
        // Same order as the Parcel constructor, so change both together.
        out.writeTypedList(error);
        out.writeString(verErrorCd);
        out.writeParcelable(plan, flags);
    }

    /** Used for recreating instances of this class on the receiver side for inter-process communication. */
    public static final Parcelable.Creator<ReservationPlan>
            CREATOR = new Parcelable.Creator<ReservationPlan>() {
        /**
         * Create an instance of this class.<br>
         * Used as an interface to a {@link Parcel}.
         * @param in the specific {@link Parcel}.
         * @return the {@link ReservationPlan} instance.
         */
        @Override
        public ReservationPlan createFromParcel(final Parcel in) {
            return new ReservationPlan(in);
        }
        /**
         * Array of {@link ReservationPlan}.<br>
         * Used as an interface to a {@link Parcel}.
         * @param size the specific size.
         * @return the {@link ReservationPlan} instances.
         */
        @Override
        public ReservationPlan[] newArray(final int size) {
            return new ReservationPlan[size];
        }
    };
}
