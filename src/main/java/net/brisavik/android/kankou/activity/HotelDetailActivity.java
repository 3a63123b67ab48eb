/*
 * Shows one hotel's details by loading it from the hotel search API and passing the first result
 * to the embedded SpotEventDetailFragment. The fragment calls back through
 * SpotEventDetailInterface for labels, the disclaimer and the map button. onCreate reads the
 * intent extras, titles the toolbar with the hotel name, finds the fragment and starts the query.
 * In cassette-add mode the menu shows a check icon, and the caller gets the check state and hotel
 * id back as RESULT_OK from finish(). onResume reports a different analytics page depending on the
 * mode and the check state.
 */
package net.brisavik.android.kankou.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;

import java.net.HttpURLConnection;
import java.util.LinkedHashMap;
import java.util.concurrent.locks.ReentrantLock;

import jp.co.velravik.rs1.androidlib.ApplicationUtils;

import net.brisavik.android.kankou.JalanKankouApplication;
import net.brisavik.android.kankou.R;
import net.brisavik.android.kankou.analytics.SiteCatalystPage;
import net.brisavik.android.kankou.analytics.SiteCatalystUtil;
import net.brisavik.android.kankou.api.HotelSearchClient;
import net.brisavik.android.kankou.dao.ReviewsDao;
import net.brisavik.android.kankou.fragment.SpotEventDetailFragment;
import net.brisavik.android.kankou.maps.GeoPointUtils;
import net.brisavik.android.kankou.model.SpotEventDetail;
import net.brisavik.android.kankou.rest.HotelSearch;
import net.brisavik.android.kankou.util.AlertDialogUtils;
import net.brisavik.android.kankou.util.SharedPreferencesUtils;

import retrofit.RetrofitError;
import retrofit.client.Response;

