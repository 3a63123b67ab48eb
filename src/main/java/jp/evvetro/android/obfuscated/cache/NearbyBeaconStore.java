/*
 * Saves fetched geo areas and reads back the ones around a device location. Saving writes the
 * areas through an AreaDao, then flattens every area's tags and locations into string rows for the
 * tag and location DAOs from GeoAreaDaoFactory. Reading starts from stored locations and caps them
 * at 90. For each kept location it rebuilds a GeoArea holding just that location plus its tags.
 */
package jp.evvetro.android.obfuscated.cache;

import android.content.Context;
import android.location.Location;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import jp.evvetro.android.obfuscated.dao.GeoAreaLocationRepository;
import jp.evvetro.android.obfuscated.dao.AreaDao;
import jp.evvetro.android.obfuscated.dao.GeoAreaTagProvider;
import jp.evvetro.android.obfuscated.factory.GeoAreaDaoFactory;
import jp.evvetro.android.obfuscated.model.GeoArea;
import jp.evvetro.android.obfuscated.model.GeoAreaLocation;
import jp.evvetro.android.obfuscated.model.GeoAreaTag;

/**
 * 周囲のビーコン情報の保存/取得を司る
 *
 */
public final class NearbyBeaconStore {
	
	/**
	 * Returns false for a null context or a null or empty list, or when any writable DAO is
	 * unavailable. Otherwise it returns true only if the area, tag and location saves all succeed.
	 */
	public static boolean saveNearbyBeacons(final Context context, final List<GeoArea> geoAreas) {
		if (context == null || geoAreas == null || 0 == geoAreas.size()) {
			return false;
		}
		
		final AreaDao areaDao = GeoAreaDaoFactory.getWritableAreaDao(context);
		if (areaDao == null) {return false;}
		boolean ret = areaDao.saveAreas(context, geoAreas);
		
		final GeoAreaTagProvider tagDao = GeoAreaDaoFactory.getWritableTagDao(context);
		final GeoAreaLocationRepository locationDao = GeoAreaDaoFactory.getWritableLocationDao(context);
		// If the tag or location DAO is missing, the result is false even though the areas were
		// already saved.
		if (tagDao != null && locationDao != null) {
			final List<List<String>> areaTags = new ArrayList<List<String>>();
			final List<List<String>> areaLocations = new ArrayList<List<String>>();
			// 取得したビーコン情報群を走査
			for (final GeoArea area : geoAreas) {
				// タグをまとめる
				for (final GeoAreaTag tag : area.tags) {
					// A tag row is [geoAreaId, geoAreaTagId, geoAreaTagName, "1"]. String.valueOf
					// turns a null name into the text "null".
					final List<String> items = new ArrayList<String>();
					items.add(String.valueOf(tag.geoAreaId));
					items.add(String.valueOf(tag.geoAreaTagId));
					items.add(String.valueOf(tag.geoAreaTagName));
					items.add("1");
					areaTags.add(items);
				}

				// ロケーションをまとめる
				for (final GeoAreaLocation loc : area.locations) {
					// A location row is [geoAreaId, num, latitude, longitude, radius, "1"].
					final List<String> items = new ArrayList<String>();
					items.add(String.valueOf(loc.geoAreaId));
					items.add(String.valueOf(loc.num));
					items.add(String.valueOf(loc.latitude));
					items.add(String.valueOf(loc.longitude));
					items.add(String.valueOf(loc.radius));
					items.add("1");
					areaLocations.add(items);
				}
			}

			boolean tagRet = tagDao.saveTags(context, areaTags);
			areaTags.clear();

			boolean locationRet = locationDao.saveLocations(context, areaLocations);
			areaLocations.clear();

			// The non-short-circuit &= means every save has already run. For example, areas true,
			// tags false and locations true give false.
			ret &= tagRet;
			ret &= locationRet;
			return ret;
		}
		return false;
	}

