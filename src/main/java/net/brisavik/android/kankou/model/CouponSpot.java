/*
 * Holds one coupon-eligible facility as a plain record of public mutable fields with no methods,
 * so code that builds it assigns each field directly and anything left unset stays null.
 */
package net.brisavik.android.kankou.model;

/**
 * 割引対象施設.
 */
public final class CouponSpot {

	public String couponSpotId;

	public String couponId;

	public String couponTitle;

	public String spotName;

	public String postCode;

	public String address;

	public String phoneNumber;

	public String largeAreaName;
	
	public String largeAreaCD;

	public String smallAreaName;

	public String spotSummary;

	public String categoryName;

	public String openHours;

	public String regularHoliday;

	public String parking;

	public String accessInfo;

	public String phoneMemo;

	public String spotThumbnailUrl;

	public Double x;

	public Double y;

	/**
	 * Pictures come as three numbered URL and comment pairs; the comment with suffix N describes
	 * the URL with the same suffix.
	 */
	public String spotPictureUrl1;

	public String spotPictureComment1;

	public String spotPictureUrl2;

	public String spotPictureComment2;

	public String spotPictureUrl3;

	public String spotPictureComment3;

	public String recommendedMenu1;

	public String recommendedPrice1;

	public String recommendedMenu2;

	public String recommendedPrice2;
}
