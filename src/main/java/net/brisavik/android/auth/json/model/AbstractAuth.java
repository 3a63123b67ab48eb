/*
 * Base for the response models that carry an error list and a version error code. It does not
 * implement Parcelable itself: each subclass writes error and then verErrorCd at the head of its
 * own parcel data, and reads them back first.
 */
package net.brisavik.android.auth.json.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public abstract class AbstractAuth {

    public List<Error> error; //エラー配列<Hash>

    public String verErrorCd; //バージョンエラーコード

    /**
     * Each error is a code and a message, parceled as two strings in that order.
     */
    public static class Error implements Parcelable {
        public String errorCd;  //エラーコード
        public String message;  //エラーメッセージ

        public Error() {
        }

        public Error(Parcel in) {
            errorCd = in.readString();
            message = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(errorCd);
            dest.writeString(message);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<Error> CREATOR = new Creator<Error>() {
            @Override
            public Error createFromParcel(Parcel in) {
                return new Error(in);
            }

            @Override
            public Error[] newArray(int size) {
                return new Error[size];
            }
        };
    }
}
