/*
 * Wraps a GoogleMap so callers can center and zoom the camera, follow the device location and show
 * marker overlays, while telling camera moves it started apart from moves made by the user. Every
 * programmatic move goes through moveCamera, which records the requested target in
 * mInternalTarget. onCameraChange then drops any recorded target within 0.0001 degrees of the new
 * camera position and reports only the remaining moves to the OnCenterChangeListener. Overlays are
 * registered with addOverlay, which hands them this helper, so an ItemizedOverlay must be added
 * before populate places its markers. Marker clicks are routed back to the overlay whose marker-id
 * map holds the clicked marker.
 */
package net.brisavik.android.kankou.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.location.Location;
import android.os.Handler;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.brisavik.android.kankou.R;
import net.brisavik.android.kankou.util.GmsLocationManager;

/** 
 * GoogleMap V2用ユーティリティクラス<br>
 * 対応していない箇所は各自でやってください  ^^;
 */
public class MapV2Util implements GoogleMap.OnMarkerClickListener, GoogleMap.OnCameraChangeListener {

    private static final String TAG = "MapV2Util";

    /**
     * Default camera for setDefaultLocation: latitude 37.0, longitude 136.5 at zoom 5.
     */
    public static final double DEFAULT_LATITUDE = 37.0;
    public static final double DEFAULT_LONGITUDE = 136.5;
    public static final float DEFAULT_ZOOM = 5.0f;
    /**
     * Instance field, not static; it is the zoom used by the no-argument showMyLocation.
     */
    public final float DEFAULT_ZOOM_MYLOCATION = 15.0f;
    public static final LatLng DEFAULT_LATLNG = new LatLng(DEFAULT_LATITUDE, DEFAULT_LONGITUDE);
    /**
     * Targets of moves started here; onCameraChange removes entries near the new camera target and
     * treats that event as internal, so it is not reported.
     */
    private Set<LatLng> mInternalTarget = new HashSet<>();
    /**
     * Tolerance in degrees applied separately to latitude and longitude in samePosition; e.g.
     * 35.00005 against 35.0 differs by 0.00005, which counts as the same place.
     */
    private static final double THRESHOLD_DIFF = 0.0001;

    /**
     * Number of retries after an IllegalStateException; reset to 0 by each non-retry call and
     * capped at 10.
     */
    private int mMoveCameraRetryCount = 0;
    
    /**
     * Set by showOverlayBounds so the next onCameraChange is treated as internal and stores its
     * position in mCenterPosition.
     */
    private boolean mStartedShowOverlayBounds = false;
    
    /**
     * Cleared at the start of every moveCamera; while false, the first unmatched camera change is
     * not reported and sets it back to true.
     */
    private boolean mIsMoveCamera = true; 
    
    private final GoogleMap mMap;
    private final Context mContext;
    
    /**
     * Called from onCameraChange for moves not matched to an internal target; mylocation is true
     * when the new center is within the tolerance of the last location fix.
     */
    public interface OnCenterChangeListener {
        public void onCenterChange(MapV2Util mapV2Util, LatLng new_center, LatLng old_center, boolean mylocation);
    }
    /**
     * Receives the requested center or zoom as soon as a move is asked for, and the actual camera
     * values again when an animation finishes.
     */
    public interface OnTargetChangeListener {
        public void onTargetCenterChange(MapV2Util mapV2Util, LatLng new_center);
        public void onTargetZoomChange(MapV2Util mapV2Util, float new_zoom);
    }
    public interface OnMyLocationFailedListener {
        public void onMyLocationFailed(MapV2Util mapV2Util);
    }

    private LatLng   mPrevLatLng;       //!< 前回の中心座標
    private LatLng   mMyLocation;       //!< 現在位置の座標
    private OnCenterChangeListener mCenterChangeListener;
    private OnTargetChangeListener mTargetChangeListener;
    private OnMyLocationFailedListener mMyLocationFailedListener;
    private CameraPosition mCenterPosition;     //!< 中心座標
    
