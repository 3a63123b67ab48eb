/*
 * Extends the base login session with an OAuth-style state and nonce for the add-account flow.
 * These two strings are appended to the Parcel after the base fields and read back in the same
 * order. CREATOR rebuilds instances through the private Parcel constructor.
 */
package jp.co.prilelor.ridsso.view.addaccount;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import jp.co.prilelor.ridsso.RSOClientParam;
import jp.co.prilelor.ridsso.view.RSOLoginSession;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
/*package*/ class RSOAddAccountSession extends RSOLoginSession {

    private String state;
    private String nonce;

    RSOAddAccountSession(@NonNull RSOClientParam ssoParams) {
        super(ssoParams);
    }

    /**
     * The base class must consume its fields first, so super(in) runs before state and nonce are
     * read, in the same order writeToParcel writes them.
     */
    private RSOAddAccountSession(Parcel in) {
        super(in);
        this.state = in.readString();
        this.nonce = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.state);
        dest.writeString(this.nonce);
    }

    /**
     * The Parcel framework looks up this static field by name to rebuild sessions and arrays of
     * sessions.
     */
    public static final Parcelable.Creator<RSOAddAccountSession> CREATOR = new Parcelable.Creator<RSOAddAccountSession>() {
        @Override
        public RSOAddAccountSession createFromParcel(Parcel source) {
            return new RSOAddAccountSession(source);
        }

        @Override
        public RSOAddAccountSession[] newArray(int size) {
            return new RSOAddAccountSession[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public String getState() {
        return state;
    }

    public void setState(@NonNull String state) {
        this.state = state;
    }

    public String getNonce() {
        return nonce;
    }

    public void setNonce(@NonNull String nonce) {
        this.nonce = nonce;
    }

}
