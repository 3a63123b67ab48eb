/*
 * Response model for a member profile: ID, nickname, PC and smartphone email parts and statuses,
 * names in kanji, kana and Latin letters, birth date, age, sex, a no-show flag, a list of
 * addresses and several mail-magazine consent flags, on top of the shared error fields.
 * writeToParcel emits the error list and verErrorCd first, then twenty-three strings with one
 * typed MemberAddress list among them, and the Parcel constructor reads the same sequence back.
 */
package net.brisavik.android.auth.json.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class MemberInfo extends AbstractAuth implements Parcelable {
    public String capMemberId; //会員ID
    public String nickName; //ニックネーム
    public String emailId; //メールID
    public String emailDomain; //メールドメイン
    public String sendType; //送信タイプ
    public String sEmailId; //スマートフォンメールID
    public String sEmailDomain; //スマートフォンメールドメイン
    /**
     * Each name is split into family and given parts in three scripts; all six are independent
     * strings.
     */
    public String simei1Kj; //姓:漢字
    public String simei2Kj; //名:漢字
    public String simei1Kn; //姓:カナ
    public String simei2Kn; //名:カナ
    public String simei1Eng; //姓:英字
    public String simei2Eng; //名:英字
    public String birthDay; //生年月日
    /**
     * Age is stored as a string alongside birthDay; this class does not derive one from the other.
     */
    public String ages; //年齢
    public String sex; //性別
    public String noshow_flg; //NOSHOW有無
    public String email_status; //PCメール状態
    public String s_email_status; //スマートフォンメール状態
    /**
     * Unlike the strings around it, this is parceled with writeTypedList, so a null list comes
     * back as null rather than empty.
     */
    public List<MemberAddress> addr; //住所配列
    public String mailMagRcvFlg; //メールマガジン受信可否
    public String closedMailmagRcvFlg; //クローズドメールマガジン受信可否
    public String capMailmagRcvFlg; //CAPメールマガジン受信可否
    public String cldmPermission; //CLDM許可

    public MemberInfo() {
    }

    public MemberInfo(Parcel in) {
        // The two inherited fields come first, as in every AbstractAuth subclass in this package.
        error = in.createTypedArrayList(Error.CREATOR);
        verErrorCd = in.readString();
        capMemberId = in.readString();
        nickName = in.readString();
        emailId = in.readString();
        emailDomain = in.readString();
        sendType = in.readString();
        sEmailId = in.readString();
        sEmailDomain = in.readString();
        simei1Kj = in.readString();
        simei2Kj = in.readString();
        simei1Kn = in.readString();
        simei2Kn = in.readString();
        simei1Eng = in.readString();
        simei2Eng = in.readString();
        birthDay = in.readString();
        ages = in.readString();
        sex = in.readString();
        noshow_flg = in.readString();
        email_status = in.readString();
        s_email_status = in.readString();
        // Sits between s_email_status and mailMagRcvFlg on both sides; moving it on only one side
        // would misread every later string.
        addr = in.createTypedArrayList(MemberAddress.CREATOR);
        mailMagRcvFlg = in.readString();
        closedMailmagRcvFlg = in.readString();
        capMailmagRcvFlg = in.readString();
        cldmPermission = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is the contract with the constructor above, so a new field must be
        // added at the same place on both sides.
        dest.writeTypedList(error);
        dest.writeString(verErrorCd);
        dest.writeString(capMemberId);
        dest.writeString(nickName);
        dest.writeString(emailId);
        dest.writeString(emailDomain);
        dest.writeString(sendType);
        dest.writeString(sEmailId);
        dest.writeString(sEmailDomain);
        dest.writeString(simei1Kj);
        dest.writeString(simei2Kj);
        dest.writeString(simei1Kn);
        dest.writeString(simei2Kn);
        dest.writeString(simei1Eng);
        dest.writeString(simei2Eng);
        dest.writeString(birthDay);
        dest.writeString(ages);
        dest.writeString(sex);
        dest.writeString(noshow_flg);
        dest.writeString(email_status);
        dest.writeString(s_email_status);
        dest.writeTypedList(addr);
        dest.writeString(mailMagRcvFlg);
        dest.writeString(closedMailmagRcvFlg);
        dest.writeString(capMailmagRcvFlg);
        dest.writeString(cldmPermission);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MemberInfo> CREATOR = new Creator<MemberInfo>() {
        @Override
        public MemberInfo createFromParcel(Parcel in) {
            return new MemberInfo(in);
        }

        @Override
        public MemberInfo[] newArray(int size) {
            return new MemberInfo[size];
        }
    };
}
