/*
 * Holds one festival or event's detail as public fields with no behavior; the SpotEventDetail
 * constructor that takes it copies these fields into the display model, passing the pictures list
 * and visit map by reference.
 */
package net.brisavik.android.kankou.model;

import java.util.ArrayList;
import java.util.TreeMap;

import jp.co.velravik.rs1.androidlib.commons.NameValueBean;

/**
 * 祭・イベント詳細.
 */
public final class EventDetail {

	public String eventId;

	public String eventName;

	public String genre;

	public String prefectureName;

	public String largeAreaName;

	public String pictureURL;

	public ArrayList<NameValueBean> pictures;

	public String summary;

	public Float rating;

	public int ratingCount;

	/**
	 * Being a TreeMap, iteration visits its keys in ascending order.
	 */
	public TreeMap<Integer, Integer> visitMap;

	public String zipcode;

	public String address;

	public String place;

	public String access;

	public String period;

	public String periodDetail;

	public String price;

	public String sponsor;

	public String contact;

	public String hp;

	public String lastUpdate;

	public Integer y;

	public Integer x;
}
