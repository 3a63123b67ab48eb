/*
 * Holds one sightseeing facility or hot spring's detail as public fields with no behavior; the
 * matching SpotEventDetail constructor copies them into the display model, sharing the list and
 * map fields by reference.
 */
package net.brisavik.android.kankou.model;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.TreeMap;

import jp.co.velravik.rs1.androidlib.commons.NameValueBean;

/**
 * 観光施設・温泉詳細.
 */
public final class SpotDetail {

	public String spotId;

	public String spotName;

	public String exLrgGenre;

	public String middleGenre;

	public String smallGenre;

	public String prefectureName;

	public String largeAreaName;

	public String pictureURL;

	public ArrayList<NameValueBean> pictures;

	public String summary;

	public Float rating;

	public int ratingCount;

	public TreeMap<Integer, Integer> visitMap;

	public String zipcode;

	public String address;

	public String category;

	public String access;

	public String period;

	public String price;

	/**
	 * Starts as an empty LinkedHashMap, so entries keep their insertion order and the field is
	 * non-null unless reassigned.
	 */
	public LinkedHashMap<String, String> facility = new LinkedHashMap<String, String>();

	public String info;

	public String contact;

	public String hp;

	public Integer y;

	public Integer x;
}
