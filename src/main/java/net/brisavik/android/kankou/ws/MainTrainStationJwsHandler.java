/*
 * Builds station rows, and a list of service areas with no duplicates, from the attributes of each
 * Station element; text content is ignored. Every Station adds one row to mMainTrainStations. The
 * first Station seen for an areaCd also adds an area row to mMainTrainAreas, whose insertion order
 * keeps the areas in first-seen order. Both collections are public, rebuilt at startDocument and
 * read by the caller after parsing.
 */
package net.brisavik.android.kankou.ws;

import android.content.ContentValues;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import jp.co.velravik.rs1.androidlib.jws.JwsHandler;

import net.brisavik.android.kankou.maps.GeoPointUtils;

import org.xml.sax.Attributes;

/**
 * 駅コードデータ
 */
public final class MainTrainStationJwsHandler extends JwsHandler {

	/**
	 * 駅コードエレメント/駅
	 */
	private static final String TRAIN_STATION_ELEMENT = "Station";

	/**
	 * 対応エリアコード
	 */
	private static final String ATTRS_MAIN_TRAIN_AREA_CODE = "areaCd";

	/**
	 * 対応エリア名
	 */
	private static final String ATTRS_MAIN_TRAIN_AREA_NAME = "areaName";

	/**
	 * 都道府県コード
	 */
	private static final String ATTRS_PREFECTURE_CODE = "prefCd";

	/**
	 * 駅コード
	 */
	private static final String ATTRS_TRAIN_STATION_CODE = "stnCd";

	/**
	 * 駅名
	 */
	private static final String ATTRS_TRAIN_STATION_NAME = "name";

	/**
	 * 駅フリガナ
	 */
	private static final String ATTRS_TRAIN_STATION_KANA_NAME = "kana";

	/**
	 * 駅名サフィックス
	 */
	private static final String TRAIN_STATION_NAME_SUFFIX = "駅";
	/**
	 * 対応エリア
	 */
	public LinkedHashMap<String, ContentValues> mMainTrainAreas;

	/**
	 * 駅情報
	 */
	public ArrayList<ContentValues> mMainTrainStations;

	/**
	 * X座標
	 */
	private static final String ATTRS_X = "X";

	/**
	 * Y座標
	 */
	private static final String ATTRS_Y = "Y";

	public MainTrainStationJwsHandler() {
		super(null);
	}

	@Override
	public void startDocument() {
		// 対応エリア
		mMainTrainAreas = new LinkedHashMap<String, ContentValues>();

		// 駅情報
		mMainTrainStations = new ArrayList<ContentValues>();
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		if (TRAIN_STATION_ELEMENT.equalsIgnoreCase(localName.length() > 0 ? localName : qName)) {
			// 対応エリアコード
			String main_train_area_cd = attributes.getValue(ATTRS_MAIN_TRAIN_AREA_CODE);
			// Later stations with the same areaCd reuse the first station's entry, so a different
			// areaName on them is ignored.
			if (!mMainTrainAreas.containsKey(main_train_area_cd)) {
				ContentValues values = new ContentValues();
				values.put("main_train_area_code", main_train_area_cd);
				values.put("main_train_area_name", attributes.getValue(ATTRS_MAIN_TRAIN_AREA_NAME));
				mMainTrainAreas.put(main_train_area_cd, values);
			}

			// 駅情報
			ContentValues values = new ContentValues();
			values.put("main_train_area_code", main_train_area_cd);
			values.put("prefecture_code", attributes.getValue(ATTRS_PREFECTURE_CODE));
			values.put("train_station_code", attributes.getValue(ATTRS_TRAIN_STATION_CODE));
			// The suffix 駅 is appended to the name attribute; for example, Shinjuku is stored as
			// Shinjuku駅.
			values.put("train_station_name",
					attributes.getValue(ATTRS_TRAIN_STATION_NAME) + TRAIN_STATION_NAME_SUFFIX);
			values.put("train_station_kana_name", attributes.getValue(ATTRS_TRAIN_STATION_KANA_NAME));
			String x = attributes.getValue(ATTRS_X);
			// A missing or empty coordinate leaves x or y out of the row; a present one is
			// converted by GeoPointUtils.parseDMS and stored as an Integer.
			if (!TextUtils.isEmpty(x)) {
				values.put("x", Integer.valueOf(GeoPointUtils.parseDMS(x)));
			}
			String y = attributes.getValue(ATTRS_Y);
			if (!TextUtils.isEmpty(y)) {
				values.put("y", Integer.valueOf(GeoPointUtils.parseDMS(y)));
			}
			mMainTrainStations.add(values);
		}
	}
}
