/*
 * Shared helpers for the circle and polygon tasks. They convert stored location and tag models
 * into Location and PPGeoAreaTag objects, and send enter and leave log events through
 * EventDispatcher with the tag IDs joined by "|". Subclasses call these helpers while building
 * results and handling events.
 */
package jp.evvetro.android.tasks;

import android.content.Context;
import android.location.Location;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import jp.evvetro.android.PPGeoArea;
import jp.evvetro.android.PPGeoAreaResult;
import jp.evvetro.android.PPGeoAreaTag;
import jp.evvetro.android.obfuscated.events.EventDispatcher;
import jp.evvetro.android.obfuscated.model.GeoAreaLocation;
import jp.evvetro.android.obfuscated.model.GeoAreaTag;

/**
 * ジオエリア関連タスク基本クラス。
 *
 *  ・{@link #toLocations(String, java.util.List)} … モデルとして取得された位置情報をロケーションオブジェクトに変換する。
 *  ・{@link #toTags(java.util.List)} … モデルとして取得されたタグ情報をタグオブジェクトに変換する。
 */
public class GeoAreaTask {

	/**
	 * 位置情報のリスト取得
	 *
	 * @param keyId ロケーションのプロバイダ名として使う文字列
	 * @param locations モデルとして定義されたもの
	 * @return ロケーションリスト
	 */
	protected static List<Location> toLocations(String keyId, List<GeoAreaLocation> locations) {
		// Never returns null: a null or empty input gives an empty list. Each model point becomes
		// a Location with keyId as its provider, and only latitude and longitude are copied.
		List<Location> geoAreaLocations = new ArrayList<Location>();

		if (locations != null && locations.size() > 0) {
			for (GeoAreaLocation location : locations) {
				Location geoAreaLocation = new Location(keyId);
				geoAreaLocation.setLatitude(location.latitude);
				geoAreaLocation.setLongitude(location.longitude);
				geoAreaLocations.add(geoAreaLocation);
			}
		}

		return geoAreaLocations;
	}

	/**
	 * タグの一覧を取得する。
	 *
	 * @param tags モデルとして定義されたもの
	 * @return タグの一覧
	 */
	protected static List<PPGeoAreaTag> toTags(List<GeoAreaTag> tags) {
		// Each numeric tag ID is turned into a string for the public tag object. A null or empty
		// input gives an empty list, never null.
		List<PPGeoAreaTag> geoAreaTags = new ArrayList<PPGeoAreaTag>();
		if (tags != null && tags.size() > 0) {
			for (GeoAreaTag tag : tags) {
				geoAreaTags.add(new PPGeoAreaTag(String.valueOf(tag.geoAreaTagId), tag.geoAreaTagName));
			}
		}
		return geoAreaTags;
	}

	/**
	 * 入場イベントのログを送信する。
	 *
	 * @param aContext 呼び出しコンテキスト
	 * @param areaId {@link jp.evvetro.android.PPGeoArea#getGeoAreaID()} で得られる ID 値の文字列表記
	 * @param geoAreaResult 移動履歴オブジェクト
	 */
	protected static void logEnter(Context aContext, String areaId, PPGeoAreaResult geoAreaResult) {
		PPGeoArea geoArea = geoAreaResult.getPpGeoArea();
		if (geoArea == null) {
			return;
		}

		// joinTagIds returns null when there are no tags, so an area without tags gets no enter
		// log. A missing name or session ID also suppresses the log.
		String geoAreaTagIds = joinTagIds(geoArea.getTags());
		String dwellTime = String.valueOf(geoAreaResult.getDwellTime());
		if (geoAreaTagIds != null && geoArea.getGeoAreaName() != null && geoAreaResult.getGeoAreaSessionID() != null) {
			EventDispatcher.at(aContext, areaId, geoArea.getGeoAreaName(), geoAreaTagIds, dwellTime, geoAreaResult.getGeoAreaSessionID());
		}
	}

	/**
	 * タグIDを取得し、連結した文字列に変換する。
	 *
	 * @param tags タグの一覧
	 * @return タグIDを連結した文字列
	 */
	private static String joinTagIds(List<PPGeoAreaTag> tags) {
		// Empty IDs are skipped, and a separator goes only between non-empty ones: IDs "3", "",
		// "7" give "3|7". If every ID is empty the result is "" rather than null, so logging still
		// goes ahead.
		if (tags == null || tags.size() == 0) {
			return null;
		}

		StringBuilder sbTagId = new StringBuilder("");
		for (PPGeoAreaTag tag : tags) {
			if (TextUtils.isEmpty(tag.getGeoAreaTagID())) {
				continue;
			}

			if (!TextUtils.isEmpty(sbTagId.toString())) {
				sbTagId.append("|");
			}
			sbTagId.append(tag.getGeoAreaTagID());
		}

		return sbTagId.toString();
	}

	/**
	 * 退場イベントのログを送信する。
	 *
	 * @param aContext 呼び出しコンテキスト
	 * @param areaId {@link jp.evvetro.android.PPGeoArea#getGeoAreaID()} で得られる ID 値の文字列表記
	 * @param geoAreaResult 移動履歴オブジェクト
	 */
	protected static void logLeave(Context aContext, String areaId, PPGeoAreaResult geoAreaResult) {
		// Unlike logEnter, a missing area falls back to empty tags and an empty name. Empty tags
		// make joinTagIds return null, though, so nothing is logged in that case either.
		List<PPGeoAreaTag> tags = new ArrayList<PPGeoAreaTag>();
		String geoAreaName = "";
		PPGeoArea geoArea = geoAreaResult.getPpGeoArea();
		if (geoArea != null) {
			tags = geoArea.getTags();
			geoAreaName = geoArea.getGeoAreaName();
		}

		String geoAreaTagIds = joinTagIds(tags);
		String dwellTime = String.valueOf(geoAreaResult.getDwellTime());
		if (geoAreaTagIds != null && geoAreaName != null && geoAreaResult.getGeoAreaSessionID() != null) {
			EventDispatcher.left(aContext, areaId, geoAreaName, geoAreaTagIds, dwellTime, geoAreaResult.getGeoAreaSessionID());
		}
	}
}
