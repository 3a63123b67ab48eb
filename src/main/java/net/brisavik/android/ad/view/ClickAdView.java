/*
 * Shows one hotel click ad, picked at random from ads an ad web service returns for a prefecture
 * and optional large area. showClickAd decides whether to reuse the cached list or start an
 * AdWsTask with a ClickAdWsHandler, whose result comes back through onAdWsTaskFinished. That
 * result is expanded by getDispClickAdList into a weighted list so higher-ranked ads are drawn
 * more often, and setViewData picks one entry, fills the layout and stores its detail URL,
 * extended with the vid when set, as the view tag. dispCnt, fromId and rootCd come from XML
 * attributes or the second constructor and only shape the request parameters.
 */
package net.brisavik.android.ad.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Random;

import jp.co.velravik.rs1.androidlib.ApplicationUtils;
import jp.co.velravik.rs1.androidlib.view.WebImageView;

import net.brisavik.android.ad.R;
import net.brisavik.android.ad.model.ClickAd;
import net.brisavik.android.ad.ws.AdWsTask;
import net.brisavik.android.ad.ws.ClickAdWsHandler;

import calvizo.core.view.EllipsizingTextView;

public final class ClickAdView extends LinearLayout implements
        AdWsTask.Callback<ClickAdWsHandler> {
    /**
     * Weighted display list built from the last successful response; cleared when a request fails.
     */
    private List<ClickAd> mClickAdList;
    private AdWsTask<ClickAdWsHandler> mAdWs;
    private TextView mAdHeader;
    private WebImageView mClickAdPhoto;
    private EllipsizingTextView mClickAdHotelName;
    private EllipsizingTextView mClickAdCopy;
    /**
     * Prefecture and large area of the last showClickAd call, compared to decide whether the
     * cached list still applies.
     */
    private String mPref;
    private String mLarea;
    private String mVid;
    /**
     * Seeded with the current time in initialize, so the pick order differs between instances.
     */
    private Random mRandom;
    private String mDispCnt;
    private String mFromId;
    private String mRootCd;

    public ClickAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);

        // An attribute missing from the XML yields null, which later leaves that parameter out of
        // the request.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ClickAdViewSet);
        mDispCnt = a.getString(R.styleable.ClickAdViewSet_dispCnt);
        mFromId = a.getString(R.styleable.ClickAdViewSet_fromId);
        mRootCd = a.getString(R.styleable.ClickAdViewSet_rootCd);
        // The TypedArray must be recycled once all three values are read.
        a.recycle();
    }

    public ClickAdView(Context context, String dispCnt, String fromId, String rootCd) {
        super(context);
        initialize(context);
        mDispCnt = dispCnt;
        mFromId = fromId;
        mRootCd = rootCd;
    }

    public void showClickAd(String pref, String lArea) {
        // Same area as last time: fetch only if nothing is cached and no request is pending,
        // otherwise redraw from the cache, which picks a new random ad each call; a different area
        // always records it and starts a new request.
        if (TextUtils.equals(mPref, pref) && TextUtils.equals(mLarea, lArea)) {
            // An empty pref with nothing cached starts no request here.
            if (((mClickAdList == null) || mClickAdList.isEmpty())
                    && (mAdWs == null) && (!TextUtils.isEmpty(pref))) {
                startAdWs(pref, lArea);
            } else if (mAdWs == null) {
                if (mClickAdList != null && !mClickAdList.isEmpty()) {
                    setViewData(mClickAdList);
                }
            }
        } else {
            mPref = pref;
            mLarea = lArea;
            startAdWs(pref, lArea);
        }

    }

    @Override
    public void onAdWsTaskFinished(ClickAdWsHandler handler) {
        if (handler.httpStatusCode == HttpURLConnection.HTTP_OK && handler.result != null
                && !handler.result.isEmpty()) {
            // For example three results become ten entries, five of the first, three of the second
            // and two of the third, so the first is drawn with chance 5/10.
            mClickAdList = getDispClickAdList(handler.result);
            setViewData(mClickAdList);
        } else {
            if (mClickAdList != null) {
                // Clearing the cache makes the next showClickAd for the same area fetch again
                // instead of redrawing.
                mClickAdList.clear();
            }
            setVisibility(View.GONE);
        }
        // Cleared on both paths so showClickAd can start or skip requests correctly next time.
        mAdWs = null;
    }

    /**
     * 実行中の広告ウェブサービスをキャンセルする
     */
    public void cancelAdWs() {
        if ((mAdWs != null) && !mAdWs.isCancelled()) {
            mAdWs.cancel(true);
            mAdWs = null;
        }

    }

    private void startAdWs(String pref, String lArea) {
        cancelAdWs();

        // Without a network no request is made and mAdWs stays null, so the next showClickAd can
        // retry.
        if (!ApplicationUtils.isNetworkAvailable(getContext().getApplicationContext())) {
            return;
        }

        mAdWs = new AdWsTask<ClickAdWsHandler>(getContext(), new ClickAdWsHandler(), this);
        mAdWs.execute(createApiReqParam(pref, lArea));
    }

    /**
     * 広告API POSTリクエストパラメータを返す
     *
     * @param pref 都道府県コード
     * @param lArea 大エリアコード
     * @return リクエストパラメータ
     */
    private LinkedHashMap<String, String> createApiReqParam(String pref,
                                                            String lArea) {
        final LinkedHashMap<String, String> ret = new LinkedHashMap<String, String>();

        // 必須項目
        ret.put("pref", pref);

        // Only pref is always sent; each optional value is added only when non-empty, so a null
        // attribute is never sent.
        if (!TextUtils.isEmpty(lArea)) {
            ret.put("l_area", lArea);
        }

        if (!TextUtils.isEmpty(mFromId)) {
            ret.put("from_id", mFromId);
        }

        if (!TextUtils.isEmpty(mRootCd)) {
            ret.put("rootCd", mRootCd);
        }

        if (!TextUtils.isEmpty(mDispCnt)) {
            // The display count from the dispCnt attribute is sent under the name count.
            ret.put("count", mDispCnt);

        }

        return ret;
    }


    private void initialize(Context context) {
        LayoutInflater inflater = ((LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        final View layout = inflater.inflate(R.layout.click_ad, null);

        // Hidden until an ad list arrives.
        setVisibility(View.GONE);

        mRandom = new Random(new Date().getTime());

        mClickAdPhoto = (WebImageView) layout.findViewById(R.id.click_ad_photo);
        mAdHeader = (TextView) layout.findViewById(R.id.click_ad_header);
        mClickAdHotelName = (EllipsizingTextView) layout
                .findViewById(R.id.click_ad_hotel_name);
        mClickAdCopy = (EllipsizingTextView) layout.findViewById(R.id.click_ad_copy);
        addView(layout);

    }

    /**
     * Requires a non-empty list; the random index comes from calculateDispPosition.
     */
    private void setViewData(List<ClickAd> dispClickAdList) {
        this.setClickable(true);
        this.setFocusable(true);

        final ClickAd clickAd = dispClickAdList.get(calculateDispPosition(dispClickAdList));

        // The header text is the ad_header string formatted with the ad's prefecture.
        mAdHeader.setText(getResources().getString(R.string.ad_header, clickAd.prefecture));
        mClickAdHotelName.setText(clickAd.hotelName);
        mClickAdCopy.setText(clickAd.adCopy);

        if (!TextUtils.isEmpty(clickAd.pictureUrl)) {
            mClickAdPhoto.setVisibility(View.VISIBLE);
            mClickAdPhoto.setImageUrl(clickAd.pictureUrl);
        } else {
            mClickAdPhoto.setVisibility(View.GONE);
        }

        // The final detail URL is kept as the view tag rather than in a field.
        this.setTag(getDetailURL(clickAd.hotelDetailURL));
        setVisibility(View.VISIBLE);

    }

    // 上位の広告ほど多く含まれるよう重み付けした表示候補リストを返す
    private List<ClickAd> getDispClickAdList(List<ClickAd> clickAdList) {
        List<ClickAd> retList = null;
        // Up to four results are expanded to exactly ten entries with weights 10, 6:4, 5:3:2 and
        // 4:3:2:1; five or more results are returned as-is, so each is drawn equally often.
        switch (clickAdList.size()) {
            case 1:
                retList = new ArrayList<ClickAd>();
                for (int i = 0; i < 10; i++) {
                    retList.add(clickAdList.get(0));
                }
                break;

            case 2:
                retList = new ArrayList<ClickAd>();
                for (int i = 0; i < 6; i++) {
                    retList.add(clickAdList.get(0));
                }
                for (int i = 0; i < 4; i++) {
                    retList.add(clickAdList.get(1));
                }
                break;

            case 3:
                retList = new ArrayList<ClickAd>();
                for (int i = 0; i < 5; i++) {
                    retList.add(clickAdList.get(0));
                }
                for (int i = 0; i < 3; i++) {
                    retList.add(clickAdList.get(1));
                }
                for (int i = 0; i < 2; i++) {
                    retList.add(clickAdList.get(2));
                }
                break;

            case 4:
                retList = new ArrayList<ClickAd>();
                for (int i = 0; i < 4; i++) {
                    retList.add(clickAdList.get(0));
                }
                for (int i = 0; i < 3; i++) {
                    retList.add(clickAdList.get(1));
                }
                for (int i = 0; i < 2; i++) {
                    retList.add(clickAdList.get(2));
                }
                retList.add(clickAdList.get(3));

                break;

            default:
                retList = clickAdList;

        }
        return retList;
    }

    private String getDetailURL(String hotelDetailURL) {
        // hotelDetailURL must carry a detailURL query parameter; its decoded value D is extended
        // with the vid parameters when a vid is set.
        Uri uri = Uri.parse(hotelDetailURL);
        String detailURL = uri.getQueryParameter("detailURL");
        StringBuilder detailURLWithVid = new StringBuilder(detailURL);
        if (getVid() != null) {
            detailURLWithVid.append("&sc_vid=");
            detailURLWithVid.append(getVid());
            detailURLWithVid.append("&sc_ap=1");
        }

        // The encoded D inside the original URL is swapped for the encoded extended value; the
        // swap only happens if the stored text matches Uri.encode output exactly.
        return hotelDetailURL.replace(Uri.encode(detailURL), Uri.encode(detailURLWithVid.toString()));

    }

    private int calculateDispPosition(List<ClickAd> dispClickAdList) {

        // Picks each entry with equal chance, so the ad weights come from how often an ad repeats
        // in the list.
        return mRandom.nextInt(dispClickAdList.size());
    }


    /**
     * The vid is read only when setViewData builds the tag, so it must be set before an ad is
     * displayed to take effect.
     */
    public void setVid(String vid) {
        mVid = vid;
    }

    public String getVid() {
        return mVid;
    }

}
