/*
 * Turns an event detail into the spot-detail structure so that an event can be shown through
 * spot-shaped fields. convert copies the name, genre, area, summary, address, period, access,
 * sponsor, price, URL, place and last-update fields, and turns positive Japanese integer
 * coordinates into latitude and longitude through GeoPointUtils.toWorldGeoPoint. The contact text
 * is scanned by getTellNo for a hyphenated phone number. The full contact is kept as a memo only
 * when such a number is found.
 */
package net.brisavik.android.kankou.helper;

import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

import jp.co.velravik.rs1.androidlib.commons.NameValueBean;

import net.brisavik.android.kankou.maps.GeoPointUtils;
import net.brisavik.android.kankou.model.EventDetail;
import net.brisavik.android.kankou.rest.SpotDetail;

public class EventToSpotConvertHelper {

    /**
     * Whole-token match of three hyphen-separated groups of one to four digits: "03-1234-5678"
     * matches, but "TEL:03-1234-5678" or "0312345678" does not, because String.matches requires
     * the entire token to fit.
     */
    private static final String TELLNO_MATCH_PATTERN = "\\d{1,4}?-\\d{1,4}?-\\d{1,4}";

    public static SpotDetail convert(EventDetail eventDetail) {
        if (eventDetail == null)
            return null;

        // A null event gives null. Otherwise every list is created empty up front, so the adds
        // below work and callers see empty lists rather than null when pictures, price or sponsor
        // are missing.
        SpotDetail spotDetail = new SpotDetail();
        spotDetail.area = new SpotDetail.Area();
        spotDetail.sptPict = new ArrayList<>();
        spotDetail.period = new ArrayList<>();
        spotDetail.price = new ArrayList<>();
        spotDetail.trafficInfo = new ArrayList<>();
        spotDetail.facility = new ArrayList<>();

        // イベント名
        spotDetail.sptName = eventDetail.eventName;

        // 大ジャンル
        spotDetail.exLrgGenreName = eventDetail.genre;

        //都道府県名
        spotDetail.area.prefectureName = eventDetail.prefectureName;

        // 大エリア名
        spotDetail.area.largeAreaName = eventDetail.largeAreaName;

        // 座標
        if ((eventDetail.x.intValue() > 0) && (eventDetail.y.intValue() > 0)) {
            // Conversion runs only when both x and y are positive; otherwise latitude and
            // longitude keep their defaults. y is passed as latitude and x as longitude.
            LatLng latLng = GeoPointUtils.toWorldGeoPoint(eventDetail.y.intValue(), eventDetail.x.intValue());
            spotDetail.latitude = latLng.latitude;
            spotDetail.longitude = latLng.longitude;
        }

        spotDetail.sptSummary = eventDetail.summary;

        // When pictures is null, sptPict stays empty; only the value of each pair is used, as the
        // picture URL.
        if (eventDetail.pictures != null) {
            for (NameValueBean nameValue : eventDetail.pictures) {
                SpotDetail.SptPict sptPict = new SpotDetail.SptPict();
                sptPict.pictUrl = nameValue.value;
                spotDetail.sptPict.add(sptPict);
            }
        }

        // 住所
        spotDetail.address = eventDetail.address;

        // 郵便番号
        spotDetail.postCode = eventDetail.zipcode;

        // 開催期間
        SpotDetail.Period spotPeriod = new SpotDetail.Period();
        // Exactly one period entry is always added, even when both event fields are null.
        spotPeriod.periodKind = eventDetail.period;
        spotPeriod.periodInfo = eventDetail.periodDetail;
        spotDetail.period.add(spotPeriod);

        // Likewise one traffic entry is always added, holding the access text as given.
        SpotDetail.TrafficInfo trafficInfo = new SpotDetail.TrafficInfo();
        trafficInfo.accessInfo = eventDetail.access;
        spotDetail.trafficInfo.add(trafficInfo);

        // The sponsor is stored as a facility of kind "主催"; a null or empty sponsor adds nothing.
        if (!TextUtils.isEmpty(eventDetail.sponsor)) {
            SpotDetail.Facility facility = new SpotDetail.Facility();
            facility.facilityKind = "主催";
            facility.facilityInfo = eventDetail.sponsor;
            spotDetail.facility.add(facility);
        }

        if (!TextUtils.isEmpty(eventDetail.price)) {
            SpotDetail.Price price = new SpotDetail.Price();
            price.priceInfo = eventDetail.price;
            spotDetail.price.add(price);
        }

        // inquiryTelNo is null when contact is null or holds no matching token.
        if (eventDetail.contact != null) {
            spotDetail.inquiryTelNo = getTellNo(eventDetail.contact);
        }

        if ((eventDetail.contact != null) && (!TextUtils.isEmpty(spotDetail.inquiryTelNo))) {
            spotDetail.inquiryTelNoMemo = eventDetail.contact;
        }

        // URL
        spotDetail.hpUrl = eventDetail.hp;

        // 場所
        spotDetail.place = eventDetail.place;

        // 最終更新
        spotDetail.lastUpdateDate = eventDetail.lastUpdate;

        return spotDetail;
    }

    /**
     * 電話番号を取得する。
     *
     * @param contact 問い合わせ先
     * @return 抽出された電話番号
     */
    private static String getTellNo(String contact) {
        // Splits only on the full-width space U+3000, so "TEL 03-1234-5678" with a half-width
        // space stays one token and fails the match; the first matching token wins.
        for(String text : contact.split("　")){
            if(text.matches(TELLNO_MATCH_PATTERN))
                return text;
        }
        // No token matched.
        return null;
    }

}
