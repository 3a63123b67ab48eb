/*
 * Shows one coupon spot, loaded from a local database by the id in the launching intent, and lets
 * the user switch to a map of it, dial its number or open its coupon. onCreate binds the views,
 * reads the row into spot through createCouponSpot and requests the map asynchronously. The map
 * callback builds the MapV2Util helper and the single-pin overlay, and only then calls update() to
 * fill the views and place the pin. The detail and map layouts share the window. Each swap between
 * them invalidates the options menu so that the map tools appear only while the map is shown.
 */
package net.brisavik.android.kankou.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.velravik.rs1.androidlib.view.WebImageView;

import net.brisavik.android.kankou.R;
import net.brisavik.android.kankou.analytics.AnalyticsUtils;
import net.brisavik.android.kankou.analytics.Page;
import net.brisavik.android.kankou.analytics.SiteCatalystPage;
import net.brisavik.android.kankou.analytics.SiteCatalystUtil;
import net.brisavik.android.kankou.dao.CouponSpotInfoDao;
import net.brisavik.android.kankou.maps.GeoPointUtils;
import net.brisavik.android.kankou.maps.MapV2Util;
import net.brisavik.android.kankou.model.CouponSpot;
import net.brisavik.android.kankou.util.AlertDialogUtils;
import net.brisavik.android.kankou.util.CouponUtil;

import calvizo.core.view.EllipsizingTextView;

public final class CouponSpotDetailActivity extends AbstractBaseActivity {

    /**
     * Intent extra with the spot id that createCouponSpot looks up and onResume reports to
     * SiteCatalyst.
     */
    public static final String INTENT_KEY_COUPON_SPOT_ID = "coupon_spot_id";
    /**
     * Intent extra with an area code that is used only for SiteCatalyst tracking in onResume.
     */
    public static final String INTENT_KEY_AREA_CODE = "area_code";
    /**
     * Line count above which the spot summary is collapsed behind the "more" control.
     */
    private static final int MAX_CAPTION_LINES = 2;
    public static final double DEGRATE = 1E6;
    private static int HONEYCOMB = 11;

    // ---------------------------------------------------------------------------
    // コンストラクタ
    // ---------------------------------------------------------------------------
    public CouponSpotDetailActivity() {
    }

    // ---------------------------------------------------------------------------
    // インナークラス
    // ---------------------------------------------------------------------------
    final class PinOverlay extends MapV2Util.ItemizedOverlay {
        /**
         * The single pin position, or null while no spot has been placed. size() and createItem
         * both read it.
         */
        private com.google.android.gms.maps.model.LatLng point;

        /**
         * Uses the normal coupon pin drawable, anchored by boundCenterBottom. populate() here
         * builds the overlay with zero items, because point is still null.
         */
        public PinOverlay() {
            super(boundCenterBottom(CouponSpotDetailActivity.this.getResources().getDrawable(R.drawable.ic_coupon_map_pin_nomal)));
            populate();
        }

        @Override
        protected MapV2Util.OverlayItem createItem(int i) {
            // The index is ignored, because size() never reports more than one item.
            return new MapV2Util.OverlayItem(point, null, null);
        }

        @Override
        public int size() {
            // Reports 0 or 1, so callers such as onPrepareOptionsMenu and onMapButtonClick use
            // size() > 0 to mean "a pin exists".
            return point == null ? 0 : 1;
        }

        /**
         * populate() re-reads size() and createItem after the change. Without it the overlay would
         * keep showing its old item set.
         */
        public void setPoint(com.google.android.gms.maps.model.LatLng point) {
            this.point = point;

            populate();
        }
    }

    // ---------------------------------------------------------------------------
    // フィールド
    // ---------------------------------------------------------------------------
    CouponSpot spot;

