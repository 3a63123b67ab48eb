/*
 * Shows the detail page for a gourmet spot or an event. callApi starts four background requests
 * (spot detail, except for events; comments; itineraries; pictures) and an ad task. Each request
 * stores its result in a field and then calls updateViews. updateViews fills the child views, map
 * and tabs only once all four fields are non-null, and then notifies mEndAPIRequestListener. A
 * failed request shows a toast and posts FailedQueryEvent on the bus. The spot id, detail type,
 * bookmark, ad area codes, listener and, for events, the spot detail must be set before callApi.
 */
package net.brisavik.android.kankou.fragment;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jp.co.velravik.rs1.androidlib.ApplicationUtils;
import jp.co.solnevan.smdkibanlib.UuidManager;

import net.brisavik.android.ad.model.ClickAd;
import net.brisavik.android.ad.ws.AdWsTask;
import net.brisavik.android.ad.ws.ClickAdWsHandler;
import net.brisavik.android.kankou.BusHolder;
import net.brisavik.android.kankou.R;
import net.brisavik.android.kankou.api.DetailCommentListClient;
import net.brisavik.android.kankou.api.JalanRestClient;
import net.brisavik.android.kankou.api.RyoteiSearchClient;
import net.brisavik.android.kankou.api.SpotEventPictureListClient;
import net.brisavik.android.kankou.api.SpotGourmetDetailClient;
import net.brisavik.android.kankou.helper.SpotEventDetailHelper;
import net.brisavik.android.kankou.listener.FailedQueryEvent;
import net.brisavik.android.kankou.listener.MapClickEvent;
import net.brisavik.android.kankou.rest.DetailCommentList;
import net.brisavik.android.kankou.rest.DetailType;
import net.brisavik.android.kankou.rest.RyoteiSearch;
import net.brisavik.android.kankou.rest.SpotDetail;
import net.brisavik.android.kankou.rest.SpotEventPictureList;
import net.brisavik.android.kankou.util.CommonUtils;
import net.brisavik.android.kankou.util.SharedPreferencesUtils;
import net.brisavik.android.kankou.view.SpotEventDetailInfoOutlineView;
import net.brisavik.android.kankou.view.SpotEventDetailPictureOverlayView;
import net.brisavik.android.kankou.view.SpotEventDetailReviewOutlineView;
import net.brisavik.android.kankou.view.SpotEventDetailTabView;
import net.brisavik.android.kankou.view.SpotEventGourmetDetailActionView;
import net.brisavik.android.kankou.view.SpotEventGourmetDetailSupportInfoView;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import retrofit.RetrofitError;

/**
 * スポット・イベント詳細フラグメント(グルメ用)
 */
@EFragment(R.layout.fragment_spot_event_gourmet_detail)
public class SpotEventGourmetDetailFragment extends Fragment implements AdWsTask.Callback<ClickAdWsHandler> {

    /**
     * Called once from updateViews with the detail, the pictures and the final detail type.
     * updateViews calls it directly, so it must be set before the last of the four requests
     * finishes.
     */
    EndAPIRequestListener mEndAPIRequestListener;

    /** 地図ズーム */
    static final float MAP_CAMERA_ZOOM = 15.0F;
    /** サイズ種別 */
    private static final String PICT_SIZE_TYPE = "9";

    /**
     * The body layout whose on-screen top getFragmentInfoLayoutRectTop reports.
     */
    @ViewById(R.id.fragment_body_layout)
    LinearLayout mFragmentLayout;

    /**
     * The tab content container whose top, minus the tab bar height, getTabLayoutRectTop reports.
     */
    @ViewById(R.id.fragment_spot_event_detail_tab_layout)
    LinearLayout childFragmentLayout;

    @ViewById(R.id.fragment_detail_overlay_view)
    SpotEventDetailPictureOverlayView mSpotEventDetailPictureOverlayView;

