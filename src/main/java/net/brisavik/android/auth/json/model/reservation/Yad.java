package net.brisavik.android.auth.json.model.reservation;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Holds only a name. It does not extend AbstractAuth, so no error fields are parcelled.
 */
public final class Yad implements Parcelable {
    public String yadName;

    /** Default Constructor */
    public Yad() { }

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
    public Yad(final Parcel parcel) {
        super();
        // This single string is the whole parcel payload. A null name is written and read back as
        // null.
        yadName = parcel.readString();
    }

    /**
     * Write the contents of this Parcelable instance to the specified Parcel.
     * @param out Parcel to write to.
     * @param flags The flags of this object.
     */
    @Override
    public void writeToParcel(final Parcel out, int flags) {
        // Adding a field means adding its read at the same position in the Parcel constructor.
        out.writeString(yadName);
    }

    /** Used for recreating instances of this class on the receiver side for inter-process communication. */
    public static final Parcelable.Creator<Yad>
            CREATOR = new Parcelable.Creator<Yad>() {
        /**
         * Create an instance of this class.<br>
         * Used as an interface to a {@link Parcel}.
         * @param in the specific {@link Parcel}.
         * @return the {@link Yad} instance.
         */
        @Override
        public Yad createFromParcel(final Parcel in) {
            return new Yad(in);
        }
        /**
         * Array of {@link Yad}.<br>
         * Used as an interface to a {@link Parcel}.
         * @param size the specific size.
         * @return the {@link Yad} instances.
         */
        @Override
        public Yad[] newArray(final int size) {
            return new Yad[size];
        }
    };
}
