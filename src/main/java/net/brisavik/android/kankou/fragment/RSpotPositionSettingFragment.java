/*
 * Lets the user choose a location by panning a map. The chosen point is whatever lies under the
 * camera centre when the button is pressed. When the embedded SupportMapFragment delivers its map,
 * the code wraps it in MapV2Util, turns on my-location, moves the map to the host's start point at
 * zoom 15, and only then wires the button. The host activity supplies the start point and receives
 * the result through SpotPositionSettingListener. Failures to get the device location are reported
 * with a toast.
 */
package net.brisavik.android.kankou.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import net.brisavik.android.kankou.R;
import net.brisavik.android.kankou.maps.MapV2Util;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.ViewById;

import calvizo.core.util.ToastUtil;

/**
 * スポット位置設定Fragment
 */
@EFragment
public class RSpotPositionSettingFragment extends Fragment
        implements MapV2Util.OnMyLocationFailedListener {

    @ViewById(R.id.btn_setting)
    Button mBtnSetting;

    @InstanceState
    boolean mInitialSearch = true;

    /**
     * This flag is not saved, so a recreated instance starts at true again. Within one instance,
     * only the first map-ready callback applies the default location.
     */
    boolean mInitialStart = true;

    private GoogleMap mGoogleMap;

    private MapV2Util mMapV2Util;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_r_spot_position_setting, container, false);
        // Maps is initialised with the activity before the map fragment is used.
        MapsInitializer.initialize(getActivity());
        return v;
    }

    @AfterViews
    void initAfterViews() {
        // If no child fragment with this id exists, or it is not a SupportMapFragment, nothing is
        // set up and the button never gets a listener.
        Fragment mapFragment = getChildFragmentManager().findFragmentById(R.id.map_fragment);
        if (mapFragment instanceof SupportMapFragment) {
            ((SupportMapFragment) mapFragment).getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    mGoogleMap = googleMap;
                    mMapV2Util = new MapV2Util(getActivity(), mGoogleMap);
                    mMapV2Util.setMyLocationEnabled(true);
                    // The listener is attached only once the map is ready, so taps made earlier do
                    // nothing.
                    mBtnSetting.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The camera target is the point shown at the centre of the map, which
                            // is what the user is choosing.
                            LatLng latLng = mMapV2Util.getGoogleMap().getCameraPosition().target;
                            FragmentActivity activity = getActivity();
                            // If the host does not implement the callback, the tap is ignored.
                            if (activity instanceof SpotPositionSettingListener) {
                                ((SpotPositionSettingListener) activity).onSettingFinished(latLng.latitude, latLng.longitude);
                            }
                        }
                    });

                    // The default location is applied first. If the host implements the listener,
                    // the setCenterAndZoom call further down replaces it with the host's centre.
                    if (mInitialStart) {
                        // 初回起動時はデフォルト位置を設定
                        mMapV2Util.setDefaultLocation();
                        mInitialStart = false;
                    }

                    mMapV2Util.setOnMyLocationFailedListener(RSpotPositionSettingFragment.this);
                    FragmentActivity activity = getActivity();
                    if (activity instanceof SpotPositionSettingListener) {
                        LatLng latLng = ((SpotPositionSettingListener) activity).getCenterPosition();
                        mMapV2Util.setCenterAndZoom(latLng, 15f, false, false);
                    }
                }
            });
        }
    }

    @Override
    public void onMyLocationFailed(MapV2Util util) {
        // 位置情報取得に失敗した場合はトーストで通知する
        ToastUtil.showToast(getActivity(), R.string.mylocation_failed);
    }

    /**
     * 位置設定コールバックインターフェース
     */
    public interface SpotPositionSettingListener {

        /**
         * マップ初期表示の中心位置を返す
         *
         * @return 緯度、経度設定値
         */
        LatLng getCenterPosition();

        /**
         * 位置設定完了通知
         *
         * @param latitude  選択された地点の緯度
         * @param longitude 選択された地点の経度
         */
        void onSettingFinished(Double latitude, Double longitude);

    }
}
