/*
 * Address section of the detail screen. setParam writes the postal code and address into one label
 * and, when location is available, a rough distance from the last known position, with a walking
 * time for short distances. Tapping the map icon posts a MapClickEvent on the bus from
 * BusHolder.get(). setPostCode must run before setAddress, because it replaces the text while
 * setAddress appends with a separating space.
 */
package net.brisavik.android.kankou.view;

import android.content.Context;
import android.location.Location;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.math.BigDecimal;
import java.text.DecimalFormat;

import jp.co.velravik.rs1.androidlib.location.LocationUtils;

import net.brisavik.android.kankou.BusHolder;
import net.brisavik.android.kankou.DebugLog;
import net.brisavik.android.kankou.R;
import net.brisavik.android.kankou.listener.MapClickEvent;
import net.brisavik.android.kankou.rest.SpotDetail;
import net.brisavik.android.kankou.util.PermissionUtil;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

/**
 * 詳細画面：アドレス情報
 */
@EViewGroup(R.layout.view_detail_info_address)
public class SpotEventGourmetDetailInfoAddressView extends LinearLayout {

    /**
     * 住所
     */
    @ViewById(R.id.detail_info_address_text)
    TextView mAddressText;

    /**
     * 目安
     */
    @ViewById(R.id.detail_info_Indication_text)
    TextView mIndicationText;

    @Click(R.id.spot_event_detail_info_address_map)
    void onIconClick(View view){
        BusHolder.get().post(new MapClickEvent());
    }

    public SpotEventGourmetDetailInfoAddressView(Context context) {
        super(context);
    }

    public SpotEventGourmetDetailInfoAddressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setParam(final SpotDetail detail) {
        setPostCode(detail.postCode);
        setAddress(detail.address);
        setIndication(detail);
    }

    private void setPostCode( String postCode ) {
        if( TextUtils.isEmpty( postCode ) ){
            return;
        }
        // Replaces any earlier text, so this starts the label.
        mAddressText.setText("〒" + postCode);
    }

    private void setAddress( String address ) {
        if( TextUtils.isEmpty( address ) ){
            return;
        }
        // A space is added only when text is already there; e.g. code 123-4567 and address X give
        // "〒123-4567 X".
        if( mAddressText.length() > 0 ){
            mAddressText.append(" ");
        }
        mAddressText.append(address);
    }

    private void setIndication(SpotDetail detail) {
        // A result of 1 from the permission check hides the indication and skips the location
        // lookup.
        if ( 1 == PermissionUtil.checkSelfPermissionGroup( getContext(), PermissionUtil.PERMISSION_GROUP_LOCATION ) ) {
            mIndicationText.setVisibility(GONE);
            return;
        }

        Location currentLocation = LocationUtils.getLastKnownLocation(getContext());

        // Both coordinates exactly 0.0 count as missing, so no distance is shown.
        if ((currentLocation == null) || (isEmptyLatLng(detail))) {
            mIndicationText.setVisibility(GONE);
            return;
        }

        // 目安の情報を書く
        mIndicationText.setVisibility(VISIBLE);

        // distanceBetween writes the distance in metres to results[0]; the other slots receive
        // bearings and are not read here.
        float results[] = new float[3];
        Location.distanceBetween(
                currentLocation.getLatitude(),
                currentLocation.getLongitude(),
                detail.latitude,
                detail.longitude,
                results);
        float distance = results[0];

        // Beyond 20 km, e.g. 32,849 m, the indication is hidden again after having been made
        // visible.
        if (distance > 20000) {
            mIndicationText.setVisibility(GONE);
            return;
        }

        mIndicationText.setText("現在地から目安");
        mIndicationText.append(createIndicationText(distance));

        // Under 3 km the walking time is added; e.g. 2,450 m gives "現在地から目安2.5Km（31分）".
        if (distance < 3000) {
            mIndicationText.append(createWorkRangeText(distance));
        }
    }

    private boolean isEmptyLatLng(SpotDetail detail) {
        return detail.latitude == 0.0 && detail.longitude == 0.0;
    }

    private String createIndicationText(float value) {
        DebugLog.d("createIndicationText", "value:" + value);
        // Math.round can reach 1000 inside the under-1 km branch: 999.6 shows as "1000m", and
        // 149.4 shows as "149m".
        int intVal = Math.round(value);

        // 1km未満は「149m」の表示
        if (value < 1000) {
            return String.format("%dm", intVal);
        } else {
            // 1km以上は小数点第二位を四捨五入したKmで表示 「32.8Km」の表示
            BigDecimal decVal = new BigDecimal(value / 1000.0);
            // Rounds half up to one decimal; e.g. 2450 m gives 2.45, shown as "2.5Km", and 32849 m
            // gives "32.8Km".
            return String.format("%.1fKm", decVal.setScale(1, BigDecimal.ROUND_HALF_UP));
        }
    }

    private String createWorkRangeText(float value) {
        // 3km未満は徒歩で80m/分の計算(80mで0:01)で算出
        double minute = Math.ceil(value / 80);
        // Pattern "0" prints the whole number with no decimal part, e.g. "（31分）".
        return String.format("（%s分）", new DecimalFormat("0").format(minute));
    }
}
