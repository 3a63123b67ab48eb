/*
 * Shows coupon spots from the local coupon spot table as pins on a Google map, and opens an
 * animated info panel for the selected pin. onCreate reads the category, area, geofence and
 * location extras. Once the map is ready, it builds a cursor either from a SQL selection or by
 * distance from the passed location, turns each row with both coordinates into a CouponSpotPin and
 * hands the pins to a PinOverlay. The overlay and the panel code share the activity's mCursor and
 * move it to the selected index to read the spot's name, category, coupon title, picture and id.
 * Buttons and the options menu zoom the map, step through pins, switch satellite view or launch a
 * street view intent for the selected pin, and onDestroy closes the cursor.
 */
package net.brisavik.android.kankou.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewStub;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.List;

import jp.co.velravik.rs1.androidlib.commons.DbUtils;
import jp.co.velravik.rs1.androidlib.view.WebImageView;

import net.brisavik.android.kankou.R;
import net.brisavik.android.kankou.analytics.AnalyticsUtils;
import net.brisavik.android.kankou.analytics.Page;
import net.brisavik.android.kankou.analytics.SiteCatalystPage;
import net.brisavik.android.kankou.analytics.SiteCatalystUtil;
import net.brisavik.android.kankou.dao.CouponSpotInfoDao;
import net.brisavik.android.kankou.maps.GeoPointUtils;
import net.brisavik.android.kankou.maps.MapV2Util;
import net.brisavik.android.kankou.util.CouponUtil;

import calvizo.core.view.EllipsizingTextView;

public final class CouponSpotMapActivity extends AbstractBaseActivity {

    /**
     * Intent extra keys a caller sets to choose the filter. CATEGORY_CODE and AREA_CODE give the
     * codes, and GEOFENCE_CODE gives a geofence id that overrides both in filterCouponSpot.
     * LATITUDE and LONGITUDE give the centre used when the area code is "karea00000".
     */
    public static final String CATEGORY_CODE = "category_code";
    public static final String AREA_CODE = "area_code";

    public static final String GEOFENCE_CODE = "geofence_code";
    public static final String LATITUDE = "latitude";
    public static final String LONGITUDE = "longitude";
    /**
     * The initial values are the codes that filterCouponSpot treats as "no filter"; onCreate
     * replaces both with the intent extras.
     */
    private String mSelectCategoryCode = "kcate00000"; //現在選択中のカテゴリーコード
    private String mSelectAreaCode = "karea00001"; //現在選択中のエリアコード
    private String mGeofenceId;

    /**
     * Radius in meters, since Location.distanceBetween reports meters; a spot 1,200 m away is kept
     * and one 1,600 m away is dropped.
     */
    private static final Double SEARCH_DISTANCE = 1500.0; //現在位置からクーポンスポットを探す距離

    /**
     * Item ids for the options menu, consecutive from Menu.FIRST so onOptionsItemSelected can tell
     * them apart.
     */
    private static final int MENU_ZOOMIN = Menu.FIRST;
    private static final int MENU_ZOOMOUT = Menu.FIRST + 1;
    private static final int MENU_STREET = Menu.FIRST + 2;
    private static final int MENU_VIEW = Menu.FIRST + 3;

    /**
     * Stays null until the map callback in onCreate has built it, which is why the prev/next
     * handlers and onPrepareOptionsMenu check it.
     */
    PinOverlay mPinOverlay;
    private MapV2Util mMapV2Util;
    private GoogleMap mGoogleMap;
    private CouponSpotInfoDao mCouponSpotInfoDao;
    /**
     * Location given by the caller; it stays 0,0 when the extras are absent.
     */
    private Double mLocLat = 0d;
    private Double mLocLon = 0d;

    /**
     * Result rows whose positions createItem and processPanel use as pin indexes; the activity
     * owns it and closes it in onDestroy.
     */
    Cursor mCursor;
    String mVersion;
    String mPath;
    /**
     * The panel container; the panel_ views below come from the layout inflated into its stub and
     * are filled by processPanel.
     */
    View mPinPanel;
    TextView panel_category;
    EllipsizingTextView panel_name;
    EllipsizingTextView panel_coupon;
    WebImageView panel_picture;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The custom title feature must be requested before setContentView, and the title layout
        // can only be set after it.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.map_results);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_titlebar);
        TextView title = (TextView)findViewById(R.id.title_text);
        title.setText(getResources().getString(R.string.title_resultmap));

