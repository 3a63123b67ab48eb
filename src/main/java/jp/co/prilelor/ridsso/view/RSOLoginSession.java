/*
 * Keeps the values that one login attempt carries between components: the client parameters, a
 * thumbprint, a code verifier and the base authorization request URI. It also writes them to a
 * Parcel. A subclass calls this class's Parcel constructor and writeToParcel before handling its
 * own fields, so the base fields always come first in the stream, in a fixed order.
 */
package jp.co.prilelor.ridsso.view;

import android.annotation.TargetApi;
import android.net.Uri;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import jp.co.prilelor.ridsso.RSOClientParam;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public abstract class RSOLoginSession implements Parcelable {

    @NonNull
    private RSOClientParam clientParam;
    private String thumbprint;
    private String codeVerifier;
    private Uri baseAuthZRequestUri;

    protected RSOLoginSession(@NonNull RSOClientParam clientParam) {

        // The annotation does not stop a caller from passing null, so this check makes a missing
        // parameter fail when the session is constructed.
        if (clientParam == null) {
            throw new IllegalArgumentException("Should be set SSO parameter.");
        }
        this.clientParam = clientParam;
    }

    /**
     * Reads in exactly the order writeToParcel writes: client parameters, thumbprint, code
     * verifier, then the URI as a string.
     */
    protected RSOLoginSession(Parcel in) {
        this.clientParam = in.readParcelable(RSOClientParam.class.getClassLoader());
        this.thumbprint = in.readString();
        this.codeVerifier = in.readString();
        this.baseAuthZRequestUri = Uri.parse(in.readString());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.clientParam, flags);
        dest.writeString(this.thumbprint);
        dest.writeString(this.codeVerifier);
        // The base URI must be set before the session is parceled, because toString is called on
        // it without a check.
        dest.writeString(this.baseAuthZRequestUri.toString());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @NonNull
    public RSOClientParam getClientParam() {
        return clientParam;
    }

    public String getThumbprint() {
        return thumbprint;
    }

    public void setThumbprint(@NonNull String thumbprint) {
        this.thumbprint = thumbprint;
    }

    public String getCodeVerifier() {
        return codeVerifier;
    }

    public void setCodeVerifier(@NonNull String codeVerifier) {
        this.codeVerifier = codeVerifier;
    }

    public void setBaseAuthZRequestUri(Uri baseAuthZRequestUri) {
        this.baseAuthZRequestUri = baseAuthZRequestUri;
    }

    public Uri getBaseAuthZRequestUri() {
        return this.baseAuthZRequestUri;
    }
}