    ToggleButton bookmark;
    /**
     * Dialable number taken from spot.phoneNumber in update(). The phone icon's click handler
     * ignores taps while it is empty.
     */
    String mNumber;
    View detailScreen;
    View mapScreen;
    EllipsizingTextView mTitleView;
    WebImageView mPicture;
    TextView mConditionLocationText;
    TextView mConditionCategoryText;
    TextView mDescriptionText;
    EllipsizingTextView mCaptionText;
    EllipsizingTextView mCouponDescriptionText;
    TextView mSeeCouponButtonText;
    WebImageView mPicture2;
    TextView mPictureCaptionText2;
    WebImageView mPicture3;
    TextView mPictureCaptionText3;
    EllipsizingTextView mRecommendedMenuText1;
    TextView mRecommendedPriceText1;
    EllipsizingTextView mRecommendedMenuText2;
    TextView mRecommendedPriceText2;
    View mNamePanelView;
    TextView mNamePanelTitleText;
    View mAddressPanelView;
    TextView mZipcodeText;
    TextView mAddressText;
    View mOpenHoursPanelView;
    TextView mOpenHoursText;
    View mRegularHolidayPanelView;
    TextView mRegularHolidayText;
    View mAccessPanelView;
    TextView mAccessText;
    View mParkingPanelView;
    TextView mParkingText;
    View mContactPanelView;
    TextView mContactText;
    ProgressBar mTitleProgressCircular;

    /**
     * Created in the map-ready callback, so it is null until the map is ready. update() and the
     * zoom and view menu items use it.
     */
    private MapV2Util mMapV2Util;
    private GoogleMap mGoogleMap;

    /**
     * Created together with mMapV2Util in the map-ready callback. It holds the spot's one pin.
     */
    PinOverlay mPinOverlay;

    private static final String SAVE_PERSISTENT_VERSION = "_version";
    /**
     * Hex timestamp key. It is kept in the saved instance state so that a recreated activity keeps
     * the same value.
     */
    String mVersion;
    private CouponSpotInfoDao mCouponSpotInfoDao;
    private String mCouponSpotId;
    private String mAreaCode;

    /**
     * Set once the caption has been collapsed, so later layout passes never collapse it again
     * after the user has expanded it.
     */
    boolean isExecutionMoreCaption = false;