        Intent intent = getIntent();
        // getStringExtra returns null for a missing key, so these assignments replace the field
        // defaults even when no extra was sent.
        mSelectCategoryCode  = intent.getStringExtra(CATEGORY_CODE);
        mSelectAreaCode  = intent.getStringExtra(AREA_CODE);
        mGeofenceId = intent.getStringExtra(GEOFENCE_CODE);
        mLocLat = intent.getDoubleExtra(LATITUDE, 0d);
        mLocLon = intent.getDoubleExtra(LONGITUDE, 0d);

        mCouponSpotInfoDao = new CouponSpotInfoDao(getApplicationContext());

        FragmentManager fm = getSupportFragmentManager();

        Fragment fragment = fm.findFragmentById(R.id.map_fragment);

        // Map setup runs only when the layout's map_fragment is a SupportMapFragment; otherwise no
        // map, cursor or overlay is created.
        if (fragment == null ||
                !(fragment instanceof SupportMapFragment)) {
        } else {
            SupportMapFragment supportMapFragment = (SupportMapFragment) fragment;
            // getMapAsync delivers the map later, so everything that needs the map or the cursor
            // is built inside this callback.
            supportMapFragment.getMapAsync(new OnMapReadyCallback() {

                @SuppressWarnings("unchecked")
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    mGoogleMap = googleMap;
                    // Turns off my-location, traffic, indoor maps and the map toolbar so that only
                    // the coupon pins and the app's own buttons remain.
                    mGoogleMap.setMyLocationEnabled(false);
                    mGoogleMap.setTrafficEnabled(false);
                    mGoogleMap.setIndoorEnabled(false);
                    mGoogleMap.getUiSettings().setMapToolbarEnabled(false);
                    mMapV2Util = new MapV2Util(CouponSpotMapActivity.this, mGoogleMap);
                    final ArrayList<MapV2Util.OverlayItem> pinList = new ArrayList<MapV2Util.OverlayItem>();

                    // Area code "karea00000" selects distance filtering around the passed
                    // location; any other area goes through the SQL selection.
                    if ("karea00000".equalsIgnoreCase(mSelectAreaCode)) {
                        mCursor = filterByCurrentLocation(mLocLat, mLocLon);
                    } else {
                        mCursor = filterCouponSpot();
                    }

                    // Rewinds before the loop so the first moveToNext lands on row 0 even if the
                    // cursor was moved earlier.
                    mCursor.moveToPosition(-1);
                    while (mCursor.moveToNext()) {
                        // Rows missing either coordinate get no pin, since CouponSpotPin reads
                        // both as doubles.
                        if (mCursor.isNull(mCursor.getColumnIndex("x")) == false &&
                            mCursor.isNull(mCursor.getColumnIndex("y")) == false) {
                            pinList.add(new CouponSpotPin(mCursor));
                        }
                    }

                    // The start-point drawable is the overlay's default; createItem swaps in the
                    // coupon pin for each CouponSpotPin.
                    mPinOverlay = new PinOverlay(getResources().getDrawable(R.drawable.ic_maps_indicator_startpoint_list), pinList);
                    mMapV2Util.addOverlay(mPinOverlay);
                    mPinOverlay.populate();
                    // Centres on the first pin at zoom 13; with no pins only the zoom level is
                    // set, and the camera position is left as it is.
                    if (pinList.size() > 0) {
                        MapV2Util.OverlayItem item = pinList.get(0);
                        LatLng point = item.getPoint();
                        mMapV2Util.setCenterAndZoom(point, 13);
                    } else {
                        mMapV2Util.setZoom(13);
                    }
                }
            });
        }

        // The panel views are looked up in onCreate outside the map callback, so they exist before
        // any pin can be tapped.
        mPinPanel = findViewById(R.id.panel);
        // The stub is replaced by coupon_spot_panel_item; inflate returns that layout's root, from
        // which the panel fields are found.
        ViewStub s = ((ViewStub)findViewById(R.id.panel_stub));
        s.setLayoutResource(R.layout.coupon_spot_panel_item);
        View v = s.inflate();

        panel_name = (EllipsizingTextView)v.findViewById(R.id.name);
        panel_category= (TextView) v.findViewById(R.id.category_text);
        panel_coupon = (EllipsizingTextView) v.findViewById(R.id.coupon_text);
        panel_picture = (WebImageView) v.findViewById(R.id.picture);

        (findViewById(R.id.back)).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }

        });
        // Prev and next do nothing until the map callback has created the overlay.
        findViewById(R.id.prev).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mPinOverlay != null) {
                    mPinOverlay.selectionPreviousPin();
                }
            }

        });
        findViewById(R.id.next).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mPinOverlay != null) {
                    mPinOverlay.selectionNextPin();
                }
            }

        });
        // The zoom buttons go through mMapV2Util, which the map callback assigns.
        findViewById(R.id.zoomout).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mMapV2Util.zoomOut();
            }

        });
        findViewById(R.id.zoomin).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mMapV2Util.zoomIn();
            }

        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Each resume reports a page view with the current category and area codes to both
        // analytics helpers.
        final AnalyticsUtils instance = AnalyticsUtils.getInstance(getApplication());
        instance.trackCouponInfoOverridesedPageView(Page.COUPON_SPOT_MAP, mSelectCategoryCode, mSelectAreaCode);

        final Context context = getApplicationContext();
        SiteCatalystUtil.trackStateCouponPage(context, SiteCatalystPage.COUPON_SPOT_LIST_MAP,
                            mSelectAreaCode, mSelectCategoryCode, null);
    }

    @Override
    protected void onDestroy() {
        // Closes the cursor that the overlay reads, and nulls the field to drop the reference.
        DbUtils.closeQuietly(mCursor);
        mCursor = null;
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // All four entries share group 0 and order 0, so they appear in the order they are added.
        menu.add(0, MENU_ZOOMIN, 0, R.string.menu_zoomin).setIcon(R.drawable.ic_menu_zoom_in);
        menu.add(0, MENU_ZOOMOUT, 0, R.string.menu_zoomout).setIcon(R.drawable.ic_menu_zoom_out);
        menu.add(0, MENU_STREET, 0, R.string.menu_street).setIcon(R.drawable.street);
        menu.add(0, MENU_VIEW, 0, R.string.menu_view).setIcon(R.drawable.ic_menu_view);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // Street view is enabled only when an overlay exists and some installed activity can
        // handle the street view intent for the selected pin's point.
        final MenuItem item = menu.findItem(MENU_STREET);
        if (mPinOverlay == null) {
            item.setEnabled(false);
            return true;
        }
        final List<ResolveInfo> resolveInfo = getPackageManager().queryIntentActivities(
                GeoPointUtils
                        .createStreetviewIntent(
                                mPinOverlay
                                        .getCurrentItem().getPoint()),
                PackageManager.MATCH_DEFAULT_ONLY);
        // MATCH_DEFAULT_ONLY limits the check to activities that startActivity could reach with
        // this implicit intent.
        item.setEnabled(!resolveInfo.isEmpty());

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handled ids return true to consume the event; any other id falls through to the
        // superclass.
        switch(item.getItemId()) {
            case MENU_ZOOMIN:
                mMapV2Util.zoomIn();
                return true;
            case MENU_ZOOMOUT:
                mMapV2Util.zoomOut();
                return true;
            case MENU_STREET:
                // If no activity handles the street view intent, the exception is swallowed and
                // the item still counts as consumed.
                try {
                    startActivity(GeoPointUtils
                            .createStreetviewIntent(mPinOverlay
                                    .getCurrentItem().getPoint()));
                } catch (ActivityNotFoundException e) {
                }
                return true;
            case MENU_VIEW:
                // Toggles between satellite and the other map type.
                mMapV2Util.setSatellite(!mMapV2Util.isSatellite());
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * カテゴリーまたはエリアでクーポンスポットを絞り込む
     */
    private Cursor filterCouponSpot() {
        // Builds a raw SQL WHERE clause; an empty string is passed as the selection when no filter
        // applies.
        final StringBuilder selection = new StringBuilder();

        // A geofence id replaces the area and category filters entirely. Double quotes inside it
        // are doubled so the id stays one quoted LIKE pattern, e.g. a"b gives geofence_cd LIKE
        // "%a""b%".
        if (!TextUtils.isEmpty(mGeofenceId)) {
            selection.append("geofence_cd").append(" LIKE ").append("\"%").append(mGeofenceId.replace("\"", "\"\"")).append("%\"");
        } else {
            //エリアでの絞り込み
            if (!"karea00001".equalsIgnoreCase(mSelectAreaCode)) {
                // Single quotes are doubled to keep the code inside the single-quoted literal.
                selection.append("large_area_cd").append(" = '").append(String.valueOf(mSelectAreaCode).replace("'", "''")).append("'");
            }
            //カテゴリーでの絞り込み
            if (!"kcate00000".equalsIgnoreCase(mSelectCategoryCode)) {
                // AND is added only when the area part was written. For example, area karea00003
                // and category kcate00002 give large_area_cd = 'karea00003' AND category_code LIKE
                // "%kcate00002%".
                if (!TextUtils.isEmpty(selection.toString())) {
                    selection.append(" AND ");
                }
                selection.append("category_code").append(" LIKE ").append("\"%").append(String.valueOf(mSelectCategoryCode).replace("\"", "\"\"")).append("%\"");
            }
        }

        // Ownership of the returned cursor passes to the caller, which stores it in mCursor.
        final Cursor cursor = mCouponSpotInfoDao.query(null, selection.toString(), null);

        return cursor;
    }

    /**
     * 現在位置の近くのクーポンを絞り込み
     */
    private MatrixCursor filterByCurrentLocation(Double lat, Double lon) {

        // Only the category is filtered in SQL; the area is ignored here, and distance is checked
        // row by row below.
        final StringBuilder selection = new StringBuilder();
        //カテゴリーでの絞り込み
        if (!"kcate00000".equalsIgnoreCase(mSelectCategoryCode)) {
            selection.append("category_code").append(" LIKE ").append("\"%").append(String.valueOf(mSelectCategoryCode).replace("\"", "\"\"")).append("%\"");
        }

        final Cursor cursor = mCouponSpotInfoDao.query(null, selection.toString(), null);
        // The MatrixCursor keeps the query's column names, so later getColumnIndex lookups by name
        // work the same as on the database cursor.
        final MatrixCursor res = new MatrixCursor(cursor.getColumnNames());

        while (cursor.moveToNext()) {
            // distanceBetween writes the distance in meters into element 0 of this array.
            float[] distance = new float[1];

            // y holds latitude and x holds longitude, matching CouponSpotPin.
            Double spot_lat = cursor.getDouble(cursor.getColumnIndex("y"));
            Double spot_lon = cursor.getDouble(cursor.getColumnIndex("x"));

            Location.distanceBetween(lat, lon, spot_lat, spot_lon, distance);
            // Rows exactly on the boundary count, since the test is >=.
            if (SEARCH_DISTANCE >= distance[0]) {
                Object items[] = new Object[cursor.getColumnCount()];

                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    // 座標列は数値のまま、それ以外は文字列としてコピーする
                    if ("x".equalsIgnoreCase(cursor.getColumnName(i)) ||
                            "y".equalsIgnoreCase(cursor.getColumnName(i))) {
                        // Coordinates are stored as Double so getDouble on the copy returns
                        // numbers; every other column becomes a string.
                        items[i] = cursor.getDouble(i);
                    } else {
                        items[i] = cursor.getString(i);
                    }
                }
                res.addRow(items);
            }
        }
        // The source cursor is closed once its matching rows are copied; the caller owns the
        // MatrixCursor.
        DbUtils.closeQuietly(cursor);

        return res;
    }

    /**
     * A pin built from the cursor's current row: x and y give the position, and spot_name and
     * spot_summary give the two text fields passed to the base item.
     */
    static final class CouponSpotPin extends MapV2Util.OverlayItem {

        public CouponSpotPin(Cursor cursor) {
            // The argument order is x then y, which getWorldGeoPoint takes as longitude, latitude
            // and swaps into LatLng order.
            super(getWorldGeoPoint(cursor.getDouble(cursor
                    .getColumnIndex("x")), cursor
                    .getDouble(cursor.getColumnIndex("y"))),
                    cursor.getString(cursor
                            .getColumnIndex("spot_name")),
                    cursor.getString(cursor
                            .getColumnIndex("spot_summary")));
        }

        @Override
        public Drawable getStateDrawable(int state) {
            // State 0 keeps the base state-0 drawable; every other state maps to the base state-1
            // drawable.
            switch (state) {
                case 0:
                    return super.getStateDrawable(0);
                default:
                    return super.getStateDrawable(1);
            }
        }

        private static LatLng getWorldGeoPoint(double longitude, double latitude) {
            return new LatLng(latitude, longitude);
        }
    }

    /**
     * Holds the pins and the selection. Marker taps, the prev/next buttons and the panel all go
     * through processPanel and the inherited selected index.
     */
    final class PinOverlay extends MapV2Util.ItemizedOverlay implements MapV2Util.OnMarkerClickedListener {

        private final ArrayList<MapV2Util.OverlayItem> items;
        /**
         * Screen density, read once at construction.
         */
        private final float scale;

        private static final float INFO_BUBBLE_PADDING = 4.0f;
        private static final float INFO_BUBBLE_MARGIN = 4.0f;

        public PinOverlay(Drawable pinPoint, ArrayList<MapV2Util.OverlayItem> items) {
            super(boundCenterBottom(pinPoint));
            // The overlay listens to its own marker clicks and forwards them to onTap.
            setOnMarkerClickedListener(this);
            this.items = items;
            scale = (getResources().getDisplayMetrics().density);
        }

        @Override
        protected MapV2Util.OverlayItem createItem(int index) {
            // Pins are looked up by list index; the cursor is moved to the same index, and the
            // coupon pin drawable is set only if that row exists.
            final MapV2Util.OverlayItem overlayItem = items.get(index);
            if (overlayItem instanceof CouponSpotPin) {
                if (mCursor.moveToPosition(index)) {
                    overlayItem.setMarkerDrawable(boundCenterBottom(getResources().getDrawable(
                            R.drawable.pin_coupon)));
                }
            }
            return overlayItem;
        }

        @Override
        public int size() {
            return items.size();
        }

        /**
         * A tap forces the panel open, or closes it when the tapped pin is the one already shown.
         */
        protected boolean onTap(int index) {
            processPanel(index, true);
            return true;
        }

        /**
         * Returns the item at the inherited selected index; onPrepareOptionsMenu and the street
         * view action use its point.
         */
        public MapV2Util.OverlayItem getCurrentItem() {
            return getItem(mSelectedIndex);
        }

        /**
         * Stops at the first pin. It moves the camera before updating the panel, which refreshes
         * only if it is already visible.
         */
        void selectionPreviousPin() {
                if (mSelectedIndex > 0) {
                    int index = mSelectedIndex - 1;
                    mMapV2Util.animateTo(getItem(index).getPoint());
                    processPanel(index, false);
                }
            }

        void selectionNextPin() {
                // Stops at the last pin; with 5 pins and index 4 selected, nothing happens.
                if (mSelectedIndex < size() - 1) {
                    int index = mSelectedIndex + 1;
                    mMapV2Util.animateTo(getItem(index).getPoint());
                    processPanel(index, false);
                }
            }

        /**
         * Shows, refreshes or hides the panel for a pin, then records index as the selection in
         * every branch. forceOpen opens a hidden panel; without it, a hidden panel stays hidden
         * and only the selection moves.
         */
        private void processPanel(int index, boolean forceOpen) {
            if (forceOpen || mPinPanel.getVisibility() == View.VISIBLE) {
                // Tapping the pin that is already shown toggles the panel closed.
                if (mPinPanel.getVisibility() == View.VISIBLE && index == mSelectedIndex) {
                    mPinPanel.setVisibility(View.GONE);
                } else {
                    MapV2Util.OverlayItem item = getItem(index);
                    if (item instanceof CouponSpotPin) {
                        // The panel fields are read from the cursor row at the pin's index; if
                        // that row doesn't exist, the panel is hidden.
                        if (mCursor.moveToPosition(index)) {
                            final String spotName = mCursor.getString(mCursor
                                    .getColumnIndex("spot_name"));
                            // An empty name leaves the previous spot's name in place.
                            if (!TextUtils.isEmpty(spotName)) {
                                panel_name.setText(spotName);
                            }

                            // The category is hidden first and shown only when CouponUtil maps the
                            // code to a non-empty label.
                            panel_category.setVisibility(View.GONE);
                            final String category = mCursor.getString(mCursor
                                    .getColumnIndex("category_code"));
                            if (!TextUtils.isEmpty(category)) {
                                final String categoryStr = CouponUtil.getCategoryString(category);
                                if (!TextUtils.isEmpty(categoryStr)) {
                                    panel_category.setText(categoryStr);
                                    panel_category.setVisibility(View.VISIBLE);
                                }
                            }
                            final String couponTitle = mCursor.getString(mCursor
                                    .getColumnIndex("coupon_title"));
                            if (!TextUtils.isEmpty(couponTitle)) {
                                panel_coupon.setText(couponTitle);
                                panel_coupon.setVisibility(View.VISIBLE);
                            } else {
                                panel_coupon.setVisibility(View.GONE);
                            }
                            final String pictureUrl = mCursor.getString(mCursor
                                    .getColumnIndex("spot_thumbnail_url"));
                            // A null URL hides the picture, while an empty but non-null one leaves
                            // it visible.
                            panel_picture.setImageUrl(pictureUrl);
                            if (pictureUrl == null) {
                                panel_picture.setVisibility(View.GONE);
                            } else {
                                panel_picture.setVisibility(View.VISIBLE);
                            }
                            // The column is named with its table prefix, so this lookup depends on
                            // the query returning that exact column name.
                            final String id = mCursor.getString(mCursor
                                    .getColumnIndex("coupon_spot_info.coupon_spot_id"));

                            // The listener is replaced on every refresh, so a click opens the
                            // detail screen for the spot id currently shown.
                            mPinPanel.setOnClickListener(new OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(CouponSpotMapActivity.this,
                                            CouponSpotDetailActivity.class);
                                    intent.putExtra("coupon_spot_id", id);
                                    startActivity(intent);
                                }

                            });

                            // The panel grows from 10% to full size while sliding in from the
                            // pin's screen position, over 100 ms.
                            AnimationSet set = new AnimationSet(true);

                            // Scale up
                            ScaleAnimation fadeIn = new ScaleAnimation(0.1f, 1.0f, 0.1f, 1.0f);
                            set.addAnimation(fadeIn);

                            // Example: a pin at screen (300, 500) with a 40x60 drawable starts the
                            // panel offset by (260, 380) and slides it to (0, 0).
                            Point point = mMapV2Util.getProjection().toScreenLocation(item.getPoint());
                            Drawable d = ((CouponSpotPin)item).getStateDrawable(0);
                            Rect rect = d.getBounds();

                            TranslateAnimation translateAnimation = new TranslateAnimation(
                                    point.x - rect.width(), 0, point.y - rect.height() - 60,
                                    0);
                            set.addAnimation(translateAnimation);
                            set.setDuration(100);
                            set.setRepeatCount(0);
                            set.setAnimationListener(new Animation.AnimationListener() {

                                @Override
                                public void onAnimationStart(Animation animation) {

                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    // After the entrance a short shake runs: a move from -2 to +2
                                    // px on both axes, played 4 times with reversal (one run plus
                                    // 3 repeats) at 5 ms each.
                                    final int repeat = 3;
                                    final float range = 2.0f;
                                    final float startValue = -range;
                                    final float endValue = range;
                                    TranslateAnimation translateAnimation = new TranslateAnimation(
                                            startValue, endValue, startValue, endValue);
                                    translateAnimation.setRepeatCount(repeat);
                                    translateAnimation.setRepeatMode(Animation.REVERSE);
                                    translateAnimation.setFillAfter(false);
                                    translateAnimation.setFillEnabled(true);
                                    translateAnimation.setDuration(5);
                                    mPinPanel.startAnimation(translateAnimation);
                                }

                            });
                            // The animation is started and the panel made visible in the same
                            // pass, so the panel appears with its entrance.
                            mPinPanel.startAnimation(set);
                            mPinPanel.setVisibility(View.VISIBLE);
                        } else {
                            mPinPanel.setVisibility(View.GONE);
                        }
                    } else {
                        mPinPanel.setVisibility(View.GONE);
                    }
                }
            }
            // The selection is updated even when the panel was closed or left hidden.
            setSelectedIndex(index);
        }

        @Override
        public void OnMarkerClicked(MapV2Util.Overlay overlay, Marker marker, int index) {
            onTap(index);
        }
    }
}
