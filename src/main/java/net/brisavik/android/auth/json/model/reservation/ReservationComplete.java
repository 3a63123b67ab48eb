/*
 * Holds the result of a completed reservation: its number and time, facility id and name, card
 * settlement and session data, order identifiers, booking kind and a double-booking flag. Like
 * ReservationCheck, it parcels the inherited error list and verErrorCd before its own eleven
 * strings. The Parcel constructor reads them in that same order.
 */
package net.brisavik.android.auth.json.model.reservation;

import android.os.Parcel;
import android.os.Parcelable;

import net.brisavik.android.auth.json.model.AbstractAuth;

/**
 * <PRE>
 * 予約完了時Jsonモデル Bean
 *
 * </PRE>
 */
public final class ReservationComplete extends AbstractAuth implements Parcelable {

	/** 予約番号 */
	public String rsvNo;

	/** 予約完了時間 */
	public String rsvTime;

	/** 施設ＩＤ */
	public String h_id;

	/** 施設名 */
	public String yadName;

	/** カード決済完了フラグ */
	public String cardSettleFinishFlg;

	public String addressInsErrFlg;

	/** カード決済用セッションキー */
	public String sessionKey;

	/** ２重予約フラグ */
	public String doubleBookingFlg;

	/** 注文ID */
	public String orderId;

	public String orderRowno;

	/** 予約区分 */
	public String rsvKbn;

	public ReservationComplete() {}

	public ReservationComplete(final Parcel in) {
		// The inherited error list and verErrorCd are restored first, with each Error element
		// rebuilt by AbstractAuth.Error.CREATOR.
		error = in.createTypedArrayList(AbstractAuth.Error.CREATOR);
		verErrorCd = in.readString();
		rsvNo = in.readString();
		rsvTime = in.readString();
		h_id = in.readString();
		yadName = in.readString();
		cardSettleFinishFlg = in.readString();
		addressInsErrFlg = in.readString();
		sessionKey = in.readString();
		doubleBookingFlg = in.readString();
		orderId = in.readString();
		orderRowno = in.readString();
		rsvKbn = in.readString();
	}

	@Override
	public void writeToParcel(final Parcel dest, final int flags) {
		// Must stay in step with the Parcel constructor. sessionKey is written like any other
		// string, so it is copied into the Parcel as plain text.
		dest.writeTypedList(error);
		dest.writeString(verErrorCd);
		dest.writeString(rsvNo);
		dest.writeString(rsvTime);
		dest.writeString(h_id);
		dest.writeString(yadName);
		dest.writeString(cardSettleFinishFlg);
		dest.writeString(addressInsErrFlg);
		dest.writeString(sessionKey);
		dest.writeString(doubleBookingFlg);
		dest.writeString(orderId);
		dest.writeString(orderRowno);
		dest.writeString(rsvKbn);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<ReservationComplete> CREATOR = new Parcelable.Creator<ReservationComplete>() {
		@Override
		public ReservationComplete createFromParcel(final Parcel in) {
			return new ReservationComplete(in);
		}

		@Override
		public ReservationComplete[] newArray(final int size) {
			return new ReservationComplete[size];
		}
	};
}
