/*
 * Builds the model SpotDetail from a REST SpotDetail plus a spot id, picture URL and prefecture
 * name supplied by the caller. Text fields are copied, the list-like fields are set to null, the
 * rating string is parsed and the WGS latitude and longitude are converted into Japanese integer
 * coordinates.
 */
package net.brisavik.android.kankou.helper;

import android.text.TextUtils;

import net.brisavik.android.kankou.maps.GeoPointUtils;
import net.brisavik.android.kankou.maps.JapaneseGeoPoint;
import net.brisavik.android.kankou.model.SpotDetail;

public final class SpotDetailConvertHelper {
    public static SpotDetail convert(net.brisavik.android.kankou.rest.SpotDetail restSpotDetail,
                                     String spotId, String pictureURL, String prefectureName) {
        SpotDetail spotDetail = new SpotDetail();
        spotDetail.spotId = spotId;
        spotDetail.spotName = restSpotDetail.sptName;
        spotDetail.exLrgGenre = restSpotDetail.exLrgGenreCd;
        spotDetail.middleGenre = restSpotDetail.middleGenreCd;
        spotDetail.smallGenre = restSpotDetail.smallGenreName;
        spotDetail.prefectureName = prefectureName;
        // restSpotDetail and its area are both dereferenced, so neither may be null.
        spotDetail.largeAreaName = restSpotDetail.area.largeAreaName;

        spotDetail.pictureURL = pictureURL;
        spotDetail.pictures = null;
        spotDetail.summary = restSpotDetail.sptSummary;

        // A null or empty rating becomes 0.0f; any other text goes to Float.valueOf, so "3.5"
        // gives 3.5f and non-numeric text throws NumberFormatException.
        if (TextUtils.isEmpty(restSpotDetail.totalKuchikomiRating)) {
            spotDetail.rating = 0.0f;
        } else {
            spotDetail.rating = Float.valueOf(restSpotDetail.totalKuchikomiRating);
        }
        spotDetail.ratingCount = restSpotDetail.totalkuchikomiCount;
        spotDetail.visitMap = null;
        spotDetail.zipcode = restSpotDetail.postCode;
        spotDetail.address = restSpotDetail.address;

        spotDetail.category = null;
        spotDetail.access = null;
        spotDetail.period = null;
        spotDetail.price = null;
        spotDetail.facility = null;
        spotDetail.info = null;

        // contact receives only the extracted phone number, not the memo text.
        spotDetail.contact = restSpotDetail.inquiryTelNo;
        spotDetail.hp = restSpotDetail.hpUrl;

        // 位置情報
        JapaneseGeoPoint jGeoPoint = GeoPointUtils.toJapaneseGeoPoint(restSpotDetail.latitude,
                restSpotDetail.longitude);
        // x takes the longitude and y the latitude, each in thousandths of an arc-second as
        // computed by toJapaneseGeoPoint (degrees × 3600 × 1000).
        spotDetail.x = jGeoPoint.getLongitude();
        spotDetail.y = jGeoPoint.getLatitude();

        return spotDetail;
    }
}