    /**
     * Contract used by MapV2Util: onAddOverlayToMaps on addOverlay, hasMarker and
     * deliverOnMarkerClicked on clicks, removeMarkers on removeOverlay, getMarkers in
     * showOverlayBounds.
     */
    public interface Overlay {
        //!< マーカーの一覧を返す
        public List<Marker> getMarkers();
        public void showMarker(int index);
        public boolean hasMarker(Marker marker);    //!< 指定されたマーカーを持っているかどうか
        public boolean deliverOnMarkerClicked(Marker marker);   //!< マーカーがクリックされたことをItemに通知
        public void onAddOverlayToMaps(MapV2Util mapV2Util);
        public void removeMarkers();
    }


    /**
     * Holds one item's position, texts and icon choices; the map marker is built from them in
     * createMarkerOptions and stored back with setMarker.
     */
    public static class OverlayItem {
        /**
         * Bit masks combined with OR into the state passed to the icon methods; e.g. selected and
         * focused is 0x2 | 0x4 = 0x6.
         */
        public final static int ITEM_STATE_PRESSED_MASK = 0x1;
        public final static int ITEM_STATE_SELECTED_MASK = 0x2;
        public final static int ITEM_STATE_FOCUSED_MASK = 0x4;
        private Marker mMarker;
        private LatLng mPosition;
        private String mTitle;
        private String mSnippet;
        /**
         * Resource ids used only when no bitmap drawable is set; createBitmapDescriptor ignores an
         * id of 0 or less.
         */
        private int mNormalBitmapResource;
        private int mNormalCheckedBitmapResource;
        private int mSelectedBitmapResource;
        private int mSelectedCheckedBitmapResource;
        private Drawable mSelectorDrawable; //!< 状態が変化した時に使用する.

        public OverlayItem() {

        }

        public OverlayItem(LatLng position, String title, String snippet) {
            mPosition = position;
            mTitle = title;
            mSnippet = snippet;
        }

        public void setLatLng(LatLng position) {
            mPosition = position;
        }

        public void setMarkerInfo(int normal, int selected, int normal_checked, int selected_checked) {
            mNormalBitmapResource = normal;
            mSelectedBitmapResource = selected;
            mNormalCheckedBitmapResource =  normal_checked;
            mSelectedCheckedBitmapResource = selected_checked;
        }

        public Marker getMarker() {
            return mMarker;
        }

        public void setMarker(Marker marker) {
            mMarker = marker;
        }

        public void setMarkerDrawable(Drawable selectorDrawable) {
            mSelectorDrawable = selectorDrawable;
        }

        /**
         * Translates the state bits into Android state attributes, e.g. 0x6 gives [state_selected,
         * state_focused], applies them to the shared selector and returns the child it picks. A
         * plain drawable is returned for every state, and null when none is set.
         */
        public Drawable getStateDrawable(int state) {
            if ( mSelectorDrawable != null ) {
                if ( mSelectorDrawable instanceof StateListDrawable ) {
                    List<Integer> list = new ArrayList<>();
                    if ( (state & ITEM_STATE_PRESSED_MASK) != 0 ) {
                        list.add(android.R.attr.state_pressed);
                    }
                    if ( (state & ITEM_STATE_SELECTED_MASK) != 0 ) {
                        list.add(android.R.attr.state_selected);
                    }
                    if ( (state & ITEM_STATE_FOCUSED_MASK) != 0 ) {
                        list.add(android.R.attr.state_focused);
                    }
                    int[] idlist = new int[list.size()];
                    for ( int i = 0; i < idlist.length; ++i ) {
                        idlist[i] = list.get(i).intValue();
                    }
                    mSelectorDrawable.setState(idlist);
                    return mSelectorDrawable.getCurrent();  //!< 決定したものを返す
                } else {
                    return mSelectorDrawable;   //!< それ以外は一枚しか設定していない前提
                }
            } else {
                return null;    //!< 未設定
            }
        }
        
