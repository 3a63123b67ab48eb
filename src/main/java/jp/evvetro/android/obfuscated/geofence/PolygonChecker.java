/*
 * Decides whether a location lies inside a polygon of geo-area vertices by counting signed edge
 * crossings along longitude (a winding number).
 */
package jp.evvetro.android.obfuscated.geofence;

import android.location.Location;

import java.util.List;

import jp.evvetro.android.obfuscated.model.GeoAreaLocation;

/**
 * ポリゴン型ジオエリアの内外を判定
 */
public final class PolygonChecker
{
	private static double crossProduct(GeoAreaLocation pointA, GeoAreaLocation pointB, Location test) {
		return (pointB.latitude-pointA.latitude)*(test.getLongitude()-pointA.longitude) - (test.getLatitude()-pointA.latitude)*(pointB.longitude-pointA.longitude);
	}

	/**
	 * 判定本処理。 ポリゴンの内側にあれば true
	 */
	public static boolean isInside(List<GeoAreaLocation> polygon, Location currentLocation) {

		// Edges run from each vertex to the next, so a closed polygon must repeat its first vertex
		// at the end. An empty list returns false, and points exactly on an edge add nothing.
		int  polygonsSide = polygon.size() - 1;
		int  intersectCount = 0;
		// ポリゴンのサイドの数だけ for loop
		for (int i = 0; i < polygonsSide; i++) {
			// ポリゴンからサイドの両端の頂点を取得
			GeoAreaLocation pointA = polygon.get(i);
			GeoAreaLocation pointB = polygon.get(i+1);

			if(pointA.longitude <= currentLocation.getLongitude()) {
				// サイドが test point を一方向に横切っていればカウントに加える
				if(pointB.longitude > currentLocation.getLongitude())
					if(crossProduct(pointA, pointB, currentLocation) > 0)
						intersectCount++;
			} else {
				// 逆方向に横切っていればカウントから引く
				if(pointB.longitude <= currentLocation.getLongitude())
					if(crossProduct(pointA,pointB,currentLocation) < 0)
						intersectCount--;
			}
		}

		// return true if inside
		return (intersectCount != 0);
	}
}