    @ViewById(R.id.fragment_detail_action_view)
    SpotEventGourmetDetailActionView mSpotEventGourmetDetailActionView;

    @ViewById(R.id.fragment_detail_support_info_view)
    SpotEventGourmetDetailSupportInfoView mSpotEventGourmetDetailSupportInfoView;

    @ViewById(R.id.fragment_spot_event_detail_tab_view)
    SpotEventDetailTabView mSpotEventDetailTabView;

    @ViewById(R.id.fragment_spot_event_detail_info_view)
    SpotEventDetailInfoOutlineView mSpotEventDetailInfoOutlineView;

    @ViewById(R.id.fragment_spot_event_detail_review_view)
    SpotEventDetailReviewOutlineView mSpotEventDetailReviewOutlineView;

    /** アプリケーションコンテキスト */
    private Context mAppContext;

    /** スポット詳細 */
    private SpotDetail mSpotDetail;
    /** 詳細コメントリスト */
    private DetailCommentList mDetailCommentList;
    /** 旅程 */
    private RyoteiSearch mRyoteiSearch;
    /** グルメ/スポット/イベント写真 */
    private SpotEventPictureList mSpotEventPictureList;

    /** スポット/イベントID */
    private String mSpotEventId;
    /** スポット/イベント区分 */
    private DetailType mDetailType;
    /** ブックマーク */
    private boolean mBookmark;

    /** 広告表示用情報取得WebAPI */
    private AdWsTask<ClickAdWsHandler> mAdWs;

    /** 広告表示都道府県コード */
    String mAdPrefectureCode;

    /** 広告表示大エリアコード */
    String mAdLargeAreaCode;

    /** 広告クリック情報 */
    private List<ClickAd> mClickAdList;

    public void setEndAPIRequestListener(EndAPIRequestListener listener) {
        mEndAPIRequestListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Keeps the application context, which every API client, the ad task, the VID lookup and
        // the error toast use.
        mAppContext = context.getApplicationContext();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Ads already received are redrawn on each resume. A null or empty list means no ad view
        // was ever set, so nothing is refreshed.
        if (mClickAdList != null && !mClickAdList.isEmpty()) {
            mSpotEventDetailInfoOutlineView.updateAdvertiseView();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // 中断
        cancelAdWs();
    }

    /**
     * Returns the top of the body layout in screen coordinates from getGlobalVisibleRect, or 0
     * while the view is not yet injected.
     */
    public int getFragmentInfoLayoutRectTop() {
        if (mFragmentLayout == null) {
            return 0;
        }

        Rect viewRect = new Rect();
        mFragmentLayout.getGlobalVisibleRect(viewRect);
        return viewRect.top;
    }
    /**
     * Subtracts the tab bar height from the container top. For example, a container top of 900 px
     * and a tab bar of 120 px gives 780.
     */
    public int getTabLayoutRectTop() {
        if (childFragmentLayout == null) {
            return 0;
        }

        Rect viewRect = new Rect();
        childFragmentLayout.getGlobalVisibleRect(viewRect);
        return viewRect.top - getTabHeight();
    }
    private int getTabHeight() {
        return getResources().getDimensionPixelSize(R.dimen.tab_bar_height);
    }

    @UiThread
    public void updateViews() {
        // Without an activity the fragment is detached, so no view or resource is touched.
        if (getActivity() == null) {
            return;
        }

        // Every request callback lands here. Only the call that finds all four results present
        // goes further; earlier calls return and wait for the others.
        if (mSpotDetail == null) return;
        if (mDetailCommentList == null) return;
        if (mRyoteiSearch == null) return;
        if (mSpotEventPictureList == null) return;
        //既に取得完了の場合
        if (isApiCallEnd) return;

        // The map and the detail type are settled before the views receive their parameters,
        // because setParam uses the recomputed mDetailType.
        updateHalfMapFragment();
        // スポット詳細のジャンルから区分を改めて判定する
        checkDetailType();

        // 各種ビューにセット
        mSpotEventDetailPictureOverlayView.setParam(mSpotDetail, mDetailType);
        mSpotEventGourmetDetailActionView.setParam(mSpotDetail, mBookmark);
        mSpotEventGourmetDetailSupportInfoView.setParam(mSpotDetail, mDetailType);
        mSpotEventDetailInfoOutlineView.setParam(mSpotDetail, mDetailType);
        mSpotEventDetailReviewOutlineView.setParam(mDetailCommentList, mRyoteiSearch);

        // Tab 0 is selected on the review view's next global layout pass. The listener removes
        // itself, so this initial selection happens once.
        mSpotEventDetailReviewOutlineView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        //　初期選択は詳細タブ
                        selectedTab(0);
                        //　終わったので削除
                        mSpotEventDetailReviewOutlineView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                }
        );