        /**
         * Selected plus focused gives the selected-checked id, selected alone the normal-checked
         * id, focused alone the selected id, and no bits the normal id.
         */
        protected int getStateResourceId(int state) {
            int id = 0;
            if ( (state & OverlayItem.ITEM_STATE_SELECTED_MASK) != 0 ) {
                if ( (state & OverlayItem.ITEM_STATE_FOCUSED_MASK) != 0 ) {
                    id = mSelectedCheckedBitmapResource;
                } else {
                    id = mNormalCheckedBitmapResource;
                }
            } else {
                if ( (state & OverlayItem.ITEM_STATE_FOCUSED_MASK) != 0 ) {
                    id = mSelectedBitmapResource;
                } else {
                    id = mNormalBitmapResource;
                }
            }
            return id;
        }
    
    
        /**
         * A bitmap drawable from the selector wins; otherwise the resource id for the state is
         * used, and null results when neither is available.
         */
        protected BitmapDescriptor createBitmapDescriptor(int state) {
            Drawable drawable = getStateDrawable(state);
            BitmapDescriptor bmp_desc = null;
            if ( drawable != null && drawable instanceof BitmapDrawable ) { //!< TODO: 今の所ビットマップドローだけ
                Bitmap bmp = ((BitmapDrawable)drawable).getBitmap();
                bmp_desc = BitmapDescriptorFactory.fromBitmap(bmp);
            } else {
                int id = getStateResourceId(state);
                if ( id > 0 ) {
                    bmp_desc = BitmapDescriptorFactory.fromResource(id);
                }
            }
            return bmp_desc;
        }

        public MarkerOptions createMarkerOptions(int state, Drawable default_drawable) {
            BitmapDescriptor bmp_desc = createBitmapDescriptor(state);
            // Without an item icon, the overlay's default drawable is used, which must then be a
            // BitmapDrawable.
            if ( bmp_desc == null  ) {
                Bitmap bmp = ((BitmapDrawable)default_drawable).getBitmap();
                bmp_desc = BitmapDescriptorFactory.fromBitmap(bmp);
            }
            //範囲外の座標ではマーカーを作らない
            if ( mPosition == null || mPosition.latitude <= 20 || mPosition.longitude <= 120 ) {
                return null;
            }
            // Title and snippet are set only when non-null, so the info window shows just what the
            // item has.
            MarkerOptions markerOptions = new MarkerOptions().position(mPosition).icon(bmp_desc);
            if ( mTitle != null ) {
                markerOptions = markerOptions.title(mTitle);
            }
            if ( mSnippet != null ) {
                markerOptions = markerOptions.snippet(mSnippet);
            }
            return markerOptions;
        }

        public LatLng getPoint() {
            return mPosition;
        }
    }

    
    /**
     * index is the item's position in the overlay's item list, taken from its marker-id map.
     */
    public interface OnMarkerClickedListener {
        public void OnMarkerClicked(Overlay overlay, Marker marker, int index);
    }
    

    /**
     * Subclasses supply size and createItem; populate builds the item list and a marker for each
     * item that has none yet.
     */
    public static abstract class ItemizedOverlay<T extends OverlayItem> implements Overlay {
        /**
         * Marker id to item index; filled in addMarker, emptied in removeMarker, and read by
         * hasMarker and deliverOnMarkerClicked.
         */
        Map<String, Integer> mMarkerIndexMap = new HashMap<>();
        List<T> mItems;
        private MapV2Util mMapsV2util;
        protected OnMarkerClickedListener mOnMarkerClickedListener;
        /**
         * Starts at 0, so the first setSelectedIndex(0) skips the step that redraws the previous
         * selection.
         */
        protected int mSelectedIndex;
        private Drawable mDefaultDrawable = null;

        protected abstract T createItem(int i);

        /** マーカー用Itemの総数を返す */
        public abstract int size();

        public static Drawable boundCenterBottom(Drawable drawable) {
            //TODO:BitmapDescriptorFactory.fromXXXXしたBitmapDescriptorに対して、
            //アンカー位置などは設定できない
            return drawable;
        }

        public ItemizedOverlay() {

        }
        
        public ItemizedOverlay(Drawable default_drawable) {
            mDefaultDrawable = default_drawable; //!< TODO: 共有にしていいのかどうか
        }

        public T getItem(int position) {
            return mItems.get(position);
        }

        /** クリックされたことの通知を受け取るリスナーを登録 */
        public void setOnMarkerClickedListener(OnMarkerClickedListener listener) {
            mOnMarkerClickedListener = listener;
        }
        
        /**
         * addMarker and showMarker use the helper stored here, so addOverlay must run before
         * populate.
         */
        public void onAddOverlayToMaps(MapV2Util mapV2Util) {
            mMapsV2util = mapV2Util;
        }

        public boolean hasMarker(Marker marker) {
            return mMarkerIndexMap.containsKey(marker.getId());
        }
        