	/**
	 * Returns null for a null context, a missing DAO, or no stored locations. It may return an
	 * empty list when no location's area is found.
	 */
	public static List<GeoArea> getNearbyBeacons(final Context context, final Location location) {
		if (context == null) {return null;}
		
		final GeoAreaLocationRepository locationDao = GeoAreaDaoFactory.getReadableLocationDao(context);
		if (locationDao == null) {return null;}
		
		List<GeoAreaLocation> locations = null;
		
		// With no location, every stored location is loaded; otherwise only those the DAO
		// considers nearby.
		if (location == null) {
			locations = locationDao.loadAll(context);
		} else {
			locations = locationDao.findNearby(context, location.getLatitude(), location.getLongitude());
		}
		if (locations.size() == 0) {
			return null;
		}
		//一度に90箇所までにする
		if(90 < locations.size()) {
			// Distance ranking needs a location whose latitude and longitude are both non-zero.
			// Otherwise the first 90 in DAO order are kept.
			if (location != null && 0.0 != location.getLatitude() && 0.0 != location.getLongitude()) {
				final List<GeoAreaLocation> objectList = new ArrayList<GeoAreaLocation>(90);
				final float[] result = new float[1];
				final Map<GeoAreaLocation, Float> map = new HashMap<GeoAreaLocation, Float>();

				// 求めた距離から既定の距離(半径)を引き算し、10000以下の地点を残す
				for (final GeoAreaLocation areaLocation : locations) {
					Location.distanceBetween(
							location.getLatitude(), 
							location.getLongitude(), 
							areaLocation.latitude, 
							areaLocation.longitude, 
								result);
					// distanceBetween writes metres into result[0], and the radius is subtracted
					// from it. A point 1200 m away with radius 200 gives 1000 and is kept. One
					// 10300 m away gives 10100 and is dropped. Being inside the radius gives a
					// negative value, which sorts first.
					final float diff = result[0] - areaLocation.radius;
					if (diff > 10000.0F) {
						continue;
					}
					map.put(areaLocation, diff);
				}

				// 距離が近い順にソート
				final List<Entry<GeoAreaLocation, Float>> entries =
				        new ArrayList<Entry<GeoAreaLocation, Float>>(map.entrySet());
				Collections.sort(entries, new Comparator<Entry<GeoAreaLocation, Float>>() {
				    public int compare(final Entry<GeoAreaLocation, Float> o1, final Entry<GeoAreaLocation, Float> o2) {
				    	// 昇順
				        return (o1.getValue()).compareTo( o2.getValue() );
				    }
				});

				// 既定の数以内でループ
				for (final Entry<GeoAreaLocation, Float> entry : entries) {
					// After the ascending sort, the nearest 90 at most are taken.
					if(objectList.size() >= 90) {
						break;
					}
					objectList.add(entry.getKey());
				}

				locations = objectList;
			} else if(90 < locations.size()) {
				locations = locations.subList(0, 90);
			}
			
			// Every candidate may have been dropped by the 10000 m filter, leaving nothing to
			// return.
			if (locations == null || locations.size() == 0) {
				return null;
			}
		}

		final AreaDao areaDao = GeoAreaDaoFactory.getReadableAreaDao(context);
		final GeoAreaTagProvider tagDao = GeoAreaDaoFactory.getReadableTagDao(context);
		if (areaDao == null || tagDao == null) {return null;}
		
		// areasを取得
		final List<GeoArea> areas = new ArrayList<GeoArea>();
		// Each kept location yields its own entry, so an area reached through two kept locations
		// is added twice, each time with one location. Locations whose area is missing are
		// skipped.
		for (final GeoAreaLocation loc : locations) {
			final GeoArea area = areaDao.findArea(context, loc.geoAreaId);
			if (area == null) {
				continue;
			}
			
			// locationsを取得
			final List<GeoAreaLocation> locaList = new ArrayList<GeoAreaLocation>();
			locaList.add(loc);
			area.locations = locaList;

			// tagsを取得
			final List<GeoAreaTag> tagList = tagDao.findTags(context, loc.geoAreaId);
			area.tags = tagList;

			areas.add(area);
		}
		return areas;
	}
	
}
