/*
 * Extends RSOLoginSession with an optional Account and a login hint, and is rebuilt from a Parcel
 * through CREATOR.
 */
package jp.co.prilelor.ridsso.view.clientflow;

import android.accounts.Account;
import android.annotation.TargetApi;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import jp.co.prilelor.ridsso.RSOClientParam;
import jp.co.prilelor.ridsso.view.RSOLoginSession;

@TargetApi(21)
public class RSOClientFlowSession extends RSOLoginSession {

    /**
     * Rebuilds sessions through the private Parcel constructor.
     */
    public static final Parcelable.Creator<RSOClientFlowSession> CREATOR = new Parcelable.Creator<RSOClientFlowSession>() {
        @Override
        public RSOClientFlowSession createFromParcel(Parcel source) {
            return new RSOClientFlowSession(source);
        }

        @Override
        public RSOClientFlowSession[] newArray(int size) {
            return new RSOClientFlowSession[size];
        }
    };

    private Account account;

    private String loginHint;

    /**
     * Used by this package; the account may be null and the login hint starts as null.
     */
    RSOClientFlowSession(@NonNull RSOClientParam clientParam, @Nullable Account account) {
        super(clientParam);
        this.account = account;
    }

    /**
     * Reads the superclass data first and then the hint, matching the order in writeToParcel.
     */
    private RSOClientFlowSession(Parcel in) {
        super(in);
        loginHint = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The superclass data must come first because the Parcel constructor reads in that order.
        super.writeToParcel(dest, flags);
        dest.writeString(loginHint);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getLoginHint() {
        return loginHint;
    }

    public void setLoginHint(@NonNull String loginHint) {
        this.loginHint = loginHint;
    }

    public Account getAccount() {
        return account;
    }

    public void setAccount(@Nullable Account account) {
        this.account = account;
    }
}