        // API取得が完了したことを通知する
        mEndAPIRequestListener.EndRequest(mSpotDetail, mSpotEventPictureList, mDetailType);
        // Set after notifying, so any later call returns early. It is never reset, so the page is
        // built and the listener notified at most once per fragment.
        isApiCallEnd = true;
    }

    /**
     * Events keep their type. For other pages with a genre code, the helper derives the type from
     * exLrgGenreCd. The comment and picture requests were already sent with the earlier type; only
     * the views built afterwards see the new one.
     */
    private void checkDetailType() {
        if (mDetailType == DetailType.EVENT) return;
        if (mSpotDetail == null) return;
        if (TextUtils.isEmpty(mSpotDetail.exLrgGenreCd)) return;

        DetailType dType = SpotEventDetailHelper.getDetailType(mSpotDetail.exLrgGenreCd);
        if (mDetailType != dType)
            mDetailType = dType;
    }

    /**
     * Looks up the embedded map child fragment and quietly does nothing if the layout has none.
     */
    private void updateHalfMapFragment() {
        SupportMapFragment fragment = (SupportMapFragment)getChildFragmentManager().findFragmentById(R.id.fragment_detail_half_map_fragment);
        if (fragment == null) {
            return;
        }
        // 緯度経度の値が返却されていない場合は非表示
        if (mSpotDetail.latitude == 0 && mSpotDetail.longitude == 0) {
            // Latitude and longitude both 0 are read as "no position", and the map is hidden. A
            // real position with only one coordinate at 0 is still shown.
            fragment.getView().setVisibility(View.GONE);
            return;
        }
        fragment.getMapAsync(new OnMapReadyCallback()
        {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                LatLng latLng = new LatLng(mSpotDetail.latitude, mSpotDetail.longitude);
                if (googleMap != null) {
                    googleMap.getUiSettings().setMapToolbarEnabled(false);
                    googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener(){
                        @Override
                        public boolean onMarkerClick(Marker marker) {
                            BusHolder.get().post(new MapClickEvent());
                            // Returning false keeps the Maps default marker behaviour after the
                            // event is posted.
                            return false;
                        }
                    });
                    googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                        @Override public void onMapClick(LatLng clickedLatLng) {
                            BusHolder.get().post(new MapClickEvent());
                        }
                    });
                    googleMap.getUiSettings().setAllGesturesEnabled(false);
                    googleMap.addMarker(new MarkerOptions().position(latLng).icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_spoteventdetail)));
                    googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, MAP_CAMERA_ZOOM));
                }
            }
        });
    }

    /**
     * アクティビティが生成された際に呼び出されます。
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    // 外部からイベント検索結果をセットする場合
    public void setEventApiResult(SpotDetail spotDetail){
        // Events skip the detail request, so this setter is their only source of mSpotDetail. It
        // must run before the other three results arrive, or updateViews never gets past its null
        // check.
        mSpotDetail = spotDetail;
    }

    /**
     * The four requests run on background threads and finish in any order. The order of the calls
     * here does not decide the order in which results arrive.
     */
    public void callApi(){

        // API呼び出し
        callSpotDetail();
        callDetailCommentListApi();
        callRyoteiListApi();
        callSpotEventPictureListApi();

        //広告取得
        callAdWsApi();
    }


    private void callSpotDetail() {
        // イベント以外の場合のみAPIリクエスト
        if (mDetailType != DetailType.EVENT) {
            callSpotDetailApi();
        }
    }

    @Background
    protected void callSpotDetailApi() {

        Map<String, String> params = new LinkedHashMap<>();
        // Uses the spot id set by setSpotEventId, so that setter must run before callApi.
        params.put("sptId", mSpotEventId);
        params.put("pictSize", PICT_SIZE_TYPE);

        try {
            SpotGourmetDetailClient client = new SpotGourmetDetailClient(mAppContext);
            mSpotDetail = client.search(params);
        } catch (RetrofitError e) {
            onFailedQuery();
            return;
        } catch (Exception ex) {
            onFailedQuery();
            return;
        }
        // A null result stops here without a toast or failure event, and the page is not completed
        // by this request.
        if (mSpotDetail == null) return;
        updateViews();
    }

    /**
     * 詳細コメントリストAPI呼び出し
     */
    @Background
    public void callDetailCommentListApi() {
        Map<String, String> params = new LinkedHashMap<>();
        // odkType is 2 for events and 1 otherwise. The request asks for the first 5 comments with
        // order 1.
        params.put("odkType", mDetailType == DetailType.EVENT ? "2" : "1");
        params.put("spotEventId", mSpotEventId);
        params.put("pictSize", PICT_SIZE_TYPE);
        params.put("order", "1");
        params.put("count", "5");

        try {
            DetailCommentListClient client = new DetailCommentListClient(mAppContext);
            mDetailCommentList = client.search(params);
        } catch (RetrofitError e) {
            onFailedQuery();
            return;
        } catch (Exception ex) {
            onFailedQuery();
            return;
        }

        // A response carrying errors counts as a failure. A null response becomes an empty list,
        // so the page can still complete.
        if (mDetailCommentList != null && mDetailCommentList.errors != null && mDetailCommentList.errors.size() > 0) {
            onFailedQuery();
            return;
        }

        if (mDetailCommentList == null)
            mDetailCommentList = new DetailCommentList();

        updateViews();
    }

    @Background
    public void callRyoteiListApi(){
        // Asks for the first page of 5 itineraries, sortId 2, whose contentsId is this spot or
        // event.
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("displayFrom", "1");
        params.put("displayPerPage", "5");
        params.put("sortId", "2");
        params.put("contentsId", mSpotEventId);

        try {
            RyoteiSearchClient client = new RyoteiSearchClient(mAppContext);
            mRyoteiSearch = client.search(params);
        } catch (JalanRestClient.InvalidAuthException ex) {
            onFailedQuery();
            return;
        } catch (JalanRestClient.JalanRestClientException | RetrofitError e) {
            onFailedQuery();
            return;
        }

        // The null replacement runs before the error check. A null response therefore passes as an
        // empty result rather than a failure.
        if (mRyoteiSearch == null)
            mRyoteiSearch = new RyoteiSearch();

        // エラー処理
        if (mRyoteiSearch != null && mRyoteiSearch.errors != null && mRyoteiSearch.errors.size() > 0) {
            onFailedQuery();
            return;
        }

        updateViews();
    }

    @Background
    protected void callSpotEventPictureListApi() {
        // Pages are 100 pictures long and start at 1. While fewer than numberOfResults are
        // collected, the next page is fetched at 101, 201 and so on. For example, with 250 results
        // the pages return 100, 100 and 50, and the loop stops at 250.
        try {
            int displayFrom = 1;
            mSpotEventPictureList = getSpotEventPictureList(displayFrom);

            // 100枚より多ければさらにループ
            if (mSpotEventPictureList != null && mSpotEventPictureList.pictuers != null && !mSpotEventPictureList.pictuers.isEmpty()) {
                while (mSpotEventPictureList.pictuers.size() < mSpotEventPictureList.numberOfResults) {
                    displayFrom += 100;
                    SpotEventPictureList sepl = getSpotEventPictureList(displayFrom);

                    // An empty or null page ends the loop, even when numberOfResults has not been
                    // reached. Without this, a short server count could loop without end.
                    if (isEmptySpotEventPictureList(sepl)) break;

                    mSpotEventPictureList.pictuers.addAll(sepl.pictuers);
                }
            }
        } catch (RetrofitError e) {
            onFailedQuery();
            return;
        }
        if (mSpotEventPictureList == null) {
            mSpotEventPictureList = new SpotEventPictureList();
        }
        updateViews();
    }

    private boolean isEmptySpotEventPictureList(SpotEventPictureList sepl) {
        return sepl == null || sepl.pictuers == null || sepl.pictuers.isEmpty();
    }

    /**
     * Builds one page request. Events use odkType and pictKbn 2, everything else uses 1; each page
     * holds up to 100 pictures from displayFrom.
     */
    protected SpotEventPictureList getSpotEventPictureList(int displayFrom) {
        Map<String, String> params = new LinkedHashMap<>();
        if (mDetailType != DetailType.EVENT) {
            params.put("odkType", "1");
            params.put("pictKbn", "1");
        } else {
            params.put("odkType", "2");
            params.put("pictKbn", "2");
        }
        params.put("spotEventId", mSpotEventId);
        params.put("displayFrom", String.valueOf(displayFrom));
        params.put("pictSize", PICT_SIZE_TYPE);
        params.put("order", "1");
        params.put("count", "100");

        SpotEventPictureListClient client = new SpotEventPictureListClient(mAppContext);
        return client.search(params);
    }

    @UiThread
    public void onFailedQuery() {
        // Runs on the UI thread. Each failing request calls it, so up to four toasts and failure
        // events can follow one callApi.
        ApplicationUtils.showToast(mAppContext, mAppContext.getString(R.string.error_failed_to_load_search));
        // 取得失敗イベントを通知する
        BusHolder.get().post(new FailedQueryEvent());
    }

    /**
     * Read and written only in updateViews, which runs on the UI thread.
     */
    private boolean isApiCallEnd = false;

    @Override
    public void onAdWsTaskFinished(ClickAdWsHandler handler) {

        // Ads are accepted only with HTTP 200 and a non-empty result. Any other outcome clears the
        // previous list and stops here without touching the ad view.
        if (handler.httpStatusCode == HttpURLConnection.HTTP_OK && handler.result != null && !handler.result.isEmpty()) {
            mClickAdList = getDispClickAdList(handler.result);
        } else {
            if (mClickAdList != null) {
                mClickAdList.clear();
            }
        }

        if (mClickAdList == null || mClickAdList.isEmpty()) {
            return;
        }

        mAdWs = null;

        // The ad view is keyed by the stored VID. When there is none, the MD5 of the device UUID
        // from UuidManager is used instead.
        String ident = SharedPreferencesUtils.getVid(mAppContext);

        //VIDが取得できていない場合は端末IDから生成したものを使用する
        if (TextUtils.isEmpty(ident)) {
            UuidManager uuidManager = new UuidManager(mAppContext);
            String uuid = uuidManager.getUUID();

            ident = CommonUtils.convertMD5(uuid);
        }
        mSpotEventDetailInfoOutlineView.setAdvertiseView(ident, mClickAdList);
    }

    /**
     * Any running ad task is cancelled before a new one starts. Offline, no request is made and
     * the previous ads stay as they were.
     */
    private void callAdWsApi() {

        // 呼び出し中かもしれないのでタスクをキャンセル
        cancelAdWs();

        // ネットワーク接続有無判定
        if (!ApplicationUtils.isNetworkAvailable(mAppContext)) {
            return;
        }

        mAdWs = new AdWsTask<>(mAppContext, new ClickAdWsHandler(), this);
        mAdWs.execute(createApiReqParam(mAdPrefectureCode, mAdLargeAreaCode));
    }

    /**
     * 広告表示API呼び出しキャンセル
     */
    public void cancelAdWs() {
        // cancel(true) allows the running task to be interrupted. Dropping the reference lets a
        // later callAdWsApi start fresh.
        if (mAdWs != null && !mAdWs.isCancelled()) {
            mAdWs.cancel(true);
            mAdWs = null;
        }
    }

    /**
     * pref is always sent, even when null. l_area is sent only when non-empty. The request asks
     * for at most 4 ads, which matches the cases handled in getDispClickAdList.
     */
    private LinkedHashMap<String, String> createApiReqParam(String pref, String largeArea) {

        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("pref", pref);
        if (!TextUtils.isEmpty(largeArea)) {
            params.put("l_area", largeArea);
        }
        params.put("from_id", "smf");
        params.put("rootCd", "6302");
        params.put("count", "4");

        return params;
    }

    public void setSpotEventId(String spotEventId) {
        mSpotEventId = spotEventId;
    }

    public void setDetailType(DetailType detailType){
        mDetailType = detailType;
    }

    /**
     * 件数ごとに決まった表示比率に従って広告リストから表示順リストを作成
     */
    private List<ClickAd> getDispClickAdList(List<ClickAd> list) {
        List<ClickAd> li = new ArrayList<>();
        int listCnt = list.size();

        switch (listCnt) {
            case 1:
                for (int i = 0; i < 10; i++) {
                    li.add(list.get(0));
                }
                return li;
            case 2:
                for (int i = 0; i < 6; i++) {
                    li.add(list.get(0));
                }
                for (int i = 0; i < 4; i++) {
                    li.add(list.get(1));
                }
                return li;
            case 3:
                for (int i = 0; i < 5; i++) {
                    li.add(list.get(0));
                }
                for (int i = 0; i < 3; i++) {
                    li.add(list.get(1));
                }
                for (int i = 0; i < 2; i++) {
                    li.add(list.get(2));
                }
                return li;
            case 4:
                for (int i = 0; i < 4; i++) {
                    li.add(list.get(0));
                }
                for (int i = 0; i < 3; i++) {
                    li.add(list.get(1));
                }
                for (int i = 0; i < 2; i++) {
                    li.add(list.get(2));
                }
                li.add(list.get(3));
                return li;
            default:
                return list;
        }
    }

    /**
     * Index 0 shows the info outline and hides the reviews. Any other index shows the reviews
     * instead.
     */
    public void selectedTab(int index) {

        mSpotEventDetailTabView.setSelectIndex(index);

        switch (index) {
            case 0:
                mSpotEventDetailInfoOutlineView.setVisibility(View.VISIBLE);
                mSpotEventDetailReviewOutlineView.setVisibility(View.GONE);
                break;
            default:
                mSpotEventDetailInfoOutlineView.setVisibility(View.GONE);
                mSpotEventDetailReviewOutlineView.setVisibility(View.VISIBLE);
                break;
        }

    }

    /**
     * Only stores the flag for the next updateViews. changeBookmark also pushes the change to the
     * action view, so it needs the views injected.
     */
    public void setBookmark(boolean bookmark) {
        mBookmark = bookmark;
    }

    public void changeBookmark(boolean bookmark){
        mBookmark = bookmark;
        mSpotEventGourmetDetailActionView.changeBookmark(bookmark);
    }

    /**
     * Read by callAdWsApi, so the ad area codes must be set before callApi.
     */
    public void setAdPrefectureCode(String prefectureCode) {
        mAdPrefectureCode = prefectureCode;
    }

    public void setAdLargeAreaCode(String largeAreaCode) {
        mAdLargeAreaCode = largeAreaCode;
    }
}
