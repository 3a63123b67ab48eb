/*
 * Shows one click ad picked at random from a list, and turns a tap on its layout into an
 * AdvertiseClickEvent on the bus. setParam stores the vid and the list and calls updateViews.
 * updateViews reveals and enables mLayout, picks an index with mRandom, fills the title, hotel
 * name, image and summary, and stores the rewritten detail URL as the view's tag. onClick reads
 * that tag back, so the tag is the state shared between display and click handling. mRandom is
 * only created in afterViews, so setParam has to come after the views are bound.
 */
package net.brisavik.android.kankou.view;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.Date;
import java.util.List;
import java.util.Random;

import net.brisavik.android.ad.model.ClickAd;
import net.brisavik.android.kankou.BusHolder;
import net.brisavik.android.kankou.R;
import net.brisavik.android.kankou.listener.AdvertiseClickEvent;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

/**
 * 施設情報詳細　広告View
 */
@EViewGroup(R.layout.view_detail_info_advertise)
public class SpotEventGourmetDetailInfoAdvertiseView extends LinearLayout {
    @ViewById(R.id.detail_info_advertise_title_text)
    TextView mTitleText;
    @ViewById(R.id.detail_info_advertise_summary_text)
    TextView mSummaryText;
    @ViewById(R.id.detail_info_advertise_hotel_text)
    TextView mHotelText;
    @ViewById(R.id.detail_info_advertise_hotel_image)
    ImageView mHotelImage;
    @ViewById(R.id.detail_info_advertise_layout)
    LinearLayout mLayout;

    /**
     * Ads to choose from; when it is null or empty, updateViews returns without touching the
     * layout.
     */
    private List<ClickAd> mClickAdList;
    private String mVid;
    /**
     * Seeded from the current time in afterViews, and null until then.
     */
    private Random mRandom;

    @Click(R.id.detail_info_advertise_layout)
    void onClick(View view) {
        // The tag is set only by setHotelDetailUrl. Until updateViews has shown an ad, getTag()
        // returns null and the click is ignored.
        Object tag = getTag();
        if (tag == null) {
            return;
        }
        BusHolder.get().post(new AdvertiseClickEvent(tag.toString()));
    }

    @AfterViews
    public void afterViews() {
        mRandom = new Random(new Date().getTime());
    }

    public SpotEventGourmetDetailInfoAdvertiseView(Context context) {
        super(context);
    }

    public SpotEventGourmetDetailInfoAdvertiseView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setParam(String vid, List<ClickAd> clickAdList) {
        mVid = vid;
        mClickAdList = clickAdList;

        updateViews();
    }

    public void updateViews() {
        // With no ads, the layout's visibility, clickability and tag stay as they were before the
        // call.
        if (mClickAdList == null || mClickAdList.isEmpty()) {
            return;
        } else {
            mLayout.setClickable(true);
            mLayout.setFocusable(true);
            mLayout.setVisibility(View.VISIBLE);
        }

        // nextInt(size) picks each index with equal chance; with 3 ads it yields 0, 1 or 2.
        ClickAd clickAd = mClickAdList.get(calculateDispPosition(mClickAdList));
        // A null entry stops here after the layout has already been shown, so the earlier texts
        // and tag remain.
        if (clickAd == null) {
            return;
        }

        setTitle(clickAd.prefecture);
        setHotelName(clickAd.hotelName);
        setHotelImage(clickAd.pictureUrl);
        setSummaryText(clickAd.adCopy);
        setHotelDetailUrl(clickAd.hotelDetailURL);
    }

    /**
     * An empty prefecture keeps the current title. The other setters hide their view instead.
     */
    private void setTitle(String stationName) {
        if (TextUtils.isEmpty(stationName)) {
            return;
        }
        mTitleText.setText(stationName);
    }

    private void setHotelImage(String imageUrl) {
        if (TextUtils.isEmpty(imageUrl)) {
            mHotelImage.setVisibility(View.GONE);
        } else {
            mHotelImage.setVisibility(View.VISIBLE);
            // Picasso loads the image asynchronously and places it into mHotelImage when it
            // arrives.
            Picasso.with(getContext()).load(imageUrl).into(mHotelImage);
        }
    }

    /**
     * An empty name hides the text. A later non-empty name sets the text and shows it again;
     * the image and summary setters behave the same.
     */
    private void setHotelName(String hotelName) {
        if (TextUtils.isEmpty(hotelName)) {
            mHotelText.setVisibility(View.GONE);
        } else {
            mHotelText.setVisibility(View.VISIBLE);
            mHotelText.setText(hotelName);
        }
    }

    private void setSummaryText(String summaryText) {
        if (TextUtils.isEmpty(summaryText)) {
            mSummaryText.setVisibility(View.GONE);
        } else {
            mSummaryText.setVisibility(View.VISIBLE);
            mSummaryText.setText(summaryText);
        }
    }

    private void setHotelDetailUrl(String detailUrl) {
        // The tag holds the URL that onClick posts; a null detailUrl gives a null tag, and clicks
        // are then ignored.
        setTag(getDetailURL(detailUrl));
    }

    /**
     * 0 - (listSize -1)の範囲の数値を算出し、その数値をClickAdリストのポジションとする。
     */
    private int calculateDispPosition(List<ClickAd> clickAdList) {
        return mRandom.nextInt(clickAdList.size());
    }

    private String getDetailURL(String detailURL) {

        if (detailURL == null) {
            return null;
        }
        Uri hotelDetailURI = Uri.parse(detailURL);
        String hotelDetailURL = hotelDetailURI.getQueryParameter("detailURL");
        if (hotelDetailURL == null) {
            return detailURL;
        }
        StringBuilder sb = new StringBuilder(hotelDetailURL);
        if (getVid() != null) {
            sb.append("&sc_vid=");
            sb.append(getVid());
            sb.append("&sc_ap=20");
        }
        return detailURL.replace(Uri.encode(hotelDetailURL), Uri.encode(sb.toString()));

    }

    /**
     * Returns the vid last passed to setParam, or null before the first call.
     */
    public String getVid () {
        return mVid;
    }

}
