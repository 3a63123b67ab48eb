/*
 * Shows one spot or event on a Google map held in a child SupportMapFragment. After the views
 * exist, initAfterViews requests the map asynchronously. When the map is ready, the code wraps it
 * in MapV2Util, enables the my-location layer if location permission is granted, and moves to a
 * default location the first time. If the host activity implements SpotEventDetailMapListener, it
 * supplies the position, name and address used for a marker with its info window open and for
 * centering the camera. A failed location lookup shows a toast.
 */
package net.brisavik.android.kankou.fragment;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import net.brisavik.android.kankou.R;
import net.brisavik.android.kankou.maps.MapV2Util;
import net.brisavik.android.kankou.util.PermissionUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.InstanceState;

import calvizo.core.util.ToastUtil;

@EFragment
public class SpotEventDetailMapFragment extends Fragment implements MapV2Util.OnMyLocationFailedListener {

    @InstanceState
    boolean mInitialSearch = true;
    /**
     * Not saved in instance state, so a fragment recreated from saved state applies the default
     * location again.
     */
    boolean mInitialStart = true;

    private GoogleMap mGoogleMap;
    private MapV2Util mMapV2Util;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle
            savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_spot_event_gourme_detail_map, container, false);

        // Initializes the Maps API before the ready callback builds marker options.
        MapsInitializer.initialize(getActivity());

        return view;
    }

    @AfterViews
    void initAfterViews() {

        // The map is a child fragment from the layout; if it is missing or of another type,
        // nothing is set up and no error is shown.
        Fragment mapFragment = getChildFragmentManager().findFragmentById(R.id.map_fragment);
        if (mapFragment instanceof SupportMapFragment) {
            ((SupportMapFragment) mapFragment).getMapAsync(new OnMapReadyCallback() {

                @Override
                public void onMapReady(GoogleMap googleMap) {
                    mGoogleMap = googleMap;
                    mMapV2Util = new MapV2Util(getActivity(), mGoogleMap);

                    // My-location is turned on only when the location permission group is granted;
                    // otherwise the map works without it.
                    if (PermissionUtil.checkSelfPermissionGroup(getContext(),
                            PermissionUtil.PERMISSION_GROUP_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        mMapV2Util.setMyLocationEnabled(true);
                    }

                    // The default location is applied first, and a non-null center from the host
                    // overrides the camera just below.
                    if (mInitialStart) {
                        mMapV2Util.setDefaultLocation();
                        mInitialStart = false;
                    }
                    mMapV2Util.setOnMyLocationFailedListener(SpotEventDetailMapFragment.this);

                    FragmentActivity activity = getActivity();
                    // If the host lacks the listener interface, the map stays at the default
                    // location with no marker.
                    if (activity instanceof SpotEventDetailMapListener == false) {
                        return;
                    }

                    // 中心座標、ズームレベルを設定
                    SpotEventDetailMapListener listener = (SpotEventDetailMapListener) activity;
                    LatLng centerPosition = listener.getCenterPosition();

                    if (centerPosition != null) {
                        // マーカー設定
                        MarkerOptions options = new MarkerOptions();
                        options.position(centerPosition);
                        options.title(listener.getSpotEventName());
                        options.snippet(listener.getAddress());
                        mGoogleMap.addMarker(options).showInfoWindow();

                        // Zoom is fixed at 15; the two false flags are passed through to MapV2Util
                        // unchanged.
                        mMapV2Util.setCenterAndZoom(centerPosition, 15.0F, false, false);
                    }
                }
            });
        }

    }

    @Override
    public void onMyLocationFailed(MapV2Util util) {
        ToastUtil.showToast(getActivity(), R.string.mylocation_failed);
    }

    /**
     * Contract for the host activity. If getCenterPosition returns null, no marker is placed and
     * the camera is not moved.
     */
    public interface SpotEventDetailMapListener {

        public LatLng getCenterPosition();

        String getSpotEventName();

        String getAddress();
    }
}