        /**
         * The result becomes onMarkerClick's return value, so false here leaves the click to the
         * map's default handling.
         */
        public boolean deliverOnMarkerClicked(Marker marker) {
            if ( mOnMarkerClickedListener != null && hasMarker(marker) ) {
                mOnMarkerClickedListener.OnMarkerClicked(this, marker, mMarkerIndexMap.get(marker.getId()));
                return true;
            }
            return false;
        }
        
        /**
         * Rebuilds the item list from scratch and draws each new item without a marker in state 0.
         */
        public void populate() {
            mItems = new ArrayList<>();
            int size = size();
            int i;
            for ( i = 0; i < size; ++i ) {
                T item = createItem(i);
                mItems.add(item);
                Marker marker = item.getMarker();
                if ( marker == null ) {
                    createMarker(i, 0); //!< 仮
                }
            }
        }
        
        public Marker addMarker(MarkerOptions markerOptions, int index) {
            Marker marker = mMapsV2util.getGoogleMap().addMarker(markerOptions);
            // Only a marker actually added is indexed and attached to its item.
            if ( marker != null ) {
                mMarkerIndexMap.put(marker.getId(), index);
                T item = mItems.get(index);
                item.setMarker(marker);
            }
            return marker;
        }

        @Override
        public List<Marker> getMarkers() {
            // Items without a marker contribute null entries; showOverlayBounds skips them.
            List<Marker> list = new ArrayList<>();
            for ( T item : mItems ) {
                list.add(item.getMarker());
            }
            return list;
        }

        @Override
        public void showMarker(int index) {
            // Indices outside the list are ignored; the move is animated through setCenter.
            if ( index >=0 && index < mItems.size() ) {
                T item = mItems.get(index);
                Marker marker = item.getMarker();
                if ( marker != null ) {
                    mMapsV2util.setCenter(marker.getPosition());
                }
            }
        }

        public void removeMarker(Marker marker) {
            if ( marker != null ) {
                // The id mapping goes first so hasMarker is false for the marker once it is gone
                // from the map.
                mMarkerIndexMap.remove(marker.getId());
                marker.remove();
            }
        }
        
        @Override
        public void removeMarkers() {
            for ( T item : mItems ) {
                Marker marker = item.getMarker();
                removeMarker(marker);
            }
        }

        /**
         * Replaces the item's marker with one drawn for the state; when createMarkerOptions
         * returns null, no marker is added and null is returned.
         */
        protected Marker createMarker(int index, int state) {
            T item = mItems.get(index);
            Marker marker = item.getMarker();
            removeMarker(marker);
            MarkerOptions markerOptions = item.createMarkerOptions(state, mDefaultDrawable);
            Marker new_marker;
            if ( markerOptions != null ) {
                new_marker = addMarker(markerOptions, index);
            } else {
                new_marker = null;
            }
            return new_marker;
        }

        /**
         * Redraws the previous selection in state 0 with its info window hidden, then the new one
         * in the focused state with its window shown. E.g. from 2 to 5: item 2 redrawn with state
         * 0, item 5 with state 4, mSelectedIndex becomes 5. i must be a valid index, since
         * List.get throws otherwise.
         */
        public void setSelectedIndex(int i) {
            if ( mSelectedIndex != i ) {
                if ( mSelectedIndex >=0 && mSelectedIndex < mItems.size() ) {
                    T item = mItems.get(mSelectedIndex);
                    Marker marker = item.getMarker();
                    if ( marker != null ) {
                        marker.remove();
                    }
                    Marker new_marker = createMarker(mSelectedIndex, 0);
                    if ( new_marker != null ) {
                        new_marker.hideInfoWindow();
                    }
                }
            }
            T item = mItems.get(i);
            Marker marker = item.getMarker();
            if ( marker != null ) {
                marker.remove();
            }
            Marker new_marker = createMarker(i, OverlayItem.ITEM_STATE_FOCUSED_MASK);
            if ( new_marker != null ) {
                new_marker.showInfoWindow();
            }
            mSelectedIndex = i;
        }
    }
    

    /**
     * Installs this object as the map's marker-click and camera-change listener, replacing
     * listeners set on the map before.
     */
    public MapV2Util(Context context, GoogleMap googleMap) {
        mContext = context;
        mMap = googleMap;
        mMap.setOnMarkerClickListener(this);
        mMap.setOnCameraChangeListener(this);
    }

