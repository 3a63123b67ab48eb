package net.brisavik.android.auth.json.model.reservation;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Does not extend AbstractAuth, so its parcel holds only the two strings below, with no error list
 * or verErrorCd in front.
 */
public final class Warning implements Parcelable {
    public String warningCd;
    public String warningMessage;

    /** Default Constructor */
    public Warning() { }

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
    public Warning(final Parcel parcel) {
        super();
        // Code first, then message, matching writeToParcel. Both are strings, so a swap would go
        // unnoticed.
        warningCd      = parcel.readString();
        warningMessage = parcel.readString();
    }

    /**
     * Write the contents of this Parcelable instance to the specified Parcel.
     * @param out Parcel to write to.
     * @param flags The flags of this object.
     */
    @Override
    public void writeToParcel(final Parcel out, int flags) {
        // Must stay in the same order as the Parcel constructor.
        out.writeString(warningCd);
        out.writeString(warningMessage);
    }

    /** Used for recreating instances of this class on the receiver side for inter-process communication. */
    public static final Parcelable.Creator<Warning>
            CREATOR = new Parcelable.Creator<Warning>() {
        /**
         * Create an instance of this class.<br>
         * Used as an interface to a {@link Parcel}.
         * @param in the specific {@link Parcel}.
         * @return the {@link Warning} instance.
         */
        @Override
        public Warning createFromParcel(final Parcel in) {
            return new Warning(in);
        }
        /**
         * Array of {@link Warning}.<br>
         * Used as an interface to a {@link Parcel}.
         * @param size the specific size.
         * @return the {@link Warning} instances.
         */
        @Override
        public Warning[] newArray(final int size) {
            return new Warning[size];
        }
    };
}
