/*
 * Carries one review's picture URL, comment, overall rating and visit date between Android
 * components as a Parcelable. The rating and the three date parts hold UNKNOWN until code assigns
 * them.
 */
package net.brisavik.android.kankou.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 投稿内容 view から viewmodel・model への変換の結果を受け取る.
 */
public final class PostReview implements Parcelable {

	/** 評定範囲外. */
	public static final int RATING_EXCLUDE = 0;

	/** 不明. */
	public static final int UNKNOWN = -1;

	public String mReviewPictureUrl;

	public String mComment;

	/** 総合評価 5段階評価 0は評定範囲外 */
	public int mTotalRating = UNKNOWN;

	/** 訪問日 年（西暦４桁）. */
	public int mVisitYear = UNKNOWN;

	/** 訪問日 月. */
	public int mVisitMonth = UNKNOWN;

	/** 訪問日 日. */
	public int mVisitDay = UNKNOWN;

	/**
	 * Reads the six values in the same order writeToParcel writes them; changing one order without
	 * the other shifts every later field.
	 */
	public PostReview(Parcel in) {
		mReviewPictureUrl = in.readString();
		mComment = in.readString();
		mTotalRating = in.readInt();
		mVisitYear = in.readInt();
		mVisitMonth = in.readInt();
		mVisitDay = in.readInt();
	}

	/**
	 * Leaves both strings null and the four ints at UNKNOWN.
	 */
	public PostReview() {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mReviewPictureUrl);
		dest.writeString(mComment);
		dest.writeInt(mTotalRating);
		dest.writeInt(mVisitYear);
		dest.writeInt(mVisitMonth);
		dest.writeInt(mVisitDay);
	}

	public static final Parcelable.Creator<PostReview> CREATOR = new Parcelable.Creator<PostReview>() {
		@Override
		public PostReview createFromParcel(Parcel in) {
			return new PostReview(in);
		}

		@Override
		public PostReview[] newArray(int size) {
			return new PostReview[size];
		}
	};
}