    public GoogleMap getGoogleMap() {
        return mMap;
    }

    /**
     * Jumps without animation and marks the target internal, so no center-change event is
     * reported.
     */
    public void setDefaultLocation() {
        setCenterAndZoom(DEFAULT_LATLNG, DEFAULT_ZOOM, false, true);
    }

    /**
     * 内部でmMap.animateCamera例外のリトライを行う
     */
    protected void moveCamera(final CameraUpdate update,final LatLng target, final boolean animate, final boolean isInternalTarget) {
        moveCamera(update, target, animate, isInternalTarget, false);
    }
    /**
     * Stops any running animation and records the target when internal. onFinish reports the real
     * camera target and zoom and also records the final target, so a slightly different end point
     * still matches; onCancel forgets the requested target.
     */
    protected void moveCamera(final CameraUpdate update,final LatLng target, final boolean animate, final boolean isInternalTarget,boolean isRetry) {
        mIsMoveCamera = false;

        // Only a first attempt resets the counter; retries keep counting toward the cap.
        if(!isRetry){
            mMoveCameraRetryCount = 0;
        }

        try {
            mMap.stopAnimation();
            if ( isInternalTarget ) {
                mInternalTarget.add(target);
            }
            if ( animate ) {
                mMap.animateCamera(update,new GoogleMap.CancelableCallback() {
                    @Override
                    public void onFinish() {
                        if ( mTargetChangeListener != null ) {
                            CameraPosition camera = mMap.getCameraPosition();
                            mTargetChangeListener.onTargetCenterChange(MapV2Util.this, camera.target);
                            mTargetChangeListener.onTargetZoomChange(MapV2Util.this, camera.zoom);
                        }
                        if ( mInternalTarget != null ) {
                            if ( isInternalTarget ) {
                                mInternalTarget.add(mMap.getCameraPosition().target);
                            }
                        }
                    }

                    @Override
                    public void onCancel() {
                        mInternalTarget.remove(target);
                    }
                });
            } else {
                mMap.moveCamera(update);
            }
        } catch (IllegalStateException e){
            // Up to 10 retries at 500 ms intervals; after that the move is dropped without notice.
            if(mMoveCameraRetryCount < 10){
                mMoveCameraRetryCount ++;
                // Handler() binds to the calling thread's Looper, so this must run on a thread
                // that has one, such as the main thread.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        moveCamera(update,target,animate,isInternalTarget,true);
                    }
                }, 500);
            }
        }
    }

    /**
     * The target listener hears the requested point immediately; an animated move reports the
     * actual camera target again when it finishes.
     */
    public void setCenter(LatLng point, boolean anim) {
        moveCamera(CameraUpdateFactory.newLatLng(point), point, anim, true);
        if ( mTargetChangeListener != null ) {
            mTargetChangeListener.onTargetCenterChange(MapV2Util.this, point);
        }
    }
    public void setCenter(LatLng point) {
        setCenter(point, true);
    }
    /**
     * Same as setCenter(point): an animated move marked internal.
     */
    public void animateTo(LatLng point) {
        setCenter(point, true);
    }

    public void setCenterAndZoom(LatLng point, float zoom, boolean anim, boolean isInternalTarget) {
        moveCamera(CameraUpdateFactory.newLatLngZoom(point, zoom),point, anim, isInternalTarget);
        if ( mTargetChangeListener != null ) {
            mTargetChangeListener.onTargetCenterChange(MapV2Util.this, point);
            mTargetChangeListener.onTargetZoomChange(MapV2Util.this, zoom);
        }
    }
    public void setCenterAndZoom(LatLng point, float zoom) {
        setCenterAndZoom(point, zoom, true, true);
    }

    public void setZoom(float zoom, boolean anim) {
        // A zoom-only move keeps the current center; the listener gets the requested zoom
        // immediately.
        moveCamera(CameraUpdateFactory.zoomTo(zoom), null, anim, true);
        if ( mTargetChangeListener != null ) {
            mTargetChangeListener.onTargetZoomChange(MapV2Util.this, zoom);
        }
    }

    public void setZoom(float zoom) {
        setZoom(zoom, true);
    }

    /**
     * Steps only if a full level fits below the maximum; e.g. max 21 and zoom 20 gives no change,
     * zoom 19.5 goes to 20.5.
     */
    public void zoomIn() {
        CameraPosition camera = mMap.getCameraPosition();
        if ( mMap.getMaxZoomLevel() > camera.zoom + 1 ) {
            setZoom(camera.zoom + 1);
        }
    }

    /**
     * Mirrors zoomIn; e.g. min 2 and zoom 3 leaves the zoom unchanged.
     */
    public void zoomOut () {
        CameraPosition camera = mMap.getCameraPosition();
        if ( mMap.getMinZoomLevel() < camera.zoom -1 ) {
            setZoom(camera.zoom - 1);
        }
    }

    public boolean isSatellite() {
        return mMap.getMapType() == GoogleMap.MAP_TYPE_SATELLITE;
    }

    public void setSatellite(boolean satellite_mode) {
        // Any value other than satellite selects the normal map type.
        int type = satellite_mode ? GoogleMap.MAP_TYPE_SATELLITE : GoogleMap.MAP_TYPE_NORMAL;
        mMap.setMapType(type);
    }

    public Projection getProjection() {
        return mMap.getProjection();
    }

    public void showMyLocation() {  //!< とりあえずデフォルトのサイズで
        showMyLocation(DEFAULT_ZOOM_MYLOCATION);
    }

    /**
     * Each call creates a new GmsLocationManager; both success paths store the fix and animate to
     * it without marking it internal, so the move reaches the center listener with mylocation
     * true.
     */
    public void showMyLocation(final float zoom) {
        GmsLocationManager manager = new GmsLocationManager(mContext);
        manager.setOnGmsLocationListener(new GmsLocationManager.OnGmsLocationListener() {
            @Override
            public void onLastKnownLocationSuccess(Location location) {
                LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
                mMyLocation = latLng;
                setCenterAndZoom(latLng, zoom, true, false );
                // Set after setCenterAndZoom, which cleared it, so the camera change from this
                // move is reported.
                mIsMoveCamera = true;
                // The position is read just after the animation starts, so this is true only when
                // the camera was already at the fix.
                if ( samePosition(latLng, mMap.getCameraPosition().target) ) {
                    mInternalTarget.remove(latLng);
                    //!< すでに同じ場所だった場合はイベントが発生しない(つまりやっておかないとmInternalTargetが溜まる一方
                    onCameraChange(mMap.getCameraPosition());
                }
            }

            @Override
            public void onMyLocationSuccess(Location location) {
                LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
                mMyLocation = latLng;
                setCenterAndZoom(latLng, zoom, true, false );
                mIsMoveCamera = true;
                if ( samePosition(latLng, mMap.getCameraPosition().target) ) {
                    mInternalTarget.remove(latLng);
                    //!< すでに同じ場所だった場合はイベントが発生しない(つまりやっておかないとmInternalTargetが溜まる一方
                    onCameraChange(mMap.getCameraPosition());
                }
            }

            @Override
            public void onMyLocationFailure() {
                // A failure is passed on only if a listener has been set.
                if ( mMyLocationFailedListener != null ) {
                    mMyLocationFailedListener.onMyLocationFailed(MapV2Util.this);
                }
            }
        });
        manager.startMyLocation();
    }
    @Override
    public boolean onMarkerClick(Marker marker) {
        for ( Overlay overlay : mOverlayList ) {
            if ( overlay.hasMarker(marker) ) {
                return overlay.deliverOnMarkerClicked(marker);
            }
        }
        return false;
    }
    
    /**
     * A null position on either side gives false, so mylocation stays false before any fix
     * arrives.
     */
    private boolean samePosition(LatLng location1, LatLng location2) {
        if ( location1 != null && location2 != null ) {
            double lat_diff = Math.abs(location1.latitude - location2.latitude);
            double lng_diff = Math.abs(location1.longitude - location2.longitude);
            return lat_diff < THRESHOLD_DIFF && lng_diff < THRESHOLD_DIFF;
        }
        return false;
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        List<LatLng> remove_list = new ArrayList<>();
        boolean inner_event = false;
        // Every recorded target near the new position is removed, including duplicates left by
        // onFinish.
        for ( LatLng target : mInternalTarget ) {
            if ( samePosition(target, cameraPosition.target) ) {
                inner_event = true;
                remove_list.add(target);
            }
        }
        mInternalTarget.removeAll(remove_list);
        // The first event after construction and the first after showOverlayBounds also count as
        // internal.
        if ( mCenterPosition == null || mStartedShowOverlayBounds ) {
            mStartedShowOverlayBounds = false;
            mCenterPosition = cameraPosition; //!< セットはすべきだろう
            inner_event = true;
        }
        // E.g. a user drag matches no target, so the listener gets the new center and the previous
        // one (null on the first report).
        if ( !inner_event ) {
            if ( mCenterChangeListener != null && mIsMoveCamera ) {
                boolean mylocation = samePosition(cameraPosition.target, mMyLocation);
                mCenterChangeListener.onCenterChange(this, cameraPosition.target, mPrevLatLng, mylocation);
                mPrevLatLng = cameraPosition.target;
            } else {
                mIsMoveCamera = true;
            }
        }
    }
    
    /** 自分の位置を表示させる */
    public void setMyLocationEnabled(boolean enabled) {
        mMap.setMyLocationEnabled(enabled);
    }
    
    /** 中心が変化したことの通知を受け取るリスナーを登録 */

    public void setOnCenterChangeListener(OnCenterChangeListener listener) {
        mCenterChangeListener = listener;
    }

    /** ターゲットが変化したことの通知を受け取るリスナーを登録 */
    public void setOnTargetChangeListener(OnTargetChangeListener listener) {
        mTargetChangeListener = listener;
    }

    /** 現在位置の取得に失敗したことの通知を受け取るリスナーを登録 */
    public void setOnMyLocationFailedListener(OnMyLocationFailedListener listener) {
        mMyLocationFailedListener = listener;
    }
    /**
     * Kept in registration order, which is the order onMarkerClick searches.
     */
    protected List<Overlay>     mOverlayList = new ArrayList<>();

    
    public void addOverlay(Overlay overlay) {
        mOverlayList.add(overlay);
        // The overlay receives this helper only after it is in the list.
        overlay.onAddOverlayToMaps(this);
    }

    /**
     * Removes the overlay's markers from the map before dropping it; false when it was never
     * added.
     */
    public boolean removeOverlay(Overlay overlay) {
        if ( mOverlayList.contains(overlay) ) {
            overlay.removeMarkers();
            mOverlayList.remove(overlay);
            return true;
        }
        return false;
    }
    
    /** Overlayの全マーカーが収まるようにカメラを移動する */
    public void showOverlayBounds(Overlay overlay, boolean anime) {
        // Set even when there are no markers, in which case the next camera change just clears it.
        mStartedShowOverlayBounds = true;
        List<Marker> markers = overlay.getMarkers();
        if ( markers.size() > 0 ) {
            double top = 90.0, left = 180.0, bottom = 0.0, right = -180.0;
            for ( Marker marker : markers ) {
                if ( marker != null ) {
                    LatLng point = marker.getPosition();
                    if ( top > point.latitude ) {
                        top = point.latitude;
                    }
                    if ( bottom < point.latitude ) {
                        bottom = point.latitude;
                    }
                    if ( left > point.longitude ) {
                        left = point.longitude;
                    }
                    if ( right < point.longitude ) {
                        right = point.longitude;
                    }
                }
            }
            // A single position gets zoom 16; when only latitudes or only longitudes are equal,
            // neither branch runs and the camera stays put.
            if ( top == bottom && left == right ) {
                setCenterAndZoom(new LatLng(top, left), 16);
            } else if ( top < bottom && left < right ) {
                double lat = (top + bottom) / 2.0;
                double lng = (left + right) / 2.0;
                LatLng point = new LatLng(lat, lng);
                // Padding in pixels from the resources keeps markers away from the map edges.
                int padding = mContext.getResources().getDimensionPixelSize(R.dimen.new_lat_lng_bounds_padding);
                moveCamera(CameraUpdateFactory.newLatLngBounds(new LatLngBounds(new LatLng(top, left), new LatLng(bottom, right)), padding), point, anime, true);
                if ( mTargetChangeListener != null ) {
                    mTargetChangeListener.onTargetCenterChange(MapV2Util.this, point);
                }
            }
        }
    }

    public void clear() {
        // Removes everything from the map and forgets the overlays, without calling their
        // removeMarkers.
        mMap.clear();
        mOverlayList.clear();
    }
}
