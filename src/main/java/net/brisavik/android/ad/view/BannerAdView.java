/*
 * Shows one hotel banner ad fetched from an ad web service for a prefecture code. showBannerAd
 * starts an AdWsTask with a BannerAdWsHandler, and the task reports back through
 * onAdWsTaskFinished, which keeps the returned BannerAd and either fills the inflated layout or
 * hides the view. mAdWs holds the pending request and goes back to null when it finishes or is
 * cancelled, so only one request is tracked at a time. An optional shadow view is shown and hidden
 * together with the banner, and an optional Callback is told when a banner appears.
 */
package net.brisavik.android.ad.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewParent;
import android.widget.LinearLayout;

import java.net.HttpURLConnection;
import java.util.LinkedHashMap;

import jp.co.velravik.rs1.androidlib.ApplicationUtils;
import jp.co.velravik.rs1.androidlib.view.WebImageView;

import net.brisavik.android.ad.R;
import net.brisavik.android.ad.model.BannerAd;
import net.brisavik.android.ad.ws.AdWsTask;
import net.brisavik.android.ad.ws.BannerAdWsHandler;

import calvizo.core.view.EllipsizingTextView;

public final class BannerAdView extends LinearLayout
        implements AdWsTask.Callback<BannerAdWsHandler> {
    /**
     * Pending ad request; non-null blocks showBannerAd from starting another one.
     */
    private AdWsTask<BannerAdWsHandler> mAdWs;
    private WebImageView mBannerAdPhoto;
    private EllipsizingTextView mBannerAdHotelName;
    private EllipsizingTextView mBannerAdCatch;
    /**
     * Last ad received; kept after a failed request, so the getters can still return it.
     */
    private BannerAd mBannerAd;

    public interface Callback {
        void onBannerDisplayed();
    }

    private Callback mCallback;
    private View mShadowView;

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    public BannerAdView(Context context) {
        super(context);
        initialize(context);
    }

    public BannerAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    /**
     * 広告バナーを表示する
     *
     * @param kenCd 都道府県コード
     */
    public void showBannerAd(String kenCd) {
        // Calls made while a request is pending, or with an empty code, do nothing; once a request
        // finishes, a new call fetches again.
        if ((mAdWs == null) && (!TextUtils.isEmpty(kenCd))) {
            startAdWs(kenCd);
        }
    }

    /**
     * 実行中の広告ウェブサービスをキャンセルする
     */
    public void cancelAdWs() {
        if ((mAdWs != null) && !mAdWs.isCancelled()) {
            mAdWs.cancel(true);
            // Dropping the reference lets a later showBannerAd start a fresh request.
            mAdWs = null;
        }

    }

    /**
     * ホテルコードを取得する。
     *
     * @return ホテルコード
     */
    public String getHotelCode() {
        // Returns null until the first successful response.
        if (mBannerAd == null) {
            return null;
        }
        return mBannerAd.hotelID;
    }

    /**
     * クリックロギングURLを取得する。
     *
     * @return クリックロギングURL
     */
    public String getClickLogURL() {
        if (mBannerAd == null) {
            return null;
        }
        return mBannerAd.clickLogURL;
    }

    public void setShadowView(View view) {
        mShadowView = view;
    }


    @Override
    public void setPressed(boolean pressed) {
        ViewParent viewParent = getParent();
        // The pressed state is changed only when the parent is not a pressed View, so pressing the
        // parent does not also highlight the banner.
        if (!(viewParent instanceof View) || !((View) viewParent).isPressed()) {
            super.setPressed(pressed);
        }
    }

    private void initialize(Context context) {
        LayoutInflater inflater = ((LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        final View layout = inflater.inflate(R.layout.banner_ad, null);

        // Hidden until an ad arrives; clickable but not focusable.
        setVisibility(View.GONE);
        this.setFocusable(false);
        this.setFocusableInTouchMode(false);
        this.setClickable(true);

        mBannerAdPhoto = (WebImageView) layout.findViewById(R.id.banner_ad_photo);
        mBannerAdHotelName = (EllipsizingTextView) layout.findViewById(R.id.banner_ad_hotel_name);
        mBannerAdCatch = (EllipsizingTextView) layout.findViewById(R.id.banner_ad_copy);
        addView(layout);
    }

    /**
     * Requires mBannerAd to be set; the callback fires only after the banner and shadow are made
     * visible.
     */
    private void setViewData() {
        mBannerAdHotelName.setText(mBannerAd.hotelName);
        mBannerAdCatch.setText(mBannerAd.hotelCatch);
        // With no picture URL the photo is removed from the layout instead of showing an empty
        // image.
        if (!TextUtils.isEmpty(mBannerAd.pictureUrl)) {
            mBannerAdPhoto.setVisibility(View.VISIBLE);
            mBannerAdPhoto.setImageUrl(mBannerAd.pictureUrl);
        } else {
            mBannerAdPhoto.setVisibility(View.GONE);
        }

        setVisibility(View.VISIBLE);
        if (mShadowView != null) {
            mShadowView.setVisibility(View.VISIBLE);
        }

        if (mCallback != null) {
            mCallback.onBannerDisplayed();
        }
    }

    private void startAdWs(String pref) {
        // Any earlier request is cancelled first, so its result can no longer overwrite this one.
        cancelAdWs();

        // Without a network, mAdWs stays null and the view keeps its current visibility, so a
        // later showBannerAd can retry.
        if (!ApplicationUtils.isNetworkAvailable(getContext().getApplicationContext())) {
            return;
        }

        mAdWs = new AdWsTask<BannerAdWsHandler>(getContext(), new BannerAdWsHandler(), this);
        mAdWs.execute(createApiReqParam(pref));
    }

    @Override
    public void onAdWsTaskFinished(BannerAdWsHandler handler) {
        // Success needs both HTTP 200 and a parsed hotel; any other outcome hides the banner and
        // its shadow.
        if (handler.httpStatusCode == HttpURLConnection.HTTP_OK && handler.mBannerAdHotel != null) {
            setVisibility(View.VISIBLE);
            // 広告を取得したら、ホテル情報を保持する
            mBannerAd = handler.mBannerAdHotel;
            setViewData();
        } else {
            setVisibility(View.GONE);
            if (mShadowView != null) {
                mShadowView.setVisibility(View.GONE);
            }
        }
        // Cleared on both paths so showBannerAd can start the next request.
        mAdWs = null;
    }

    /**
     * 広告API POSTリクエストパラメータを返す
     *
     * @param pref 都道府県コード
     * @return リクエストパラメータ
     */
    private LinkedHashMap<String, String> createApiReqParam(String pref) {
        // LinkedHashMap keeps the parameters in insertion order: kenCd, rootCd, pict_size.
        final LinkedHashMap<String, String> ret = new LinkedHashMap<String, String>();

        //　必須項目
        ret.put("kenCd", pref);
        ret.put("rootCd", "9603");

        // 写真サイズバリエーションの指定
        ret.put("pict_size", "0");

        return ret;
    }
}