    protected void onSaveInstanceState(Bundle outState) {
        // Stores the key so that onCreate restores it rather than generating a new one after
        // recreation.
        outState.putString(SAVE_PERSISTENT_VERSION, mVersion);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On a first launch there is no saved state, so mVersion stays null and is created below.
        if (savedInstanceState != null) {
            mVersion = savedInstanceState.getString(SAVE_PERSISTENT_VERSION);
        }

        if (mVersion == null) {
            mVersion = createPersistentKey();
        }

        // Android requires the custom title feature to be requested before setContentView and the
        // title layout to be set after it, so these three calls must stay in this order.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_coupon_spot_detail);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_titlebar);
        mTitleView = (EllipsizingTextView) findViewById(R.id.title_text);
        mTitleProgressCircular = (ProgressBar) findViewById(R.id.title_progress_circular);

        Intent intent = getIntent();
        // Either extra may be absent, in which case the field is null. The id is handed to the
        // database query as is.
        mCouponSpotId = intent.getStringExtra(INTENT_KEY_COUPON_SPOT_ID);
        mAreaCode = intent.getStringExtra(INTENT_KEY_AREA_CODE);
        mCouponSpotInfoDao = new CouponSpotInfoDao(getApplicationContext());

        getLayoutInflater();
        detailScreen = findViewById(R.id.detailScreen);
        mapScreen = findViewById(R.id.mapScreen);

        mPicture = (WebImageView) findViewById(R.id.picture);
        mConditionLocationText = (TextView) findViewById(R.id.condition_location);
        mConditionCategoryText = (TextView) findViewById(R.id.condition_category);
        mDescriptionText = (TextView) findViewById(R.id.description_text);
        mCaptionText = (EllipsizingTextView) findViewById(R.id.caption);
        mCouponDescriptionText = (EllipsizingTextView) findViewById(R.id.coupon_description);
        mSeeCouponButtonText = (TextView) findViewById(R.id.see_coupon_button);
        mPicture2 = (WebImageView) findViewById(R.id.picture2);
        mPictureCaptionText2 = (TextView) findViewById(R.id.picture_caption2);
        mPicture3 = (WebImageView) findViewById(R.id.picture3);
        mPictureCaptionText3 = (TextView) findViewById(R.id.picture_caption3);
        mRecommendedMenuText1 = (EllipsizingTextView) findViewById(R.id.recommend_menu1);
        mRecommendedPriceText1 = (TextView) findViewById(R.id.recommend_price1);
        mRecommendedMenuText2 = (EllipsizingTextView) findViewById(R.id.recommend_menu2);
        mRecommendedPriceText2 = (TextView) findViewById(R.id.recommend_price2);
        mNamePanelView = findViewById(R.id.name_panel);
        mNamePanelTitleText = (TextView) findViewById(R.id.name_panel_title);
        mAddressPanelView = findViewById(R.id.address_panel);
        mZipcodeText = (TextView) findViewById(R.id.zipcode);
        mAddressText = (TextView) findViewById(R.id.address);
        mOpenHoursPanelView = findViewById(R.id.open_hours_panel);
        mOpenHoursText = (TextView) findViewById(R.id.open_hours);
        mRegularHolidayPanelView = findViewById(R.id.regular_holiday_panel);
        mRegularHolidayText = (TextView) findViewById(R.id.regular_holiday);
        mAccessPanelView = findViewById(R.id.access_panel);
        mAccessText = (TextView) findViewById(R.id.access);
        mParkingPanelView = findViewById(R.id.parking_panel);
        mParkingText = (TextView) findViewById(R.id.parking);
        mContactPanelView = findViewById(R.id.contact_panel);
        mContactText = (TextView) findViewById(R.id.contact);

        // The map setup runs only when the layout holds a SupportMapFragment. Otherwise update()
        // is never called and the views keep their layout defaults.
        Fragment mapView = getSupportFragmentManager().findFragmentById(R.id.map_fragment);
        if (mapView != null) {
            if (mapView instanceof SupportMapFragment) {
                SupportMapFragment map = (SupportMapFragment) mapView;
                map.getMapAsync(new OnMapReadyCallback() {
                    @Override
                    public void onMapReady(GoogleMap googleMap) {
                        mGoogleMap = googleMap;

                        // Turns off the my-location layer, traffic, indoor maps and the map
                        // toolbar, leaving just the spot pin and the map tiles.
                        mGoogleMap.setMyLocationEnabled(false);
                        mGoogleMap.setTrafficEnabled(false);
                        mGoogleMap.setIndoorEnabled(false);
                        mGoogleMap.getUiSettings().setMapToolbarEnabled(false);

                        mMapV2Util = new MapV2Util(CouponSpotDetailActivity.this, mGoogleMap);

                        mPinOverlay = new PinOverlay();
                        mMapV2Util.addOverlay(mPinOverlay);

                        // update() runs here because it calls mPinOverlay and mMapV2Util, which
                        // exist only from this point on.
                        update();
                    }
                });
            }
        }

        mSeeCouponButtonText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the coupon only when both the spot name and the coupon id are non-empty.
                // The coupon spot id is passed along as a third extra.
                if(TextUtils.isEmpty(spot.spotName)
                        || TextUtils.isEmpty(spot.couponId)) {
                    return;
                } else {
                    Intent intent = new Intent(CouponSpotDetailActivity.this, CouponDetailActivity.class);
                    intent.putExtra("couponDetailSpotName", spot.spotName)
                            .putExtra("couponDetailId", spot.couponId)
                            .putExtra("couponSpotId", spot.couponSpotId);
                    CouponSpotDetailActivity.this.startActivity(intent);
                }
            }
        });

        final ViewTreeObserver observer = mCaptionText.getViewTreeObserver();
        final LinearLayout moreCaption = (LinearLayout) findViewById(R.id.more_caption);
        // The line count is only known after layout, so the check runs on every global layout
        // pass. Example: a summary that wraps to 5 lines is cut to 2 with a trailing ellipsis, and
        // the "more" control appears.
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (mCaptionText.getLineCount() > MAX_CAPTION_LINES) {
                    if(!isExecutionMoreCaption) {
                        isExecutionMoreCaption = true;
                        mCaptionText.setMaxLines(MAX_CAPTION_LINES);
                        mCaptionText.setEllipsize(TextUtils.TruncateAt.END);
                        moreCaption.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        moreCaption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Expanding removes the line limit and hides the "more" control, but only when
                // there is summary text to show.
                if(!TextUtils.isEmpty(spot.spotSummary)) {
                    moreCaption.setVisibility(View.GONE);
                    mCaptionText.setMaxLines(Integer.MAX_VALUE);
                }
            }
        });

        ImageView mapIcon = (ImageView) findViewById(R.id.map_icon);
        mapIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onMapButtonClick();
            }
        });

        ImageView phoneIcon = (ImageView) findViewById(R.id.phone_icon);
        phoneIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mNumber is filled only when update() finds a number matching the extraction
                // pattern.
                if(TextUtils.isEmpty(mNumber)) {
                    return;
                } else {
                    onPhoneButtonClick(mNumber);
                }
            }
        });

        // Runs synchronously at the end of onCreate. It fills spot, which update() later reads
        // from the map callback.
        createCouponSpot();

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Uses the spot's large-area code when spot was loaded, and null otherwise.
        AnalyticsUtils.getInstance(getApplication()).trackCouponInfoOverridesedPageView(
                Page.COUPON_SPOT_DETAIL, null, spot != null ? spot.largeAreaCD : null);

        // This uses the intent's area code and spot id, not the loaded spot, so it works even when
        // no row was found.
        SiteCatalystUtil.trackStateCouponPage(getApplicationContext(), SiteCatalystPage.COUPON_SPOT_DETAIL, mAreaCode, null,
                mCouponSpotId);
    }

    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.sightseeing_detail_menu, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // Bookmark, calendar, more and back items are hidden in both states. The zoom, street view
        // and map type items are shown only while the map screen is visible.
        if (mapScreen.getVisibility() == View.VISIBLE) {
            // map 表示中
            menu.findItem(R.id.menu_add_bookmark).setVisible(false);
            menu.findItem(R.id.menu_remove_bookmark).setVisible(false);
            menu.findItem(R.id.menu_event_calendar).setVisible(false);
            menu.findItem(R.id.menu_more).setVisible(false);
            menu.findItem(R.id.menu_back).setVisible(false);

            menu.findItem(R.id.menu_zoomin).setVisible(true);
            menu.findItem(R.id.menu_zoomout).setVisible(true);
            MenuItem streetItem = menu.findItem(R.id.menu_street);
            streetItem.setVisible(true);
            // Street view is enabled only when a pin exists and some installed activity can handle
            // the street view intent for it. mPinOverlay is only dereferenced here on the map
            // screen, which onMapButtonClick shows only when a pin exists.
            streetItem.setEnabled(mPinOverlay.size() > 0 && !getPackageManager().queryIntentActivities(GeoPointUtils.createStreetviewIntent(mPinOverlay.getItem(0).getPoint()), PackageManager.MATCH_DEFAULT_ONLY).isEmpty());
            menu.findItem(R.id.menu_view).setVisible(true);
        } else {
            // 説明表示中
            menu.findItem(R.id.menu_add_bookmark).setVisible(false);
            menu.findItem(R.id.menu_remove_bookmark).setVisible(false);
            menu.findItem(R.id.menu_event_calendar).setVisible(false);
            menu.findItem(R.id.menu_more).setVisible(false);
            menu.findItem(R.id.menu_back).setVisible(false);

            menu.findItem(R.id.menu_zoomin).setVisible(false);
            menu.findItem(R.id.menu_zoomout).setVisible(false);
            menu.findItem(R.id.menu_street).setVisible(false);
            menu.findItem(R.id.menu_view).setVisible(false);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handles only the map tool items. Any other id returns false without calling the
        // superclass.
        switch (item.getItemId()) {
            case R.id.menu_zoomin:
                // zoom in
                mMapV2Util.zoomIn();
                return true;
            case R.id.menu_zoomout:
                // zoom out
                mMapV2Util.zoomOut();
                return true;
            case R.id.menu_street:
                // jump to street
                try {
                    // Uses the one pin from mPinOverlay. The menu item is enabled only when such a
                    // pin exists and a handler resolves.
                    startActivity(GeoPointUtils.createStreetviewIntent(mPinOverlay.getItem(0).getPoint()));
                } catch (ActivityNotFoundException e) {
                    // ignore
                }
                return true;
            case R.id.menu_view:
                // Toggles between the satellite and normal map types.
                mMapV2Util.setSatellite(!mMapV2Util.isSatellite());
                return true;
        }

        return false;
    }

    //-----------------------------------------------------------------------------------------------
    // Dialog
    //-----------------------------------------------------------------------------------------------

    private static final int DLG_ERROR_NETWORK_NOT_AVAILABLE_WITH_FINISH = 1;
    private static final int DLG_ERROR_UNKOWN_LOCATION = 2;

    @Override
    protected Dialog onCreateDialog(final int id) {

        // Two dialog ids are supported, and any other id throws IllegalArgumentException.
        AlertDialog.Builder builder = AlertDialogUtils.getThemeDialog(this);
        switch (id) {
            case DLG_ERROR_NETWORK_NOT_AVAILABLE_WITH_FINISH: {
                return builder.setMessage(R.string.error_network_not_available).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // removeDialog drops the cached dialog so it is rebuilt the next time it
                        // is shown. The activity then closes, because this error ends the screen.
                        removeDialog(id);
                        finish();
                    }
                }).create();
            }
            case DLG_ERROR_UNKOWN_LOCATION: {
                return builder.setMessage("一時的に現在地を検出できません。").setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only dismisses and discards the dialog. The activity stays open.
                        removeDialog(id);
                    }
                }).create();
            }
        }
        throw new IllegalArgumentException();
    }

    // ---------------------------------------------------------------------------
    // ソフトキーボードのbackボタンを処理
    // ---------------------------------------------------------------------------
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the back key's ACTION_DOWN is handled. While the map is visible it returns to the
        // detail screen and consumes the event; otherwise normal back handling applies.
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // The check is for VISIBLE only, so when onMapButtonClick left the map INVISIBLE (no
            // pin), back falls through to the default handling.
            if (mapScreen.getVisibility() == View.VISIBLE) {
                // map表示中は、画面を閉じる
                mapScreen.setVisibility(View.GONE);
                detailScreen.setVisibility(View.VISIBLE);
                // Rebuilds the options menu so that onPrepareOptionsMenu hides the map tools
                // again.
                invalidateOptionsMenu();
                return true;
            }
        }

        return super.dispatchKeyEvent(event);
    }

    void createCouponSpot() {
        // Looks up the spot by the intent's id. Columns are read by name, so a renamed column in
        // the DAO query would break these reads.
        Cursor cursor = mCouponSpotInfoDao.queryBySpotId(mCouponSpotId);
        // Only the first row is read. When the query returns null or no rows, spot stays null and
        // update() leaves every panel hidden. onResume then reports a null area code in place of
        // spot.largeAreaCD.
        if(cursor != null && cursor.moveToNext()) {
            spot = new CouponSpot();
            spot.couponSpotId      = cursor.getString(cursor.getColumnIndex("coupon_spot_id"));
            spot.largeAreaCD       = cursor.getString(cursor.getColumnIndex("coupon_large_area_code"));
            spot.largeAreaName     = cursor.getString(cursor.getColumnIndex("coupon_large_area_name"));
            // The stored category code is turned into a display string by CouponUtil rather than
            // shown directly.
            spot.categoryName      = CouponUtil.getCategoryString(cursor.getString(cursor.getColumnIndex("category_code")));
            spot.spotName          = cursor.getString(cursor.getColumnIndex("spot_name"));
            spot.x                 = cursor.getDouble(cursor.getColumnIndex("x"));
            spot.y                 = cursor.getDouble(cursor.getColumnIndex("y"));
            spot.postCode          = cursor.getString(cursor.getColumnIndex("post_code"));
            spot.address           = cursor.getString(cursor.getColumnIndex("address"));
            spot.smallAreaName     = cursor.getString(cursor.getColumnIndex("small_area_name"));
            spot.openHours         = cursor.getString(cursor.getColumnIndex("open_hours"));
            spot.regularHoliday    = cursor.getString(cursor.getColumnIndex("regular_holiday"));
            spot.accessInfo        = cursor.getString(cursor.getColumnIndex("access_info"));
            spot.parking           = cursor.getString(cursor.getColumnIndex("parking"));
            spot.phoneNumber       = cursor.getString(cursor.getColumnIndex("phone_number"));
            spot.phoneMemo         = cursor.getString(cursor.getColumnIndex("phone_memo"));
            spot.spotSummary       = cursor.getString(cursor.getColumnIndex("spot_summary"));
            spot.spotThumbnailUrl  = cursor.getString(cursor.getColumnIndex("spot_thumbnail_url"));
            spot.spotPictureUrl1   = cursor.getString(cursor.getColumnIndex("spot_picture_url1"));
            spot.spotPictureComment1 = cursor.getString(cursor.getColumnIndex("spot_picture_comment1"));
            spot.spotPictureUrl2   = cursor.getString(cursor.getColumnIndex("spot_picture_url2"));
            spot.spotPictureComment2 = cursor.getString(cursor.getColumnIndex("spot_picture_comment2"));
            spot.spotPictureUrl3   = cursor.getString(cursor.getColumnIndex("spot_picture_url3"));
            spot.spotPictureComment3 = cursor.getString(cursor.getColumnIndex("spot_picture_comment3"));
            spot.couponId          = cursor.getString(cursor.getColumnIndex("coupon_id"));
            spot.couponTitle       = cursor.getString(cursor.getColumnIndex("coupon_title"));
            spot.recommendedMenu1  = cursor.getString(cursor.getColumnIndex("recommended_menu1"));
            spot.recommendedPrice1 = cursor.getString(cursor.getColumnIndex("recommended_price1"));
            spot.recommendedMenu2  = cursor.getString(cursor.getColumnIndex("recommended_menu2"));
            spot.recommendedPrice2 = cursor.getString(cursor.getColumnIndex("recommended_price2"));
            // The cursor is closed on both the found and the not-found path.
            cursor.close();

        } else {
            if (cursor != null) {
                cursor.close();
            }
            return;
        }
    }

    void update() {
        // The six info panels start hidden and are re-shown below only when their data is
        // non-empty. The name panel is not part of this reset.
        mAddressPanelView.setVisibility(View.GONE);
        mOpenHoursPanelView.setVisibility(View.GONE);
        mRegularHolidayPanelView.setVisibility(View.GONE);
        mAccessPanelView.setVisibility(View.GONE);
        mParkingPanelView.setVisibility(View.GONE);
        mContactPanelView.setVisibility(View.GONE);

        if (spot == null) {
            return;
        }

        // Each text below is set only when its source is non-empty, so a missing value leaves the
        // layout's default text in place.
        mTitleView.setText(spot.spotName);
        // With a picture URL the image fills and crops to the view. Without one, the URL is
        // cleared and the placeholder is centred unscaled.
        if (!TextUtils.isEmpty(spot.spotPictureUrl1)) {
            mPicture.setImageUrl(spot.spotPictureUrl1);
            mPicture.setScaleType(ImageView.ScaleType.CENTER_CROP);
        } else {
            mPicture.setImageUrl(null);
            mPicture.setScaleType(ImageView.ScaleType.CENTER);
        }

        // 関連エリア
        if(!TextUtils.isEmpty(spot.largeAreaName)) {
            // Both area names are joined with " > ". Example: large "A" and small "B" give "A >
            // B"; a missing small name gives just "A".
            if(!TextUtils.isEmpty(spot.smallAreaName)) {
                mConditionLocationText.setText(spot.largeAreaName + " > " + spot.smallAreaName);
            } else {
                mConditionLocationText.setText(spot.largeAreaName);
            }
        }

        // カテゴリー
        if(!TextUtils.isEmpty(spot.categoryName)) {
            mConditionCategoryText.setText(spot.categoryName);
        }

        // Picture キャプション
        if(!TextUtils.isEmpty(spot.spotPictureComment1)) {
            mDescriptionText.setText(spot.spotPictureComment1);
        }

        // クーポンタイトル
        if(!TextUtils.isEmpty(spot.couponTitle)) {
            mCouponDescriptionText.setText(spot.couponTitle);
        }

        // スポット説明
        if(!TextUtils.isEmpty(spot.spotSummary)) {
            mCaptionText.setText(spot.spotSummary);
        }

        // PR画像あり
        if(!TextUtils.isEmpty(spot.spotPictureUrl2)) {
            // Each extra picture board is shown only when its URL exists. Its caption is optional
            // and is set only when non-empty.
            mPicture2.setImageUrl(spot.spotPictureUrl2);
            if(!TextUtils.isEmpty(spot.spotPictureComment2)) {
                mPictureCaptionText2.setText(spot.spotPictureComment2);
            }
            ((LinearLayout) findViewById(R.id.picture_board2)).setVisibility(View.VISIBLE);
        } else {
            ((LinearLayout)findViewById(R.id.picture_board2)).setVisibility(View.GONE);
        }
        if(!TextUtils.isEmpty(spot.spotPictureUrl3)) {
            mPicture3.setImageUrl(spot.spotPictureUrl3);
            if(!TextUtils.isEmpty(spot.spotPictureComment3)) {
                mPictureCaptionText3.setText(spot.spotPictureComment3);
            }
            ((LinearLayout) findViewById(R.id.picture_board3)).setVisibility(View.VISIBLE);
        } else {
            ((LinearLayout) findViewById(R.id.picture_board3)).setVisibility(View.GONE);
        }

        // おすすめメニューあり
        if(!TextUtils.isEmpty(spot.recommendedMenu1)) {
            // The second recommendation is looked at only when the first exists. With no first
            // menu, the whole board is hidden, even if a second menu is present.
            mRecommendedMenuText1.setText(spot.recommendedMenu1);
            if(!TextUtils.isEmpty(spot.recommendedPrice1)) {
                mRecommendedPriceText1.setText(spot.recommendedPrice1);
            }
            if(!TextUtils.isEmpty(spot.recommendedMenu2)) {
                mRecommendedMenuText2.setText(spot.recommendedMenu2);
                if(!TextUtils.isEmpty(spot.recommendedPrice2)) {
                    mRecommendedPriceText2.setText(spot.recommendedPrice2);
                }
                ((LinearLayout) findViewById(R.id.recommend2)).setVisibility(View.VISIBLE);
            } else {
                ((LinearLayout) findViewById(R.id.recommend2)).setVisibility(View.GONE);
            }
            ((LinearLayout) findViewById(R.id.recommend_board)).setVisibility(View.VISIBLE);
        } else {
            ((LinearLayout) findViewById(R.id.recommend_board)).setVisibility(View.GONE);
        }

        // 施設名
        if (!TextUtils.isEmpty(spot.spotName)) {
            mNamePanelTitleText.setText(spot.spotName);
        }

        // 住所
        if (!TextUtils.isEmpty(spot.address)) {
            // The address panel depends on the address alone. A postcode such as "100-0001" is
            // shown as "〒100-0001" only alongside an address.
            if (!TextUtils.isEmpty(spot.postCode)) {
                mZipcodeText.setText("〒" + spot.postCode);
            }
            mAddressText.setText(spot.address);
            mAddressPanelView.setVisibility(View.VISIBLE);
        } else {
            mAddressPanelView.setVisibility(View.GONE);
        }

        // 利用時間
        if (!TextUtils.isEmpty(spot.openHours)) {
            mOpenHoursText.setText(spot.openHours);
            mOpenHoursPanelView.setVisibility(View.VISIBLE);
        }

        // 定休日
        if (!TextUtils.isEmpty(spot.regularHoliday)) {
            mRegularHolidayText.setText(spot.regularHoliday);
            mRegularHolidayPanelView.setVisibility(View.VISIBLE);
        }

        // アクセス
        if (!TextUtils.isEmpty(spot.accessInfo)) {
            mAccessText.setText(spot.accessInfo);
            mAccessPanelView.setVisibility(View.VISIBLE);
       }

        // 駐車場
        if (!TextUtils.isEmpty(spot.parking)) {
            mParkingText.setText(spot.parking);
            mParkingPanelView.setVisibility(View.VISIBLE);
        }


        // 電話番号
        if (!TextUtils.isEmpty(spot.phoneNumber)) {
            // The memo is appended directly after the number with no separator. The dial number
            // below is taken only from phoneNumber, not from the memo.
            StringBuilder sb = new StringBuilder(spot.phoneNumber);
            if (!TextUtils.isEmpty(spot.phoneMemo)) {
                sb.append(spot.phoneMemo);
            }
            mContactText.setText(sb.toString());
            mContactPanelView.setVisibility(View.VISIBLE);

            // Finds the first run of three digit groups of 1 to 4 digits joined by hyphens.
            // Example: "03-1234-5678 (main)" yields "03-1234-5678". The first two groups are
            // reluctant, so each stops at the first hyphen it can. When nothing matches, mNumber
            // is null and the phone icon keeps its layout visibility.
            mNumber = extractMatchString("(\\d{1,4}?-\\d{1,4}?-\\d{1,4})", spot.phoneNumber);
            if(!TextUtils.isEmpty(mNumber)) {
                ((ImageView)findViewById(R.id.phone_icon)).setVisibility(View.VISIBLE);
            }
        }

        // x is passed as longitude and y as latitude. The converted point becomes the overlay's
        // only pin and the map centre at zoom 16, and the map icon is shown only in this case.
        if (spot.x != null && spot.y != null) {
            com.google.android.gms.maps.model.LatLng geoPoint = getWorldGeoPoint(spot.x, spot.y);
            mPinOverlay.setPoint(geoPoint);
            mMapV2Util.setCenterAndZoom(geoPoint, 16.0F);

            ((ImageView) findViewById(R.id.map_icon)).setVisibility(View.VISIBLE);
        } else {
            ((ImageView) findViewById(R.id.map_icon)).setVisibility(View.GONE);
        }
    }

    // Converts the stored x (longitude) / y (latitude) into map coordinates
    private static com.google.android.gms.maps.model.LatLng getWorldGeoPoint(double lon, double lat) {
        // Linear correction that shifts each coordinate by a small amount depending on both
        // inputs. Example: lat 35, lon 139 gives lat 35 − 0.00374325 + 0.002427496 + 0.0046017 ≈
        // 35.003286 and lon 139 − 0.00161133 − 0.011542977 + 0.01004 ≈ 138.996886. Note that the
        // argument order is lon, lat, while LatLng takes lat first.
        return new com.google.android.gms.maps.model.LatLng(lat - 0.00010695 * lat + 0.000017464 * lon + 0.0046017,
                lon - 0.000046038 * lat - 0.000083043 * lon + 0.010040);
    }

    /**
     * The detail screen is always hidden. The map becomes VISIBLE only when a pin exists, and
     * INVISIBLE otherwise. The menu is then rebuilt for the map state.
     */
    void onMapButtonClick() {
        detailScreen.setVisibility(View.GONE);
        mapScreen.setVisibility(mPinOverlay.size() > 0 ? View.VISIBLE : View.INVISIBLE);
        invalidateOptionsMenu();
    }

    void onPhoneButtonClick(final String phoneNumber)
    {
        // ACTION_DIAL opens the dialer with the number filled in and does not place the call
        // itself.
        Uri uri = Uri.parse("tel:" + phoneNumber);
        Intent intent = new Intent(Intent.ACTION_DIAL, uri);
        startActivity(intent);
    }

    /**
     * Toggles the spinner in the custom title bar. GONE, rather than INVISIBLE, lets the title
     * text take the freed space.
     */
    public void setTitleProgressBarIndeterminateVisibility(final boolean visibility) {
        mTitleProgressCircular.setVisibility(visibility ? View.VISIBLE : View.GONE);
    }

    private static String createPersistentKey() {
        // Current time in milliseconds as lowercase hex. Example: 255 ms would give "ff".
        return Long.toHexString(new Date().getTime());
    }

    /**
     * Returns the first capture group of the first match, or null when nothing matches. The regex
     * must contain at least one capturing group, or group(1) throws. The caller checks that str is
     * non-empty first.
     */
    public static String extractMatchString(String regex, String str) {
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(str);

        if (m.find()) {
            return m.group(1);
        }

        return null;
    }
}
