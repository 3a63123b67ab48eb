/*
 * Bundles a member's nickname, email parts, point summary, stage details, score and benefits list
 * into one Parcelable. writeToParcel mixes strings with a nested Point, a Serializable Integer and
 * a typed BenefitsInfo list, and the Parcel constructor must read each with the matching call in
 * the same order.
 */
package net.brisavik.android.auth.json.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class MailAddress implements Parcelable {

    public String nickName; //ニックネーム
    public String emailId; //メールID
    public String emailDomain; //メールドメイン
    public Point point; // ポイント情報
    public String memberStageName; //会員ステージ名
    public String stageGroupId; //  会員ステージグループID
    public String stageStartDate; //  ステージ開始日
    public String stageEndDate; //  ステージ終了日
    /**
     * A boxed Integer so it can be null, which is why it is parceled with writeSerializable rather
     * than writeInt, since writeInt cannot carry null.
     */
    public Integer totalScore;
    public String stageRankMsg; //  ステージランクメッセージ
    public List<BenefitsInfo> benefitsInfoList; // 特典情報配列
    public String stgpFeasibilityFlg;

    public MailAddress() {
    }

    public MailAddress(Parcel in) {
        nickName = in.readString();
        emailId = in.readString();
        emailDomain = in.readString();
        // A null point written by writeParcelable comes back here as null.
        point = in.readParcelable(MailAddress.class.getClassLoader());
        memberStageName = in.readString();
        stageGroupId = in.readString();
        stageStartDate = in.readString();
        stageEndDate = in.readString();
        // The cast holds because writeSerializable stored an Integer or null at this position.
        totalScore = (Integer) in.readSerializable();
        stageRankMsg = in.readString();
        // createTypedArrayList returns null, not an empty list, when a null list was written.
        benefitsInfoList = in.createTypedArrayList(BenefitsInfo.CREATOR);
        stgpFeasibilityFlg = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(nickName);
        dest.writeString(emailId);
        dest.writeString(emailDomain);
        dest.writeParcelable(point, flags);
        dest.writeString(memberStageName);
        dest.writeString(stageGroupId);
        dest.writeString(stageStartDate);
        dest.writeString(stageEndDate);
        dest.writeSerializable(totalScore);
        dest.writeString(stageRankMsg);
        dest.writeTypedList(benefitsInfoList);
        dest.writeString(stgpFeasibilityFlg);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MailAddress> CREATOR = new Creator<MailAddress>() {
        @Override
        public MailAddress createFromParcel(Parcel in) {
            return new MailAddress(in);
        }

        @Override
        public MailAddress[] newArray(int size) {
            return new MailAddress[size];
        }
    };
}
