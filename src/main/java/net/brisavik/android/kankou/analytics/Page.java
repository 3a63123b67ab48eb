/*
 * Defines a fixed set of page descriptors, each holding a display title, a page name, an optional
 * action, a prop51 value and an optional comma-separated event string. A descriptor can be written
 * into a Parcel and rebuilt field by field through CREATOR. equals, hashCode and toString all work
 * by reflection over the instance fields, so a rebuilt copy compares equal to the constant it came
 * from.
 */
package net.brisavik.android.kankou.analytics;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;

public class Page implements Parcelable {
	/**
	 * Value placed in prop51 by every constant declared below.
	 */
	static final String KOKUNAI = "kokunai";

	/**
	 * Events are one comma-separated string: APP_INSTALL, for example, carries event21 and
	 * event22, while most pages pass null for none.
	 */
	public static final Page APP_INSTALL = new Page("観光インストール起動", "appinstall", null, KOKUNAI, "event21,event22");
	public static final Page APP_LAUNCH = new Page("観光アプリ起動", "applaunch", null, KOKUNAI, "event21");
	public static final Page APP_UPDATE = new Page("観光アップデート起動", "appupdate", null, KOKUNAI, "event21,event23");
	public static final Page APP_AD_FORCE = new Page("観光AppAdForce起動", "appadforce", null, KOKUNAI, null);

	public static final Page TOP = new Page("観光トップ", "top", null, KOKUNAI, null);
	public static final Page TUTORIAL = new Page("観光チュートリアル", "tutorial", null, KOKUNAI, null);

	/**
	 * Pages that share a name are told apart only by action, as with the four coupon_spot entries
	 * list, map, condition and detail.
	 */
	public static final Page COUPON_SPOT_LIST = new Page("クーポンスポット一覧", "coupon_spot", "list", KOKUNAI, null);
	public static final Page COUPON_SPOT_MAP = new Page("クーポンスポット一覧マップ", "coupon_spot", "map", KOKUNAI, null);

	public static final Page COUPON_SPOT_CONDITION = new Page("クーポンスポット一覧条件設定", "coupon_spot", "condition", KOKUNAI, null);

	public static final Page COUPON_SPOT_DETAIL = new Page("クーポンスポット詳細", "coupon_spot", "detail", KOKUNAI, null);

	public static final Page COUPON_DETAIL = new Page("クーポン詳細", "coupon", "detail", KOKUNAI, null);

	public static final Page PUSH_SETTING = new Page("通知設定", "push_setting", null, KOKUNAI, null);
	public static final Page PUSH_SETTING_SET = new Page("ジオフェンスプッシュ設定", "push_setting", "set", KOKUNAI, null);
	public static final Page PUSH_SETTING_APP_LAUNCH = new Page("ジオフェンスプッシュ開封起動", "push_setting", "applaunch", KOKUNAI, null);

	public final String title;
	public final String name;
	public final String action;
	final String prop51;
	final String events;

	protected Page(final String title, final String name, final String action, final String prop51, final String events) {
		this.title = title;
		this.name = name;
		this.action = action;
		this.prop51 = prop51;

		// eventsにevent24を含めることはできない
		if (events != null && events.matches(".*event24.*")) {
			throw new IllegalArgumentException();
		}
		this.events = events;
	}

	/**
	 * Reads in exactly the order writeToParcel writes, so changing one order without the other
	 * shifts values into the wrong fields. This path does not run the event24 check.
	 */
	private Page(final Parcel r) {
		this.title = r.readString();
		this.name = r.readString();
		this.action = r.readString();
		this.prop51 = r.readString();
		this.events = r.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(final Parcel dest, final int flags) {
		dest.writeString(this.title);
		dest.writeString(this.name);
		dest.writeString(this.action);
		dest.writeString(this.prop51);
		dest.writeString(this.events);
	}

	@Override
	public int hashCode() {
		return HashCodeBuilder.reflectionHashCode(this);
	}

	@Override
	public boolean equals(final Object obj) {
		return EqualsBuilder.reflectionEquals(this, obj);
	}

	@Override
	public String toString() {
		return ToStringBuilder.reflectionToString(this);
	}

	/**
	 * Android looks up this static field to rebuild Page objects from a Parcel.
	 */
	public static final Creator<Page> CREATOR = new Creator<Page>() {
		@Override
		public Page createFromParcel(final Parcel r) {
			return new Page(r);
		}

		@Override
		public Page[] newArray(final int n) {
			return new Page[n];
		}
	};

	private static String appendActionString(final Page page, final String name) {
		if (TextUtils.isEmpty(page.action)) {
			return name;
		} else {
			return page.action + ":" + name;
		}
	}
}