public final class HotelDetailActivity extends AbstractBaseActivity implements
        SpotEventDetailFragment.SpotEventDetailInterface {

    public static final String INTENT_KEY_HOTEL_ID = "key_hotel_id";

    public static final String INTENT_KEY_HOTEL_NAME = "key_hotel_name";

    /**
     * When true, the screen runs in cassette-add mode: INTENT_KEY_IS_CASSETTE_ADDED is also read
     * on entry, and it is written back with INTENT_KEY_ADDED_HOTEL_ID in finish().
     */
    public static final String INTENT_KEY_IS_MODE_CASSETTE_ADD = "is_mode_cassette_add";

    public static final String INTENT_KEY_IS_CASSETTE_ADDED = "is_cassette_added";

    public static final String INTENT_KEY_ADDED_HOTEL_ID = "added_hotel_id";

    public static final String INTENT_KEY_RYOTEI_ID = "ryotei_id";

    public static final String INTENT_KEY_RYOTEI_TYPE = "ryotei_type";

    /**
     * Dialog id used by showDialog/onCreateDialog; its OK button closes the activity.
     */
    private static final int DLG_ERROR_NETWORK_NOT_AVAILABLE_WITH_FINISH = 1;

    /**
     * Taken in startQuery and again in each Retrofit callback. Because it is reentrant, a thread
     * that already holds it can lock it again.
     */
    private final ReentrantLock mLock = new ReentrantLock();

    /**
     * Typed as Fragment; every use checks instanceof SpotEventDetailFragment before casting.
     */
    private Fragment mFragment;

    private String mHotelId;

    private String mHotelName;

    private boolean mIsModeCassetteAdd;

    private boolean mIsCassetteAdded;

    private String mRyoteiId;

    private String mRyoteiType;

    /**
     * Set only by a successful, non-empty search. startQuery, the check toggle and the map button
     * read it.
     */
    private HotelSearch mHotelEntity;

    /**
     * Five labels served by index through getTextLabel; any index outside 0–4 throws
     * ArrayIndexOutOfBoundsException.
     */
    private static String[] TEXT_LABEL = {"区分", "営業時間", "料金", "その他情報", "お問い合わせ"};

    /**
     * Three string ids served by getDisclaimerPanelLabel for indexes 0 to 2.
     */
    private static int[] DISCLAIMER_PANEL_LABEL_ID = {R.string.spot_disclaimer_text_head,
                    R.string.spot_disclaimer_text_link, R.string.spot_disclaimer_text_tale
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hotel_detail);

        // The extras must be read before the title is set, because the title is mHotelName.
        getIntentParams();

        Toolbar toolbar = (Toolbar) this.findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        final ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setHomeButtonEnabled(true);
        ab.setTitle(mHotelName);

        // findFragmentById may return null; instanceof checks later skip the fragment calls in
        // that case.
        mFragment =
                (SpotEventDetailFragment) getSupportFragmentManager().findFragmentById(R.id.fragment);

        // First load: shows the loading view, or, when offline with nothing loaded, the error
        // dialog that finishes the activity.
        startQuery(true, false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mIsModeCassetteAdd) {
            // カセット追加フローの場合の解析値
            if (mIsCassetteAdded) {
                SiteCatalystUtil.trackStateRyoteiPage(getApplicationContext(),
                        SiteCatalystPage.R_HOTEL_DETAIL_SELECT, mRyoteiType, mRyoteiId);
            } else {
                SiteCatalystUtil.trackStateRyoteiPage(getApplicationContext(),
                        SiteCatalystPage.R_CASSETTE_ADD_BY_HOTEL, mRyoteiType, mRyoteiId);
            }
        } else {
            // 通常のホテル詳細の解析値
            SiteCatalystUtil.trackStateSpotEventHotelDetailPage(getApplicationContext(),
                    SiteCatalystPage.HOTEL_DETAIL, mHotelId);
        }
    }

    @Override
    public void finish() {
        // The result is set only in cassette-add mode. The up button, the check and the error
        // dialog all go through finish(), so the caller gets the current flag and hotel id even
        // when the hotel was left unchecked.
        if (mIsModeCassetteAdd) {
            Intent intent = getIntent();
            intent.putExtra(INTENT_KEY_IS_CASSETTE_ADDED, mIsCassetteAdded);
            intent.putExtra(INTENT_KEY_ADDED_HOTEL_ID, mHotelId);
            setResult(RESULT_OK, intent);
        }
        super.finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true regardless of the parent's result. Outside cassette-add mode the check item
        // keeps whatever visibility the menu resource gives it.
        super.onCreateOptionsMenu(menu);

        // Inflate the menu; this adds items to the action bar if it is present.
        final MenuInflater inflater = this.getMenuInflater();
        inflater.inflate(R.menu.fragment_spot_event_detail, menu);
        MenuItem cassetteCheckItem = menu.findItem(R.id.cassetteAddCheck);
        if (mIsModeCassetteAdd) {
            // カセット追加フローの場合はチェックアイコンを表示する
            cassetteCheckItem.setVisible(true);
            // The initial icon reflects the mIsCassetteAdded value passed in through the intent.
            cassetteCheckItem.setIcon(getCassetteAddCheckIconResId());
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle presses on the action bar items
        switch (item.getItemId()) {
            // Both home ids close the screen. Every item returns true, handled or not, so nothing
            // reaches the parent's handler.
            case android.R.id.home:
            case R.id.home:
                this.finish();
                break;

            case R.id.cassetteAddCheck:
                onClickCassetteAddCheck(item);
                break;
        }
        return true;
    }

    @Override
    protected Dialog onCreateDialog(final int id) {
        // Only the network-error id builds a dialog; any other id throws IllegalArgumentException.
        AlertDialog.Builder dlg = AlertDialogUtils.getThemeDialog(this);
        switch (id) {
            case DLG_ERROR_NETWORK_NOT_AVAILABLE_WITH_FINISH:
                return dlg.setMessage(R.string.error_network_not_available)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface di, int i) {
                                // removeDialog drops the cached dialog before finishing, so a
                                // later showDialog builds a new one.
                                removeDialog(id);
                                finish();
                            }
                        }).create();
        }

        throw new IllegalArgumentException();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    private void trackScreen() {
        // Reports a fixed page path, whatever the hotel id.
        JalanKankouApplication.trackPageView("/spot/basic");
    }

    /**
     * Missing extras leave the strings null and the flags false. mIsCassetteAdded is read only in
     * cassette-add mode.
     */
    private void getIntentParams() {
        Intent intent = getIntent();
        mHotelId = intent.getStringExtra(INTENT_KEY_HOTEL_ID);
        mHotelName = intent.getStringExtra(INTENT_KEY_HOTEL_NAME);
        mIsModeCassetteAdd = intent.getBooleanExtra(INTENT_KEY_IS_MODE_CASSETTE_ADD, false);
        if (mIsModeCassetteAdd) {
            mIsCassetteAdded = intent.getBooleanExtra(INTENT_KEY_IS_CASSETTE_ADDED, false);
        }
        mRyoteiId = intent.getStringExtra(INTENT_KEY_RYOTEI_ID);
        mRyoteiType = intent.getStringExtra(INTENT_KEY_RYOTEI_TYPE);
    }

    private void startQuery(boolean showLoading, boolean isRetry) {
        // The outer finally releases the lock as soon as the request has been handed off, not when
        // it completes; each callback takes the lock again.
        mLock.lock();
        try {
            if (!ApplicationUtils.isNetworkAvailable(getApplicationContext())) {
                // When offline and a hotel is already shown, or when retrying, the loading
                // switcher flips to child 1 instead of closing the screen.
                if ((mHotelEntity != null) || isRetry) {
                    if (mFragment instanceof SpotEventDetailFragment) {
                        ((SpotEventDetailFragment) mFragment).getLoadingSwitcher().setDisplayedChild(1);
                    }

                    return;
                }

                // Offline on a first load with nothing to show: the dialog's OK button finishes
                // the activity.
                showDialog(DLG_ERROR_NETWORK_NOT_AVAILABLE_WITH_FINISH);
                return;
            }

            // Each callback hides the spinner in its finally block, after success, empty result or
            // failure alike.
            setSupportProgressBarIndeterminateVisibility(true);

            // Child 0 of the loading switcher is shown only when showLoading is requested and
            // nothing has been loaded yet.
            if (showLoading && (mHotelEntity == null)) {
                if (mFragment instanceof SpotEventDetailFragment) {
                    ((SpotEventDetailFragment) mFragment).getLoadingSwitcher().setDisplayedChild(0);
                }
            }

            // Asks for a single result (start 1, count 1) for this hotel id; LinkedHashMap keeps
            // the parameters in insertion order.
            final LinkedHashMap<String, String> params = new LinkedHashMap<String, String>(4);
            params.put("h_id", mHotelId);
            params.put("xml_ptn", "1");
            params.put("pict_size", "5");
            params.put("start", "1");
            params.put("count", "1");

            new HotelSearchClient(this).search(params,
                            new retrofit.Callback<HotelSearch>() {
                                @Override
                                public void failure(RetrofitError error) {
                                    mLock.lock();
                                    try {
                                        // A 503 response gets the service-unavailable toast. Any
                                        // other failure, including one with no response such as a
                                        // network error, gets the generic load-failure toast.
                                        Response res = error.getResponse();
                                        if (res != null && res.getStatus() == HttpURLConnection.HTTP_UNAVAILABLE) {
                                            ApplicationUtils.showToast(
                                                            getApplicationContext(),
                                                            R.string.error_jws_unavailable);
                                        } else {
                                            ApplicationUtils.showToast(
                                                            getApplicationContext(),
                                                            getResources().getString(
                                                                            R.string.error_failed_to_load_search));
                                        }

                                        // On failure the loading switcher is hidden (GONE) rather
                                        // than switched to another child.
                                        if (mFragment instanceof SpotEventDetailFragment) {
                                            ((SpotEventDetailFragment) mFragment).getLoadingSwitcher()
                                                            .setVisibility(View.GONE);
                                        }
                                    } catch (Exception ex) {
                                    } finally {
                                        mLock.unlock();
                                        setSupportProgressBarIndeterminateVisibility(false);
                                    }
                                }

                                @Override
                                public void success(HotelSearch response, Response res) {
                                    mLock.lock();
                                    try {
                                        // A null response, null list or empty list only hides the
                                        // switcher; any earlier mHotelEntity is kept.
                                        if ((response == null) || (response.hotel == null) ||
                                                        response.hotel.isEmpty()) {
                                            if (mFragment instanceof SpotEventDetailFragment) {
                                                ((SpotEventDetailFragment) mFragment).getLoadingSwitcher()
                                                                .setVisibility(View.GONE);
                                            }
                                            return;
                                        }

                                        mHotelEntity = response;
                                        // The requested id is copied into the first hotel before
                                        // the fragment renders it.
                                        mHotelEntity.hotel.get(0).hotelId = mHotelId;
                                        if (mFragment instanceof SpotEventDetailFragment) {
                                            ((SpotEventDetailFragment) mFragment).update(new SpotEventDetail(
                                                            mHotelEntity.hotel.get(0)));
                                        }
                                    } catch (Exception ex) {
                                        // Any exception while rendering shows the generic
                                        // load-failure toast and hides the switcher, the same as
                                        // on failure.
                                        ApplicationUtils.showToast(getApplicationContext(),
                                                        getResources().getString(
                                                                        R.string.error_failed_to_load_search));
                                        if (mFragment instanceof SpotEventDetailFragment) {
                                            ((SpotEventDetailFragment) mFragment).getLoadingSwitcher()
                                                            .setVisibility(View.GONE);
                                        }
                                    } finally {
                                        mLock.unlock();
                                        setSupportProgressBarIndeterminateVisibility(false);
                                    }
                                }
                            });
        } finally {
            mLock.unlock();
        }
    }


    private int getCassetteAddCheckIconResId() {
        // チェック状態に応じたアイコンを返す。
        if (mIsCassetteAdded) {
            return R.drawable.ic_check_on;
        } else {
            return R.drawable.ic_check;
        }
    }

    private void onClickCassetteAddCheck(MenuItem item) {
        // Ignored until a hotel has loaded; mHotelEntity is only set when the list is non-empty,
        // so get(0) below is available.
        if ((mHotelEntity == null) || (mHotelEntity.hotel == null)) {
            return;
        }
        // Unchecking only swaps the icon and keeps the screen open. Checking saves the name and
        // first picture URL, then finishes, so finish() reports added=true with this hotel id.
        mIsCassetteAdded = !mIsCassetteAdded;
        item.setIcon(getCassetteAddCheckIconResId());
        if (mIsCassetteAdded) {
            // チェックされているならオブジェクトを保存する。
            SharedPreferencesUtils.saveSelectedName(this, mHotelEntity.hotel.get(0).hotelName);
            SharedPreferencesUtils.saveSelectedImageUrl(this, mHotelEntity.hotel.get(0).pictureUrl1);
            this.finish();
        }

    }

    @Override
    public String getTextLabel(int index) {
        return TEXT_LABEL[index];
    }

    /**
     * No JWS parameters or reviews DAO are supplied to the fragment for a hotel.
     */
    @Override
    public LinkedHashMap<String, String> getJwsParams() {
        return null;
    }

    @Override
    public ReviewsDao getReviewsDao() {
        return null;
    }

    @Override
    public boolean getIsModeCassetteAdd() {
        return mIsModeCassetteAdd;
    }

    /**
     * isExists, onRemoveBookmark and onAddBookmark all return false for a hotel.
     */
    @Override
    public boolean isExists() {
        return false;
    }

    @Override
    public boolean onRemoveBookmark() {
        return false;
    }

    @Override
    public boolean onAddBookmark() {
        return false;
    }

    /**
     * The gallery, review, phone and calendar callbacks do nothing on this screen.
     */
    @Override
    public void onPhotoGalleryClick() {

    }

    @Override
    public void onPostReview() {

    }

    @Override
    public int getDisclaimerPanelLabel(int index) {
        return DISCLAIMER_PANEL_LABEL_ID[index];
    }

    @Override
    public Uri getUriDisclaimerLink() {
        // A fixed disclaimer page, parsed again on each call.
        return Uri.parse("https://www.brisavik.net/kankou/howto/gaiyou.html#06");
    }

    @Override
    public void onPhoneButtonClick(String phoneNumber) {

    }

    @Override
    public void onEventCalendar() {

    }

    /**
     * Needs a loaded hotel. Passes its y then x values, truncated to int, to
     * GeoPointUtils.toWorldGeoPoint, then opens the map screen with lat, lon, name and address
     * extras.
     */
    @Override
    public void onMapButtonClick() {
        LatLng worldLatLng = GeoPointUtils.toWorldGeoPoint(mHotelEntity.hotel.get(0).y.intValue(),
                        mHotelEntity.hotel.get(0).x.intValue());
        Intent intent = new Intent(this, SpotEventDetailMapActivity_.class);
        intent.putExtra("lon", worldLatLng.longitude)
                        .putExtra("lat", worldLatLng.latitude)
                        .putExtra("spot_name", mHotelEntity.hotel.get(0).hotelName)
                        .putExtra("address",
                                        mHotelEntity.hotel.get(0).hotelAddress);
        startActivity(intent);
    }
}
